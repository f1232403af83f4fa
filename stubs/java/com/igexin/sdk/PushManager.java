// Stand-in for Getui's PushManager (push service): no push server; a message reaches the app as the broadcast "com.igexin.sdk.action.sdjjpd" with extras action=10001, payload (bytes), taskid, messageid.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private boolean initialized;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		initialized = context != null;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return initialized && taskid != null && messageid != null;
	}
}
