package com.calveto.helixhdlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws and updates the playground on its own thread until setRunning(false) or requestStop clears
 * mRun.
 */
class GameThread extends Thread {
	/** Handle to the surface manager object we interact with */
	private SurfaceHolder mSurfaceHolder;
	/** Whether the game loop should keep running */
	private volatile boolean mRun = false;
	private GamePlayGround gPlayGround;
	private Audio audio;

	public GameThread() {

	}

	/** A new thread that goes on with a game in progress on a surface created anew. */
	public GameThread(Audio audioManager, SurfaceHolder surfaceHolder, GamePlayGround playGround) {
		audio = audioManager;
		mSurfaceHolder = surfaceHolder;
		gPlayGround = playGround;
	}

	/**
	 * Subtask initialization
	 * 
	 * @param audioManager
	 *            the audio manager
	 * @param surfaceHolder
	 *            The surfaceholder
	 * @param context
	 *            the view-context
	 * @param res
	 *            the view-resources
	 */
	public void init(Audio audioManager, SurfaceHolder surfaceHolder,
			Context context, Resources res, int difficult, int bckg, int scenario) {
		// get handles to some important objects
		mSurfaceHolder = surfaceHolder;
		audio = audioManager;
		gPlayGround = new GamePlayGround(context, res, audio, difficult,
				scenario, bckg);
		// Game state 0 is set before the thread starts, so the first frame sees it.
		gPlayGround.setGameState(0);
	}

	public void setRunning(boolean run) {
		mRun = run;

	}

	public GamePlayGround getPlayGround() {
		return gPlayGround;
	}

	@Override
	public void run() {
		Canvas c;
		int buf = 0;
		long cur = System.currentTimeMillis();
		boolean isdraw = true;
		FPSTimer timer = new FPSTimer(20);
		while (mRun) {
			c = null;
			if (isdraw) {
				try {
					// lockCanvas can return null; doDraw is still called, so it has to accept a
					// null canvas.
					c = mSurfaceHolder.lockCanvas(null);
					// Updates and drawing hold the holder's lock, keeping other code that locks on
					// it from changing the playground mid-frame.
					synchronized (mSurfaceHolder) {
						gPlayGround.doAllActions();
						gPlayGround.doDraw(c);
					}

				} finally {
					// Counts attempted frames, including ones where the canvas was null.
					buf++;
					// Do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
			// With the timer at 20, frames are skipped until the timer reports its interval has
			// passed; the loop keeps spinning meanwhile.
			isdraw = timer.elapsed();
			long now = System.currentTimeMillis();
			// Once per second the frame count becomes the reported fps and the counter resets.
			if (now - cur > 1000) {
				gPlayGround.setFps(buf);
				buf = 0;
				cur = now;
			}
		}
	}

	public synchronized void requestStop() {
		// Sounds are stopped before mRun is cleared; the loop may still finish its current frame.
		// Before surfaceCreated there is no play ground yet.
		if (gPlayGround != null) gPlayGround.stopAllSounds();
		mRun = false;
	}
}
