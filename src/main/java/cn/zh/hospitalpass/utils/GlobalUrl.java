/*
 * Holds a static quick-login flag that every screen in the process shares.
 */
package cn.zh.hospitalpass.utils;

public class GlobalUrl {
	public static boolean ISQUICKLOGIN = false;// 是否快速登录
}
