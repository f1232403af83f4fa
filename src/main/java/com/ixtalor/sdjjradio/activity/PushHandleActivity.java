/*
 * Handles a tapped push message: it reads the pushInfor content and pushInfoID extras and finishes
 * itself on every path. When BaseActivity's static instance exists, the push is acted on only if
 * the boolean preference named pushInfoID plus the ID is true. In that case
 * CommonDoBack.addTuiSong is called, BaseActivity.dealPushJump receives the content, and the flag
 * is removed, so tapping the same push again does nothing. Without that instance, both extras are
 * forwarded to a newly started BaseActivity instead.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.pojos.PushBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

public class PushHandleActivity extends Activity {
    public static final String PushID = "PushHandleID";

    private BaseActivity mainActivity;

    private PushBean pushBean;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (BaseActivity.BaseActivityInstanse != null) {
            String content = intent.getStringExtra("pushInfor");
            String pushInfoID = intent.getStringExtra("pushInfoID");
            if (content == null || "".equals(content) || pushInfoID == null || "".equals(pushInfoID)){
                // 传入有误，保护性处理
            } else {
                if (SharedPreUtils.getPreBooleanInfo(BaseActivity.BaseActivityInstanse, "pushInfoID"+pushInfoID)) {
                    // 验证记录，如果记录中存在该唯一值，说明本次打开此页之前没计积分
                    // 如果存在情况，则添加积分 并 删除唯一标记
                    CommonDoBack.addTuiSong(BaseActivity.BaseActivityInstanse, pushInfoID);
                    BaseActivity.BaseActivityInstanse.dealPushJump(content);
                    SharedPreUtils.removePre(BaseActivity.BaseActivityInstanse, "pushInfoID"+pushInfoID);
                }
            }
        } else {

            // The extras are passed on as received, including null, and any checking of them is
            // left to BaseActivity.
            Intent pushIntent = new Intent(this, BaseActivity.class);
            pushIntent.putExtra("pushInfor", intent.getStringExtra("pushInfor"));
            pushIntent.putExtra("pushInfoID", intent.getStringExtra("pushInfoID"));
            startActivity(pushIntent);
        }
        // Called on every branch, so this activity never remains on screen or in the back stack.
        finish();
    }

    private void pushAddScore(String pushId) {


    }



    Handler dealFragment = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 triggers the jump; every message still goes to the default
            // handling afterwards.
            if (msg.what == 1) {
                gotoFragmentByPushBean(mainActivity, pushBean);
            }
            super.handleMessage(msg);
        }
    };


    /***
     * 用于推送跳转操作
     *
     *
     */
    public static void gotoFragmentByPushBean(Activity mainActivity, PushBean pushBean) {
        // The mainActivity argument is not used; the jump goes through the static BaseActivity
        // instance with the push's URL string, so that instance must be non-null when this is
        // called.
        BaseActivity.BaseActivityInstanse.dealPushJump(pushBean.getUrlString());
    }

    public static void gotoFragmentByTwoDimension(BaseActivity mainActivity, PushBean pushBean) {
    }
}
