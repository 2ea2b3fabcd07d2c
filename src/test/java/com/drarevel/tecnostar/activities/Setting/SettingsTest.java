/*
 * Drives the navigation drawer's settings group through Robolectric. One test switches the
 * language from Arabic to English and checks both the stored preference and the relabelled Home
 * screen. The other picks the Bluetooth printer and checks the stored printer type. Both start
 * from a logged-in center account and reach each screen by tapping a drawer row and following the
 * activity it starts. Expected labels are resolved from the app's own resources for a given
 * locale, so no translated text is hard-coded.
 */
package com.drarevel.tecnostar.activities.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;

import org.junit.Test;

import java.util.Locale;

/** The drawer's settings: language and printer type. */
public class SettingsTest extends AppHarness {

    /**
     * SETTINGS is the drawer's group index, while LANGUAGE and PRINTER are child positions within
     * that group, so reordering the drawer's settings rows breaks these tests.
     */
    private static final int SETTINGS = 2, LANGUAGE = 1, PRINTER = 2;

    @Test
    public void changeLanguageShowsHomeInEnglish() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        // Checks the starting state, so the later English assertion proves a change rather than an
        // English default.
        assertEquals(in("ar", R.string.logout_label), logoutLabel(home));
        ChangeLanguage changeLanguage = drawerItem(home, LANGUAGE, ChangeLanguage.class);
        click(changeLanguage, R.id.lang_english);
        click(changeLanguage, R.id.done_chang_lang);
        waitForToast(changeLanguage.getString(R.string.done_change));
        Home english = follow(changeLanguage, Home.class);
        // The choice is kept under "key_lang" in the "lang" preferences; the "" default makes a
        // missing value fail the check.
        assertEquals("en", app.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", ""));
        // Without this guard, identical Arabic and English labels would let the final assertion
        // pass even if nothing changed.
        assertNotEquals(in("ar", R.string.logout_label), in("en", R.string.logout_label));
        assertEquals(in("en", R.string.logout_label), logoutLabel(english));
    }

    @Test
    public void choosePrinterTypeStoresIt() {
        loggedIn(CENTER);
        ChangePrinter changePrinter = drawerItem(open(Home.class), PRINTER, ChangePrinter.class);
        click(changePrinter, R.id.bluetooth_printer);
        click(changePrinter, R.id.done_choosePrinter);
        follow(changePrinter, Home.class);
        assertEquals("bluetooth", app.getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", ""));
    }

    /** Taps a row of the drawer's settings group and opens the screen it starts. */
    private static <T extends android.app.Activity> T drawerItem(Home home, int child, Class<T> screen) {
        // Uses the harness's overload that taps child row `child` of drawer group SETTINGS, then
        // follows the activity that tap starts.
        drawerItem(home, SETTINGS, child);
        return follow(home, screen);
    }

    private static String logoutLabel(Home home) {
        // The logout row is a ViewGroup whose first child is the text label.
        TextView label = (TextView) ((android.view.ViewGroup) home.findViewById(R.id.logout)).getChildAt(0);
        return label.getText().toString();
    }

    private String in(String language, int id) {
        // Setting the locale on a copy leaves the app's own configuration untouched;
        // createConfigurationContext then reads the string in that language.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return app.createConfigurationContext(config).getString(id);
    }
}
