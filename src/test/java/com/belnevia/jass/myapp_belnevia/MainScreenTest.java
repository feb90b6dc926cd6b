/*
 * Checks the main screen's tabs, its navigation drawer and how a picture from the camera or the
 * album becomes the head image. Each test gets its own MainActivity, built when JUnit creates the
 * test instance, and reaches the acquisition fragment's head view and popup through that
 * fragment's static fields. The picture tests act as the camera or album by writing a one-colour
 * bitmap where the started intent points, handing the result back to the activity, then reading a
 * pixel of the head.
 */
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
import android.os.StrictMode;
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
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void tabsSwitchAndTheHeadOpensTheDrawerWithItsLinks() throws Exception {
        activity.findViewById(R.id.tab_history).performClick();
        // Runs the main thread's pending work so the tab switch has taken effect before visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.select_item).isShown());
        assertFalse(AcquisitionFragment.mIvThumb.isShown());
        activity.findViewById(R.id.tab_acquisition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.select_item).isShown());

        AcquisitionFragment.mIvThumb.performClick();
        // Lets the drawer's opening animation run its course on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartApp.screenshot(activity, "main_drawer"); // drawing lets the drawer settle
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getDrawerLayout().isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.drawer_userinfo).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent started by the second item.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.drawer_changepwd).performClick();
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCamerasOrTheAlbumsPictureBecomesTheHead() throws Exception {
        Intent capture = askForHead(R.id.popup_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        StrictMode.enableDeathOnFileUriExposure(); // Android 7+ for an app that targets it
        capture.prepareToLeaveProcess(activity); // startActivity's check before the camera gets the intent
        StrictMode.disableDeathOnFileUriExposure();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        savePicture(activity.getContentResolver().openOutputStream(output), Color.BLUE, Bitmap.CompressFormat.JPEG); // the camera writes where it was told
        // The camera returns no data intent; the activity has to read the picture from the output
        // URI it chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertHeadShows(Color.BLUE);

        Intent pick = askForHead(R.id.popup_album);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        savePicture(new FileOutputStream(picture), Color.RED, Bitmap.CompressFormat.PNG);
        // The album's answer is the picture's URI in the result intent's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertHeadShows(Color.RED);
        StartApp.screenshot(activity, "main_head");
    }

    /** Long-presses the head, taps 拍照 or 相册 and returns the intent that was started for the picture. */
    private Intent askForHead(int item) {
        assertTrue(AcquisitionFragment.mIvThumb.performLongClick());
        AcquisitionFragment.puWindow.getContentView().findViewById(item).performClick();
        // The intent is taken from the activity's started-for-result list, so it can be handed
        // back to the activity later.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void savePicture(OutputStream out, int colour, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The stream is closed after writing, so the file or content entry is complete before the
        // activity reads it.
        try (out) {
            // Quality 100 keeps JPEG's colour shift small; PNG ignores the quality value.
            bitmap.compress(format, 100, out);
        }
    }

    /** The head shows the picture's colour, within JPEG's rounding. */
    private static void assertHeadShows(int colour) {
        // The centre pixel of the 40 by 30 picture.
        int p = ((BitmapDrawable) AcquisitionFragment.mIvThumb.getDrawable()).getBitmap().getPixel(20, 15);
        // The summed differences of the three channels must stay under 8; the pixel's hex value is
        // the failure message.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                + Math.abs(Color.blue(p) - Color.blue(colour)) < 8);
    }
}
