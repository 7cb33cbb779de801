/*
 * Wraps the private "userInfo" preferences file. Missing keys read as false or an empty string.
 * Every setter writes synchronously through commit(), and clear() removes all saved keys at once.
 */
package cn.zh.hospitalpass.utils;

import android.content.Context;
import android.content.SharedPreferences;

// 保存在SharedPreferences中的登录信息
public class UserInfo {
	private SharedPreferences sp;

	public UserInfo(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public boolean getBooleanInfo(String key) {
		return sp.getBoolean(key, false);
	}

	public String getStringInfo(String key) {
		return sp.getString(key, "");
	}

	public void setUserInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setUserInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
