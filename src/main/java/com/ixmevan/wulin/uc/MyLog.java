/*
 * Logs each line to logcat and, once setLogDir has named a folder, also appends it to log.txt in
 * that folder with a millisecond time stamp and the level letter. Until setLogDir runs, only
 * logcat gets the lines. setLogDir, delFile and writeFile all lock the class, so file lines from
 * different threads never interleave.
 */
package com.ixmevan.wulin.uc;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each line through android.util.Log and appends it to the log file of the folder that
 * setLogDir names.
 */
public class MyLog {
	private static final String LOG_FILE_NAME = "log.txt";
	private static String mLogDir;

	/**
	 * Makes the folder first, so that the very next write can create log.txt inside it.
	 */
	public static synchronized void setLogDir(String logDir) {
		mLogDir = logDir;
		new File(logDir).mkdirs();
	}

	// 清除上次运行的日志
	public static synchronized void delFile() {
		if (mLogDir != null) {
			new File(mLogDir, LOG_FILE_NAME).delete();
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		writeFile("I", tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		writeFile("D", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		writeFile("E", tag, msg);
	}

	/**
	 * Opens the file in append mode for each line and closes it again, so no handle stays open
	 * between calls.
	 */
	private static synchronized void writeFile(String level, String tag, String msg) {
		if (mLogDir == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		try {
			FileWriter writer = new FileWriter(new File(mLogDir, LOG_FILE_NAME), true);
			writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			// A write failure goes only to logcat, so a logging call never throws.
			Log.e("MyLog", "fail write log file: " + e.getMessage());
		}
	}
}
