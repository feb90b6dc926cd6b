/*
 * First step of password recovery. The user enters a mobile number and requests an SMS code, then
 * types the code back; on a match, YanzhengActivity opens with the number. Requesting a code
 * checks the number against a pattern. confirm_duanxin then generates a six-digit code on a
 * background thread, stores it in number and sends it with an HTTP GET to an SMS gateway. The next
 * button compares the typed text with whatever number holds at that moment.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * 输入所需找回密码的手机号,进行短信验证
 * 进入YanzhengActivity
 */
public class FindbackActivity extends BaseActivity {
    private static final String TAG = FindbackActivity.class.getSimpleName();

    private EditText phone_num;
    private EditText get_num;
    private Button bt_getnum;//获取验证码
    private Button bt_next;
    private ImageView iv_back;
    /**
     * Holds the latest generated code. It is written by the worker thread in confirm_duanxin and
     * read by the next button on the UI thread. A new request replaces the previous code.
     */
    private String number;
    /**
     * Recomputed on every tap of the next button, so an earlier match does not carry over.
     */
    private boolean flag_check=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义去掉程序默认应用标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Placed after requestWindowFeature, which Android only accepts before content is set.
        setContentView(R.layout.activity_findback);
        init();
        initlistener();
    }
    private void init(){
        // Starts empty, which is what the next button tests for before any code exists.
        number="";
        phone_num=(EditText)findViewById(R.id.et_findback_phone);
        get_num=(EditText)findViewById(R.id.et_findback_code);
        bt_getnum=(Button)findViewById(R.id.bt_findback_getcode);
        bt_next=(Button)findViewById(R.id.btn_findback_next);
        iv_back=(ImageView)findViewById(R.id.iv_findback_close);
    }
    private void initlistener(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_getnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches needs the whole input to fit: eleven digits, the first 1 and the second
                // one of 3, 4, 5, 7 or 8. "13812345678" passes. "12812345678" fails on the second
                // digit, and the ten-digit "1381234567" fails on length.
                String patten="[1][34578]\\d{9}";
                if(!phone_num.getText().toString().matches(patten)){
                    Log.i(TAG,"手机号输入错误");
                    Toast.makeText(FindbackActivity.this, getString(R.string.phone_null), Toast.LENGTH_SHORT).show();
                }else{
                    Log.i(TAG,"手机号输入正确，开始获取验证码");
                    String num=phone_num.getText().toString();
                    confirm_duanxin(num);
                }
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared against the code from the latest confirm_duanxin run. Ignoring case
                // changes nothing for the digit-only codes made there.
                String check_num=get_num.getText().toString();
                // 尚未发送验证码时不能通过验证
                if(!number.isEmpty() && check_num.equalsIgnoreCase(number)){
                    flag_check=true;
                    Log.i(TAG, "验证码匹配");
                }else{
                    flag_check=false;
                    Log.i(TAG, "验证码不匹配");
                }
                if(flag_check){
                    Intent intent=new Intent(FindbackActivity.this,YanzhengActivity.class);
                    intent.putExtra("phone", phone_num.getText().toString());//将找回密码的手机号传到下一个页面yanzhengActivity中
                    // finish follows so that going back from YanzhengActivity does not return to
                    // this screen.
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(FindbackActivity.this, getString(R.string.check_null), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Network I/O is not allowed on Android's main thread, so the work runs on a new thread. The
     * method returns at once and reports any failure later by toast.
     */
    void confirm_duanxin(final String phone){
        Log.i(TAG, "you click the work button,短信验证");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try{
                    //生成随机六位数
                    String number_tmp="";
                    SecureRandom rand=new SecureRandom();
                    // Each of the six passes appends one digit from 0 to 9, so leading zeros stay.
                    // Digits 0, 4, 7, 1, 9, 2 give "047192".
                    for(int i=0;i<6;i++){
                        number_tmp+=rand.nextInt(10);
                    }
                    // The code is stored before the SMS is sent, so it is already in place even if
                    // the request below fails.
                    number=number_tmp;
                    // The message prefix is percent-encoded from GB2312 bytes. The digits appended
                    // after it need no encoding.
                    String code=URLEncoder.encode("【示例应用】本次的验证码是：","gb2312");
                    // phone is inserted unencoded. The pattern check in the click handler has
                    // already limited it to eleven digits.
                    String url="http://service.winic.org/sys_port/gateway/?id=YOUR_ACCOUNT_ID&pwd=YOUR_ACCOUNT_PASSWORD&to="+phone+"&content="+code+number_tmp+"&time=";
                    URL url2=new URL(url);
                    connection=(HttpURLConnection)url2.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    // Connect and read each time out after 8 seconds. A timeout throws and ends in
                    // the catch with the sms_failed toast.
                    connection.setReadTimeout(8000);
                    // An HTTP error status makes getInputStream throw, which leads to the failure
                    // toast. A successful reply body is only logged, and its content is never
                    // checked.
                    InputStream in = connection.getInputStream();
                    //下面对获取到的输入流进行读取
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append("\n");
                        Log.i(TAG, "+1");
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = response.toString();
                    Log.i(TAG, response.toString());
                }catch (Exception e){
                    e.printStackTrace();
                    // The catch runs on the worker thread, and a Toast must be shown from the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FindbackActivity.this, getString(R.string.sms_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }finally {
                    // connection is still null if the exception came before openConnection, so the
                    // null check guards disconnect.
                    if (connection != null) {
                        Log.i(TAG, "disconnect");
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
