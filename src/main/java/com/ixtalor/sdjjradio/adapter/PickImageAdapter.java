/*
 * Shows a list of ImagePick bitmaps as single-image cells and marks one of them as selected. The
 * list is held by reference. setSelectedPosition and setImageList only change fields, so the
 * caller has to call notifyDataSetChanged before the view redraws with the new selection or
 * images.
 */
package com.ixtalor.sdjjradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.ImagePick;

import java.util.List;

public class PickImageAdapter extends BaseAdapter {
	private List<ImagePick> imageList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Index of the highlighted cell; -1 matches no position, so initially no cell is highlighted.
	 */
	private int selectedPosition = -1;

	public PickImageAdapter(Context cxt, List<ImagePick> imageList) {
		this.context = cxt;
		inflater = LayoutInflater.from(this.context); 
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
    public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view =  (ViewGroup) inflater.inflate(R.layout.pick_image_item, null);
			holder.mImage = (ImageView) view.findViewById(R.id.pick_image_item_imageview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
               
		}
		
		ImagePick imagePick = imageList.get(position);
		// Each bind sets one of the two background shapes, so a recycled cell drops the highlight
		// of the position it showed before.
		if (selectedPosition == position) {
			holder.mImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.imageviewselectshape));
		} else {
			holder.mImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.imageviewnotselectshape));
		}
		// The cell shows the bitmap already held in the ImagePick; no loading or scaling happens
		// here.
		holder.mImage.setImageBitmap(imagePick.getImageBitmap());
		return view;
	}
	
	public void setImageList(List<ImagePick> imageList) {
		this.imageList = imageList;
	}
	
	class ViewHolder {
		private ImageView mImage;
		
	}
}
