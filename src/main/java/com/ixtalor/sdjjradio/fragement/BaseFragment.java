/*
 * Base for the home tabs' fragments. A listener set from outside runs on every onResume, and
 * onKeyDown is a default that handles no key.
 */
package com.ixtalor.sdjjradio.fragement;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

//首页各 Tab 的 Fragment 基类
public class BaseFragment extends Fragment {
	/**
	 * Per-subclass tag, since getClass returns the runtime subclass.
	 */
	protected String TAG = getClass().getSimpleName();
	private OnFragmentVisibleListener onFragmentVisibleListener;

	public interface OnFragmentVisibleListener {
		public void showed();
	}

	public void setOnFragmentVisibleListener(OnFragmentVisibleListener listener) {
		this.onFragmentVisibleListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (onFragmentVisibleListener != null) {
			onFragmentVisibleListener.showed();
		}
	}

	//返回 true 表示已处理按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
