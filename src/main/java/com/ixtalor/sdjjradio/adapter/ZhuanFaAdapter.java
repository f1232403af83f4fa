/*
 * Shows a list of reposts, each row with an avatar, a screen name, a short creation time and the
 * content text. Bracketed tokens such as "[x]" in the content are replaced inline with small face
 * images. Each token is looked up in the "sinaFace" preferences to get an image URL. The image is
 * downloaded once into an external-storage folder, then read back from that file and drawn as a
 * span. Rows come from the inherited viewList and are recycled through a tag-attached holder.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.SynDoHttpRequest;
import com.ixtalor.sdjjradio.pojos.WeiRepListBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.DateFormat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZhuanFaAdapter extends IPullToRefreshListAdapter<WeiRepListBean> {
	
	public ZhuanFaAdapter(Context context){
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; recycled rows reuse the
		// holder stored as their tag, avoiding repeated findViewById calls.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.zhuan_fa_items, null);
			viewHolder = new ViewHolder();
			viewHolder.headImg = (ImageView)convertView.findViewById(R.id.zhuanFa_headImgView);
			viewHolder.nameTextView=(TextView)convertView.findViewById(R.id.zhuanFa_nameView);
			viewHolder.timeTextView=(TextView)convertView.findViewById(R.id.zhuanFa_timeView);	
			viewHolder.contentTextView=(TextView)convertView.findViewById(R.id.zhuanFa_contentView);	
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		WeiRepListBean zhuanFaModel = viewList.get(position);
		ApplicationHelper.fb.display(viewHolder.headImg, zhuanFaModel.getProfile_image_url());
		viewHolder.nameTextView.setText(zhuanFaModel.getScreen_name());
		// For a created_at like "Tue May 31 17:46:55 +0800 2011", characters 4–7 ("May") are
		// looked up in DateFormat.DateMonth and characters 8–19 ("31 17:46:55") are appended after
		// a dash.
		viewHolder.timeTextView.setText(DateFormat.DateMonth.get(zhuanFaModel.getCreated_at().substring(4, 7))+"-"+zhuanFaModel.getCreated_at().substring(8,19));
		// Span processing runs only when both bracket characters occur; otherwise the raw content
		// is set directly.
		if(zhuanFaModel.getContent().contains("[") && zhuanFaModel.getContent().contains("]")){
			SharedPreferences dataBase=ApplicationHelper.getApplicationHelper().getSharedPreferences("sinaFace", Context.MODE_PRIVATE);//存储sinaFace名称和imgUrl的配置
			// Downloaded faces are cached here as "<token>.gif", so each face is fetched at most
			// once while the file survives.
			File file = new File(Environment.getExternalStorageDirectory().toString()+"/sinaFace");
			if(!file.exists()){
				file.mkdir();
			}
			
			//添加表情
			int temp = 0;
			int start = 0;
			int end = 0;
			SpannableString msp = new SpannableString(zhuanFaModel.getContent());//设置文本内容
			// start and end move on separately. After a pair is handled, both jump to that "]" and
			// end moves one past it, so the next search starts after it.
			while (temp < zhuanFaModel.getContent().length()) {
	            // The "]" is searched from whichever is later, the previous end or the next "[",
	            // so a "]" that comes before the "[" is never paired with it.
	            if(zhuanFaModel.getContent().indexOf("[", start)!= -1 && zhuanFaModel.getContent().indexOf("]", Math.max(end, zhuanFaModel.getContent().indexOf("[", start))) != -1){
	            	start = zhuanFaModel.getContent().indexOf("[", start);
	            	end = zhuanFaModel.getContent().indexOf("]", Math.max(end, start));
	            	// The token keeps its brackets, e.g. "[x]", and serves as both the preference
	            	// key and the cache file name.
	            	String faceName = zhuanFaModel.getContent().substring(start, end+1);
	            	// Tokens without a stored URL get no span and stay as literal text.
	            	String imgUrl = dataBase.getString(faceName, null);
					if(imgUrl!=null){
						 try {
							File faceItem = new File(file.getPath()+"/"+faceName+".gif");
							// When the response is not HTTP 200, no file is written; opening it
							// below then throws, the exception is caught and the token stays as
							// text.
							if(!faceItem.exists()){
								HttpURLConnection conn = (HttpURLConnection)new URL(imgUrl).openConnection(); 
								try {
								conn.setRequestMethod("GET");
								conn.setReadTimeout(5 * 1000);
								if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
									byte[] data = SynDoHttpRequest.readStream(conn.getInputStream());
									FileOutputStream faceWrite = new FileOutputStream(faceItem);
									try {
										faceWrite.write(data);
									} finally {
										faceWrite.close();
									}
								}
								} finally {
									conn.disconnect();
								}
							}					
							FileInputStream faceRead = new FileInputStream(faceItem);
							Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(faceRead));
							Drawable faceDrawable = new BitmapDrawable(bitmap);
							if(faceDrawable!=null){
								// Faces are drawn as a 14dp square, converted to pixels for this
								// device.
								faceDrawable.setBounds(0, 0, CommonDoBack.dip2px(context, 14), CommonDoBack.dip2px(context, 14));
								ImageSpan span = new ImageSpan(faceDrawable,ImageSpan.ALIGN_BASELINE);
								// The span covers the token from "[" through "]" inclusive, hiding
								// those characters behind the image.
								msp.setSpan(span, start, end+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							}
						 } catch (Exception e) {
						 }		
					}  
	            	start = end;
	            	temp = end;
	            	end++;
	            	continue;
				}
				// With no further pair, both indices step forward by one until temp reaches the
				// content length. For "a[x]b" the pair ends at 3, then end goes 4 and 5, and the
				// loop stops at length 5.
				start++;
				end++;
				temp = end;
			}
			viewHolder.contentTextView.setText(msp);
		}else{
			viewHolder.contentTextView.setText(zhuanFaModel.getContent());	
		}
		
		return convertView;
	}

	/**
	 * Cached child views for one row, attached to the row as its tag.
	 */
	static class ViewHolder{
		ImageView headImg;
		TextView nameTextView;
		TextView timeTextView;
		TextView contentTextView;
	}
}
