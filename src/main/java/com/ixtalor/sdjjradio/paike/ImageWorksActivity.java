/*
 * Shows the detail page of one image work passed in through the intent: its picture, name, support
 * and comment counts, plus share, comment and vote actions. Vote state is kept in the local SQLite
 * table CustomerVoteTable, with one row per customer, activity and work. Its counts decide whether
 * the vote icon starts lit, whether a repeat vote is refused and whether the activity's vote limit
 * is reached. The imageWorks object is updated in place as votes and comments change. Both the
 * on-screen back image and the hardware back key return it with RESULT_OK so the calling screen
 * can refresh. Comments open a child screen under request code 11, whose result updates the
 * comment count.
 */
package com.ixtalor.sdjjradio.paike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.activity.ListenerActivity;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.HDVoteBean;
import com.ixtalor.sdjjradio.pojos.HDVoteTableBean;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.sqlite.service.ISqliteBaseService;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.ShareView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 图片作品详情
 */
public class ImageWorksActivity extends ListenerActivity {
	private TextView worksTitle;
	private ImageView worksImage;
	private ImageView shareButton;//分享
	private RelativeLayout priseRela;//赞 
	private RelativeLayout commentRela;//评论
	private TextView priseNum,commentNum;
	private WorksBean imageWorks;
	
	private List<HDVoteBean> hdvotebean;
	private List<HDVoteTableBean> hdVoteTableList;
	
	/**
	 * Stays zero when the extra is missing or is the literal text "null", and zero turns off the
	 * per-activity limit check in the vote click handler.
	 */
	private int voteLimit;//点赞限制数
	private String activityName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_pic_view);	
		//判断是从哪个页面过来的
		if(getIntent().getExtras().get("worksBean")!=null)
		{
			// initUI reads imageWorks without a null check, so the intent is expected to carry a
			// worksBean extra.
			imageWorks =(WorksBean) getIntent().getExtras().get("worksBean");
			// voteLimit arrives as a string and is parsed only when present and not the text
			// "null", e.g. "3" gives a limit of three votes per activity.
			Bundle bundle=getIntent().getExtras();
			//获取投票限制数：
			if(bundle.getString("voteLimit")!=null&&!"null".equals(bundle.getString("voteLimit")))
				voteLimit=Integer.parseInt(bundle.getString("voteLimit"));
			//获取投票名称
			if(bundle.getString("activityName")!=null&&!"null".equals(bundle.getString("activityName")))
				activityName=bundle.getString("activityName");
		}
		initUI();	
		//统计
		CommonUtils.addStaticCount(this, "4-tm-pkp-pic");
	}

	private void initUI(){
		// Hands the possibly updated work back to the caller, the same result onKeyDown gives for
		// the hardware back key.
		findViewById(R.id.backImg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				//返回时需要返回最新投票数据
				Intent It=new Intent();
				It.putExtra("worksBean", imageWorks);
				setResult(RESULT_OK, It);
				finish();
			}
		});
		worksImage=(ImageView)findViewById(R.id.works_picdetail);
		worksTitle=(TextView)findViewById(R.id.works_introduce);//作品名称
		shareButton=(ImageView)findViewById(R.id.works_share);
		priseRela=(RelativeLayout)findViewById(R.id.works_prise);
		commentRela=(RelativeLayout)findViewById(R.id.works_commit);
		// Support counts above 999 are capped for display below, e.g. a supportNum of "1200" shows
		// "999+" while "42" shows as is.
		priseNum=(TextView)findViewById(R.id.works_prisenum);
		commentNum=(TextView)findViewById(R.id.works_commitnum);
		//图片
		PrintLog.printError("ImageWorksActivity", imageWorks.getWorksUrl());
		// A bundled drawable is decoded once and passed for both bitmap arguments of the display
		// call below; the stream is closed right after decoding, and close failures are ignored.
		InputStream is = this.getResources().openRawResource(R.drawable.qs_paike_230x160);
        Bitmap mBitmap=BitmapFactory.decodeStream(is);  
		try {
			is.close();
		} catch (IOException e) {
		}
		ApplicationHelper.fb.display(worksImage, imageWorks.getWorksUrl(),mBitmap,mBitmap);
		worksImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImageWorksActivity.this, BigPicWorksViewActivity.class).putExtra("worksBean", imageWorks));
			}
		});
		//点赞数，评论数
		//需要做非空的null判断
		if(imageWorks.getSupportNum()!=null&&Integer.parseInt(imageWorks.getSupportNum())>999)
			priseNum.setText("999+");
		else
			priseNum.setText(imageWorks.getSupportNum());//点赞数
		commentNum.setText(imageWorks.getCommentNum());//评论数
		worksTitle.setText(imageWorks.getWorksName());//作品名称
		//根据赞数判断赞的颜色
		final ISqliteBaseService<HDVoteTableBean> dao = new SqliteAbstractService<HDVoteTableBean>(this);
		//根据客户ID，活动ID，作品ID，找出点赞数，如果点赞数大于0的话，则就点亮，否则不点亮
		int hasZanNum = dao.searchCount("CustomerVoteTable",
				new String[] { "customerId", "activityId", "worksId" },
				new String[] { ApplicationHelper.getApplicationHelper().getCustomerId(), imageWorks.getActivityId(),imageWorks.getWorksId()});
		// A row already in CustomerVoteTable for this customer, activity and work means this user
		// has voted, so the icon starts lit; otherwise the layout's default icon stays.
		if(hasZanNum>0){
			((ImageView)findViewById(R.id.works_priseimage)).setImageResource(R.drawable.paikeworks_yizan);
		}
		
		// Shares under the "paikeimage" type, passing the activity name and the work id.
		findViewById(R.id.works_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享按钮
				new ShareView(ImageWorksActivity.this,findViewById(R.id.works_video_detail),activityName,"paikeimage",imageWorks.getWorksId());
			}
		}); 
		findViewById(R.id.works_commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//评论按钮,验证是是否登录，如果没有登录，则提示用户登录
				if (CommonUtils.isLoginPage(ImageWorksActivity.this)) { 
					Intent intent=new Intent();
					intent.setClass(ImageWorksActivity.this, CommentWorksActivity.class);
					// The type is set to "pic" on the page's own work object before it is passed,
					// and the result comes back through onActivityResult under request code 11.
					imageWorks.setType("pic");
					intent.putExtra("worksBean", imageWorks);
					startActivityForResult(intent, 11);
				} 
			}
		});
		
		// Voting is refused if this work already has a local vote row, then refused if the
		// customer's rows for this activity reach voteLimit; otherwise the vote is sent.
		findViewById(R.id.works_prise).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				//点赞，验证是是否登录，如果没有登录，则提示用户登录
				if (CommonUtils.isLoginPage(ImageWorksActivity.this)) {
					//判断该作品是否以及点过赞，如果先经点赞，则提示请勿重复点赞
					int zannum = dao.searchCount("CustomerVoteTable",
							new String[] { "customerId", "activityId", "worksId" },
							new String[] { ApplicationHelper.getApplicationHelper().getCustomerId(), imageWorks.getActivityId(),imageWorks.getWorksId()});
					// The count is read from the database again on each tap instead of reusing
					// hasZanNum, so a row written after the page opened is counted.
					if (zannum > 0) {
						Toast.makeText(ImageWorksActivity.this, "请勿重复投票", Toast.LENGTH_SHORT).show();
					} else {
						//1>验证是否大于投票限制数;
						int number = dao.searchCount("CustomerVoteTable",
								new String[] { "customerId", "activityId" },
								new String[] { ApplicationHelper.getApplicationHelper().getCustomerId(), imageWorks.getActivityId() });
						PrintLog.printError("ImageWorksActivity:", "zanNum:"+number);
						// The limit counts rows for this customer and activity across all works,
						// e.g. voteLimit 3 with number 3 blocks, while voteLimit 0 skips the
						// check. When not blocked, the local supportNum text is raised by one,
						// "41" to "42", so the returned work carries the new count.
						if(number>=voteLimit&&voteLimit>0){
							Toast.makeText(ImageWorksActivity.this, "该活动最多投"+voteLimit+"票", Toast.LENGTH_SHORT).show();
						 }
						else{
							//点赞
							CommonDoBack.worksSupport(ImageWorksActivity.this, imageWorks,(ImageView)findViewById(R.id.works_priseimage), priseNum);
							//更改主对象的属性，以便在返回上一页时，能够更新页面的数据
							if(imageWorks.getSupportNum()!=null)
								imageWorks.setSupportNum(String.valueOf(Integer.parseInt(imageWorks.getSupportNum())+1));
						}
					}	 
				} 
			}
		});  
	}
 
	//成功提交投票后，点亮投票按钮，然后写入到数据库中，以验证是否重复投票
	private void startRequestHD_vote() {
		// Sends a Works_supportWorks request for this work. On a successful, non-empty result it
		// takes the server's supportNum from the first bean for both the model and the label,
		// lights the icon and inserts a CustomerVoteTable row, so later searchCount calls treat
		// this work as voted.
		hdvotebean = new ArrayList<HDVoteBean>();
		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("cls", "Works_supportWorks");
		parm.put("worksId", imageWorks.getWorksId()); 
		//用于指定哪些字段需要输出即入库
		String[] attrString  = { "supportNum", "worksId"};
		DataLoadAsyncTask<HDVoteBean> task = new DataLoadAsyncTask<HDVoteBean>(this, parm, HDVoteBean.class, attrString , new OnDataLoadedSuccessListener<HDVoteBean>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<HDVoteBean> rsults) {
				if (rsults.getResult() == ResultSetsUtils.SUCCESS) {
					// A null or empty result set is handled like a failure: nothing on screen
					// changes and no row is stored.
					if (rsults.getResultSet() != null && rsults.getResultSet().size() > 0) {
						hdvotebean = rsults.getResultSet();
						Toast.makeText(ImageWorksActivity.this,getResources().getString(R.string.event_voteSuccess),Toast.LENGTH_SHORT).show();
						//修改对象的值，以便于在当前页面返回时能在列表上显示出来
						imageWorks.setSupportNum(hdvotebean.get(0).getSupportNum());
						priseNum.setText(hdvotebean.get(0).getSupportNum());
						PrintLog.printError("ImageWork:", hdvotebean.get(0).getSupportNum());
						((ImageView)findViewById(R.id.works_priseimage)).setImageResource(R.drawable.paikeworks_yizan);
						//数据库存储
						HDVoteTableBean vote = new HDVoteTableBean();
						vote.setCustomerId(ApplicationHelper.getApplicationHelper().getCustomerId());
						vote.setActivityId(imageWorks.getActivityId());
						vote.setWorksId(imageWorks.getWorksId());
						hdVoteTableList = new ArrayList<HDVoteTableBean>();
						hdVoteTableList.add(vote);
						ISqliteBaseService<HDVoteTableBean> dao = new SqliteAbstractService<HDVoteTableBean>(ImageWorksActivity.this);
						dao.insertList("CustomerVoteTable", new String[] {"customerId", "activityId", "worksId"}, HDVoteTableBean.class, hdVoteTableList);
					}
				}
			}
		});
		task.execute();
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 11, the comment screen, is handled; the returned work's comment count
		// replaces the local one, and its other fields are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 11:
	            //接受新的评论
				WorksBean pc=(WorksBean)data.getExtras().get("worksBean");
	            //直接回显评论数
				imageWorks.setCommentNum(pc.getCommentNum());
				commentNum.setText(imageWorks.getCommentNum());
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the back key is handled, and it returns the work the same way the back image does;
		// false is returned for every key, back included.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//与返回按钮返回的结果是等同的
			Intent It=new Intent();
			It.putExtra("worksBean", imageWorks);
			setResult(RESULT_OK, It);
			finish(); 
			break;
		}
		return false;
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
