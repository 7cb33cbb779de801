/*
 * Creates one Volley request queue when the app process starts, before any activity runs, and
 * hands that same queue to every screen through getHttpQueue.
 */
package cn.zh.hospitalpass.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
	private static RequestQueue queues;// 全局的请求队列

	@Override
	public void onCreate() {
		super.onCreate();
		queues = Volley.newRequestQueue(getApplicationContext());
	}

	public static RequestQueue getHttpQueue() {
		return queues;
	}
}
