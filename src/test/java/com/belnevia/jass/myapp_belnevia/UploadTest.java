/*
 * Checks uploading of recordings against a local backend that a fresh instance starts and stops
 * around each test. Drawer tests write files under BLE1/ on external storage, click the upload
 * item and collect the local broadcasts up to upload_over, then check FTP files, order, progress
 * dialog and toast. A further test builds the upload protocol packets with DataUtil and sends them
 * through the SocketClient singleton one at a time, then reads back what the backend parsed.
 */
package com.belnevia.jass.myapp_belnevia;

import static com.belnevia.jass.myapp_belnevia.constant.OrderResult.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.backend.BackendStub;
import com.belnevia.jass.myapp_belnevia.model.RecordDataInfo;
import com.belnevia.jass.myapp_belnevia.socket.SocketClient;
import com.belnevia.jass.myapp_belnevia.util.DataUtil;
import com.belnevia.jass.myapp_belnevia.util.ProgressDialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = StartApp.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** 上传数据 in the drawer: a heart and a brain recording from BLE1/ land in the FTP folder. */
    @Test
    public void drawerItemUploadsRecordingsByFtp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String heart = "heart_0123456789_20240506_215900_060100.txt", brain = "brain_0123456789_20240506_220000_060000.txt";
        write(heart, "heart".getBytes());
        write(brain, "brain".getBytes());
        // The FTP name is the recording's ID, date and times with its kind dropped and a dash
        // between start and end.
        File heartFtp = new File("target/ftp/0123456789_20240506_215900-060100.txt");
        File brainFtp = new File("target/ftp/0123456789_20240506_220000-060000.txt");
        // Removed first, so a file left by an earlier run cannot make the test pass.
        heartFtp.delete();
        brainFtp.delete();

        List<String> sent = upload(Robolectric.setupActivity(MainActivity.class));

        // One upload_data broadcast per file, heart before brain, then upload_over, which carries
        // no name.
        assertEquals(List.of("upload_data " + heart, "upload_data " + brain, "upload_over null"), sent);
        assertEquals("heart", Files.readString(heartFtp.toPath()));
        assertEquals("brain", Files.readString(brainFtp.toPath()));
        assertFalse(ProgressDialogUtils.isShowing());
        assertEquals("上传结束", ShadowToast.getTextOfLatestToast());
    }

    /** Every recording goes up, heart and brain paired in time order: first more heart files, then more brain files. */
    @Test
    public void drawerItemUploadsEveryRecordingPairedInTimeOrder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> h = new ArrayList<>(), b = new ArrayList<>();
        for (int day = 6; day <= 8; day++) {
            // Broadcast texts for three days; substring(12) later drops the 12-character
            // "upload_data " prefix to get the file name.
            h.add("upload_data heart_0123456789_2024050" + day + "_215900_060100.txt");
            b.add("upload_data brain_0123456789_2024050" + day + "_220000_060000.txt");
        }
        // Written out of order, so the expected order has to come from the upload itself: day 6
        // heart, day 6 brain, then day 7 heart.
        for (String name : List.of(h.get(1), h.get(0), b.get(0))) {
            write(name.substring(12), new byte[1]);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first upload sends heart 6, brain 6, then heart 7, which has no brain partner.
        assertEquals(List.of(h.get(0), b.get(0), h.get(1), "upload_over null"), upload(activity));
        write(b.get(2).substring(12), new byte[1]);
        write(b.get(1).substring(12), new byte[1]);
        // The second upload on the same activity sends all five files again, not only the two new
        // ones, now filling in brain 7 and brain 8.
        assertEquals(List.of(h.get(0), b.get(0), h.get(1), b.get(1), b.get(2), "upload_over null"), upload(activity));
    }

    /** With the FTP server down, the upload still ends and its progress dialog closes. */
    @Test
    public void drawerItemUploadEndsWhenServerIsDown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write("heart_0123456789_20240506_215900_060100.txt", new byte[1]);
        // Stopped before the upload so the connection fails; the second stop in tearDown comes
        // after.
        backend.stop();
        // No upload_data broadcast at all, but upload_over still arrives.
        assertEquals(List.of("upload_over null"), upload(Robolectric.setupActivity(MainActivity.class)));
        assertFalse(ProgressDialogUtils.isShowing());
    }

    /** A progress dialog that the user cancelled is not shown again over the next screen. */
    @Test
    public void aCancelledProgressDialogStaysWithItsScreen() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ProgressDialogUtils.showProgressDialog(first.get(), "上传中");
        // Kept to check that the next showProgressDialog does not bring back this dialog.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.cancel();
        // Takes the first screen down fully, so the second dialog belongs to a different activity.
        first.pause().stop().destroy();
        ProgressDialogUtils.showProgressDialog(Robolectric.setupActivity(MainActivity.class), "上传中");
        assertNotSame(cancelled, ShadowDialog.getLatestDialog());
        assertTrue(ProgressDialogUtils.isShowing());
    }

    /** DataUtil's packets (commands 1 to 4, an upload packet a block) for a recording of three blocks, sent through SocketClient. */
    @Test
    public void packetsArriveWholeThroughSocketClient() throws Exception {
        byte[] data = new byte[2500];
        // A fixed seed, so the data and its MD5 are the same on every run.
        new Random(6).nextBytes(data);
        String name = "brain_0123456789_20240506_220000_060000.txt";
        write(name, data);
        RecordDataInfo info = new RecordDataInfo(7, 20240506, 220000, 60000, data.length, "0123456789", "1",
                MessageDigest.getInstance("MD5").digest(data), 1024, name, 1);
        List<byte[]> packets = new ArrayList<>(List.of(DataUtil.createCheckOffsetBytes(info), DataUtil.createPreUploadBytes(info)));
        // The loop ends only because each createUploadBytes call moves info's offset forward; 2500
        // bytes give three upload packets.
        while (info.getOffset() < data.length) {
            packets.add(DataUtil.createUploadBytes(info));
        }
        packets.add(DataUtil.createEndUploadBytes(info));

        SocketClient client = SocketClient.getInstance();
        client.setup();
        // Sending starts only once the client reports it is connected.
        StartApp.await(() -> !SocketClient.isDisconnected(), "timed out");
        Semaphore written = new Semaphore(0);
        for (byte[] packet : packets) {
            // Each packet waits for its write callback, at most 10 seconds, before the next is
            // sent, so packets go out one at a time and in order.
            client.send(packet, ex -> written.release());
            assertTrue(written.tryAcquire(10, TimeUnit.SECONDS));
        }
        // The backend parses on its own thread; the client is disconnected only once all six
        // packets are there.
        StartApp.await(() -> backend.uploadPackets().size() == 6, "timed out");
        client.disconnect();

        List<BackendStub.UploadPacket> got = backend.uploadPackets();
        assertEquals(List.of(ORDER_CHECK_FILE_OFFSET, ORDER_PREPARE_UPLOAD_FILE, ORDER_UPLOAD_FILE, ORDER_UPLOAD_FILE, ORDER_UPLOAD_FILE,
                ORDER_FINISH_UPLOAD_FILE), got.stream().map(BackendStub.UploadPacket::command).toList());
        // Every packet's checksum must hold, and the finish packet, index 5, must carry the MD5 of
        // the data.
        assertTrue(got.toString(), got.stream().allMatch(BackendStub.UploadPacket::checksumOk) && got.get(5).md5Ok());
    }

    /** Clicks 上传数据 in the drawer; returns the upload broadcasts until upload_over. */
    private static List<String> upload(MainActivity activity) throws Exception {
        List<String> sent = new ArrayList<>();
        // One receiver catches both actions, so upload_data and upload_over land in one list in
        // arrival order.
        IntentFilter filter = new IntentFilter("upload_data");
        filter.addAction("upload_over");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // upload_over has no name extra, so it is recorded as "upload_over null".
                sent.add(intent.getAction() + " " + intent.getStringExtra("name"));
            }
        }, filter);
        activity.findViewById(R.id.drawer_upload).performClick();
        // The progress dialog must already show right after the click, before the upload ends.
        assertTrue(ProgressDialogUtils.isShowing());
        StartApp.await(() -> sent.contains("upload_over null"), "timed out");
        return sent;
    }

    /**
     * Writes a recording under BLE1/ on external storage, creating the folder on first use.
     */
    private static void write(String name, byte[] bytes) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BLE1");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
    }

}
