package com.belnevia.jass.myapp_belnevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;

import com.belnevia.jass.myapp_belnevia.activity.*;
import com.belnevia.jass.myapp_belnevia.view.AcquisitionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void tabsSwitchAndTheHeadOpensTheDrawerWithItsLinks() throws Exception {
        activity.findViewById(R.id.tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.select_item).isShown());
        assertFalse(AcquisitionFragment.mIvThumb.isShown());
        activity.findViewById(R.id.tab_acquisition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.select_item).isShown());

        AcquisitionFragment.mIvThumb.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartApp.screenshot(activity, "main_drawer"); // drawing lets the drawer settle
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.drawer_userinfo).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.drawer_changepwd).performClick();
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlbumsPictureBecomesTheHead() throws Exception {
        assertTrue(AcquisitionFragment.mIvThumb.performLongClick());
        AcquisitionFragment.puWindow.getContentView().findViewById(R.id.popup_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Bitmap head = ((BitmapDrawable) AcquisitionFragment.mIvThumb.getDrawable()).getBitmap();
        assertEquals(Color.RED, head.getPixel(20, 15));
        StartApp.screenshot(activity, "main_head");
    }
}
