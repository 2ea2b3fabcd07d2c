/*
 * Tests the two-step login: Login checks the user name and password and opens SendCode, and
 * SendCode confirms the activation code the Backend issued and opens Home. Results are read from
 * the "userinfo" preferences, where the token, user id and confirmation flag are stored. The logIn
 * helper does step one for the SendCode tests. The last test covers a session that is already
 * confirmed.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;

import org.junit.Test;

import backend.Backend;

/** Login and SendCode: user name and password, then the code the stand-in "sent". */
public class LoginTest extends AppHarness {

    /**
     * A confirmed login stores the account's secret key as the token, its id, and "Yes" as the
     * confirmation flag.
     */
    @Test
    public void logInConfirmTheCodeAndReachHome() {
        SendCode sendCode = logIn("center1", "pass1001");
        type(sendCode, R.id.code, Backend.activationCode(CENTER));
        click(sendCode, R.id.send);
        waitForStarted(sendCode, Home.class);
        assertEquals(Backend.account(CENTER).secretKey, userinfo().getString("usertoken", ""));
        assertEquals(CENTER, userinfo().getString("userid", ""));
        assertEquals("Yes", userinfo().getString("receivedMessage", ""));
    }

    /**
     * Three refusals on one screen: empty fields, a wrong password, and a suspended account. None
     * of them stores an IpRecord.
     */
    @Test
    public void loginRefusesEmptyFieldsAndUnknownOrSuspendedAccounts() {
        Login login = open(Login.class);
        click(login, R.id.btn_login);
        waitForToast(string(R.string.fill_all_f));

        type(login, R.id.userName_login, "center1");
        type(login, R.id.password_login, "wrong");
        click(login, R.id.btn_login);
        waitForToast(string(R.string.usernotfound));

        type(login, R.id.userName_login, "center3");
        type(login, R.id.password_login, "pass1003");
        click(login, R.id.btn_login);
        waitForToast(string(R.string.user_bloked));
        assertEquals("", userinfo().getString("IpRecord", ""));
    }

    /**
     * In order: an empty code, a wrong code, a resend, then the right code.
     */
    @Test
    public void sendCodeRefusesAWrongCodeAndConfirmsAfterAResend() {
        SendCode sendCode = logIn("center1", "pass1001");
        click(sendCode, R.id.send);
        waitForToast(string(R.string.fill_all_f));

        // Prefixing "x" always yields a code different from the real one.
        type(sendCode, R.id.code, "x" + Backend.activationCode(CENTER));
        click(sendCode, R.id.send);
        waitForToast("Wrong Activation Code");

        click(sendCode, R.id.resend);
        waitForToast(string(R.string.doneSend));
        // A resend stores the Backend's IP record in the preferences.
        assertEquals(Backend.ipRecord(CENTER), userinfo().getString("IpRecord", ""));

        type(sendCode, R.id.code, Backend.activationCode(CENTER));
        click(sendCode, R.id.send);
        waitForStarted(sendCode, Home.class);
        assertEquals(Backend.account(CENTER).secretKey, userinfo().getString("usertoken", ""));
    }

    /**
     * The "none" defaults tell a cleared key (which reads "") apart from one that was never
     * written.
     */
    @Test
    public void backToLoginForgetsThePendingLogin() {
        SendCode sendCode = logIn("center1", "pass1001");
        click(sendCode, R.id.login);
        waitForStarted(sendCode, Login.class);
        assertEquals("", userinfo().getString("IpRecord", "none"));
        assertEquals("", userinfo().getString("CenterId", "none"));
        assertEquals("", userinfo().getString("receivedMessage", "none"));
    }

    /**
     * With a confirmed session, Login goes on to Home and finishes itself.
     */
    @Test
    public void aConfirmedSessionOpensHomeDirectly() {
        loggedIn(CENTER);
        Login login = open(Login.class);
        waitForStarted(login, Home.class);
        assertTrue(login.isFinishing());
    }

    private SendCode logIn(String userName, String password) {
        Login login = open(Login.class);
        type(login, R.id.userName_login, userName);
        type(login, R.id.password_login, password);
        click(login, R.id.btn_login);
        return follow(login, SendCode.class);
    }
}
