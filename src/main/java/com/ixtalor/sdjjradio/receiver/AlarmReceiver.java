/*
 * Reacts to a scheduled broadcast by asking the recommendation fragment's shared instance to
 * reload its live programme list. It also has a routine that turns a JSON push payload into a
 * notification. The nested "aps" object supplies the text, url and id, which are saved to shared
 * preferences and passed as extras to BaseActivity when the notification is tapped.
 */
package com.ixtalor.sdjjradio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.RecomFragment;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {
	public static Boolean  hasReceiver=false;
	private static  NotificationManager pushNotification;
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("收到广播");
		PrintLog.printInfor("AlarmReceiver","收到广播,更新节目单");
		// Relies on RecomFragment.inStance already being set when the broadcast arrives; the
		// receiver keeps no fragment reference of its own.
		RecomFragment.inStance.getLiveList();
	}

	public void createPushNotification(Context context, String pushContent) {
		pushNotification = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.weixin;
		// FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
		notification.flags = Notification.FLAG_NO_CLEAR;
		String alert="";
		String pushUrl="";
		String pushInfoID="";
		// The keys are read in order, so a missing key stops parsing there and every later field
		// stays an empty string. In that case nothing is stored and no notification is posted.
		try{
			JSONObject json=new JSONObject(pushContent);
			alert=json.optString("aps");
			// The "aps" value is a JSON string nested inside the payload, so it is parsed a second
			// time to reach alert, url and d.
			JSONObject alertjson = new JSONObject(alert);
			alert=alertjson.getString("alert");
			pushUrl=alertjson.getString("url");
			pushInfoID=alertjson.getString("d");
		}catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Stores a per-id marker plus the latest id and url; the single-value keys therefore keep
		// only the most recent push.
		SharedPreUtils.setBooleanToPre(context, "pushInfoID"+pushInfoID,true);
		SharedPreUtils.setStringToPre(context, "pushInfoID",pushInfoID);
		SharedPreUtils.setStringToPre(context, "pushInfor",pushUrl);
		Intent pushIntent = new Intent(context,
				BaseActivity.class);
		pushIntent.putExtra("pushInfor", pushUrl);
		pushIntent.putExtra("pushInfoID", pushInfoID);
		// 设置PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, and notify id 1 replaces any earlier push, so only the newest push is shown and
		// opened.
		notification.setLatestEventInfo(context, "鲸彩",
				alert, contentIntent);
		// 把Notification传递给NotificationManager
		pushNotification.notify(1, notification);
	}
}
