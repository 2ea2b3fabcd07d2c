/*
 * Shows one screen chosen by the "k" string extra of the launching Intent. onCreate first builds a
 * fragment instance for each field. An if-else chain over "k" then either swaps one of those
 * fragments into the processes_activiity container with a fragment transaction, or starts a
 * separate activity (location_nearest, ViewReceipts, ProfileUser). Callers must put "k" on the
 * Intent, and a value matching none of the branches leaves the container empty. All state lives in
 * the fragment fields, which are rebuilt on every onCreate.
 */
package com.drarevel.tecnostar.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Deposits.ViewReceipts;
import com.drarevel.tecnostar.activities.Setting.ProfileUser;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_Add_subscription;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_CompanyInvoices;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_add_new_subscription;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_collected_commission;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_daily_credit;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_newTicket;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_new_report;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_payCompanyInvoices;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_report_process;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_reports_number;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_returned_reports;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_sendMyPlace;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_showTickets;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_speed;

public class Navigation_List extends AppCompatActivity {


    /**
     * One field per screen. Each is assigned a new instance in onCreate, but at most one of them
     * is attached to the container per launch.
     */
    frg_report_process frg_repoet_process;
    frg_newTicket frg_newTicket;
    frg_showTickets frg_showTickets;
    frg_sendMyPlace frg_sendMyPlace;

    frg_new_report new_report;

    frg_collected_commission frg_collected_commission;


    frg_Add_subscription addSubscription;
    frg_speed frgSpeed;
    frg_add_new_subscription frg_add_new_subscription;

    frg_reports_number frg_reports_number;
    frg_payCompanyInvoices frg_payCompanyInvoices;
    frg_CompanyInvoices frg_CompanyInvoices;
    frg_daily_credit frg_daily_credit;
    frg_returned_reports frg_returned_reports;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must contain the view with id processes_activiity, because every fragment
        // branch below places its fragment there.
        setContentView(R.layout.activity_processes);


        frg_repoet_process = new frg_report_process();

        frg_newTicket = new frg_newTicket();
        frg_showTickets = new frg_showTickets();


        frg_sendMyPlace = new frg_sendMyPlace();
        new_report = new frg_new_report();
        frg_collected_commission = new frg_collected_commission();


        addSubscription = new frg_Add_subscription();
        frgSpeed = new frg_speed();
        frg_add_new_subscription = new frg_add_new_subscription();


        frg_reports_number = new frg_reports_number();

        frg_payCompanyInvoices = new frg_payCompanyInvoices();

        frg_CompanyInvoices = new frg_CompanyInvoices();

        frg_daily_credit = new frg_daily_credit();

        frg_returned_reports = new frg_returned_reports();

        Intent intent = getIntent();

        // "k" selects which screen to show
        String k = intent.getStringExtra("k");


        // Matching is exact and case-sensitive. For example, "processes" attaches
        // frg_repoet_process, while "Processes" matches no branch and leaves the screen blank.
        if (k.equals("processes")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment is already in the container before adding this
            // one. When the activity is recreated and the fragment manager restores the earlier
            // fragment, the fresh instance takes its place instead of being stacked over it.
            transaction.replace(R.id.processes_activiity, frg_repoet_process);
            // There is no addToBackStack call, so Back closes the activity instead of undoing this
            // transaction. commit only schedules the change, which is applied after onCreate
            // returns.
            transaction.commit();

        } else if (k.equals("openTicket")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_newTicket);
            transaction.commit();

        } else if (k.equals("showTicket")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_showTickets);
            transaction.commit();
        } else if (k.equals("sendPlace")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_sendMyPlace);
            transaction.commit();

        } else if (k.equals("nearPosition")) {

            // These three branches hand off to another activity and place no fragment, so this
            // activity stays underneath with its container untouched.
            startActivity(new Intent(this, location_nearest.class));

        } else if (k.equals("viewReceipts")) {

            startActivity(new Intent(this, ViewReceipts.class));

        } else if (k.equals("profileUser")) {

            startActivity(new Intent(this, ProfileUser.class));

        } else if (k.equals("collectedCom")) {
            // Same replace-and-commit pattern as the branches above, here for
            // frg_collected_commission.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_collected_commission);
            transaction.commit();

        } else if (k.equals("newReports")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, new_report);
            transaction.commit();

        } else if (k.equals("reportDay")) {

            // The "reportDay" key shows frg_reports_number, not a fragment named after the key.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_reports_number);
            transaction.commit();

        } else if (k.equals("dailyCredit")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_daily_credit);
            transaction.commit();

        } else if (k.equals("returnedReports")) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.processes_activiity, frg_returned_reports);
            transaction.commit();

        }


    }


}
