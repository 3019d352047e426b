package esq165.co.id;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import esq165.co.id.core.account.ESQLogin;
import stubs.server.StubServer;

/**
 * Starts the app as its launcher does, in Robolectric: the real App, then ESQLogin, with the
 * stand-in server reachable, and prints what the screen shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.ensureStarted();
        ESQLogin login = Robolectric.buildActivity(ESQLogin.class).setup().get();
        System.out.println("== " + login.getApplication().getClass().getName() + " / " + login.getLocalClassName());
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
