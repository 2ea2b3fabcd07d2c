/*
 * Covers the drawer's seller screens against the accounts in Backend. CreditTransfer looks up a
 * sub-agent by number, then checks an amount and note before its pay button appears and moves the
 * credit. CreditAgents lists the logged-in center's sub-agents. CreateNewCenter validates a new
 * account on the screen, then on the server. With typeOp "inSystem" it adds the account under the
 * center; reached from Login, it adds a top-level account. Tests with a replaced secretKey expect
 * Login and an unchanged credit.
 */
package com.drarevel.tecnostar.activities.SellerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.SendCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;

/** Seller services from the drawer: credit transfer, sub-agents' credit, new centers. */
public class SellerServiceTest extends AppHarness {

    /**
     * Sub-agent of CENTER; it holds 150 before the transfer, as the 200 after a 50 transfer shows.
     */
    private static final String SUB_AGENT = "1004";

    @Test
    public void creditMovesFromTheCenterToItsSubAgent() {
        loggedIn(CENTER);
        CreditTransfer transfer = open(CreditTransfer.class);
        type(transfer, R.id.centerNum, SUB_AGENT);
        click(transfer, R.id.confirm);
        // The check button shows only once the number is found, so it marks the lookup's answer.
        waitFor("sub-agent found", () -> transfer.findViewById(R.id.check_transfer).isShown());
        assertEquals("Giza Center", text(transfer, R.id.agentName));

        type(transfer, R.id.value_agent, "50");
        type(transfer, R.id.notes_agent, "stock for May");
        click(transfer, R.id.check_transfer);
        // Pay appears only after the server accepts the checked amount.
        waitFor("pay shown", () -> transfer.findViewById(R.id.pay_transfer).isShown());
        click(transfer, R.id.pay_transfer);
        waitForStarted(transfer, Home.class);

        assertEquals("Done Transformation", ShadowToast.getTextOfLatestToast());
        // 50 moves: 1000 - 50 = 950 for the center and 150 + 50 = 200 for the sub-agent.
        assertEquals(950.0, Backend.credit(CENTER), 0);
        assertEquals(200.0, Backend.credit(SUB_AGENT), 0);
    }

    @Test
    public void transferAsksForItsFieldsRefusesMoreThanTheCreditAndEndsAReplacedSession() {
        loggedIn(CENTER);
        CreditTransfer transfer = open(CreditTransfer.class);
        click(transfer, R.id.confirm);
        assertEquals(transfer.getString(R.string.enter_centerName), ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.centerNum, SUB_AGENT);
        click(transfer, R.id.confirm);
        waitFor("sub-agent found", () -> transfer.findViewById(R.id.check_transfer).isShown());
        click(transfer, R.id.check_transfer);
        assertEquals(transfer.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        // A lone dot counts as an empty value and gets the same fill-all toast; the toast record
        // is reset first so the assertion sees a new toast, not the earlier one.
        type(transfer, R.id.value_agent, ".");
        type(transfer, R.id.notes_agent, "all of it");
        ShadowToast.reset();
        click(transfer, R.id.check_transfer);
        assertEquals(transfer.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        // 1000.5 is just over the center's 1000 credit, so the check is refused and pay stays
        // hidden.
        type(transfer, R.id.value_agent, "1000.5");
        click(transfer, R.id.check_transfer);
        waitForToast(transfer.getString(R.string.no_enough_credit));
        assertEquals(View.GONE, transfer.findViewById(R.id.pay_transfer).getVisibility());

        // A login elsewhere replaced the key this screen holds.
        Backend.account(CENTER).secretKey = "replaced";
        type(transfer, R.id.value_agent, "10");
        click(transfer, R.id.check_transfer);
        waitForStarted(transfer, Login.class);
        assertLoggedOut();
        // The refused check moved nothing.
        assertEquals(1000.0, Backend.credit(CENTER), 0);
    }

    @Test
    public void subAgentsAreListedWithTheirCredit() {
        loggedIn(CENTER);
        CreditAgents agents = open(CreditAgents.class);
        RecyclerView list = agents.findViewById(R.id.recycle_credit_agent);
        waitFor("sub-agents listed", () -> list.getAdapter() != null);
        // CENTER has two sub-agents; the one at position 1 is read.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Aswan Center", text(row, R.id.CenterName));
        assertEquals("1005", text(row, R.id.CenterNumber));
        assertEquals("40", text(row, R.id.creadit));
    }

    @Test
    public void aCenterWithoutSubAgentsIsToldSo() {
        // Account 1002 has no sub-agents, so the list never gets an adapter.
        loggedIn("1002");
        CreditAgents agents = open(CreditAgents.class);
        waitForToast(agents.getString(R.string.not_credit));
        assertNull(((RecyclerView) agents.findViewById(R.id.recycle_credit_agent)).getAdapter());
    }

    @Test
    public void aCenterOpensASubAgentFromTheDrawer() {
        loggedIn(CENTER);
        // typeOp "inSystem" marks the drawer path, which adds the account under the logged-in
        // center and returns to Home.
        CreateNewCenter create = open(CreateNewCenter.class,
                new Intent(app, CreateNewCenter.class).putExtra("typeOp", "inSystem"));
        fill(create, "center6", "01000000006", "29001010100066", "center6@mail.example.com");
        click(create, R.id.Add_Agent_Button);
        waitForStarted(create, Home.class);

        assertEquals(create.getString(R.string.doneReqSuccess), ShadowToast.getTextOfLatestToast());
        Data.Account added = Backend.data().accountByUserName("center6");
        // The new account's parent is the center that created it, and its name is the center name
        // typed.
        assertEquals(CENTER, added.parentId);
        assertEquals("Sphinx Center", added.name);
    }

    @Test
    public void anAccountOpenedFromLoginCanLogIn() {
        Login login = open(Login.class);
        click(login, R.id.createAccount_login);
        CreateNewCenter create = follow(login, CreateNewCenter.class);
        assertEquals(create.getString(R.string.createNewAcc), text(create, R.id.titleToolbar));
        fill(create, "center6", "01000000006", "29001010100066", "center6@example.com");
        click(create, R.id.Add_Agent_Button);

        // Without a logged-in center the account has no parent and the screen goes back to Login.
        Login again = follow(create, Login.class);
        Data.Account added = Backend.data().accountByUserName("center6");
        assertNull(added.parentId);
        type(again, R.id.userName_login, "center6");
        type(again, R.id.password_login, "pass6");
        click(again, R.id.btn_login);
        SendCode sendCode = follow(again, SendCode.class);
        // A new account's login needs the activation code Backend issued for it, typed on
        // SendCode.
        type(sendCode, R.id.code, Backend.activationCode(added.centerId));
        click(sendCode, R.id.send);
        waitForStarted(sendCode, Home.class);
        // A finished login stores the center id under userid in the userinfo preferences.
        assertEquals(added.centerId, app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", ""));
    }

    @Test
    public void aNewCenterIsCheckedAndRefusedWhenItsPhoneOrNationalIdIsTaken() {
        loggedIn(CENTER);
        CreateNewCenter create = open(CreateNewCenter.class,
                new Intent(app, CreateNewCenter.class).putExtra("typeOp", "inSystem"));
        // The count taken here is compared at the end to show that no attempt added an account.
        int accounts = Backend.data().accounts.size();
        // Each fill breaks one field: empty email, ten-digit mobile, thirteen-digit national id,
        // email without @; the screen catches these, so each toast is read without waiting.
        fill(create, "center6", "01000000006", "29001010100066", "");
        click(create, R.id.Add_Agent_Button);
        assertEquals(create.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        fill(create, "center6", "0100000006", "29001010100066", "center6@example.com");
        click(create, R.id.Add_Agent_Button);
        assertEquals(create.getString(R.string.num_11), ShadowToast.getTextOfLatestToast());
        fill(create, "center6", "01000000006", "2900101010006", "center6@example.com");
        click(create, R.id.Add_Agent_Button);
        assertEquals(create.getString(R.string.num_14), ShadowToast.getTextOfLatestToast());
        fill(create, "center6", "01000000006", "29001010100066", "center6.example.com");
        click(create, R.id.Add_Agent_Button);
        assertEquals(create.getString(R.string.invalidemail), ShadowToast.getTextOfLatestToast());

        // Delta Center's phone, then Nile Center's national id.
        fill(create, "center6", "01000000002", "29001010100066", "center6@example.com");
        // A taken phone or national id is found only by the server, so these wait for the toast.
        click(create, R.id.Add_Agent_Button);
        waitForToast(create.getString(R.string.phoneExist));
        fill(create, "center6", "01000000006", "28001010100011", "center6@example.com");
        click(create, R.id.Add_Agent_Button);
        waitForToast(create.getString(R.string.nationalidExist));
        assertEquals(accounts, Backend.data().accounts.size());
    }

    /**
     * The password is always pass6, which anAccountOpenedFromLoginCanLogIn logs in with.
     */
    private static void fill(Activity screen, String userName, String mobile, String nationalId, String email) {
        type(screen, R.id.Agent_Name, userName);
        type(screen, R.id.Agent_Password, "pass6");
        type(screen, R.id.Agent_center_Name, "Sphinx Center");
        type(screen, R.id.Agent_full_Name, "Hassan Ali");
        type(screen, R.id.Agent_Email, email);
        type(screen, R.id.Agent_Mobile, mobile);
        type(screen, R.id.Agent_NationalIdNumber, nationalId);
        type(screen, R.id.city, "Giza");
        type(screen, R.id.gov, "Giza");
        type(screen, R.id.village, "Abu Rawash");
    }
}
