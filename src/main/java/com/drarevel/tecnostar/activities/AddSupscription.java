/*
 * Runs a three-step subscription flow inside one frame: a subscription list, then a speed choice,
 * then a form for the new subscription. Each step's fragment reports back through an interface
 * this activity implements. The activity swaps fragments with replace and passes the chosen values
 * along as arguments. All three fragments are created once in init and reused on every step.
 */
package com.drarevel.tecnostar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.adapter.adapter_speed;
import com.drarevel.tecnostar.adapter.adapter_subscription;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_Add_subscription;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_add_new_subscription;
import com.drarevel.tecnostar.fragments.fragment_navigation.frg_speed;

public class AddSupscription extends AppCompatActivity implements adapter_subscription.Interface_goNext,
        adapter_speed.Click_Speed,frg_speed.Interface_BackSpeed,frg_add_new_subscription.Interface_back_subscribe {

    frg_Add_subscription addSubscription;
    frg_speed frgSpeed;
    frg_add_new_subscription frg_add_new_subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_supscription);
        init();

    }

    private void init() {

        addSubscription= new frg_Add_subscription();
        frgSpeed= new frg_speed();
        frg_add_new_subscription = new frg_add_new_subscription();

        // The speed and form fragments call back here for their back actions, so they need this
        // activity as their listener before they are shown.
        frgSpeed.setListener(this);
        frg_add_new_subscription.setListner(this);

        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameAddSubscrip,addSubscription);
        fragmentTransaction.commit();

    }

    @Override
    public void clickItem(String id) {

        Bundle bundle = new Bundle();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The chosen subscription id is handed to the speed fragment under id_sub.
        bundle.putString("id_sub",id);
        frgSpeed.setArguments(bundle);
        transaction.replace(R.id.frameAddSubscrip,frgSpeed);
        transaction.commit();
    }

    @Override
    public void click_item(String ServiecProviderId, String ServicePackageId,String price) {

        Bundle bundle = new Bundle();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Provider, package and price from the speed step go to the form fragment under these
        // keys.
        bundle.putString("ServiecProviderId",ServiecProviderId);
        bundle.putString("ServicePackageId",ServicePackageId);
        bundle.putString("price",price);

        frg_add_new_subscription.setArguments(bundle);
        transaction.replace(R.id.frameAddSubscrip,frg_add_new_subscription);
        transaction.commit();

    }


    /**
     * No transaction is added to the back stack, so stepping backwards happens only through
     * backSpeed and back_subscripe, and each one puts back the previous step's fragment instance.
     */
    @Override
    public void backSpeed() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameAddSubscrip,addSubscription);
        transaction.commit();
    }

    @Override
    public void back_subscripe() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameAddSubscrip,frgSpeed);
        transaction.commit();
    }

}
