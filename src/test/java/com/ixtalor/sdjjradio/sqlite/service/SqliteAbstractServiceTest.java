/*
 * Robolectric tests of SqliteAbstractService<AudioBean> on ColumnAudioListTable. store builds one
 * AudioBean per id, named 节目 plus the id and carrying the given column value, inserts them with
 * the given column list and returns insertList's count. The tests read rows back by condition and
 * page, delete by condition, refuse an unknown column, and keep an update time and total per table
 * and condition.
 */
package com.ixtalor.sdjjradio.sqlite.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixtalor.sdjjradio.pojos.AudioBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SQLite store the list caches and the vote records rest on. */
@RunWith(RobolectricTestRunner.class)
public class SqliteAbstractServiceTest {
	private static final String T = "ColumnAudioListTable";
	private static final String[] COLS = { "audioId", "audioName", "columnID" }, BY_COL = { "columnID" };
	private final SqliteAbstractService<AudioBean> dao = new SqliteAbstractService<AudioBean>(RuntimeEnvironment.getApplication());

	private int store(String[] cols, String column, String... ids) {
		List<AudioBean> l = new ArrayList<AudioBean>();
		for (String id : ids) {
			AudioBean b = new AudioBean();
			b.setAudioId(id);
			b.setAudioName("节目" + id);
			b.setColumnID(column);
			l.add(b);
		}
		return dao.insertList(T, cols, AudioBean.class, l);
	}

	@Test
	public void storedRowsComeBackByConditionAndPage() {
		assertEquals(3, store(COLS, "1", "11", "12", "13"));
		store(COLS, "2", "21");
		assertEquals(3, dao.searchCount(T, BY_COL, new String[] { "1" }));
		// The two ints act as an offset and a limit. The 3 matching rows from offset 2 leave 1,
		// and searchList below, from offset 1, returns 2 rows starting at 节目12, the second row
		// inserted.
		assertEquals(1, dao.searchCountByPage(T, BY_COL, new String[] { "1" }, 2, 10));
		List<AudioBean> page = dao.searchList(T, COLS, BY_COL, new String[] { "1" }, 1, 10, AudioBean.class);
		assertEquals(2, page.size());
		assertEquals("节目12", page.get(0).getAudioName());
		assertEquals("1", page.get(1).getColumnID());
	}

	@Test
	public void deleteKeepsOtherConditionsAndAnUnknownColumnStoresNothing() {
		store(COLS, "1", "11", "12");
		store(COLS, "2", "21");
		dao.deleteTableData(T, BY_COL, new String[] { "1" });
		// Null condition arrays count the whole table; only column 2's row 21 is left.
		assertEquals(1, dao.searchCount(T, null, null));
		// commitNum is a column this table does not take, so insertList reports 0 and the count
		// stays at 1.
		assertEquals(0, store(new String[] { "audioId", "commitNum" }, "3", "31"));
		assertEquals(1, dao.searchCount(T, null, null));
	}

	@Test
	public void updateTimeAndTotalAreKeptPerTableAndCondition() {
		dao.updateTimeTable(T, BY_COL, new String[] { "1" }, "2020-01-01 08:00:00", 7);
		// A second update for the same table and condition replaces the first time and total.
		dao.updateTimeTable(T, BY_COL, new String[] { "1" }, "2020-01-02 08:00:00", 9);
		assertArrayEquals(new Object[] { "2020-01-02 08:00:00", 9 }, dao.searchUpdateTimeAndTotalCountByTableName(T, BY_COL, new String[] { "1" }));
		// Condition 2 was never updated, so the default time comes back.
		assertEquals("1900-01-10 00:00:00", dao.searchUpdateTimeByTableName(T, BY_COL, new String[] { "2" }));
	}
}
