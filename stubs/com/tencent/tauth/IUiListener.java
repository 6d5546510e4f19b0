// Stand-in for the Tencent QQ SDK: the result listener of QQ calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
