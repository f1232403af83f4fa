/*
 * Binds microblog comment rows showing avatar, user name, a reformatted creation time and the
 * comment text. Bracketed phrases in the text are looked up in the "sinaFace" SharedPreferences. A
 * phrase with a stored image address is replaced by a 14dp inline image. That image is read from a
 * gif cached on external storage, or downloaded into that cache first, all within getView.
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
import com.ixtalor.sdjjradio.pojos.WeiComListBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.DateFormat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微博评论列表适配器
 */
public class CommentAdapter extends IPullToRefreshListAdapter<WeiComListBean> {
	
	public  CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zhuan_fa_items, null);
			viewHolder = new ViewHolder();
			viewHolder.headImg  = (ImageView) convertView.findViewById(R.id.zhuanFa_headImgView);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.zhuanFa_nameView);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.zhuanFa_timeView);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.zhuanFa_contentView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WeiComListBean item = viewList.get(position);
		ApplicationHelper.fb.display(viewHolder.headImg, item.getUser().getProfile_image_url());
		viewHolder.nameTextView.setText(item.getUser().getName());
		
		//格式化时间
		viewHolder.timeTextView.setText(DateFormat.DateMonth.get(item.getCreated_at().substring(4, 7))+"-"+item.getCreated_at().substring(8, 19));
		
		//针对表情进行判断
		if(item.getText().contains("[") && item.getText().contains("]")){
			SharedPreferences dataBase = ApplicationHelper.getApplicationHelper().getSharedPreferences("sinaFace", Context.MODE_PRIVATE);//表情数据库
			File imgDir = new File(Environment.getExternalStorageDirectory().toString()+"/sinaFace");//表情图片缓存路径
			if(!imgDir.exists()){
				imgDir.mkdir();
			}
			
			SpannableString ss = new SpannableString(item.getText());
			int len = 0;
			int starts = 0;
			int end = 0;
			//循环使用spanttable来显示
			while (len < item.getText().length()) {
				// The "]" search starts from the later of end and the "[" so a closing bracket
				// before the opening one is never paired; with "[a[b]" the phrase is "[a[b]",
				// which finds no stored image.
				if(item.getText().indexOf("[", starts) != -1 && item.getText().indexOf("]", Math.max(end, item.getText().indexOf("[", starts))) != -1){
					starts = item.getText().indexOf("[", starts);
					end = item.getText().indexOf("]", Math.max(end, starts));
					String phrase = item.getText().substring(starts, end+1);
					String imageUrl = dataBase.getString(phrase, null);//从数据库里面获取图片的url
					if(imageUrl != null){
						// Any failure in download, read or decode is swallowed, so that phrase
						// just stays as text.
						try {
							File imageFile = new File(imgDir.getPath()+"/"+phrase+".gif");
							// The cache file is named after the phrase itself, so each phrase is
							// downloaded once and reused across rows.
							if(!imageFile.exists()){
								 HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();  
								 try {
			                     conn.setRequestMethod("GET");   
			                     conn.setReadTimeout(5000);   
			                     // Only a 200 response writes the file; otherwise no file exists,
			                     // opening it below throws, and the catch leaves the phrase as
			                     // plain text.
			                     if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)   {
			                    	byte[] data = SynDoHttpRequest.readStream(conn.getInputStream()); 
			                    	FileOutputStream fs = new FileOutputStream(imageFile);
			                    	try {
			                    		fs.write(data);
			                    	} finally {
			                    		fs.close();
			                    	}
			                     }
								 } finally {
									 conn.disconnect();
								 }
							}
							//转换成bitmap显示图片
		                     FileInputStream fis=new FileInputStream(imageFile);
		                     Bitmap bitmap=BitmapFactory.decodeStream(new BufferedInputStream(fis));   
		                     fis.close();
		                     Drawable drawable = new BitmapDrawable(bitmap);  
		                     if(drawable != null){
		                    	 // Bounds are 14dp square, and the span covers starts through the
		                    	 // "]" inclusive via end+1.
		                    	 drawable.setBounds(0, 0, CommonDoBack.dip2px(context, 14), CommonDoBack.dip2px(context, 14));//调整大小
		                    	 ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		                    	 ss.setSpan(span, starts, end+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		                     }
						} catch (Exception e) {
						}
					}
					// Resume from the "]" so the next "[" search begins past this phrase.
					starts = end;
					len = end;
					end = end+1;
				}else{
					// No pair is left from starts, so this advances one character and the loop
					// still ends once len reaches the length.
					end = end+1;
					starts = starts+1;
					len = end;
				}
			}
			viewHolder.contentTextView.setText(ss);
		}else{
			viewHolder.contentTextView.setText(item.getText());
		}
		
		return convertView;
	}
	 static class ViewHolder {
        ImageView headImg;
        TextView nameTextView;
        TextView timeTextView;
        TextView contentTextView;
    }
}
