/*
 * Drives the password change and password reset screens under Robolectric, checking which screen
 * each one opens, which toasts it shows and the password stored in the in-process backend's user
 * rows. Each test either logs in and follows the screens the app opens, or starts one screen
 * directly with the extras it reads. Robolectric does not deliver activity results on its own, so
 * a finished chain is closed by handing each finishing screen's result back to its parent in
 * order, from the top down.
 */
package cn.zh.hospitalpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

	// 关闭的界面把结果交给打开它的界面
	private static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
	}

	@Test
	public void modifyPasswordWalksBackToLogin() {
		HomePageActivity home = login("13800000001", "123456");
		click(home, R.id.ll_menu_user);
		AccountInformationActivity account = follow(home, AccountInformationActivity.class);
		click(account, R.id.ll_modify_password);
		ModifyPasswordActivity modify = follow(account, ModifyPasswordActivity.class);
		assertEquals("1", modify.getIntent().getStringExtra("id"));
		assertEquals("13800000001", modify.getIntent().getStringExtra("username"));
		type(modify, R.id.et_modify_password_original, "123456");
		type(modify, R.id.et_modify_password_new, "111111");
		// With the repeat field still empty the button is disabled, even though the other two
		// fields are filled.
		assertFalse(modify.findViewById(R.id.bt_modify_password).isEnabled());
		type(modify, R.id.et_modify_password_rep, "111111");
		click(modify, R.id.bt_modify_password);

		// A successful change opens the login launcher activity instead of just going back.
		assertEquals(MainActivity.class.getName(), next(modify).getComponent().getClassName());
		// Column 2 of a backend user row is the password, so the new value reached the first
		// stored user.
		assertEquals("111111", backend.users.get(0)[2]);
		// Handing the results back in turn lets the account screen and then home finish, leaving
		// only the newly opened login screen.
		returnResult(account, modify);
		returnResult(home, account);
		assertTrue(home.isFinishing());
	}

	@Test
	public void modifyPasswordRefusesMismatchAndWrongOldPassword() {
		Intent intent = new Intent().putExtra("id", "1").putExtra("username", "13800000001");
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, intent);
		type(modify, R.id.et_modify_password_original, "123456");
		type(modify, R.id.et_modify_password_new, "111111");
		type(modify, R.id.et_modify_password_rep, "111112");
		click(modify, R.id.bt_modify_password);
		// The toast is read at once, with no waiting, so this check gives its answer before any
		// request is sent.
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());

		// Only the original and repeat fields change. The new field still holds 111111, so the
		// pair matches and the wrong old password reaches the backend. The failure toast arrives
		// after the reply, hence the wait.
		type(modify, R.id.et_modify_password_original, "999999");
		type(modify, R.id.et_modify_password_rep, "111111");
		click(modify, R.id.bt_modify_password);
		waitForToast("密码修改失败,请重试！");
		assertFalse(modify.isFinishing());
		assertEquals("123456", backend.users.get(0)[2]);
	}

	@Test
	public void resetPasswordWalksBackToLogin() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.tv_forget_password);
		ResetPasswordOneActivity one = follow(main, ResetPasswordOneActivity.class);
		// Next stays disabled until a phone number is typed.
		assertFalse(one.findViewById(R.id.tv_next).isEnabled());
		type(one, R.id.et_reset_password_phone, "13800000002");
		click(one, R.id.tv_next);
		ResetPasswordTwoActivity two = follow(one, ResetPasswordTwoActivity.class);
		// Both fields get a password full of characters that carry meaning in a URL. Reading it
		// back unchanged from row 1 shows that it survived the trip into the backend.
		type(two, R.id.et_reset_password_phone_2, "x/y?z#12");
		type(two, R.id.et_reset_password_code_2, "x/y?z#12");
		click(two, R.id.tv_next_2);
		ResetPasswordThreeActivity three = follow(two, ResetPasswordThreeActivity.class);
		assertEquals("x/y?z#12", backend.users.get(1)[2]);

		// tv_yes finishes the third screen. Passing results down the chain then closes two and
		// one, while the login screen stays open.
		click(three, R.id.tv_yes);
		returnResult(two, three);
		returnResult(one, two);
		assertTrue(one.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void resetPasswordRefusesMismatchAndShortPasswords() {
		Intent intent = new Intent().putExtra("username", "13800000002");
		ResetPasswordTwoActivity two = start(ResetPasswordTwoActivity.class, intent);
		type(two, R.id.et_reset_password_phone_2, "222222");
		// With only the first field filled, the button is disabled.
		assertFalse(two.findViewById(R.id.tv_next_2).isEnabled());
		type(two, R.id.et_reset_password_code_2, "222223");
		click(two, R.id.tv_next_2);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// The entries match but are five characters long, and they are refused with a format
		// toast.
		type(two, R.id.et_reset_password_phone_2, "22222");
		type(two, R.id.et_reset_password_code_2, "22222");
		click(two, R.id.tv_next_2);
		assertEquals("密码输入的格式不正确！", ShadowToast.getTextOfLatestToast());
		// Neither refusal opened a screen or touched row 1's stored password.
		assertNull(shadowOf(two).getNextStartedActivity());
		assertEquals("654321", backend.users.get(1)[2]);
	}
}
