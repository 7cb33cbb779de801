/*
 * Lets a user enter with only a phone number. The next button is enabled once the field is
 * non-empty. Tapping it marks quick-login mode in the shared static flag, opens the home page with
 * just the username, and returns RESULT_OK so the opener can close too.
 */
package cn.zh.hospitalpass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zh.hospitalpass.utils.GlobalUrl;

@SuppressLint("NewApi")
public class QuickLogonActivity extends Activity implements
		View.OnClickListener {

	private TextView tvnext;
	private RelativeLayout rlcancle;
	private EditText etphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_login);
		findView();
		setListener();
	}

	private void setListener() {
		tvnext.setOnClickListener(this);
		rlcancle.setOnClickListener(this);
		etphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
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
		tvnext = (TextView) findViewById(R.id.tv_quick_logon_next);
		rlcancle = (RelativeLayout) findViewById(R.id.rl_quick_login_bar);
		etphone = (EditText) findViewById(R.id.et_quick_logon_reset_password_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_quick_login_bar:
			finish();
			break;
		case R.id.tv_quick_logon_next:
			// Set before the home page starts so that screen can read it; the flag is static and
			// stays set until something resets it.
			GlobalUrl.ISQUICKLOGIN = true;
			Intent intent = new Intent(this, HomePageActivity.class);
			// Unlike a normal login, no "buyerId" extra is added.
			intent.putExtra("username", etphone.getText().toString().trim());
			startActivity(intent);
			// The result is set before finish() so it reaches the opener, which learns from
			// RESULT_OK that the user went on.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
}
