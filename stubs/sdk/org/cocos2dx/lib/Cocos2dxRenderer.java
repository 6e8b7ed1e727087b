/*
 * Stand-in for the Cocos2d-x engine's renderer: each frame step runs the begin-draw hooks, then
 * the end-draw hooks.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxRenderer {
	private final List<Runnable> m_beginDraw = new ArrayList<Runnable>();
	private final List<Runnable> m_endDraw = new ArrayList<Runnable>();

	public void runOnBeginDraw(Runnable runnable) { m_beginDraw.add(runnable); }

	public void runOnEndDraw(Runnable runnable) { m_endDraw.add(runnable); }

	/** One frame: the engine's own drawing stands between the two sets of hooks. */
	public void onDrawFrame() {
		for (Runnable runnable : m_beginDraw) {
			runnable.run();
		}
		for (Runnable runnable : m_endDraw) {
			runnable.run();
		}
	}
}
