/*
 * Base for the Robolectric tests. Before each test it starts a fresh backend and points the JVM's
 * HTTP proxy settings at it, so the app's plain http requests reach that backend; after each test
 * it stops the backend. The helpers drive screens as a user would. waitUntil polls while idling
 * the main looper, because Volley delivers its replies on the main thread.
 */
package cn.zh.hospitalpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.zh.hospitalpass.utils.GlobalUrl;

// 测试的共同部分: 每个测试一个新的后端替代品, 代理设置指向它
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// The proxy port is read back from the backend rather than fixed here.
		backend = new Backend(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// The flag is static, so a quick-login test would otherwise leave it set for later tests
		// in the same JVM.
		GlobalUrl.ISQUICKLOGIN = false;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// 等待上一个界面打开的界面, 并启动它
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Passing the same intent to start() keeps every extra the app put on it.
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static Intent next(Activity from) {
		// A one-element array lets the lambda keep the intent it takes off Robolectric's queue.
		// getNextStartedActivity removes that intent, so a second call would not return it.
		Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void waitUntil(BooleanSupplier condition) {
		// Polls for at most 10 seconds; fail() throws, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	// 从登录界面登录, 进入首页
	protected HomePageActivity login(String username, String password) {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.et_username, username);
		type(main, R.id.et_userpassword, password);
		click(main, R.id.bt_login);
		return follow(main, HomePageActivity.class);
	}
}
