// Stand-in for the QQ share SDK (not served by any registry here): only what HomePageActivity uses.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	/**
	 * Takes only a message. The real UiError also carries an error code and an error detail.
	 */
	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
