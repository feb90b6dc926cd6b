/*
 * Lets a logged-in user change their password. onCreate binds the three password fields, the
 * confirm button and the back icon, then wires their listeners. A confirm tap must pass Check
 * before EditPassword sends the stored user id with the old and new passwords to a SOAP
 * ChangePassword call. The callback parses the reply as JSON and either closes the screen or
 * toasts the server's error text, so a failed attempt leaves the form open for another try.
 */
package com.belnevia.jass.myapp_belnevia.activity;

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

public class ChangePwdActivity extends BaseActivity {
    private EditText et_new;
    private EditText et_confirm;
    private EditText et_old;
    private Button btn_confirm;
    private ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义去掉程序默认应用标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, because Android rejects window feature requests once
        // content has been set.
        setContentView(R.layout.activity_changepwd);
        // initview has to run first: the listeners are attached to the fields it assigns, and
        // without it initListener would hit null views.
        initview();
        initListener();
    }

    private void initview(){
        et_old=(EditText)findViewById(R.id.et_old_pwd);
        et_new=(EditText)findViewById(R.id.et_changepwd_newpwd);
        et_confirm=(EditText)findViewById(R.id.et_changepwd_confirmpwd);
        btn_confirm=(Button)findViewById(R.id.btn_changepwd_next);
        iv_back=(ImageView)findViewById(R.id.iv_setpwd_close);
    }
    private void initListener(){
        btn_confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Check shows its own toast and focus change on failure, so nothing else is needed
                // here when it returns false.
                if(Check())
                {
                    EditPassword(et_old.getText().toString(), et_new.getText().toString());
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * 清除所有输入框的焦点
     */
    private void clear_focus(){
        et_new.clearFocus();
        et_confirm.clearFocus();
        et_old.clearFocus();
    }
    /**
     * Checks run in a fixed order and only the first failure is reported: empty new password, then
     * empty old password, then new versus confirm mismatch. For example new "abc", confirm "abd"
     * and old "x" gives the pwd_not_equal toast and false. An empty confirm field needs no check
     * of its own, since a non-empty new password can't equal it.
     */
    private boolean Check(){
        boolean result=false;
        if(TextUtils.isEmpty(et_new.getText().toString())){
            Toast.makeText(ChangePwdActivity.this, getString(R.string.pwd_cannot_null),Toast.LENGTH_SHORT).show();
            clear_focus();
            et_new.requestFocus();
        }else if(TextUtils.isEmpty(et_old.getText().toString())){
            Toast.makeText(ChangePwdActivity.this, getString(R.string.pwd_cannot_null),Toast.LENGTH_SHORT).show();
            clear_focus();
            et_old.requestFocus();
        }else if(!(et_new.getText().toString()).equals(et_confirm.getText().toString())){
            Toast.makeText(ChangePwdActivity.this, getString(R.string.pwd_not_equal),Toast.LENGTH_SHORT).show();
        }else{
            result=true;
        }
        return result;
    }
    private void EditPassword(String old_pwd, String new_pwd){
        HashMap<String, String> map = new HashMap<String, String>();
        //调用WebService接口---注意参数名首字母小写
        String userid=getSharedPreferences("share_brain", MODE_PRIVATE).getString("user_login_id", "");
        // The user id comes from the share_brain preferences under user_login_id. If that key was
        // never written, the default empty string is sent as the id.
        map.put("strID", userid);
        map.put("strOldPwd", old_pwd);
        map.put("strNewPwd", new_pwd);
        WebServiceUtils.callWebService("http://203.0.113.10:180/CustomerMgr.asmx","ChangePassword",map,new WebServiceUtils.WebServiceCallBack(){
            @Override
            public void callBack(SoapObject result){
                // parseSoapObject pulls the ChangePassword response string out of the SOAP result,
                // and that string is then parsed as JSON.
                String parseString=WebServiceUtils.parseSoapObject(result, "ChangePassword");
                try
                {
                    JSONObject obj=new JSONObject(parseString);
                    // Success must read as the text true. Any other value counts as a refusal, and
                    // the server's Error message is shown as is.
                    if(obj.getString("Success").equals("true")){
                        //更改密码成功
                        Toast.makeText(ChangePwdActivity.this, getString(R.string.edit_pwd_success), Toast.LENGTH_SHORT).show();
                        // The screen is closed only on success, so after an error the user can
                        // correct the input and resubmit.
                        finish();
                    }else{
                        //更改密码失败
                        Toast.makeText(ChangePwdActivity.this,obj.getString("Error"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ChangePwdActivity.this, getString(R.string.edit_pwd_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
