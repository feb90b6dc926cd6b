/*
 * Lets the user set a new password once their identity has been checked. Phone, email and name
 * come from the launching intent, and the typed password must be non-empty and match its
 * confirmation. All four values are then sent to the ForgetPassword SOAP operation. The callback
 * reads the reply as JSON: when Success is "true" it opens LoginActivity and closes this screen,
 * otherwise it shows the server's Error text or a generic failure message.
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
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 设置密码
 */
public class SetPwdActivity extends BaseActivity
{
    private EditText et_pwd, et_pwdconfirm;
    private Button btn_confirm;
    private ImageView iv_back;
    /**
     * Copied from the launching intent in initView and sent unchanged as request parameters; each
     * is null when its extra was not supplied.
     */
    private String phone,email,name;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setpassword);
        initView();
        // Must run after initView, because the listeners dereference the buttons that initView
        // looks up.
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initView()
    {
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        name = getIntent().getStringExtra("name");
        et_pwd = (EditText) findViewById(R.id.et_setpwd_pwd);
        et_pwdconfirm = (EditText) findViewById(R.id.et_setpwd_confirm);
        btn_confirm = (Button) findViewById(R.id.btn_setpwd_next);
        iv_back = (ImageView) findViewById(R.id.iv_setpwd_close);
    }

    private void initListener()
    {
        btn_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (check())
                {
                    EditPwd(phone,email,et_pwd.getText().toString(),name);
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
     * Returns true only when the first field is non-empty and both fields are exactly equal, and
     * shows a toast for the first rule that fails; for example "abc" against "abc " fails on the
     * trailing space, and an empty confirmation after a non-empty password counts as a mismatch.
     */
    private boolean check()
    {
        boolean ver = false;
        if (TextUtils.isEmpty(et_pwd.getText().toString()))
        {
            Toast.makeText(this, getString(R.string.pwd_cannot_null), Toast.LENGTH_SHORT).show();
        } else if (!et_pwd.getText().toString().equals(et_pwdconfirm.getText().toString()))
        {
            Toast.makeText(this, getString(R.string.pwd_not_equal), Toast.LENGTH_SHORT).show();
        } else
        {
            ver = true;
        }
        return ver;
    }
    private void EditPwd(String phone,String email,String pwd,String name)
    {
        // Keys are the service's parameter names; the password is sent as typed, with no hashing
        // or trimming.
        HashMap<String,String> map=new HashMap<>();
        map.put("strEmail",email);
        map.put("strMobile",phone);
        map.put("strNewPwd",pwd);
        map.put("strName",name);
        WebServiceUtils.callWebService("http://203.0.113.10:180/CustomerMgr.asmx","ForgetPassword",map, new WebServiceUtils.WebServiceCallBack()
        {
            @Override
            public void callBack(SoapObject result)
            {
                // Pulls the response text for the ForgetPassword operation out of the SOAP result,
                // and that text is expected to be a JSON object.
                String back=WebServiceUtils.parseSoapObject(result,"ForgetPassword");
                try
                {
                    JSONObject object=new JSONObject(back);
                    // getString throws when the key is absent and new JSONObject throws on
                    // non-JSON text; both cases land in the catch below and show the generic
                    // failure toast.
                    if (object.getString("Success").equals("true"))
                    {
                        Toast.makeText(SetPwdActivity.this,getString(R.string.edit_pwd_success),Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(SetPwdActivity.this,LoginActivity.class);
                        startActivity(intent);
                        // Closing this screen keeps the back button from returning to the password
                        // form after the change has succeeded.
                        finish();
                    }else
                    {
                        // An absent Error key also throws here, which falls through to the generic
                        // failure toast.
                        Toast.makeText(SetPwdActivity.this,object.getString("Error"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(SetPwdActivity.this,getString(R.string.edit_pwd_failed),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
