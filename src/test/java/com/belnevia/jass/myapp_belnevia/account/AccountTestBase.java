/*
 * Shared setup and steps for the account screen tests, which run against a local backend started
 * before and stopped after each test. Helpers fill text fields, click and wait for a toast or a
 * started screen, open that next screen from the intent, choose a value in a number picker dialog,
 * register a customer through the web service and log in. Login types into LoginActivity and
 * returns it, so subclasses can inspect the toast or next screen.
 */
package com.belnevia.jass.myapp_belnevia.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.StartApp;
import com.belnevia.jass.myapp_belnevia.activity.LoginActivity;
import com.belnevia.jass.myapp_belnevia.backend.BackendStub;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The account screens against the backend stand-in: what their tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    /**
     * The phone and email that addCustomer registers with each customer.
     */
    static final String PHONE = "13800138000", EMAIL = "li@example.com";
    BackendStub backend;
    /**
     * Opened by name from the test application, so subclasses can read or change the store that
     * code using the name share_brain uses.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("share_brain", Context.MODE_PRIVATE);

    @Before
    public void startBackend() throws Exception {
        backend = StartApp.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks and waits for a toast or the next screen. */
    static void click(Activity a, int id) throws InterruptedException {
        // The count before the click, so only a toast shown after it ends the wait.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still take it.
        StartApp.await(() -> ShadowToast.shownToastCount() > toasts || shadowOf(a).peekNextStartedActivity() != null, "timed out");
    }

    /** Opens the screen that a started. */
    static <T extends Activity> T next(Activity a, Class<T> type) {
        // Takes the intent off the list, so a later call sees only screens started after it.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the intent, so the new screen gets the extras it was started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a picker field, picks the value and confirms. */
    static void pick(Activity a, int id, int value) {
        a.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so the picked value has been applied when pick returns.
        ShadowLooper.idleMainLooper();
    }

    void addCustomer(String name, String password) throws InterruptedException {
        HashMap<String, String> p = new HashMap<>();
        p.put("strName", name);
        p.put("strPassword", password);
        p.put("strMobile", PHONE);
        p.put("strEmail", EMAIL);
        // An array, so the callback lambda can set it; the answer itself is not checked.
        boolean[] done = {false};
        WebServiceUtils.callWebService(WebServiceUtils.WEB_SERVICE_URL, "AddCustomer", p, r -> done[0] = true);
        StartApp.await(() -> done[0], "timed out");
    }

    /**
     * Opens a fresh LoginActivity, fills name and password, then waits on the login click for a
     * toast or next screen.
     */
    static LoginActivity login(String name, String password) throws InterruptedException {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.et_login_name, name);
        type(a, R.id.et_login_pwd, password);
        click(a, R.id.btn_login);
        return a;
    }
}
