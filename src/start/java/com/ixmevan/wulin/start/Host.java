package com.ixmevan.wulin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.ixmevan.wulin.uc.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AccountServer;
import stubs.StaticFileServer;
import stubs.StubServer;
import stubs.UcSignInServer;

/**
 * Android's part for the start and the tests, with Robolectric as the host: the device as a phone
 * would report it, the stand-in servers at the addresses of the app's own settings, and the main
 * looper pumped while the app's threads work.
 */
public class Host {
	public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));

	private StubServer updateServer;
	private StubServer signInServer;
	private StubServer accountServer;

	/** A device that reports OpenGL ES 2.0, as the game screen needs. */
	public static void setUpDevice() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		// GL ES version packed as major in the high 16 bits and minor in the low 16, so 0x20000 is
		// 2.0.
		info.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(info);
	}

	/**
	 * The update server over updateDir at the app's UpdateUrl, the account server at the app's
	 * accountUrl with the given sign code, and UC's sign-in server as the JVM's HTTP proxy.
	 */
	public void startServers(File updateDir, String accountSignCode) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Properties updateConfig = load(app.getAssets().open("UpdateConfig/UpdateConfig.properties"));
		Properties channel = load(app.getResources().openRawResource(R.raw.cooperation));

		updateServer = new StaticFileServer(updateDir);
		// Only the port is taken from the configured URL, so its host must reach this machine.
		updateServer.start(new URL(updateConfig.getProperty("UpdateUrl")).getPort());
		accountServer = new AccountServer(accountSignCode);
		accountServer.start(new URL(channel.getProperty("accountUrl")).getPort());
		// start(0) takes a free port and gives it back. The proxy properties apply to the whole
		// JVM and stay set after stopServers.
		signInServer = new UcSignInServer(new File(STUBS, "uc/sessions.properties"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(signInServer.start(0)));
	}

	/**
	 * Skips servers never created, so this can run after startServers failed partway.
	 */
	public void stopServers() {
		for (StubServer server : new StubServer[] { updateServer, accountServer, signInServer }) {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** Pumps the main looper until the condition holds or the time is up; gives the condition. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Runs every due main-looper task before each check, so work that background threads
			// posted gets carried out here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked at least once, even with a timeout of 0.
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time were up.
				return false;
			}
		}
	}

	/** The dialog on the screen now, or null. */
	public static AlertDialog showingDialog() {
		// Only the latest dialog is seen; an earlier one still showing behind it counts as none.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public static AlertDialog waitForDialog() {
		// The timeout result is dropped; the caller gets null when no dialog showed within 10 s.
		idleUntil(() -> showingDialog() != null, 10000);
		return showingDialog();
	}

	private static Properties load(InputStream in) throws Exception {
		Properties properties = new Properties();
		// Closes the given stream even when load fails.
		try (InputStream is = in) {
			properties.load(is);
		}
		return properties;
	}
}
