/* Stand-in for the cocos2d-x engine's background music player: keeps one channel's state, plays no sound. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxMusic {
	private static final String TAG = "Cocos2dxMusic";
	private String mPath = null;
	private boolean mPlaying = false;
	private boolean mPaused = false;
	private float mVolume = 0.5f;

	public Cocos2dxMusic(Context context) {
	}

	public void preloadBackgroundMusic(String path) {
		Log.d(TAG, "preloadBackgroundMusic " + path);
		mPath = path;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		Log.d(TAG, "playBackgroundMusic " + path + " loop " + isLoop);
		mPath = path;
		mPlaying = true;
		mPaused = false;
	}

	public void stopBackgroundMusic() {
		Log.d(TAG, "stopBackgroundMusic");
		mPlaying = false;
		mPaused = false;
	}

	public void pauseBackgroundMusic() {
		Log.d(TAG, "pauseBackgroundMusic");
		mPaused = mPlaying;
		mPlaying = false;
	}

	public void resumeBackgroundMusic() {
		Log.d(TAG, "resumeBackgroundMusic");
		if (mPaused) {
			mPlaying = true;
			mPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		Log.d(TAG, "rewindBackgroundMusic");
		if (mPath != null) {
			// This restarts without looping, while the engine's rewind keeps the track's loop
			// setting.
			playBackgroundMusic(mPath, false);
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mPlaying;
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		Log.d(TAG, "setBackgroundVolume " + volume);
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
	}

	public void end() {
		Log.d(TAG, "end");
		mPath = null;
		mPlaying = false;
		mPaused = false;
	}
}
