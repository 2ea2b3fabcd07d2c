/*
 * Hosts a menu fragment and twelve service fragments that take turns in one container,
 * frame_adminstrative_service. onCreate builds all thirteen fragments once, passes this activity
 * to each one's setListener, and then shows the menu. Each forward callback replaces the
 * container's content with one service fragment, and each clickBack callback puts the same menu
 * instance back. None of the transactions is added to the back stack, so the system back button
 * leaves the activity instead of returning to the menu.
 */
package com.drarevel.tecnostar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_ID_Alex;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_administrative_services;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_commerical_reg_extract;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_external_document;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_extract_success_report;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_family_restrication;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_firsrt_birth;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_mechnical_birth;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_mechnical_death;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_mechnical_divorce;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_mechnical_marriage;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_nationa_idCard;
import com.drarevel.tecnostar.fragments.fragment_administrative_services.frg_passport;

/**
 * The activity implements one callback interface per fragment, which lets each fragment ask the
 * host to switch screens without knowing about the other fragments.
 */
public class administrative_services extends AppCompatActivity implements frg_administrative_services.Click_adminstrative
        ,frg_family_restrication.Click_family,frg_passport.Click_passport,frg_extract_success_report.Click_extract
        ,frg_nationa_idCard.Click_NationalID,frg_commerical_reg_extract.Click_commerical_reg_extract,
        frg_firsrt_birth.Click_MechnicalBirth,frg_mechnical_death.Click_mech_death,frg_ID_Alex.Click_ID_Alex,
        frg_mechnical_marriage.Click_MechnicalMarriagr,frg_mechnical_birth.Click_MechnicalBirth2,
        frg_mechnical_divorce.Click_Mechnicaldivorce,frg_external_document.Click_External_Document
{

    /**
     * These instances are created once and reused, so every replace shows the same fragment
     * object, and values held in its fields carry over between visits.
     */
    frg_administrative_services frg_administrative_services;
    frg_family_restrication familyRestrication;
    frg_passport frg_passport;
    frg_extract_success_report success_report;
    frg_nationa_idCard frg_nationa_idCard;
    frg_commerical_reg_extract frgCommericalRegExtract;
    frg_firsrt_birth frg_firsrt_birth;
    frg_mechnical_death frg_mechnical_deatt;
    frg_ID_Alex frg_id_alex;
    frg_mechnical_marriage frgMechnicalMarriage;
    frg_mechnical_birth frgMechnicalBirth;
    frg_mechnical_divorce frgMechnicalDivorce;
    frg_external_document frg_external_document;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrative_services);

        // All fragments are built up front, so a tap only swaps the container and never creates a
        // new instance.
        familyRestrication = new frg_family_restrication();
        frg_passport = new frg_passport();
        success_report = new frg_extract_success_report();
        frg_nationa_idCard = new frg_nationa_idCard();
        frg_administrative_services = new frg_administrative_services();
        frgCommericalRegExtract = new frg_commerical_reg_extract();
        frg_firsrt_birth = new frg_firsrt_birth();
        frg_mechnical_deatt = new frg_mechnical_death();
        frg_id_alex = new frg_ID_Alex();
        frgMechnicalMarriage = new frg_mechnical_marriage();
        frgMechnicalBirth = new frg_mechnical_birth();
        frgMechnicalDivorce = new frg_mechnical_divorce();
        frg_external_document = new frg_external_document();

        // Listeners are set before any fragment is attached, so the callbacks are in place by the
        // time a fragment's view exists.
        success_report.setListener(this);
        frg_passport.setListener(this);
        familyRestrication.setListener(this);
        frg_administrative_services.setListener(this);
        frg_nationa_idCard.setListener(this);
        frgCommericalRegExtract.setListener(this);
        frg_firsrt_birth.setListener(this);
        frg_mechnical_deatt.setListener(this);
        frg_id_alex.setListener(this);
        frgMechnicalMarriage.setListener(this);
        frgMechnicalBirth.setListener(this);
        frgMechnicalDivorce.setListener(this);
        frg_external_document.setListener(this);

        // The menu fragment is the first screen; on later visits the clickBack callbacks restore
        // this same instance.
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();

    }

    /**
     * Shows the passport fragment.
     */
    @Override
    public void click_TravelPermit() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_passport);
        ft.commit();
    }

    /**
     * Shows the family restriction fragment.
     */
    @Override
    public void click_family_restrication() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,familyRestrication);
        ft.commit();
    }

    /**
     * Shows the success report extract fragment.
     */
    @Override
    public void click_extract_success_report() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,success_report);
        ft.commit();
    }

    /**
     * Shows the commercial registration extract fragment.
     */
    @Override
    public void click_commerical_reg_extract()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frgCommericalRegExtract);
        ft.commit();
    }

    /**
     * Shows the national ID card fragment.
     */
    @Override
    public void click_nationaID()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_nationa_idCard);
        ft.commit();
    }

    /**
     * Shows frg_firsrt_birth, which is a different fragment from the one click_mechnicalBirth
     * shows.
     */
    @Override
    public void click_firstBirth() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_firsrt_birth);
        ft.commit();
    }

    /**
     * Shows the death certificate fragment.
     */
    @Override
    public void click_Death_certificate()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_mechnical_deatt);
        ft.commit();
    }

    /**
     * Shows frg_ID_Alex.
     */
    @Override
    public void click_ID_Alex()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_id_alex);
        ft.commit();
    }

    /**
     * Shows the marriage fragment.
     */
    @Override
    public void click_marriage()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frgMechnicalMarriage);
        ft.commit();
    }

    /**
     * Shows frg_mechnical_birth; its return path is clickBack_mechnicalBirth2.
     */
    @Override
    public void click_mechnicalBirth()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frgMechnicalBirth);
        ft.commit();
    }

    /**
     * Shows the divorce fragment.
     */
    @Override
    public void click_divorce()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frgMechnicalDivorce);
        ft.commit();
    }

    /**
     * Shows the external document fragment.
     */
    @Override
    public void external_doc()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_external_document);
        ft.commit();
    }

    /**
     * This and each callback below replace the container with the menu instance created in
     * onCreate; since nothing is on the back stack, each return is a fresh replace.
     */
    @Override
    public void clickBack_family_restrict() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_passport() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_extract() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_NationalID() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_commerical_reg_extract()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    /**
     * Belongs to the Click_MechnicalBirth interface, which frg_firsrt_birth uses, so it is the
     * return path from click_firstBirth.
     */
    @Override
    public void clickBack_mechnicalBirth() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_ID_Alex() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_mechnicalMarriage() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    /**
     * Return path from frg_mechnical_birth, kept apart from clickBack_mechnicalBirth because the
     * two fragments use separate interfaces.
     */
    @Override
    public void clickBack_mechnicalBirth2() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    @Override
    public void clickBack_mechnicalDivorce()
    {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }

    /**
     * Return path from the external document fragment to the menu.
     */
    @Override
    public void clickBack_External_Document() {
        FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        ft.commit();
    }
}
