/*
 * Runs the whole app by hand under Robolectric. It keeps its own stack of activity controllers,
 * because no real activity manager starts or finishes screens here. After each scripted step it
 * pumps the main looper for a while, builds every activity the top one starts, tears down those
 * that finish, and hands their results to the activities that started them. After that, it prints
 * every visible text view and saves a screenshot of the screen on top.
 */
package cn.zh.hospitalpass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 在本机启动应用: Robolectric 按清单启动 MainActivity, 后端替代品在进程内启动, 代理设置指向它。
 * 每一步之后打印当前界面并保存截图 target/screen-N.png。步骤由 -Dsteps 给出, 以分号分隔:
 * type 控件id 文字; click 控件id; item 控件id 位置; back
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * These three lists run in parallel. Index i holds an activity's controller, the request code
	 * it was started with (-1 when no result is wanted) and the activity that started it (null for
	 * the launch screen). push adds to all three, and follow removes from all three at the same
	 * index.
	 */
	private final List<ActivityController<?>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Activity> parents = new ArrayList<>();
	/**
	 * Counts the toasts already printed, so that show prints a toast only when one newer than the
	 * last step appeared.
	 */
	private int toasts = 0;

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port. The proxy port property is then read from the
		// bound address.
		Backend backend = new Backend(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// The manifest's launch intent names the root activity, which gets request code -1 and no
		// parent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.zh.hospitalpass");
		push(classOf(launch), launch, -1, null);
		show(0, "start");
		// With no steps property, split gives a single empty string, which the trim check skips,
		// so only the start screen is shown.
		String[] steps = System.getProperty("steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			if (!steps[i].trim().isEmpty()) {
				// The limit of 3 keeps spaces inside typed text: "type et_a x y" gives {type,
				// et_a, "x y"}.
				step(steps[i].trim().split(" ", 3));
				show(i + 1, steps[i].trim());
			}
		}
		backend.stop();
	}

	private void push(Class<?> type, Intent intent, int requestCode, Activity parent) {
		// setup() takes the new activity through create, start, resume and visible. asSubclass
		// throws if the intent names a class that is not an Activity.
		stack.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
		requestCodes.add(requestCode);
		parents.add(parent);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private View find(String name) {
		// Ids are looked up by name in the app package at run time. A showing dialog that holds
		// the id wins over the activity, so buttons inside an open dialog can be reached.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "cn.zh.hospitalpass");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
			return dialog.findViewById(id);
		}
		return top().findViewById(id);
	}

	private void step(String[] words) throws Exception {
		// A type step with no text after the id clears the field.
		if (words[0].equals("type")) {
			((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
		} else if (words[0].equals("click")) {
			find(words[1]).performClick();
		} else if (words[0].equals("item")) {
			AdapterView<?> list = (AdapterView<?>) find(words[1]);
			int position = Integer.parseInt(words[2]);
			// The item view is built afresh from the adapter with no recycled view, and the
			// position also serves as the item id passed to the listener.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		} else if (words[0].equals("back")) {
			// Activity tracks the back key on the down event and acts on the up event, so both
			// events are sent.
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			System.out.println("unknown step: " + String.join(" ", words));
		}
		// 等待网络应答, 跟随打开和关闭的界面; 两次返回键要在2秒内
		long end = System.currentTimeMillis() + (words[0].equals("back") ? 300 : 1500);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			Thread.sleep(20);
		}
	}

	private void follow() {
		if (stack.isEmpty()) {
			return;
		}
		// 新界面由最上面的界面打开
		IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
		// An intent with no component, such as a share, names no class to build, so it is only
		// printed, and the scan for finishing activities still runs.
		if (started != null && started.intent.getComponent() == null) {
			System.out.println("handed to another app: " + started.intent + " " + started.intent.getExtras());
		} else if (started != null) {
			// Returns right after the push, so one change is handled per round.
			push(classOf(started.intent), started.intent, started.requestCode, top());
			return;
		}
		// Only the lowest finishing activity is removed in a round. Any others are caught in later
		// rounds.
		for (int i = 0; i < stack.size(); i++) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				stack.remove(i).pause().stop().destroy();
				int requestCode = requestCodes.remove(i);
				Activity parent = parents.remove(i);
				// A result is delivered only for a request code of 0 or more, and only while the
				// parent is still on the stack. If the parent was already removed, nothing is
				// delivered.
				if (requestCode >= 0 && controllerOf(parent) != null) {
					shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				return;
			}
		}
	}

	private Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : stack) {
			// Compares by identity, so the match is the exact activity object held by a
			// controller.
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	private void show(int number, String step) throws Exception {
		System.out.println("\n## " + step);
		if (stack.isEmpty()) {
			System.out.println("(the app has closed)");
			return;
		}
		View root = top().getWindow().getDecorView().getRootView();
		System.out.println("== " + top().getClass().getSimpleName());
		print(root);
		// When a dialog is showing, root moves to the dialog's window, so the saved image shows
		// the dialog alone.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			root = dialog.getWindow().getDecorView();
			print(root);
		}
		// shownToastCount grows over the whole run. If one step showed several toasts, only the
		// latest is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Each side is at least 1 because createBitmap rejects a zero size, for example for a view
		// that has not been laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws.
		String file = "target/screen-" + number + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private void print(View view) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Views without a positive id, such as NO_ID (-1), print as "-".
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
			// The hint is printed only while the text is empty.
			String hint = text.getText().length() == 0 && text.getHint() != null ? " (" + text.getHint() + ")" : "";
			System.out.println("  " + name + ": " + text.getText() + hint + (view.isEnabled() ? "" : " [disabled]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
