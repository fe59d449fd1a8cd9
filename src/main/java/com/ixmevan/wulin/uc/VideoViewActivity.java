package com.ixmevan.wulin.uc;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.VideoView;

/**
 * Plays the title clip full screen; at its end hands back to the game screen (MainActivity's
 * handler, what 102) and closes.
 */
public class VideoViewActivity extends Activity implements OnCompletionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(this);
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.title));
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Message message = new Message();
		// 102 must match the code MainActivity's handler takes as the end of the clip. The core
		// then gets titleVideoFinish.
		message.what = 102;
		MainActivity.mMyHandler.sendMessage(message);
		// Finishes after sending, so the game screen comes back to the front.
		finish();
	}
}
