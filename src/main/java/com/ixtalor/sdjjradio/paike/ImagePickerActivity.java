/*
 * Lists up to MAX_IMAGES of the newest device images as thumbnails and lets the user select one.
 * On confirm it stores that bitmap in the static fengMianBitmap and returns RESULT_OK. The
 * MediaStore query runs on the UI thread, the decoding runs on ThreadPoolUtils, and the decoded
 * thumbnails are added to the grid in one batch back on the UI thread. decodeFile is also used by
 * HDPicModifyActivity for sampled decoding.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.PickImageAdapter;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.ImagePick;
import com.ixtalor.sdjjradio.utils.ToaskShow;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图库中选一张图片作为视频封面，选中的图片放在fengMianBitmap中。
 */
public class ImagePickerActivity extends Activity {
	/** 最多列出的图片数（最新的在前） */
	private static final int MAX_IMAGES = 60;
	/**
	 * Static so the caller can read the chosen cover after this activity has finished; it holds
	 * the thumbnail decoded with a 300 limit, not the full image.
	 */
	public static Bitmap fengMianBitmap;
	private final List<ImagePick> images = new ArrayList<ImagePick>();
	private PickImageAdapter adapter;
	/**
	 * -1 until a grid item is tapped; confirming in that state only shows a toast.
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_picker);
		GridView grid = (GridView) findViewById(R.id.pick_iamge_gridview);
		adapter = new PickImageAdapter(this, images);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.image_picker_backImg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.pick_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected < 0) {
					ToaskShow.showToast(ImagePickerActivity.this, "请选择一张图片", Toast.LENGTH_SHORT);
					return;
				}
				// Positions index images, which is filled only through the batch added after
				// loading, so a tapped position refers to a decoded thumbnail.
				fengMianBitmap = images.get(selected).getImageBitmap();
				setResult(RESULT_OK);
				finish();
			}
		});
		loadImages();
	}

	private void loadImages() {
		final Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cur == null) {
			return;
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final List<ImagePick> list = new ArrayList<ImagePick>();
				// Rows that fail to decode are skipped without counting, so the loop may read more
				// than 60 rows to collect 60 images.
				while (list.size() < MAX_IMAGES && cur.moveToNext()) {
					Bitmap bm = decodeFile(cur.getString(0), 300);
					if (bm != null) {
						ImagePick pick = new ImagePick();
						pick.setImageBitmap(bm);
						list.add(pick);
					}
				}
				cur.close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images.addAll(list);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/** 按2的幂缩小读取图片文件，使长边不超过maxSide；读不出时返回null */
	static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: a 4000 by 3000 photo with maxSide 300 doubles sample from 1 to 16, since 4000 /
		// 8 = 500 > 300 but 4000 / 16 = 250. If the bounds cannot be read, the size fields are -1,
		// sample stays 1, and the second decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
