// Stand-in for the afinal library: the request callback. FinalHttp calls every method on the
// main thread; onSuccess gets the response body as a String.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
