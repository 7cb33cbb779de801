/*
 * Shows the nickname passed in by the opener and opens the password change screen with the user's
 * id and name. When that screen reports RESULT_OK, this one reports RESULT_OK to its own opener
 * and closes, so the chain of screens can unwind back to login.
 */
package cn.zh.hospitalpass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AccountInformationActivity extends Activity implements OnClickListener {

	private RelativeLayout rlcancle;// 返回按钮
	private TextView tvusername;// 用户名
	private LinearLayout llmodifypass;// 修改密码

	private String buyerId = "";// 用户ID
	private String username = "";// 用户的昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_information);

		Intent intent = getIntent();
		// getExtras() is null for an intent with no extras, so the opener must always supply them;
		// a missing key only yields null.
		buyerId = intent.getExtras().getString("buyerId");
		username = intent.getExtras().getString("username");

		// findView copies username into its text view, so it must run after the extras are read.
		findView();
		setListener();
	}

	private void setListener() {
		rlcancle.setOnClickListener(this);
		llmodifypass.setOnClickListener(this);
	}

	private void findView() {
		rlcancle = (RelativeLayout) this.findViewById(R.id.rl_accountnumber);
		tvusername = (TextView) this.findViewById(R.id.tv_nickname_name);
		llmodifypass = (LinearLayout) this.findViewById(R.id.ll_modify_password);
		tvusername.setText(username);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_accountnumber:// 返回按钮
			finish();
			break;
		case R.id.ll_modify_password:
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			intent.putExtra("id", buyerId);
			intent.putExtra("username", username);
			// onActivityResult never checks request code 1; any RESULT_OK closes this screen.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	// 密码修改成功后关闭，返回登录界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
