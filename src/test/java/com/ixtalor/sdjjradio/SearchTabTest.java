package com.ixtalor.sdjjradio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.CustomerSearch;
import com.ixtalor.sdjjradio.pojos.SearchItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Search tab: hot words, search and paging, a result opens the player, the history kept and cleared, an empty word refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
	private BaseActivity base;

	@Before
	public void server() throws Exception {
		// 25 more episodes of one column, so that a search for it has two pages
		StringBuilder d = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), UTF_8));
		// A new audio section with its own header row; ids run from 201 to 225, all in column 5,
		// and every name contains the hot word searched below.
		d.append("[audio]\naudioId|columnID|audioName|playTime\n");
		for (int i = 1; i <= 25; i++)
			d.append(200 + i).append("|5|评书连播 第").append(i).append("回|2025-03-").append(10 + i).append('\n');
		File f = new File("target/search-data.txt");
		Files.write(f.toPath(), d.toString().getBytes(UTF_8));
		System.setProperty("stubserver.data", f.getPath());
		AppRun.reset();
		AppRun.startServer();
		base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_sort);
	}

	@After
	public void stop() {
		StubServer.stop();
		System.clearProperty("stubserver.data");
		AppRun.reset();
	}

	@Test
	public void hotWordSearchesPagesOnAndOpensThePlayer() throws Exception {
		ListView hot = list(R.id.search_listView);
		// Hot words come from the server, so the list stays empty until the reply arrives.
		AppRun.until(() -> hot.getCount() > 0);
		assertEquals("评书", ((CustomerSearch) hot.getItemAtPosition(2)).getContent());
		// Position 2 holds the hot word checked above, and clicking it runs the search.
		hot.performItemClick(null, 2, 2);
		// 27 results: the 25 appended episodes plus the matches already in the data file.
		AppRun.until(() -> "搜索到27个结果".equals(text(R.id.search_tab_name)));
		ListView result = list(R.id.search_resultListView);
		// The first page gives 22 list positions, fewer than the 27 results, so the rest arrive on
		// a second page.
		assertEquals(22, result.getCount());
		// Clicking the view at position 21, the last of the first page, asks for the next page;
		// the count then grows to 28.
		result.getAdapter().getView(21, null, result).performClick();
		AppRun.until(() -> result.getCount() == 28);
		// The item at position 1 is read before the click, so that the same item can be checked
		// against the started intent.
		SearchItem first = (SearchItem) result.getItemAtPosition(1);
		Intent play = AppRun.started(() -> result.performItemClick(null, 1, 1));
		assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(first.getAudioId(), ((AudioBean) play.getSerializableExtra("audio")).getAudioId());
		// Back from the results returns to the hot word list and its title.
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("热门搜索", text(R.id.search_tab_name));
		assertEquals(View.VISIBLE, base.findViewById(R.id.search_listView).getVisibility());
	}

	@Test
	public void typedWordsAreKeptInTheHistoryUntilCleared() throws Exception {
		// With the input empty, the search is refused with a toast and the title stays on hot
		// searches.
		AppRun.tap(base, R.id.search_button);
		assertEquals(base.getString(R.string.search_no_keyWords), ShadowToast.getTextOfLatestToast());
		assertEquals("热门搜索", text(R.id.search_tab_name));
		TextView input = (TextView) base.findViewById(R.id.search_inputView);
		input.setText("评书");
		// The keyboard's search action runs the same search as the button.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView result = list(R.id.search_resultListView);
		AppRun.until(() -> result.getCount() == 22);
		AppRun.tap(base, R.id.search_button); // the same word again keeps the list it pages on
		result.getAdapter().getView(21, null, result).performClick();
		AppRun.until(() -> result.getCount() == 28);
		input.setText("新闻");
		AppRun.tap(base, R.id.search_button);
		AppRun.until(() -> "搜索到4个结果".equals(text(R.id.search_tab_name)));
		// Switching tabs away and back, then focusing the input, brings up the history list.
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		AppRun.tap(base, R.id.bottom_menu_radio_sort);
		input.requestFocus();
		AppRun.idle(100);
		ListView history = (ListView) base.findViewById(R.id.search_historyList);
		// Three positions: the two words, newest first, then a last row at index 2 whose click
		// clears the history, hides its panel and empties the searchHistory preferences.
		assertEquals(3, history.getCount());
		assertEquals("新闻", history.getItemAtPosition(0));
		assertEquals("评书", history.getItemAtPosition(1));
		history.getAdapter().getView(2, null, history).performClick();
		assertEquals(View.GONE, base.findViewById(R.id.search_historyLayout).getVisibility());
		assertEquals(0, base.getSharedPreferences("searchHistory", 0).getAll().size());
		// A word with no match shows zero results and the no-content view.
		input.setText("火星");
		AppRun.tap(base, R.id.search_button);
		AppRun.until(() -> "搜索到0个结果".equals(text(R.id.search_tab_name)));
		assertEquals(View.VISIBLE, base.findViewById(R.id.search_no_content).getVisibility());
	}

	/**
	 * The hot and result lists are PullToRefreshListViews; the inner ListView is the one holding
	 * items and counts.
	 */
	private ListView list(int id) {
		return ((com.ixtalor.sdjjradio.views.PullToRefreshListView) base.findViewById(id)).getListView();
	}

	private String text(int id) {
		return ((TextView) base.findViewById(id)).getText().toString();
	}
}
