/*
 * Registers through RegisterActivity and checks the backend's answer as the app reports it. The
 * first test is a full registration with sex, height, weight and birthday picked, followed by a
 * login that must leave those values in prefs. The second registers under a name the backend
 * already has, which must toast its error and start nothing. fill types the fields both tests
 * share.
 */
package com.belnevia.jass.myapp_belnevia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.activity.LoginActivity;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.activity.RegisterActivity;

import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AccountTestBase {

    @Test
    public void registerWithThePickersThenLogIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        RegisterActivity r = next(login, RegisterActivity.class);
        fill(r);
        pick(r, R.id.et_register_sex, 1);
        r.findViewById(R.id.et_register_department).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so MAY is month 4 here, yet the stored birthday reads
        // "1990-05-06".
        date.updateDate(1990, Calendar.MAY, 6);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper before the form is
        // confirmed.
        ShadowLooper.idleMainLooper();
        click(r, R.id.btn_register_confirm);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        next(r, LoginActivity.class);
        next(login("wang", "pw1"), MainActivity.class);
        assertEquals(1, prefs.getInt("user_sex", 0));
        assertEquals("1990-05-06", prefs.getString("user_birthday", null));
        assertEquals(165, prefs.getInt("user_height", 0));
        assertEquals(55, prefs.getInt("user_weight", 0));
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        addCustomer("wang", "pw1");
        RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
        fill(r);
        click(r, R.id.btn_register_confirm);
        // The toast text is also the assertion message, so a failure shows what was actually
        // toasted; contains allows extra text around the backend's Error.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("用户名已存在"));
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    /**
     * Sex and birthday are left to the caller; takenNameIsRefused confirms the form without them.
     */
    static void fill(RegisterActivity r) {
        type(r, R.id.et_register_name, "wang");
        pick(r, R.id.et_register_height, 165);
        pick(r, R.id.et_register_weight, 55);
        type(r, R.id.et_register_phone, PHONE);
        type(r, R.id.et_register_email, EMAIL);
        type(r, R.id.et_register_pwd, "pw1");
        type(r, R.id.et_register_confirm_pwd, "pw1");
    }
}
