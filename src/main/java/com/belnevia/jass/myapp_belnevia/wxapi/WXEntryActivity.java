/*
 * Handles WeChat SDK callbacks for login. onCreate and onNewIntent hand their intent to the
 * IWXAPI, which reports back through onReq or onResp. A successful auth response gives a code,
 * which GetUserinfo exchanges over OkHttp for JSON. The openid from that JSON is stored and
 * broadcast locally as LOGIN_WEIXIN with extra uid, and the activity then finishes. Network or
 * parse failures show a toast and finish through loginFailed.
 */
package com.belnevia.jass.myapp_belnevia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	

	private static final String TAG = WXEntryActivity.class.getSimpleName();
	private Button launchBtn, BackBtn;

	/**
	 * Created in onCreate; onNewIntent depends on it already being set.
	 */
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int RETURN_LOG1 = 1;
	private static final int RETURN_LOG2 = 2;



	/**
	 * Written from an OkHttp background thread once the token response parses.
	 */
	public String openid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate()");

		setContentView(R.layout.entry);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		launchBtn = (Button) findViewById(R.id.launch_wx_btn);
		BackBtn = (Button) findViewById(R.id.goto_send_btn);

		launchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "launchbtn");
			}
		});

		// Passes the intent that started the activity to the SDK, which routes it to onReq or
		// onResp on this object.
		api.handleIntent(getIntent(), this);

		BackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "back");
				Intent intent=new Intent(WXEntryActivity.this,MainActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this new intent rather than the one that
		// first launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Request types are compared as raw ints, and every branch only logs.
		switch (req.getType()) {
			case 3: // get message from WeChat
				Log.i(TAG, "onReq-goToGetMsg()");
				break;
			case 4: // show message from WeChat
				Log.i(TAG, "onReq-goToShowMsg()");
				break;
			default:
				Log.i(TAG, "onReq()");
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// On ERR_OK the response is treated as a SendAuth.Resp. Its token field carries
				// the code that GetUserinfo exchanges.
				String code = ((SendAuth.Resp)resp).token;
				Log.i(TAG,"code received");
				Log.i(TAG,"发送成功");
				GetUserinfo(code);
				break;
			// Cancel, denial and other codes only log, and the activity stays open.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.i(TAG,"发送取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.i(TAG,"发送拒绝");
				break;
			default:
				Log.i(TAG,"发送返回");
				break;
		}
	}


	private void GetUserinfo(String code1) {
		Log.i(TAG, "run the GetUserinfo()");
		final String turl = " https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code1+"&grant_type=authorization_code";
		final OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url(turl)
				.build();
		final Call call = mOkHttpClient.newCall(request);
		Log.i(TAG,"will callback()");


		// enqueue runs the request off the main thread, and both callbacks also run off it. Any UI
		// work therefore has to be posted, as loginFailed does.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {


				Log.i(TAG, "onFailure()");
				loginFailed();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Log.i(TAG, "onResponse()");
				// string() consumes the body, so it can be read only once; the lines after this
				// log the body object, not its text.
				final String res = response.body().string();
				Log.i(TAG, "res length=" + res.length());
				Log.i(TAG, "response code=" + response.code());
				Log.i(TAG, "response.body()=" + response.body());
				try {//此处使用json官方提供工具解析json数据
					Log.i(TAG, "run the json");
					JSONObject json = new JSONObject(res);
					// get throws if openid is absent, for example in an error JSON. That throw
					// lands in the catch, which calls loginFailed.
					String str_openid = json.get("openid").toString(); // 获取openId
					WXEntryActivity.this.openid = str_openid;
					// The local broadcast reaches only receivers in this app that are registered
					// for LOGIN_WEIXIN.
					LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(new Intent("LOGIN_WEIXIN").putExtra("uid", str_openid));
					// finish does not end this callback. The access_token read and the logs below
					// still run, and a missing access_token would still reach the catch.
					WXEntryActivity.this.finish();
					json.get("access_token").toString();
					Log.i(TAG, "token received");
					Log.i(TAG, "openid=" +json.get("openid"));
				}
				catch (Exception e){
					Log.i(TAG, "json wrong");
					loginFailed();

				}
			}


		});
	}


	//微信登录失败：提示并回到登录界面
	private void loginFailed() {
		// It is posted to the UI thread because it is called from OkHttp callbacks, and the toast
		// and finish must run on that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WXEntryActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * Requests user info with a token and openid and only logs the unionid, or a failure message.
	 * Nothing is stored or returned.
	 */
	private void gotoinfo(String str_token, String str_openid)
	{
		Log.i(TAG, "run the gotoinfo()");
		final String turl = " https://api.weixin.qq.com/sns/userinfo?access_token="+str_token+"&openid="+str_openid;
		final OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url(turl)
				.build();
		final Call call = mOkHttpClient.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.i(TAG, "onFailure()2");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Log.i(TAG, "onResponse()2");
				final String res = response.body().string();
				Log.i(TAG, "res=" + res);
				try {//此处使用json官方提供工具解析json数据
					Log.i(TAG, "run the json");
					JSONObject json = new JSONObject(res);
					// If unionid is missing, get throws and the catch logs "json wrong2".
					String str_unionid = json.get("unionid").toString(); // 获取unionid
					Log.i(TAG, "str_unionid=" + str_unionid);
				}
				catch (Exception e){
					Log.i(TAG, "json wrong2");
				}

			}
		});

	}
}
