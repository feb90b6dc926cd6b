/*
 * Logs in through the CustomerLogin web service in one of two ways: with the typed name and
 * password as user type "1", or with a uid from a "LOGIN_WEIXIN" local broadcast and the fixed
 * third-party password as type "3". On success, MainActivity's static ids are filled, the profile
 * is saved to the "share_brain" preferences, and MainActivity replaces this screen. A failed type
 * "3" login opens RegisterActivity with the uid. Any other failure shows the server's Error text.
 * The receiver is registered in onCreate and removed in onDestroy, so broadcasts can only start a
 * login while this screen exists.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 登录界面，也接收微信登录的LOGIN_WEIXIN广播
 */
public class LoginActivity extends BaseActivity {
	//第三方账号注册时使用的密码（见RegisterActivity）
	private static final String THIRD_PARTY_PASSWORD = "CHANGE_ME_PASSWORD";
	private EditText et_name, et_pwd;
	/**
	 * Holds the "share_brain" preferences file; BleConnection reads user_login_id from the same
	 * file to name its recordings.
	 */
	private SharedPreferences preferences;

	//微信登录：以uid登录，新用户则注册
	private final BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast uid logs in with the same fixed password and type "3". That type is
			// what makes a rejected uid go to registration instead of an error toast.
			login(intent.getStringExtra("uid"), THIRD_PARTY_PASSWORD, "3");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		preferences = getSharedPreferences("share_brain", MODE_PRIVATE);
		et_name = (EditText) findViewById(R.id.et_login_name);
		et_pwd = (EditText) findViewById(R.id.et_login_pwd);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before any network call is made; an empty field
				// only shows the check_null toast.
				if (TextUtils.isEmpty(et_name.getText()) || TextUtils.isEmpty(et_pwd.getText())) {
					Toast.makeText(LoginActivity.this, getString(R.string.check_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// Type "1" marks a typed-account login. It is stored as user_type on success and
				// makes a rejection show the server error.
				login(et_name.getText().toString(), et_pwd.getText().toString(), "1");
			}
		});
		((TextView) findViewById(R.id.tv_login_register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		((TextView) findViewById(R.id.tv_login_findback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindbackActivity.class));
			}
		});
		// A local broadcast only reaches receivers inside this app process; the matching
		// unregister is in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinReceiver, new IntentFilter("LOGIN_WEIXIN"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver);
		super.onDestroy();
	}

	/**
	 * Sends name and password as strName and strPassword. userType never goes to the server; it
	 * only tags the saved session and chooses what happens when the login is rejected.
	 */
	private void login(final String name, String password, final String userType) {
		HashMap<String, String> map = new HashMap<>();
		map.put("strName", name);
		map.put("strPassword", password);
		WebServiceUtils.callWebService(WebServiceUtils.WEB_SERVICE_URL, "CustomerLogin", map, new WebServiceUtils.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				try {
					// The SOAP result is unwrapped to a JSON string. A parse error, a missing key
					// or a non-numeric Sex, Height or Weight all land in the catch below and show
					// login_failed.
					JSONObject object = new JSONObject(WebServiceUtils.parseSoapObject(result, "CustomerLogin"));
					// The check is a string comparison, so only a Success value whose text is
					// exactly "true" counts as a login.
					if (object.getString("Success").equals("true")) {
						MainActivity.ID = object.getString("CustomerID");
						MainActivity.Cli_ID = object.getString("ClinicOrderID");
						// apply() commits the edit to memory at once and writes it to disk in the
						// background, so the next screen already sees the values.
						preferences.edit().putString("user_login_id", MainActivity.ID)
								.putString("user_type", userType)
								.putString("user_name", object.getString("CustomerName"))
								.putInt("user_sex", object.getInt("Sex"))
								.putString("user_birthday", object.getString("Birthday"))
								.putInt("user_height", object.getInt("Height"))
								.putInt("user_weight", object.getInt("Weight"))
								.putString("user_phone", object.getString("Mobile"))
								.putString("user_email", object.getString("Email")).apply();
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// finish() removes the login screen, so Back from MainActivity does not
						// return here.
						finish();
					} else if (userType.equals("3")) {
						//新的微信用户：先注册
						startActivity(new Intent(LoginActivity.this, RegisterActivity.class)
								.putExtra("type", userType).putExtra("uid", name));
					} else {
						// Only type "1" logins reach this branch, because a rejected type "3"
						// login goes to registration instead.
						Toast.makeText(LoginActivity.this, object.getString("Error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
