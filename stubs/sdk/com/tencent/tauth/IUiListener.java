// Stand-in for the QQ share SDK (not served by any registry here): only what HomePageActivity uses.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
