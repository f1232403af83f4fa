// Stand-in for Baidu kirin's update-check listener.
package com.baidu.kirin;

import java.util.HashMap;

import com.baidu.kirin.objects.KirinCheckState;

public interface CheckUpdateListener {
	void checkUpdateResponse(KirinCheckState state, HashMap<String, String> info);
}
