/*
 * Stand-in for the Cocos2d-x engine's Java activity (the engine and its renderer are not rebuilt):
 * its content is a plain solid-colour surface view, and runOnGLThread posts to the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView m_surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_surfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(m_surfaceView);
	}

	public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
		return m_surfaceView;
	}

	/**
	 * Main thread here, not Cocos2d-x's GL thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
