/*
 * Hosts a bill-selection fragment and five detail fragments in R.id.frame_mobill_bill, switching
 * between them through callbacks that the fragments invoke here. onCreate creates each fragment
 * once, registers this activity as its listener and shows frg_mobil_bill. When the intent's
 * keyCheck extra is "true", a keyType of "5", "6", "7" or "90" jumps straight to one detail
 * fragment. Forward callbacks replace the frame with a detail fragment, the back callbacks restore
 * frg_mobil_bill, and backMain starts Home.
 */
package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.fragments.fragment_mobile_bill.frg_etislat_bill;
import com.drarevel.tecnostar.fragments.fragment_mobile_bill.frg_etislat_kh;
import com.drarevel.tecnostar.fragments.fragment_mobile_bill.frg_mobil_bill;
import com.drarevel.tecnostar.fragments.fragment_mobile_bill.frg_orange_bill;
import com.drarevel.tecnostar.fragments.fragment_mobile_bill.frg_vod_bill;
import com.drarevel.tecnostar.fragments.fragment_mobile_bill.frg_we_bill;

public class Mobile_bills extends AppCompatActivity implements frg_mobil_bill.itemClick,
        frg_etislat_bill.Click_Etislat,
        frg_orange_bill.Click_Orange, frg_vod_bill.Click_Vod,
        frg_etislat_kh.Click_Etislat_kh,
        frg_we_bill.Click_WE {

    frg_mobil_bill frg_mobil_bill;
    frg_etislat_bill frg_etislat_bill;
    frg_orange_bill frg_orange_bill;
    frg_vod_bill frg_vod_bill;
    frg_etislat_kh frg_etislat_kh;
    frg_we_bill frg_we_bill;
    /**
     * Both come from intent extras read in onCreate, and type is read only when key is "true".
     */
    String type, key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bills);
        frg_mobil_bill = new frg_mobil_bill();
        frg_vod_bill = new frg_vod_bill();
        frg_etislat_bill = new frg_etislat_bill();
        frg_orange_bill = new frg_orange_bill();
        frg_etislat_kh = new frg_etislat_kh();
        frg_we_bill = new frg_we_bill();

        // Listeners are registered before the first transaction commits, so each fragment has its
        // callback target once attached.
        frg_mobil_bill.setListener(this);
        frg_etislat_bill.setListener(this);
        frg_vod_bill.setListener(this);
        frg_orange_bill.setListener(this);
        frg_etislat_kh.setListener(this);
        frg_we_bill.setListener(this);

        // The list fragment is committed first; when a preselected type matches, the second
        // transaction's replace overrides it, and both apply in commit order.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill, frg_mobil_bill);
        fragmentTransaction.commit();


        // keyCheck must be supplied: getStringExtra returns null when it is absent, and key.equals
        // would then throw.
        key = getIntent().getStringExtra("keyCheck");

        if (key.equals("true")) {
            type = getIntent().getStringExtra("keyType");
            FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
            // Mapping: "5" shows frg_etislat_bill, "6" frg_orange_bill, "7" frg_vod_bill and "90"
            // frg_etislat_kh. Any other value, for example "8", commits nothing and frg_mobil_bill
            // stays shown, and a null type throws here. frg_we_bill has no type value and is
            // reached only through onItemClick_We.
            if (type.equals("5")) {
                fragmentTransaction2.replace(R.id.frame_mobill_bill, frg_etislat_bill);
                fragmentTransaction2.commit();
            } else if (type.equals("6")) {
                fragmentTransaction2.replace(R.id.frame_mobill_bill, frg_orange_bill);
                fragmentTransaction2.commit();
            } else if (type.equals("7")) {
                fragmentTransaction2.replace(R.id.frame_mobill_bill, frg_vod_bill);
                fragmentTransaction2.commit();
            }else if(type.equals("90"))
            {
                fragmentTransaction2.replace(R.id.frame_mobill_bill,frg_etislat_kh);
                fragmentTransaction2.commit();

            }



        }
    }

    @Override
    public void onItemClick_Vodbill() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill, frg_vod_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick_Orangebill() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill, frg_orange_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick_Etislatbill() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill, frg_etislat_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick_Etislatkh() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill, frg_etislat_kh);
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick_We() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill, frg_we_bill);
        fragmentTransaction.commit();
    }

    /**
     * Starts Home on top of this activity without finishing it or clearing the task.
     */
    @Override
    public void backMain() {
        startActivity(new Intent(this,Home.class));
    }

    /**
     * All five back callbacks perform the same replace with frg_mobil_bill; because no back stack
     * is used, the system back key still leaves the activity.
     */
    @Override
    public void clickBack_Etislat() {
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill,frg_mobil_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_Org() {
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill,frg_mobil_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_vod() {
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill,frg_mobil_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBackEtislat() {
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill,frg_mobil_bill);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_we() {
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_mobill_bill,frg_mobil_bill);
        fragmentTransaction.commit();
    }
}
