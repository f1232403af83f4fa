/*
 * Publishing screen for a photo, video or audio clip entered in an event. onCreate reads the
 * launch extras and sets hd_class (0 picture, 1 video, 2 audio). initView then builds a preview
 * for that kind and wires the release button. A valid title leads to startGetWorkId, which asks
 * the server for a work id. startUpload then saves a local database row, queues the item with
 * ApplicationHelper, starts the chunked upload and, for pictures and video, a cover upload, and
 * finishes. The static bitmap is shared with ImagePickerActivity's cover bitmap: picking a cover
 * replaces it, and startUpload recycles the picker's copy.
 */
package com.ixtalor.sdjjradio.paike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.pojos.HD_MyHdObj;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.utils.FileAccessI;
import com.ixtalor.sdjjradio.utils.HD_DataBaseHelper;
import com.ixtalor.sdjjradio.utils.OpenFileTool;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.utils.UploadTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "NewApi", "InlinedApi" }) public class HDReleaselActivity extends Activity
{

	// Static, so it outlives this instance. It is set from the "data" extra, replaced by the video
	// thumbnail or a picked cover, and supplies the preview, the saved picture, the cover bytes
	// and the reported work width and height.
	public static Bitmap bitmap = null;
	TextView									title;
	private EditText							descriptionedt;
	private HDListBean							hdVideoDetail;
	private ImageView							releaseSmallImage;
	private WorksBean							releaseWorksBean;
	private MediaPlayer							mp;
	private ProgressDialog						proDia;
	ProgressDialog proDia1;
	private Uri									mImageCaptureUri;
	private Handler								mHandler	= null;
	// 0 picture, 1 video, 2 audio; it stays 0 for any other worksType. It must be set in onCreate
	// before initView, which switches on it.
	private int									hd_class	= 0;

	// Media path to upload: a new timestamped .jpg under Constants.HD_FILEPATH for pictures, the
	// hd_filename extra for video and audio.
	private String								file		= "";
	private TextView							tishiYu;
	// Created once per screen; the same value keys the database row, the chunked upload and the
	// server cover path "uploadFile/paike/<uuid>.jpg".
	UUID										uuid		= UUID.randomUUID();
	private String								worksType	= "";
	private String								activityId;
	// Database row id from startUpload's insert, -1 before that; it also names the "isUploaded"
	// preference key.
	long										id			= -1;
	// Formatted duration from the player's prepared callback; startGetWorkId sends "00" while it
	// is null or empty.
	private String								playLength;
	long										length;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_releasepic);
		// The launching intent must carry extras; every getExtras() call here dereferences the
		// bundle without a null check.
		bitmap = getIntent().getExtras().getParcelable("data");
		mImageCaptureUri = getIntent().getExtras().getParcelable("uri");
		worksType = getIntent().getExtras().getString("worksType");
		activityId = getIntent().getExtras().getString("ActiveId");
		hdVideoDetail = (HDListBean) getIntent().getExtras().get("hdDetail");

		// worksType picks hd_class and the statistics key; only video shows the edit button, which
		// opens the cover picker.
		if ("pic".equals(worksType)) {
			hd_class = 0;
			((TextView) findViewById(R.id.paike_release_edit)).setText("预览大图");

			CommonUtils.addStaticCount(this, "4-tm-pkp-upload");
		}
		else if ("video".equals(worksType)) {
			CommonUtils.addStaticCount(this, "4-tm-pkv-upload");
			hd_class = 1;
			findViewById(R.id.paike_release_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.paike_release_tishi).setVisibility(View.VISIBLE);
			findViewById(R.id.paike_release_edit).setOnClickListener(new OnClickListener()
			{

				@Override public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("worksType", worksType);
					intent.putExtra("hd_filename", getIntent().getExtras().getString("hd_filename"));
					intent.setClass(HDReleaselActivity.this, ImagePickerActivity.class);
					// The Uri extra is added to the bundle holding the two extras just put, then
					// written back with putExtras.
					Bundle bundle = intent.getExtras();
					bundle.putParcelable("uri", mImageCaptureUri);
					intent.putExtras(bundle);
					// Request code 100 is matched in onActivityResult, which swaps in the chosen
					// cover.
					startActivityForResult(intent, 100);
				}
			});
		}
		else if ("audio".equals(worksType)) {
			hd_class = 2;
			((TextView) findViewById(R.id.paike_release_edit)).setText("试听");

			CommonUtils.addStaticCount(this, "4-tm-pka-upload");
		}

		initView();

		// 延迟弹出键盘
		final Timer timer = new Timer();
		// Runs once, 200 ms later, on the Timer's thread; cancelling inside the task ends that
		// thread so it does not linger.
		timer.schedule(new TimerTask()
		{

			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
	}

	public void initView()
	{
		title = (TextView) findViewById(R.id.title_hd);
		// hdVideoDetail must be non-null here. For video and audio this title is later replaced by
		// a fixed string.
		title.setText(hdVideoDetail.getActiveName());
		descriptionedt = (EditText) findViewById(R.id.paike_release_title);
		releaseSmallImage = (ImageView) findViewById(R.id.paike_release_image);
		tishiYu = (TextView) findViewById(R.id.paike_release_tishiyu);
		SpannableString ss = new SpannableString("请输入12字以内");
		// Indexes 3 to 5 cover the characters "12" in the hint.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(14, true), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tishiYu.setText(ss);

		TextView back = (TextView) findViewById(R.id.paike_release_back);

		back.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View arg0)
			{
				CommonUtils.getBuilder(HDReleaselActivity.this).setTitle("返回将取消上传").setMessage("确定放弃上传吗？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
				{

					@Override public void onClick(DialogInterface dialog, int which)
					{
						setResult(20);
						finish();
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
				{

					@Override public void onClick(DialogInterface dialog, int which)
					{
					}
				}).setCancelable(true).show();
			}
		});
		proDia = new ProgressDialog(this);
		proDia.setTitle("正在存储图片");
		proDia.setMessage("请耐心等待。。。");

		proDia1 = new ProgressDialog(this);
		proDia1.setTitle("上传初始化");
		proDia1.setMessage("请耐心等待。。。");

		// Message 1 dismisses the saving dialog and then shows the success dialog.
		mHandler = new Handler()
		{

			public void handleMessage(Message msg)
			{
				switch (msg.what) {
					case 1:
						proDia.dismiss();
						showFinishDia();
						break;
					default:
						break;
				}
			};
		};

		// If hd_filename is absent rad stays null, and the empty catch below leaves length at 0.
		FileAccessI rad = null;
		try {
			file = getIntent().getExtras().getString("hd_filename");
			if (file != null) {
				rad = new FileAccessI(file, 0);
			}

		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			length = rad.getFileLength();
		} catch (Exception e) {
		}

		TextView release = (TextView) findViewById(R.id.release);
		release.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View arg0)
			{
				// Checks run in order: blank title, allowed characters, then at most 12
				// characters. Only a title passing all three reaches startGetWorkId.
				if (descriptionedt.getText().toString().length() == 0 || descriptionedt.getText().toString().trim().length() == 0) {
					Toast.makeText(HDReleaselActivity.this, R.string.release_inputTitle, Toast.LENGTH_SHORT).show();
				}
				else {
					// CJK ideographs U+4E00–U+9FA5 plus \w (letters, digits, underscore), and
					// matches() needs the whole title to fit. So "标题1" passes, while "a b" or
					// "a-b" fail.
					String reg = "[\u4e00-\u9FA5\\w]+";
					Pattern p = Pattern.compile(reg);
					Matcher m = p.matcher(descriptionedt.getText().toString());
					if (!m.matches()) {
						ToaskShow.showToast(HDReleaselActivity.this, "标题请输入汉字、字母及数字", Toast.LENGTH_LONG);
					}
					else {
						if (descriptionedt.getText().toString().length() > 12) {
							Toast.makeText(HDReleaselActivity.this, R.string.release_checkTitle, Toast.LENGTH_SHORT).show();
						}
						else
							startGetWorkId();
					}

				}
			}
		});
		switch (hd_class) {
			case 0:

				// The name is the current time in milliseconds plus ".jpg". saveBitmapToFile still
				// writes PNG bytes into it.
				String filename0 = new Date().getTime() + ".jpg";
				file = Constants.HD_FILEPATH + filename0;
				if (bitmap != null) {
					releaseSmallImage.setImageBitmap(bitmap);
				}
				try {
					saveBitmapToFile(bitmap, file);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:
				file = getIntent().getExtras().getString("hd_filename");
				mp = new MediaPlayer();
				try {
					// prepare() reads the file synchronously; any exception is only printed, and
					// the preview continues.
					mp.setDataSource(file);
					mp.prepare();
					mp.setOnPreparedListener(new OnPreparedListener()
					{

						@Override public void onPrepared(MediaPlayer mp)
						{

							playLength = CommonUtils.generateTime(mp.getDuration());
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The video preview is a 200×200 crop; this object becomes the shared bitmap whose
				// size and bytes are later uploaded.
				bitmap = getVideoThumbnail(file, 200, 200, Thumbnails.MINI_KIND);

				releaseSmallImage.setImageBitmap(bitmap);

				title.setText("发布");

				break;
			case 2:

				// Audio has no picture, so a fixed sound icon is sized to 70 dp with 10 dp
				// margins. LayoutParams are created when the view has none.
				releaseSmallImage.setImageResource(R.drawable.paike_release_sound);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) releaseSmallImage.getLayoutParams();
				if (params == null) {
					params = new RelativeLayout.LayoutParams(CommonUtils.dip2px(this, 70), CommonUtils.dip2px(this, 70));
				}
				else {
					params.width = CommonUtils.dip2px(this, 70);
					params.height = CommonUtils.dip2px(this, 70);
				}
				params.leftMargin = CommonUtils.dip2px(this, 10);
				params.topMargin = CommonUtils.dip2px(this, 10);
				releaseSmallImage.setLayoutParams(params);
				RelativeLayout imageLayout = (RelativeLayout) this.findViewById(R.id.paike_release_imagelayout);
				imageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_index_title));

				file = getIntent().getExtras().getString("hd_filename");

				title.setText("发布");
				mp = new MediaPlayer();
				try {
					mp.setDataSource(file);
					mp.prepare();
					mp.setOnPreparedListener(new OnPreparedListener()
					{

						@Override public void onPrepared(MediaPlayer mp)
						{
							playLength = CommonUtils.generateTime(mp.getDuration());
						}
					});
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			default:
				break;
		}

		releaseSmallImage.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View arg0)
			{
				// Audio opens the file itself; pictures and video open the capture Uri as
				// image/jpeg in a viewer.
				if (hd_class == 2) {
					File fl = new File(file);
					OpenFileTool.openFile(fl, HDReleaselActivity.this);
				}
				else {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("android.intent.action.VIEW");

					intent.setDataAndType(mImageCaptureUri, "image/jpeg");

					startActivity(intent);
				}
			}
		});

	}

	// Encodes as PNG, where the quality value has no effect. The bytes feed the database row and
	// the cover upload.
	public byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind)
	{
		// 获取视频的缩略图
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	void showFinishDia()
	{
		// Confirming returns result 20, the same code as a confirmed cancel.
		CommonUtils.getBuilder(getParent()).setTitle("提示！").setMessage("作品发布成功！").setIcon(com.ixtalor.sdjjpd.R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override public void onClick(DialogInterface dialog, int which)
			{
				setResult(20);
				finish();
			}
		}).show();
	}

	// The parent folder is taken from text before the last separator, so _file must contain one.
	// Folders are created, then the bitmap is written as PNG, and close errors are only logged.
	public void saveBitmapToFile(Bitmap bitmap, String _file) throws IOException
	{
		BufferedOutputStream os = null;
		try {
			File file = new File(_file);
			int end = _file.lastIndexOf(File.separator);
			String _filePath = _file.substring(0, end);

			File filePath = new File(_filePath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(CompressFormat.PNG, 100, os);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					PrintLog.printError("error", e.getMessage());
				}
			}
		}
	}

	// Sends a Works_add request, and its "worksId" answer decides what happens. -1 and -2
	// re-enable release and show a message; any other id starts startUpload. A failed or empty
	// result does nothing.
	private void startGetWorkId()
	{

		Map<String, Object> worksMap = new HashMap<String, Object>();
		worksMap.put("cls", "Works_add");
		worksMap.put("pkActiveId", getIntent().getExtras().getString("ActiveId"));
		worksMap.put("worksType", getIntent().getExtras().getString("worksType"));
		worksMap.put("worksName", descriptionedt.getText().toString().trim());
		if (playLength != null && !playLength.equals(""))
			worksMap.put("fileSize", playLength);
		else
			worksMap.put("fileSize", "00");
		// Tells the server where the cover will appear; startUpload's cover upload uses the same
		// uuid.
		worksMap.put("img", "uploadFile/paike/" + uuid + ".jpg");
		int bitHeight = 0;
		int bitWidth = 0;

		// Width and height are sent as "0" when no bitmap exists, as with audio.
		if (bitmap != null) {
			bitHeight = bitmap.getHeight();
			bitWidth = bitmap.getWidth();
		}
		worksMap.put("workWidth", bitWidth + "");
		worksMap.put("workHeight", bitHeight + "");
		DataLoadAsyncTask<WorksBean> task = new DataLoadAsyncTask<WorksBean>(this, worksMap, WorksBean.class, new String[] { "worksId" }, new OnDataLoadedSuccessListener<WorksBean>()
		{

			@Override public void onDataLoadedSuccess(ResultSetsUtils<WorksBean> result)
			{
				if (result.getResult() == ResultSetsUtils.SUCCESS) {
					if (result.getResultSet() != null && result.getResultSet().size() > 0) {
						releaseWorksBean = result.getResultSet().get(0);
						String workid = releaseWorksBean.getWorksId();
						if (workid.equals("-1")) // worksId=-1表示活动主题重名
						{
							findViewById(R.id.release).setClickable(true);
							Toast.makeText(HDReleaselActivity.this, R.string.release_titleExit, Toast.LENGTH_LONG).show();
						}
						else if (workid.equals("-2")) // worksId=-2表示活动时间耗尽
						{

							findViewById(R.id.release).setClickable(true);
							Toast.makeText(HDReleaselActivity.this, R.string.event_outTime, Toast.LENGTH_LONG).show();
						}
						else {
							startUpload(workid, uuid.toString());

						}

					}
				}
			}
		});
		task.execute();

	};

	// 转义SQL字符串字面量中的单引号
	private static String quoteSql(Object value)
	{
		// For example O'Neil becomes O''Neil, so it stays inside a '...' literal; a null value
		// becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	// Order: insert the database row, refresh the cached event details, close the database,
	// register the item with ApplicationHelper, start uploads, mark it not uploaded, free the
	// picker cover, set the result and finish. Audio rows store no image bytes; other kinds store
	// the bitmap's PNG bytes and the capture Uri.
	public void startUpload(String workId, String uuid)
	{
		HD_DataBaseHelper db0 = new HD_DataBaseHelper(this);
		db0.open();

		if (hd_class == 2) {
			id = db0.insert(uuid, descriptionedt.getText().toString(), new Date().getTime() + "", getIntent().getExtras().getString("ActiveId"), file, "", hd_class, workId, "isUploading", file, null);
		}
		else {
			PrintLog.printError("Release:", "worksUrl:" + CommonUtils.uriToString(this, mImageCaptureUri));
			id = db0.insert(uuid, descriptionedt.getText().toString(), new Date().getTime() + "", getIntent().getExtras().getString("ActiveId"), file, "", hd_class, workId, "isUploading", CommonUtils
					.uriToString(this, mImageCaptureUri), Bitmap2Bytes(bitmap));
		}

		if (hdVideoDetail != null) {
			String sql = "update hd set activityImg = '" + quoteSql(hdVideoDetail.getImgS()) + "', activityBeginTime = '" + quoteSql(hdVideoDetail.getBeginTime()) + "', activityEndTime = '" + quoteSql(hdVideoDetail.getEndTime())
					+ "', activityName = '" + quoteSql(hdVideoDetail.getActiveName()) + "' where activityId = '" + quoteSql(hdVideoDetail.getPkActiveId()) + "'";
			db0.updateTable(sql, null);
		}
		db0.close();

		HD_MyHdObj mhImageWork = new HD_MyHdObj();
		mhImageWork.setActivityId(activityId);

		mhImageWork.setWorkId(workId);
		mhImageWork.setFilePath(file);
		mhImageWork.setUuid(uuid);
		mhImageWork.setKind(hd_class);
		mhImageWork.setIdOfDatabase(id);

		// Registering first matters: the size()==1 checks below count this item.
		ApplicationHelper.getApplicationHelper().addFileList(mhImageWork);
		PrintLog.printError("HDReleaselActivity", "正在上传的作品数： " + ApplicationHelper.getApplicationHelper().getUploadFileList() + "作品上传状态：" + ApplicationHelper.isUploading());

		switch (hd_class) {
			case 0:
				// Upload starts now only if nothing is uploading, or this item is the only one
				// queued; otherwise it stays in ApplicationHelper's list.
				if (!ApplicationHelper.isUploading() || ApplicationHelper.getApplicationHelper().getUploadFileList().size() == 1) { // 作品上传状态和正在上传作品队列
					UploadTools up = new UploadTools();
					up.cutFileUpload(uuid, this, ".jpg", file, id, "pic", getIntent().getExtras().getString("ActiveId"), workId);
				}

				// The cover goes up on the thread pool, and the static bitmap is read when the
				// task runs.
				ThreadPoolUtils.execute(new Thread(new Runnable()
				{

					@Override public void run()
					{
						UploadTools up = new UploadTools();
						up.cutFileUploadPic(false, uuid, Bitmap2Bytes(bitmap), HDReleaselActivity.this, ".jpg", file, 0, "image", activityId, workId, "image");
					}
				}));
				break;
			case 1:
				if (!ApplicationHelper.isUploading() || ApplicationHelper.getApplicationHelper().getUploadFileList().size() == 1) {
					UploadTools up = new UploadTools();
					up.cutFileUpload(uuid, this, ".mp4", file, id, "video", activityId, workId);
				}
				ThreadPoolUtils.execute(new Thread(new Runnable()
				{

					@Override public void run()
					{
						UploadTools up = new UploadTools();
						up.cutFileUploadPic(false, uuid, Bitmap2Bytes(bitmap), HDReleaselActivity.this, ".jpg", file, 0, "image", activityId, workId, "image");
					}
				}));
				break;
			case 2:
				if (!ApplicationHelper.isUploading() || ApplicationHelper.getApplicationHelper().getUploadFileList().size() == 1) {
					UploadTools ups = new UploadTools();
					ups.cutFileUpload(uuid, this, ".mp3", file, id, "audio", activityId, workId);
				}
				break;

			default:
				break;
		}

		// Keyed by the row id as text, e.g. row 7 gives key "7", set to false until the upload
		// reports completion.
		SharedPreferences userInfo = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences("isUploaded", MODE_PRIVATE);

		userInfo.edit().putBoolean(id + "", false).commit();
		try {
			proDia1.cancel();
		} catch (Exception e) {

		}
		// The picker's cover is recycled unless it is the same object as bitmap, which the
		// background cover upload still reads; the static reference is cleared either way.
		if (ImagePickerActivity.fengMianBitmap != null) {
			if (ImagePickerActivity.fengMianBitmap != bitmap) {
				ImagePickerActivity.fengMianBitmap.recycle();
			}
			ImagePickerActivity.fengMianBitmap = null;
		}

		// Audio reports back through the "fromRelease" preference; pictures and video return
		// RESULT_OK.
		if (hd_class == 2) {
			SharedPreUtils.setBooleanToPre(this, "fromRelease", true);
		}
		else {
			Intent intent = new Intent(this, HDVideoDetailActivity.class);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	// Back always shows the confirm dialog and returns true, so the system never finishes the
	// screen itself.
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Set first, so closing the dialog without confirming leaves result 2; confirming
			// overwrites it with 20.
			setResult(2);
			CommonUtils.getBuilder(this).setTitle("返回将取消上传").setMessage("确定放弃上传吗？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
			{

				@Override public void onClick(DialogInterface dialog, int which)
				{
					setResult(20);
					finish();
				}
			}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
			{

				@Override public void onClick(DialogInterface dialog, int which)
				{
				}
			}).setCancelable(true).show();
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// Encodes as JPEG. While the output exceeds 2000 KB (integer KB, so at least 2,049,024 bytes),
	// it re-encodes at 100, then 90, 80 and so on, and decodes the last output back to a Bitmap.
	private Bitmap compressImage(Bitmap image)
	{

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;

		while (baos.toByteArray().length / 1024 > 2000) { // 循环判断如果压缩后图片是否大于2000kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10

		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	// Reads the whole file into one array; the loop repeats because read may return fewer bytes
	// than asked. A null file returns null, as does a stream that ends early, and the stream is
	// closed in finally.
	public static byte[] getByte(File file) throws Exception
	{// get bytes from file;--大文件处理方式；
		byte[] bytes = null;
		if (file != null) {
			InputStream is = new FileInputStream(file);
			try {
			int length = (int) file.length();
			if (length > Integer.MAX_VALUE) // 当文件的长度超过了int的最大值
			{
				System.out.println("this file is max ");
				return null;
			}
			bytes = new byte[length];
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			} // 如果得到的字节长度和file实际的长度不一致就可能出错了

			if (offset < bytes.length) {
				System.out.println("file length is error");
				return null;
			}
			} finally {
				is.close();
			}
		}
		return bytes;
	}

	private void checkWorkDetail()
	{

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Activity_detail"));
		postData.add(new BasicNameValuePair("pkActiveId", getIntent().getExtras().getString("ActiveId")));

	}

	// Reads the duration in milliseconds and truncates it to whole seconds; a 5.9 s clip gives
	// frames 1 to 5. Each frame is the nearest sync frame at i seconds, given in microseconds,
	// saved as JPEG quality 80 to Pictures/i.jpg on external storage.
	public static void createVideoThumbnail(String filePath)
	{
		// Create an instance on MediaMetadataRetriever Class
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
		// Set media source
		retriever.setDataSource(filePath);
		// Get data as string from metadata
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		int seconds = Integer.valueOf(time) / 1000;
		for (int i = 1; i <= seconds; i++) {
			// Get bitmap, method return Bitmap or null
			Bitmap bitmap = retriever.getFrameAtTime(i * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + File.separator + i + ".jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		} finally {
			try {
				// Released in finally so the retriever's native resources are freed even when
				// reading metadata throws.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// First renames dir to a timestamped name under Constants.PAIKESCREENPATH, then deletes its
	// contents and itself. If the rename fails it deletes in place. Subfolders recurse through the
	// same rename step, and a failed file delete is only logged.
	public void deleteSDCardFolder(File dir)
	{
		File to = new File(Constants.PAIKESCREENPATH + System.currentTimeMillis());
		Boolean isRename = dir.renameTo(to);
		if (isRename == true) {
			if (to.isDirectory()) {
				String[] children = to.list();
				for (int i = 0; i < children.length; i++) {
					File temp = new File(to, children[i]);
					if (temp.isDirectory()) {
						deleteSDCardFolder(temp);
					}
					else {
						boolean b = temp.delete();
						if (b == false) {
							Log.d("deleteSDCardFolder", "DELETE FAIL");
						}
					}
				}
				to.delete();
			}
		}
		else {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					File temp = new File(dir, children[i]);
					if (temp.isDirectory()) {
						deleteSDCardFolder(temp);
					}
					else if (!temp.delete()) {
						Log.d("deleteSDCardFolder", "DELETE FAIL");
					}
				}
			}
			dir.delete();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only a confirmed pick from the cover picker (request 100) replaces bitmap. That changes
		// the preview, the uploaded cover bytes and the reported dimensions.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (ImagePickerActivity.fengMianBitmap != null) {
				bitmap = ImagePickerActivity.fengMianBitmap;
			}
			releaseSmallImage.setImageBitmap(bitmap);
		}

	}

	@Override protected void onDestroy()
	{
		// mp exists only for video and audio; releasing it frees the player's resources.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
