package backend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevel.tecnostar.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the program (stands in for launching the app on a device): brings up the backend
 * stand-in, opens the launcher screen Login under Robolectric and prints what the screen shows.
 * Not a test; run with `mvn -q -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend.start();
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
    }

    // Visible views in layout order: EditTexts by their hint (and text, if any), buttons by their
    // label, other TextViews by their text.
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            System.out.println("[" + editText.getHint() + "] " + editText.getText());
        } else if (view instanceof Button) {
            System.out.println("<" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
