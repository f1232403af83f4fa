/*
 * Turns an &-separated string into a view name and a key-value map at construction. The
 * one-argument constructor takes the view name from the first segment, while the two-argument one
 * takes it as given. Both need a non-null string, because split on null throws.
 */
package com.ixtalor.sdjjradio.pojos;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String viewFragment;
	private String fromType;
	private Map<String, String> map = new HashMap<String, String>();
	private String urlString ;
	private int keyId;
	private boolean isYuyue = false;
	

	public PushBean(String urlString){
		this.urlString = urlString;
		handUrl();
	}
	
	public PushBean(String viewFragment, String urlString) {
		this.viewFragment = viewFragment;
		this.urlString = urlString;
		handDDUrl();
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	
	
	private void handUrl(){
		// Example: "detail&id=5&a=b=c" gives view "detail" and map {id=5}. A segment that splits
		// into anything other than two parts is skipped, and a repeated key keeps its last value.
		// With no & in the string, nothing is set.
		String[] urlArray = urlString.split("&");
		if(urlArray.length>1){
			if(!urlArray[0].equals("announceView")){
				setViewFragment(urlArray[0]);
				int length=urlArray.length;
				for(int i=1;i<length;i++){
					String[] params =urlArray[i].split("=");
					if(params.length==2){
						map.put(params[0], params[1]);
					}
				}
				setMap(map);
			}else{
				// For "announceView&42", the whole second segment becomes the value under the key
				// announceView, and any later segments are ignored.
				setViewFragment(urlArray[0]);
				map.put(urlArray[0], urlArray[1]);
			}
		}
	}
	
	private void handDDUrl(){
		// A string with no &, such as "id=5", leaves the map empty, because parsing only runs when
		// there are two or more segments.
		String[] urlArray = urlString.split("&");
		if(urlArray.length>1){
			int length=urlArray.length;
			for(int i=0;i<length;i++){
				String[] params =urlArray[i].split("=");
				if(params.length==2){
					map.put(params[0], params[1]);
				}
			}
			setMap(map);
		}
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public String getViewFragment() {
		return viewFragment;
	}

	public void setViewFragment(String viewFragment) {
		this.viewFragment = viewFragment;
	}

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public boolean isYuyue() {
		return isYuyue;
	}

	public void setYuyue(boolean isYuyue) {
		this.isYuyue = isYuyue;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

}
