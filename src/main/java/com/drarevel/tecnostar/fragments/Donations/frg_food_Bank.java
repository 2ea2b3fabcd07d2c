/*
 * The food bank donation: title, service id "28" and a back arrow handed to the listener.
 */
package com.drarevel.tecnostar.fragments.Donations;

import com.drarevel.tecnostar.R;

/**
 * Donation to the food bank (service 28).
 */
public class frg_food_Bank extends DonationFragment {
    Click_Foodbank itemClick;

    /**
     * Must be set before the back arrow is used, since back() calls it directly.
     */
    public void setListener(Click_Foodbank itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected int title() {
        return R.string.food_bank_label;
    }

    @Override
    protected String serviceId() {
        return "28";
    }

    @Override
    protected void back() {
        itemClick.clickBack_Foodbank();
    }

    public interface Click_Foodbank {
        void clickBack_Foodbank();
    }
}
