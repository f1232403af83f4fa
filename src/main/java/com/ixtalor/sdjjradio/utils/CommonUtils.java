/*
 * Static helpers used across the app for input checks, login gating, time and size formatting,
 * version comparison, content-URI lookup and list measuring. Some helpers only delegate, to
 * CommonDoBack, PreventContinuousClick or DataLoadAsyncTask. The login helpers read the current
 * customer id from ApplicationHelper. The checkX methods show a toast on failure, while the
 * checkX_Second variants return the bare result.
 */
package com.ixtalor.sdjjradio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.activity.LoginActivity;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.pojos.CustomerVisit;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {
	/**
	 * Eleven digits: a leading 1, then 3 to 9, then nine more digits.
	 */
	private static final String PHONE_REG = "^1[3-9]\\d{9}$";
	/**
	 * A local part of word characters, dot, plus or minus, then a domain with at least one
	 * dot-separated label after the first.
	 */
	private static final String EMAIL_REG = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";

	public static int dip2px(Context context, float dpValue) {
		return CommonDoBack.dip2px(context, dpValue);
	}

	//埋点统计，结果不需处理
	public static void addStaticCount(Context context, String eventCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "CustomerVisit_pageView");
		map.put("pageCode", eventCode);
		// Sends a page-view record with the class name and page code; the task gets no callback,
		// so nothing is done with its result.
		new DataLoadAsyncTask<CustomerVisit>(context, map, CustomerVisit.class, new String[] {}, "common_pageview", null).execute();
	}

	public static boolean isNetOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	public static AlertDialog.Builder getBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public static boolean checkPhone(Context context, String phone) {
		// Same test as checkPhone_Second, but tells the user about a bad number.
		if (checkPhone_Second(context, phone)) return true;
		Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static boolean checkPhone_Second(Context context, String phone) {
		// Null is rejected, and surrounding spaces are trimmed before matching.
		return phone != null && phone.trim().matches(PHONE_REG);
	}

	public static boolean checkEmail(Context context, String email) {
		if (checkEmail_Second(context, email)) return true;
		Toast.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static boolean checkEmail_Second(Context context, String email) {
		return email != null && email.trim().matches(EMAIL_REG);
	}

	public static boolean isLogin(Context context) {
		String id = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
		// A null, empty or "-1" customer id counts as not logged in.
		return id != null && !"".equals(id) && !"-1".equals(id);
	}

	//未登录时跳转登录页
	public static boolean isLoginPage(Context context) {
		if (isLogin(context)) return true;
		// Opens the login screen and returns false, so the caller can stop the action it was about
		// to take.
		context.startActivity(new Intent(context, LoginActivity.class));
		return false;
	}

	public static boolean isFastDoubleClick() {
		return PreventContinuousClick.isFastDoubleClick();
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and then the height is
		// 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static String uriToString(Context context, Uri uri) {
		if (uri == null) return null;
		// A null scheme or a non-content URI such as a file URI returns its path directly, with no
		// query.
		if (!"content".equals(uri.getScheme())) return uri.getPath();
		// Looks up the file path stored in the media DATA column; no row or a null cursor gives
		// null, and the cursor is closed in every case.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	//毫秒转为 mm:ss，超过一小时为 hh:mm:ss
	public static String generateTime(int time) {
		// Traced with 3725000 ms: s=3725 and h=1, giving "01:02:05"; with 150000 ms, s=150 and
		// h=0, giving "02:30". Locale.US keeps the digits ASCII.
		int s = time / 1000;
		int h = s / 3600;
		return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, s / 60 % 60, s % 60) : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	//HH:mm 转为今天的 yyyy-MM-dd HH:mm:00
	public static String formatTime(String time) {
		// "08:30" becomes today's date in the default time zone followed by " 08:30:00"; the input
		// is appended unchecked.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time + ":00";
	}

	//距 yyyy-MM-dd HH:mm:ss 的毫秒数，大于0表示未到
	public static long calcuTime(String time) throws ParseException {
		// Throws ParseException when the text does not match the pattern; the result is negative
		// once the time has passed.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - new Date().getTime();
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for each row, so recycled
			// views do not distort the measurement.
			View item = adapter.getView(i, null, listView);
			// Zero specs mean UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows, so there is one fewer divider than there are rows.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static String formatFileSize(long size) {
		// Sizes of zero or below show as "0KB".
		if (size <= 0) return "0KB";
		DecimalFormat df = new DecimalFormat("0.00");
		// DecimalFormat rounds half-even: 1536 gives "1.50KB", 500 gives "0.49KB" and 5242880
		// gives "5.00MB".
		if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024) return df.format(size / 1048576.0) + "MB";
		return df.format(size / 1073741824.0) + "GB";
	}

	// Compares dotted versions part by part as numbers, so 2.10 is newer than 2.9.
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing part counts as "0", so "1.2" and "1.2.0" compare equal.
			String p = i < x.length ? x[i].trim() : "0", q = i < y.length ? y[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(p).compareTo(Long.valueOf(q));
			} catch (NumberFormatException e) {
				// If either part is not a number, the parts are compared as text, so "1.a" sorts
				// before "1.b".
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
