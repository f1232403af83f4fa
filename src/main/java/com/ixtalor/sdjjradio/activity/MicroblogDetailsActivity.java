/*
 * Shows one Weibo post with its reposts and comments, all fetched from the Weibo API with the
 * customer's bound access token. loadAll issues three independent GETs, and their callbacks fill
 * the header, the repost box and the comment box in whatever order they arrive. Each list fill
 * re-applies the current tab so the empty-list hint matches what is visible. Reposting or
 * commenting goes through login and Weibo binding first. onActivityResult then reloads only what
 * the returned request touched.
 */
package com.ixtalor.sdjjradio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.CommentAdapter;
import com.ixtalor.sdjjradio.adapter.IPullToRefreshListAdapter;
import com.ixtalor.sdjjradio.adapter.MicroblogDetailsImgAdapter;
import com.ixtalor.sdjjradio.adapter.ZhuanFaAdapter;
import com.ixtalor.sdjjradio.netutils.DoHttpRequest;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.pojos.WeiComListBean;
import com.ixtalor.sdjjradio.pojos.WeiRepListBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.DateFormat;
import com.ixtalor.sdjjradio.utils.JsonUtil;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博详情：正文、图片、转发与评论列表
 */
public class MicroblogDetailsActivity extends ListenerActivity {
	private static final String API = "https://api.weibo.com/2/";
	/**
	 * Request codes for startActivityForResult. onActivityResult tests ZHUANFA and COMMENT by
	 * request code, and any return with result code 2 reloads everything whatever the request was.
	 */
	private static final int ZHUANFA = 0, COMMENT = 1, LOGIN = 2, BIND = 3;
	private String weiboId;
	/**
	 * Built by showPost and handed to the image screen; it is null until the post has loaded, so a
	 * tap before that passes null.
	 */
	private HostWeiboAccountBean item;
	private ZhuanFaAdapter zhuanFaAdapter;
	private CommentAdapter commentAdapter;
	private LinearLayout zhuanFaList, commentList;
	private TextView zhuanFaTab, commentTab;
	/**
	 * Which tab is showing; fill uses it to restore the tab after a list reloads.
	 */
	private boolean showZhuanFa = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microblog_details);
		weiboId = getIntent().getStringExtra("weiboId");
		zhuanFaAdapter = new ZhuanFaAdapter(this);
		commentAdapter = new CommentAdapter(this);
		zhuanFaList = (LinearLayout) findViewById(R.id.microblog_details_zhuanFaListView);
		commentList = (LinearLayout) findViewById(R.id.microblog_details_commentListView);
		zhuanFaTab = (TextView) findViewById(R.id.microblog_details_zhuanfa);
		commentTab = (TextView) findViewById(R.id.microblog_details_pingLun);
		findViewById(R.id.micblog_details_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.micblog_details_top_playImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDoBack.JumpToAudioPlayer(MicroblogDetailsActivity.this);
			}
		});
		zhuanFaTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});
		commentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
		findViewById(R.id.microblog_zhuanFaPart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operate(true);
			}
		});
		findViewById(R.id.microblog_commentPart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operate(false);
			}
		});
		((GridView) findViewById(R.id.micblog_details_imgs)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MicroblogDetailsActivity.this, MicroblogImgDetailsActivity.class);
				intent.putExtra("microblogItem", item);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		CommonDoBack.getSinaFace();
		loadAll();
	}

	private void loadAll() {
		get("statuses/show.json", new DoHttpRequest.CallbackListener() {
			@Override
			public void callBack(String result) {
				showPost(result);
			}
		});
		// The two lists load in parallel with the post, not after it.
		loadZhuanFa();
		loadComments();
	}

	/** GET on the Weibo API with the bound token and this post's id; the reply comes on the UI thread. */
	private void get(String path, DoHttpRequest.CallbackListener listener) {
		String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
		// The token is read on every call, so a token set by a later bind is used by the next
		// reload.
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.GET, API + path + "?access_token=" + token + "&id=" + weiboId, null, listener));
	}

	private void showPost(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject user = json.getJSONObject("user");
			String time = json.getString("created_at");
			ApplicationHelper.fb.display(findViewById(R.id.microblog_details_programImg), user.getString("profile_image_url"));
			((TextView) findViewById(R.id.microblog_details_programName)).setText(user.getString("screen_name"));
			((TextView) findViewById(R.id.microblog_details_timeAndSource)).setText(DateFormat.DateMonth.get(time.substring(4, 7)) + "-" + time.substring(8, 19)
					+ "  来自：" + Html.fromHtml(json.optString("source")));
			((TextView) findViewById(R.id.microblog_details_content)).setText(json.getString("text"));
			// The grid shows the thumbnails; the big-picture screen gets the large ones in the same order.
			List<String> thumbs = new ArrayList<String>();
			String originals = "";
			JSONArray pics = json.optJSONArray("pic_urls");
			// pic_urls may be absent, in which case the grid gets an empty list.
			for (int i = 0; pics != null && i < pics.length(); i++) {
				String url = pics.getJSONObject(i).getString("thumbnail_pic");
				thumbs.add(url);
				// Large-picture URLs come from swapping the /thumbnail/ path segment for /large/,
				// so they keep the grid's order.
				originals += url.replace("/thumbnail/", "/large/");
			}
			item = new HostWeiboAccountBean();
			item.setOriginalPic(originals);
			item.setProfileImageURL(user.getString("profile_image_url"));
			((GridView) findViewById(R.id.micblog_details_imgs)).setAdapter(new MicroblogDetailsImgAdapter(this, thumbs));
		} catch (Exception e) {
			// Any parse failure, such as bad JSON, a missing user or a short date, hides the
			// content and shows the not-visible message instead.
			findViewById(R.id.mic_content_details).setVisibility(View.GONE);
			findViewById(R.id.microblog_details_canSee).setVisibility(View.VISIBLE);
		}
	}

	private void loadZhuanFa() {
		get("statuses/repost_timeline.json", new DoHttpRequest.CallbackListener() {
			@Override
			public void callBack(String result) {
				// A failed parse leaves list null. The tab then keeps its old count and fill
				// empties the box.
				List<WeiRepListBean> list = null;
				try {
					list = JsonUtil.getListRep(result);
				} catch (Exception e) {
				}
				if (list != null) {
					// The count comes from the static JsonUtil.repost_Number, read right after the
					// parse.
					zhuanFaTab.setText("转发 " + JsonUtil.repost_Number);
				}
				fill(zhuanFaList, zhuanFaAdapter, list);
			}
		});
	}

	private void loadComments() {
		get("comments/show.json", new DoHttpRequest.CallbackListener() {
			@Override
			public void callBack(String result) {
				List<WeiComListBean> list = null;
				try {
					list = JsonUtil.getListComment(result);
				} catch (Exception e) {
				}
				if (list != null) {
					commentTab.setText("评论 " + JsonUtil.comment_Number);
				}
				fill(commentList, commentAdapter, list);
			}
		});
	}

	/** The lists sit in the page's scroll view, so their rows are laid out in full. */
	private <T> void fill(LinearLayout box, IPullToRefreshListAdapter<T> adapter, List<T> list) {
		// A null list is replaced by an empty one, because the adapter's getCount calls size() on
		// whatever list it holds.
		adapter.setResultList(list != null ? list : new ArrayList<T>());
		box.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no view to reuse, since a LinearLayout does no
			// recycling.
			box.addView(adapter.getView(i, null, box));
		}
		// Refreshes the empty hint, which depends on the count of the visible tab.
		showTab(showZhuanFa);
	}

	private void showTab(boolean zhuanFa) {
		showZhuanFa = zhuanFa;
		zhuanFaTab.setSelected(zhuanFa);
		commentTab.setSelected(!zhuanFa);
		zhuanFaList.setVisibility(zhuanFa ? View.VISIBLE : View.GONE);
		commentList.setVisibility(zhuanFa ? View.GONE : View.VISIBLE);
		int count = zhuanFa ? zhuanFaAdapter.getCount() : commentAdapter.getCount();
		// The single empty hint reflects only the visible tab, and switching tabs evaluates it
		// again.
		findViewById(R.id.microblog_details_listNoContent).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	/** Repost or comment: login first (back with result 2), then a bound Weibo account. */
	private void operate(boolean zhuanFa) {
		Intent intent = new Intent();
		String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
		// Login is checked first, and the token only for logged-in users. The token counts as
		// missing when it is null, empty or the text "null".
		if (!CommonUtils.isLogin(this)) {
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("backRefresh", true);
			startActivityForResult(intent, LOGIN);
		} else if (token == null || "".equals(token) || "null".equals(token)) {
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
			parameters.add("response_type", "token");
			parameters.add("redirect_uri", "http://media.example/sdJingJiRadio/jsp/weixin/liveAudio.jsp");
			parameters.add("display", "mobile");
			intent.setClass(this, BindSinaWeiBoActivity.class);
			// Authorise URL with the parameters URL-encoded as its query; BindSinaWeiBoActivity
			// loads it and watches for the redirect path.
			intent.putExtra("url", Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters));
			startActivityForResult(intent, BIND);
		} else {
			intent.setClass(this, ZhuanFaAndCommentActivity.class);
			intent.putExtra("isZhuanFa", zhuanFa);
			intent.putExtra("ID", weiboId);
			// The request code tells onActivityResult which list to reload.
			startActivityForResult(intent, zhuanFa ? ZHUANFA : COMMENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 is tested before any request code, so it reloads the whole page from
		// whichever screen returns it.
		if (resultCode == 2) {
			loadAll();
		} else if (resultCode == RESULT_OK && requestCode == ZHUANFA) {
			loadZhuanFa();
			// After a repost, the "alsoComment" extra asks for the comments to be reloaded too.
			if (data != null && data.getBooleanExtra("alsoComment", false)) {
				loadComments();
			}
		} else if (resultCode == RESULT_OK && requestCode == COMMENT) {
			loadComments();
		}
	}

	@Override
	protected void onResume() {
		// Updates the play button image before the activity resumes.
		CommonDoBack.audioPlayImg((PlayerImageView) findViewById(R.id.micblog_details_top_playImg), this);
		super.onResume();
		StatService.onResume(this);
	}
}
