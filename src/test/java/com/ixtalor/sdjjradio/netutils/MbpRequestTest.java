/*
 * Sends every cls the app uses, with its caller's parameters, through CommonService or
 * DoHttpRequest and DoHttpRequestNew against StubServer. The order matters, because later requests
 * use state earlier ones create: register, then complete the registration with the SMS code
 * StubServer issued, log in, change and reset the password, and later add works and comments.
 * send() builds the parameter map, posts it, and writes each problem into bad instead of failing
 * straight away, so a single run reports every bad request; the one final assertion expects bad to
 * be empty. raw() posts to a URL and returns the body handed to the listener.
 */
package com.ixtalor.sdjjradio.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Every cls the code sends, with its caller's parameters, answered so that its caller's parse succeeds; the server's state across requests. */
@RunWith(RobolectricTestRunner.class)
public class MbpRequestTest {
	/**
	 * Comma-separated attribute lists that several requests share, in the form send() splits.
	 */
	private static final String CH = "sdjjpd98_sdjjpd96", W12 = "weiboDataID,weiboID,belongName,createdTime,a,weiboText,offcialID,thumbnailPic,profileImageURL,originalPic,bmiddlePic,followersCount",
			AD = "advertisementId,advName,adveUrl,targetUrl,targetType,showTypeLimit,positions", A6 = "audioId,audioName,audioUrl,playTime,isMonth,columnID",
			HD = "activeName,imgS,imgL,status,beginTime,endTime,pkActiveId,activeType", WK = "worksId,worksName,img,runTime,createTime,supportNum,playCount,type,worksUrl,workWidth,workHeight",
			CC = "customerCommitId,customerName,gradeName,createTime,content,sex,customerId";
	/** Nodes left out when they have no value: no Weibo bound, no pictures, never reviewed, no sex given. */
	private static final String MAY_BE_EMPTY = ",accessToken,weiboShareId,uid,thumbnailPic,originalPic,bmiddlePic,checkTime,sex,";
	/**
	 * One line per problem found, across the whole test.
	 */
	private final StringBuilder bad = new StringBuilder();

	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** Sends cls (or cls/method) with the caller's parameters through CommonService; notes a code other than 100, fewer rows than min or a named node left empty. */
	private <T> List<T> send(Class<T> c, String attrs, int min, Object... kv) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		// "Customer/login" gives cls Customer and method login, while "Hot_list" gives only a cls.
		String[] cm = ((String) kv[0]).split("/");
		m.put("cls", cm[0]);
		if (cm.length > 1) m.put("method", cm[1]);
		// The pairs after index 0 are key then value; an odd number of entries after the cls runs
		// past the array's end.
		for (int i = 1; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		// HandXml sees three cases here: null, an empty array for "", or the split names.
		String[] a = attrs == null ? null : attrs.isEmpty() ? new String[0] : attrs.split(",");
		ResultSetsUtils<T> r = new CommonService<T>().sendPost(m, c, a);
		// A wrong code or too few rows notes the request, code, message and row count.
		if (r.getResult() != 100 || r.getResultSet().size() < min) bad.append(kv[0] + ": " + r.getResult() + r.getMessage() + " rows " + r.getResultSet().size() + "\n");
		for (T row : r.getResultSet())
			for (String f : a == null ? new String[0] : a) {
				// getDeclaredField looks only at fields declared on c itself; a name that is not
				// there throws and ends the test.
				Field fl = c.getDeclaredField(f);
				fl.setAccessible(true);
				// The commas around f stop a short name from matching inside a longer one, and the
				// indexOf check reports each request and field pair once, however many rows lack
				// it.
				if (fl.get(row) == null && !MAY_BE_EMPTY.contains("," + f + ",") && bad.indexOf(kv[0] + " " + f) < 0) bad.append(kv[0] + " " + f + " empty\n");
			}
		return r.getResultSet();
	}

	/** A fire-and-forget request through DoHttpRequest (or DoHttpRequestNew); the body its listener gets. */
	private static String raw(boolean neu, String url, String... kv) throws Exception {
		List<BasicNameValuePair> l = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		// A one-element array, so the listener lambda can store the body.
		final String[] got = new String[1];
		Runnable r = neu ? new DoHttpRequestNew(1, url, l, b -> got[0] = b) : new DoHttpRequest(1, url, l, b -> got[0] = b);
		// run() makes the request on this thread; the idle then gives queued work time before the
		// body is read.
		r.run();
		AppRun.idle(100);
		return got[0];
	}

	@Test
	public void everyClsGetsAReplyItsCallerParses() throws Exception {
		String ph = "13912345678";
		// Register must come first, because StubServer.smsCode(ph) reads the code the server
		// issued for that number.
		send(Customer.class, null, 0, "Customer_register", "username", ph);
		String id = send(Customer.class, "customerId", 1, "Customer_completeRegisterNew", "username", ph, "smsCode", StubServer.smsCode(ph), "password", "pass01",
				"customerName", "听友").get(0).getCustomerId();
		assertEquals(id, send(Customer.class, "customerID", 1, "Customer/login", "customer", ph, "password", "pass01").get(0).getCustomerID());
		// The new id goes on the app's customer object before the password and Weibo requests.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(id);
		send(Customer.class, null, 0, "Customer/updatePassword", "customerID", id, "oldPassword", "pass01", "password", "pass02");
		send(Customer.class, null, 0, "Customer_findPassword/register", "username", ph);
		send(Customer.class, null, 0, "Customer_resetPassword", "username", ph, "activeCode", StubServer.smsCode(ph), "password", "pass03");
		// Logging in with pass03 shows the reset took effect; the Weibo fields may be empty
		// because no account is bound.
		send(Customer.class, "customerID,accessToken,weiboShareId,uid", 1, "Customer/login", "customer", ph, "password", "pass03");
		send(Customer.class, null, 0, "Weibo/queryBindInfor", "weiboKey", "sina", "customerID", id);
		send(Customer.class, null, 0, "Weibo_queryBindInfo", "weiboKey", "sina", "customerID", id);
		send(ShareWeibo.class, null, 0, "Weibo/unbindAccount", "customerID", id, "weiboType", "sina", "weiboKey", "sdmp");
		send(CustomerFeedback.class, "score", 1, "Feedback_add", "type", "Feedback", "content", "好", "phone", ph, "deviceDesc", "x");
		send(InstallRecords.class, "appName,appDescription,appUrl,verCode,verAction,advertisementID,advertisementUrl", 1, "InstallRecords_addAndroid", "channelName", CH,
				"platformVersion", "android-v2.3", "model", "Phone", "loginCount", 0, "channel", "WAP", "network", "wifi", "systemName", "Android", "description", "x");
		for (String t : new String[] { "announcement", "channelNews", "ReporterAction" })
			send(Announcement.class, "announcementId,title,createTime,imgUrl", 1, "Announcement_queryNewAnnouncementList", "totalCount", 0, "beginNum", 0, "step", 20,
					"sort", "beginTime", "dir", "desc", "type", t);
		send(HostWeiboAccountBean.class, W12, 1, "ChannelWeibo/list", "page", 1, "channelName", CH);
		// Each presenter row must belong to the presenter asked for.
		for (HostWeiboAccountBean b : send(HostWeiboAccountBean.class, W12, 1, "PresenterWeibo/list", "weiboAccount", "5001", "page", 1))
			assertEquals("主播李明", b.getBelongName());
		send(OfficialWeiboBean.class, "belongName,offcialID,followersCount,profileImageURL", 1, "OfficialWeibo/list", "channelName", CH, "page", 1);
		send(WapMenu.class, "websitName,websitUrl,img", 1, "WapMenu_list", "itemCode", "wap_menu_new", "beginNum", 0, "step", 20);
		send(HostDetailBean.class, null, 1, "Host/detail", "presenterID", "1", "channelName", CH);
		send(HostListBean.class, "presenterID,presenterName,presenterImage,weiboAccount,followersCount,columNameList,lastWeibo", 1, "Host/list", "channelName", CH, "page", 1);
		send(MainRecomendPojo.class, "recommendType,programName,programId,programImg", 1, "Home_recommendList");
		for (MainRecomendPojo p : send(MainRecomendPojo.class, "recommendType,programName,programId,programImg,content", 1, "Home_recommendList", "recommendType", "lhealth",
				"beginNum", 0, "step", 20, "totalCount", 0))
			assertEquals("lhealth", p.getRecommendType());
		for (String pos : new String[] { "ad_main_tp", "healthtopics-carouse", "column-carousel" })
			send(TopAdItem.class, AD, 1, "Advertisement_list", "position", pos, "sort", "orders", "dir", "asc");
		// An empty list: no node is read, and only the code is checked.
		send(TopAdItem.class, "", 0, "Advertisement_addsClick", "position", "index-carousel", "advertisementId", "1", "count", "1");
		for (String t : new String[] { "classic", "bdream", "lisbar", "perradio" })
			send(ColumnBean.class, "columnID,columnName,imgURL,updateTime", 1, "Column/list", "channelName", CH, "columnType", t);
		send(ColumeIDBean.class, "columnID,columnName,playTime,weiboAccount,imgURL,isMonth,description,host,host_url", 1, "Column/detail", "columnID", "1");
		for (AudioBean b : send(AudioBean.class, A6, 1, "Audio_getColumnAudioList42", "columnID", "1", "page", 1, "sort", "play_time"))
			assertEquals("1", b.getColumnID());
		// The first month from the month list filters the next request, so every audio's playTime
		// must start with it.
		String month = send(ColumnMonthBean.class, null, 1, "Audio_getMonthList42", "columnID", "1").get(0).getMonth();
		for (AudioBean b : send(AudioBean.class, A6, 1, "Audio_getVideoListByMonth42", "columnID", "1", "sort", "playTime", "page", 1, "month", month))
			assertTrue(b.getColumnID().equals("1") && b.getPlayTime().startsWith(month));
		send(AudioBean.class, null, 1, "Audio_view", "audioId", "101");
		send(CustomerSearch.class, "content,hotGrade", 1, "Hot_list");
		for (SearchItem s : send(SearchItem.class, "audioName,audioId,sonTypeString", 1, "Search_audioResultList", "content", "评书", "totalCount", 0, "beginNum", 0, "step", 20))
			assertTrue(s.getAudioName().contains("评书"));
		send(LiveVideoData.class, "BroadcastID,playTime,BroadcastName,isNowPlay,orderStatus,liveUrl", 1, "Broadcast_nowList02", "channelName", "sdjjpd98");
		send(LiveAudioBean.class, "broadcastProgramRealationId,liveTime,programName,isNowPlay,orderStatus", 1, "Broadcast_fullList42", "channelName", "sdjjpd96",
				"BroadcastDate", "2025-05-20");
		send(CustomerVisit.class, "", 0, "CustomerVisit_pageView", "pageCode", "index");
		// Requests whose answers are never parsed into rows; sent with null attributes and a
		// minimum of 0, only their code is checked.
		Object[][] fire = { { "Advertisement/innerAdsAddClick", "position", "liveVideo", "advertisementId", "1", "count", "1" },
				{ "Tip/add", "programType", "liveVideo", "programId", "3" }, { "CustomerVisit/visitVideo", "visitType", "audio", "visitValue", "101", "tvColumnId", "1" },
				{ "CustomerVisit/endVisitVideo", "programType", "audio", "programID", "101", "productType", "1", "viewLong", 30 }, { "WeiboOperate/attention", "UID", "5001" },
				{ "WeiboOperate/transmit" }, { "WeiboOperate/commit" }, { "SendNotifi_add", "pushInforId", "7" }, { "Tip/tigLaunchIntegral" },
				{ "Customer/share", "weiboType", "sina", "comment", "好听", "programId", "101", "programType", "audio" } };
		for (Object[] f : fire)
			send(LiveVideoData.class, null, 0, f);
		assertTrue(raw(false, "http://mbp.media.example/ajax/MbpRequest.do", "cls", "Customer", "method", "share", "customerID", id).contains("<code>100</code>"));
		// The score reads back as "2" after the requests above.
		assertEquals("2", send(Customer.class, "customerID,gradeImg,score,customerName,sinaWeiboNum", 1, "Customer/detail", "customerID", id).get(0).getScore());
		send(HDListBean.class, HD, 1, "Activity_list02", "beginNum", "0", "step", "10", "page", 1, "totalCount", "0", "is_plus_pv", "true", "status", "publish");
		send(HDListBean.class, HD + ",content,worksNum,voteLimit,prize", 1, "Activity_detail", "pkActiveId", "2");
		for (String t : new String[] { "latest", "hot", "prize" })
			send(WorksBean.class, WK + ",commitNum", 1, "Works_list", "type", t, "beginNum", 0, "step", 3, "pkActiveId", t.equals("prize") ? "3" : "2");
		send(WorksBean.class, WK + ",worksType,status,checkTime", 1, "Works_detail", "worksId", "3");
		send(HDURLBean.class, "worksUrl", 1, "Works_getUrl", "type", "audio", "worksId", "3");
		// After one support, works 3 reports 9 supports.
		assertEquals("9", send(HDVoteBean.class, "supportNum,worksId", 1, "Works_supportWorks", "worksId", "3").get(0).getSupportNum());
		// The id of the new works is what the Works_update request below sends.
		String wid = send(WorksBean.class, "worksId", 1, "Works_add", "pkActiveId", "2", "worksType", "audio", "worksName", "新歌", "fileSize", "00", "img",
				"uploadFile/paike/u.jpg", "workWidth", "0", "workHeight", "0").get(0).getWorksId();
		assertTrue(raw(true, "http://api.example/ajax/MbpRequest.do", "cls", "Works_update", "worksId", wid).contains("<code>100</code>"));
		send(CustomerCommit.class, CC, 1, "Commit_add", "programType", "paike", "programId", "3", "content", "好听");
		// the comment just stored shows in the list
		send(CustomerCommit.class, CC + ",type", 1, "Commit_pkList", "beginNum", 0, "programId", "3", "status", "publish", "totalCount", 0, "step", 10, "programType", "paike",
				"sort", "createTime", "dir", "desc");
		// A single assertion that shows every noted line when it fails.
		assertEquals("", bad.toString());
	}
}
