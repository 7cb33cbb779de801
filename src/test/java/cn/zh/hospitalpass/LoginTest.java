/*
 * Tests the login screen and the screens opened from it against the local backend, which starts
 * with two users. They cover logging in, remembering the credentials, refusing bad input locally
 * and on the server, carrying on after a stop while the login request waits, the double back
 * press, registration and quick login.
 */
package cn.zh.hospitalpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zh.hospitalpass.utils.GlobalUrl;

public class LoginTest extends AppTest {

	@Test
	public void startShowsLoginAndLaterTheSavedLogin() throws Exception {
		// The launch intent comes from the manifest, so this also checks that the login screen is
		// the app's entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.zh.hospitalpass");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, launch);
		assertEquals("", ((EditText) main.findViewById(R.id.et_username)).getText().toString());
		assertFalse(main.findViewById(R.id.bt_login).isEnabled());

		login("13800000001", "123456");
		// A second login screen started after a successful login must show the username and
		// password that the login remembered.
		main = start(MainActivity.class, launch);
		assertEquals("13800000001", ((EditText) main.findViewById(R.id.et_username)).getText().toString());
		assertEquals("123456", ((EditText) main.findViewById(R.id.et_userpassword)).getText().toString());
	}

	@Test
	public void loginOpensHomeWithTheUser() {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.et_username, "13800000001");
		assertFalse(main.findViewById(R.id.bt_login).isEnabled());
		type(main, R.id.et_userpassword, "123456");
		assertTrue(main.findViewById(R.id.bt_login).isEnabled());
		click(main, R.id.bt_login);

		Intent home = next(main);
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		// The first backend user has id "1", and home receives it together with the username.
		assertEquals("1", home.getStringExtra("buyerId"));
		assertEquals("13800000001", home.getStringExtra("username"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginGoesOnAfterLeavingWhileWaiting() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		type(controller.get(), R.id.et_username, "13800000001");
		type(controller.get(), R.id.et_userpassword, "123456");
		// The backend's monitor is held while the login request is sent and the screen is paused
		// and stopped, so no reply can arrive before the stop. Even so, the home page must start
		// once the screen is restarted.
		synchronized (backend) {// 后端在此期间不回答
			click(controller.get(), R.id.bt_login);
			controller.pause().stop();
		}
		controller.restart().resume();
		assertEquals(HomePageActivity.class.getName(), next(controller.get()).getComponent().getClassName());
	}

	@Test
	public void badLoginsStayOnTheLoginScreen() {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.et_username, "13800000001");
		// Five characters fail the local length check, so the toast appears at once and no request
		// is made.
		type(main, R.id.et_userpassword, "12345");
		click(main, R.id.bt_login);
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());

		// Seven characters pass the length check, so the wrong password is refused by the backend.
		type(main, R.id.et_userpassword, "1234567");
		click(main, R.id.bt_login);
		waitForToast("账号或密码输入错误!");
		// Clearing the recorded toasts makes the next wait match only a new toast, not the one
		// just shown with the same text.
		ShadowToast.reset();
		type(main, R.id.et_username, "13999999999");
		type(main, R.id.et_userpassword, "123456");
		click(main, R.id.bt_login);
		waitForToast("账号或密码输入错误!");

		// With the backend stopped the request cannot connect, so the network toast appears and
		// the screen neither finishes nor opens another.
		backend.stop();
		click(main, R.id.bt_login);
		waitForToast("登录失败,请检查网络！");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Two back presses in a row: the first only warns, and the second finishes the screen.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void registerAddsAUser() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.tv_register_immediately);
		AccountRegistrationActivity register = follow(main, AccountRegistrationActivity.class);
		type(register, R.id.et_account_registration_phone, "13700000000");
		// The password holds "/", "?", " " and "#", which must survive being placed in the
		// registration URL's path.
		type(register, R.id.et_account_registration_password, "a/b?c d#1");
		assertFalse(register.findViewById(R.id.tv_now_account_registration).isEnabled());
		type(register, R.id.et_account_registration_password_rep, "a/b?c d#1");
		click(register, R.id.tv_now_account_registration);

		waitForToast("注册成功,请登录");
		assertTrue(register.isFinishing());
		// The new user is the backend's third entry, stored with the exact phone and password, and
		// it gets id "3" on login.
		assertEquals("13700000000", backend.users.get(2)[1]);
		assertEquals("a/b?c d#1", backend.users.get(2)[2]);
		assertEquals("3", login("13700000000", "a/b?c d#1").getIntent().getStringExtra("buyerId"));
	}

	@Test
	public void registerRefusesTakenNamesAndBadPasswords() {
		AccountRegistrationActivity register = start(AccountRegistrationActivity.class, new Intent());
		type(register, R.id.et_account_registration_phone, "13800000001");
		type(register, R.id.et_account_registration_password, "123456");
		// Mismatched passwords are refused before any length or network check.
		type(register, R.id.et_account_registration_password_rep, "654321");
		click(register, R.id.tv_now_account_registration);
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_account_registration_password, "12345");
		type(register, R.id.et_account_registration_password_rep, "12345");
		click(register, R.id.tv_now_account_registration);
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_account_registration_password, "123456");
		type(register, R.id.et_account_registration_password_rep, "123456");
		click(register, R.id.tv_now_account_registration);
		// The phone belongs to an existing user, so the backend refuses it; the screen stays open
		// and no user is added.
		waitForToast("该手机号已注册!");
		assertFalse(register.isFinishing());
		assertEquals(2, backend.users.size());
	}

	@Test
	public void quickLoginOpensHomeWithThePhoneOnly() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.tv_quick_login);
		QuickLogonActivity quick = follow(main, QuickLogonActivity.class);
		assertFalse(quick.findViewById(R.id.tv_quick_logon_next).isEnabled());
		type(quick, R.id.et_quick_logon_reset_password_phone, "13900000000");
		click(quick, R.id.tv_quick_logon_next);

		assertTrue(GlobalUrl.ISQUICKLOGIN);
		Intent intent = next(quick);
		assertEquals("13900000000", intent.getStringExtra("username"));
		assertFalse(intent.hasExtra("buyerId"));
		assertTrue(quick.isFinishing());
		// The quick login screen was opened for a result. Handing its RESULT_OK back to the login
		// screen must make the login screen finish as well.
		shadowOf(main).receiveResult(quick.getIntent(), shadowOf(quick).getResultCode(), null);
		assertTrue(main.isFinishing());

		// 快速登录时首页显示手机号, 意见反馈和帐号信息不可用
		HomePageActivity home = start(HomePageActivity.class, intent);
		assertEquals("13900000000", ((TextView) home.findViewById(R.id.tv_menu_username)).getText().toString());
		click(home, R.id.tv_menu_feedback);
		click(home, R.id.ll_menu_user);
		// A null here shows that neither tap opened a screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
