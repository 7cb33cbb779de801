// Stand-in for the WeChat share SDK (not served by any registry here): only what HomePageActivity uses.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
