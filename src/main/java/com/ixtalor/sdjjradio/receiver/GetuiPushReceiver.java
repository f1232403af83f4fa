/*
 * Handles push SDK broadcasts by action code: a payload message is acknowledged to the push
 * service and, if it carries data, turned into a prompt, while a client-id message is only logged.
 * The payload is JSON whose "aps" string holds alert text, a url and an id "d". With no live
 * BaseActivity instance, the prompt is a system notification that opens BaseActivity; otherwise a
 * dialog on that activity lets the user follow the url at once. In both cases the id and url are
 * first saved to shared preferences.
 */
package com.ixtalor.sdjjradio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver {
    private static  NotificationManager pushNotification;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // 10001 carries a pass-through payload with task and message ids, and 10002 carries the
        // client id assigned by the push service; any other action value is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                // taskid and messageid identify this delivery and are echoed back in the receipt
                // sent below.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

			// 向个推服务器发送回执，传入taskid和messageid，返回true反馈成功，false反馈失败
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset before JSON parsing.
                    String data = new String(payload);
                    createPushNotification(context,data);
                    Log.d("GetuiSdkDemo", "Got Payload:" + data);
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.e("GetuiSdkDemo", cid);
                break;

            default:
                break;
        }
    }

    public void createPushNotification(Context context, String pushContent) {
        pushNotification = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.weixin;
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        try{
            JSONObject json=new JSONObject(pushContent);
            String alert=json.optString("aps");
            JSONObject alertjson = new JSONObject(alert);
            alert=alertjson.getString("alert");
            // url and d use optString, so a missing key yields "" instead of ending parsing; alert
            // uses getString and must be present.
            String pushUrl=alertjson.optString("url");
            String pushInfoID=alertjson.optString("d");
            // Preferences are written before either branch, so a later NumberFormatException still
            // leaves the id and url stored with no notification shown.
            SharedPreUtils.setBooleanToPre(context, "pushInfoID"+pushInfoID,true);
            SharedPreUtils.setStringToPre(context, "pushInfoID",pushInfoID);
            SharedPreUtils.setStringToPre(context, "pushInfor",pushUrl);
            if (BaseActivity.BaseActivityInstanse==null) {
                // The id parsed as an int is both request code and notification id. With d = "42",
                // notification 42 replaces an earlier push with id 42, while different ids stack.
                // Flags 0 means an existing PendingIntent with the same request code and intent is
                // returned with its original extras.
                Intent pushIntent = new Intent(context,
                        BaseActivity.class);
                pushIntent.putExtra("pushInfor", pushUrl);
                pushIntent.putExtra("pushInfoID", pushInfoID);
                // 设置PendingIntent
                PendingIntent contentIntent = PendingIntent.getActivity(
                        context, Integer.parseInt(pushInfoID), pushIntent ,0);
                notification.setLatestEventInfo(context, "鲸彩",
                        alert, contentIntent);
                // 把Notification传递给NotificationManager
                pushNotification.notify(Integer.parseInt(pushInfoID), notification);
            }else if (null!=pushInfoID&&null!=pushContent) {
                // Tapping 去看看 records the push with addTuiSong, follows the url in the live
                // activity, then deletes the three preference keys written above; 取消 leaves them
                // in place.
                CommonUtils.getBuilder(BaseActivity.BaseActivityInstanse).setTitle("鲸彩").setCancelable(true)
                        .setMessage(alert)
                        .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CommonDoBack.addTuiSong(BaseActivity.BaseActivityInstanse, pushInfoID);
                                BaseActivity.BaseActivityInstanse.dealPushJump(pushUrl);
                                SharedPreUtils.removePre(BaseActivity.BaseActivityInstanse,"pushInfoID"+pushInfoID);
                                SharedPreUtils.removePre(BaseActivity.BaseActivityInstanse,"pushInfoID");
                                SharedPreUtils.removePre(BaseActivity.BaseActivityInstanse,"pushInfor");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        }catch (JSONException e) {
            // Both parse failures are only logged, and the method then returns without any prompt.
            e.printStackTrace();
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }
}
