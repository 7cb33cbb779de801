/*
 * Second step of a password reset: it takes the account name from the launching intent, collects a
 * new password twice, and submits it to the server. The two text watchers enable the Next button
 * only while both fields are non-empty. onClick then checks that the trimmed values match and have
 * at least 6 characters before calling volley_Get. If the JSON reply has a "result" key,
 * volley_Get starts ResetPasswordThreeActivity, and onActivityResult passes its RESULT_OK back up
 * the chain. Requests share one tag so that onStop can cancel any still in flight.
 */
package cn.zh.hospitalpass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
public class ResetPasswordTwoActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Request code for the step-three activity; onActivityResult never compares it and acts on
	 * resultCode alone.
	 */
	private final int REQUEST_CODE_TWO = 1;

	private TextView tvnext;
	private RelativeLayout rlcancle;
	private EditText etpass;
	private EditText etrepass;
	/**
	 * Account name read once in onCreate and later placed in the request path by onClick.
	 */
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_two);
		Intent intent = getIntent();
		// The launching intent must carry extras containing a "username" string.
		this.username = intent.getExtras().getString("username");
		// findView must run before setListener, because setListener dereferences the view fields
		// it assigns.
		findView();
		setListener();
	}

	private void setListener() {
		tvnext.setOnClickListener(this);
		rlcancle.setOnClickListener(this);
		// Each edit re-reads both fields, so the button reflects whichever field changed last. It
		// stays enabled with getcode only while both hold at least one character, and otherwise
		// shows getcode2 disabled.
		etpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String pass = etpass.getText().toString();
				String repass = etrepass.getText().toString();
				// The null, empty and length tests all reduce to "non-empty", and this test is
				// untrimmed. A single space enables Next, but onClick trims it to "" and rejects
				// it.
				if (pass != null && !pass.equals("") && pass.length() > 0
						&& repass != null && !repass.equals("")
						&& repass.length() > 0) {
					tvnext.setBackground(getResources().getDrawable(
							R.drawable.getcode));
					tvnext.setEnabled(true);
				} else {
					tvnext.setBackground(getResources().getDrawable(
							R.drawable.getcode2));
					tvnext.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same rule as the first watcher, so typing in either field keeps the button state
		// consistent.
		etrepass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String pass = etpass.getText().toString();
				String repass = etrepass.getText().toString();
				if (pass != null && !pass.equals("") && pass.length() > 0
						&& repass != null && !repass.equals("")
						&& repass.length() > 0) {
					tvnext.setBackground(getResources().getDrawable(
							R.drawable.getcode));
					tvnext.setEnabled(true);
				} else {
					tvnext.setBackground(getResources().getDrawable(
							R.drawable.getcode2));
					tvnext.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void findView() {
		tvnext = (TextView) findViewById(R.id.tv_next_2);
		rlcancle = (RelativeLayout) findViewById(R.id.rl_reset_password_bar_2);
		etpass = (EditText) findViewById(R.id.et_reset_password_phone_2);
		etrepass = (EditText) findViewById(R.id.et_reset_password_code_2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel bar closes this step without setting a result.
		case R.id.rl_reset_password_bar_2:
			finish();
			break;
		case R.id.tv_next_2:
			// Trimming means leading or trailing spaces never reach the server.
			String pass = etpass.getText().toString().trim();
			String repass = etrepass.getText().toString().trim();

			// The match is checked before the length. For example, "abc123" and "abc124" get the
			// mismatch toast, while "abc12" entered twice passes here and then fails the length
			// check (5 < 6).
			if (!pass.equals(repass)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// Both values are equal here, so this amounts to a minimum of 6 characters on the
				// trimmed password.
				if (pass.length() >= 6 && repass.length() >= 6) {
					// Uri.encode escapes "/", "?" and spaces, so each value stays a single path
					// segment after its fixed "username" or "password" segment.
					String url = "http://hospitalpass.example/index.php/Yhome/appuser//forget"
							+ "/username/" + Uri.encode(username) + "/password/" + Uri.encode(pass);
					volley_Get(url);
				} else {
					Toast.makeText(this, "密码输入的格式不正确！", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from a child is relayed to this activity's caller, and the activity
		// closes, so the reset flow unwinds step by step.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The tag must equal the one set in volley_Get, so that a pending request cannot deliver a
		// callback after the activity stops.
		MyApplication.getHttpQueue().cancelAll("ModifyPasswordGet");
	}

	/**
	 * 以GET方式通过Volley从服务器获取json格式数据
	 * 
	 * @param url
	 *            ： volley_Get请求的地址
	 */
	private void volley_Get(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response == null) {
							Toast.makeText(ResetPasswordTwoActivity.this,
									"密码不得相同！", Toast.LENGTH_SHORT).show();
						} else {
							JSONObject jsonobj;
							try {
								jsonobj = new JSONObject(response);
								// Success depends only on the presence of the "result" key, whose
								// value is never read. Parseable JSON without it does nothing and
								// shows no toast.
								if (jsonobj.has("result")) {
									Intent intent = new Intent(
											ResetPasswordTwoActivity.this,
											ResetPasswordThreeActivity.class);
									startActivityForResult(intent,
											REQUEST_CODE_TWO);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ResetPasswordTwoActivity.this,
										"修改密码失败,请重试！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ResetPasswordTwoActivity.this,
								"修改密码失败,请重试！", Toast.LENGTH_SHORT).show();
					}
				});
		// This tag is what onStop cancels by.
		stringRequest.setTag("ModifyPasswordGet");
		MyApplication.getHttpQueue().add(stringRequest);
	}
}
