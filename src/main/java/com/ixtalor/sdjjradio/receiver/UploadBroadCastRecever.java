/*
 * Tracks chunked uploads from progress broadcasts. Each broadcast records its chunk number under
 * the database id and reads the uploaded count stored under the work id. When that count reaches
 * the file length, or the work is an image, the work is marked uploaded and a descriptor XML is
 * posted to the upload server. Progress is re-broadcast as "uploadProcess" on every call. The XML
 * request's callback drops the finished head of the application's upload queue and starts the next
 * item, or clears the uploading flag when the queue is empty.
 */
package com.ixtalor.sdjjradio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DoHttpRequestNew;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.HD_MyHdObj;
import com.ixtalor.sdjjradio.utils.MD5Tool;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.UploadTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UploadBroadCastRecever extends BroadcastReceiver {

	public static boolean isexit = false;
	/**
	 * Chunk numbers received per database id; it is static, so it lasts across broadcasts for the
	 * process, and nothing here clears it.
	 */
	public static HashMap<Long, ArrayList<Integer>> map = new HashMap<Long, ArrayList<Integer>>();
	int num = 1;

	@Override
	public void onReceive(final Context context, Intent intent) {

		long length = intent.getExtras().getLong("filelength");
		long idofdatabase = intent.getExtras().getLong("idOfDatabase");
		int fileNumber = intent.getExtras().getInt("filesnumber");
		String hdkind = intent.getExtras().getString("hdkind");
		String realname = intent.getExtras().getString("realname");
		String activityid = intent.getExtras().getString("activityid");
		String workId = intent.getExtras().getString("workId");
		String filePath = intent.getExtras().getString("filePath");

		if (map.containsKey(idofdatabase)) {
			map.get(idofdatabase).add(fileNumber);
		} else {
			ArrayList<Integer> arr = new ArrayList<Integer>();
			arr.add(fileNumber);
			map.put(idofdatabase, arr);
		}
		
		// The stored value is a comma-separated list whose last entry is the count: "1,2,3" gives
		// 3, and an empty string gives 0.
		String hasUploadNum = SharedPreUtils.getPreStringInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(), workId);
		String[] uploadArray = hasUploadNum.split(",");
		int hasUpload="".equals(hasUploadNum) ? 0 : Integer.parseInt(uploadArray[uploadArray.length-1]);
		
		// length is compared as a chunk count here and is later written as pageCount; image work
		// finishes on its first broadcast whatever the count.
		if ( hasUpload>= length||hdkind.endsWith("image")) {
			SharedPreferences isUploaded = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences("isUploaded", 0);
			isUploaded.edit().putBoolean(idofdatabase + "", true).commit();
			// 发xml
			 startsendxml(hdkind, realname, activityid, workId, length,filePath,hasUpload);
			Toast.makeText(ApplicationHelper.getApplicationHelper().getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
		}

		Intent intent1 = new Intent("uploadProcess");
		intent1.putExtra("idOfDatabase", idofdatabase);
		intent1.putExtra("filelength", length);
		intent1.putExtra("workId", workId);
		intent1.putExtra("hdkind", hdkind);
		// Without a stored count, progress falls back to how many broadcasts arrived for this id,
		// duplicates included.
		if ("".equals(hasUploadNum)) {
			intent1.putExtra("complete", map.get(idofdatabase).size());
		}else {
			intent1.putExtra("complete", hasUpload);
		}

		ApplicationHelper.getApplicationHelper().getApplicationContext().sendBroadcast(intent1);

	}

	private void startsendxml(String type, String name, String activityid, String workId, long length, String filePath,int hasUpload) {

		String filename = "";
		// Image work returns before any request, so no callback runs for it. A type that matches
		// none of the checks leaves filename empty, giving "workId@" in the XML.
		if (type.contains("image")) {
				return;
		} else if (type.contains("video")) {
			filename = name + ".mp4";
		} else if (type.contains("audio")) {
			filename = name + ".mp3";
		} else if(type.contains("pic")){
			filename = name + ".jpg";
		}
		File file=new File(filePath);
		// The XML carries this file's MD5, sets both fileSize and pageCount to length, and sets
		// finishCount to the stored count.
		String md5 = MD5Tool.getFileMD5(file);
		String xml = "< file desc='description'>"
				+ "<source>Android</source>"
				+ "<version>android-v2.3</version>"
				+ "<date>" + new Date().getTime()+ "</date>"
				+ "<customerID>"+ ApplicationHelper.getApplicationHelper().getCustomerId() + "</customerID>"
				+ "<activityID>" + activityid + "</activityID>"
				+ "<workID>" + workId + "</workID>" 
				+ "<workType>"+ type + "</workType>" 
				+ "<fileName>"+ workId + "@" + filename + "</fileName>" 
				+ "<fileSize>"+ length + "</fileSize>" 
				+ "<pageSize>102400</pageSize>" 
				+ "<pageCount>"+ length + "</pageCount>" 
				+ "<offset>20480000</offset>" 
				+ "<finishCount>"+ hasUpload + "</finishCount>"
				+ "<MD5>"+md5+"</MD5>"
				+ "< /file>";

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("fileType", type));
		postData.add(new BasicNameValuePair("filename", name + ".xml"));
		postData.add(new BasicNameValuePair("filebegin", "1"));
		postData.add(new BasicNameValuePair("endXml", xml));
		
		// Runs on the shared thread pool; the callback receives the server's reply, which it does
		// not inspect.
		DoHttpRequestNew sendXmlRequest = new DoHttpRequestNew(DoHttpRequestNew.POST, "http://upload.example/ajax/UploadFileRequest.do", postData, new HD_SendXmlCallBackListener());
		ThreadPoolUtils.execute(sendXmlRequest);
	}

	class HD_SendXmlCallBackListener implements DoHttpRequestNew.CallbackListener {

		@Override
		public void callBack(String result) {
			// Index 0 is taken as the work that just finished, so the queue must hold items in
			// upload order.
			if (ApplicationHelper.getApplicationHelper().getUploadFileList().size() > 0) {
				ApplicationHelper.getApplicationHelper().getUploadFileList().remove(0);
			}
			if (ApplicationHelper.getApplicationHelper().getUploadFileList().size() > 0) {
				HD_MyHdObj myHdObj = ApplicationHelper.getApplicationHelper().getUploadFileList().get(0);
				UploadTools up1 = new UploadTools();
				// Clears the pause flag of the next work id before its upload starts.
				SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), myHdObj.getWorkId()+"pauseUpload", false);
				// Kind 1 uploads as video (.mp4), 2 as audio (.mp3) and 0 as pic (.jpg); any other
				// kind starts nothing and leaves the uploading flag as it was.
				if (1==myHdObj.getKind()) {
					up1.cutFileUpload(myHdObj.getUuid(), ApplicationHelper.getApplicationHelper().getApplicationContext(), ".mp4", myHdObj.getFilePath(), myHdObj.getIdOfDatabase(),"video",myHdObj.getActivityId(),myHdObj.getWorkId());
				}else if (2==myHdObj.getKind()) {
					up1.cutFileUpload(myHdObj.getUuid(), ApplicationHelper.getApplicationHelper().getApplicationContext(), ".mp3", myHdObj.getFilePath(), myHdObj.getIdOfDatabase(),"audio",myHdObj.getActivityId(),myHdObj.getWorkId());
				}else if (myHdObj.getKind()== 0) {
					up1.cutFileUpload(myHdObj.getUuid(), ApplicationHelper.getApplicationHelper().getApplicationContext(), ".jpg", myHdObj.getFilePath(), myHdObj.getIdOfDatabase(),"pic",myHdObj.getActivityId(),myHdObj.getWorkId());
				}

			}else {
				ApplicationHelper.setUploading(false);
			}
		}
	}
}
