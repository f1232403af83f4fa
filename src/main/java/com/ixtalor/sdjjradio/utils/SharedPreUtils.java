/*
 * Reads and writes typed values in one private preference file, and stores the last played
 * AudioBean as a Base64 string of its Java serialized form. Missing keys give "", 0 or false. Each
 * write uses commit(), which completes before returning and whose result is ignored. Other code
 * shares this store, such as the upload progress lists kept under each workId.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixtalor.sdjjradio.pojos.AudioBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreUtils {
	private static final String PRE_NAME = "sdjjradio_info";
	private static final String AUDIO_KEY = "lastAudioBean";

	private static SharedPreferences getPre(Context context) {
		return context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreStringInfo(Context context, String key) {
		return getPre(context).getString(key, "");
	}

	public static void setStringToPre(Context context, String key, String value) {
		// A null value removes the key from storage.
		getPre(context).edit().putString(key, value).commit();
	}

	public static int getPreIntInfo(Context context, String key) {
		return getPre(context).getInt(key, 0);
	}

	public static void setIntToPre(Context context, String key, int value) {
		getPre(context).edit().putInt(key, value).commit();
	}

	public static boolean getPreBooleanInfo(Context context, String key) {
		return getPre(context).getBoolean(key, false);
	}

	public static void setBooleanToPre(Context context, String key, boolean value) {
		getPre(context).edit().putBoolean(key, value).commit();
	}

	public static void removePre(Context context, String key) {
		getPre(context).edit().remove(key).commit();
	}

	//保存最后播放的音频
	public static void saveObject(Context context, AudioBean audioBean) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Throws if AudioBean, or any field it holds, is not Serializable; the exception is
			// logged and nothing is stored.
			oos.writeObject(audioBean);
			oos.close();
			// Base64 lets the binary stream be kept as a string preference.
			setStringToPre(context, AUDIO_KEY, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			PrintLog.printError("SharedPreUtils", e.getMessage());
		}
	}

	public static AudioBean getObjectInfo(Context context) {
		String str = getPreStringInfo(context, AUDIO_KEY);
		// Nothing saved yet gives null.
		if ("".equals(str)) return null;
		try {
			// Data written by an incompatible class version fails here, is logged, and returns
			// null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			return (AudioBean) ois.readObject();
		} catch (Exception e) {
			PrintLog.printError("SharedPreUtils", e.getMessage());
			return null;
		}
	}
}
