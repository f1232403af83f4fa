/*
 * Uploads a file to a server in blocks of 102400 bytes on a thread-pool task, or sends a single
 * byte array in one request. cutFileUpload resets the progress fields and starts a Runnable that
 * shares those instance fields. On each pass the task reads the work's saved progress string from
 * SharedPreferences, positions at the next block, reads it with FileAccessI and hands it to
 * HttpUploadTool. The loop stops at end of file, on the receiver's exit flag, on the work's pause
 * flag, or when the work is flagged as new while another upload runs.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.receiver.UploadBroadCastRecever;

import java.io.IOException;
import java.util.ArrayList;

public class UploadTools {
	Long length;
	/**
	 * Byte offset of the block being read; the task sets it from nStartPos on each pass and then
	 * adds the bytes read.
	 */
	long nStart;
	int uploadedid = 0;
	/**
	 * Block number shared with the task; it is written both from the pool thread and from the
	 * caller's thread in cutFileUpload and cutFileUploadPic.
	 */
	volatile int i = 0;
	boolean ifneedupload = true;
	Long nStartPos = 0l;// 上传块开始坐标
	long nRead = 0;// 读取字节
	/**
	 * Filled in cutFileUpload with every int stored in the preference file named idOfDatabase +
	 * "works"; it is never cleared, so repeated calls on one instance append again.
	 */
	ArrayList<Integer> arrcomplete = new ArrayList<Integer>();

	/**
	 * 上传文件
	 * 
	 * @param filename
	 *            待上传文件名
	 * @param idOfDatabase
	 *            文件在数据库中唯一id
	 * @param fileType
	 *            文件后缀/后缀名
	 * @param context
	 */
	public void cutFileUpload(String filename, final Context context,
			final String fileType, final String filePath,
			final long idOfDatabase, final String hdkind,
			final String activityid, final String workId) {
		// Reset before each new upload because one UploadTools instance keeps these fields between
		// calls.
		i = 0;
		uploadedid = 0;
		nStartPos = 0l;
		nRead = 0;
		try {
			// If the file cannot be opened, the outer catch prints the error and no task is
			// started.
			final FileAccessI fileAccessI = new FileAccessI(filePath, 0);// 待上传文件
																			// 分块从0开始读取
			length = fileAccessI.getFileLength();// 文件大小
			nStart = nStartPos;
			// 读取已完成的分块记录
			try {
				SharedPreferences sharedPreferences = ApplicationHelper
						.getApplicationHelper()
						.getApplicationContext()
						.getSharedPreferences(idOfDatabase + "works",
								Context.MODE_PRIVATE);
				// A stored value that is not an int makes getInt throw; the inner catch stops
				// collecting there, but the upload still starts.
				for (String str : sharedPreferences.getAll().keySet()) {

					arrcomplete.add(sharedPreferences.getInt(str, 0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Runnable uploadTask = new Runnable() {
				public void run() {
					// 上传块结束前，封装byte[]并上传
					while (nStart < length && !UploadBroadCastRecever.isexit) {
						// 接收指令停止上传
						if (SharedPreUtils.getPreBooleanInfo(
								ApplicationHelper.getApplicationHelper()
										.getApplicationContext(), workId
										+ "pauseUpload")) {
							// Clears the global uploading flag only when the application's upload
							// list is empty.
							if (ApplicationHelper.getApplicationHelper()
									.getUploadFileList().size() == 0) {
								ApplicationHelper.setUploading(false);
								Log.e("UploadTools", "已未有上传作品数");
							}
							break;
						}
						// 正在上传且该作品标记为新上传时，进入等待状态
						else if (ApplicationHelper.isUploading()
								&& SharedPreUtils
										.getPreBooleanInfo(
												ApplicationHelper
														.getApplicationHelper()
														.getApplicationContext(),
												workId + "newUpload")) {
							Log.e("UploadTools", "新作品上传 该作品处于等待状态 workId:"
									+ workId);
							// The newUpload flag is cleared before leaving, so a later run for
							// this work skips this branch unless the flag is set again.
							SharedPreUtils.setBooleanToPre(
									ApplicationHelper.getApplicationHelper()
											.getApplicationContext(), workId
											+ "newUpload", false);

							// 该作品进行到哪张了
							String worksCompleteStatic = SharedPreUtils
									.getPreStringInfo(ApplicationHelper
											.getApplicationHelper()
											.getApplicationContext(), workId);
							String[] worksCompleteStatics = worksCompleteStatic
									.split(",");
							// The saved progress is a comma-separated string whose last entry is
							// the count of completed blocks, e.g. "1,2,3" gives 3; an empty string
							// means none.
							int worksCompleteNumber = "".equals(worksCompleteStatic) ? 0
									: Integer
									.parseInt(worksCompleteStatics[worksCompleteStatics.length - 1]);

							// Image works leave without a broadcast; other types report the
							// completed count with status "waitUpload".
							if (!fileType.equals("image")) {
								// 通知作品更新
								Intent intent = new Intent("uploadProcess");
								intent.putExtra("filelength", length); // 视频长度
								intent.putExtra("idOfDatabase", idOfDatabase);
								intent.putExtra("workId", workId);

								intent.putExtra("complete", worksCompleteNumber);
								intent.putExtra("worksStatus", "waitUpload");
								ApplicationHelper.getApplicationHelper()
										.getApplicationContext()
										.sendBroadcast(intent);
							}

							break;
						}
						// 上传下一块
						else {
							try {
								// Sets a StrictMode policy on this pool thread that logs disk and
								// network access; any exception from setting it is ignored.
								StrictMode
										.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
												.detectDiskReads()
												.detectDiskWrites()
												.detectNetwork()
												.penaltyLog().build());
							} catch (Exception e) {
							}

							// The start position comes from this stored string on every pass, not
							// from the nStart left by the previous pass, so the loop advances only
							// as far as the stored progress does. If the last entry is not a
							// number, parseInt throws NumberFormatException, which no catch in the
							// task handles, and the task ends.
							String worksCompleteStatic = SharedPreUtils
									.getPreStringInfo(ApplicationHelper
											.getApplicationHelper()
											.getApplicationContext(), workId);
							if ("".equals(worksCompleteStatic)) {
								nStartPos = 0l;
							} else {
								String[] worksCompleteStatics = worksCompleteStatic
										.split(",");
								int worksCompleteNumber = Integer
										.parseInt(worksCompleteStatics[worksCompleteStatics.length - 1]);
								i = worksCompleteNumber;
								// The offset is completed blocks times 102400, e.g. 3 completed
								// gives 307200, and i becomes 4 below, so the block is named
								// filename + fileType + ".x4".
								nStartPos = (long) (100 * 1024
										* worksCompleteNumber);
							}
							nStart = nStartPos;
							// i代表文件上传块序号 每块最大 102400Bytes

							i++;// 第几块
							String namesub = filename + fileType + ".x"
									+ i;
							try {
								// 剩余不少于一块时读取整块
								FileAccessI.Detail detail;
								// For example, with 250000 bytes and offset 204800, 45200 bytes
								// remain, so the next branch reads a final short block of 45200.
								if (length - nStart >= 100 * 1024) {
									detail = fileAccessI.getContent(nStart,
											100 * 1024);
								}
								// 最后一块未达到正常分块大小
								else if (length - nStart > 0) {
									// The remainder is under 102400 here, so converting it to int
									// through a string cannot overflow.
									detail = fileAccessI.getContent(nStart,
											Integer.parseInt((length - nStart)
													+ ""));
								}
								// 剩余长度不为正的情况
								else {
									detail = fileAccessI.getContent(nStart,
											Integer.parseInt((nStart - length)
													+ ""));
								}
								nRead = detail.length;
								byte[] temp = detail.b;
								nStart += nRead;// 修改当前上传位置
								nStartPos = nStart;// 保存上传位置，当前上传失败时可继续上传
								// The block count is length / 102400 rounded up above one block, e.g.
								// 250000 bytes gives 3.
								long splidlength = length > 100 * 1024 ? ((length + 100 * 1024 - 1) / (100 * 1024))
										: 1;// 文件字节数换算的片数
								if (ifneedupload) {
									// Passes the block with its 1-based number i and the total
									// block count; a failure that surfaces as IOException is
									// handled below.
									HttpUploadTool
											.upload(true,
													temp,
													"http://upload.media-host.example/ajax/UploadFileRequest.do",
													hdkind, namesub,
													splidlength, i,
													idOfDatabase, filename,
													activityid, workId,
													ifneedupload, filePath);
								}
							}
							// 上传出错时暂停该作品
							catch (IOException e) {
								// On any upload error, with or without network, the work is marked
								// paused and a "pause" broadcast carries block i. The pause flag
								// then ends the loop on its next pass.
								SharedPreUtils
										.setBooleanToPre(
												ApplicationHelper
														.getApplicationHelper()
														.getApplicationContext(),
												workId + "pauseUpload",
												true);
								Intent intent = new Intent("uploadProcess");
								intent.putExtra("filelength", length); // 视频长度
								intent.putExtra("idOfDatabase",
										idOfDatabase);
								intent.putExtra("workId", workId);
								intent.putExtra("complete", i);
								intent.putExtra("worksStatus", "pause");
								ApplicationHelper.getApplicationHelper()
										.getApplicationContext()
										.sendBroadcast(intent);
								Log.e("UploadTools",
										"上传失败：" + e.getMessage()
												+ "LocalizedMessage():"
												+ e.getLocalizedMessage());
								e.printStackTrace();
							}
						}
					}
				}
			};
			// Reset again just before the task is queued; before uploading, the task sets i from
			// the saved count when one exists.
			i = 0;
			ThreadPoolUtils.execute(uploadTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param ifneedbroadcast
	 *            是否需要广播自己
	 * @param uuid
	 *            存入bytes时需要存一份uuid改过的名字，这里接到这份命名存bytes
	 * @param bt
	 *            翻文件成bytes[]
	 * @param context
	 * @param fileType
	 *            后缀名
	 * @param filePath
	 *            文件路径
	 * @param idOfDatabase
	 *            数据库唯一id
	 * @param hdkind
	 * @param activityid
	 *            这里是当前活动id
	 * @param workId
	 *            作品id
	 * @param workType
	 *            作品类型
	 */
	public void cutFileUploadPic(boolean ifneedbroadcast, String uuid,
			byte[] bt, final Context context, final String fileType,
			final String filePath, final long idOfDatabase,
			final String hdkind, final String activityid,
			final String workId, final String workType) {
		try {
			String vedioFileName;
			// jpg/png 图片且为 pic 类型时，文件名拼接为 workId@uuid.后缀
			if (!".jpg".equals(fileType) && !".png".equals(fileType)
					|| !"pic".equals(workType))
				vedioFileName = uuid + fileType;
			else
				vedioFileName = workId + "@" + uuid + fileType;

			// Sent in one call on the caller's thread, passing the array length where
			// cutFileUpload passes the block count and i + 1 as the block number.
			HttpUploadTool.upload(ifneedbroadcast, bt,
					"http://upload.media-host.example/ajax/UploadFileRequest.do",
					hdkind, vedioFileName, bt.length, i + 1, idOfDatabase,
					vedioFileName, activityid, workId, true, filePath);
			// Only reached when upload returns normally, so after an exception i keeps its value.
			i = 0;
		} catch (Exception e) {
			// Any exception, including a null bt failing at bt.length, is logged and not rethrown,
			// so the caller gets no signal of the failure.
			e.printStackTrace();
			Log.e("上传错误", String.valueOf(e.getMessage()));
		}
	}

}
