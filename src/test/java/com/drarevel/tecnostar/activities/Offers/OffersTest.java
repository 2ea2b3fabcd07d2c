/*
 * Tests the offer list and the detail screen: the list is filled from the Backend's offers, each
 * card loads its photo, and a click starts OfferDetails with that offer's data. The Intent that
 * starts OfferDetails is caught and then used to open the detail screen directly. An empty offer
 * array shows the no-offers notice. waitForPhoto moves the paused main looper on so that photo
 * loads can finish.
 */
package com.drarevel.tecnostar.activities.Offers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.time.Duration;

import backend.Backend;

/** Browsing the offers and their photos (Offers, OfferDetails). */
public class OffersTest extends AppHarness {

    /**
     * The list must show exactly the Backend's two offers; the first is opened.
     */
    @Test
    public void offersAreListedWithTheirPhotosAndOneOpensInDetail() {
        loggedIn(CENTER);
        Offers offers = open(Offers.class);
        RecyclerView list = offers.findViewById(R.id.OffersRecycle);
        waitFor("offers", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Summer offer", text(first, R.id.TitleOffer));
        waitForPhoto(first.findViewById(R.id.ImageOffer));

        first.findViewById(R.id.CardOffer).performClick();
        Intent intent = waitForStarted(offers, OfferDetails.class);
        // The extra carries the photo URL exactly as the list built it.
        assertEquals("https://portal.example//DepositsPhoto/summer.png", intent.getStringExtra("ImageUrl"));
        OfferDetails details = open(OfferDetails.class, intent);
        assertEquals("Double commission on top-ups this month",
                text(details, R.id.DetailsOffer));
        waitForPhoto(details.findViewById(R.id.Offer_Image));
    }

    @Test
    public void noOffersShowsTheNotice() {
        loggedIn(CENTER);
        // The offers are replaced before the screen opens, because the screen reads them when it
        // starts.
        Backend.data().offers = new JsonArray();
        Offers offers = open(Offers.class);
        waitFor("no offers notice", () -> offers.findViewById(R.id.linNoOffer).getVisibility() == View.VISIBLE);
    }

    /**
     * Picasso hands a decoded photo over after a short delay on its own thread, so the paused
     * clock is moved on while waiting.
     */
    private static void waitForPhoto(ImageView image) {
        // Each poll advances the main looper 300 ms before looking, so the wait ends at the first
        // poll that finds a drawable.
        waitFor("photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() != null;
        });
    }
}
