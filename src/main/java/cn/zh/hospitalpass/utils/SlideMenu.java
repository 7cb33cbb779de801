/*
 * Shows or hides its first child, the menu, by visibility; the menu starts hidden once inflation
 * ends. GONE also frees the menu's space, and any state other than VISIBLE counts as the main
 * screen showing.
 */
package cn.zh.hospitalpass.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// 左侧可展开折叠的侧边栏：第一个子控件是菜单，第二个是主界面
public class SlideMenu extends LinearLayout {
	private View menu;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menu = getChildAt(0);
		closeMenu();
	}

	public boolean isMainScreenShowing() {
		return menu.getVisibility() != View.VISIBLE;
	}

	public void openMenu() {
		menu.setVisibility(View.VISIBLE);
	}

	public void closeMenu() {
		menu.setVisibility(View.GONE);
	}
}
