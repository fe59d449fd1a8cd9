/*
 * Tests the update screen against files that each test writes into a fresh server folder. start()
 * builds the screen and presses the two network notices; pressNextDialog and assertErrorDialog
 * then wait for each later dialog in turn. The tests cover no update, a patch update, a failed
 * download, a refused version file, a failed first run, a whole-apk update, an unreachable server
 * and the back key. waitForNextActivity ends a test's flow by taking the next intent the screen
 * starts.
 */
package com.ixmevan.wulin.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixmevan.wulin.jni.JavaUseCpp;
import com.ixmevan.wulin.start.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Host host = new Host();
	private File server;

	@Before
	public void startServer() throws Exception {
		// A new folder for each test means every test starts with an empty server.
		server = folder.newFolder("update");
		host.startServers(server, AccountServer.SIGN_CODE);
	}

	@After
	public void stopServer() {
		host.stopServers();
	}

	private ActivityController<updateActivity> start() {
		// setup runs the screen's create, start and resume, which begins the update check.
		ActivityController<updateActivity> controller = Robolectric.buildActivity(updateActivity.class).setup();
		// mobile data: the network notice, then the WLAN notice
		pressNextDialog();
		pressNextDialog();
		return controller;
	}

	private Intent waitForNextActivity(updateActivity activity) {
		Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda; each read also removes that
		// intent from the queue.
		Host.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	@Test
	public void noUpdateUnpacksLoadsAndStartsTheGame() throws Exception {
		// Version 1.0.0 is treated as not new, so the screen goes straight to the game.
		UpdateFiles.simpleVersion(server, "1.0.0", "1.0", "", "");
		updateActivity activity = start().get();

		Intent game = waitForNextActivity(activity);
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		// The game library has been unpacked from the apk into the files folder.
		assertTrue(new File(activity.getFilesDir(), "DynamicUpdate/Lib/lib/armeabi/libgame.so").isFile());
		// The sign code handed to the core matches the account server's.
		assertEquals(AccountServer.SIGN_CODE, JavaUseCpp.getSignCode());
		assertTrue(activity.isFinishing());
	}

	private static AlertDialog pressNextDialog() {
		AlertDialog dialog = Host.waitForDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void assertErrorDialog(int code) {
		String message = shadowOf(Host.waitForDialog()).getMessage().toString();
		// Only the text before the first space is compared, which is the code's label and number.
		assertEquals("错误码：" + code, message.substring(0, message.indexOf(' ')));
	}

	/** A new version 1.0.1 that changes res/a.txt; full version file's MD5 as given, or its real one. */
	private byte[] patchFiles(String fullVerMd5) throws Exception {
		byte[] resource = "new resource".getBytes(StandardCharsets.UTF_8);
		// Lists two files; a.txt carries the MD5 of its new content.
		String fullXml = "<root UpdateVersion=\"1.0.1\" ApkVersionCode=\"1\" ApkVersionName=\"1.1\">"
				+ "<dir path=\"common/lib/armeabi\"><file name=\"libgame.so\" md5=\"\" zipSize=\"0\" realSize=\"0\"/></dir>"
				+ "<dir path=\"uc/res\"><file name=\"a.txt\" md5=\"" + UpdateFiles.md5(resource)
				+ "\" zipSize=\"100\" realSize=\"12\"/></dir></root>";
		byte[] full = fullXml.getBytes(StandardCharsets.UTF_8);
		// Server paths take the form version/versionfile/uc/name_version.zip.
		UpdateFiles.zip(new File(server, "1.0.1/versionfile/uc/FullVersion.xml_1.0.1.zip"), "FullVersion.xml", full);
		UpdateFiles.simpleVersion(server, "1.0.1", "1.1", fullVerMd5 != null ? fullVerMd5 : UpdateFiles.md5(full), "");
		return resource;
	}

	@Test
	public void patchUpdateCopiesChangedFilesAndSavesTheVersionFile() throws Exception {
		byte[] resource = patchFiles(null);
		UpdateFiles.zip(new File(server, "1.0.1/updatefile/uc/res/a.txt_1.0.1.zip"), "a.txt", resource);
		updateActivity activity = start().get();

		// The confirmation dialog states the number of changed files, here one.
		assertTrue(shadowOf(pressNextDialog()).getMessage().toString().contains("1个"));
		assertEquals(MainActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
		// The file listed under uc/res is saved under Resource/res.
		File saved = new File(activity.getFilesDir(), "DynamicUpdate/Resource/res/a.txt");
		assertArrayEquals(resource, Files.readAllBytes(saved.toPath()));
		File version = new File(activity.getFilesDir(), "DynamicUpdate/Version/FullVersion.xml");
		assertTrue(new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).contains("1.0.1"));

		// the next start reads the saved version file: 1.0.1 is no longer new
		updateActivity second = start().get();
		// No dialog is pressed this time, because no update is offered.
		assertEquals(MainActivity.class.getName(), waitForNextActivity(second).getComponent().getClassName());
		assertArrayEquals(resource, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFailedFileIsRetriedThenTheUpdateFails() throws Exception {
		patchFiles(null); // a.txt's zip is missing on the server
		updateActivity activity = start().get();
		// Accepts the update so that the download starts.
		pressNextDialog();

		// Code 3 appears once the download of a.txt has failed each time.
		assertErrorDialog(3);
		long failures = ShadowLog.getLogsForTag("heroSLG_lk").stream()
				.filter(log -> log.msg.startsWith("download fail")).count();
		assertEquals(3, failures); // the first try and MaxRetryTimes retries
		pressNextDialog();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFullVersionFileWithAnotherMd5OrNotZippedIsRefused() throws Exception {
		// An MD5 that does not match the downloaded version file gives code 13.
		patchFiles("0123456789abcdef0123456789abcdef");
		start();
		assertErrorDialog(13);
		pressNextDialog();

		// The same path now holds bytes that are not a zip, which gives code 34.
		UpdateFiles.write(new File(server, "1.0.1/versionfile/uc/FullVersion.xml_1.0.1.zip"),
				"not a zip".getBytes(StandardCharsets.UTF_8));
		start();
		assertErrorDialog(34);
	}

	@Test
	public void aFirstRunThatCannotUnpackShowsTheErrorDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Points the app's apk path at a file that does not exist, so the first-run unpack fails
		// with code 1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.sourceDir = new File(server, "missing.apk").getPath();
		Robolectric.buildActivity(updateActivity.class).setup();
		assertErrorDialog(1);
	}

	@Test
	public void wholeApkUpdateDownloadsTheChannelsApkAndInstallsIt() throws Exception {
		byte[] apk = "new apk".getBytes(StandardCharsets.UTF_8);
		// Two entries; only the one with cotype 10001 matches this build's channel.
		byte[] apkXml = ("<root><ApkFile name=\"other.apk\" cotype=\"20002\" md5=\"x\" size=\"1\"/>"
				+ "<ApkFile name=\"client_2.0.apk\" cotype=\"10001\" md5=\"" + UpdateFiles.md5(apk) + "\" size=\""
				+ apk.length + "\"/></root>").getBytes(StandardCharsets.UTF_8);
		UpdateFiles.zip(new File(server, "2.0.0/versionfile/uc/ApkVersion.xml_2.0.0.zip"), "ApkVersion.xml", apkXml);
		UpdateFiles.write(new File(server, "2.0.0/apk/uc/10001/client_2.0.apk"), apk);
		UpdateFiles.simpleVersion(server, "2.0.0", "2.0", "", UpdateFiles.md5(apkXml));
		updateActivity activity = start().get();
		pressNextDialog();

		Intent install = waitForNextActivity(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points to the downloaded file itself.
		File downloaded = new File(install.getData().getPath());
		assertEquals("client_2.0.apk", downloaded.getName());
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void anUnreachableServerShowsErrorCode14AndItsButtonCloses() throws Exception {
		// The servers are stopped before the screen starts, so the update check cannot reach them
		// and shows code 14.
		host.stopServers();
		updateActivity activity = start().get();
		assertErrorDialog(14);
		pressNextDialog();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception {
		// No notices are pressed here; back is sent right after setup.
		updateActivity activity = Robolectric.buildActivity(updateActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要退出游戏吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
