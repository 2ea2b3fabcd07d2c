/*
 * Checks that the Home tiles of the other services each start their own screen, finding each tile
 * by its label string. One test clicks the tiles on the same Home instance in turn and waits for
 * each expected start.
 */
package com.drarevel.tecnostar.activities;



import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Advertisment.Broker;
import com.drarevel.tecnostar.activities.BuyLines.CategoryBuyLines;
import com.drarevel.tecnostar.activities.Channels.ChanelCategory;
import com.drarevel.tecnostar.activities.Gigat.AddGigatEnquiry;
import com.drarevel.tecnostar.activities.Offers.Offers;

import org.junit.Test;

/** The Home tiles of the other services open their screens, the new-line, admin and ads tiles included. */
public class OtherServicesTilesTest extends AppHarness {

    /**
     * After each click only the started Intent is checked. Home stays the screen clicked next, so
     * the tiles can be tested in any order.
     */
    @Test
    public void eachTileOpensItsScreen() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        clickTile(home, R.string.channels);
        waitForStarted(home, ChanelCategory.class);
        clickTile(home, R.string.Donations);
        waitForStarted(home, Donations.class);
        clickTile(home, R.string.add_gigat);
        waitForStarted(home, AddGigatEnquiry.class);
        clickTile(home, R.string.add_subscription);
        waitForStarted(home, AddSupscription.class);
        clickTile(home, R.string.offer);
        waitForStarted(home, Offers.class);
        clickTile(home, R.string.reqProduct);
        waitForStarted(home, RequestProducts.class);
        clickTile(home, R.string.buyNewLine);
        waitForStarted(home, CategoryBuyLines.class);
        clickTile(home, R.string.admin_services_title);
        waitForStarted(home, administrative_services.class);
        clickTile(home, R.string.broker_title);
        waitForStarted(home, Broker.class);
    }

}
