package com.belnevia.jass.myapp_belnevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belnevia.jass.myapp_belnevia.R;

public class DeviceListActivity extends Activity {
    public static DeviceListActivity deviceListActivity;
    public static DeviceListActivity getInstance() {
        if (deviceListActivity == null) {
            deviceListActivity = new DeviceListActivity();
        }
        return deviceListActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
        setContentView(R.layout.device_list);
    }
}
