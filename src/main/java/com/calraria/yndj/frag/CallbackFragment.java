/*
 * Holds one callback of a type chosen by each subclass, set from outside and read by subclasses.
 * It is null until set.
 */
package com.calraria.yndj.frag;

public abstract class CallbackFragment<Callback> extends BaseFragment {

	private Callback mCallback;

	public void setCallback(Callback cb) {
		mCallback = cb;
	}

	protected Callback getCallback() {
		return mCallback;
	}
}
