/*
 * Builds a menu of administrative service rows, hides the rows that stored privilege flags turn
 * off, and passes each tap to a listener supplied from outside. onCreateView first applies the
 * saved language, then inflates the layout and binds the views in init. It then reads a string set
 * from shared preferences. For each entry it takes the digits as a service number and reads a flag
 * through progressDialog.getString; a flag of "false" hides the matching row. Each row's click
 * calls one Click_adminstrative method, so setListener has to run before the user can tap a row.
 */
package com.drarevel.tecnostar.fragments.fragment_administrative_services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_administrative_services extends Fragment {

    Toolbar toolbar;

    LinearLayout passport;
    LinearLayout family_restriction;
    LinearLayout extract_a_success_statement;
    LinearLayout Commercial_Register_Extractor;
    LinearLayout National_ID_card;
    LinearLayout external_documentation_of_mechanized_birth_certificates;
    LinearLayout national_ID_card_Development_of_an_Alexandrian;
    LinearLayout first_birth_certificate;
    LinearLayout mechanical_birth_certificate;
    LinearLayout mechanical_marriage_certificate;
    LinearLayout mechanical_divorce_certificate;
    LinearLayout mechanical_death_certificate;
    Locale locale;
    /**
     * Receives every row tap; it is assigned only through setListener and is called directly by
     * each click handler.
     */
    Click_adminstrative itemClick;
    progressDialog p ;
    /**
     * Turn and serviceID are per-entry scratch values for the privilege loop, overwritten on every
     * iteration.
     */
    String Turn ;
    String serviceID ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings and resources resolve in the saved
        // language rather than the device default.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_adminstrative_services, container, false);
        init(view);

        p = new progressDialog(getActivity());
        // When no set is stored this list is empty, so the loop is skipped and every row stays
        // visible. The order of entries does not matter, because each entry can only hide its own
        // row.
        ArrayList<String> list2 = getListFromPreference();
        for (int i = 0 ; i < list2.size() ; i++ ) {

            Log.e("** arr" , list2.get(i)) ;
            // The flag is looked up with the whole entry as the key, not with the extracted
            // number.
            Turn = p.getString(list2.get(i));
            // Strips every non-digit, so an entry such as "a12b" gives "12" and selects the
            // commercial register row; an entry with no digits gives "" and matches no branch.
            serviceID = list2.get(i).replaceAll("[^0-9]", "");

            // A row is hidden only when the flag is exactly "false"; "true" or any other value
            // leaves it visible. Numbers 17 and anything unlisted fall through with no effect.
            if (serviceID.equals("11") && Turn.equals("false")) {
                passport.setVisibility(View.GONE);
            } else if (serviceID.equals("12")&& Turn.equals("false")) {
                Commercial_Register_Extractor.setVisibility(View.GONE);
            }else if (serviceID.equals("13") && Turn.equals("false")) {
                mechanical_death_certificate.setVisibility(View.GONE);
            }else if (serviceID.equals("14")&& Turn.equals("false")) {
                mechanical_divorce_certificate.setVisibility(View.GONE);
            }else if (serviceID.equals("15")&& Turn.equals("false")) {
                external_documentation_of_mechanized_birth_certificates.setVisibility(View.GONE);
            }else if (serviceID.equals("16")&& Turn.equals("false")) {
                extract_a_success_statement.setVisibility(View.GONE);
            }else if (serviceID.equals("18")&& Turn.equals("false")) {
                first_birth_certificate.setVisibility(View.GONE);
            } else if (serviceID.equals("19")&& Turn.equals("false")) {
                mechanical_marriage_certificate.setVisibility(View.GONE);
            }
            else if (serviceID.equals("20")&& Turn.equals("false")) {
                mechanical_birth_certificate.setVisibility(View.GONE);
            }
            else if (serviceID.equals("21")&& Turn.equals("false")) {
                National_ID_card.setVisibility(View.GONE);
            }else if (serviceID.equals("22") && Turn.equals("false")) {
                national_ID_card_Development_of_an_Alexandrian.setVisibility(View.GONE);
            }




        }


        // Each listener maps one row to one interface method; hiding a row with GONE removes it
        // from the screen, so its handler cannot fire.
        passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_TravelPermit();
            }
        });

        // family_restriction has no branch in the privilege loop above, so that loop never hides
        // it.
        family_restriction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_family_restrication();
            }
        });

        extract_a_success_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_extract_success_report();
            }
        });

        Commercial_Register_Extractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_commerical_reg_extract();
            }
        });

        National_ID_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_nationaID();
            }
        });

        external_documentation_of_mechanized_birth_certificates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.external_doc();
            }
        });

        national_ID_card_Development_of_an_Alexandrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_ID_Alex();
            }
        });

        first_birth_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_firstBirth();
            }
        });
        mechanical_birth_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_mechnicalBirth();
            }
        });
        mechanical_marriage_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_marriage();
            }
        });
        mechanical_divorce_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_divorce();
            }
        });
        mechanical_death_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.click_Death_certificate();
            }
        });

        return view;
    }

    /**
     * Must run before the privilege loop and the listener setup in onCreateView, because both use
     * the fields bound here.
     */
    private void init(View view)
    {
            passport = view.findViewById(R.id.passport);
            family_restriction = view.findViewById(R.id.family_restriction);
            extract_a_success_statement = view.findViewById(R.id.extract_a_success_statement);
            Commercial_Register_Extractor = view.findViewById(R.id.Commercial_Register_Extractor);
            National_ID_card = view.findViewById(R.id.National_ID_card);
            external_documentation_of_mechanized_birth_certificates = view.findViewById(R.id.external_documentation_of_mechanized_birth_certificates);
            national_ID_card_Development_of_an_Alexandrian = view.findViewById(R.id.national_ID_card_Development_of_an_Alexandrian);
            first_birth_certificate = view.findViewById(R.id.first_birth_certificate);
            mechanical_birth_certificate = view.findViewById(R.id.mechanical_birth_certificate);
            mechanical_marriage_certificate = view.findViewById(R.id.mechanical_marriage_certificate);
            mechanical_divorce_certificate = view.findViewById(R.id.mechanical_divorce_certificate);
            mechanical_death_certificate = view.findViewById(R.id.mechanical_death_certificate);
            toolbar = view.findViewById(R.id.toolbar_admins);

            // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
            // right arrow.
            if (getLangCode().equals("en")){
                toolbar.setNavigationIcon(R.drawable.left__arrow);
            }
            else{
                toolbar.setNavigationIcon(R.drawable.right__arrow);

            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Home as a new activity instead of popping this fragment, so the
                    // existing back stack is left in place.
                    Intent intent = new Intent(getActivity() ,Home.class);
                    startActivity(intent);

                }
            });


        }

    /**
     * The host passes its handler here, and every row click is forwarded to it.
     */
    public void setListener(Click_adminstrative click_adminstrative) {
        this.itemClick=click_adminstrative;
    }

    /**
     * Declares one callback per service row, and the host decides what each row opens;
     * external_doc serves the external birth-certificate documentation row.
     */
    public interface Click_adminstrative
    {
         void click_TravelPermit();
         void click_family_restrication();
         void click_extract_success_report();
         void click_commerical_reg_extract();
         void click_nationaID();
         void external_doc();
         void click_ID_Alex();
         void click_firstBirth();
         void click_mechnicalBirth();
         void click_marriage();
         void click_divorce();
         void click_Death_certificate();


    }

    private void loadLanguage(){

        // Locale.setDefault is static and changes the process-wide default, not just this
        // fragment's. The update goes to the shared Resources, so it also affects other screens
        // that read them.
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        // Reads "key_lang" from the private "lang" preferences and falls back to "ar" when nothing
        // is saved. getActivity must be attached here, because this runs from onCreateView and
        // init.
        SharedPreferences pref = getActivity().getSharedPreferences("lang",getActivity().MODE_PRIVATE);
        String key="key_lang";
        String backbut=pref.getString(key, "ar");
        return backbut;
    }

    public ArrayList<String> getListFromPreference() {
        // Reads the "arr_priviliage" set from the "pref_privilage" preferences with null as the
        // default. The null check then makes a missing set come back as an empty list rather than
        // null.
        Set<String> set = getActivity().getSharedPreferences("pref_privilage", 0)
                .getStringSet("arr_priviliage", null);
        ArrayList<String> arrayList = new ArrayList<>();
        if (set != null) {
            // Copies the set into a new list, so callers can index into it; a set's iteration
            // order is not defined, so the list order is not either.
            arrayList = new ArrayList<>(set);
        }
        return arrayList;
    }

}
