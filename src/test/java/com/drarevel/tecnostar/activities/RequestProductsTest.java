/*
 * Opens RequestProducts, which loads the shop's products into a list, and orders one with its send
 * button. The order lands in Backend's orders, and the screen returns to Home with a success
 * toast. A replaced secretKey makes the load fail with the server's own message, hides the
 * progress row and records no order.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Ordering a shop product (RequestProducts). */
public class RequestProductsTest extends AppHarness {

    @Test
    public void aListedProductIsOrdered() {
        loggedIn(CENTER);
        RequestProducts products = open(RequestProducts.class);
        RecyclerView list = products.findViewById(R.id.recycleProduct);
        // Two products load; the router is the second child.
        waitFor("products", () -> list.getChildCount() == 2);
        View router = list.getChildAt(1);
        assertEquals("Router", text(router, R.id.nameProduct));
        assertEquals("450", text(router, R.id.priceProduct));

        router.findViewById(R.id.linSendReq).performClick();
        waitForStarted(products, Home.class);
        assertEquals(products.getString(R.string.sendReqSuccess), ShadowToast.getTextOfLatestToast());
        JsonObject order = Backend.data().orders.get(0);
        assertEquals("P200", order.get("Code").getAsString());
        assertEquals(CENTER, order.get("CenterId").getAsString());
    }

    @Test
    public void anExpiredKeyGetsTheServersMessageAndNoList() {
        loggedIn(CENTER);
        // The key the app saved at login no longer matches, so the product request is refused.
        Backend.account(CENTER).secretKey = "replaced-key";
        RequestProducts products = open(RequestProducts.class);
        waitForToast("Invalied SecretKey");
        assertEquals(View.GONE, products.findViewById(R.id.linProgressProduct).getVisibility());
        assertTrue(Backend.data().orders.isEmpty());
    }
}
