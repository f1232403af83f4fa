/*
 * Records and reports listening activity. addVisit stores a local visit record in the "wltDynamic"
 * preferences, while updateVisit and addLoadLog build request maps and hand them to
 * DataLoadAsyncTask, which sends them in the background.
 */
package com.ixtalor.sdjjradio.netutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CustomerVisitService<T> {

    public void addVisit(Context context, String contentType, Object entity) {
        String playTime = "2014-6";
        AudioBean audioBean=(AudioBean)entity;
        // entity must be an AudioBean or null, or the cast above throws. Nothing is stored when it
        // is null or its id is missing or the text "null"; a non-numeric id makes parseInt throw.
        if(audioBean==null||audioBean.getAudioId()==null||"null".equals(audioBean.getAudioId()));
        else{
            int programId = Integer.parseInt(audioBean.getAudioId());
            String programName = audioBean.getAudioName();
            String channelName = audioBean.getColumnName();

            String isMounth = audioBean.getIsMonth();
            // playTime keeps its fixed default unless isMonth is "1".
            if("1".equals(isMounth)){
                playTime = audioBean.getPlayTime();
            }
            String channelId = audioBean.getColumnID();

            if (programId <= 0) {
                PrintLog.printError("CustomerVisitService", "programId参数为" + programId + "异常");
                return;
            }

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int monthInt = calendar.get(Calendar.MONTH) + 1;	//MONTH取值从0-11
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sP.edit();
            String customerId = ApplicationHelper.getApplicationHelper().getCustomerId();
            // A null or empty id becomes "-1" in both the stored record and the shared helper.
            if (customerId == null || "".equals(customerId)) {
                customerId = "-1";
                ApplicationHelper.getApplicationHelper().setCustomerId("-1");
            }

            // There is one entry per program, so a later visit to the same programId overwrites
            // the earlier one. The fields are joined with '_' and end with the current time in
            // milliseconds.
            ed.putString("visit_" + programId,

                    contentType + "_"
                            + programName + "_"
                            + channelName + "_"
                            + playTime + "_"
                            + isMounth + "_"
                            + customerId + "_"
                            + channelId + "_"
                            + calendar.getTime().getTime()
            );
            ed.commit();
        }

    }


    /**
     * Rejects a null contentType or a programId of zero or less with a log and no request.
     * Otherwise it sends a CustomerVisit_updateLastVisit request whose parsed result goes to the
     * listener. With no page type, a FAILURE result shows no prompt, while a network error still
     * opens the retry popup.
     */
    public void updateVisit(Context context, String contentType, int programId, Class<T> pojoObj, DataLoadAsyncTask.OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {
        if (contentType == null) {
            Log.e("CustomerVisitService", "visitType参数为null");
            return;
        }

        if (programId <= 0) {
            Log.e("CustomerVisitService", "programId参数为" + programId + "异常");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cls", "CustomerVisit_updateLastVisit");
        params.put("contentType", contentType);
        params.put("programId", programId);

        DataLoadAsyncTask<T> dataLoadAsyncTask = new DataLoadAsyncTask<T>(context, params, pojoObj, null, null, dataLoadedSuccessListener);
        dataLoadAsyncTask.execute();


    }

    /**
     * Sends a CustomerVisit_uploadLog request with no entity class, node names or listener, so the
     * reply only passes through DataLoadAsyncTask's own result handling.
     */
    public void addLoadLog(Context context, String mediaURL, int viewLength, String log) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cls", "CustomerVisit_uploadLog");
        params.put("mediaURL", mediaURL);
        params.put("log", log);
        params.put("viewLength", viewLength);
        new DataLoadAsyncTask<T>(context, params, null, null, null).execute();

    }
}
