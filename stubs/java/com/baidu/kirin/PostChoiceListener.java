// Stand-in for Baidu kirin's listener for the user's answer to an update prompt.
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
	void PostUpdateChoiceResponse(JSONObject choice);
}
