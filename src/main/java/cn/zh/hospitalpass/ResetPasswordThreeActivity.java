/*
 * Final reset step, confirming that the password was reset. The back bar and the confirm button
 * both report RESULT_OK and close, so whichever is tapped, the screens that opened this one for a
 * result close in turn.
 */
package cn.zh.hospitalpass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ResetPasswordThreeActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout rlcancle;
	private TextView tvyes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_three);
		rlcancle = (RelativeLayout) findViewById(R.id.rl_reset_password_bar_3);
		tvyes = (TextView) findViewById(R.id.tv_yes);
		rlcancle.setOnClickListener(this);
		tvyes.setOnClickListener(this);
	}

	// 密码已重置，返回登录界面
	@Override
	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
