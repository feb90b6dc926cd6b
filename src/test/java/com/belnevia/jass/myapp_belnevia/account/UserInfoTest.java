/*
 * Logs in, stores a band MAC in prefs, then opens UserInfoActivity. It checks that the screen
 * shows the name, email and MAC, and that tapping the band row unbinds it, emptying both the label
 * and the stored mac.
 */
package com.belnevia.jass.myapp_belnevia.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends AccountTestBase {

    @Test
    public void profileShowsTheUserAndUnbindsTheBrainBand() throws Exception {
        addCustomer("li", "pw1");
        next(login("li", "pw1"), MainActivity.class);
        // commit writes synchronously, so the MAC is in prefs before the activity is set up on the
        // next line.
        prefs.edit().putString("mac", "C4:BE:84:01:02:03").commit();
        UserInfoActivity u = Robolectric.setupActivity(UserInfoActivity.class);
        TextView brain = u.findViewById(R.id.tv_brain);
        assertEquals("li", ((TextView) u.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) u.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("C4:BE:84:01:02:03", brain.getText().toString());
        click(u, R.id.layout_brain);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", brain.getText().toString());
        assertEquals("", prefs.getString("mac", null));
    }
}
