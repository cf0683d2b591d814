/*
 * Plays the bundled opening video and moves on to the Youkai activity with a fade, either when the
 * video ends or when the skip button is pressed. onStop saves the playback position and suspends
 * the video. onResume seeks back to that position, so playback continues where it stopped.
 */
package jp.co.dalravo.youkai_hyakkitan;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

public class OpMovie extends Activity implements MediaPlayer.OnCompletionListener {

	private VideoView _mVideo;
	private int _stopPosition;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opmovie);

		_mVideo = findViewById(R.id.videoView);
		_mVideo.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.opening);
		_mVideo.start();
        _mVideo.setOnCompletionListener(this);

		final ImageButton btnSkip = findViewById(R.id.skip_button);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing null works because onCompletion ignores its argument. Skipping and
				// reaching the end leave through the same path.
				onCompletion(null);
			}
			
		});
	}
	
	/**
	 * アクティビティ再開
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if( _mVideo != null ) {
			// Position 0 means no saved point, so playback starts fresh instead of seeking and
			// resuming.
			if( _stopPosition != 0 ) {
				_mVideo.seekTo(_stopPosition);
				_mVideo.resume();
			} else {
				_mVideo.start();
			}
		}
	}
	
	@Override
	protected void onStop() {
		_stopPosition = _mVideo.getCurrentPosition();
		if( _mVideo != null ) {
		    _mVideo.suspend();
		}
		super.onStop();
	}

	/**
	 * 動画終了後、本編へ
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Intent intent = new Intent(this, Youkai.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}
}
