/*
 * Drives MainActivity's live screen against Robolectric's Bluetooth shadows. pick clicks a connect
 * button, starts DeviceListActivity from the Intent that was sent, feeds two scan results for one
 * device, taps the single entry, and returns the GATT client the pick opened, with fake services
 * registered. The tests then simulate connection changes, notifications and battery reads, and
 * check the charts, battery views, preferences and recorded files. setUp grants the scan and
 * connect permissions and stores a fixed user_login_id, so the file names can be matched exactly.
 */
package com.belnevia.jass.myapp_belnevia;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnevia.jass.myapp_belnevia.activity.DeviceListActivity;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.application.SleepApplication;
import com.belnevia.jass.myapp_belnevia.view.AcquisitionFragment;
import com.belnevia.jass.myapp_belnevia.widget.BatteryView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/** The bands (played by Robolectric's Bluetooth shadows) found, picked, connected, streaming and recorded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
    /**
     * The same "share_brain" file the app reads and writes, so the tests can check what the pick
     * stored.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("share_brain", Context.MODE_PRIVATE);
    private MainActivity main;
    private Activity list;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // A ten-character id; the file-name regex and the substring offsets in the recording test
        // depend on this length.
        prefs.edit().putString("user_login_id", "0123456789").commit();
        // setup() runs create, start and resume, so the fragments are attached before any button
        // is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the live screen's connect button; the scan finds the band, which is picked; returns its GATT client. */
    private BluetoothGatt pick(int button, String address, BluetoothGattService... services) throws Exception {
        main.findViewById(button).performClick();
        // The list screen is built from the exact Intent the live screen sent, so any extras it
        // carries reach the list.
        list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BluetoothAdapter adapter = SleepApplication.mBluetoothManager.getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Band");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        // The same device is reported twice with different signal strengths; the list must keep
        // one entry (checked next).
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        idle();
        ListView devices = list.findViewById(R.id.device_list);
        assertEquals(1, devices.getCount());
        // An entry is the device name and address joined by a newline.
        assertEquals("Band\n" + address, devices.getItemAtPosition(0));
        assertTrue(StartApp.screenshot(list, "devices").contains("选择设备")); // the custom title
        devices.performItemClick(null, 0, 0);
        // Picking a device must stop the scan and finish the list with the address as its result.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(list.isFinishing());
        assertEquals(address, shadowOf(list).getResultIntent().getStringExtra(BluetoothDevice.EXTRA_DEVICE));
        // The pick is expected to have opened a GATT client on the device; the first one is the
        // connection under test.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services) {
            // Services are registered before any connection change is simulated, so the discovery
            // that connecting triggers finds them.
            shadowOf(gatt).addDiscoverableService(service);
        }
        return gatt;
    }

    @Test
    public void scanAndPickTheBrainBand() throws Exception {
        pick(R.id.acquisition_view_btn, "AA:BB:CC:DD:EE:01");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The pick stores the address under "mac" and sets "connect".
        assertEquals("AA:BB:CC:DD:EE:01", prefs.getString("mac", null));
        assertTrue(prefs.getBoolean("connect", false));
    }

    @Test
    public void brainBandStreamsItsBatteryAndIsRecorded() throws Exception {
        // A random UUID is version 4, so its third group starts with 4 and never matches "-1000-"
        // in the standard suffix. That makes this characteristic the brain data by BleConnection's
        // rule.
        BluetoothGattCharacteristic eeg = characteristic(UUID.randomUUID(), PROPERTY_NOTIFY);
        BluetoothGattCharacteristic battery = characteristic(standard(0x2A19), PROPERTY_READ);
        BluetoothGatt gatt = pick(R.id.acquisition_view_btn, "AA:BB:CC:DD:EE:01",
                service(UUID.randomUUID(), eeg), service(standard(0x180F), battery));
        // Connecting starts recording and discovery, and discovery then writes the notification
        // descriptor (checked below).
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        LineChart chart = main.findViewById(R.id.acquisition_line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.naodianain).getVisibility());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        // The wait also guarantees the end time differs from the start time, which is checked in
        // the file name later.
        Thread.sleep(1000); // the live screen clears the chart 100 ms after the band connects; the end time moves on
        idle();
        StringBuilder records = new StringBuilder();
        // Each value has 4 zero header bytes and 8 big-endian 16-bit samples. For example, n=0,
        // k=5 gives (int)(700·sin 0.5) = 335 = 0x014F, stored as 01 4F.
        for (int n = 0; n < 40; n++) { // 8 samples of a sine a notification, after 4 bytes of header
            byte[] value = new byte[20];
            for (int k = 0; k < 8; k++) {
                int sample = (int) (700 * Math.sin((n * 8 + k) / 10.0));
                value[4 + 2 * k] = (byte) (sample >> 8);
                value[5 + 2 * k] = (byte) sample;
            }
            eeg.setValue(value);
            // The callback is called directly with the updated value, the same way a notification
            // would reach BleConnection.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, eeg);
            for (byte b : value) {
                records.append(String.format("%02X ", b));
            }
        }
        battery.setValue(new byte[]{67});
        shadowOf(gatt).readIncomingCharacteristic(battery);
        idle();
        // 320 = 40 notifications × 8 samples, so every sample must reach the chart.
        assertEquals(320, chart.getData().getEntryCount());
        assertEquals(50f, ((BatteryView) main.findViewById(R.id.naodianbattery)).getPower(), 0.01);
        StartApp.screenshot(main, "live_eeg");

        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(View.GONE, chart.getVisibility());
        String[] names = new File(Environment.getExternalStorageDirectory(), "BLE2").list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("brain_0123456789_\\d{8}_\\d{6}_\\d{6}\\.txt"));
        // For "brain_0123456789_yyyyMMdd_HHmmss_HHmmss.txt", characters 26–31 are the start time
        // and 33–38 the end time.
        assertNotEquals(names[0].substring(26, 32), names[0].substring(33, 39));
        for (String dir : new String[]{"BLE2", "BLE1"}) {
            String text = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), dir + "/" + names[0]).toPath()));
            // A 40-character header plus 40 values of 20 bytes at 3 characters per byte gives 40 +
            // 2400 characters.
            assertEquals(40 + 40 * 60, text.length());
            // Both folders must hold exactly the bytes sent, in order, after the header.
            assertEquals(records.toString(), text.substring(40));
        }
    }

    @Test
    public void heartBandConnectsAndShowsItsBattery() throws Exception {
        // Switched on for this test only, and set back to false before the final assertion.
        AcquisitionFragment.setTag(true);
        BluetoothGattCharacteristic battery = characteristic(standard(0x2A19), PROPERTY_READ);
        // The heart rate characteristic (0x2A37) sits in the standard 0x180D service, as
        // BleConnection's heart rule expects.
        BluetoothGatt gatt = pick(R.id.btn_heart_connect, "AA:BB:CC:DD:EE:02",
                service(standard(0x180D), characteristic(standard(0x2A37), PROPERTY_NOTIFY)), service(standard(0x180F), battery));
        assertTrue(prefs.getBoolean("heart_connect", false));
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        battery.setValue(new byte[]{80});
        shadowOf(gatt).readIncomingCharacteristic(battery);
        idle();
        LineChart chart = main.findViewById(R.id.acquisition_line_chart_heart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.xinlvain).getVisibility());
        assertEquals(80f, ((BatteryView) main.findViewById(R.id.xinlvbattery)).getPower(), 0.01);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        // At one value every 500 ms, 1200 ms gives at least two chart entries.
        Thread.sleep(1200); // the heart demo adds a value every 500 ms
        idle();
        assertTrue(chart.getData().getEntryCount() >= 2);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Disconnect and reconnect without a new pick, to check that the chart does not gain a
        // second source of values.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        int shown = chart.getData().getEntryCount();
        // One source adds about 4 values in 2000 ms, and two would add about 8, so the limit of 5
        // separates the cases.
        Thread.sleep(2000); // reconnected: still one demo, at most five values
        idle();
        AcquisitionFragment.setTag(false);
        assertTrue(chart.getData().getEntryCount() - shown + " values", chart.getData().getEntryCount() - shown <= 5);
    }

    @Test
    public void theWaitingTraceStaysOnScreen() {
        View trace = ((ViewGroup) main.findViewById(R.id.naodianain)).getChildAt(0);
        Canvas scratch = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each draw advances the waiting animation off screen, so 4500 draws simulate long-running
        // display.
        for (int frame = 0; frame < 4500; frame++) { // 45 s of the waiting animation, a pixel a frame
            trace.draw(scratch);
        }
        Bitmap shot = Bitmap.createBitmap(trace.getWidth(), trace.getHeight(), Bitmap.Config.ARGB_8888);
        ((View) trace.getParent()).draw(new Canvas(shot));
        int green = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            // Counts the pixels of the trace color along the middle row.
            green += shot.getPixel(x, trace.getHeight() / 2) == Color.parseColor("#76f112") ? 1 : 0;
        }
        // More than half the row must still be trace-colored after the long run.
        assertTrue(green > shot.getWidth() / 2);
    }

    private static UUID standard(int id) {
        // Expands a 16-bit id the same way BleConnection does; for example, 0x2902 gives
        // "00002902-0000-1000-8000-00805f9b34fb".
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property, 0);
        // Every test characteristic gets the 0x2902 descriptor, because BleConnection writes it on
        // the chosen data characteristic.
        characteristic.addDescriptor(new BluetoothGattDescriptor(standard(0x2902), 0));
        return characteristic;
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, such as local broadcasts and posted UI
        // updates, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
