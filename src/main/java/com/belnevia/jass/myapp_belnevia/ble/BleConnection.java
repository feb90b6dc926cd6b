/*
 * One callback object is created per connect call, and isHeart selects its characteristic rule,
 * broadcast action names and recording folders. Each step of the connection starts the next:
 * connecting opens the record files and starts service discovery. Discovery picks the data and
 * battery characteristics and writes the notification descriptor. When that write completes, the
 * battery is read, so only one GATT request is outstanding at a time. Every data value is appended
 * as hex to all open files, and on disconnect the files are closed and renamed with the end time
 * before the GATT client is closed.
 */
package com.belnevia.jass.myapp_belnevia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.belnevia.jass.myapp_belnevia.application.SleepApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 脑电设备、心率设备的蓝牙连接：连接GATT、发现服务、打开数据通知、读电量，
 * 用本地广播把连接状态、脑电数据、电量发给实时界面（AcquisitionFragment），
 * 并记录数据：脑电写入 BLE2（波形回放）和 BLE1（上传），心率写入 BLE1，
 * 文件名 <brain|heart>_<user_login_id>_<yyyyMMdd>_<开始HHmmss>_<结束HHmmss>.txt，设备断开时关闭文件并写入结束时间
 */
public class BleConnection extends BluetoothGattCallback {
    // 蓝牙联盟标准UUID的后缀
    private static final String STANDARD = "-0000-1000-8000-00805f9b34fb";
    /**
     * Standard 16-bit ids expanded with the Bluetooth base suffix; for example, 0x2A19 becomes
     * "00002a19-0000-1000-8000-00805f9b34fb".
     */
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19" + STANDARD);
    private static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37" + STANDARD);
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902" + STANDARD);
    /**
     * Prefixes for the action and extra names the live screen listens for; the brain names carry a
     * "2" suffix, such as ACTION_GATT2_CONNECTED.
     */
    private static final String HEART = "com.example.bluetooth.le.";
    private static final String BRAIN = "com.belnevia.jass.myapp_belnevia.";

    private final Context context;
    private final boolean isHeart;
    /**
     * mData keeps the first matching characteristic; mBattery ends up holding the last 0x2A19
     * found in any service.
     */
    private BluetoothGattCharacteristic mData, mBattery;
    private final List<File> files = new ArrayList<>();
    /**
     * files and writers are parallel lists, so index i of each refers to the same recording. For
     * brain, BLE2 comes first and BLE1 second.
     */
    private final List<Writer> writers = new ArrayList<>();
    /**
     * Set in startRecording and reused in stopRecording, so every renamed file keeps its user id,
     * date and start time.
     */
    private String prefix;

    private BleConnection(Context context, boolean isHeart) {
        this.context = context;
        this.isHeart = isHeart;
    }

    // 连接选中的设备（DeviceListActivity）
    public static void connect(Context context, String address, boolean isHeart) {
        // autoConnect false asks for a direct connection. Each call uses a fresh callback with no
        // chosen characteristics and no open files.
        SleepApplication.mBluetoothManager.getAdapter().getRemoteDevice(address)
                .connectGatt(context, false, new BleConnection(context, isHeart));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Recording starts before discovery, so the files exist before any notification can
            // arrive.
            startRecording(gatt.getDevice().getAddress());
            broadcast(new Intent(isHeart ? HEART + "ACTION_GATT_CONNECTED" : BRAIN + "ACTION_GATT2_CONNECTED"));
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            stopRecording();
            broadcast(new Intent(isHeart ? HEART + "ACTION_GATT_DISCONNECTED" : BRAIN + "ACTION_GATT2_DISCONNECTED"));
            // The client is closed after a disconnect, so this callback gets no further events; a
            // new connection needs another connect call.
            gatt.close();
        }
    }

    // 数据特征值：心率取标准的心率测量 0x2A37，
    // 脑电取第一个非标准服务中第一个可通知的特征值；电量取标准电池服务 0x180F 的电量 0x2A19
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Brain data is the first characteristic that has the NOTIFY property and sits in
                // a service whose UUID does not end with the standard suffix. The comparison works
                // because UUID.toString is lowercase, like STANDARD.
                boolean data = isHeart ? characteristic.getUuid().equals(HEART_RATE_MEASUREMENT)
                        : !service.getUuid().toString().endsWith(STANDARD)
                        && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
                if (data && mData == null) {
                    mData = characteristic;
                }
                // The battery characteristic is matched by UUID alone, whatever service holds it.
                if (characteristic.getUuid().equals(BATTERY_LEVEL)) {
                    mBattery = characteristic;
                }
            }
        }
        if (mData != null) {
            gatt.setCharacteristicNotification(mData, true);
            // The data characteristic must carry a 0x2902 descriptor. getDescriptor returns null
            // when it is absent, and the setValue call on the next line would then fail.
            BluetoothGattDescriptor descriptor = mData.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Completion arrives in onDescriptorWrite, which starts the battery read.
            gatt.writeDescriptor(descriptor);
        }
    }

    // 通知打开后读电量（GATT 一次只能进行一个操作）
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Without a battery characteristic, nothing further is requested after notifications are
        // on.
        if (mBattery != null) {
            gatt.readCharacteristic(mBattery);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        received(characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        received(characteristic);
    }

    private void received(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (characteristic.getUuid().equals(BATTERY_LEVEL)) {
            // Only the first byte is sent, as a byte extra; for example, a read value {67}
            // broadcasts 67.
            broadcast(isHeart ? new Intent(HEART + "ACTION_BATTERY_AVAILABLE").putExtra(HEART + "EXTRA_DATA", value[0])
                    : new Intent(BRAIN + "BATTERY_DATA_AVAILABLE").putExtra(BRAIN + "EXTRA_DATA2", value[0]));
            return;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            // Each byte becomes two hex digits and a space; for example, {0x01, 0x4F} gives "01 4F
            // ". A 20-byte notification therefore adds 60 characters.
            text.append(String.format("%02X ", b));
        }
        try {
            // Heart values are recorded here but never broadcast; only brain values reach the live
            // screen as text (below).
            for (Writer writer : writers) {
                writer.write(text.toString());
            }
        } catch (IOException e) {
            // An IOException stops writing this value to the remaining writers, but the later
            // broadcast still happens.
            e.printStackTrace();
        }
        if (!isHeart) {
            broadcast(new Intent(BRAIN + "ACTION_DATA2_AVAILABLE").putExtra(BRAIN + "EXTRA_DATA2", text.toString()));
        }
    }

    // 开始记录：文件先以开始时间作结束时间命名，头部40个字符（设备地址和开始时间）
    private void startRecording(String address) {
        // The format gives 15 characters, so substring(9) is the HHmmss part. The first file name
        // therefore ends in _start_start.txt until stopRecording renames it.
        String start = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // A missing user_login_id leaves an empty id, giving names like "brain__…".
        prefix = (isHeart ? "heart_" : "brain_") + context.getSharedPreferences("share_brain", Context.MODE_PRIVATE)
                .getString("user_login_id", "") + "_" + start + "_";
        try {
            for (String dir : isHeart ? new String[]{"BLE1"} : new String[]{"BLE2", "BLE1"}) {
                File folder = new File(Environment.getExternalStorageDirectory(), dir);
                // The result of mkdirs is ignored; a folder that already exists is fine.
                folder.mkdirs();
                File file = new File(folder, prefix + start.substring(9) + ".txt");
                Writer writer = new FileWriter(file);
                // %-40s left-aligns and pads to 40 characters, so a 17-character address, a space
                // and the 15-character start (33 characters) get 7 trailing spaces. Longer text is
                // not cut.
                writer.write(String.format("%-40s", address + " " + start));
                files.add(file);
                writers.add(writer);
            }
        } catch (IOException e) {
            // An IOException on the first folder stops the loop, so the BLE1 file is never opened.
            e.printStackTrace();
        }
    }

    // 结束记录：关闭文件，文件名写入结束时间
    private void stopRecording() {
        // Only the time is taken here; the date in the name stays the start date from prefix.
        String end = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
        for (int i = 0; i < files.size(); i++) {
            try {
                // Closing flushes the FileWriter buffer, so the data reaches disk before the
                // rename.
                writers.get(i).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each folder gets the same new name, so a brain recording has identically named files
            // in BLE2 and BLE1. The boolean from renameTo is ignored.
            files.get(i).renameTo(new File(files.get(i).getParent(), prefix + end + ".txt"));
        }
        // Clearing the lists means values arriving after the disconnect are not written anywhere.
        files.clear();
        writers.clear();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
