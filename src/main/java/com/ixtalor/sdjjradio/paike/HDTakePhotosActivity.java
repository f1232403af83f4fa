/*
 * Shows a full-screen camera preview, takes one picture per shutter tap, writes it under
 * Constants.HD_TEMP_FILEPATH with a timestamped name, adds it to the media store and returns its
 * path and the incoming "ActiveId" value to the caller. The camera field is shared by the activity
 * and the CameraView surface callbacks. surfaceCreated opens the camera for the current
 * cameraFacing and chooses sizes, surfaceChanged applies them and starts the preview, and
 * surfaceDestroyed releases the camera. The camera switch button flips cameraFacing and rebuilds
 * the view, so this surface lifecycle does the reopening. Results from other activities are
 * forwarded to HDPicModifyActivity.
 */
package com.ixtalor.sdjjradio.paike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HDTakePhotosActivity extends Activity implements OnClickListener{
	/**
	 * Opened in surfaceCreated and set back to null in surfaceDestroyed; it is null outside that
	 * window, so onResume and surfaceChanged check it first.
	 */
	private Camera camera = null;
	/**
	 * Replaced on every initView; the surface callbacks resize whichever view is current through
	 * this field.
	 */
	private CameraView cv = null;
	private ImageButton action = null;
	private LinearLayout cameraLayout = null;
	private ImageButton back;
	private ImageView backButton;
	/** 切换前后摄像头的按钮 */
	private ImageButton localPic;
	private String filename;
	/**
	 * Filled from the "ActiveId" extra and passed back as "activityID" in every result or
	 * forwarded intent.
	 */
	String activityID = "";
	/**
	 * Holds a CameraInfo facing constant, not a camera index; cameraIndexFor maps it to an index
	 * before opening.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.hd_takephotos);
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		activityID = getIntent().getExtras().getString("ActiveId");
		initView();
	}

	public void initView(){
		cameraLayout = (LinearLayout) findViewById(R.id.cameraView);
		action = (ImageButton) findViewById(R.id.action);
		backButton = (ImageView)findViewById(R.id.paike_takephoto_backImg);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		action.setOnClickListener(this);
		// initView also runs on a camera switch. Removing the old CameraView destroys its surface,
		// which releases the camera. The new view's surfaceCreated then opens the camera for the
		// current cameraFacing.
		cameraLayout.removeAllViews();
		cv = new CameraView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// 把自定义的摄像头视图类添加到容器类中
		cameraLayout.addView(cv, params);
		localPic = (ImageButton) findViewById(R.id.localPic);
		localPic.setOnClickListener(this);
	}

	// 保存文件到指定路径
	public Uri saveBitmapToFile(Bitmap bitmap, String _file) throws IOException {

		OutputStream os = null;		
		try {			
			File file = new File(_file);
			// Splits off the parent directory at the last separator: for "/a/b/123.jpg", end is 4
			// and the directory is "/a/b".
			int end = _file.lastIndexOf(File.separator);
			String _filePath = _file.substring(0, end);
			File filePath = new File(_filePath);
			
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			file.createNewFile();
			os = new FileOutputStream(file);
			// The bitmap is recycled right after compressing, so the caller must not draw it
			// afterwards.
			bitmap.compress(CompressFormat.PNG, 100, os);
			bitmap.recycle();
		} finally {
			// Closing happens even when createNewFile or compress throws; a close error is only
			// logged, so the original IOException still reaches the caller.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					PrintLog.printError("error", e.getMessage());
				}
			}
		}
		
		// Reached only after a successful write; fileScan also sets the result and finishes, so
		// saving ends this screen.
		fileScan(_file);
		
		return null;
	}

	public void fileScan(String fName) { // 刷新媒体库
		Uri uri = Uri.parse("file://" + fName);
		
		// Inserts a row whose DATA column is the absolute path, so media queries can find the new
		// image.
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, fName);
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent();
		// The result Uri is the bare file path parsed without a scheme, sent together with
		// activityID.
		intent.putExtra("uri", Uri.parse(fName));
		intent.putExtra("activityID", activityID);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Dispatches on view identity: the shutter, back and camera switch buttons.
	 */
	public void onClick(View v) {
		if (v == action) {
			// Blocks a second takePicture before the callback runs. The flag is set only after
			// takePicture returns, so if it throws the user can try again. A failed save resets it
			// and restarts the preview; if SDPATH is null, later shutter taps only show the toast.
			if (!hasPhoto) {
				try {

					camera.takePicture(null, null, picture);
					hasPhoto = true;
				} catch (Exception e) {
					Toast.makeText(this, "请稍后再拍", 3000).show();
				}
			} else {
				Toast.makeText(this, "请稍后再拍", 3000).show();
			}
		} else if (v == back) {
			this.finish();
		} else if(v == localPic){
			// Toggles between the two facing ids, which are then mapped to a camera index before
			// Camera.open.
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			initView();
		}
	}

	private Camera.PictureCallback picture = new Camera.PictureCallback() {
		// Decodes the captured bytes into a BitmapDrawable and saves them; runs once per
		// takePicture that succeeded in onClick.
		public void onPictureTaken(byte[] data, Camera camera) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// The second argument of createFromStream is only a source name label; the image comes
			// from the byte stream.
			BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromStream(bais, Environment.getExternalStorageDirectory().getAbsolutePath() + "/img.jpeg");			
			System.gc();
      if (Constants.SDPATH == null){  
				Toast.makeText(HDTakePhotosActivity.this, R.string.insert_sdCard, Toast.LENGTH_SHORT).show();
	  	    } else {
				try {
					// The name is the directory plus the current epoch milliseconds plus ".jpg",
					// so shots taken in different milliseconds do not collide.
					saveBitmapToFile(bd.getBitmap(), Constants.HD_TEMP_FILEPATH + new Date().getTime() + ".jpg");
				} catch (IOException e) {
					e.printStackTrace();
					// Taking a picture stops the preview, so after a failed save the flag is
					// cleared and the preview restarted to allow a retry.
					hasPhoto = false;
					camera.startPreview();
				}
			}
		}
	};
	
	/** 控制每次点击开始拍照的时候只能拍一次 */
	private Boolean hasPhoto = false;

	@Override
	protected void onResume() {
		// Restarts the preview if the camera is still held; any exception is swallowed so resuming
		// never crashes.
		try {
			if (camera != null) {
				camera.startPreview();
			}
		} catch (Exception e) {			
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			System.out.println("requestCode" + requestCode);
			// Resolves the returned content Uri to a file path through the DATA column, then hands
			// that path to HDPicModifyActivity and finishes.
			if (requestCode == 2) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				Intent intent = new Intent();
				intent.putExtra("uri", Uri.parse(path));
				intent.putExtra("activityID", activityID);
				intent.setClass(this, HDPicModifyActivity.class);
				startActivityForResult(intent, 100);
				finish();
			} else if (requestCode == 3) {
				if (data != null) {
					Intent intent = new Intent();
					intent.putExtra("activityID", activityID);
					intent.setClass(this, HDPicModifyActivity.class);
					startActivityForResult(intent, 100);
					finish();
				}
			}
		} else if (resultCode == 20) {
			this.finish();
		}
	}

	/**
	 * Starts the system crop intent under request code 3, which onActivityResult handles;
	 * "return-data" asks for the cropped image in the result intent.
	 */
	public void getSysPicCut(Uri uri) {
		Intent intentCarema = new Intent("com.android.camera.action.CROP");
		intentCarema.setDataAndType(uri, "image/*");
		intentCarema.putExtra("crop", true);
		intentCarema.putExtra("scale", false);
		intentCarema.putExtra("FaceDetection", true);
		intentCarema.putExtra("return-data", true);
		startActivityForResult(intentCarema, 3);
	}

	// 主要代码 CameraView
	class CameraView extends SurfaceView {
		private SurfaceHolder holder = null;
		LinearLayout.LayoutParams params = null;
		ArrayList<Size> arrlist_preview;
		/**
		 * Supported picture sizes that match wantedPictureSizes, in the camera's listing order;
		 * the last entry is used. A repeated surfaceCreated appends the same sequence again, so
		 * the last entry does not change.
		 */
		ArrayList<Size> list = new ArrayList<Size>();
		List<int[]> wantedPictureSizes = new ArrayList<int[]>();

		public CameraView(Context context) {
			super(context);
			holder = getHolder();
			// Push buffers are the surface type that older Android versions require for a camera
			// preview.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					if (camera != null) {
						Camera.Parameters parameters = camera.getParameters();
						List<Size> supportedSize_preview = parameters
								.getSupportedPreviewSizes();
						// Reuses the size computed in surfaceCreated; it falls back to the last
						// supported preview size only when that computation failed.
						if (params != null) {
							cv.setLayoutParams(params);
						} else {
							try {
								int width_preview = supportedSize_preview
										.get(supportedSize_preview.size() - 1).width;
								int hight_preview = supportedSize_preview
										.get(supportedSize_preview.size() - 1).height;
								LinearLayout.LayoutParams params;
								// The view is full screen width, and its height keeps the
								// preview's aspect ratio with the long side vertical. For an
								// 800x480 preview on a 720 px wide screen, the height is
								// 720*800/480 = 1200.
								if (hight_preview > width_preview) {
									params = new LinearLayout.LayoutParams(
											getScreenWH().widthPixels,
											hight_preview
													* getScreenWH().widthPixels
													/ width_preview);
								} else {
									params = new LinearLayout.LayoutParams(
											getScreenWH().widthPixels,
											getScreenWH().widthPixels
													* width_preview
													/ hight_preview);
								}
								cv.setLayoutParams(params);
							} catch (Exception e) {
							}
						}
						parameters.setPictureFormat(PixelFormat.JPEG);
						// Picture size is the last matched wanted size, else the first size the
						// camera lists.
						if (list.size() != 0) {
							parameters.setPictureSize(
									list.get(list.size() - 1).width,
									list.get(list.size() - 1).height);
						} else {
							parameters
									.setPictureSize(
											parameters
													.getSupportedPictureSizes()
													.get(0).width,
											parameters
													.getSupportedPictureSizes()
													.get(0).height);
						}
						camera.setParameters(parameters);
						camera.startPreview();
						try {
							// Any autoFocus exception is caught so the preview setup still
							// completes.
							camera.autoFocus(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@SuppressLint("NewApi")
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					Parameters parameters = null;
					try {
						// Camera.open throws a RuntimeException when it cannot connect; the catch
						// below then leaves camera null and the activity finishes.
						camera = Camera.open(cameraIndexFor(cameraFacing));
						try {
							camera.autoFocus(null);
						} catch (Exception e) {
						}

						parameters = camera.getParameters();
						// 预览图片分辨率

						List<Size> supportedSize_preview = parameters
								.getSupportedPreviewSizes();
						arrlist_preview = new ArrayList<Size>();
						List<int[]> wantedPreviewSizes = new ArrayList<int[]>();
						// Each pair is {height, width} and is compared with s.height and s.width,
						// so {480, 800} matches an 800x480 size. The result keeps the camera's
						// order, not the order of this list.
						wantedPreviewSizes.add(new int[] { 480, 864 });
						wantedPreviewSizes.add(new int[] { 480, 800 });
						wantedPreviewSizes.add(new int[] { 320, 480 });
						wantedPreviewSizes.add(new int[] { 480, 640 });
						if (supportedSize_preview != null) {
							for (Size s : supportedSize_preview) {
								for (int[] a : wantedPreviewSizes) {
									if (a[0] == s.height && a[1] == s.width) {
										arrlist_preview.add(s);
									}
								}
							}
						}

						// 保存图片分辨率
						final List<Size> supportedSize = parameters
								.getSupportedPictureSizes();
						wantedPictureSizes.add(new int[] { 768, 1024 });
						wantedPictureSizes.add(new int[] { 480, 640 });
						wantedPictureSizes.add(new int[] { 320, 480 });
						if (supportedSize != null) {
							for (Size s : supportedSize) {
								for (int[] a : wantedPictureSizes) {
									if (a[0] == s.height && a[1] == s.width) {
										list.add(s);
									}
								}
							}
						}

						// 改变surfaceview
						try {
							if (arrlist_preview.size() != 0) {
								int width_preview = arrlist_preview.get(
										arrlist_preview.size() - 1).width;
								int hight_preview = arrlist_preview.get(
										arrlist_preview.size() - 1).height;
								if (hight_preview > width_preview) {
									params = new LinearLayout.LayoutParams(
											getScreenWH().widthPixels,
											hight_preview
													* getScreenWH().widthPixels
													/ width_preview);
								} else {
									params = new LinearLayout.LayoutParams(
											getScreenWH().widthPixels,
											getScreenWH().widthPixels
													* width_preview
													/ hight_preview);
								}
							} else {
								// No wanted preview size matched, so the aspect ratio comes from
								// the last supported preview size.
								int width_preview = supportedSize_preview
										.get(supportedSize_preview.size() - 1).width;
								int hight_preview = supportedSize_preview
										.get(supportedSize_preview.size() - 1).height;
								if (hight_preview > width_preview) {
									params = new LinearLayout.LayoutParams(
											getScreenWH().widthPixels,
											hight_preview
													* getScreenWH().widthPixels
													/ width_preview);
								} else {
									params = new LinearLayout.LayoutParams(
											getScreenWH().widthPixels,
											getScreenWH().widthPixels
													* width_preview
													/ hight_preview);
								}
							}
							cv.setLayoutParams(params);
						} catch (Exception e) {
						}
						parameters.setPictureFormat(PixelFormat.JPEG);// 设置照片输出格式
						// The preview size is set only when a wanted size matched; otherwise the
						// camera default stays.
						if (arrlist_preview.size() != 0) {
							parameters.setPreviewSize(arrlist_preview.get(
									arrlist_preview.size() - 1).width,
									arrlist_preview.get(
											arrlist_preview.size() - 1).height);
						}
						if (list.size() != 0) {
							parameters.setPictureSize(list.get(list.size() - 1).width,
									list.get(list.size() - 1).height);
						} else {
							parameters.setPictureSize(parameters
									.getSupportedPictureSizes().get(0).width,
									parameters.getSupportedPictureSizes()
											.get(0).height);
						}

					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					try {
						if (camera != null) {
							camera.setParameters(parameters);
							// Rotates only the on-screen preview for portrait use; the bytes
							// passed to onPictureTaken are not rotated.
							camera.setDisplayOrientation(90);
							camera.setPreviewDisplay(holder);

						} else {
							// No camera could be opened, so the screen closes.
							finish();
						}
					} catch (IOException e) {
						// A failed setPreviewDisplay releases the camera so it is not left held.
						camera.release();
						camera = null;
						e.printStackTrace();
					}

				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// Releasing here lets the next surfaceCreated, for example on a rebuilt view
					// after a switch, open a camera.
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					} else {
						finish();
					}
				}
			});

		}
	}

	@SuppressLint("NewApi")
	private int cameraIndexFor(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * widthPixels from these metrics sets the preview view's width and scales its height.
	 */
	DisplayMetrics getScreenWH() {
		return getResources().getDisplayMetrics();
	}


}
