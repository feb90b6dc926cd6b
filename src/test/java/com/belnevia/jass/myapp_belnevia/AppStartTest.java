/*
 * Robolectric tests check that the manifest's launcher resolves to LoginActivity and that the
 * application class is SleepApplication. They also check that the login screen and two device
 * screens render the expected texts. Texts come from StartApp.screenshot, which also saves a PNG
 * of each screen under target.
 */
package com.belnevia.jass.myapp_belnevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belnevia.jass.myapp_belnevia.activity.BrainWaveDeviceActivity;
import com.belnevia.jass.myapp_belnevia.activity.DeviceConnectActivity;
import com.belnevia.jass.myapp_belnevia.activity.LoginActivity;
import com.belnevia.jass.myapp_belnevia.application.SleepApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The query is limited to this package, so the first match must be the launcher activity
        // itself.
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication() instanceof SleepApplication);

        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        String texts = StartApp.screenshot(activity, "login");
        // screenshot reports an empty field as its hint in brackets, so "[用户名]" shows the name
        // field is present and empty.
        assertTrue(texts, texts.contains("登录") && texts.contains("注册") && texts.contains("[用户名]"));
    }

    @Test
    public void plainDeviceScreensOpen() throws Exception {
        // Both device screens must show the same "设备连接" title text.
        for (Class<? extends Activity> screen : List.of(DeviceConnectActivity.class, BrainWaveDeviceActivity.class)) {
            String texts = StartApp.screenshot(Robolectric.setupActivity(screen), screen.getSimpleName());
            assertTrue(texts, texts.contains("设备连接"));
        }
    }
}
