/*
 * Shows WorksBean entries as square cells in a two-column grid, each with an image, a name, a like
 * count and a comment count. A cell's size is computed from the screen width when the cell is
 * first inflated and stored with its ViewHolder. The left or right margin is applied on every bind
 * according to the position's column. The works list is held by reference and replaced by
 * setWorksList without notifying the view.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;

import java.util.LinkedList;
import java.util.List;

public class WorksListAdapter extends BaseAdapter {
	private List<WorksBean> worksList;
	private LayoutInflater inflater;
	private Context context;

	public WorksListAdapter(Context cxt, LinkedList<WorksBean> worksList) {
		this.context = cxt;
		inflater = LayoutInflater.from(this.context); 
		this.worksList = worksList;
	}

	@Override
	public int getCount() {
		return worksList.size();
	}

	@Override
	public Object getItem(int position) {
		return worksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view =  (ViewGroup) inflater.inflate(R.layout.worksgridview_item, null);
			holder.mImage = (ImageView) view.findViewById(R.id.mImage);
			holder.shadowContent = (TextView) view.findViewById(R.id.shadowContent);
			holder.mZanCount = (TextView) view.findViewById(R.id.paikeZanCount);
			holder.mCommentCount = (TextView) view.findViewById(R.id.paikePingLunCount);
            // The cell side is half of the screen width minus 30dp of total gutter; a 1080-pixel
            // screen at density 3 gives (1080 - 90) / 2 = 495 pixels.
            int width = (ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 30))/2;
			RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
					width, width);
			holder.mImage.setLayoutParams(layouts);
			RelativeLayout worksgridview = (RelativeLayout) view.findViewById(R.id.worksgridview);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)worksgridview.getLayoutParams();
            if (layoutParams == null){
            	layoutParams = new RelativeLayout.LayoutParams(width,width); 
            } else {
                layoutParams.width = width;
                layoutParams.height = width;
            }
            // The params are kept in the holder so each bind can change margins without looking
            // the layout up again.
            holder.gridParams = layoutParams;
			// The root view gets AbsListView params so the grid sizes the cell as a square of that
			// side.
			view.setLayoutParams(new AbsListView.LayoutParams(width, width));
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
               
		}
		
		// Left and right columns get different margins so the outer edges and the middle gap
		// line up. The choice uses the current position, because cells are reused across columns.
		if(position%2==0){
			// Margins are raw pixels, not dp: the left column gets 10 on the outer side, and the
			// right column gets 5 inside and 10 outside.
			holder.gridParams.setMargins(10, 0, 0, 0);
		}else{
			holder.gridParams.setMargins(5, 0, 10, 0);
		}
		// Needed because setMargins only changes the params object; the new margins take effect on
		// the next layout pass.
		view.requestLayout();
		WorksBean works = worksList.get(position);
		String url = works.getImg();
		ApplicationHelper.fb.display(holder.mImage, url);
		holder.shadowContent.setText(works.getWorksName());
		// Likes above 999 are capped at "999+". An empty or non-numeric count makes
		// Integer.parseInt throw NumberFormatException, while a null count is shown as empty text.
		if(works.getSupportNum()!=null&&Integer.parseInt(works.getSupportNum())>999){
			holder.mZanCount.setText("999+");
		}else{
			holder.mZanCount.setText(works.getSupportNum());
		}
		// A missing or empty comment count is shown as "0" rather than blank.
		if(works.getCommentNum()==null || "".equals(works.getCommentNum())){
			holder.mCommentCount.setText("0");
		}else{
			holder.mCommentCount.setText(works.getCommentNum());
		}
		return view;
	}
	
	public void setWorksList(LinkedList<WorksBean> worksList) {
		this.worksList = worksList;
	}
	
	class ViewHolder {
		private TextView shadowContent;
		private ImageView mImage;
		private TextView mZanCount;
		private TextView mCommentCount;
		private RelativeLayout.LayoutParams gridParams;
	}
}
