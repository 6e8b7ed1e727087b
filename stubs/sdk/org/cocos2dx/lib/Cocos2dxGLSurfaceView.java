/*
 * Stand-in for the Cocos2d-x engine's GL surface: a solid-colour view that holds the renderer.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Plain View, not a GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
	private final Cocos2dxRenderer m_renderer = new Cocos2dxRenderer();

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
	}

	public Cocos2dxRenderer getCocos2dxRenderer() {
		return m_renderer;
	}
}
