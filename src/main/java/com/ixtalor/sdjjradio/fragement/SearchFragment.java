/*
 * A search screen for audio, built as a fragment. It shows a server-loaded list of hot keywords, a
 * history of past keywords kept in the "searchHistory" SharedPreferences, and a paged list of
 * results. onCreateView inflates the layout once and reuses it; each onResume runs initUI, which
 * binds the views and listeners and then calls loadHotList. Four entry points start a search: a
 * history item, the IME search key, the search button and a hot item. Each one resets resultList,
 * beginNum and resultAdapter before calling searchAndLoadDatas, which records the keyword and
 * starts a DataLoadAsyncTask whose callback switches which view is visible. The isResultShowing
 * flag and the visibility of historyLayout decide what onKeyDown does with the back key.
 */
package com.ixtalor.sdjjradio.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.adapter.HistoryAdapter;
import com.ixtalor.sdjjradio.adapter.HotAdapter;
import com.ixtalor.sdjjradio.adapter.SearchResultAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.CustomerSearch;
import com.ixtalor.sdjjradio.pojos.SearchItem;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class SearchFragment extends BaseFragment {

	private static final String TAG = "SearchFragment";
	/**
	 * Set to true only when back is pressed while the hot list is showing and onKeyDown does not
	 * consume it; each onResume sets it back to false.
	 */
	public  static boolean isCilckKey;
	private AutoCompleteTextView searchView;
	private PullToRefreshListView hotListView;
	private PullToRefreshListView resultListView;
	private RelativeLayout historyLayout;
	private ListView historyListView;
	private View bottomView;
	private TextView tabView;
	private ProgressBar progressBar;
	private ImageView noContentView;
	private TextView searchButton;
	private Dialog loadingDialog;
	private List<SearchItem> resultList;
	private List<String> historyList;
	private HotAdapter hotAdapter;
	 private SearchResultAdapter resultAdapter;
	private HistoryAdapter historyAdapter;
	private ViewGroup root;
	/**
	 * The keyword of the current search. It is compared against new input to skip repeated
	 * searches, and onMore reuses it to fetch the next page.
	 */
	private String keyWords;
	/**
	 * Becomes true as soon as a search starts, before the response arrives. While it is true,
	 * gaining focus does not show history and back returns to the hot list.
	 */
	private boolean isResultShowing;
	private BaseActivity mActivity;
	/**
	 * Reassigned to the current fragment on every onCreateView call.
	 */
	public static SearchFragment instance=null;
	private InputMethodManager imm; 

	/**
	 * Offset of the page to request. 0 marks a fresh search, and each onMore adds 20, matching the
	 * step of 20 sent in the request.
	 */
	private int beginNum;
	/**
	 * False forces initSearchHistory to reread the preferences. initUI and reInit clear it.
	 */
	private boolean historyLoaded;

	@Override
	public void onAttach(Activity activity) {
		// The host activity is assumed to be a BaseActivity; any other activity makes this cast
		// throw ClassCastException.
		mActivity =(BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation. A reused root must first be detached from
		// its old parent, because a view that still has a parent cannot be added to a new
		// container. The loading dialog and the statistics count are created only on the first
		// inflate.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.search, container,
					false);
			loadingDialog = LoadingDialog.createLoadingDialog(mActivity);
			CommonUtils.addStaticCount(mActivity, "4-tm-search-list");
		}else{
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		instance=this;
		return root;
	}

	/**
	 * Every resume rebinds all views and listeners and reloads the hot list, so screen state from
	 * before the pause is discarded.
	 */
	public void onResume() {
		super.onResume();
		isResultShowing = false;
		isCilckKey=false;
		initUI();
	}

	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		mActivity.setShowHeader(false);
		//搜索历史
		historyLayout = (RelativeLayout) root
				.findViewById(R.id.search_historyLayout);

		historyListView = (ListView) root.findViewById(R.id.search_historyList);
		historyListView.setDivider(null);
		historyListView.setVisibility(View.GONE);
		historyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String content = historyList.get(position);

				// A fresh list, an offset of 0 and a new adapter make searchAndLoadDatas take its
				// first-page branch and attach this adapter.
				resultList=new ArrayList<SearchItem>();
				beginNum=0;
				keyWords=content;
				searchView.setText(keyWords);

				resultAdapter=new SearchResultAdapter(mActivity);
				searchAndLoadDatas(content);
				progressBar.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.GONE);
			}
		});
		// The in-memory history is emptied and marked unloaded, so the next time the input gains
		// focus the preferences are read again.
		historyList = new ArrayList<String>();
		historyLoaded = false;

		searchView = (AutoCompleteTextView) root
				.findViewById(R.id.search_inputView);		//搜索输入框
		searchView.setText("");
		imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);                        
		searchView.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				// Without a network connection, focus is dropped at once, so neither history nor
				// search UI opens.
				if(!CommonUtils.isNetOk(mActivity)){
					//当没网络时，失去焦点
					searchView.clearFocus();
				}else{
					RequestErrorPopWindow popWindow = RequestErrorPopWindow
							.getInstancErrorPopWindow();
					if(popWindow != null){
						popWindow.dismiss();
					}
					
					// History replaces the hot list only when focus is gained and no results are
					// on screen.
					if (hasFocus && !isResultShowing) {
						hotListView.setVisibility(View.GONE);
						initSearchHistory();
					}
				}
			}
		});

		searchView.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:									//点搜索
					CharSequence keyWord = searchView.getText();

					if (keyWord != null && keyWord.toString().trim().length() > 0) {
										
						// When results for the same trimmed keyword are already showing, the
						// action is consumed without a new request. Every other path returns
						// false.
						if (isResultShowing
								&& keyWord.toString().trim()
								.equals(keyWords)) {
							result = true;
						} else {

							// The keyword is stored as typed here; searchAndLoadDatas trims it
							// before recording and sending it.
							keyWords = keyWord.toString();
							resultList=new ArrayList<SearchItem>();
							beginNum = 0;
							resultAdapter=new SearchResultAdapter(mActivity);
							progressBar.setVisibility(View.VISIBLE);
							searchAndLoadDatas(keyWords);
							historyLayout.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(mActivity, R.string.search_no_keyWords,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				return result;
			}
		});


		tabView = (TextView) root.findViewById(R.id.search_tab_name);
		tabView.setText("热门搜索");

		//最热搜索
		hotListView = (PullToRefreshListView) root
				.findViewById(R.id.search_listView);
		hotListView.getListView().setDivider(null);
		hotListView.setHideHeader();

		//搜索结果
		resultListView = (PullToRefreshListView) root.findViewById(R.id.search_resultListView);
		resultListView.setVisibility(View.GONE);
		// The pull-down refresh does nothing because the header is hidden. onMore moves the offset
		// by 20 and repeats the current keyword, so the third page asks for beginNum 40.
		resultListView.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {
			@Override
			public void onRefresh() {

			}
			@Override
			public void onMore() {
				beginNum=beginNum+20;
				  searchAndLoadDatas(keyWords);
			}
		});

		searchButton = (TextView) root.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence keyWord = searchView.getText();
				if (keyWord != null
						&& keyWord.toString().trim().length() > 0) {

					// A new search starts unless results for the same trimmed keyword are already
					// showing. In that case the click does nothing.
					if (!isResultShowing
							|| !keyWord.toString().trim()
							.equals(keyWords)) {
						progressBar.setVisibility(View.VISIBLE);
						
						
						keyWords = keyWord.toString().trim();
						resultList=new ArrayList<SearchItem>();
						beginNum = 0;
						
						
						resultAdapter = new SearchResultAdapter(mActivity);

						searchAndLoadDatas(keyWords);
						historyLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(mActivity, R.string.search_no_keyWords,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		noContentView = (ImageView) root.findViewById(R.id.search_no_content);
		noContentView.setVisibility(View.GONE);

		// Empty results and offset 0 before any search runs.
		resultList=new ArrayList<SearchItem>();
		beginNum=0;

		progressBar = (ProgressBar)root.findViewById(R.id.search_loadingBar);

		loadHotList();
	}

	@SuppressLint("ServiceCast")
	private void loadHotList() {

		PrintLog.printInfor(TAG, "加载最热列表");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Hot_list");
		String[] attrs = { "content", "hotGrade" };
		hotAdapter=new HotAdapter(mActivity);
		hotListView.getListView().setAdapter(hotAdapter);

		hotListView.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				PrintLog.printInfor(TAG, "热门搜索列表绑定点击事件");
				// Hot rows are CustomerSearch objects. Their content becomes the keyword of a
				// fresh first-page search.
				CustomerSearch item=(CustomerSearch) parent.getItemAtPosition(position);
				keyWords=item.getContent();
				resultList=new ArrayList<SearchItem>();
				beginNum=0;
				resultAdapter = new SearchResultAdapter(mActivity);
				searchView.setText(keyWords);
				progressBar.setVisibility(View.VISIBLE);
				searchAndLoadDatas(keyWords);
				hotListView.setVisibility(View.GONE);
				
			}
		});
		DataLoadAsyncTask<CustomerSearch> task=new DataLoadAsyncTask<CustomerSearch>(
				mActivity, map,CustomerSearch.class,
				attrs, new OnDataLoadedSuccessListener<CustomerSearch>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerSearch> result) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (ResultSetsUtils.SUCCESS==result.getResult()) {
							if(result.getResultSet()!=null&&result.getResultSet().size()>0){
								hotListView.setVisibility(View.VISIBLE);
								hotAdapter.setResultList(result.getResultSet());
								hotAdapter.notifyDataSetChanged();
							}else{
								doNoContent();
							}
						}else{
							PrintLog.printDebug(TAG, "请求热门搜索列表异常");
						}
						mActivity.showLoadingDialog(false);
					}
				});
		task.setPageType("searchPage");
		task.execute();

	}
	/**
	 * Hides both lists and the progress bar and shows the empty image. It is used for an empty hot
	 * list, an empty or failed search, and back navigation when the hot list has no rows.
	 */
	private void doNoContent(){
		hotListView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		noContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 初始化搜索历史
	 */
	private void initSearchHistory() {

		PrintLog.printInfor(TAG,"显示搜索历史记录");
		// History is read from the preferences once after initUI or reInit, or while the in-memory
		// list is empty; otherwise the existing list is shown again.
		if (!historyLoaded || historyList.size() == 0) {
			historyList.clear();
			historyLoaded = true;
			SharedPreferences sp = mActivity.getSharedPreferences("searchHistory", mActivity.MODE_PRIVATE);
			HashMap<String, String> map = (HashMap<String, String>) sp.getAll();
			// Orders keys by length first and then by text, so the numeric keys written by
			// addToHistory sort by number: "2" comes before "10", which plain string order would
			// put after "10".
			TreeMap<String, String> sorted = new TreeMap<String, String>(new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
				}
			});
			sorted.putAll(map);
			Iterator<Entry<String, String>> it = sorted.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				// Entries with an empty key or value are skipped.
				if (key != null && !"".equals(key) && value != null && !""
						.equals(value)) {
					historyList.add(value);
				}
			}
			// Keys grow with each new entry, so reversing puts the newest first. Keys "0", "1",
			// "2", "10" become 10, 2, 1, 0.
			Collections.reverse(historyList);
			if (historyList.size() > 0) {
				historyAdapter = new HistoryAdapter(mActivity);

				historyAdapter.notifyDataSetChanged();
				// The footer is added only when absent; its click listener is replaced on every call.
				if (bottomView == null) {

					bottomView = mActivity.getLayoutInflater().inflate(R.layout.search_clean_history,
							null);
					historyListView.addFooterView(bottomView, null, true);
				}
				// The clear action wipes every stored entry and swaps in a new empty list. Because
				// that list is empty, the next initSearchHistory call rereads the preferences even
				// though historyLoaded stays true.
				bottomView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "清空搜索历史");
						SharedPreferences sp = mActivity.getSharedPreferences("searchHistory", mActivity.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.clear();
						ed.commit();
						historyList = new ArrayList<String>();
						historyLayout.setVisibility(View.GONE);

						hotListView.setVisibility(View.VISIBLE);
						tabView.setText("热门搜索");
					}
				});
				historyAdapter.setResultList(historyList);
				historyListView.setAdapter(historyAdapter);

				
				historyListView.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.VISIBLE);
				tabView.setText("搜索历史");
			}else{
				historyLayout.setVisibility(View.GONE);
				tabView.setText("热门搜索");
			}
		} else {
			// Shows the in-memory list, which already has keywords that addToHistory put at the
			// front since the last read. An adapter is created only if none exists yet.
			if(historyAdapter==null){
				historyAdapter = new HistoryAdapter(mActivity);
				historyListView.setAdapter(historyAdapter);
			}
			historyAdapter.setResultList(historyList);

			historyAdapter.notifyDataSetChanged();
			historyListView.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles back in three steps. From results it returns to the hot list, or to the empty image
	 * if there are no hot rows, and returns true. With history visible it hides the history and
	 * returns true. Otherwise it flags isCilckKey, clears the input and returns false so the
	 * caller can continue with default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PrintLog.printInfor(TAG, "点击返回按钮触发事件");
			if (isResultShowing) {									//当前显示的为搜索结果页面
				resultListView.setVisibility(View.GONE);
				noContentView.setVisibility(View.GONE);
				isResultShowing = false;
				if(hotAdapter!=null&&hotAdapter.getCount()>0)
					hotListView.setVisibility(View.VISIBLE);
				else
					doNoContent();
				tabView.setText("热门搜索");
				searchView.clearFocus();
				return true;
			}else if(historyLayout.getVisibility() == View.VISIBLE){
				  historyLayout.setVisibility(View.GONE);
				  if(hotAdapter!=null&&hotAdapter.getCount()>0)
					  hotListView.setVisibility(View.VISIBLE);
				  else
						doNoContent();
				  searchView.clearFocus();
				return true;
				
			}else {																//当前显示热门搜索
				isCilckKey=true;
				searchView.setText("");
				
				return false;
			}
		}
		return false;
	}

	private void searchAndLoadDatas(String keyWords) {
		
		CommonUtils.addStaticCount(mActivity, "4-tm-search-result");
		
		PrintLog.printInfor(TAG,"搜索内容中。。。。关键词 ：" + keyWords);
		
		
		noContentView.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		
		isResultShowing = true;		
		// The keyword is recorded before the request, so failed or empty searches are added to
		// history as well.
		addToHistory(keyWords.trim());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Search_audioResultList");
		map.put("content", keyWords.trim());
		map.put("totalCount", 0);
		map.put("beginNum", beginNum);
		map.put("step", 20);
		String[] atts = { "audioName", "audioId","sonTypeString" };

		// The adapter is attached only for the first page. Later pages add rows to the same
		// resultList through the adapter already attached.
		if(beginNum == 0)
			resultListView.getListView().setAdapter(resultAdapter);
		
		resultListView.getListView().setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PrintLog.printInfor(TAG,"跳转入播放页面");
				AudioBean audioBean=new AudioBean();
				// Result rows are SearchItem objects; their id and name are passed to the player
				// activity as an AudioBean under "audio".
				SearchItem item = (SearchItem)parent.getItemAtPosition(position);
				audioBean.setAudioId(item.getAudioId());
				audioBean.setAudioName(item.getAudioName());
				Intent intent = new Intent();
				intent.setClass(mActivity, AudioPlayerActivity.class);
				intent.putExtra("audio", audioBean);
				startActivity(intent);
			}
		});

		DataLoadAsyncTask<SearchItem>  task=new DataLoadAsyncTask<SearchItem> (mActivity, map, SearchItem.class, atts, 
				new OnDataLoadedSuccessListener<SearchItem>() {

			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<SearchItem> result) {
				
				isResultShowing=true;
				searchView.clearFocus();
				resultListView.setHideHeader();
				resultListView.getListView().setDivider(null);
				hotListView.setVisibility(View.GONE);
				historyLayout.setVisibility(View.GONE);
				noContentView.setVisibility(View.GONE);
				resultListView.setVisibility(View.VISIBLE);
				
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				progressBar.setVisibility(View.GONE);
				
				if (ResultSetsUtils.SUCCESS==result.getResult()) {
					if(result.getResultSet()!=null&&result.getResultSet().size()>0){
						// Each page is appended to resultList. The adapter gets the list only on
						// the first page, because later pages change that same list and only need
						// a notify.
						resultList.addAll(result.getResultSet());
						if(beginNum == 0){
							resultAdapter.setResultList(resultList);
						}
						resultAdapter.notifyDataSetChanged();
						
						resultListView.setVisibility(View.VISIBLE);
						// Auto-fetch stays on while fewer rows are loaded than the server total.
						// With a total of 45, loads of 20 and 40 keep the footer, and reaching 45
						// hides it.
						if(resultList.size() < result.getTotalCount()){
						resultListView.setShowFooter();
						resultListView.enableAutoFetchMore(true,resultList.size());
						}else{
							resultListView.setHideFooter();
							resultListView.enableAutoFetchMore(false,resultList.size());
						}
						// For later pages, tells the list view that the load-more request has
						// finished.
						if(beginNum > 0)
							resultListView.notifyDidMore();
						
					}else{
						// An empty page, even a later one, hides the result list and shows the
						// empty image.
						doNoContent();
					}
				}else{
					doNoContent();
				}
				mActivity.showLoadingDialog(false);
				// A negative total from the server is shown as 0 in the tab label.
				int count = result.getTotalCount();
				if (count < 0)
					count = 0;
				tabView.setText("搜索到" + count + "个结果");
			}
		});
		task.setPageType("recommend");
		task.execute();
	}

	/**
	 * 添加到搜索历史
	 */
	private void addToHistory(String keyWords) {
		PrintLog.printInfor(TAG,"加入搜索历史");
		if (keyWords != null && keyWords.length() > 0) {
			// In memory, a repeated keyword is removed and inserted again at index 0, so it
			// appears only once and is the newest.
			if (historyList.contains(keyWords)) {
				historyList.remove(keyWords);
			}
			historyList.add(0, keyWords);
			SharedPreferences sp = mActivity.getSharedPreferences("searchHistory", mActivity.MODE_PRIVATE);
			Map<String, String> map = (Map<String, String>) sp.getAll();
			int size = map.size();
			Editor ed = sp.edit();
			// Each entry is stored under the current entry count as its key, so with 3 stored
			// entries the new one goes under "3". A repeated keyword moves to the front in memory
			// and is not written to the preferences again.
			if (!map.containsValue(keyWords)) ed.putString(size + "", keyWords);
			ed.commit();
		}
	}

	/**
	 * Returns the screen to the hot-list state. The footer is removed so the next history display
	 * adds a new one, and historyLoaded is cleared so history is reread. resultList and beginNum
	 * are left as they are until the next search resets them.
	 */
	public void reInit() {
		isResultShowing = false;

		if (bottomView != null) {
			historyListView.removeFooterView(bottomView);
			bottomView = null;
		}
		historyLoaded = false;
		historyLayout.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		searchView.setText("");
		loadHotList();
	}

	 

}
