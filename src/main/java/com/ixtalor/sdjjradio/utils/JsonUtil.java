/*
 * Turns JSON response strings into beans: a friendship check, comment and repost lists, and an
 * error bean. The two list parsers share one shape: a missing or null array key returns null, each
 * array item becomes a bean, and the response's "total_number" is stored in a static field as a
 * side effect. The list and error parsers print and swallow parse errors, so callers get whatever
 * was built before the failure rather than an exception.
 */
package com.ixtalor.sdjjradio.utils;

import com.ixtalor.sdjjradio.pojos.ErrorCodeBean;
import com.ixtalor.sdjjradio.pojos.WeiComListBean;
import com.ixtalor.sdjjradio.pojos.WeiRepListBean;
import com.ixtalor.sdjjradio.pojos.WeiboUserbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博列表原始数据格式返回处理json工具类
 */
public class JsonUtil {
	/**
	 * Written by getListComment and getListRep from "total_number"; being static, each call
	 * overwrites the value left by the previous response, and each stays null until one is first
	 * read.
	 */
	public static String repost_Number,comment_Number;

	/**
	 * 判断 同时关注
	 * @param JsonString
	 * @return
	 * @throws JSONException
	 */
	public static boolean getFollowedBy(String JsonString) throws JSONException{
		JSONObject json = new JSONObject(JsonString);//解析json
		boolean followedby;
		// Returns false when "target" is absent or JSON null; malformed input, or a "target"
		// without "followed_by", throws JSONException to the caller, since this method has no
		// catch.
		if(json.isNull("target")){
			followedby=false;
		}else{
			JSONObject friendshipsjson = json.getJSONObject("target");
			followedby=friendshipsjson.getBoolean("followed_by");
		}
		return followedby;
		
	}
	@SuppressWarnings({ "static-access", "unchecked", "rawtypes" })
	public static List<WeiComListBean> getListComment(String JsonString)throws Exception {
		List<WeiComListBean> mLists = new ArrayList<WeiComListBean>();
		try {
			JSONObject json = new JSONObject(JsonString);//解析json
			if(json.isNull("comments")){
				// A null return means the response had no "comments" key, which callers must tell
				// apart from the empty list returned for an empty array.
				return mLists=null;
			}else{
				JSONArray messageTagArray = json.getJSONArray("comments");//取出相应key值解析
				// Read before the items are parsed, so comment_Number is updated even when a later
				// item fails.
				comment_Number= json.getString("total_number");
				if(messageTagArray==null){
					return mLists=null;
				}else{
					for(int i = 0; i < messageTagArray.length(); i++) {
						JSONObject commdentjson = messageTagArray.getJSONObject(i);//一条微博
						String text= commdentjson.getString("text");
						String created_at= commdentjson.getString("created_at");
						// Each item needs text, created_at and a user with name and
						// profile_image_url; the first missing key ends the loop through the catch
						// below, leaving the beans already added in place.
						JSONObject user=commdentjson.getJSONObject("user");
						String name= user.getString("name");
						String profile_image_url= user.getString("profile_image_url");
						WeiComListBean WList = new WeiComListBean() ;//将数据放入javabean中
						WList.setText(text);
						WList.setCreated_at(created_at);
						WeiboUserbean weiboUser = new WeiboUserbean();
						weiboUser.setName(name);
						weiboUser.setProfile_image_url(profile_image_url);
						WList.setUser(weiboUser);
						mLists.add(WList);
					}

				}

			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		// On success this holds one bean per array item in array order; after a caught failure it
		// is the partial list.
		return mLists;
	}
	
	@SuppressWarnings({ "static-access", "unchecked", "rawtypes" })
	public static List<WeiRepListBean> getListRep(String JsonString)throws Exception {
		List<WeiRepListBean> mLists = new ArrayList<WeiRepListBean>();
		try {
			JSONObject json = new JSONObject(JsonString);//解析json
			if(json.isNull("reposts")){
				return mLists=null;
			}else{
				JSONArray messageTagArray = json.getJSONArray("reposts");
				// Read before the items are parsed, so repost_Number is updated even when a later
				// item fails.
				repost_Number= json.getString("total_number");
				if(messageTagArray==null){
					return mLists=null;
				}else{
					for(int i = 0; i < messageTagArray.length(); i++) {
						JSONObject repostjson = messageTagArray.getJSONObject(i);//一条微博
						String content= repostjson.getString("text");
						String created_at= repostjson.getString("created_at");
						JSONObject userjson=repostjson.getJSONObject("user");
						// Reposts take the user's screen_name, whereas comments take name.
						String screen_name= userjson.getString("screen_name");
						String profile_image_url= userjson.getString("profile_image_url");
						WeiRepListBean WList = new WeiRepListBean() ;
						WList.setContent(content);
						WList.setCreated_at(created_at);
						WList.setProfile_image_url(profile_image_url);
						WList.setScreen_name(screen_name);
						mLists.add(WList);
					}

				}

			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return mLists;
	}

	@SuppressWarnings("unused")
	public static ErrorCodeBean getError(String JsonString)throws Exception {
		ErrorCodeBean error = new ErrorCodeBean();
		try {
			JSONObject json = new JSONObject(JsonString);//解析json
			// Both keys are read before either setter runs, so if either is missing the bean is
			// returned with neither setter called instead of half filled.
			String error_code= json.getString("error_code");
			String errors= json.getString("error");
			error.setError(errors);
			error.setError_code(error_code);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}



}
