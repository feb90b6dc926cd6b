/*
 * Application subclass that holds process-wide statics: its own instance, set in onCreate, and the
 * system BluetoothManager. It also has a helper that rewrites a server host using the
 * "server_host" value in the "share_brain" preferences.
 */
package com.belnevia.jass.myapp_belnevia.application;

import android.app.Application;
import android.bluetooth.BluetoothManager;

/**
 * 系统应用类
 */
public class SleepApplication extends Application
{
    public static SleepApplication sleepApplication;

    public static SleepApplication getinstence()
    {
        return sleepApplication;
    }

    public static BluetoothManager mBluetoothManager;

    // 服务器地址：share_brain 中的 server_host 替换地址（或URL）中的主机，未设置时不变
    public static String server(String address)
    {
        String host = sleepApplication.getSharedPreferences("share_brain", MODE_PRIVATE).getString("server_host", null);
        return host == null ? address : address.contains("//") ? address.replaceFirst("//[^:/]+", "//" + host) : host;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        sleepApplication = this;
        mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
    }
}
