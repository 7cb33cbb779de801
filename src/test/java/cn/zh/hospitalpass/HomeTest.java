/*
 * Tests the home page and the screens reached from it against the local backend. They cover the
 * department grids, the user's name and picture in the side menu, the menu toggle, what happens
 * without network or after leaving while loading, a department's hospital list, feedback, the
 * about screen and sharing. Most tests start from a real login, so the home page gets the same
 * extras the login screen gives it.
 */
package cn.zh.hospitalpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zh.hospitalpass.utils.Dialogutils;
import cn.zh.hospitalpass.utils.SlideMenu;

public class HomeTest extends AppTest {

	private static int count(HomePageActivity home, int grid) {
		return ((GridView) home.findViewById(grid)).getAdapter().getCount();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsDepartmentsUserAndMenu() {
		HomePageActivity home = login("13800000001", "123456");
		// The grids get adapters only once departments have loaded (without network the adapter
		// stays null), so this waits before counting; the loading dialog must be closed by then.
		waitUntil(() -> ((GridView) home.findViewById(R.id.gv_other)).getAdapter() != null);
		assertFalse(Dialogutils.dialog.isShowing());
		assertEquals(3, count(home, R.id.gv_internal_medicine));
		assertEquals(3, count(home, R.id.gv_surgery));
		assertEquals("眼科", ((GridView) home.findViewById(R.id.gv_other)).getAdapter().getItem(0));

		waitUntil(() -> text(home, R.id.tv_menu_username).equals("13800000001"));
		ImageView head = (ImageView) home.findViewById(R.id.icv_menu_head_portrait);
		// The picture loads asynchronously, so this polls until the shown bitmap has the width of
		// the backend's image.
		waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32);

		SlideMenu menu = (SlideMenu) home.findViewById(R.id.slide_menu);
		assertTrue(menu.isMainScreenShowing());
		// Each tap on the menu button flips the menu between shown and hidden.
		click(home, R.id.title_bar_menu_btn);
		assertFalse(menu.isMainScreenShowing());
		click(home, R.id.title_bar_menu_btn);
		assertTrue(menu.isMainScreenShowing());
	}

	@Test
	public void homeWithoutNetworkSaysSo() {
		// With the backend stopped, the proxy port refuses connections, so every request fails.
		backend.stop();
		Intent intent = new Intent().putExtra("buyerId", "1").putExtra("username", "13800000001");
		HomePageActivity home = start(HomePageActivity.class, intent);
		waitUntil(() -> !Dialogutils.dialog.isShowing());
		waitForToast("获取科室信息失败,请检查网络！");
		assertNull(((GridView) home.findViewById(R.id.gv_other)).getAdapter());
	}

	@Test
	public void departmentsStillLoadAfterLeavingWhileLoading() {
		Intent intent = new Intent().putExtra("buyerId", "1").putExtra("username", "13800000001");
		ActivityController<HomePageActivity> controller;
		// Holding the backend's monitor keeps the department request unanswered while the screen
		// is paused and stopped, so the reply can only come after the stop.
		synchronized (backend) {// 后端在此期间不回答
			controller = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
			controller.pause().stop();
		}
		// After the restart the grids must still fill in, so leaving mid-request must not lose the
		// departments.
		controller.restart().resume();
		waitUntil(() -> ((GridView) controller.get().findViewById(R.id.gv_other)).getAdapter() != null);
		assertEquals(3, count(controller.get(), R.id.gv_surgery));
		assertFalse(Dialogutils.dialog.isShowing());
	}

	@Test
	public void aDepartmentListsItsHospitals() {
		HomePageActivity home = login("13800000001", "123456");
		waitUntil(() -> ((GridView) home.findViewById(R.id.gv_internal_medicine)).getAdapter() != null);
		GridView grid = (GridView) home.findViewById(R.id.gv_internal_medicine);
		// Clicking position 0 of the first grid opens its first department.
		grid.performItemClick(null, 0, 0);

		HospInfoActivity hospitals = follow(home, HospInfoActivity.class);
		assertEquals("心血管内科", text(hospitals, R.id.tv_hospital_information_title));
		ListView list = (ListView) hospitals.findViewById(R.id.lv_hosp_info);
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds the second row fresh, so its grade text can be
		// read without laying out the list.
		TextView level = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_hospital_grade);
		assertEquals("三级乙等", level.getText().toString());
		click(hospitals, R.id.rl_hospital_information_bar);
		assertTrue(hospitals.isFinishing());
	}

	@Test
	public void feedbackReachesTheBackend() {
		HomePageActivity home = login("13800000001", "123456");
		click(home, R.id.tv_menu_feedback);
		FeedbackActivity feedback = follow(home, FeedbackActivity.class);
		click(feedback, R.id.tv_feedback_submit);
		// With empty content the toast appears at once and no request is made.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_feedback_name, "张三");
		type(feedback, R.id.et_feedback_content, "挂号很方便");
		click(feedback, R.id.tv_feedback_submit);
		waitForToast("提交成功,感谢您的反馈!");
		assertTrue(feedback.isFinishing());
		assertEquals(1, backend.feedbacks.size());
		// The backend records the id from login plus the typed fields; phone and email were left
		// empty.
		assertEquals("1", backend.feedbacks.get(0)[0]);
		assertEquals("张三", backend.feedbacks.get(0)[1]);
		assertEquals("挂号很方便", backend.feedbacks.get(0)[4]);
	}

	@Test
	public void aboutShowsTheVersion() {
		HomePageActivity home = login("13800000001", "123456");
		click(home, R.id.tv_menu_about);
		AboutWeActivity about = follow(home, AboutWeActivity.class);
		assertEquals("版本号: 1.0", text(about, R.id.tv_app_versionCode));
	}

	@Test
	public void shareGoesToWeChatOrQQ() {
		HomePageActivity home = login("13800000001", "123456");
		click(home, R.id.tv_menu_share);
		// Dialogutils.dialog is the dialog the share click just opened, so its buttons can be
		// clicked directly. With neither client installed, the first button only shows a toast and
		// closes the dialog.
		Dialogutils.dialog.findViewById(R.id.tv_dialog_weixin).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(Dialogutils.dialog.isShowing());

		for (String name : new String[] { "com.tencent.mm", "com.tencent.mobileqq" }) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = name;
			// Registering both packages with the shadow package manager makes the share buttons
			// find them installed.
			shadowOf(home.getPackageManager()).installPackage(installed);
		}
		int[] ids = { R.id.tv_dialog_weixin, R.id.tv_dialog_friend };
		// The first two buttons target the same package and differ only in the "scene" extra,
		// which equals the loop index: 0 for the first button and 1 for the second.
		for (int scene = 0; scene < 2; scene++) {
			click(home, R.id.tv_menu_share);
			Dialogutils.dialog.findViewById(ids[scene]).performClick();
			Intent sent = shadowOf(home).getNextStartedActivity();
			assertEquals("com.tencent.mm", sent.getPackage());
			assertEquals(scene, sent.getIntExtra("scene", -1));
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.findhospital.example/"));
		}
		click(home, R.id.tv_menu_share);
		Dialogutils.dialog.findViewById(R.id.tv_dialog_qq).performClick();
		assertEquals("com.tencent.mobileqq", shadowOf(home).getNextStartedActivity().getPackage());

		click(home, R.id.tv_menu_share);
		Dialogutils.dialog.findViewById(R.id.tv_dialog_share_cancle).performClick();
		assertFalse(Dialogutils.dialog.isShowing());
	}
}
