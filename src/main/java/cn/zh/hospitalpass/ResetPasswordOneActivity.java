/*
 * First step of a password reset: takes the phone number, which is also the username, and opens
 * the second step for a result. The next button is enabled only while the field has text. When a
 * later step returns RESULT_OK, this screen passes RESULT_OK on to its own opener and closes, so
 * the reset chain unwinds back to login.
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

@SuppressLint("NewApi")
public class ResetPasswordOneActivity extends Activity implements
		View.OnClickListener {

	private final int REQUEST_CODE_ONE = 1;

	private TextView tvnext;
	private RelativeLayout rlcancle;
	private EditText etphone;// 手机号即用户名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_one);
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
				// Checks the raw length, so the button follows every edit; the value passed on is
				// trimmed.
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
		tvnext = (TextView) findViewById(R.id.tv_next);
		rlcancle = (RelativeLayout) findViewById(R.id.rl_reset_password_bar);
		etphone = (EditText) findViewById(R.id.et_reset_password_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reset_password_bar:
			finish();
			break;
		case R.id.tv_next:
			Intent intent = new Intent(this, ResetPasswordTwoActivity.class);
			intent.putExtra("username", etphone.getText().toString().trim());
			// The request code is stored, but onActivityResult ignores it and reacts only to the
			// result code.
			startActivityForResult(intent, REQUEST_CODE_ONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A later step that closes without setting a result yields RESULT_CANCELED, which leaves
		// this screen open for another try.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
