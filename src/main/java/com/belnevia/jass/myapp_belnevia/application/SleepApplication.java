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

    @Override
    public void onCreate()
    {
        super.onCreate();
        sleepApplication = this;
    }
}
