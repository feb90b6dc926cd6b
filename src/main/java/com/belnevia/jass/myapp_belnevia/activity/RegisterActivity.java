/*
 * Collects a new user's profile, checks it locally and submits it to a SOAP web service. init
 * wires the views and defaults sex and birth date; when an Intent "type" extra is present, it also
 * fills and hides the name and password fields. initListener attaches the number pickers and
 * buttons. On confirm, check() applies the field rules in order, then checkName() asks whether the
 * name exists while AddCustomer is sent without waiting for that answer. A reply whose Success is
 * not "false" opens LoginActivity and closes this screen.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.DataUtil;
import com.belnevia.jass.myapp_belnevia.util.DateUtil;
import com.belnevia.jass.myapp_belnevia.util.MyAlertDialog;
import com.belnevia.jass.myapp_belnevia.util.ProgressDialogUtils;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class RegisterActivity extends BaseActivity {
	private ImageView iv_close; // 取消注册
	private EditText et_register_name, et_register_pwd, et_register_confirm_pwd, et_register_phone, et_register_email; // 用户名，密码，确认密码，电话，邮箱
	private TextView et_register_sex, et_register_department, tv_height, tv_weight; // 性别，出生日期， 身高，体重
	private Button btn_confirm; // 注册确认按钮
	private String registerResult; // 请求返回的信息
	/**
	 * Registration type from the Intent. Null or empty means an ordinary sign-up, sent as nRegType
	 * "6"; any other value is sent unchanged.
	 */
	private String type="";

	/**
	 * Choices for the sex dialog; index 0 corresponds to the sex_man string and is sent as nSex 0.
	 */
	private final String[] arraySex = new String[] { "男", "女" };



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		init();
		initListener();
	}

	/**
	 *控件初始化
	 */
	private void init() {
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		et_register_name = (EditText) findViewById(R.id.et_register_name);
		et_register_sex = (TextView) findViewById(R.id.et_register_sex);
		et_register_sex.setText(getString(R.string.sex_man));
		et_register_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The preselected index is 0 when the shown text equals the sex_man string, and 1
				// otherwise.
				MyAlertDialog.creatTextDialog("选择性别", 1,
						0, et_register_sex.getText().toString()
								.equals(getString(R.string.sex_man)) ? 0
								: 1, arraySex, et_register_sex,
						RegisterActivity.this).show();
			}
		});
		// This field holds the birth date as yyyy-MM-dd text, which is sent as strBirthday.
		et_register_department = (TextView) findViewById(R.id.et_register_department);
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int Dateyear = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH); // 获取到的月份是从0开始计数
		int day = d.get(Calendar.DAY_OF_MONTH);
		// Starts at today's date. The month gets +1 because Calendar months count from 0, and
		// getZeroString pads 7 to "07".
		et_register_department.setText(Dateyear + "-"
				+ getZeroString(month + 1) + "-" + getZeroString(day));
		et_register_department.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker reopens on the date currently shown, parsed after a midnight time is
				// appended.
				Calendar d = DateUtil.pars2Calender(et_register_department
						.getText().toString() + " 00:00:00");
				int Dateyear = d.get(Calendar.YEAR);
				int month = d.get(Calendar.MONTH); // 获取到的月份是从0开始计数
				int day = d.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								et_register_department.setText(getZeroString(year)
										+ "-"
										+ getZeroString(monthOfYear + 1)
										+ "-"
										+ getZeroString(dayOfMonth));
							}
						}, Dateyear, month, day);
				datePickerDialog.show();
			}
		});
		tv_height = (TextView) findViewById(R.id.et_register_height);
		tv_weight = (TextView) findViewById(R.id.et_register_weight);
		et_register_email = (EditText) findViewById(R.id.et_register_email);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		et_register_confirm_pwd = (EditText) findViewById(R.id.et_register_confirm_pwd);
		btn_confirm = (Button) findViewById(R.id.btn_register_confirm);
		iv_close = (ImageView) findViewById(R.id.iv_register_close);
		// With a type, the name comes from the "uid" extra and both password fields get identical
		// fixed text. The hidden fields therefore pass check()'s empty and match rules.
		if(type!=null&&!type.equals("")) {
			et_register_name.setText(intent.getStringExtra("uid"));
			et_register_name.setVisibility(View.GONE);
			et_register_pwd.setText("CHANGE_ME_PASSWORD");
			et_register_confirm_pwd.setText("CHANGE_ME_PASSWORD");
			et_register_pwd.setVisibility(View.INVISIBLE);
			et_register_confirm_pwd.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 注册相关事件
	 */
	private void initListener() {
		btn_confirm.setOnClickListener(confirmListener);
		iv_close.setOnClickListener(closeListener);
		tv_weight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int weight;
				// Empty text opens the picker at 50; otherwise parseInt needs the field to hold a
				// whole number.
				if (tv_weight.getText().toString().equals(""))
					weight = 50;
				else
					weight = Integer.parseInt(tv_weight.getText().toString());
				MyAlertDialog.creatNumPickDialog(
						getString(R.string.set_weight), 150, 30, weight,
						tv_weight, RegisterActivity.this).show();
			}
		});
		tv_height.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int height;
				// Empty text opens the picker at 170; otherwise the shown whole number is parsed.
				if (tv_height.getText().toString().equals(""))
					height = 170;
				else
					height = Integer.parseInt(tv_height.getText().toString());
				MyAlertDialog.creatNumPickDialog(
						getString(R.string.set_height), 250, 80, height,
						tv_height, RegisterActivity.this).show();
			}
		});
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		// Value sent as nSex: 0 when the sex text equals sex_man, 1 otherwise; recomputed on every
		// click.
		int sex_num = 0;

		@Override
		public void onClick(View arg0) {
			String userString = et_register_name.getText().toString();
			String pwString = et_register_pwd.getText().toString();
			String birthDaysString = et_register_department.getText()
					.toString();
			String phone = et_register_phone.getText().toString();
			String email = et_register_email.getText().toString();
			String height = tv_height.getText().toString();
			String weight = tv_weight.getText().toString();
			sex_num = et_register_sex.getText().toString()
					.equals(getString(R.string.sex_man)) ? 0 : 1;

			// Nothing is sent unless every rule in check() passes.
			if (check()) {
				// Starts the asynchronous name check. Its answer only shows a message and does not
				// stop the request built below.
				checkName();
				// 发送请求
				final HashMap<String, String> properties = new HashMap<String, String>();
				properties.put("strName", userString);
				properties.put("strPassword", pwString);
				properties.put("nSex", "" + sex_num); // 0是男 1是女
				properties.put("strMobile", phone);
				properties.put("strEmail", email);
				properties.put("nHeight", height);
				properties.put("fWeight", weight);
				properties.put("strBirthday", birthDaysString);
				// Fields this form does not collect go out as fixed values or empty strings.
				properties.put("strAreaCode", "000");
				properties.put("strTelephone", "");
				properties.put("strDeviceCode", "");
				properties.put("strCreateUser", "");
				properties.put("strAddress", "");
				properties.put("strRemark", "");
				if(type!=null&&!type.equals("")){
					properties.put("nRegType", type);
				}else {
					properties.put("nRegType", "6");
				}
				properties.put("strCreateDate", DateUtil.getDateStr(new Date()));
				properties.put("nDevSaleType", "0");
				properties.put("fDevPrice", "0");
				// 日志中不输出密码
				HashMap<String, String> logProperties = new HashMap<String, String>(properties);
				logProperties.remove("strPassword");
				Log.e("string", "注册信息:" + logProperties.toString());
				ProgressDialogUtils.showProgressDialog(RegisterActivity.this,
						getString(R.string.registing));
				// The callback handles three outcomes. A null result shows the generic failure
				// toast. JSON with Success "false" shows the server's Error. Anything else counts
				// as success.
				WebServiceUtils.callWebService("http://203.0.113.1:180/CustomerMgr.asmx",
						"AddCustomer", properties,
						new WebServiceUtils.WebServiceCallBack() {

							@Override
							public void callBack(SoapObject result) {
								ProgressDialogUtils.dismissProgressDialog();
								Log.e("string", String.valueOf(result));
								if (result != null) {
									registerResult = WebServiceUtils
											.parseSoapObject(result,
													"AddCustomer");
									try {
										JSONObject object = new JSONObject(
												registerResult);
										String flag = object
												.getString("Success");
										// Only the exact string "false" counts as failure; any
										// other Success value leads to the login screen.
										if (flag.equals("false")) {
											String error = object
													.getString("Error");
											toast(getString(R.string.regist_failed)
													+ " Error:" + error);
										} else {
											Toast.makeText(
													RegisterActivity.this,
													"注册成功", Toast.LENGTH_SHORT)
													.show();
											Intent intent = new Intent(
													RegisterActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}

									} catch (JSONException e) {
										e.printStackTrace();
										// Replies that are not valid JSON, or lack a needed key,
										// show the generic failure message.
										toast(getString(R.string.regist_failed));
									}
								} else {
									Toast.makeText(
											RegisterActivity.this,
											getString(R.string.regist_failed),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
	};

	/**
	 * 取消注册按钮
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Leaves the screen without sending anything.
			finish();

		}
	};

	private void toast(String str) {
		Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断输入是否正确
	 * 
	 * @return
	 */
	private boolean check() {
		// Rules run in this order, and the first failure wins: name; height; weight; phone present
		// and valid per DataUtil; email present and valid; password; confirmation; matching
		// passwords. Each failure shows one toast, and most clear focus and move it to the
		// offending input. Returns true only when all pass.
		boolean check = false;
		if (TextUtils.isEmpty(et_register_name.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(
							R.string.User_name_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			clearforce();
			// 让用户名文本框获得焦点
			et_register_name.requestFocus();
		} else if (TextUtils.isEmpty(tv_height.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(
							R.string.Height_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			clearforce();
		} else if (TextUtils.isEmpty(tv_weight.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(
							R.string.Weight_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			clearforce();
		} else if (TextUtils.isEmpty(et_register_phone.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(
							R.string.Phone_cannot_be_empty), Toast.LENGTH_SHORT)
					.show();
			clearforce();
			et_register_phone.requestFocus();
		} else if (!DataUtil.isMobileNo(et_register_phone.getText()
				.toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources()
							.getString(R.string.Phone_is_not_right),
					Toast.LENGTH_SHORT).show();
			clearforce();
			et_register_phone.requestFocus();
		} else if (TextUtils.isEmpty(et_register_email.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources()
							.getString(R.string.Email_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			clearforce();
			et_register_email.requestFocus();
		} else if (!DataUtil.isEmail(et_register_email.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(R.string.Email_is_not_right),
					Toast.LENGTH_SHORT).show();
			clearforce();
			et_register_email.requestFocus();
		} else if (TextUtils.isEmpty(et_register_pwd.getText().toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(
							R.string.Password_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			clearforce();
			et_register_pwd.requestFocus();

		} else if (TextUtils.isEmpty(et_register_confirm_pwd.getText()
				.toString())) {
			Toast.makeText(
					RegisterActivity.this,
					this.getResources().getString(
							R.string.Confirm_password_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
			clearforce();
			et_register_confirm_pwd.requestFocus();
		} else if (!(et_register_confirm_pwd.getText().toString()
				.equals(et_register_pwd.getText().toString()))) {
			// A mismatch shows its message but leaves focus where it was.
			Toast.makeText(RegisterActivity.this,
					this.getResources().getString(R.string.Two_input_password),
					Toast.LENGTH_SHORT).show();

		} else {
			check = true;
		}
		return check;
	}

	/**
	 * 判断用户名是否存在
	 */
	private void checkName() {
		// Asks CustomerNameIsExist about the typed name. An available name shows nothing. An
		// existing name, or a reply whose Success is not "true", shows a message and focuses the
		// name input. A null result or bad JSON only prints the stack trace.
		final HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("strName", et_register_name.getText().toString());
		WebServiceUtils.callWebService("http://203.0.113.1:180/CustomerMgr.asmx",
				"CustomerNameIsExist", properties,
				new WebServiceUtils.WebServiceCallBack() {

					@Override
					public void callBack(SoapObject result) {
						if (result != null) {
							String str = WebServiceUtils.parseSoapObject(
									result, "CustomerNameIsExist");
							try {
								JSONObject jsonObject = new JSONObject(str);
								String success = jsonObject.getString("Success");
								String IsExisted = jsonObject
										.getString("IsExisted");
								if (success.equals("true")
										&& IsExisted.equals("false")) {
									// 用户名可用，无需提示
								} else if (success.equals("true")
										&& IsExisted.equals("true")) {
									Toast.makeText(
											RegisterActivity.this,
											getString(R.string.User_name_is_exist),
											Toast.LENGTH_SHORT).show();
									clearforce();
									et_register_name.requestFocus();
								} else {
									String Error = jsonObject.getString("Error");
									Toast.makeText(RegisterActivity.this,
											Error, Toast.LENGTH_SHORT).show();
									clearforce();
									et_register_name.requestFocus();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	private String getZeroString(int i) {
		// Pads single-digit values with a leading zero: 5 gives "05", 12 stays "12".
		return i < 10 ? "0" + Integer.toString(i) : Integer.toString(i);
	}

	/**
	 * 清除焦点
	 */
	private void clearforce() {
		// 注册界面改变焦点,因为直接改变了焦点对于系统来说不知道，因此必须清除原有的焦点才行。否则原先的EditText还持有焦点
		et_register_phone.clearFocus();
		et_register_email.clearFocus();
		et_register_name.clearFocus();
		et_register_pwd.clearFocus();
		et_register_confirm_pwd.clearFocus();
	}

}
