/*
 * Shows the home screen: a side menu, a user header, and three grids of hospital departments
 * loaded from the server. onCreate reads the intent extras and shows a loading dialog. It then
 * runs findView before queuing any request, because the response callbacks write to the views it
 * assigns. The department GET fills depas and splits it by its initial field into des1, des2 and
 * des3. setGridView then turns those lists into name lists for the grid adapters. Tapping a cell
 * posts that department's id, and the hospital list that comes back is handed to HospInfoActivity,
 * with the shared map field carrying each POST's parameters.
 */
package cn.zh.hospitalpass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zh.hospitalpass.adapter.WithInAdapter;
import cn.zh.hospitalpass.adapter.WithOtherAdapter;
import cn.zh.hospitalpass.adapter.WithOutAdapter;
import cn.zh.hospitalpass.application.MyApplication;
import cn.zh.hospitalpass.bean.DepaetBean;
import cn.zh.hospitalpass.bean.DepartmentBean;
import cn.zh.hospitalpass.bean.HospitalInfo;
import cn.zh.hospitalpass.utils.Dialogutils;
import cn.zh.hospitalpass.utils.GlobalUrl;
import cn.zh.hospitalpass.utils.SlideMenu;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves both the menu views and the share dialog's options, dispatching on the
 * view id in onClick.
 */
public class HomePageActivity extends Activity implements OnClickListener {

	private SlideMenu slideMenu;// 左侧可展开折叠的侧边栏
	private ImageView ivsort;// 科室分类按钮
	private TextView tvfeedback;// 意见反馈
	private TextView tvaboutwe;// 关于我们
	private LinearLayout llaccountinfo;// 帐号信息
	private TextView tvshare;// 分享应用
	private GridView gv_internal_medicine;// 内科
	private GridView gv_surgery;// 外科
	private GridView gv_other;// 其他科室
	private WithInAdapter adapterIn;
	private WithOutAdapter adapterOut;
	private WithOtherAdapter adapterOther;// gridView的适配器

	private List<String> withIn;// 内科
	private List<String> withOut;// 外科
	private List<String> withOther;// 其他科室

	/**
	 * Time of the last back press in milliseconds; starting at zero means the first press always
	 * exceeds the 2000 ms window and only shows the exit hint.
	 */
	private long firstTime = 0;// 第一次按返回键
	/**
	 * Only volley_Get adds to this list, and onRestart treats an empty list as the department data
	 * not having arrived.
	 */
	private List<DepartmentBean> depas = new ArrayList<>();// 所有科室信息的集合
	/**
	 * des1, des2 and des3 hold the departments whose initial is 1, 2 or 3, in the same order as
	 * their grid cells, so the item click handlers index them directly by position.
	 */
	private List<DepaetBean> des1 = new ArrayList<>();// 内科
	private List<DepaetBean> des2 = new ArrayList<>();// 外科
	private List<DepaetBean> des3 = new ArrayList<>();// 其他科室

	/**
	 * Reused for every hospital response; volley_Post clears it before parsing each one.
	 */
	private List<HospitalInfo> hospInfos = new ArrayList<>();

	/**
	 * Stays empty under quick login, where onCreate does not read it and no profile request is
	 * sent.
	 */
	private String buyerId = "";// 用户ID
	private String username = "";// 用户的昵称

	/**
	 * Parameters for the next POST; each caller assigns a new map just before calling volley_Post
	 * or volley_Posts, which capture the instance current at that moment.
	 */
	protected Map<String, String> map ;

	private IWXAPI api;

	private TextView tvusername;
	private ImageView ivhead;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);

		Intent intent = getIntent();
		if (!GlobalUrl.ISQUICKLOGIN) {
			// Only read outside quick login; getExtras is dereferenced unconditionally on the next
			// line too, so the starting intent must carry extras.
			buyerId = intent.getExtras().getString("buyerId");// 获取buyerId
		}
		username = intent.getExtras().getString("username");// 获取username

		// This loading dialog stays up until setGridView or a failed department request dismisses
		// it.
		Dialogutils.showDialog(this, R.layout.dialog_get_department_information, 1);

		// The app must be registered with the WeChat API here before share2weixin can send a
		// request through api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

		// Runs before the requests below are queued and before setListner, since both the
		// listeners and the response callbacks use the views it assigns.
		findView();

		if (!GlobalUrl.ISQUICKLOGIN) {
			// The profile request sends the buyer id as its only parameter, and its response fills
			// the menu name and avatar.
			map = new HashMap<String, String>();
			map.put("id", buyerId);
			volley_Posts("http://api.hospitalpass.example/index.php/Yhome/appuser/putinformation");
		}

		setListner();// 按钮监听器

		volley_Get("http://api.hospitalpass.example/index.php/Yhome/hospital/department");// 开始获取科室信息
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the menu name and avatar whenever the screen returns to the foreground; on first
		// launch onCreate and onResume both run, so this request is sent twice.
		if (!GlobalUrl.ISQUICKLOGIN) {
			map = new HashMap<String, String>();
			map.put("id", buyerId);
			volley_Posts("http://api.hospitalpass.example/index.php/Yhome/appuser/putinformation");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 科室信息的请求在onStop中被取消, 回来时重新获取
		if (depas.isEmpty() && Dialogutils.dialog.isShowing()) {
			volley_Get("http://api.hospitalpass.example/index.php/Yhome/hospital/department");
		}
	}

	// 装载科室信息
	private void setGridView() {
		// Must run first, because it rebuilds withIn, withOut and withOther from the des lists
		// that the adapters then receive.
		getData();
		adapterIn = new WithInAdapter(HomePageActivity.this, withIn);
		gv_internal_medicine.setAdapter(adapterIn);
		adapterOut = new WithOutAdapter(HomePageActivity.this, withOut);
		gv_surgery.setAdapter(adapterOut);
		adapterOther = new WithOtherAdapter(HomePageActivity.this, withOther);
		gv_other.setAdapter(adapterOther);
		// Closes the loading dialog opened in onCreate once all three grids have adapters.
		Dialogutils.dialog.dismiss();
	}

	// 获取各类科室信息
	private void getData() {
		// New lists on every call, so repeated calls never accumulate names; each list keeps its
		// source order, e.g. des1 [A, B] gives withIn [A, B].
		withIn = new ArrayList<>();
		withOut = new ArrayList<>();
		withOther = new ArrayList<>();
		for (int i = 0; i < des1.size(); i++) {
			withIn.add(des1.get(i).getDeparment());
		}
		for (int i = 0; i < des2.size(); i++) {
			withOut.add(des2.get(i).getDeparment());
		}
		for (int i = 0; i < des3.size(); i++) {
			withOther.add(des3.get(i).getDeparment());
		}
	}

	private void setListner() {
		ivsort.setOnClickListener(this);
		tvfeedback.setOnClickListener(this);
		tvaboutwe.setOnClickListener(this);
		llaccountinfo.setOnClickListener(this);
		tvshare.setOnClickListener(this);

		gv_internal_medicine.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid for des1 because withIn was built from des1 in the same
				// order.
				String ids = des1.get(position).getId();
				String department = des1.get(position).getDeparment();
				// 获取到id之后
				map = new HashMap<String, String>();
				map.put("id", ids);
				volley_Post("http://api.hospitalpass.example/index.php/Yhome/hospital/hospital", department);
			}
		});
		gv_surgery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ids = des2.get(position).getId();
				String department = des2.get(position).getDeparment();
				// 获取到id之后
				map = new HashMap<String, String>();
				map.put("id", ids);
				volley_Post("http://api.hospitalpass.example/index.php/Yhome/hospital/hospital", department);
			}
		});
		gv_other.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ids = des3.get(position).getId();
				String department = des3.get(position).getDeparment();
				// 获取到id之后
				map = new HashMap<String, String>();
				map.put("id", ids);
				volley_Post("http://api.hospitalpass.example/index.php/Yhome/hospital/hospital", department);
			}
		});
	}

	// 初始化控件
	private void findView() {
		slideMenu = (SlideMenu) this.findViewById(R.id.slide_menu);
		ivsort = (ImageView) this.findViewById(R.id.title_bar_menu_btn);
		tvfeedback = (TextView) this.findViewById(R.id.tv_menu_feedback);
		tvaboutwe = (TextView) this.findViewById(R.id.tv_menu_about);
		llaccountinfo = (LinearLayout) this.findViewById(R.id.ll_menu_user);
		tvshare = (TextView) this.findViewById(R.id.tv_menu_share);
		gv_internal_medicine = (GridView) this.findViewById(R.id.gv_internal_medicine);
		gv_surgery = (GridView) this.findViewById(R.id.gv_surgery);
		gv_other = (GridView) this.findViewById(R.id.gv_other);

		tvusername = (TextView) this.findViewById(R.id.tv_menu_username);
		// Under quick login the name from the intent is shown directly, because no profile request
		// will fill it.
		if (GlobalUrl.ISQUICKLOGIN) {
			tvusername.setText(username);
		}
		ivhead = (ImageView) this.findViewById(R.id.icv_menu_head_portrait);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 科室分类
		case R.id.title_bar_menu_btn:
			// The same button toggles the menu: it opens it when the main screen is visible and
			// closes it otherwise.
			if (slideMenu.isMainScreenShowing()) {
				slideMenu.openMenu();
			} else {
				slideMenu.closeMenu();
			}
			break;
		// 意见反馈
		case R.id.tv_menu_feedback:
			// The feedback and account screens need a buyer id, so taps on them do nothing under
			// quick login.
			if (!GlobalUrl.ISQUICKLOGIN) {
				Intent i = new Intent(this, FeedbackActivity.class);
				i.putExtra("id", buyerId);
				startActivity(i);
			}
			break;
		// 关于我们
		case R.id.tv_menu_about:
			Intent intent = new Intent(this, AboutWeActivity.class);
			// 执行跳转
			startActivity(intent);
			break;
		// 帐号信息
		case R.id.ll_menu_user:
			if (!GlobalUrl.ISQUICKLOGIN) {
				// Opened for a result; onActivityResult finishes this screen whenever that result
				// is RESULT_OK.
				Intent intent2 = new Intent(this, AccountInformationActivity.class);
				intent2.putExtra("buyerId", buyerId);
				intent2.putExtra("username", username);
				// 执行跳转
				startActivityForResult(intent2, 3);
			}
			break;
		// 分享应用
		case R.id.tv_menu_share:
			// The dialog's four options are wired to this same listener, so their taps come back
			// into onClick through the tv_dialog cases below.
			Dialogutils.showDialog(this, R.layout.dialog_share, 2);
			TextView tv1 = (TextView) Dialogutils.dialog.findViewById(R.id.tv_dialog_qq);
			TextView tv2 = (TextView) Dialogutils.dialog.findViewById(R.id.tv_dialog_weixin);
			TextView tv3 = (TextView) Dialogutils.dialog.findViewById(R.id.tv_dialog_friend);
			TextView tv4 = (TextView) Dialogutils.dialog.findViewById(R.id.tv_dialog_share_cancle);

			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			tv4.setOnClickListener(this);
			break;
		// Each option dismisses the dialog before sharing; the 0 and 1 passed to share2weixin
		// select the chat and timeline scenes.
		case R.id.tv_dialog_qq:
			Dialogutils.dialog.dismiss();
			onClickShare();
			break;
		case R.id.tv_dialog_weixin:
			Dialogutils.dialog.dismiss();
			share2weixin(0);
			break;
		case R.id.tv_dialog_friend:
			Dialogutils.dialog.dismiss();
			share2weixin(1);
			break;
		case R.id.tv_dialog_share_cancle:
			Dialogutils.dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes the home screen, whatever the requestCode.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	private void share2weixin(int flag) {
		// Without the WeChat client installed, only a toast is shown and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.findhospital.example/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "找医院";
		msg.description = "一键查询全国医院，一键查询！各个科室，一目了然！安全又便捷，最放心最可靠的医院信息，电话地址一站解决！";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;// （0：发送到对话）SendMessageToWX.Req.WXSceneSession：发送到聊天界面；（1：发送到朋友圈）WXSceneTimeline：发送到朋友圈
		api.sendReq(req);
	}

	private void onClickShare() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "找医院");
		params.putString("summary", "全国医院，一键查询！各个科室，一目了然！安全又便捷，最放心最可靠的医院信息，电话地址一站解决！");
		params.putString("targetUrl", "http://www.findhospital.example/");
		params.putString("imageUrl", "http://api.hospitalpass.example/public/yhome/app.png");
		// The image is given by URL in the bundle here, whereas share2weixin attaches a bitmap
		// decoded from resources.
		mTencent.shareToQQ(HomePageActivity.this, params, new BaseUiListener());
	}

	/**
	 * 
	 * 自定义监听器实现IUiListener借口
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * All three callbacks are empty, so a QQ share's success, failure or cancel gives the user
		 * no feedback.
		 */
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag drops the pending responses of every request this screen queued, so no
		// callback touches views or starts activities while it is stopped; onRestart re-issues the
		// department load if it was lost.
		MyApplication.getHttpQueue().cancelAll("DepartmentinformationGet");
		MyApplication.getHttpQueue().cancelAll("HospitalinformationPost");
		MyApplication.getHttpQueue().cancelAll("GetuserinformationPostB");
		MyApplication.getHttpQueue().cancelAll("headimageRequestB");
	}

	// get请求访问服务器，返回科室信息
	private void volley_Get(String url) {
		StringRequest stringRequest = new StringRequest(Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Expects a JSON array of objects, each with id, departments and initial; a
					// missing key throws JSONException, which aborts the whole parse and is
					// reported like a network error.
					JSONArray data = new JSONArray(response);
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						String id = obj.getString("id");
						String departments = obj.getString("departments");
						String initial = obj.getString("initial");
						DepartmentBean dep = new DepartmentBean(id, departments, initial);
						depas.add(dep);
					}
					// 设置按科室分类
					for (int i = 0; i < depas.size(); i++) {
						DepartmentBean dep = depas.get(i);
						String sort = dep.getInitial();
						if (sort.equals("1")) {
							des1.add(new DepaetBean(dep.getId(), dep.getDepartment()));
						} else if (sort.equals("2")) {
							des2.add(new DepaetBean(dep.getId(), dep.getDepartment()));
						} else if (sort.equals("3")) {
							des3.add(new DepaetBean(dep.getId(), dep.getDepartment()));
						}

					}
					setGridView();

				} catch (JSONException e) {
					e.printStackTrace();
					Dialogutils.dialog.dismiss();
					Toast.makeText(HomePageActivity.this, "获取科室信息失败,请检查网络！", Toast.LENGTH_LONG).show();
				}

			}
		}, new Response.ErrorListener() {// 请求失败并将其回调
			@Override
			public void onErrorResponse(VolleyError error) {
				// After a failure the dialog is gone and depas stays empty, so onRestart's
				// isShowing check will not retry.
				Dialogutils.dialog.dismiss();
				Toast.makeText(HomePageActivity.this, "获取科室信息失败,请检查网络！", Toast.LENGTH_LONG).show();

			}
		});
		// 添加请求标签
		stringRequest.setTag("DepartmentinformationGet");

		// Queued with its tag so that onStop can cancel it.
		MyApplication.getHttpQueue().add(stringRequest);

	}

	// post请求，返回科室具体医院信息
	public void volley_Post(String url, final String dep) {
		final Map<String, String> params = map;// 请求发出时才读取参数, 先取下本次的
		StringRequest stringResquest = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Cleared first so the list holds only this department's hospitals.
				hospInfos.clear();
				try {
					JSONArray data = new JSONArray(response);
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						String hospname = obj.getString("hospital");
						String hospphone = obj.getString("telephone");
						String hospaddress = obj.getString("address");
						String hosplevel = obj.getString("level");
						HospitalInfo h = new HospitalInfo(hospname, hospphone, hospaddress, hosplevel);
						hospInfos.add(h);
					}
					Intent intent = new Intent(HomePageActivity.this, HospInfoActivity.class);
					// Sent as an Object[]; HospInfoActivity reads it back with
					// getSerializableExtra and casts each element to HospitalInfo.
					intent.putExtra("hospinfos", hospInfos.toArray());
					intent.putExtra("deparment", dep);
					startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response shows a toast and starts no activity.
					Toast.makeText(HomePageActivity.this, "获取医院信息失败,请检查网络!", Toast.LENGTH_SHORT).show();
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(HomePageActivity.this, "获取医院信息失败,请检查网络!", Toast.LENGTH_SHORT).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returns the map captured when the request was built, so a later click that
				// replaces map does not change this request's id.
				return params;
			}
		};
		// 添加请求标签
		stringResquest.setTag("HospitalinformationPost");
		MyApplication.getHttpQueue().add(stringResquest);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Staying true on the first press consumes the key, so the default back handling does not
		// run.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// A second press within 2000 ms finishes the screen: presses at 10,000 and 11,500 ms
			// exit, while presses at 10,000 and 12,500 only show the hint again and restart the
			// window.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(HomePageActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
			} else {
				finish();
				flag = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}

		return flag;
	}

	// post请求用户的信息
	public void volley_Posts(String url) {
		final Map<String, String> params = map;// 请求发出时才读取参数, 先取下本次的
		StringRequest stringResquest = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {

						// Expects an object whose data member holds username and avatar; a missing
						// key is caught and leaves the name and avatar unchanged.
						JSONObject data = new JSONObject(response).getJSONObject("data");
						String username = data.getString("username");
						String userimage = data.getString("avatar");
						// 加载用户头像
						if (!userimage.equals("") && userimage != null) {
							// A max width and height of 0 leave the image unscaled, and RGB_565
							// decodes it at two bytes per pixel.
							ImageRequest imageRequest = new ImageRequest(userimage, new Listener<Bitmap>() {
								// 参数：1是请求的url路径，2是请求成功的响应，3、4是最大宽、高，
								// 5是个枚举搜索图片时最理想的配置，6请求失败的监听
								@Override
								public void onResponse(Bitmap response) {
									// 传入响应给图片展示控件
									ivhead.setImageBitmap(response);

								}
							}, 0, 0, Config.RGB_565, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.d("info", "error-->" + error);
									// When the download fails, the head view falls back to the
									// bundled default portrait.
									ivhead.setImageResource(R.drawable.header3x);
								}
							});
							// 添加图片请求标签
							imageRequest.setTag("headimageRequestB");
							MyApplication.getHttpQueue().add(imageRequest);
						}
						
						// Set even when the avatar is empty, so the name refreshes independently
						// of the image.
						tvusername.setText(username);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(HomePageActivity.this, "获取用户信息失败,请检查网络!", Toast.LENGTH_SHORT).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// 添加请求标签
		stringResquest.setTag("GetuserinformationPostB");
		MyApplication.getHttpQueue().add(stringResquest);
	}
}
