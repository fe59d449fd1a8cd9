/*
 * Tests the game screen with the native core loaded from the core.lib path and the local servers
 * started through Host. Before each test the static platform login is cleared, the platform is set
 * to unpaid and the session id is set, so no test sees state left by another. Each test opens the
 * screen with open(), makes calls the way the core would, and checks what the core and the
 * platform SDK logged under the GameCore and UCGameSDK tags. waitForCore pumps the main looper,
 * because the app answers the core from other threads and from posted messages.
 */
package com.ixmevan.wulin.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import cn.uc.gamesdk.UCGameSDK;

import com.ixmevan.wulin.jni.CppUseJava;
import com.ixmevan.wulin.jni.JavaUseCpp;
import com.ixmevan.wulin.login.LkErrorCode;
import com.ixmevan.wulin.login.LkPayInfo;
import com.ixmevan.wulin.platform.ucLogin;
import com.ixmevan.wulin.start.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * The native core's path comes from -Dcore.lib; it is loaded before every test and also copied
	 * by the loadLibrary test.
	 */
	private static final String CORE_LIB = System.getProperty("core.lib");
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Host host = new Host();
	private MainActivity game;

	@Before
	public void resetPlatformAndLoadCore() throws Exception {
		// ucLogin's instance is static and survives between tests in the same JVM, so it is
		// cleared here by reflection.
		Field login = ucLogin.class.getDeclaredField("m_instance");
		login.setAccessible(true);
		login.set(null, null); // a new game screen, with no role known yet
		// With paid set to false, pay reports failure unless a test sets it to true.
		UCGameSDK.defaultSDK().setPaid(false);
		System.setProperty("ucsdk.sid", "ss-20130901");
		Host.setUpDevice();
		// The core is loaded before open so that the screen and the CppUseJava calls can reach it.
		MainActivity.loadLibrary(CORE_LIB);
	}

	/**
	 * Starts the servers at the addresses in the app's settings before the screen is built, then
	 * runs the tasks the screen posted while it was created.
	 */
	private void open(String accountSignCode) throws Exception {
		host.startServers(new File(Host.STUBS, "update"), accountSignCode);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServers() {
		host.stopServers();
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/**
	 * Returns the count-th GameCore line, counting from 1, so waitForCore(2) gives the second
	 * line; gives null if it has not arrived within 10 s.
	 */
	private static String waitForCore(int count) {
		Host.idleUntil(() -> logs("GameCore").size() >= count, 10000);
		List<String> calls = logs("GameCore");
		return calls.size() >= count ? calls.get(count - 1) : null;
	}

	/**
	 * Looks only at direct children, unlike the depth-first search in Launcher.
	 */
	private <T extends View> T find(ViewGroup parent, Class<T> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	private ViewGroup content() {
		// The first child of the content frame is the root layout that holds the screen's views.
		return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void openingStartsThePlatformSdkAndBuildsTheScreen() throws Exception {
		open(AccountServer.SIGN_CODE);
		assertTrue(logs("UCGameSDK").contains("initSDK gameId=550123 cpId=20087 serverId=0"));
		assertTrue(logs("UCGameSDK").contains("createFloatButton"));
		assertNotNull(find(content(), Cocos2dxEditText.class));
		assertNotNull(find(content(), Cocos2dxGLSurfaceView.class).getCocos2dxEditText());
		assertNotNull(find(content(), AbsoluteLayout.class));
	}

	@Test
	public void loginGivesTheCoreTheSameGameUidEachTime() throws Exception {
		open(AccountServer.SIGN_CODE);
		CppUseJava.lkLogin();
		// The core is told the uid from the account server, the account name and the session id,
		// all joined by commas.
		assertEquals("lkLoginRes 10000001,LiBai,ss-20130901", waitForCore(1));
		CppUseJava.lkLogin();
		assertEquals("lkLoginRes 10000001,LiBai,ss-20130901", waitForCore(2));
		assertTrue(logs("UCGameSDK").contains("showFloatButton 100,80 true"));
	}

	@Test
	public void loginFailsWhenTheAccountServerRefusesOrThePlatformHasNoAccount() throws Exception {
		// With a sign code the account server does not share, the two signs differ and the login
		// ends in lkFailRes.
		open("another sign code");
		CppUseJava.lkLogin();
		assertEquals("lkFailRes", waitForCore(1));

		// Without a session id the platform has no account, so this login fails as well.
		System.clearProperty("ucsdk.sid");
		CppUseJava.lkLogin();
		assertEquals("lkFailRes", waitForCore(2));
	}

	@Test
	public void rechargeSendsThePaymentToThePlatform() throws Exception {
		open(AccountServer.SIGN_CODE);
		CppUseJava.lkLogin();
		waitForCore(1);
		CppUseJava.lkRecharge(3, 600, "order-7");
		// The platform logs the payment after some delay, so the test waits for it for up to 5 s.
		Host.idleUntil(() -> logs("UCGameSDK").stream().anyMatch(log -> log.startsWith("pay ")), 5000);
		assertTrue(logs("UCGameSDK").contains(
				"pay amount=60.0 customInfo=order-7,3,10000001 serverId=0 allowContinuousPay=false paid=false"));
	}

	@Test
	public void payStateIsTheFailureCodeUntilThePlatformSaysPaid() throws Exception {
		open(AccountServer.SIGN_CODE);
		CppUseJava.lkLogin();
		waitForCore(1);
		List<Integer> states = new ArrayList<>();
		LkPayInfo payInfo = new LkPayInfo();
		payInfo.money = 100;
		// Each reported state is added in order: failure while the platform is unpaid, then
		// success.
		ucLogin.getInstance().pay(game, payInfo, states::add);
		UCGameSDK.defaultSDK().setPaid(true);
		ucLogin.getInstance().pay(game, payInfo, states::add);
		assertEquals(List.of(LkErrorCode.LK_ERROR_PAY_FAILURE, LkErrorCode.LK_ERROR_SUCCESS), states);
	}

	@Test
	public void roleInfoIsSubmittedToThePlatform() throws Exception {
		open(AccountServer.SIGN_CODE);
		CppUseJava.gotRoleInfo("r-1", "Hero", "12", "3", "Zone 3");
		String submitted = logs("UCGameSDK").stream().filter(log -> log.startsWith("submitExtendData loginGameRole "))
				.findFirst().get().substring("submitExtendData loginGameRole ".length());
		JSONObject role = new JSONObject(submitted);
		assertEquals("r-1", role.getString("roleId"));
		assertEquals("Hero", role.getString("roleName"));
		assertEquals("12", role.getString("roleLevel"));
		// zoneId is checked as the number 3, while the other fields are strings.
		assertEquals(3, role.get("zoneId"));
		assertEquals("Zone 3", role.getString("zoneName"));
	}

	@Test
	public void backKeyLeavesThroughThePlatformOnceARoleIsKnown() throws Exception {
		open(AccountServer.SIGN_CODE);
		Cocos2dxGLSurfaceView glView = find(content(), Cocos2dxGLSurfaceView.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Before any role is known, back is not handled and the core is not called.
		assertFalse(glView.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(logs("GameCore").isEmpty());

		CppUseJava.gotRoleInfo("r-1", "Hero", "12", "3", "Zone 3");
		assertTrue(glView.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("exitGame", waitForCore(1));
	}

	@Test
	public void titleVideoPlaysThenTheGameComesBack() throws Exception {
		open(AccountServer.SIGN_CODE);
		Cocos2dxGLSurfaceView glView = find(content(), Cocos2dxGLSurfaceView.class);
		CppUseJava.playVideo(1);
		// Runs the posted work that hides the GL view and starts the video screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, glView.getVisibility());
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());

		VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		android.widget.VideoView videoView = (android.widget.VideoView) ((ViewGroup) video
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("android.resource://com.ixmevan.wulin.uc/" + R.raw.title, shadowOf(videoView).getVideoURIString());
		// Ends the clip, which makes the game screen tell the core and show itself again.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertEquals("titleVideoFinish", waitForCore(1));
		assertEquals(View.VISIBLE, glView.getVisibility());
		assertTrue(glView.getCocos2dxEditText().isEnabled());
		assertTrue(video.isFinishing());
	}

	@Test
	public void webViewIsPlacedLoadedHiddenShownAndRemoved() throws Exception {
		open(AccountServer.SIGN_CODE);
		MainActivity activity = (MainActivity) MainActivity.getJavaActivity();
		AbsoluteLayout webLayout = find(content(), AbsoluteLayout.class);
		// Two views are added; view 5 comes first, at index 0.
		activity.displayWebView(5, 10, 20, 300, 200);
		activity.displayWebView(6, 0, 0, 100, 100);
		WebView webView = (WebView) webLayout.getChildAt(0);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(List.of(10, 20, 300, 200), List.of(params.x, params.y, params.width, params.height));

		activity.updateURL(5, "http://127.0.0.1/notice.html");
		assertEquals("http://127.0.0.1/notice.html", shadowOf(webView).getLastLoadedUrl());
		activity.hideWebView(5);
		assertEquals(View.INVISIBLE, webView.getVisibility());
		activity.showWebView(5);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// Showing a view brings it to the front, which makes it the last child.
		assertEquals(webView, webLayout.getChildAt(1));
		activity.removeWebView(5);
		assertEquals(1, webLayout.getChildCount());
		// Removing a view also destroys it, leaving only view 6.
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void browserOpenStartsTheBrowser() throws Exception {
		open(AccountServer.SIGN_CODE);
		// Creating the object makes getInstance return it, the same way the core would.
		new CppUseJava();
		((CppUseJava) CppUseJava.getInstance()).browserOpen("http://127.0.0.1/news");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/news", browser.getDataString());
	}

	@Test
	public void coreQueriesGiveTheCotypeAndTheResourceFolder() throws Exception {
		updateActivity update = Robolectric.buildActivity(updateActivity.class).setup().get();
		open(AccountServer.SIGN_CODE);
		assertEquals("10001", CppUseJava.getCotype());
		assertEquals(new File(update.getFilesDir(), "DynamicUpdate/Resource").getAbsolutePath(),
				CppUseJava.getResSearchPath());
	}

	@Test
	public void loadLibraryLoadsTheGivenPath() throws Exception {
		File copy = folder.newFile("libcopy.so");
		// Loads a copy at another path; the native call answering afterwards shows the load went
		// through the given path.
		Files.copy(new File(CORE_LIB).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		CppUseJava.loadLibrary(copy.getAbsolutePath());
		assertEquals(1, JavaUseCpp.getSelectServerID());
		try {
			// A path with no file has to throw rather than pass silently.
			CppUseJava.loadLibrary(new File(folder.getRoot(), "missing.so").getAbsolutePath());
			throw new AssertionError("a missing library loaded");
		} catch (UnsatisfiedLinkError expected) {
		}
	}
}
