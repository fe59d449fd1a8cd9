/*
 * Drives the whole app from the command line. It opens the update screen and keeps answering its
 * dialogs and following the activities it starts until the game screen opens. It then plays each
 * call from the calls property as the C++ core would make it. follow is the single poll step: it
 * prints the prompt, presses the positive button of any dialog, and opens or prints the next
 * started activity. call waits after each call until the core logs something new under GameCore or
 * until follow sees another activity. The finally block stops the servers even if a step throws.
 */
package com.ixmevan.wulin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixmevan.wulin.jni.CppUseJava;
import com.ixmevan.wulin.uc.MainActivity;
import com.ixmevan.wulin.uc.R;
import com.ixmevan.wulin.uc.VideoViewActivity;
import com.ixmevan.wulin.uc.updateActivity;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.AccountServer;

/**
 * Starts the app as a phone would, with Robolectric as Android and the stand-ins of stubs/ as its
 * servers and C++ core: mvn -q test -Dtest=Launcher [-Dupdate.dir=FOLDER] [-Dcalls="CALL; CALL ..."]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * The prompt text printed last; a prompt is printed again only when its text changes.
	 */
	private String prompt = "";
	private MainActivity game;

	@Test
	public void start() throws Exception {
		// Sends Robolectric's logcat output to stdout, so the app's own log lines show up among
		// the "[start]" lines.
		ShadowLog.stream = System.out;
		Host.setUpDevice();
		// Keeps a session id given on the command line; otherwise the default id is set.
		System.setProperty("ucsdk.sid", System.getProperty("ucsdk.sid", "ss-20130901"));
		Host host = new Host();
		host.startServers(new File(System.getProperty("update.dir", new File(Host.STUBS, "update").getPath())),
				AccountServer.SIGN_CODE);
		try {
			updateActivity update = Robolectric.buildActivity(updateActivity.class).setup().get();
			// Polls for up to two minutes. It stops once a non-video activity has started or the
			// update screen finishes, for example after an error dialog's button has been pressed.
			Host.idleUntil(() -> follow(update) || update.isFinishing(), 120000);
			if (game == null) {
				say("the game screen did not open");
				return;
			}
			say("game screen open");
			// For -Dcalls="lkRecharge 3 600 order-7; back", this gives two calls, the first with
			// the arguments lkRecharge, 3, 600 and order-7.
			for (String call : System.getProperty("calls", "").split(";")) {
				if (call.trim().length() > 0) {
					call(call.trim().split("\\s+"));
				}
			}
		} finally {
			host.stopServers();
		}
	}

	/**
	 * Prints the prompt, presses each dialog's positive button and opens or prints each started
	 * activity; true when one other than the video screen was started.
	 */
	private boolean follow(Activity screen) {
		TextView promptView = (TextView) screen.findViewById(R.id.promptTextView);
		if (promptView != null && !prompt.equals(promptView.getText().toString())) {
			prompt = promptView.getText().toString();
			say("prompt: " + prompt);
		}
		AlertDialog dialog = Host.showingDialog();
		if (dialog != null) {
			say("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			// Pressing the positive button accepts the network notices, the update prompts and the
			// error dialogs alike.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return false;
		}
		String target = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
		if (target.equals(MainActivity.class.getName())) {
			say("opening the game screen");
			game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		} else if (target.equals(VideoViewActivity.class.getName())) {
			VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
			VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
			say("video screen plays " + shadowOf(view).getVideoURIString() + " to its end");
			// Ends the clip at once; the completion listener sends message 102 to the game screen.
			// Returning false keeps the caller polling while that message is handled.
			shadowOf(view).getOnCompletionListener().onCompletion(null);
			return false;
		} else {
			// Any other intent, such as a browser or an install intent, is only printed, and it
			// still ends the wait.
			say("intent: " + intent + " " + intent.getDataString());
		}
		return true;
	}

	private void call(String[] args) {
		say("core calls " + String.join(" ", args));
		// Counting the GameCore logs before the call lets the wait below spot a callback that the
		// call itself caused.
		int coreCalls = ShadowLog.getLogsForTag("GameCore").size();
		switch (args[0]) {
		case "lkLogin":
			CppUseJava.lkLogin();
			break;
		case "lkRecharge":
			CppUseJava.lkRecharge(Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3]);
			break;
		case "gotRoleInfo":
			CppUseJava.gotRoleInfo(args[1], args[2], args[3], args[4], args[5]);
			break;
		case "playVideo":
			CppUseJava.playVideo(Integer.parseInt(args[1]));
			break;
		case "getCotype":
			say("gives " + CppUseJava.getCotype());
			break;
		case "getResSearchPath":
			say("gives " + CppUseJava.getResSearchPath());
			break;
		case "loadLibrary":
			CppUseJava.loadLibrary(args[1]);
			break;
		case "browserOpen":
			if (CppUseJava.getInstance() == null) {
				new CppUseJava(); // as the core makes it
			}
			((CppUseJava) CppUseJava.getInstance()).browserOpen(args[1]);
			break;
		case "displayWebView":
			javaActivity().displayWebView(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
					Integer.parseInt(args[4]), Integer.parseInt(args[5]));
			break;
		case "updateURL":
			javaActivity().updateURL(Integer.parseInt(args[1]), args[2]);
			break;
		case "hideWebView":
			javaActivity().hideWebView(Integer.parseInt(args[1]));
			break;
		case "showWebView":
			javaActivity().showWebView(Integer.parseInt(args[1]));
			break;
		case "removeWebView":
			javaActivity().removeWebView(Integer.parseInt(args[1]));
			break;
		case "back":
			View glView = find(content(), Cocos2dxGLSurfaceView.class);
			// Sends a back key press straight to the GL view; whether it returns true decides
			// which line is printed.
			boolean handled = glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			say(handled ? "back handled by the game" : "back not handled: default key handling");
			break;
		default:
			say("unknown call " + args[0]);
		}
		if (args[0].endsWith("WebView") || args[0].equals("updateURL")) {
			sayWebLayer(); // the game screen runs these at once on this, the main thread
			return;
		}
		// Waits up to 3 s for a new core log or for a started activity; a video screen is played
		// to its end by follow, and the wait then goes on.
		Host.idleUntil(() -> follow(game) || ShadowLog.getLogsForTag("GameCore").size() > coreCalls, 3000);
	}

	/** The game screen's activity as the core reaches it. */
	private static MainActivity javaActivity() {
		return (MainActivity) MainActivity.getJavaActivity();
	}

	/** Each view of the web layer, front last: its spot, size, visibility and loaded URL. */
	private void sayWebLayer() {
		AbsoluteLayout layer = find(content(), AbsoluteLayout.class);
		// For a single view this prints, for example, "web layer: at 10,20 300x200 visible no
		// page".
		StringBuilder line = new StringBuilder("web layer:").append(layer.getChildCount() == 0 ? " empty" : "");
		for (int i = 0; i < layer.getChildCount(); i++) {
			WebView view = (WebView) layer.getChildAt(i);
			AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
			line.append(i == 0 ? " " : "; ").append("at ").append(at.x).append(',').append(at.y).append(' ')
					.append(at.width).append('x').append(at.height)
					.append(view.getVisibility() == View.VISIBLE ? " visible " : " hidden ")
					.append(shadowOf(view).getLastLoadedUrl() == null ? "no page" : shadowOf(view).getLastLoadedUrl());
		}
		say(line.toString());
	}

	private ViewGroup content() {
		return (ViewGroup) game.findViewById(android.R.id.content);
	}

	/**
	 * Searches depth first, in child order, and returns the first view of the type, or null when
	 * the tree has none.
	 */
	private static <T extends View> T find(ViewGroup parent, Class<T> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}
