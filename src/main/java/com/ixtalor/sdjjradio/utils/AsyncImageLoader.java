/*
 * Image loader that checks a soft-reference memory cache first, then a disk cache, then the
 * network. loadDrawable answers cache hits at once; on a miss it runs loadImageBmapFromSdOrUrl on
 * ThreadPoolUtils, caches the result, and posts the callback to the main looper. The disk cache
 * lives under sdjjRadio/img on mounted external storage, or under the app's cache directory
 * otherwise.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

//异步加载图片：内存缓存、SD卡缓存（sdjjRadio/img）、网络
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	/**
	 * Soft references let the collector drop images under memory pressure. The map is written from
	 * pool threads, so every access locks on it.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallbacks {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) instance = new AsyncImageLoader();
		return instance;
	}

	//有缓存时直接返回；否则后台加载，完成后在主线程回调
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageView imageView, final ImageCallbacks callback) {
		// On a hit the callback runs at once on the caller's thread and the drawable is returned.
		// On a miss null is returned and the callback follows later on the main thread, possibly
		// with a null drawable.
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				callback.imageLoaded(ref.get(), imageView, imageUrl);
				return ref.get();
			}
		}
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = loadImageBmapFromSdOrUrl(context, imageUrl);
				final Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
				// Failed loads are not cached, so the next call for the same address tries again.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		});
		return null;
	}

	//先读SD卡缓存，没有则下载并存入缓存；失败返回null
	public static Bitmap loadImageBmapFromSdOrUrl(Context context, String imageUrl) {
		// A null address returns null before any file or network work.
		if (imageUrl == null) return null;
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(Environment.getExternalStorageDirectory() + "/sdjjRadio/img") : new File(context.getCacheDir(), "img");
		// The file name is the hex of the address's String.hashCode; for example, a hash of -1
		// becomes "ffffffff".
		File file = new File(dir, Integer.toHexString(imageUrl.hashCode()));
		try {
			if (!file.exists()) {
				dir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				// Downloading into a ".tmp" file means a partial download never sits at the final
				// name, which the exists check would treat as complete.
				File tmp = new File(dir, file.getName() + ".tmp");
				InputStream in = null;
				OutputStream out = null;
				try {
					in = conn.getInputStream();
					out = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
				} catch (Exception e) {
					// On a copy failure the temp file is closed and deleted, and the exception
					// goes to the outer catch, which logs it and returns null.
					if (out != null) try { out.close(); } catch (Exception ignored) { }
					tmp.delete();
					throw e;
				} finally {
					if (out != null) try { out.close(); } catch (Exception ignored) { }
					if (in != null) try { in.close(); } catch (Exception ignored) { }
					conn.disconnect();
				}
				// The file takes its final name only after the whole body has been copied.
				tmp.renameTo(file);
			}
			// BitmapFactory.decodeFile returns null when the file cannot be decoded.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			PrintLog.printError("AsyncImageLoader", imageUrl + " " + e.getMessage());
			return null;
		}
	}
}
