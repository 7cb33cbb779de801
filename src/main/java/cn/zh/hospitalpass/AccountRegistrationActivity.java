/*
 * Registers a new account from a phone number and a password typed twice. Local checks run first:
 * the two passwords must match, and the length must be 6 to 13. Only then is a GET sent through
 * the shared Volley queue, and the JSON reply decides between a success toast that closes the
 * screen and a "number taken" toast. Requests carry the tag "RegisterGet" so onStop can cancel any
 * that are still pending.
 */
package cn.zh.hospitalpass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zh.hospitalpass.application.MyApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AccountRegistrationActivity extends Activity implements
		View.OnClickListener {

	private TextView tvregister;
	private RelativeLayout rlcancle;
	private EditText etphone, etpass, etrepass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_registration);
		findView();
		setListener();
	}

	private void setListener() {
		tvregister.setOnClickListener(this);
		rlcancle.setOnClickListener(this);
		// 三项都填写后才能注册
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (etphone.length() > 0 && etpass.length() > 0
						&& etrepass.length() > 0) {
					tvregister.setBackground(getResources().getDrawable(
							R.drawable.getcode));
					tvregister.setEnabled(true);
				} else {
					tvregister.setBackground(getResources().getDrawable(
							R.drawable.getcode2));
					tvregister.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		etphone.addTextChangedListener(watcher);
		etpass.addTextChangedListener(watcher);
		etrepass.addTextChangedListener(watcher);
	}

	private void findView() {
		tvregister = (TextView) findViewById(R.id.tv_now_account_registration);
		rlcancle = (RelativeLayout) findViewById(R.id.rl_account_registration_bar);
		etphone = (EditText) findViewById(R.id.et_account_registration_phone);
		etpass = (EditText) findViewById(R.id.et_account_registration_password);
		etrepass = (EditText) findViewById(R.id.et_account_registration_password_rep);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account_registration_bar:
			finish();
			break;
		case R.id.tv_now_account_registration:
			String username = etphone.getText().toString().trim();
			String pass = etpass.getText().toString().trim();
			String repass = etrepass.getText().toString().trim();

			// The mismatch check comes first, so "123456" against "654321" reports the mismatch
			// even though both lengths are valid.
			if (!pass.equals(repass)) {
				Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
			} else if (pass.length() < 6 || pass.length() > 13) {
				Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
			} else {
				// Uri.encode escapes characters such as "/", "?", " " and "#". A password like
				// "a/b?c d#1" therefore stays inside its own path segment instead of splitting the
				// path or starting a query.
				String url = "http://app.example/index.php/Yhome/appuser/register"
						+ "/username/" + Uri.encode(username) + "/password/" + Uri.encode(pass);
				volley_Get(url);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag keeps Volley from delivering a reply to this screen after it has
		// stopped.
		MyApplication.getHttpQueue().cancelAll("RegisterGet");
	}

	/**
	 * 注册的Get方法
	 * 
	 * @param url
	 */
	private void volley_Get(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							// A reply with neither "result" nor "error" shows nothing. Text that
							// is not JSON only prints a stack trace.
							if (jsonobj.has("result")) {
								Toast.makeText(AccountRegistrationActivity.this,
										"注册成功,请登录", Toast.LENGTH_SHORT).show();
								finish();
							} else if (jsonobj.has("error")) {
								Toast.makeText(AccountRegistrationActivity.this,
										"该手机号已注册!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(AccountRegistrationActivity.this,
								"注册失败,请检查网络！", Toast.LENGTH_SHORT).show();
					}
				});
		stringRequest.setTag("RegisterGet");
		MyApplication.getHttpQueue().add(stringRequest);
	}
}
