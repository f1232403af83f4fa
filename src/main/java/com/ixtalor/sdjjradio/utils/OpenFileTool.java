/*
 * Opens a file in whichever app handles the MIME type guessed from its extension, falling back to
 * any type.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class OpenFileTool {
	//按扩展名用外部应用打开文件
	public static void openFile(File file, Context context) {
		String name = file.getName();
		// A name without a dot makes lastIndexOf return -1, so the whole lowercased name is looked
		// up as the extension.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}
}
