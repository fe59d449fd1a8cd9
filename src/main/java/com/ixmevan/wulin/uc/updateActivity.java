/*
 * Runs a startup update check before handing control to MainActivity. It prepares local
 * directories and a run record, compares the installed full version description with what the
 * update server publishes, and then does one of three things: launch directly, download the
 * changed files, or download and install a new APK. Two main-thread handlers carry the flow.
 * mMyHandler runs numbered UI steps posted by dialog buttons (1 network check, 2 mobile-data
 * check, 3 version check, 4 file download, 5 APK download), while mLogicHandler receives
 * notifications from background HttpDownloader and FirstRunThread work. Each download sets
 * mUpdateState before it starts, so the single success branch in handleDownloadMsg knows which
 * stage just finished. The update queue mNeedUpdateFiles is worked head first, one file at a time,
 * with failures set aside for a bounded number of retry passes; every failure path ends in
 * handleUpdateFail and every success path in handleUpdateSuccess.
 */
package com.ixmevan.wulin.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixmevan.wulin.login.LkLoginHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All progress lives in instance fields because each step runs in a separate callback. The fields
 * that initData fills (directories, config values, the old version info) must exist before any
 * handler message is processed, which is why both handlers are created only after initData returns
 * true.
 */
public class updateActivity extends Activity {
	/**
	 * These values are persisted as OutterUpdateLocation in the run record and decide whether
	 * mOutterUpdateDir and mTempDir sit under external storage or under getFilesDir().
	 */
	private final int STORE_RES_IN_SD = 0; // 外部资源保存到SD卡上
	private final int STORE_RES_IN_ROM = 1; // 外部资源保存在ROM上

	/**
	 * 100 * 1024 * 1024 = 104857600 bytes. It is consulted only when external free space is below
	 * internal free space: external storage is still chosen if it has at least this much, so 500
	 * MB external against 2 GB internal still picks the SD card.
	 */
	private int mMinExternalSizeRequire = 100 * 1024 * 1024; // 如果外部内存卡有大于这么多，就强制选择外部存储器
	private String mUpdateUrl; // 更新文件的地址
	private String mSimpleVerFileName; // 简要版本文件名
	private String mFullVerFileName; // 详细版本文件名
	private String mApkVerFileName; // apk版本文件名
	/**
	 * Comes from LkLoginHelper. It is substituted into the simple version file name pattern,
	 * placed in the version and APK download URLs, and treated like "common" as a removable first
	 * path segment by getUpdateFileLocalPath.
	 */
	private String mSdkID;
	private String mRunningInfoDir; // 运行时信息文件夹，用于保存一些运行时信息，比如外部资源的保存位置，应用当前使用的版本号
	/**
	 * Always under getFilesDir(). It holds Lib and Version, so native libraries and the saved full
	 * version file stay internal whatever mStoreResLocation says.
	 */
	private String mInnerUpdateDir; // sdk内部更新文件的保存路径
	/**
	 * Only the Resource subdirectory is placed here; its root follows the SD or ROM choice.
	 */
	private String mOutterUpdateDir; // sdk外部更新文件的保存路径
	private String mTempDownloadDir; // 更新的版本和文件下载的临时目录
	/**
	 * Unlike the download area, this directory is not emptied by updateProcess, only by startGame.
	 * Files unzipped by an interrupted earlier attempt can therefore be found and reused by
	 * checkFileDownloaded.
	 */
	private String mTempUnzipDir; // 文件解压的临时目录
	private String mUpdateLibDir; // lib更新目录
	private String mUpdateVersionDir; // 版本信息更新目录
	/**
	 * Static so that getOutterResDir can return it without an instance; it stays null until
	 * initData has run.
	 */
	private static String mUpdateResourceDir; // 资源文件更新目录
	/**
	 * Parent of both temp directories; it follows the same SD or ROM choice as mOutterUpdateDir.
	 */
	private String mTempDir;

	/**
	 * Checked after every failed file. Once mFailUpdateFiles reaches this count the whole update
	 * is abandoned, even if retry passes remain.
	 */
	private int mMaxFailFileCount; // 更新多少个文件下载失败才跳出更新过程
	/**
	 * Counts extra passes over the failed files, not single attempts. With a value of 2, a file
	 * that keeps failing is tried at most three times.
	 */
	private int mMaxRetryTimes; // 更新出错情况下，一共重试多少次
	private int mRetryTimes; // 已经重试的次数

	/**
	 * Created on the main thread in onCreate, so step messages and the dialogs and text updates
	 * they trigger all run there.
	 */
	private Handler mMyHandler;
	/**
	 * Also bound to the main thread. Background work reports through Bundles whose "from" key
	 * selects the handler method, so worker threads never touch views directly.
	 */
	private Handler mLogicHandler;
	/**
	 * A new HttpDownloader is created for every download; only the most recent one is referenced.
	 */
	private HttpDownloader httpDownLoader;

	// 运行时数据
	private String mRunningRecordFile; // 保存运行时状态等信息的文件
	// 更新时数据
	private SimpleVersionInfo mNewSimpleVersionInfo; // 当前最新的简要版本信息
	/**
	 * Filled only on the SomeFile path. startGame uses it for that type and otherwise relies on
	 * mOldFullVersionInfo, which initData guarantees is non-null.
	 */
	private FullVersionInfo mNewFullVersionInfo; // 当前最新的详细版本信息
	private FullVersionInfo mOldFullVersionInfo; // 当前的详细版本信息
	private int mCurrentVersionCode; // 当前的版本号
	private int mRecordVersionCode; // 记录的版本号
	/**
	 * The head element is always the file currently being downloaded. Both the success handler and
	 * the failure handler remove index 0 before deciding what to start next.
	 */
	private List<NetFileInfo> mNeedUpdateFiles; // 需要进行更新的文件列表
	/**
	 * Filled by checkFileDownloaded with files that already sit verified in the temp unzip area.
	 * They are copied into place without being downloaded.
	 */
	private List<NetFileInfo> mNeedCopyFiles; // 已经存在的需要的文件
	private List<NetFileInfo> mSuccessUpdateFiles; // 成功更新下载到的文件列表
	private List<NetFileInfo> mFailUpdateFiles; // 更新失败的文件列表

	/**
	 * Set by checkFileDownloaded and counts only files that still need downloading, never files
	 * reused from the temp area.
	 */
	private int mTotalFileCount; // 需要更新的文件总数目
	private int mUpdatedFileCount; // 已经更新好的文件数目

	/**
	 * This is the sum of zipSize over pending downloads. Progress is computed as (mUpdatedSize +
	 * mCurrentDownloadSize) * 100 / this value, so 300 bytes finished plus 100 in flight out of
	 * 1000 shows 40.00%.
	 */
	private int mTotalUpdateSize; // 需要更新的文件的总的zip大小
	private int mUpdatedSize; // 已经更新好的文件的zip大小
	/**
	 * Reset to 0 before each download starts and again after each verified file, whose bytes have
	 * by then moved into mUpdatedSize.
	 */
	private int mCurrentDownloadSize; // 已经下载的大小
	/**
	 * Path of the unzipped new full version file. downloadUpdateFileFin copies it into
	 * mUpdateVersionDir, so the next launch reads it as the old version info.
	 */
	private String mNewestFullVerPath; // 新的版本文件的路径

	/**
	 * Set when the APK download starts, then used for the md5 check and handed to installApk.
	 */
	private String mNewApkPath; // 新的apk文件的路径
	/**
	 * Read from the raw cooperation resource. It selects the matching ApkFile element and forms
	 * one segment of the APK download URL.
	 */
	private String mCoType; // 渠道号

	// 下载记录
	private int mStoreResLocation;
	/**
	 * True when the run record is missing or unreadable, or when the recorded version code differs
	 * from the installed one. Once set, initData wipes the update directories and rewrites the
	 * record, and isNeedUnzipSo asks for native library extraction.
	 */
	private boolean mIsFirstRun;
	/**
	 * Set when resources were stored on external storage but that directory is gone.
	 * getOldFullVersionInfo then ignores the saved version file and reads the copy in assets, so
	 * the comparison starts from the built-in version.
	 */
	private boolean mIsNeedFix;

	// 状态变量
	private UpdateState mUpdateState = UpdateState.UpdateNone;
	/**
	 * Stays Nothing when the versions match. judgeAndUpdate sets WholeApk or SomeFile, and
	 * handleUpdateSuccess and startGame branch on the value.
	 */
	private UpdateType mUpdateType = UpdateType.Nothing;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable d = getResources().getDrawable(R.drawable.bkcolor);

		getWindow().setBackgroundDrawable(d);
		// The layout supplies promptTextView, the single text view that every draw method and
		// clearTextView rewrite.
		setContentView(R.layout.main);

		// Logging is set up first so that failures inside initData already reach the log
		// directory.
		initLog();

		// A failing initData has already shown the error dialog through handleUpdateFail, so
		// neither handler is created and the flow stops at that dialog.
		if (initData()) {
			mMyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:// 网络检测
						networkCheck();
						break;
					case 2:// 检查下载网络并开始更新
						drawGameBg();
						break;
					case 3:// 下载版本文件和分析
						// Reached from the mobile-data download confirmation. It starts the
						// version check directly and skips the second mobile check that drawGameBg
						// would make.
						drawDownloadSimpleVerFile();
						updateProcess();
						break;
					case 4:// 下载文件
						startUpdateFiles();
						break;
					case 5:// 下载apk文件
						downloadApkFile();
						break;
					}
					super.handleMessage(msg);
				}
			};

			mLogicHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle notifyData = msg.getData();
					// A message without a "from" key is only logged and dropped.
					if (!notifyData.containsKey("from")) {
						MyLog.e(LOGTAG, "invalid msg recv");
					} else {
						String msgFrom = notifyData.getString("from");
						if (msgFrom == "download") {
							handleDownloadMsg(notifyData);
						} else if (msgFrom == "FirstRun") {
							handleFirstRunMsg(notifyData);
						}
					}
				}
			};

			// Starts the flow: either native libraries are extracted first, or the network check
			// runs right away.
			onFirstRun();
		}
	}

	/**
	 * With no connection, a retry dialog posts step 1 again. On mobile data the user confirms once
	 * and step 2 runs drawGameBg; on any other connection drawGameBg runs at once.
	 */
	private void networkCheck() {
		if (!isNetConnected()) {
			retryNetDialog();
		} else if (is3gConnected()) {
			is3gNetDialog();
		} else {
			drawGameBg();
		}
	}

	/**
	 * Checks mobile data a second time. On mobile, is3gDownloadDialog must be confirmed (step 3)
	 * before updateProcess runs, so a mobile user coming from is3gNetDialog sees two prompts in a
	 * row.
	 */
	private void drawGameBg() {
		if (is3gConnected()) {
			is3gDownloadDialog();
		} else {
			drawDownloadSimpleVerFile();
			updateProcess();
		}
	}

	private void drawDownloadSimpleVerFile() {
		TextView tv = (TextView) findViewById(R.id.promptTextView);
		tv.setText("正在与服务器建立连接...");
	}

	private void drawDownloadVerFile(float percent) {
		TextView tv = (TextView) findViewById(R.id.promptTextView);
		// %.2f%% prints the percent with two decimals followed by a literal percent sign, for
		// example 40.00%.
		String str = String.format("正在从服务器获取版本信息,请稍候....%.2f%%", percent);
		tv.setText(str);
	}

	private void drawDownloadFile(int total, int updated, float percent) {
		TextView tv = (TextView) findViewById(R.id.promptTextView);
		// The file counts come before the percent, which is based on bytes: updated comes from
		// mUpdatedFileCount and total from mTotalFileCount.
		String str = String.format("正在下载更新内容，请稍候(%d/%d)....%.2f%%", updated, total,
				percent);
		tv.setText(str);
	}

	private void drawDownloadApk(float percent) {
		TextView tv = (TextView) findViewById(R.id.promptTextView);
		String str = String.format("正在下载更新apk文件，请稍候....%.2f%%", percent);
		tv.setText(str);
	}

	private void drawUnzipSo() {
		TextView tv = (TextView) findViewById(R.id.promptTextView);
		tv.setText("正在解压资源文件，请稍候...");
	}

	private void clearTextView() {
		TextView tv = (TextView) findViewById(R.id.promptTextView);
		tv.setText("");
	}

	// 启动游戏
	private void startGame() {
		// Temp downloads and unzipped copies are deleted first, since every needed file has
		// already been copied into the update directories.
		clearTempDir();
		Intent intent = new Intent(this, MainActivity.class);
		Set<Entry<String, DirectoryInfo>> dirEntries = null;
		// The new version info is used only after a successful file update; for Nothing and
		// WholeApk the directory list comes from the old info.
		if (mUpdateType == UpdateType.SomeFile) {
			dirEntries = mNewFullVersionInfo.dirs.entrySet();
		} else {
			dirEntries = mOldFullVersionInfo.dirs.entrySet();
		}
		Iterator<Map.Entry<String, DirectoryInfo>> dirIter = dirEntries
				.iterator();
		while (dirIter.hasNext()) {
			DirectoryInfo dirInfo = dirIter.next().getValue();
			String localPath = getUpdateFileLocalPath(dirInfo.dirPath);
			// Only directories whose local path is lib or under lib/ are scanned. Every .so file
			// listed there is loaded by its full path inside mUpdateLibDir before MainActivity is
			// started.
			if (localPath.equals("lib") || localPath.startsWith("lib/")) {
				Set<Entry<String, FileInfo>> fileEntries = dirInfo.files
						.entrySet();
				Iterator<Map.Entry<String, FileInfo>> fileIter = fileEntries
						.iterator();
				while (fileIter.hasNext()) {
					FileInfo fileInfo = fileIter.next().getValue();
					if (fileInfo.name.endsWith(".so")) {
						String soPath = mUpdateLibDir + "/" + localPath + "/"
								+ fileInfo.name;
						mFileUtil.makeFileAccessable(soPath);
						MainActivity.loadLibrary(soPath);
					}
				}
			}
		}

		startActivity(intent);
		// overridePendingTransition is called after startActivity and finish so that the fade
		// animations apply to this switch.
		this.finish();
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Scans every network the system reports, not only the active one, and any connected network
	 * counts. A missing service or list gives false.
	 */
	private boolean isNetConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {
					if (ni.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Looks only at the active network. TYPE_MOBILE counts as mobile data whatever its generation,
	 * and no active network gives false.
	 */
	private boolean is3gConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The only button finishes the activity. Search and back are consumed by the key listener and
	 * outside touches are ignored, so this button is the only way out.
	 */
	protected void errMsgDialog(String errMsg) { // 错误信息对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errMsg);
		builder.setTitle("警告");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateActivity.this.finish();
					}
				});
		// Returning true for search and back consumes them, so the dialog cannot be dismissed
		// without a choice. Other keys return false and get default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = true; // 默认为true

				System.out.println("errMsgDialog" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					System.out.println("errMsgDialog keycode_search");
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听手机下返回键
					System.out.println("errMsgDialog keycode_back");
				} else {
					bRet = false;
				}
				return bRet;

			}

		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Confirming posts step 2. Back is consumed because only the button moves the flow on;
	 * dismissing without it would leave the activity waiting with no next step.
	 */
	protected void is3gNetDialog() { // 3G网络提醒对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您正在使用3G网络进行游戏!");
		builder.setTitle("提醒");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message message = new Message();
						message.what = 2; // 检查下载网络并开始更新
						mMyHandler.sendMessage(message);
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = true; // 默认为true

				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					System.out.println("is3gNetDialog keycode_search");
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听手机下返回键
					System.out.println("is3gNetDialog keycode_back");
				} else {
					bRet = false;
				}
				return bRet;

			}

		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * fileSize is in megabytes, computed by the caller as bytes / 1024 / 1024. Confirming posts
	 * step 4, which starts the queue.
	 */
	protected void downloadSizeDialog(int fileNum, float fileSize) { // 下载大小提示对话框
		String prompt = String.format("需要下载更新文件%d个，共%.2fMB!", fileNum, fileSize);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(prompt);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message message = new Message();
						message.what = 4; // 下载文件
						mMyHandler.sendMessage(message);
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = true; // 默认为true

				System.out.println("downloadSizeDialog" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					System.out.println("downloadSizeDialog keycode_search");
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听手机下返回键
					System.out.println("downloadSizeDialog keycode_back");
				} else {
					bRet = false;
				}
				return bRet;

			}

		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Confirming posts step 5. The size shown comes from the ApkFile entry that
	 * parseApkVersionFile selected for this channel.
	 */
	protected void downloadApkDialog(float fileSize) { // apk下载提示对话框
		String prompt = String.format("需要下载最新的APK文件，%.2fMB!", fileSize);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(prompt);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message message = new Message();
						message.what = 5; // 下载apk文件
						mMyHandler.sendMessage(message);
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = true; // 默认为true

				System.out.println("downloadSizeDialog" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					System.out.println("downloadSizeDialog keycode_search");
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听手机下返回键
					System.out.println("downloadSizeDialog keycode_back");
				} else {
					bRet = false;
				}
				return bRet;

			}

		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Confirm posts step 3, which runs the version check without another network check; Exit
	 * finishes the activity.
	 */
	protected void is3gDownloadDialog() { // 下载过程是否有3G流量
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("推荐使用WLAN下载，检测到您当前WLAN还未打开或连接，是否继续下载？");
		builder.setTitle("提醒");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message message = new Message();
						message.what = 3; // 下载版本文件和分析
						mMyHandler.sendMessage(message);
					}
				});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateActivity.this.finish();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = true; // 默认为true

				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					System.out.println("is3gDownloadDialog keycode_search");
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听手机下返回键
					System.out.println("is3gDownloadDialog keycode_back");
				} else {
					bRet = false;
				}
				return bRet;

			}

		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Retry posts step 1 and reruns networkCheck, which shows this dialog again if the device is
	 * still offline.
	 */
	protected void retryNetDialog() { // 重试对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前没有可用网络连接!");
		builder.setTitle("提醒");
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Message message = new Message();
						message.what = 1;// 检测网络
						mMyHandler.sendMessage(message);
					}
				});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateActivity.this.finish();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = true; // 默认为true

				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					System.out.println("retryNetDialog keycode_search");
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听手机下返回键
					System.out.println("retryNetDialog keycode_back");
				} else {
					bRet = false;
				}
				return bRet;

			}

		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Cancel only dismisses, leaving whatever step was in progress untouched.
	 */
	protected void exitDialog() { // 退出对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("真的要退出游戏吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Only the first back event (repeat count 0) opens the exit dialog, so holding the key does
	 * not stack dialogs. The method always returns false and never calls super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitDialog();
		}
		return false;
	}

	private final String LOGTAG = "heroSLG_lk";

	/**
	 * The log directory follows SD card availability at this moment, independent of the
	 * mStoreResLocation choice made later in initData.
	 */
	private void initLog() {
		// 初始化日志路径
		String logDir;
		if (isSDCardAvailable()) {
			logDir = Environment.getExternalStorageDirectory() + "/"
					+ getPackageName() + "/log";
		} else {
			// 如果没有SD卡，日志直接放在功能目录下
			logDir = getFilesDir().getAbsolutePath() + "/log";
		}
		MyLog.setLogDir(logDir);
		MyLog.delFile();
	}

	/**
	 * The field initializer runs at construction, so the helper exists before onCreate calls
	 * initData.
	 */
	private FileUtils mFileUtil = new FileUtils();

	/**
	 * Returns "" when the resource cannot be read, and null when it has no cotype key, since
	 * Properties.getProperty returns null for a missing key. The stream is closed in finally in
	 * both cases.
	 */
	public String getCotype() {

		String cotype = "";
		// 取得Resources对象
		Resources resources = getResources();
		// 取得res/raw中的cooperation，以资源流的形式返回
		InputStream is = resources.openRawResource(R.raw.cooperation);
		// 新建一个属性对象
		Properties pro = new Properties();

		try {
			// 加载文件流对象，也就得到了属性文件中的内容
			pro.load(is);
			// 通过属性对象的getProperty()方法得到指定属性名所对应的值
			// 注意这里是根据文件中的属性名
			cotype = pro.getProperty("cotype");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return cotype;
	}

	/**
	 * 获取当前的apk版本信息，初始化 mCurrentVersionCode为当前版本信息
	 */
	private void getApkInfo() {

		// If the package lookup fails, mCurrentVersionCode keeps the 0 that initData set before
		// calling here.
		PackageManager packageManager = getPackageManager();

		// getPackageName()是你当前类的包名
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			mCurrentVersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order of steps matters. mSdkID is read before readUpdateConfig because the simple
	 * version file name is formatted with it. The run record is read before directories are
	 * chosen, because mStoreResLocation decides mOutterUpdateDir and mTempDir. On first run the
	 * update directories are wiped before getOldFullVersionInfo, so the assets copy is the one
	 * read. Returns false after any failure has been reported through handleUpdateFail.
	 */
	private boolean initData() {
		mOldFullVersionInfo = null;
		mNewFullVersionInfo = null;

		mIsNeedFix = false;
		mCurrentVersionCode = 0;
		mRecordVersionCode = 0;
		mSdkID = LkLoginHelper.getSdkId(this);
		getApkInfo();

		mCoType = getCotype();
		MyLog.i(LOGTAG, "渠道号: " + mCoType);
		// 读取更新的配置文件
		readUpdateConfig();

		// 新建运行时目录
		mRunningInfoDir = getFilesDir().getAbsolutePath() + "/RunningData";
		File file = new File(mRunningInfoDir);
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				// Success of mkdirs is judged by exists() rather than by its return value, so a
				// directory that appeared meanwhile still counts as created.
				handleUpdateFail(UpdateError.FAIL_CREATE_DIR, String.format(
						"无法创建%s", mRunningInfoDir));
				return false;
			}
		}
		MyLog.i(LOGTAG, String.format("运行时目录: %s", mRunningInfoDir));

		// 读取运行时数据，判断是否首次运行，并读取上次更新时的状态
		mRunningRecordFile = mRunningInfoDir + "/RunningRecord.properties";

		try {
			readRunningRecordFile();
			// A recorded version code that differs from the installed one means the APK changed,
			// so this start is treated as a first run. The storage location read from the record
			// is kept, because readRunningRecordFile chooses a new one only when it set
			// mIsFirstRun itself.
			if (!mIsFirstRun) {
				// 如果不是首次运行，则比较一下当前内置的版本号和记录中的是否一样，如果不一样，认为是版本升级了
				if (mCurrentVersionCode != mRecordVersionCode) {
					mIsFirstRun = true;
				}
			}
		} catch (VersionUpdateException e) {
			handleUpdateFail(e.getErrorCode(), e.getErrorMsg());
			return false;
		}

		mInnerUpdateDir = getFilesDir().getAbsolutePath() + "/DynamicUpdate";

		// External storage was chosen on an earlier run. If it is not mounted now the resources
		// cannot be reached, so startup stops here.
		if (mStoreResLocation == STORE_RES_IN_SD) {
			if (!isSDCardAvailable()) {
				handleUpdateFail(UpdateError.SD_CARD_NOT_AVAILABLE, "SD卡不可用");
				return false;
			}
			String externalPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + getPackageName();
			mOutterUpdateDir = externalPath + "/DynamicUpdate";
			mTempDir = externalPath + "/temp";
		} else {
			mOutterUpdateDir = getFilesDir().getAbsolutePath() + "/DynamicUpdate";
			mTempDir = getFilesDir().getAbsolutePath() + "/temp";
		}

		// A missing external resource directory does not stop startup. It only switches
		// getOldFullVersionInfo to the assets copy through mIsNeedFix.
		if (!checkResInSDCard()) {
			MyLog.e(LOGTAG,
					"资源目前存放在sd卡上， 已经被移除，无法找到， 需要重新开始一次更新流程");
			mIsNeedFix = true;
		}

		mTempDownloadDir = mTempDir + "/tmpDownload";
		file = new File(mTempDownloadDir);
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				handleUpdateFail(UpdateError.FAIL_CREATE_DIR, String.format(
						"无法创建%s", mTempDownloadDir));
				return false;
			}
		}
		MyLog.i(LOGTAG, String.format("临时下载目录：%s", mTempDownloadDir));

		mTempUnzipDir = mTempDir + "/tmpUnzip";
		file = new File(mTempUnzipDir);
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				handleUpdateFail(UpdateError.FAIL_CREATE_DIR, String.format(
						"无法创建%s", mTempUnzipDir));
				return false;
			}
		}
		MyLog.i(LOGTAG, String.format("临时解压目录：%s", mTempUnzipDir));

		// Lib and Version are always built on mInnerUpdateDir; only Resource follows
		// mOutterUpdateDir.
		mUpdateLibDir = mInnerUpdateDir + "/Lib";
		file = new File(mUpdateLibDir);
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				handleUpdateFail(UpdateError.FAIL_CREATE_DIR, String.format(
						"无法创建%s", mUpdateLibDir));
				return false;
			}
		}
		MyLog.i(LOGTAG, String.format("Lib保存目录: %s", mUpdateLibDir));

		mUpdateVersionDir = mInnerUpdateDir + "/Version";
		file = new File(mUpdateVersionDir);
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				handleUpdateFail(UpdateError.FAIL_CREATE_DIR, String.format(
						"无法创建%s", mUpdateVersionDir));
				return false;
			}
		}
		MyLog.i(LOGTAG, String.format("版本保存目录: %s", mUpdateVersionDir));

		mUpdateResourceDir = mOutterUpdateDir + "/Resource";
		file = new File(mUpdateResourceDir);
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				handleUpdateFail(UpdateError.FAIL_CREATE_DIR, String.format(
						"无法创建%s", mUpdateResourceDir));
				return false;
			}
		}
		MyLog.i(LOGTAG, String.format("资源保存目录: %s", mUpdateResourceDir));

		// Content from a previous install or APK version is discarded so it cannot mix with the
		// new built-in version. Lib is filled again by onFirstRun, because isNeedUnzipSo returns
		// true whenever mIsFirstRun is set.
		if (mIsFirstRun) {
			mFileUtil.deleteFileInDir(mUpdateLibDir);
			mFileUtil.deleteFileInDir(mUpdateVersionDir);
			mFileUtil.deleteFileInDir(mUpdateResourceDir);
		}

		mNeedUpdateFiles = new LinkedList<NetFileInfo>();
		mNeedCopyFiles = new LinkedList<NetFileInfo>();
		mSuccessUpdateFiles = new LinkedList<NetFileInfo>();
		mFailUpdateFiles = new LinkedList<NetFileInfo>();

		try {
			long startTime = System.currentTimeMillis();
			getOldFullVersionInfo();
			long endTime = System.currentTimeMillis();
			MyLog.d(LOGTAG, "parse old full ver file time used: "
					+ (endTime - startTime));
			// getOldFullVersionInfo either fills the field or throws. This check also covers a
			// parser that returns null without throwing.
			if (mOldFullVersionInfo == null) {
				handleUpdateFail(UpdateError.FAIL_GET_OLD_FULL_VER_INFO, "fail get old full ver info");
				return false;
			}
		} catch (VersionUpdateException e) {
			MyLog.e(LOGTAG, String.format(
					"获取当前的版本信息失败, errCode:%d, errMsg:%s", e.getErrorCode(),
					e.getErrorMsg()));
			handleUpdateFail(UpdateError.FAIL_GET_OLD_FULL_VER_INFO, "fail get old full ver info");
			return false;
		}

		// The record is written only after the old version info loaded. If an earlier step fails,
		// the empty file created by readRunningRecordFile has no OutterUpdateLocation, parsing it
		// fails, and the next start again counts as a first run.
		if (mIsFirstRun) {
			try {
				writeRunningRecordFile();
			} catch (VersionUpdateException e) {
				handleUpdateFail(e.getErrorCode(), e.getErrorMsg());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Resets the state for one attempt and starts the simple version download. Only the temp
	 * download area is cleared; files already unzipped are left for checkFileDownloaded to reuse.
	 */
	private void updateProcess(){
		try{
			// 存放新的版本的内容
			mNewFullVersionInfo = null;
			// 准备需要更新的内容
			mNeedCopyFiles.clear();
			mNeedUpdateFiles.clear();
			mSuccessUpdateFiles.clear();
			mRetryTimes = 0;
			// 清理临时下载目录
			clearTempDownloadDir();
			
			downloadSimpleVerFile();	
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * On success the extraction text is cleared and the flow continues with networkCheck. On
	 * failure the update ends with UNKNOWN_ERROR, and any other result value is ignored.
	 */
	private void handleFirstRunMsg(Bundle notifyData) {
		if (!notifyData.containsKey("result")) {
			MyLog.i(LOGTAG, "invalid FirstRun msg");
		}
		int result = notifyData.getInt("result");
		switch (result) {
		case FirstRunThread.FIRST_RUN_UNZIP_SUCCESS:
			MyLog.i(LOGTAG, "首次运行解压成功");
			clearTextView();
			networkCheck();
			break;
		case FirstRunThread.FIRST_RUN_UNZIP_FAIL:
			MyLog.i(LOGTAG, "首次运行解压失败");
			handleUpdateFail(UpdateError.UNKNOWN_ERROR, "首次运行解压失败");
			break;
		}
	}

	/**
	 * Progress messages only redraw text, and the success branch routes by mUpdateState to the
	 * handler for that stage. A failed update file feeds the retry logic, while a failed version
	 * or APK download ends the update with the downloader's own error code and message.
	 */
	private void handleDownloadMsg(Bundle notifyData) {
		if (!notifyData.containsKey("msgType")) {
			MyLog.i(LOGTAG, "invalid download msg");
		}
		int msgType = notifyData.getInt("msgType");
		switch (msgType) {
		case HttpDownloader.NOTIFY_DOWNLOAD_CURRENT_SIZE: {
			// 下载进度
			mCurrentDownloadSize = notifyData.getInt("currentSize");
			if (this.mUpdateState == UpdateState.DownloadUpdateFile) {
				float percent = 0;
				// A zero total leaves the percent at 0 instead of dividing by zero. Results above
				// 100 are clamped, so a byte count that passes the expected size never shows more
				// than 100.00%.
				if (this.mTotalUpdateSize > 0) {
					percent = (float) ((float) (this.mUpdatedSize + mCurrentDownloadSize) * 100.0 / (float) this.mTotalUpdateSize);
				}
				if (percent > 100.0f) {
					percent = 100.0f;
				}
				drawDownloadFile(this.mTotalFileCount, this.mUpdatedFileCount, percent);
			} else if (this.mUpdateState == UpdateState.DownloadFullVer) {
				float percent = 0;
				// Full version and APK version downloads are measured against sizes taken from the
				// simple version file. The APK version download reuses the version-file progress
				// text.
				if (this.mNewSimpleVersionInfo.fullVerFileInfo.size > 0) {
					percent = (float) ((float) (this.mCurrentDownloadSize) * 100.0 / (float) this.mNewSimpleVersionInfo.fullVerFileInfo.size);
				}
				if (percent > 100.0f) {
					percent = 100.0f;
				}
				drawDownloadVerFile(percent);
			} else if (this.mUpdateState == UpdateState.DownloadApkVer) {
				float percent = 0;
				if (this.mNewSimpleVersionInfo.apkVerFileInfo.size > 0) {
					percent = (float) ((float) (this.mCurrentDownloadSize) * 100.0 / (float) this.mNewSimpleVersionInfo.apkVerFileInfo.size);
				}
				if (percent > 100.0f) {
					percent = 100.0f;
				}
				drawDownloadVerFile(percent);
			} else if (this.mUpdateState == UpdateState.DownloadApkFile) {
				float percent = 0;
				if (this.mNewSimpleVersionInfo.apkFileInfo.size > 0) {
					percent = (float) ((float) (this.mCurrentDownloadSize) * 100.0 / (float) this.mNewSimpleVersionInfo.apkFileInfo.size);
				}
				if (percent > 100.0f) {
					percent = 100.0f;
				}
				drawDownloadApk(percent);
			}
			break;
		}
		case HttpDownloader.NOTIFY_DOWNLOAD_SUCCESS: {
			// 下载完成了
			MyLog.i(LOGTAG, "one file download success");
			switch (this.mUpdateState) {
			case DownloadSimpleVer:
				onSimpleVerFileDownloadSuccess();
				break;
			case DownloadFullVer:
				onFullVerFileDownloadSuccess();
				break;
			case DownloadApkVer:
				onApkVerFileDownloadSuccess();
				break;
			case DownloadUpdateFile:
				onDownloadOneUpdateFileSuccess();
				break;
			case DownloadApkFile:
				onDownloadApkFileSuccess();
				break;
			default:
				break;
			}
			break;
		}

		case HttpDownloader.NOTIFY_DOWNLOAD_FAIL: {
			// 下载失败了
			int errCode = notifyData.getInt("errorCode");
			String errMsg = notifyData.getString("errorMsg");
			MyLog.e(LOGTAG, String.format("download fail, errCode:%d, errMsg:%s",
					errCode, errMsg));

			if (this.mUpdateState == UpdateState.DownloadUpdateFile) {
				// 下载更新的文件失败
				// 判断失败的文件是否已经达到可以继续更新的个数
				// 如果没有达到更新的个数，则尝试下载后面的
				// 如果成功达到了更新上限的个数，则失败退出
				if (mNeedUpdateFiles.size() > 0) {
					NetFileInfo fileInfo = mNeedUpdateFiles.get(0);

					mNeedUpdateFiles.remove(0);
					mFailUpdateFiles.add(fileInfo);

					// Example with mMaxFailFileCount 3 and mMaxRetryTimes 1: two failures in the
					// first pass empty the queue, so both files are queued again once. A third
					// failure at any point abandons the update at once.
					if (mFailUpdateFiles.size() >= mMaxFailFileCount) {
						downloadUpdateFileFail();
					} else {
						if (mNeedUpdateFiles.size() > 0) {
							downloadOneUpdateFile();
						} else {
							if (mRetryTimes < mMaxRetryTimes) {
								mRetryTimes++;
								// Failed files go back into the queue in the order they failed,
								// and mRetryTimes counts the whole pass, not each file.
								for (int i = 0; i < mFailUpdateFiles.size(); i++) {
									mNeedUpdateFiles.add(mFailUpdateFiles
											.get(i));
								}
								mFailUpdateFiles.clear();
								downloadOneUpdateFile();
							} else {
								downloadUpdateFileFail();
							}
						}
					}
				}
			} else {
				// 在下载简要版本文件，详细版本文件，apk版本文件或apk文件时失败，直接提示更新失败
				handleUpdateFail(errCode, errMsg);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 获取一个版本名称的主版本，也就是第一个点前面的号码，比如1.2.3，返回1,1.6也返回1
	 * 
	 * @param versionName
	 * 
	 * @return
	 */
	private String getMainVersionName(String versionName) {
		// With no dot the whole name is returned unchanged, so "10" stays "10".
		String mainVerName;
		int idx = versionName.indexOf(".");
		if (idx != -1) {
			mainVerName = versionName.substring(0, idx);
		} else {
			mainVerName = versionName;
		}
		return mainVerName;
	}

	/**
	 * 读取下载的简要版本文件
	 */
	private void onSimpleVerFileDownloadSuccess() {
		// The file is saved under its plain name in mTempDownloadDir, matching
		// downloadSimpleVerFile. A missing file becomes FAIL_DOWNLOAD_SIMPLE_VER_FILE, and parse
		// errors arrive as INVALID_SIMPLE_VER_FILE from parseSimpleVersionFile.
		clearTextView();
		try {
			String simpleVerFileSavePath = mTempDownloadDir + "/"
					+ mSimpleVerFileName;
			InputStream inStream = null;
			try {
				File simpleVerFile = new File(simpleVerFileSavePath);
				inStream = new FileInputStream(simpleVerFile);
			} catch (FileNotFoundException e) {
				throw new VersionUpdateException(UpdateError.FAIL_DOWNLOAD_SIMPLE_VER_FILE,
						String.format("文件%s不存在", simpleVerFileSavePath));
			}
			try {
				mNewSimpleVersionInfo = parseSimpleVersionFile(inStream);
			} finally {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MyLog.i(
					LOGTAG,
					String.format(
							"新的简要版本信息，newApkVersionCode:%s, newApkVersionName:%s, UpdateVersion:%s",
							mNewSimpleVersionInfo.apkVersionCode,
							mNewSimpleVersionInfo.apkVersionName,
							mNewSimpleVersionInfo.updateVersion));
			MyLog.i(
					LOGTAG,
					String.format("新的apkFile信息, name:%s, md5:%s, size:%d",
							mNewSimpleVersionInfo.apkFileInfo.name,
							mNewSimpleVersionInfo.apkFileInfo.md5,
							mNewSimpleVersionInfo.apkFileInfo.size));
			MyLog.i(
					LOGTAG,
					String.format("新的verFile信息, md5:%s, size:%d",
							mNewSimpleVersionInfo.fullVerFileInfo.md5,
							mNewSimpleVersionInfo.fullVerFileInfo.size));
			// Only called once mNewSimpleVersionInfo is set, because judgeAndUpdate reads its
			// updateVersion and apkVersionName.
			judgeAndUpdate();
		} catch (VersionUpdateException e) {
			String errMsg = String.format("处理下载的简要版本文件出现错误 ：%s", e.getMessage());
			handleUpdateFail(e.getErrorCode(), errMsg);
		}
	}

	/**
	 * 根据得到的简要版本文件信息,判断是否需要更新内部文件还是只需要更新部分文件,还是需要更新apk来进行更新
	 */
	private void judgeAndUpdate() {
		try {
			// initData already refuses to continue without old info; this check keeps the
			// comparison below from dereferencing null if that rule changes.
			if (mOldFullVersionInfo == null) {
				throw new VersionUpdateException(UpdateError.FAIL_GET_OLD_FULL_VER_INFO,
						"无法获取旧的详细版本信息");
			}

			// 判断是否一样，一样的话不需要进行更新
			if (mOldFullVersionInfo.updateVersion
					.equals(mNewSimpleVersionInfo.updateVersion)) {
				// 版本一样，不需要更新
				MyLog.i(LOGTAG,
						String.format("不需要更新， 当前版本号为:%s",
								mNewSimpleVersionInfo.updateVersion));
				// mUpdateType is still Nothing here, so handleUpdateSuccess starts the game using
				// the old version info.
				handleUpdateSuccess();
			} else {
				// 判断当前的apk版本和服务器的apk版本是否一样，如果不一致，则要更新整个apk
				String oldMainVerName = getMainVersionName(mOldFullVersionInfo.apkVersionName);
				String newMainVerName = getMainVersionName(mNewSimpleVersionInfo.apkVersionName);

				// Only the part before the first dot is compared, ignoring case. Old 1.4 against
				// new 1.9 stays on file updates, while old 1.9 against new 2.0 needs a whole APK.
				if (!oldMainVerName.equalsIgnoreCase(newMainVerName)) {
					// 需要更新整个apk
					mUpdateType = UpdateType.WholeApk;
					MyLog.i(
							LOGTAG,
							String.format(
									"需要更新整个apk文件， oldApkVerName:%s, newApkVerName:%s",
									mOldFullVersionInfo.apkVersionName,
									mNewSimpleVersionInfo.apkVersionName));
					// 需要先下载apk的版本文件，里面包括了所有的apk文件信息
					downloadApkVerFile(mNewSimpleVersionInfo.updateVersion);
				}
				// 只需要更新部分文件
				else {
					// 获取详细的版本文件，需要更新的各个文件
					mUpdateType = UpdateType.SomeFile;
					MyLog.i(
							LOGTAG,
							String.format(
									"需要更新各个文件, oldVersion:%s, newVersion:%s",
									mOldFullVersionInfo.updateVersion,
									mNewSimpleVersionInfo.updateVersion));
					downloadFullVerFile(mNewSimpleVersionInfo.updateVersion);
				}
			}
		} catch (VersionUpdateException e) {
			String errMsg = String.format("判断更新出现错误: %s", e.getMessage());
			handleUpdateFail(e.getErrorCode(), errMsg);
		}
	}

	/**
	 * The checks run in order: the zip exists, its unzipped file exists, that file's md5 matches
	 * apkVerFileInfo.md5 from the simple version file, and the parse finds this channel's APK
	 * entry. Only then is the size prompt shown.
	 */
	private void onApkVerFileDownloadSuccess() {
		MyLog.i(LOGTAG, "apk版本文件下载完成");
		try {
			drawDownloadVerFile(100.0f);
			// The name mApkVerFileName + "_" + version + ".zip" must match the netFileName that
			// downloadApkVerFile saved under.
			String zipPath = mTempDownloadDir + "/" + mApkVerFileName + "_"
					+ mNewSimpleVersionInfo.updateVersion + ".zip";
			File zipVerFile = new File(zipPath);
			if (!zipVerFile.exists()) {
				throw new VersionUpdateException(UpdateError.FAIL_DOWNLOAD_APK_VER_FILE, String.format(
						"下载的apk版本文件不存在:%s", zipPath));
			}
			String unZipPath = unZipOneFile(zipVerFile, mTempUnzipDir);
			File unzipVerFile = new File(unZipPath);
			if (!unzipVerFile.exists()) {
				throw new VersionUpdateException(
						UpdateError.FAIL_UNZIP_APK_VER_FILE, String.format(
								"无法解压apk版本文件%s", zipPath));
			}

			String verFileMd5 = mFileUtil.getFileMD5(unZipPath);
			if (verFileMd5 == null) {
				throw new VersionUpdateException(
						UpdateError.FAIL_GET_APK_VER_FILE_MD5, String.format(
								"无法获取apk版本文件的md5值: %s", unZipPath));
			}
			// 验证md5的正确性
			if (!verFileMd5
					.equalsIgnoreCase(mNewSimpleVersionInfo.apkVerFileInfo.md5)) {
				throw new VersionUpdateException(
						UpdateError.APK_VER_FILE_MD5_NOT_MATCH, String.format(
								"下载下来的apk版本文件的md5不一致，下载的:%s, 期待的:%s",
								verFileMd5,
								mNewSimpleVersionInfo.apkVerFileInfo.md5));
			}

			InputStream inStream = new FileInputStream(unzipVerFile);
			parseApkVersionFile(inStream);
			inStream.close();
			// Converts bytes to megabytes for the prompt: 31457280 / 1024 / 1024 = 30.00.
			float downloadSize = (float) mNewSimpleVersionInfo.apkFileInfo.size / 1024/ 1024;
			downloadApkDialog(downloadSize);
		} catch (VersionUpdateException e) {
			String errMsg = String.format("处理下载下来的apk版本文件出错： %s",
					e.getErrorMsg());
			MyLog.e(LOGTAG, errMsg);
			handleUpdateFail(e.getErrorCode(), errMsg);
		} catch (IOException e) {
			String errMsg = String.format("处理下载下来的apk版本文件出错： %s",
					e.getMessage());
			MyLog.e(LOGTAG, errMsg);
			handleUpdateFail(UpdateError.HANDLE_APK_VER_FILE_EXCEPTION, errMsg);
		}
	}

	// 完整版本文件下载成功
	private void onFullVerFileDownloadSuccess() {
		// Verifies the full version file the same way as the APK version path, then parses it into
		// mNewFullVersionInfo. It builds the download queue, and either asks the user to confirm
		// the size or, when every needed file is already available locally, finishes at once.
		MyLog.i(LOGTAG, "full version download success");
		try {
			drawDownloadVerFile(100.0f);
			String newVerZipPath = mTempDownloadDir + "/" + mFullVerFileName
					+ "_" + mNewSimpleVersionInfo.updateVersion + ".zip";
			File fullVerFile = new File(newVerZipPath);
			if (!fullVerFile.exists()) {
				throw new VersionUpdateException(UpdateError.FAIL_DOWNLOAD_FULL_VER_FILE,
						String.format("下载的详细版本文件不存在:%s", newVerZipPath));
			}
			mNewestFullVerPath = unZipOneFile(fullVerFile, mTempUnzipDir);
			File newVerFile = new File(mNewestFullVerPath);
			if (!newVerFile.exists()) {
				throw new VersionUpdateException(UpdateError.FAIL_UNZIP_FULL_VER_FILE,
						String.format("无法解压详细版本文件%s", newVerZipPath));
			}

			String verFileMd5 = mFileUtil.getFileMD5(mNewestFullVerPath);
			if (verFileMd5 == null) {
				throw new VersionUpdateException(UpdateError.FAIL_GET_FULL_VER_FILE_MD5,
						String.format("无法获取完整版本文件的md5值: %s", mNewestFullVerPath));
			}

			// 验证md5的正确性
			if (!verFileMd5.equalsIgnoreCase(mNewSimpleVersionInfo.fullVerFileInfo.md5)) {
				throw new VersionUpdateException(UpdateError.FULL_VER_FILE_MD5_NOT_MATCH,
						String.format("下载下来的完整版本文件的md5不一致，下载的:%s, 期待的:%s", verFileMd5, mNewSimpleVersionInfo.fullVerFileInfo.md5));
			}

			InputStream inStream = new FileInputStream(newVerFile);
			mNewFullVersionInfo = FullVersionParser.parse(inStream);
			inStream.close();
			// compareVersionFile must run first: checkFileDownloaded only filters the queue that
			// it builds and then sets the totals shown in the dialog.
			compareVersionFile();
			checkFileDownloaded();
			MyLog.i(LOGTAG, String.format("需要更新的文件个数： %d",
					mNeedUpdateFiles.size()));
			if (mNeedUpdateFiles.size() > 0) {
				// The size comes from checkFileDownloaded, so reused files are not counted in the
				// megabytes shown.
				float sizeInMB = (float) ((float) mTotalUpdateSize / 1024.0 / 1024.0);
				downloadSizeDialog(mNeedUpdateFiles.size(), sizeInMB);
			} else {
				downloadUpdateFileFin();
			}
		} catch (VersionUpdateException e) {
			String errMsg = String.format("处理下载下来的详细版本文件出错： %s",
					e.getErrorMsg());
			MyLog.e(LOGTAG, errMsg);
			handleUpdateFail(e.getErrorCode(), errMsg);
		} catch (Exception e1) {
			e1.printStackTrace();
			handleUpdateFail(UpdateError.HANDLE_FULL_VER_FILE_EXCEPTION, String.format("处理下载下来的详细版本文件出错： %s",
					e1.getMessage()));
		}
	}

	/**
	 * Example: version "12", relativePath "common/lib" and name "a.so" give
	 * mUpdateUrl/12/updatefile/common/lib/a.so_12.zip, saved as a.so_12.zip under
	 * mTempDownloadDir/common/lib. An empty relativePath drops that segment.
	 */
	private void downloadOneUpdateFile() {
		if (mNeedUpdateFiles.size() > 0) {
			mCurrentDownloadSize = 0;
			mUpdateState = UpdateState.DownloadUpdateFile;
			NetFileInfo firstFile = mNeedUpdateFiles.get(0);
			String downloadUrl = mUpdateUrl + "/"
					+ mNewSimpleVersionInfo.updateVersion + "/updatefile/";
			if (firstFile.relativePath.length() > 0) {
				downloadUrl += firstFile.relativePath + "/" + firstFile.netName;
			} else {
				downloadUrl += firstFile.netName;
			}
			String fileSaveDir = formatTmpDownloadDir(firstFile.relativePath);
			httpDownLoader = new HttpDownloader();
			httpDownLoader.configDownload(downloadUrl, fileSaveDir,
					firstFile.netName, mLogicHandler);
			httpDownLoader.start();
		}
	}

	/**
	 * ("12", "a.so") gives "a.so_12.zip"; the same name is used for both the URL and the local
	 * file.
	 */
	private String getFileNetName(String updateVersion, String fileName) {
		String netName = fileName + "_" + updateVersion + ".zip";
		return netName;
	}

	// 根据新的详细版本信息和原来的详细版本信息进行比较,得到需要替换的文件列表
	// 比较的准则是，遍历新的详细版本信息所有的文件列表，判断是否在原来的版本信息中有，
	// 如果没有，则是需要更新的文件
	// 如果有，则判断其md5是否一样，如果一样，则不需要更新
	private void compareVersionFile() {
		// Keys of dirs are directory paths. Each one becomes the entry's relativePath, which also
		// shapes its download URL, its temp paths and the target directory chosen in
		// downloadUpdateFileFin.
		mNeedUpdateFiles.clear();
		mNeedCopyFiles.clear();
		mUpdatedFileCount = 0;
		String updateVersion = mNewFullVersionInfo.updateVersion;
		Set<Entry<String, DirectoryInfo>> dirSet = mNewFullVersionInfo.dirs
				.entrySet();
		Iterator<Entry<String, DirectoryInfo>> dirIter = dirSet.iterator();
		while (dirIter.hasNext()) {
			Entry<String, DirectoryInfo> dirEntry = dirIter.next();
			String dirPath = dirEntry.getKey();
			DirectoryInfo newDirInfo = dirEntry.getValue();
			DirectoryInfo oldDirInfo = this.mOldFullVersionInfo.dirs.get(dirPath);

			Set<Entry<String, FileInfo>> fileSet = newDirInfo.files.entrySet();
			Iterator<Entry<String, FileInfo>> fileIter = fileSet.iterator();
			while (fileIter.hasNext()) {
				Entry<String, FileInfo> fileEntry = fileIter.next();
				FileInfo newFileInfo = fileEntry.getValue();
				// 判断是不是需要更新
				boolean needUpdate = true;
				if (oldDirInfo != null) {
					FileInfo oldFileInfo = oldDirInfo.files.get(newFileInfo.name);
					if (oldFileInfo != null) {
						// Files listed in the old info but missing from the new info are never
						// touched. This md5 comparison is case-sensitive, while the checks on
						// downloaded files ignore case.
						if (oldFileInfo.md5.equals(newFileInfo.md5)) {
							needUpdate = false;
						}
					}
				}
				if (needUpdate) {
					NetFileInfo netFileInfo = new NetFileInfo();
					netFileInfo.md5 = fileEntry.getValue().md5;
					netFileInfo.name = fileEntry.getValue().name;
					netFileInfo.zipSize = fileEntry.getValue().zipSize;
					netFileInfo.realSize = fileEntry.getValue().realSize;
					netFileInfo.relativePath = dirPath;
					netFileInfo.netName = getFileNetName(updateVersion,
							fileEntry.getValue().name);
					mNeedUpdateFiles.add(netFileInfo);
				}
			}
		}
	}

	/**
	 * Verifies the head of the queue: the zip is present, its first entry is unzipped into the
	 * matching temp unzip subdirectory, and the md5 is equal. Any exception marks the file as
	 * failed instead of ending the update.
	 */
	private void onDownloadOneUpdateFileSuccess() {
		if (mNeedUpdateFiles.size() > 0) {
			NetFileInfo fileInfo = mNeedUpdateFiles.get(0);
			boolean failDown = true;
			// 对刚单个下载好的文件的处理
			try {
				String zipPath = formatTmpDownloadPath(
						fileInfo.relativePath, fileInfo.netName);
				File zipFile = new File(zipPath);
				if (!zipFile.exists()) {
					throw new Exception("下载的更新文件不存在: " + zipPath);
				}
				String unzipDir = formatTmpUnzipDir(fileInfo.relativePath);
				String unzipPath = unZipOneFile(zipFile, unzipDir);
				// 判断解压出来的文件是不是正确，通过md5判断来检测
				File unzipFile = new File(unzipPath);
				if (!unzipFile.exists()) {
					throw new Exception("解压的更新文件不存在: " + unzipPath);
				}
				String fileMd5 = mFileUtil.getFileMD5(unzipPath);
				if (!fileMd5.equalsIgnoreCase(fileInfo.md5)) {
					throw new Exception(String.format(
							"解压出来的文件md5不一致，下载的：%s, 期待的:%s. 文件：%s",
							fileMd5, fileInfo.md5, unzipPath));
				}
				MyLog.i(LOGTAG, "下载并解压了文件： " + unzipPath);
				failDown = false;
				// Counters advance only for verified files, so the progress display reflects
				// verified bytes.
				mUpdatedSize += fileInfo.zipSize;
				mCurrentDownloadSize = 0;
				mUpdatedFileCount++;
				// unzipPath is recorded because downloadUpdateFileFin copies from this temp
				// location, not from the zip.
				fileInfo.unzipPath = unzipPath;
				mSuccessUpdateFiles.add(fileInfo);
			} catch (Exception e) {
				e.printStackTrace();
				failDown = true;
				MyLog.e(LOGTAG,
						String.format("更新完成下载成功的处理出现问题： %s.", e.getMessage()));
			}
			
			if (failDown) {
				mNeedUpdateFiles.remove(0);
				mFailUpdateFiles.add(fileInfo);
			} else {
				// 代表文件已下载好并验证OK
				mNeedUpdateFiles.remove(0);
				float percent = 0;
				if (mTotalUpdateSize > 0) {
					percent = (float) ((float) (mUpdatedSize + mCurrentDownloadSize) * 100.0 / (float) mTotalUpdateSize);
				}
				drawDownloadFile(mTotalFileCount, mUpdatedFileCount, percent);
			}

			// Same continuation rule as the download-failure branch in handleDownloadMsg. The
			// failure threshold is checked first, then the next queued file, then a retry pass,
			// and the update finishes only when both the queue and the failure list are empty.
			if (mFailUpdateFiles.size() >= mMaxFailFileCount) {
				handleUpdateFail(UpdateError.FAIL_DOWNLOAD_UPDATE_FILE, "下载更新文件失败");
			} else {
				if (mNeedUpdateFiles.size() > 0) {
					downloadOneUpdateFile();
				} else {
					if (mFailUpdateFiles.size() > 0) {
						if (mRetryTimes < mMaxRetryTimes) {
							mRetryTimes++;
							for (int i = 0; i < mFailUpdateFiles.size(); i++) {
								mNeedUpdateFiles.add(mFailUpdateFiles.get(i));
							}
							mFailUpdateFiles.clear();
							downloadOneUpdateFile();
						} else {
							downloadUpdateFileFail();
						}
					} else {
						downloadUpdateFileFin();
					}
				}
			}
		}
	}

	// 下载完成之后，进行最后的验证
	private void onDownloadApkFileSuccess() {
		// mNewApkPath was set when the download started. The file's md5 must match
		// apkFileInfo.md5, which parseApkVersionFile selected for this channel.
		MyLog.i(LOGTAG, "下载apk文件成功, 检查apk文件是否正确");
		try {
			// 首先验证md5
			String apkFileMd5 = mFileUtil.getFileMD5(mNewApkPath);
			if (apkFileMd5 == null) {
				throw new VersionUpdateException(
						UpdateError.FAIL_GET_MD5, String.format(
								"无法获取新下载的apk文件md5, %s", mNewApkPath));
			}

			if (!apkFileMd5
					.equalsIgnoreCase(mNewSimpleVersionInfo.apkFileInfo.md5)) {
				throw new VersionUpdateException(
						UpdateError.APK_MD5_NOT_MATCH, String.format(
								"下载的md5:%s, 期待的md5:%s", apkFileMd5,
								mNewSimpleVersionInfo.apkFileInfo.md5));
			}
			handleUpdateSuccess();
		} catch (VersionUpdateException e) {
			handleUpdateFail(e.getErrorCode(), e.getErrorMsg());
		}
	}

	/**
	 * Strips a leading "common" or mSdkID segment: "common/lib/armeabi" becomes "lib/armeabi" and
	 * "<sdk id>/res" becomes "res". Any other path is returned unchanged, and a path that is just
	 * "common" becomes the empty result of the loop.
	 */
	private String getUpdateFileLocalPath(String updatePath) {
		// 以common或当前sdk目录开头的路径，去掉第一级目录
		String localPath = "";
		String[] arr = updatePath.split("/");
		if (arr.length != 0) {
			if (arr[0].equals("common") || arr[0].equals(mSdkID)) {
				for (int i = 1; i < arr.length; i++) {
					if (i == arr.length - 1) {
						localPath += arr[i];
					} else {
						localPath += arr[i] + "/";
					}
				}
				return localPath;
			} else {
				return updatePath;
			}
		}
		return updatePath;
	}

	/**
	 * Copies downloaded files, then reused files, into Lib or Resource by local path, and only
	 * then replaces the saved full version file. If any copy fails, the old version file stays, so
	 * the next launch compares against the previous version again.
	 */
	private void downloadUpdateFileFin() {
		String msg = String.format("所有更新文件下载结束了， 总文件个数：%d",
				mSuccessUpdateFiles.size());
		MyLog.i(LOGTAG, msg);
		// 把更新文件复制到lib目录或resource目录
		
		try {
			int i = 0;
			while (i < mSuccessUpdateFiles.size()) {
				NetFileInfo fileInfo = mSuccessUpdateFiles.get(i);
				String localPath = getUpdateFileLocalPath(fileInfo.relativePath);
				String saveDir = "";
				// Example: "common/lib/armeabi" goes to mUpdateLibDir/lib/armeabi, while
				// "common/res" goes to mUpdateResourceDir/res.
				if (localPath.equals("lib") || localPath.startsWith("lib/")) {
					// lib开头的放在mUpdateLibDir
					saveDir = mUpdateLibDir + "/" + localPath;
				} else {
					saveDir = this.mUpdateResourceDir + "/" + localPath;
				}

				File file = new File(saveDir);
				if (!file.exists()) {
					// 文件夹不存在则新建
					file.mkdirs();
				}
				String savePath = saveDir + "/" + fileInfo.name;

				if (!mFileUtil.copyFile(fileInfo.unzipPath, savePath)) {
					throw new VersionUpdateException(
							UpdateError.FAIL_SAVE_UPDATE_FILE, String.format(
									"无法保存更新文件: %s->%s", fileInfo.unzipPath,
									savePath));
				}
				i++;
			}

			// 把需要拷贝的文件也复制到相应的目录
			i = 0;
			while (i < mNeedCopyFiles.size()) {
				NetFileInfo fileInfo = mNeedCopyFiles.get(i);
				String localPath = getUpdateFileLocalPath(fileInfo.relativePath);
				String saveDir = "";
				if (localPath.equals("lib") || localPath.startsWith("lib/")) {
					saveDir = mUpdateLibDir + "/" + localPath;
				} else {
					saveDir = this.mUpdateResourceDir + "/" + localPath;
				}
				File file = new File(saveDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				String savePath = saveDir + "/" + fileInfo.name;

				if (!mFileUtil.copyFile(fileInfo.unzipPath, savePath)) {
					throw new VersionUpdateException(
							UpdateError.FAIL_SAVE_UPDATE_FILE, String.format(
									"无法保存更新文件: %s->%s", fileInfo.unzipPath,
									savePath));
				}
				mFileUtil.makeFileAccessable(savePath);
				i++;
			}
			// Saved under the plain mFullVerFileName, which is the path getOldFullVersionInfo
			// tries first on the next launch.
			String fullVerFilePath = mUpdateVersionDir + "/" + mFullVerFileName;

			if (!mFileUtil.copyFile(mNewestFullVerPath, fullVerFilePath)) {
				throw new VersionUpdateException(
						UpdateError.FAIL_SAVE_VERSION_FILE, String.format(
								"无法保存完整版本文件： %s->%s", mNewestFullVerPath,
								fullVerFilePath));
			}

			handleUpdateSuccess();
		} catch (VersionUpdateException e) {
			handleUpdateFail(e.getErrorCode(), e.getErrorMsg());
		}
	}

	// 下载更新内容失败
	private void downloadUpdateFileFail() {
		String errorMsg = String.format("更新文件下载失败, 失败文件个数： %d",
				mFailUpdateFiles.size());
		MyLog.e(LOGTAG, errorMsg);
		handleUpdateFail(UpdateError.FAIL_DOWNLOAD_UPDATE_FILE, errorMsg);
	}

	/**
	 * 处理各个流程出现错误的情况, 根据错误码弹出错误提示对话框
	 * 
	 * @param errorCode
	 * 
	 * @param errorMsg
	 */
	private void handleUpdateFail(int errorCode, String errorMsg) {
		clearTextView();
		String msg = String.format("更新失败, errorCode:%d, errorMsg:%s", errorCode,
				errorMsg);
		MyLog.e(LOGTAG, msg);
		String errContent = "更新失败，请稍候重试";
		switch (errorCode) {
		case UpdateError.UNKNOWN_ERROR:
			errContent = "出现异常，更新失败，请稍候重试";
			break;
		case UpdateError.INVALID_SIMPLE_VER_FILE:
			errContent = "网络异常，无法获取正确的版本信息，请稍候重试";
			break;
		case UpdateError.FAIL_DOWNLOAD_UPDATE_FILE:
			errContent = "网络异常，下载更新文件失败，请稍候重试";
			break;
		case UpdateError.FAIL_GET_MD5:
			errContent = "无法正确的读取文件的哈希值，更新失败，请稍候重试";
			break;
		case UpdateError.APK_MD5_NOT_MATCH:
			errContent = "网络异常，无法下载到正确的apk文件，请使用正常的网络稍候重试";
			break;
		case UpdateError.FAIL_SAVE_VERSION_FILE:
			errContent = "系统异常，无法保存版本文件，请稍候重试或下载安装最新的apk文件";
			break;
		case UpdateError.FAIL_SAVE_UPDATE_FILE:
			errContent = "无法保存更新文件，请检查手机是否正常";
			break;
		case UpdateError.FAIL_DOWNLOAD_SIMPLE_VER_FILE:
			errContent = "网络异常，无法获取下载版本信息，请稍候重试";
			break;
		case UpdateError.FAIL_GET_OLD_FULL_VER_INFO:
			errContent = "无法获取本地版本信息，请重装应用";
			break;
		case UpdateError.FAIL_DOWNLOAD_FULL_VER_FILE:
			errContent = "下载更新信息失败， 请稍候重试";
			break;
		case UpdateError.FAIL_UNZIP_FULL_VER_FILE:
			errContent = "无法解压更新信息，请重装应用";
			break;
		case UpdateError.FAIL_GET_FULL_VER_FILE_MD5:
			errContent = "无法获取更新信息的哈希值，请稍候重试";
			break;
		case UpdateError.FULL_VER_FILE_MD5_NOT_MATCH:
			errContent = "下载的更新信息不一致，请检查网络后重试";
			break;
		case UpdateError.FAIL_OPEN_CONNECTION:
			errContent = "无法打开下载连接，请检查网络后重试";
			break;
		case UpdateError.FAIL_CREATE_FILE_FOR_DOWNLOAD:
			errContent = "无法在本地创建下载文件，请检查手机空间是否充足";
			break;
		case UpdateError.FAIL_DOWNLOAD_CONTENT:
			errContent = "网络异常，下载失败，请稍候重试";
			break;
		case UpdateError.DOWNLOAD_WITH_UNKNOWN_EXCEPTION:
			errContent = "下载出现异常失败，请稍候重试";
			break;
		case UpdateError.FAIL_GET_OLD_FULL_VER_FILE_FROM_UPDATE_DIR:
		case UpdateError.FAIL_GET_OLD_FULL_VER_FILE_FROM_ASSETS:
		case UpdateError.FAIL_PARSE_OLD_FULL_VER_FILE:
			errContent = "无法获取本地版本信息，请重装应用";
			break;
		case UpdateError.FAIL_CREATE_RUNNING_RECORD_FILE:
		case UpdateError.FAIL_OPEN_RUNNING_RECORD_FILE:
		case UpdateError.FAIL_LOAD_RUNNING_RECORD_FILE:
		case UpdateError.FAIL_WRITE_RUNNING_RECORD_FILE:
			errContent = "无法访问运行时文件信息，请尝试重装应用";
			break;
		case UpdateError.SD_CARD_NOT_AVAILABLE:
			errContent = "sd卡不可用，更新失败";
			break;
		case UpdateError.RES_NOT_FOUND_IN_SD_CARD:
			errContent = "sd卡上资源已经被移除，无法正常启动应用，请重新安装";
			break;
		case UpdateError.FAIL_CREATE_DIR:
			errContent = "无法创建需要的目录，请检查系统是否异常， 或者尝试卸载后重新安装";
			break;
		case UpdateError.INVALID_APK_VER_FILE:
			errContent = "网络异常，无法获取正确apk版本信息，请稍候重试";
			break;
		case UpdateError.NO_COTYPE_APK_FILE:
			errContent = "没有合适的apk文件下载";
			break;
		case UpdateError.FAIL_DOWNLOAD_APK_VER_FILE:
			errContent = "下载apk版本信息失败， 请稍候重试";
			break;
		case UpdateError.FAIL_UNZIP_APK_VER_FILE:
			errContent = "无法解压apk版本信息，请重装应用";
			break;
		case UpdateError.HANDLE_APK_VER_FILE_EXCEPTION:
			errContent = "处理apk版本文件遇到异常";
			break;
		case UpdateError.HANDLE_SIMPLE_VER_FILE_EXCEPTION:
			errContent = "处理简要版本文件遇到异常";
			break;
		case UpdateError.HANDLE_FULL_VER_FILE_EXCEPTION:
			errContent = "处理完整版本文件遇到异常";
			break;
		case UpdateError.FAIL_GET_APK_VER_FILE_MD5:
			errContent = "无法获取apk版本文件的哈希值，请稍候重试";
			break;
		case UpdateError.APK_VER_FILE_MD5_NOT_MATCH:
			errContent = "网络异常，无法下载到正确的apk版本文件，请使用正常的网络稍候重试";
			break;
		default:
			break;
		}
		String showMsg = "错误码：" + errorCode + " , " + errContent;
		errMsgDialog(showMsg);
	}

	/**
	 * 通知更新成功了,启动游戏或安装新的apk
	 */
	private void handleUpdateSuccess() {
		// WholeApk opens the installer and leaves this activity running. Nothing and SomeFile both
		// go to startGame, which finishes this activity.
		if (mUpdateType == UpdateType.Nothing) {
			MyLog.i(LOGTAG, "不需要更新, 直接启动游戏");
			startGame();
		} else if (mUpdateType == UpdateType.SomeFile) {
			MyLog.i(LOGTAG, "更新部分文件成功， 直接启动游戏");
			startGame();
		} else if (mUpdateType == UpdateType.WholeApk) {
			MyLog.i(LOGTAG, "更新apk文件成功， 开始安装apk");
			installApk(mNewApkPath);
		}
	}

	/**
	 * 解压缩文件 zipFile,如果解压成功,返回一个完整的文件路径 destDir, 解压到哪个目录, 文件是文件的全路径
	 * 
	 * @param zipFile
	 * @param descDir
	 * @return
	 * @throws IOException
	 */
	public String unZipOneFile(File zipFile, String descDir) throws IOException {
		String unzipFilePath = "";
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}

		// Appending the separator stops a sibling directory such as tmpUnzipX from passing the
		// prefix test meant for tmpUnzip.
		String canonicalDescDir = pathFile.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				String zipEntryName = entry.getName();
				String entryCanonicalPath = new File(pathFile, zipEntryName)
						.getCanonicalPath();
				if (!entryCanonicalPath.startsWith(canonicalDescDir)) {
					throw new IOException("zip entry is outside of target dir: "
							+ zipEntryName);
				}
				InputStream in = zip.getInputStream(entry);

				// 输出文件路径信息
				unzipFilePath = descDir + "/" + zipEntryName;
				OutputStream out = new FileOutputStream(unzipFilePath);
				// Copies in 1 KB chunks, and both streams are closed in finally even if a read or
				// write throws.
				byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}

				return unzipFilePath;
			}
		} finally {
			zip.close();
		}
		return unzipFilePath;
	}

	/**
	 * 下载简要版本文件
	 */
	private void downloadSimpleVerFile() {
		// Fetched from the root of mUpdateUrl rather than a version folder, because the update
		// version is not known until this file is read.
		mCurrentDownloadSize = 0;
		httpDownLoader = new HttpDownloader();
		mUpdateState = UpdateState.DownloadSimpleVer;
		httpDownLoader.configDownload(mUpdateUrl + "/" + mSimpleVerFileName,
				mTempDownloadDir, mSimpleVerFileName, mLogicHandler);
		httpDownLoader.start();
	}

	/**
	 * 下载完整版本文件
	 */
	private void downloadFullVerFile(String updateVersion) {
		// Example: version "12" gives
		// mUpdateUrl/12/versionfile/<mSdkID>/<mFullVerFileName>_12.zip, saved directly in
		// mTempDownloadDir, where onFullVerFileDownloadSuccess looks for it.
		mCurrentDownloadSize = 0;
		httpDownLoader = new HttpDownloader();
		mUpdateState = UpdateState.DownloadFullVer;
		String netFileName = mFullVerFileName + "_" + updateVersion + ".zip";
		httpDownLoader.configDownload(mUpdateUrl + "/" + updateVersion
				+ "/versionfile/" + mSdkID + "/" + netFileName,
				formatTmpDownloadDir(""), netFileName, mLogicHandler);
		httpDownLoader.start();
		drawDownloadVerFile(0.0f);
	}

	/**
	 * 下载apk版本文件
	 */
	private void downloadApkVerFile(String updateVersion) {
		// Uses the same URL layout as the full version file, with mApkVerFileName instead, and the
		// same save location.
		mCurrentDownloadSize = 0;
		httpDownLoader = new HttpDownloader();
		mUpdateState = UpdateState.DownloadApkVer;
		String netFileName = mApkVerFileName + "_" + updateVersion + ".zip";
		httpDownLoader.configDownload(mUpdateUrl + "/" + updateVersion
				+ "/versionfile/" + mSdkID + "/" + netFileName,
				formatTmpDownloadDir(""), netFileName, mLogicHandler);
		httpDownLoader.start();
		drawDownloadVerFile(0.0f);
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApkFile() {
		// The URL adds the channel segment: mUpdateUrl/<version>/apk/<mSdkID>/<mCoType>/<name>.
		// mNewApkPath is recorded here so the success handler knows which file to check and
		// install.
		String updateVersion = mNewSimpleVersionInfo.updateVersion;
		mCurrentDownloadSize = 0;
		httpDownLoader = new HttpDownloader();
		mUpdateState = UpdateState.DownloadApkFile;
		String netFileName = mNewSimpleVersionInfo.apkFileInfo.name;
		String url = mUpdateUrl + "/" + updateVersion + "/apk/" + mSdkID
				+ "/" + mCoType + "/" + netFileName;
		String tmpDownloadDir = formatTmpDownloadDir("");
		httpDownLoader.configDownload(url, tmpDownloadDir, netFileName,
				mLogicHandler);
		httpDownLoader.start();
		mNewApkPath = tmpDownloadDir + "/" + netFileName;
	}

	// 获取旧的详细的版本信息
	// 首先从更新目录里面获取,如果更新目录里面有的话
	// 如果更新目录里面没有的话,则从assets里面获取
	private boolean getOldFullVersionInfo() throws VersionUpdateException {
		// Returns true or throws. The stream is closed in finally whichever source was opened, and
		// mOldFullVersionInfo is cleared first so a failed parse leaves it null.
		if (mIsNeedFix) {
			MyLog.i(LOGTAG, "此次需要修复的， 将不从版本保存路径读取旧的fullversionfile文件");
		}
		mOldFullVersionInfo = null;
		// 优先应该从更新目录里面读取

		String fullVerFilePath = mUpdateVersionDir + "/" + mFullVerFileName;
		File verFile = new File(fullVerFilePath);
		InputStream in;
		// 从更新目录的版本信息里面读取
		if (verFile.exists() && verFile.isFile() && !mIsNeedFix) {
			MyLog.i(LOGTAG, String.format(
					"更新目录存在版本文件%s， 将尝试从里面读取", fullVerFilePath));
			try {
				in = new FileInputStream(verFile);
			} catch (FileNotFoundException e1) {
				throw new VersionUpdateException(
						UpdateError.FAIL_GET_OLD_FULL_VER_FILE_FROM_UPDATE_DIR, String.format(
								"无法从更新目录获取详细版本文件:%s, 异常:%s", fullVerFilePath,
								e1.getMessage()));
			}
		} else {
			// 从assets信息里面读取
			MyLog.i(LOGTAG, String.format(
					"更新目录没有旧的版本文件%s， 从assets中读取", fullVerFilePath));
			// The asset lookup uses the relative path VersionFile/<mFullVerFileName> inside the
			// APK assets.
			fullVerFilePath = "VersionFile/" + mFullVerFileName;
			AssetManager am = getResources().getAssets();
			try {
				in = am.open(fullVerFilePath);
			} catch (IOException e) {
				throw new VersionUpdateException(
						UpdateError.FAIL_GET_OLD_FULL_VER_FILE_FROM_ASSETS, String.format(
								"无法从assets中获取详细版本文件:%s, 异常:%s", fullVerFilePath,
								e.getMessage()));
			}
		}
		try {
			mOldFullVersionInfo = FullVersionParser.parse(in);
			MyLog.i(LOGTAG, "map size: " + mOldFullVersionInfo.dirs.size());
		} catch (Exception e) {
			throw new VersionUpdateException(
					UpdateError.FAIL_PARSE_OLD_FULL_VER_FILE, String.format(
							"解析详细版本文件%s失败， 遇到异常:%s", fullVerFilePath,
							e.getMessage()));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 读取下载的apk版本文件
	 */
	private void parseApkVersionFile(InputStream inStream)
			throws VersionUpdateException {
		// Updates the shared mNewSimpleVersionInfo in place, so it must follow a successful simple
		// version parse. The first ApkFile element whose cotype equals mCoType, ignoring case,
		// wins, and no match ends with NO_COTYPE_APK_FILE.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时沿用默认配置
		}
		Document document;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VersionUpdateException(UpdateError.INVALID_APK_VER_FILE,
					"无法解析apk版本文件");
		}
		Element rootElem = document.getDocumentElement();
		if (rootElem == null) {
			throw new VersionUpdateException(UpdateError.INVALID_APK_VER_FILE,
					"apk版本根结点为空");
		}

		NodeList verFileNodes = rootElem.getElementsByTagName("ApkFile");
		if (verFileNodes.getLength() <= 0) {
			throw new VersionUpdateException(
					UpdateError.INVALID_SIMPLE_VER_FILE, "简要版本ApkFile结点为空");
		}

		boolean isFound = false;
		for (int i = 0; i < verFileNodes.getLength(); i++) {
			Element verFileElem = (Element) verFileNodes.item(i);
			String name = verFileElem.getAttribute("name");
			String cotype = verFileElem.getAttribute("cotype");
			String md5 = verFileElem.getAttribute("md5");
			int size = Integer.parseInt(verFileElem.getAttribute("size"));
			if (cotype.equalsIgnoreCase(mCoType)) {
				mNewSimpleVersionInfo.apkFileInfo.name = name;
				mNewSimpleVersionInfo.apkFileInfo.md5 = md5;
				mNewSimpleVersionInfo.apkFileInfo.size = size;
				mNewSimpleVersionInfo.apkFileInfo.cotype = cotype;
				isFound = true;
				break;
			}
		}
		if (!isFound) {
			MyLog.e(LOGTAG, "需要下载apk文件， 但找不到合适的渠道号的apk文件, cotype = " + mCoType);
			throw new VersionUpdateException(UpdateError.NO_COTYPE_APK_FILE,
					"没有合适的渠道号apk文件");
		}
	}

	/**
	 * 读取下载的简要版本文件
	 */
	private SimpleVersionInfo parseSimpleVersionFile(InputStream inStream)
			throws VersionUpdateException {
		// Reads UpdateVersion, ApkVersionCode and ApkVersionName from root attributes; DOM
		// getAttribute returns an empty string for a missing attribute. It then takes md5 and size
		// from the first ApkVersionFile and FullVersionFile found anywhere below the root.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时沿用默认配置
		}
		Document document;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VersionUpdateException(
					UpdateError.INVALID_SIMPLE_VER_FILE, "无法解析简要版本文件");
		}
		Element rootElem = document.getDocumentElement();
		if (rootElem == null) {
			throw new VersionUpdateException(
					UpdateError.INVALID_SIMPLE_VER_FILE, "简要版本根结点为空");
		}

		SimpleVersionInfo simpleVerInfo = new SimpleVersionInfo();
		simpleVerInfo.updateVersion = rootElem
				.getAttribute("UpdateVersion");
		simpleVerInfo.apkVersionCode = rootElem
				.getAttribute("ApkVersionCode");
		simpleVerInfo.apkVersionName = rootElem
				.getAttribute("ApkVersionName");

		NodeList apkVerFileNodes = rootElem
				.getElementsByTagName("ApkVersionFile");
		if (apkVerFileNodes.getLength() <= 0) {
			throw new VersionUpdateException(
					UpdateError.INVALID_SIMPLE_VER_FILE,
					"简要版本ApkVersionFile结点为空");
		}

		Element apkVerFileElem = (Element) apkVerFileNodes.item(0);
		simpleVerInfo.apkVerFileInfo.md5 = apkVerFileElem.getAttribute("md5");
		simpleVerInfo.apkVerFileInfo.size = Integer.parseInt(apkVerFileElem
				.getAttribute("size"));

		NodeList verFileNodes = rootElem
				.getElementsByTagName("FullVersionFile");
		if (verFileNodes.getLength() <= 0) {
			throw new VersionUpdateException(
					UpdateError.INVALID_SIMPLE_VER_FILE,
					"简要版本FullVersionFile结点为空");
		}

		Element verFileElem = (Element) verFileNodes.item(0);
		simpleVerInfo.fullVerFileInfo.md5 = verFileElem.getAttribute("md5");
		simpleVerInfo.fullVerFileInfo.size = Integer.parseInt(verFileElem
				.getAttribute("size"));

		return simpleVerInfo;
	}

	/**
	 * 获取某个最顶层目录下的完整的临时下载目录
	 * 
	 * @param relativePath
	 * @return
	 */
	private String formatTmpDownloadDir(String relativePath) {
		// "common/res" gives mTempDownloadDir/common/res, while an empty path gives
		// mTempDownloadDir itself with no trailing slash.
		String tmpDownloadDir = "";
		if (relativePath.length() > 0) {
			tmpDownloadDir = mTempDownloadDir + "/" + relativePath;
		} else {
			tmpDownloadDir = mTempDownloadDir;
		}
		return tmpDownloadDir;
	}

	/**
	 * 获取某个目录路径下的完整的临时下载文件
	 * 
	 * @param relativePath
	 * @param fileName
	 * @return
	 */
	private String formatTmpDownloadPath(String relativePath, String fileName) {
		// Same layout as formatTmpDownloadDir plus the file name, so it points at the file
		// HttpDownloader was told to save.
		String tmpDownloadPath = "";
		if (relativePath.length() > 0) {
			tmpDownloadPath = mTempDownloadDir + "/" + relativePath + "/"
					+ fileName;
		} else {
			tmpDownloadPath = mTempDownloadDir + "/" + fileName;
		}
		return tmpDownloadPath;
	}

	/**
	 * 获取某个最顶层的目录下的完整的解压文件路径
	 * 
	 * @param relativePath
	 * @return
	 */
	private String formatTmpUnzipDir(String relativePath) {
		// Mirrors formatTmpDownloadDir under mTempUnzipDir, so each update file is unzipped into
		// the same relative subdirectory it was downloaded to.
		String tmpUnzipPath = "";
		if (relativePath.length() > 0) {
			tmpUnzipPath = mTempUnzipDir + "/" + relativePath;
		} else {
			tmpUnzipPath = mTempUnzipDir;
		}
		return tmpUnzipPath;
	}

	/**
	 * A missing file returns false without any message. Otherwise the file is made accessible and
	 * handed to the system installer through ACTION_VIEW with the package-archive MIME type in a
	 * new task.
	 */
	private boolean installApk(String apkPath) {
		File file = new File(apkPath);
		if (!file.exists()) {
			return false;
		} else {
			mFileUtil.makeFileAccessable(apkPath, "temp");
		}
		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		return true;
	}

	// 启动下载更新文件
	private void startUpdateFiles() {
		// Triggered by step 4. It shows 0 progress before the first download starts, and an empty
		// queue goes straight to downloadUpdateFileFin.
		if (mNeedUpdateFiles.size() > 0) {
			drawDownloadFile(mTotalFileCount, 0, 0f);
			downloadOneUpdateFile();
		} else {
			downloadUpdateFileFin();
		}
	}

	// 给外部提供资源目录的接口
	public static String getOutterResDir() {
		// Returns null until initData has run in an instance of this activity.
		return mUpdateResourceDir;
	}

	/**
	 * 首次运行时, 如果需要则从apk中解压so文件, 否则直接检测网络
	 */
	private void onFirstRun() {
		// 判断是否需要解压so文件
		if (isNeedUnzipSo()) {
			MyLog.i(LOGTAG, "onFirstRun需要解压so");
			drawUnzipSo();
			// Collects paths relative to the lib layout, such as lib/armeabi/a.so, for every file
			// in lib directories of the old version info.
			LinkedList<String> needUnzipPaths = new LinkedList<String>();

			Set<Entry<String, DirectoryInfo>> dirEntries = mOldFullVersionInfo.dirs
					.entrySet();
			Iterator<Map.Entry<String, DirectoryInfo>> dirIter = dirEntries
					.iterator();
			while (dirIter.hasNext()) {
				DirectoryInfo dirInfo = dirIter.next().getValue();
				String localPath = getUpdateFileLocalPath(dirInfo.dirPath);
				if (localPath.equalsIgnoreCase("lib")
						|| localPath.startsWith("lib/")) {
					Set<Entry<String, FileInfo>> fileEntries = dirInfo.files
							.entrySet();
					Iterator<Map.Entry<String, FileInfo>> fileIter = fileEntries
							.iterator();
					while (fileIter.hasNext()) {
						FileInfo fileInfo = fileIter.next().getValue();

						String filePath;
						if (localPath.length() > 0) {
							filePath = localPath + "/" + fileInfo.name;
						} else {
							filePath = fileInfo.name;
						}
						needUnzipPaths.add(filePath);
					}
				}
			}

			// The extractor gets the result handler, the Lib target directory, the APK path and
			// the path list. Its FirstRun result comes back on mLogicHandler and continues in
			// handleFirstRunMsg.
			FirstRunThread firstRun = new FirstRunThread();
			firstRun.config(mLogicHandler, mUpdateLibDir, getApkFilePath(),
					needUnzipPaths);
			firstRun.start();
		} else {
			networkCheck();
		}
	}

	// 判断是否需要解压so
	// 判断方法是：首次运行，或者lib目录下有文件在更新目录中不存在
	private boolean isNeedUnzipSo() {
		// Outside a first run, the scan stops at the first listed lib file missing from
		// mUpdateLibDir. The break leaves only the inner loop, but the result is already true. Any
		// exception while scanning is swallowed and counts as no extraction needed.
		boolean needRunFirst = false;
		if (mIsFirstRun) {
			needRunFirst = true;
		} else {
			try {
				Set<Entry<String, DirectoryInfo>> dirEntries = mOldFullVersionInfo.dirs
						.entrySet();
				Iterator<Map.Entry<String, DirectoryInfo>> dirIter = dirEntries
						.iterator();
				while (dirIter.hasNext()) {
					DirectoryInfo dirInfo = dirIter.next().getValue();
					String localPath = getUpdateFileLocalPath(dirInfo.dirPath);
					if (localPath.equalsIgnoreCase("lib")
							|| localPath.startsWith("lib/")) {
						Set<Entry<String, FileInfo>> fileEntries = dirInfo.files
								.entrySet();
						Iterator<Map.Entry<String, FileInfo>> fileIter = fileEntries
								.iterator();
						while (fileIter.hasNext()) {
							FileInfo fileInfo = fileIter.next().getValue();
							String filePathOfUpdate = mUpdateLibDir + "/" + localPath
									+ "/" + fileInfo.name;
							File file = new File(filePathOfUpdate);
							if (!file.exists()) {
								needRunFirst = true;
								MyLog.i(LOGTAG, String.format("file %s not exists, so need to run unzip so first time", filePathOfUpdate));
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return needRunFirst;
	}

	// 获取当前apk的路径
	private String getApkFilePath() {
		// 获取包管理器
		String filePath = null;
		// Returns the installed APK path from sourceDir, or null if the package lookup fails.
		PackageManager pMgr = getPackageManager();
		ApplicationInfo info;
		try {
			info = pMgr.getApplicationInfo(getPackageName(), 0);
			filePath = info.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	// 清理所有临时文件
	private void clearTempDir() {
		// Used only by startGame, once every needed file has been copied out of both temp areas.
		mFileUtil.deleteFileInDir(mTempDownloadDir);
		mFileUtil.deleteFileInDir(mTempUnzipDir);
	}

	// 清理下载的临时文件夹
	private void clearTempDownloadDir() {
		// Keeps mTempUnzipDir so that verified files from an earlier attempt can be reused.
		mFileUtil.deleteFileInDir(mTempDownloadDir);
	}

	// 读取更新的配置文件
	private void readUpdateConfig() {
		// 新建一个属性对象
		Properties pro = new Properties();
		// SimpleVerFileName is a format pattern into which mSdkID is substituted. MaxFailFileCount
		// and MaxRetryTimes are parsed as integers.
		InputStream is = null;
		try {
			is = getResources().getAssets().open(
					"UpdateConfig/UpdateConfig.properties");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			// 加载文件流对象，也就得到了属性文件中的内容
			pro.load(is);
			// 通过属性对象的getProperty()方法得到指定属性名所对应的值
			mUpdateUrl = pro.getProperty("UpdateUrl");
			mSimpleVerFileName = String.format(
					pro.getProperty("SimpleVerFileName"), mSdkID);
			mFullVerFileName = pro.getProperty("FullVerFileName");
			mApkVerFileName = pro.getProperty("ApkVerFileName");
			mMaxFailFileCount = Integer.parseInt(pro
					.getProperty("MaxFailFileCount"));
			mMaxRetryTimes = Integer.parseInt(pro.getProperty("MaxRetryTimes"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 检查更新文件是否已经全部下载好了
	private void checkFileDownloaded() {
		// Walks the queue with an index. A file already unzipped with a matching md5 moves to
		// mNeedCopyFiles without advancing the index; any other file adds its zipSize and is
		// counted. Example with [A present, B absent]: A moves and B becomes index 0; B is
		// counted, the index becomes 1, which equals the size, and the loop stops with one file
		// and B's size.
		mTotalUpdateSize = 0;
		mTotalFileCount = 0;
		mNeedCopyFiles.clear();

		int i = 0;
		while (mNeedUpdateFiles.size() > 0) {
			boolean increasePos = true;
			NetFileInfo fileInfo = mNeedUpdateFiles.get(i);
			String unzipDir = formatTmpUnzipDir(fileInfo.relativePath);
			String unzipPath = unzipDir + "/" + fileInfo.name;

			File unzipFile = new File(unzipPath);
			if (unzipFile.exists()) {
				String md5 = mFileUtil.getFileMD5(unzipPath);
				if (md5.equalsIgnoreCase(fileInfo.md5)) {
					// 需要的文件已经存在，并且下载好了
					increasePos = false;
					fileInfo.unzipPath = unzipPath;
					mNeedCopyFiles.add(fileInfo);
					mNeedUpdateFiles.remove(i);
				}
			}

			if (increasePos) {
				mTotalUpdateSize += fileInfo.zipSize;
				mTotalFileCount++;
				i++;
			}

			if (i >= mNeedUpdateFiles.size()) {
				break;
			}
		}
	}

	// 读取运行时记录文件
	private void readRunningRecordFile() throws VersionUpdateException {
		// A missing file means a first run and an empty file is created. An existing file supplies
		// the location and version code, and any failure to parse it also falls back to a first
		// run.
		File file = new File(mRunningRecordFile);
		// 文件不存在
		if (!(file.exists() && file.isFile())) {
			mIsFirstRun = true;
			MyLog.i(LOGTAG, "程序第一次运行");
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new VersionUpdateException(
						UpdateError.FAIL_CREATE_RUNNING_RECORD_FILE, String.format(
								"无法创建运行记录文件:%s", mRunningRecordFile));
			}
			MyLog.i(LOGTAG, "首次运行");
		} else {
			mIsFirstRun = false;
			Properties pro = new Properties();

			InputStream is;
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new VersionUpdateException(
						UpdateError.FAIL_OPEN_RUNNING_RECORD_FILE, String.format(
								"无法打开运行记录文件进行读取：%s", mRunningRecordFile));
			}
			try {
				pro.load(is);
				mStoreResLocation = Integer.parseInt(pro
						.getProperty("OutterUpdateLocation"));
				String currentVersionCode = pro
						.getProperty("CurrentVersionCode");
				if (currentVersionCode != null && currentVersionCode.length() > 0) {
					mRecordVersionCode = Integer.parseInt(currentVersionCode);
				}
				MyLog.i(LOGTAG, String.format("非首次运行， 读取到的外部资源目录类型为：%d",
						mStoreResLocation));
			} catch (IOException e) {
				mIsFirstRun = true; // 读取失败，按首次运行处理
				MyLog.i(LOGTAG,
						String.format("无法加载运行记录文件：%s", mRunningRecordFile));
			} catch (Exception e) {
				mIsFirstRun = true; // 读取失败，按首次运行处理
				MyLog.i(LOGTAG, String.format("读取运行记录文件遇到异常：%s",
						mRunningRecordFile));
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mIsFirstRun) {
				MyLog.i(LOGTAG, String.format("非首次运行， 但读取配置失败，设置为首次运行"));
			}
		}

		// Storage choice on a first run: external wins if it has at least as much free space as
		// internal, or at least mMinExternalSizeRequire. With 50 MB external against 200 MB
		// internal, ROM is chosen.
		if (mIsFirstRun) {
			// 选择资源存储的路径：SD卡可用且空间足够时选择外部存储
			if (isSDCardAvailable()) {
				MyLog.i(LOGTAG, "sd卡可用");
				String externalDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String innerDir = getFilesDir().getAbsolutePath();
				long innerSize = mFileUtil.getAvaibleSizeOf(innerDir);
				long outterSize = mFileUtil.getAvaibleSizeOf(externalDir);
				MyLog.i(LOGTAG, String.format(
						"外部可用空间为：%d, 内部可用空间为: %d, 最小外部要求：%d", outterSize,
						innerSize, mMinExternalSizeRequire));
				if (outterSize >= innerSize) {
					mStoreResLocation = STORE_RES_IN_SD;
				} else if (outterSize >= mMinExternalSizeRequire) {
					mStoreResLocation = STORE_RES_IN_SD;
				} else {
					mStoreResLocation = STORE_RES_IN_ROM;
				}
			} else {
				MyLog.i(LOGTAG, "sd卡不可用");
				mStoreResLocation = STORE_RES_IN_ROM;
			}
			MyLog.i(LOGTAG, String.format("选择外部资源目录类型为：%d", mStoreResLocation));
		}
	}

	// 写入运行时记录文件
	private void writeRunningRecordFile() throws VersionUpdateException {
		// The file is deleted and recreated, so the load that follows reads an empty file and only
		// the two keys written here are kept.
		File file = new File(mRunningRecordFile);
		if (file.exists()) {
			file.delete();
		}

		try {
			boolean rst = file.createNewFile();
			if (!rst) {
				throw new VersionUpdateException(
						UpdateError.FAIL_OPEN_RUNNING_RECORD_FILE, String.format(
								"无法打开运行记录文件进行写入：%s", mRunningRecordFile));
			}
		} catch (IOException e) {
			throw new VersionUpdateException(
					UpdateError.FAIL_OPEN_RUNNING_RECORD_FILE, String.format(
							"无法打开运行记录文件进行写入：%s", mRunningRecordFile));
		}

		Properties pro = new Properties();

		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new VersionUpdateException(
					UpdateError.FAIL_OPEN_RUNNING_RECORD_FILE, String.format(
							"无法打开运行记录文件进行写入：%s", mRunningRecordFile));
		}
		try {
			pro.load(is);
			is.close();
		} catch (IOException e) {
			throw new VersionUpdateException(
					UpdateError.FAIL_LOAD_RUNNING_RECORD_FILE, String.format(
							"无法加载运行记录文件：%s", mRunningRecordFile));
		}

		pro.setProperty("OutterUpdateLocation",
				String.format("%d", mStoreResLocation));
		pro.setProperty("CurrentVersionCode",
				String.format("%d", mCurrentVersionCode));
		OutputStream os;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new VersionUpdateException(
					UpdateError.FAIL_OPEN_RUNNING_RECORD_FILE, String.format(
							"无法打开运行记录文件进行写入：%s", mRunningRecordFile));
		}

		try {
			pro.store(os, null);
			os.close();
		} catch (IOException e) {
			throw new VersionUpdateException(
					UpdateError.FAIL_WRITE_RUNNING_RECORD_FILE, String.format(
							"无法写入运行记录文件：%s", mRunningRecordFile));
		}
	}

	/** 判断sdcard是否已挂载 */
	boolean isSDCardAvailable() {
		// MEDIA_MOUNTED is the state in which external storage is mounted with read and write
		// access.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 检查资源是否存在于SD卡上
	private boolean checkResInSDCard() {
		// 若资源在sd卡上，那么就要检查，资源是否还存在，比如被用户关机后删除了
		if (!mIsFirstRun && mStoreResLocation == STORE_RES_IN_SD) {
			File file = new File(mOutterUpdateDir);
			if (!(file.exists() && file.isDirectory())) {
				return false;
			}
		}
		return true;
	}
}
