/*
 * Checks ProfileUser, reached from the Home drawer or the header picture. It shows the account's
 * email, name and phone, and its change-password dialog checks the fields on the screen before the
 * server compares the old password. After a successful change the app goes to Login with "x" as
 * the stored token, and only the new password logs in. A refused change keeps both the password
 * and the token. A stored key the server no longer accepts sends the user to Login.
 */
package com.drarevel.tecnostar.activities.Setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Navigation_List;
import com.drarevel.tecnostar.activities.SendCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class ProfileUserTest extends AppHarness {

    @Test
    public void theProfileShowsTheAccountAndAChangedPasswordReplacesTheOld() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        // Group 2, item 0 of the drawer is the profile entry.
        drawerItem(home, 2, 0);
        ProfileUser profile = follow(home, ProfileUser.class);
        // The fields fill when the server answers, so the test waits for the email before reading
        // the others.
        waitFor("the profile", () -> "center1@example.com".equals(text(profile, R.id.emailNav)));
        assertEquals("Nile Center", text(profile, R.id.nameNav));
        assertEquals("01000000001", text(profile, R.id.phoneNav));

        changePassword(profile, "pass1001", "newpass7", "newpass7");
        Login login = follow(profile, Login.class);
        // After the change the saved token is reset to "x", so the old key is no longer held.
        assertEquals("x", userinfo().getString("usertoken", ""));

        logIn(login, "pass1001");
        // The old password is refused as an unknown user; the new one reaches SendCode.
        waitForToast(string(R.string.usernotfound));
        logIn(login, "newpass7");
        waitForStarted(login, SendCode.class);
    }

    @Test
    public void theHeaderPictureOpensTheProfile() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        click(home, R.id.imgUserHeader);
        // The header picture opens Navigation_List, which in turn starts ProfileUser.
        follow(follow(home, Navigation_List.class), ProfileUser.class);
    }

    @Test
    public void thePasswordsAreCheckedBeforeAndByTheServer() {
        loggedIn(CENTER);
        ProfileUser profile = open(ProfileUser.class);
        // Each wrong entry is tried in turn: an empty new password, a retyped mismatch, then a
        // wrong old password that only the server detects and answers with its own message.
        changePassword(profile, "pass1001", "", "");
        waitForToast(string(R.string.fill_all_f));
        changePassword(profile, "pass1001", "newpass7", "newpass8");
        waitForToast(string(R.string.valdPass));
        changePassword(profile, "wrong", "newpass7", "newpass7");
        waitForToast("Old password is wrong");
        assertEquals("pass1001", Backend.account(CENTER).password);
        // A refused change leaves the stored token equal to the account's key.
        assertEquals(Backend.account(CENTER).secretKey, userinfo().getString("usertoken", ""));
    }

    @Test
    public void anExpiredKeySendsTheUserToLogin() {
        loggedIn(CENTER);
        // commit writes the expired token before the screen reads it on opening.
        userinfo().edit().putString("usertoken", "expired").commit();
        ProfileUser profile = open(ProfileUser.class);
        waitForStarted(profile, Login.class);
        // userid is also reset to "x" when the session ends.
        assertEquals("x", userinfo().getString("userid", ""));
    }


    /** Opens the change-password dialog, fills it and presses done. */
    private static void changePassword(ProfileUser profile, String old, String typed, String retyped) {
        click(profile, R.id.changePassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.newPass)).setText(typed);
        ((EditText) dialog.findViewById(R.id.retryNewPass)).setText(retyped);
        dialog.findViewById(R.id.doneChange).performClick();
        // Runs the click's queued main-looper work so toasts or the next screen are posted before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logIn(Login login, String password) {
        type(login, R.id.userName_login, "center1");
        type(login, R.id.password_login, password);
        click(login, R.id.btn_login);
    }
}
