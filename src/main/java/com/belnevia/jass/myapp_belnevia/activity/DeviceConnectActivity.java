/*
 * Sets the same activity_device_connect layout as BrainWaveDeviceActivity on creation, with no
 * behaviour of its own.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.os.Bundle;

import com.belnevia.jass.myapp_belnevia.R;

public class DeviceConnectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_connect);
    }
}
