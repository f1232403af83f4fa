/*
 * Shows a toast, mapping a length constant or a millisecond count to the platform's short or long
 * toast.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.Context;
import android.widget.Toast;

public class ToaskShow {
	//duration 为 Toast.LENGTH_SHORT/LONG 或毫秒数，超过 2 秒按长提示
	public static void showToast(Context context, String text, int duration) {
		// LENGTH_LONG or 3000 gives a long toast; LENGTH_SHORT, 1500 or any other value up to 2000
		// gives a short one.
		Toast.makeText(context, text, duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
