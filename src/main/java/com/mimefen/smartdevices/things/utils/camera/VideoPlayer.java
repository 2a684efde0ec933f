/*
 * Ties a PlayThread to a TextureView's surface. startPlay creates the thread on a Surface wrapping
 * the current SurfaceTexture; if none exists yet it records the failure and starts once
 * onSurfaceTextureAvailable arrives. When the texture is destroyed, the thread is stopped and
 * joined before the reference is dropped.
 */
package com.mimefen.smartdevices.things.utils.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.velraria.command.CommandCallback;

public class VideoPlayer implements TextureView.SurfaceTextureListener {

	public  PlayThread mPlayer;
	SurfaceTexture surface;
	
	CommandCallback callBack;
	
	boolean startFail = false;
	int type = -1;
	public VideoPlayer(SurfaceTexture sur, CommandCallback call) {
		
		surface = sur;
		callBack = call;


	}

	public void startPlay(int playType) {
		type = playType;
		if (surface == null) {
			startFail = true;
			return;
		}
		
		Surface surf = new Surface(surface);

		mPlayer = new PlayThread(surf, callBack, playType);

		mPlayer.start();

		startFail = false;
	}
	
	/**
	 * Only asks the thread to stop and does not wait, unlike onSurfaceTextureDestroyed.
	 */
	public void stop() {
		if (mPlayer == null)
			return;
		mPlayer.setThreadLive(false);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		
		this.surface = surface;
		if (startFail) {
			startPlay(type);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		if (mPlayer != null) {
			mPlayer.setThreadLive(false);
			try {
				// Joining makes the decoder stop and release before the surface goes away.
				mPlayer.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayer =null;

		}

		this.surface = null;

		// Returning false tells the TextureView not to release the SurfaceTexture itself;
		// releasing it is left to the app.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
