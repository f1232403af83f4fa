/*
 * Blocking helpers that run a POST or GET on the calling thread and return the response body as a
 * String, plus a stream-to-bytes reader. doPost appends the same fixed form fields as the
 * asynchronous request classes, including platformRecordId and virtualId when ApplicationHelper
 * holds them. Network and parsing exceptions propagate to the caller instead of being turned into
 * a "fail" result.
 */
package com.ixtalor.sdjjradio.netutils;

import com.ixtalor.sdjjradio.ApplicationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SynDoHttpRequest {
	
	
	/**
	 * The caller's list is changed in place, so it must be non-null and mutable, and it keeps the
	 * added pairs after the call.
	 */
	public static String doPost(String url,List<BasicNameValuePair> postData) throws ClientProtocolException, IOException, Exception{
		
		HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
	    postData.add(new BasicNameValuePair("version","android-v2.3"));
		postData.add(new BasicNameValuePair("product","4"));
		// only add the default terminal when the caller did not pass one
		boolean hasTerminal = false;
		// A "terminal" pair from the caller keeps the default "1" from being added.
		for (BasicNameValuePair pair : postData) {
			if ("terminal".equals(pair.getName())) {
				hasTerminal = true;
			}
		}
		if(!hasTerminal){
		postData.add(new BasicNameValuePair("terminal","1"));}
		if(ApplicationHelper.getApplicationHelper().getPlatformRecordId()!=null){
			postData.add(new BasicNameValuePair("platformRecordId",ApplicationHelper.getApplicationHelper().getPlatformRecordId()));}
		if(ApplicationHelper.getApplicationHelper().getVirtualID()!=null){
			postData.add(new BasicNameValuePair("virtualId",ApplicationHelper.getApplicationHelper().getVirtualID()));}
		postData.add(new BasicNameValuePair("os_type","android"));
        HttpPost httpPost = new HttpPost(url);    
          //设置传送的内容    
         UrlEncodedFormEntity rp= new UrlEncodedFormEntity(postData, "UTF-8");
         httpPost.setEntity(rp);    
         //执行请求操作，并拿到结果（同步阻塞）    
         HttpResponse httpResponse = httpClient.execute(httpPost);  
    //获取响应     
         HttpEntity entity = httpResponse.getEntity();   
         
         // The status code is not checked, so an error page's body is returned like a normal
         // reply.
         return EntityUtils.toString(entity);
	}
	
/**
 * No status check and no extra parameters; the body of any response is returned as text.
 */
public static String doGet(String url) throws ClientProtocolException, IOException,Exception{
		
		HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
	    HttpGet httpGet = new HttpGet(url); 
         HttpResponse httpResponse = httpClient.execute(httpGet); 
         return EntityUtils.toString(httpResponse.getEntity());
	}
	/**
	 * Copies the stream in 2048-byte reads until read returns -1, then closes it. An empty stream
	 * yields an empty array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{  
	    ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
	    byte[] buffer = new byte[1024 * 2];  
	    int len = 0;  
	    while( (len = inStream.read(buffer)) != -1 ){  
	    	outSteam.write(buffer, 0, len);  
	    }  
	    inStream.close();  
	    return outSteam.toByteArray();  
	}  

}
