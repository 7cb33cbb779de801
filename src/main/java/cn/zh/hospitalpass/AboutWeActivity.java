/*
 * Shows this app's installed version name after a "版本号: " prefix and closes when the back bar is
 * tapped.
 */
package cn.zh.hospitalpass;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutWeActivity extends Activity implements OnClickListener {

	private RelativeLayout rlcancle;// 返回按钮
	private TextView tvversion;// 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_we);

		rlcancle = (RelativeLayout) this.findViewById(R.id.rl_aboutwe);
		tvversion = (TextView) this.findViewById(R.id.tv_app_versionCode);
		rlcancle.setOnClickListener(this);

		try {
			// Looks up this app's own package; if the lookup throws, the stack trace is printed
			// and the text view keeps whatever text the layout gave it.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvversion.setText("版本号: " + versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back bar has this listener, so every click ends the screen.
		finish();
	}
}
