/*
 * Shows the signed-in user's profile, read entirely from the "share_brain" preferences with a
 * fallback value for every missing key. Tapping the brain-device row sends the stored user id and
 * device mac to the UnbindDevice SOAP operation. On a JSON Success of "true" it clears the stored
 * mac and both connection flags, then blanks the device labels. On failure it shows the server's
 * Error text or a generic message.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 用户信息显示
 */
public class UserInfoActivity extends BaseActivity
{
    private SharedPreferences preferences;
    /**
     * Held as fields rather than locals because the unbind callback clears them after initView has
     * returned.
     */
    private TextView tv_brain, tv_heart;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userinfo);
        // Must be assigned before initView, which reads every displayed value from it.
        preferences = getSharedPreferences("share_brain", MODE_PRIVATE);
        initView();
    }

    private void initView()
    {
        //获取控件
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_sex = (TextView) findViewById(R.id.tv_sex);
        TextView tv_birthday = (TextView) findViewById(R.id.tv_age);
        TextView tv_height = (TextView) findViewById(R.id.tv_height);
        TextView tv_weight = (TextView) findViewById(R.id.tv_weight);
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        TextView tv_email = (TextView) findViewById(R.id.tv_email);
        tv_brain = (TextView) findViewById(R.id.tv_brain);
        tv_heart = (TextView) findViewById(R.id.tv_heart);
        LinearLayout layout_brain = (LinearLayout) findViewById(R.id.layout_brain);
        layout_brain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both values are read at click time, so a mac cleared by an earlier successful
                // unbind is sent as an empty string.
                unbind(preferences.getString("user_login_id", ""), preferences.getString("mac", ""));
            }
        });
        LinearLayout layout_heart = (LinearLayout) findViewById(R.id.layout_heart);
        layout_heart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });
        //设置参数
        if (preferences.getString("user_type", "").equals("2"))
        {
            // A user_type of "2" or "3" shows a fixed string resource instead of the stored name;
            // any other value, including the empty default, shows user_name, or "未知" when that key
            // is missing.
            tv_name.setText(getString(R.string.qq_customer));
        } else if (preferences.getString("user_type", "").equals("3"))
        {
            tv_name.setText(getString(R.string.wechat_customer));
        } else
        {
            tv_name.setText(preferences.getString("user_name", "未知"));
        }
        // Only 0 selects the male label; any other stored value, and the default of 1 when the key
        // is absent, shows the female label.
        if (preferences.getInt("user_sex", 1) == 0)
        {
            tv_sex.setText(getString(R.string.sex_man));
        } else
        {
            tv_sex.setText(getString(R.string.sex_woman));
        }
        // A value longer than 10 characters keeps only the text before its first space, so a
        // "yyyy-MM-dd HH:mm:ss" value (19 characters) shows just its date part; the 10-character
        // default is shown as is.
        if (preferences.getString("user_birthday", "1990-01-01").length()>10)
        {
            tv_birthday.setText(preferences.getString("user_birthday", "1990-01-01").split(" ")[0]);
        }else
        {
            tv_birthday.setText(preferences.getString("user_birthday", "1990-01-01"));
        }
        // Falls back to 180 and 71 when the keys are missing, and the unit is appended as text.
        tv_height.setText(preferences.getInt("user_height", 180) + "cm");
        tv_weight.setText(preferences.getInt("user_weight", 71) + "kg");
        tv_phone.setText(preferences.getString("user_phone", ""));
        tv_email.setText(preferences.getString("user_email", ""));
        // The brain row shows the bound device's mac, which is the same value the unbind request
        // sends; the heart label is not filled in here.
        tv_brain.setText(preferences.getString("mac", ""));
    }
    private void unbind(String userid,String mac)
    {
        HashMap<String,String> map=new HashMap<>();
        // The second device id is always sent as an empty string.
        map.put("strID",userid);
        map.put("strDeviceID",mac);
        map.put("strDevice1ID","");
        WebServiceUtils.callWebService("http://203.0.113.10:180/CustomerMgr.asmx","UnbindDevice",map, new WebServiceUtils.WebServiceCallBack()
        {
            @Override
            public void callBack(SoapObject result)
            {
                String back=WebServiceUtils.parseSoapObject(result,"UnbindDevice");
                try
                {
                    JSONObject object=new JSONObject(back);
                    if (object.getString("Success").equals("true"))
                    {
                        // Each setting gets its own editor and asynchronous apply; clearing mac
                        // makes later taps send an empty device id and leaves the row blank.
                        preferences.edit().putString("mac","").apply();
                        preferences.edit().putBoolean("connect",false).apply();
                        preferences.edit().putBoolean("heart_connect",false).apply();
                        tv_brain.setText("");
                        tv_heart.setText("");
                        Toast.makeText(UserInfoActivity.this,getString(R.string.unbundle_success),Toast.LENGTH_SHORT).show();
                    }else
                    {
                        Toast.makeText(UserInfoActivity.this,object.getString("Error"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(UserInfoActivity.this,getString(R.string.unbundle_failed),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
