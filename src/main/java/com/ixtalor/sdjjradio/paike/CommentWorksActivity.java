/*
 * Comment screen for a single work. It reads the WorksBean from the "worksBean" extra and shows
 * the work's title. It loads the newest page of published comments through SqliteBufferUtil into a
 * pull-to-refresh list, and posts new comments through DataLoadAsyncTask. A successful post clears
 * the input and reloads the list from scratch. Each load writes the server's total comment count
 * back into the same WorksBean, which is returned to the caller as the RESULT_OK payload when the
 * user leaves by the back button or the back key.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.PaikeCommentAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.CustomerCommit;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentWorksActivity extends Activity {

	
	/**
	 * Set only from the intent extra; its commentNum is overwritten after every successful load,
	 * and the bean is sent back through setResult.
	 */
	private WorksBean imageWorks;
	private TextView worksTitle,commentSend,worksCommentNum;
	private EditText commentText;
	private PullToRefreshListView commentListView;
	private PaikeCommentAdapter paikeCommentAdapter ;
	private List<CustomerCommit> commentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.works_commentlist);
		
		if (getIntent().getExtras().get("worksBean") != null) {
			imageWorks = (WorksBean) getIntent().getExtras().get("worksBean");
		}
		
		this.initUI();
		// Must run after initUI, because the load uses commentListView and worksCommentNum, which
		// initUI looks up.
		getCommentList();
		
		if(imageWorks!=null){
			if("pic".equals(imageWorks.getType())){
				//图片作品详情页
				CommonUtils.addStaticCount(this, "4-tm-pka-comment");
			}else{
				//作品详情评论页
				CommonUtils.addStaticCount(this, "4-tm-pka-comment");
			}
		}else{
			//作品评论页
			CommonUtils.addStaticCount(this, "4-tm-pka-comment");
		}
	}

	/**
	 * 初始化UI
	 * */
	private void initUI() {
		//返回按钮
		this.findViewById(R.id.works_backImg).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Returns the bean so the opener receives the comment count that was
						// updated by the last load; the back key path in onKeyDown does the same.
						Intent intent = new Intent();
						intent.putExtra("worksBean", imageWorks);
						setResult(Activity.RESULT_OK, intent);
						CommentWorksActivity.this.finish();
					}
				});
		//作品标题
		worksTitle = (TextView) this.findViewById(R.id.works_title_text);
		worksTitle.setText(imageWorks.getWorksName());
		//输入评论框
		commentText = (EditText) this.findViewById(R.id.works_commitContent);
		//评论发表按钮
		commentSend = (TextView) this.findViewById(R.id.works_commit_button);
		commentSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed only for this check, so input made only of spaces is
				// rejected, while the untrimmed text is what comment() sends.
				if("".equals(commentText.getText().toString().trim())){
					ToaskShow.showToast(CommentWorksActivity.this, "请输入评论内容", 3000);
				}else{
					comment();
				}
			}
		});
		//评论列表
		commentListView = (PullToRefreshListView) this
				.findViewById(R.id.works_commit_list);
		//评论数量
		worksCommentNum = (TextView) this.findViewById(R.id.commentnum);
	}
	
	/**
	 * 提交评论并隐藏软键盘
	 * */
	private void comment() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			//参数区块
			map.put("cls", "Commit_add");
			map.put("programType", "paike");
			//作品ID
			map.put("programId", imageWorks.getWorksId());
			map.put("content", commentText.getText().toString());
			// CustomerCommit fields to read from the response.
			String[] attrStrings = { "customerCommitId", "customerName",
					"gradeName", "createTime", "content", "sex", "customerId" };
			DataLoadAsyncTask<CustomerCommit> task = new DataLoadAsyncTask<CustomerCommit>(
					this, map, CustomerCommit.class, attrStrings,
					"CommentListener",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {
		
						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerCommit> result) {
							//评论提交成功
							if(ResultSetsUtils.SUCCESS==result.getResult()){
								commentText.setText("");
								getCommentList();
								Toast.makeText(CommentWorksActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});
			// execute returns at once, so the keyboard is hidden straight away rather than after
			// the reply.
			task.execute();
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
		} catch (Exception e) {
			// A failure while building or starting the request is only logged; the typed text
			// stays in the box.
			PrintLog.printError("s", "评论出现异常。" + e.toString() + "," + e.getMessage());
		}
		
	}

	/**
	 * 加载评论列表
	 * */
	private void getCommentList() {
		// A fresh adapter on every call makes a reload replace the old rows instead of appending
		// to them.
		paikeCommentAdapter = new PaikeCommentAdapter(this);
		commentListView.getListView().setAdapter(paikeCommentAdapter);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// 参数区块
			map.put("cls", "Commit_pkList");
			// Requests the first page: from row 0, 10 rows, newest first by createTime.
			map.put("beginNum", 0);
			//作品ID
			map.put("programId", imageWorks.getWorksId());
			map.put("status", "publish");
			map.put("totalCount", 0);
			map.put("step", 10);
			map.put("programType", "paike");
			map.put("sort", "createTime");
			map.put("dir", "desc");
			String[] attrStrings = { "customerCommitId", "customerName",
					"gradeName", "createTime", "content", "sex", "customerId",
					"type" };
			
			// The cache table's columns add programType and programId to the response fields so
			// cached rows can be matched to this work.
			String[] columns = { "customerCommitId", "customerName",
					"gradeName", "createTime", "content", "sex", "customerId", "programType", "programId","type" };
			//加载数据
			SqliteBufferUtil<CustomerCommit> sqlite = new SqliteBufferUtil<CustomerCommit>(
					this);
			// 10 * 60 * 1000 = 600000 ms, so cached comments count as fresh for 10 minutes.
			sqlite.setmExpireSpan(10 * 60 * 1000);
			sqlite.loadNormalAndShowListView(
					commentListView,
					"暂无评论，快来抢沙发吧!",
					map,
					CustomerCommit.class,
					attrStrings,
					"CustomerCommentTable",
					columns,
					new String[]{ "programType", "programId" },
					new String[]{ "video", imageWorks.getWorksId()+"" },
					new SqliteBufferUtil.ISqliteLoadedListener<CustomerCommit>() {

						@Override
						public void dataLoaded(
								ResultSetsUtils<CustomerCommit> result) {
							//获取数据成功回调
							if(result.getResult()==ResultSetsUtils.SUCCESS){
								//显示评论数量
								worksCommentNum.setText(result.getTotalCount()+"");
								imageWorks.setCommentNum(result.getTotalCount()+"");
								paikeCommentAdapter.notifyDataSetChanged();
								// A page shorter than the step of 10 means there is nothing more
								// to load, so the footer is hidden; for example 7 rows hide it and
								// 10 rows show it.
								if (result.getResultSet().size() < 10) {
									commentListView.setHideFooter();
								} else {
									commentListView.setShowFooter();
								}
							}
						}
					});
		} catch (Exception e) {
		}

	}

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

	
	/**
	 * The back key finishes with the same result intent as the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("worksBean", imageWorks);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
		// Returns false for every key, the back key included.
		return false;
	}
}
