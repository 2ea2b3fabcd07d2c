/*
 * Tests the subscription contract flow against the in-process Backend. The provider list
 * (recycle_subscription) leads to a package list (recycle_speed), and picking a package opens the
 * contract form. Sending the form is expected to store one contract in Backend.data().contracts
 * and start Home. row polls until a list is bound and has enough laid-out children, and idle
 * drains the main looper and forces a 1080x4000 layout so fragment transactions commit and the
 * RecyclerView creates child views. Further cases cover a screen destroyed before the reply, empty
 * fields, a provider without packages and a replaced secret key, which should log out.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** A new ISP subscription contract (AddSupscription: frg_Add_subscription, frg_speed, frg_add_new_subscription). */
public class AddSupscriptionTest extends AppHarness {

    @Test
    public void aContractForAProvidersPackageIsSent() {
        loggedIn(CENTER);
        AddSupscription screen = open(AddSupscription.class);
        pickFirstPackage(screen);
        assertEquals("250", text(screen, R.id.price_sub));
        fill(screen);
        click(screen, R.id.send_new_sub);
        waitForStarted(screen, Home.class);

        assertEquals(1, Backend.data().contracts.size());
        JsonObject contract = Backend.data().contracts.get(0);
        // The keys are matched exactly as the contract is sent, including the "ServiecProviderId"
        // spelling.
        assertEquals("1", contract.get("ServiecProviderId").getAsString());
        assertEquals("11", contract.get("ServicePackageId").getAsString());
        assertEquals("Mona Kamel", contract.get("CustomerName").getAsString());
        assertEquals("0225551234", contract.get("ServiceMobileNumber").getAsString());
    }

    @Test
    public void aContractSentFromAScreenClosedBeforeTheReplyIsKeptAndBreaksNothing() {
        loggedIn(CENTER);
        // setup() runs create, start and resume, and the controller is kept so the activity can be
        // torn down while the send is still pending.
        ActivityController<AddSupscription> closed = Robolectric.buildActivity(AddSupscription.class).setup();
        AddSupscription screen = closed.get();
        pickFirstPackage(screen);
        fill(screen);
        click(screen, R.id.send_new_sub);
        // Destroying the activity right after the click checks that the late reply is still stored
        // and does not crash a dead screen.
        closed.pause().stop().destroy();
        letRepliesLand();
        assertEquals(1, Backend.data().contracts.size());
    }

    @Test
    public void aPackageWithoutNotesHidesThemAndTheFormRefusesEmptyFieldsAndAnExpiredKey() {
        loggedIn(CENTER);
        AddSupscription screen = open(AddSupscription.class);
        // Row 1 of the package list belongs to the first provider and has no notes, so its note
        // view is expected to be GONE.
        row(screen, R.id.recycle_subscription, 0).findViewById(R.id.next).performClick();
        View second = row(screen, R.id.recycle_speed, 1);
        assertEquals(View.GONE, second.findViewById(R.id.note_speed).getVisibility());
        second.findViewById(R.id.next_add).performClick();
        idle(screen);
        // Sending the untouched form should only toast fill_all_f and must not reach the backend.
        click(screen, R.id.send_new_sub);
        waitForToast(screen.getString(R.string.fill_all_f));

        // Replacing the account's key makes the app's stored key stale, so the next request should
        // be rejected, the app should log out to Login, and no contract should be kept.
        Backend.account(CENTER).secretKey = "replaced-key";
        fill(screen);
        click(screen, R.id.send_new_sub);
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        assertTrue(Backend.data().contracts.isEmpty());
    }

    @Test
    public void aProviderWithoutPackagesIsToldAndAnExpiredKeyLogsOutOfTheProviderList() {
        loggedIn(CENTER);
        AddSupscription screen = open(AddSupscription.class);
        // Row 1 of the provider list is a provider with no packages, which should show the
        // no_speed_packages toast instead of a package list.
        row(screen, R.id.recycle_subscription, 1).findViewById(R.id.next).performClick();
        waitForToast(screen.getString(R.string.no_speed_packages));

        Backend.account(CENTER).secretKey = "replaced-key";
        // A fresh screen reloads the provider list with the stale key, so here the logout comes
        // from the very first request.
        AddSupscription again = open(AddSupscription.class);
        waitForStarted(again, Login.class);
        assertLoggedOut();
    }

    /** Picks the first provider's first package, which opens the contract form. */
    private static void pickFirstPackage(Activity screen) {
        row(screen, R.id.recycle_subscription, 0).findViewById(R.id.next).performClick();
        row(screen, R.id.recycle_speed, 0).findViewById(R.id.next_add).performClick();
        idle(screen);
    }

    private static void fill(Activity screen) {
        type(screen, R.id.agent_sub, "Mona Kamel");
        type(screen, R.id.owner_sub, "Kamel Aly");
        type(screen, R.id.num_sub, "0225551234");
        type(screen, R.id.mob_sub, "01099998888");
        type(screen, R.id.add_sub, "12 Nile St");
        type(screen, R.id.gov_sub, "Cairo");
    }

    /** Waits until the list shows row index, then returns that row. */
    private static View row(Activity screen, int list, int index) {
        // The list is looked up on every poll because it may live in a fragment that is not
        // attached yet. idle runs inside the poll so each attempt commits pending transactions and
        // lays the list out again.
        waitFor("row " + index, () -> {
            RecyclerView recycler = screen.findViewById(list);
            if (recycler == null || recycler.getAdapter() == null) return false;
            idle(screen);
            return recycler.getChildCount() > index;
        });
        // getChildAt uses the child index, which equals the adapter position only while the list
        // is unscrolled. The index must also fit in the 4000-pixel-high layout.
        return ((RecyclerView) screen.findViewById(list)).getChildAt(index);
    }

    /** Lets the fragment transaction and the list's layout run. */
    private static void idle(Activity screen) {
        // Runs posted work first, such as fragment commits and adapter updates, and only then
        // measures, because measuring earlier would lay out stale views.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // The decor view gets an exact 1080x4000 size and a layout pass, since Robolectric does
        // not lay windows out by itself and the RecyclerView creates no children without it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }
}
