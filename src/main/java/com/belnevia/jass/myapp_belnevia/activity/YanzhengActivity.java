/*
 * Identity check in the password-recovery flow. It takes the phone number from the launching
 * intent and validates a typed name and email. It then calls the ForgetPassword SOAP operation
 * with a random UUID as the new password. On a JSON Success of "true" it passes phone, email and
 * name to SetPwdActivity, which calls the same operation again with the password the user chooses,
 * and closes itself.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.DataUtil;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 验证身份
 */
public class YanzhengActivity extends BaseActivity
{
    private EditText et_email, et_name;
    private Button btn_next;
    private ImageView iv_back;
    /**
     * Taken from the launching intent; null when that extra is absent, and it is still sent and
     * forwarded.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yanzheng);
        initView();
        initListener();
    }

    private void initView()
    {
        phone = getIntent().getStringExtra("phone");
        // The email field is bound to the view with id et_yanzheng_code, and the name field to
        // et_yanzheng_phone.
        et_email = (EditText) findViewById(R.id.et_yanzheng_code);
        et_name = (EditText) findViewById(R.id.et_yanzheng_phone);
        btn_next = (Button) findViewById(R.id.btn_yanzheng_next);
        iv_back = (ImageView) findViewById(R.id.iv_yanzheng_close);
    }

    private void initListener()
    {
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (check())
                {
                    // Each tap generates a new random UUID string as strNewPwd; the user's chosen
                    // password is only sent later, from SetPwdActivity.
                    EditPwd(phone,et_email.getText().toString(),UUID.randomUUID().toString(),et_name.getText().toString());
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Rules are checked in order: name non-empty, email non-empty, then email format through
     * DataUtil.isEmail. Both email failures show the same Email_cannot_be_empty message, and only
     * the first failing rule is reported.
     */
    private boolean check()
    {
        boolean ver = false;
        if (TextUtils.isEmpty(et_name.getText().toString()))
        {
            Toast.makeText(this, getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_email.getText().toString()))
        {
            Toast.makeText(this, getString(R.string.Email_cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else if (!DataUtil.isEmail(et_email.getText().toString()))
        {
            Toast.makeText(this, getString(R.string.Email_cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else
        {
            ver = true;
        }
        return ver;
    }

    /**
     * Phone, email and name are final because the anonymous callback captures them for the intent
     * extras; pwd is not captured, so it is not passed on.
     */
    private void EditPwd(final String phone, final String email, String pwd, final String name)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("strEmail", email);
        map.put("strMobile", phone);
        map.put("strNewPwd", pwd);
        map.put("strName", name);
        WebServiceUtils.callWebService("http://203.0.113.10:180/CustomerMgr.asmx", "ForgetPassword", map, new WebServiceUtils.WebServiceCallBack()
        {
            @Override
            public void callBack(SoapObject result)
            {
                String back = WebServiceUtils.parseSoapObject(result, "ForgetPassword");
                try
                {
                    JSONObject object = new JSONObject(back);
                    if (object.getString("Success").equals("true"))
                    {
                        // Only the three identity values are forwarded; SetPwdActivity reads them
                        // back under these same keys.
                        Intent intent = new Intent(YanzhengActivity.this, SetPwdActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("email",email);
                        intent.putExtra("name",name);
                        startActivity(intent);
                        // Closing this screen means SetPwdActivity's back button does not return
                        // to the verification form.
                        finish();
                    } else
                    {
                        Toast.makeText(YanzhengActivity.this, object.getString("Error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    // Malformed JSON, or a missing Success or Error key, ends here with the
                    // generic failure toast.
                    e.printStackTrace();
                    Toast.makeText(YanzhengActivity.this, getString(R.string.edit_pwd_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
