// Stand-in for the WeChat share SDK (not served by any registry here): only what HomePageActivity uses.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;// 0：聊天界面，1：朋友圈
	}
}
