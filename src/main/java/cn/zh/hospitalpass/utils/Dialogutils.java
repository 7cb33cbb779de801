/*
 * Shows a title-less dialog built from a layout and keeps it in the static field, so callers and
 * tests can reach its views and dismiss it later.
 */
package cn.zh.hospitalpass.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class Dialogutils {
	public static Dialog dialog;

	/**
	 * 显示对话框
	 * 
	 * @param type
	 *            1：等待对话框，只能由程序关闭；2：分享对话框，用户也可关闭
	 */
	public static void showDialog(Context context, int layoutId, int type) {
		// Each call replaces the field without dismissing any earlier dialog.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.setCancelable(type == 2);
		dialog.setCanceledOnTouchOutside(type == 2);
		dialog.show();
	}
}
