/*
 * Hosts a donations list fragment and three detail fragments in R.id.frame_donations, switching
 * between them through callbacks that the fragments invoke on this activity. onCreate builds every
 * fragment once, registers itself as each one's listener and shows the list. Each forward callback
 * replaces the frame with one detail fragment, and each back callback puts the list fragment back.
 */
package com.drarevel.tecnostar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.fragments.Donations.frg_beit_Zakah;
import com.drarevel.tecnostar.fragments.Donations.frg_donation_egypt;
import com.drarevel.tecnostar.fragments.Donations.frg_donations;
import com.drarevel.tecnostar.fragments.Donations.frg_food_Bank;

public class Donations extends AppCompatActivity implements frg_donations.ClickItem, frg_food_Bank.Click_Foodbank, frg_donation_egypt.Click_Egypt, frg_beit_Zakah.Click_beitZakah {

    frg_food_Bank frg_food_bank;
    frg_donations frg_donations;
    frg_donation_egypt frg_donation_egypt;
    frg_beit_Zakah frg_beit_za2a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donations);

        frg_donations = new frg_donations();
        frg_food_bank = new frg_food_Bank();
        frg_donation_egypt = new frg_donation_egypt();

        // Listeners are set before anything is shown, and each fragment instance is reused for the
        // life of the activity rather than rebuilt per switch.
        frg_donations.setListener(this);
        frg_donation_egypt.setListener(this);
        frg_food_bank.setListener(this);

        frg_beit_za2a = new frg_beit_Zakah();
        frg_beit_za2a.setListener(this);

        // None of these replaces is added to the back stack, so the system back key leaves the
        // activity rather than returning from a detail fragment to the list.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_donations);
        fragmentTransaction.commit();



    }

    @Override
    public void clickFoodBank() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_food_bank);
        fragmentTransaction.commit();
    }

    @Override
    public void clickLiveEgypt() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_donation_egypt);
        fragmentTransaction.commit();
    }

    @Override
    public void BeitZakah() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_beit_za2a);
        fragmentTransaction.commit();
    }

    /**
     * All three back callbacks perform the same replace with frg_donations.
     */
    @Override
    public void clickBack_Foodbank() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_donations);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_Egypt() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_donations);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_beitZaka() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations, frg_donations);
        fragmentTransaction.commit();
    }
}
