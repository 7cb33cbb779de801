/*
 * Collects feedback text plus an optional name, phone and email, and POSTs them as form fields
 * together with the user id received from the opener. The click handler validates the input and
 * fills the map field. volley_Post then queues a request whose getParams reads that same map when
 * Volley builds the body, so the map must be set before the request is added. Pending requests
 * carry the tag "FeedbackPost" and are cancelled in onStop.
 */
package cn.zh.hospitalpass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zh.hospitalpass.application.MyApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener {

	private RelativeLayout rlcancle;// 返回按钮
	private TextView tvsubmit;// 提交
	private EditText etname, etphone, etemail, etcontent;
	private String id = "";// 用户ID

	/**
	 * Rebuilt on every valid submit. It is kept as a field because the anonymous request subclass
	 * reads it when the body is built, not when the request is constructed.
	 */
	protected Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// getExtras() is null for an intent without extras, so the opener must pass "id".
		id = getIntent().getExtras().getString("id");

		findView();
		setListener();
	}

	private void setListener() {
		rlcancle.setOnClickListener(this);
		tvsubmit.setOnClickListener(this);
	}

	private void findView() {
		rlcancle = (RelativeLayout) this.findViewById(R.id.rl_feedback);
		tvsubmit = (TextView) this.findViewById(R.id.tv_feedback_submit);
		etname = (EditText) this.findViewById(R.id.et_feedback_name);
		etphone = (EditText) this.findViewById(R.id.et_feedback_phone);
		etemail = (EditText) this.findViewById(R.id.et_feedback_email);
		etcontent = (EditText) this.findViewById(R.id.et_feedback_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_feedback:// 返回按钮
			finish();
			break;
		case R.id.tv_feedback_submit:
			String content = etcontent.getText().toString().trim();
			// Only the content is required; name, phone and email may be sent as empty strings.
			if (content.equals("")) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			} else {
				map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", etname.getText().toString().trim());
				map.put("phone", etphone.getText().toString().trim());
				map.put("email", etemail.getText().toString().trim());
				map.put("content", content);
				volley_Post("http://api.hospitalpass.example/index.php/Yhome/appuser/feedback");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.getHttpQueue().cancelAll("FeedbackPost");
	}

	// post请求，提交意见反馈
	public void volley_Post(String url) {
		StringRequest stringResquest = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Any reply without a "result" key counts as a failure. Text that is not JSON
					// only prints a stack trace and shows no toast.
					if (obj.has("result")) {
						Toast.makeText(FeedbackActivity.this, "提交成功,感谢您的反馈!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(FeedbackActivity.this, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Runs for connection failures and error responses; the screen stays open so the
				// user can send again.
				Toast.makeText(FeedbackActivity.this, "提交失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};
		// 添加请求标签
		stringResquest.setTag("FeedbackPost");
		MyApplication.getHttpQueue().add(stringResquest);
	}
}
