/*
 * Covers two ways a password changes. The first is recovery by an SMS code, then name and email,
 * then a new password on SetPwdActivity. The second is ChangePwdActivity, first with the backend
 * stopped so the change fails, then after a restart and a login so it succeeds. Each flow ends by
 * logging in with the new password.
 */
package com.belnevia.jass.myapp_belnevia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.StartApp;
import com.belnevia.jass.myapp_belnevia.activity.ChangePwdActivity;
import com.belnevia.jass.myapp_belnevia.activity.FindbackActivity;
import com.belnevia.jass.myapp_belnevia.activity.LoginActivity;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.activity.SetPwdActivity;
import com.belnevia.jass.myapp_belnevia.activity.YanzhengActivity;
import com.belnevia.jass.myapp_belnevia.backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AccountTestBase {

    @Test
    public void forgottenPasswordBySmsCodeNameAndEmail() throws Exception {
        addCustomer("li", "pw1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login_findback).performClick();
        FindbackActivity f = next(login, FindbackActivity.class);
        type(f, R.id.et_findback_phone, PHONE);
        f.findViewById(R.id.bt_findback_getcode).performClick();
        // Polls until the backend's SMS gateway has recorded a message, rather than assuming the
        // click delivered it at once.
        StartApp.await(() -> !backend.smsMessages().isEmpty(), "timed out");
        BackendStub.Sms sms = backend.smsMessages().get(0);
        assertEquals(PHONE, sms.to());
        // Keeps only the digits of the message, so this relies on the code being its only digits:
        // "code 123456, 5 min" would give "1234565".
        type(f, R.id.et_findback_code, sms.content().replaceAll("\\D", ""));
        click(f, R.id.btn_findback_next);
        YanzhengActivity y = next(f, YanzhengActivity.class);
        type(y, R.id.et_yanzheng_phone, "li");
        // The backend's ForgetPassword accepts the name only together with the customer's stored
        // mobile and email, and it compares the email without regard to case.
        type(y, R.id.et_yanzheng_code, EMAIL);
        click(y, R.id.btn_yanzheng_next);
        SetPwdActivity s = next(y, SetPwdActivity.class);
        login("li", "hw123456");
        // The password is still unchanged at this point: reaching SetPwdActivity does not by
        // itself reset it.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        type(s, R.id.et_setpwd_pwd, "new1");
        type(s, R.id.et_setpwd_confirm, "new1");
        click(s, R.id.btn_setpwd_next);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        next(s, LoginActivity.class);
        next(login("li", "new1"), MainActivity.class);
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        ChangePwdActivity c = Robolectric.setupActivity(ChangePwdActivity.class);
        type(c, R.id.et_old_pwd, "pw1");
        type(c, R.id.et_changepwd_newpwd, "new2");
        type(c, R.id.et_changepwd_confirmpwd, "new2");
        backend.stop();
        click(c, R.id.btn_changepwd_next);
        assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
        // Customers live in the backend's memory, so li is added to the restarted backend before
        // logging in.
        backend = StartApp.startBackend();
        addCustomer("li", "pw1");
        next(login("li", "pw1"), MainActivity.class);
        click(c, R.id.btn_changepwd_next);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
        next(login("li", "new2"), MainActivity.class);
    }
}
