/*
 * Lists nearby Bluetooth LE devices and lets the user pick one to connect. onCreate builds the
 * list adapter, attaches the item-click handler and then starts a LE scan, whose callback appends
 * each newly seen device on the UI thread. Picking a row stops the scan, records the choice in the
 * share_brain preferences, asks BleConnection to connect and returns the address to the caller.
 * onDestroy stops the scan again.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.application.SleepApplication;
import com.belnevia.jass.myapp_belnevia.ble.BleConnection;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity {
    public static DeviceListActivity deviceListActivity;
    public static DeviceListActivity getInstance() {
        if (deviceListActivity == null) {
            deviceListActivity = new DeviceListActivity();
        }
        return deviceListActivity;
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Kept in step with deviceAdapter: entry i here is the device shown in row i, so a clicked
     * list position indexes straight into this list.
     */
    private final List<BluetoothDevice> deviceList = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;

    // 扫描到的设备（名称和地址）加入列表
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan callback is not bound to the main thread, and both lists must change on the
            // UI thread, so the update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Devices advertise repeatedly, and this check keeps each device to a single
                    // row. Equal BluetoothDevice objects share an address.
                    if (!deviceList.contains(device)) {
                        deviceList.add(device);
                        // A device with no name is shown with the unknown_device text. Each row
                        // reads as the name, a newline, then the address.
                        String name = device.getName() == null ? getString(R.string.unknown_device) : device.getName();
                        deviceAdapter.add(name + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.device_list);
        // Runs after setContentView so the custom title_bar layout is installed in the title area
        // requested two lines above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);

        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.device_list);
        listView.setAdapter(deviceAdapter);
        // 选中设备：停止扫描，记住设备，连接，返回设备地址
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is stopped first so no more rows arrive while the activity connects and
                // closes.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                String address = deviceList.get(position).getAddress();
                // The is_heart_dev extra decides which preferences are written, and a missing
                // extra means false. A heart device only sets heart_connect and its address is not
                // stored. Any other device stores its address under mac and sets connect.
                boolean isHeart = getIntent().getBooleanExtra("is_heart_dev", false);
                SharedPreferences.Editor editor = getSharedPreferences("share_brain", MODE_PRIVATE).edit();
                if (isHeart) {
                    editor.putBoolean("heart_connect", true);
                } else {
                    editor.putString("mac", address).putBoolean("connect", true);
                }
                editor.apply();
                // Passes the application context rather than this activity, since the activity
                // finishes right after.
                BleConnection.connect(getApplicationContext(), address, isHeart);
                // The caller receives the chosen address under the BluetoothDevice.EXTRA_DEVICE
                // key with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, address));
                finish();
            }
        });
        mBluetoothAdapter = SleepApplication.mBluetoothManager.getAdapter();
        // Scanning starts only after deviceAdapter exists, because the callback adds rows to it.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen without picking a device, such as with back, so the scan does
        // not outlive the activity.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        super.onDestroy();
    }
}
