/*
 * Runs the login screens under Robolectric against customers added through the base class's
 * addCustomer. One test logs in by name and password and checks what is kept in prefs. One checks
 * that a wrong password shows the error text CustomerLogin answers with. One takes a WeChat
 * sign-in that has no customer yet through RegisterActivity as type 3, then signs in again with
 * the same code to reach MainActivity. weChatSignsIn hands the auth code to WXEntryActivity and
 * returns the openid that activity ends up with.
 */
package com.belnevia.jass.myapp_belnevia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.StartApp;
import com.belnevia.jass.myapp_belnevia.activity.LoginActivity;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.activity.RegisterActivity;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtilsSleep;
import com.belnevia.jass.myapp_belnevia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountTestBase {
    @Test
    public void loginOpensTheMainScreenAndKeepsTheUser() throws Exception {
        addCustomer("li", "pw1");
        next(login("li", "pw1"), MainActivity.class);
        assertEquals(MainActivity.ID, prefs.getString("user_login_id", null));
        assertEquals("li", prefs.getString("user_name", null));
        assertEquals(PHONE, prefs.getString("user_phone", null));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        addCustomer("li", "pw1");
        login("li", "pw2");
        // The backend's CustomerLogin answers with this exact Error text for an unknown name or a
        // wrong password, so the toast shows the server's text as it was sent.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // an answer without its XResult reads as null, as an unanswered call does
        assertNull(WebServiceUtils.parseSoapObject(new SoapObject("http://service.example/", "CustomerLoginResponse"), "CustomerLogin"));
        assertNull(WebServiceUtilsSleep.parseSoapObject(new SoapObject("http://service.example/", "GetSleepEfficiencyResponse"), "GetSleepEfficiency"));
    }

    @Test
    public void newWeChatUserRegistersAsType3ThenLogsIn() throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent("LOGIN_WEIXIN"))); // only within the app
        // The same code is used again below. The backend derives the openid from the code alone,
        // so both sign-ins get the same openid, and the second finds the customer registered in
        // between.
        String openid = weChatSignsIn("code-1", a);
        Intent register = shadowOf(a).peekNextStartedActivity();
        // This same "3" is checked in prefs as user_type after the second login; the backend keeps
        // a registration's nRegType as CustomerType and returns it on login.
        assertEquals("3", register.getStringExtra("type"));
        assertEquals(openid, register.getStringExtra("uid"));
        RegisterActivity r = next(a, RegisterActivity.class);
        assertEquals(openid, ((TextView) r.findViewById(R.id.et_register_name)).getText().toString());
        pick(r, R.id.et_register_height, 170);
        pick(r, R.id.et_register_weight, 60);
        type(r, R.id.et_register_phone, PHONE);
        type(r, R.id.et_register_email, EMAIL);
        click(r, R.id.btn_register_confirm);
        LoginActivity again = next(r, LoginActivity.class);
        assertEquals(openid, weChatSignsIn("code-1", again));
        next(again, MainActivity.class);
        assertEquals("3", prefs.getString("user_type", null));
        assertEquals(openid, prefs.getString("user_name", null));
    }

    /** WeChat starts WXEntryActivity with the code; waits until the live login screen starts the next one. */
    private static String weChatSignsIn(String code, LoginActivity login) throws InterruptedException {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", code)).setup().get();
        StartApp.await(() -> shadowOf(login).peekNextStartedActivity() != null, "timed out");
        return wx.openid;
    }
}
