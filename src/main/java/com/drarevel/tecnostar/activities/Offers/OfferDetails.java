/*
 * Shows one offer's image, title and details, all read from the intent that Offers.Click builds.
 * init finds the views and hands off to assign. assign reads the extras, picks the toolbar arrow
 * from the stored language, wires the back arrow and then fills the views. The back arrow opens a
 * new Offers screen in a fresh task, so that screen runs its onCreate and fetches the offers
 * again.
 */
package com.drarevel.tecnostar.activities.Offers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.tecnostar.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class OfferDetails extends AppCompatActivity {
    ImageView ImageOffer;
    TextView TitleOffer, detailsOffer;
    Toolbar toolbar;
    String ImageUrl, Title, Details;
    private Locale locale;
    TextView TitleTx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        init();
    }

    private void init() {
        ImageOffer = (ImageView) findViewById(R.id.Offer_Image);
        TitleOffer = (TextView) findViewById(R.id.Title_Offer);
        detailsOffer = (TextView) findViewById(R.id.DetailsOffer);
        toolbar = (Toolbar) findViewById(R.id.toolbar_home);
        assign();

    }

    private void assign() {
        // The "ImageUrl" extra already carries the full address, since Offers prepends the server
        // path before storing it in the model.
        ImageUrl = getIntent().getStringExtra("ImageUrl");
        Title = getIntent().getStringExtra("Title");
        Details = getIntent().getStringExtra("Details");

        //  لو اللغه انجليزي
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // The back arrow is wired before the views are filled; both depend only on fields set
        // above.
        OnClick();
        setData();
    }

    private void OnClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(OfferDetails.this, Offers.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        });
    }


    private void setData() {
        Log.e("** ImageMe", "https://portal.example//DepositsPhoto/" + ImageUrl);
        // Picasso loads the image asynchronously and places it in the view once fetched, while the
        // title and details are set right away.
        Picasso.with(this).load(ImageUrl).into(ImageOffer);
        TitleOffer.setText(Title);
        detailsOffer.setText(Details);
    }


    //  تحميل و ضبط اللغه
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //  الحصول على كود اللغه
    private String getLangCode() {
        // Falls back to "ar" when no language was saved, which selects the right-pointing arrow in
        // assign.
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String codeLang = preferences.getString("key_lang", "ar");
        return codeLang;
    }
}
