package com.calveto.helixhdlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;

/**
 * Hosts the game loop thread. The thread is started when the surface appears and joined when it
 * goes away.
 */
public class HelixViewGame extends SurfaceView implements SurfaceHolder.Callback
{
	private GameThread mThread = null;
	
	public Bitmap bitmapBackgroundLoaded;
	public Boolean loadSavedGame;
	public Boolean gameOver = false;
	public FileInputStream fileSavedGame;
	
	private Audio audio;
	
	private Context context;
	private int gameDifficulty;

	public HelixViewGame(Context context, Boolean loadGame, int difficulty, Audio audio)
	{
		super(context);
		this.context = context;
		this.audio = audio;
		loadSavedGame = loadGame;
		gameDifficulty = difficulty;
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		setFocusable(true);

		// A thread can be started only once, so surfaceCreated makes a new one for the game in
		// progress when the surface comes back after surfaceDestroyed.
		mThread = new GameThread();
	}
	
	public void setLoadStoredGameStatus(Boolean loadSavedGame, FileInputStream fileSavedGame)
	{
		this.loadSavedGame = loadSavedGame;
		this.fileSavedGame = fileSavedGame;
	}

	public GameThread getThread()
	{
		return mThread;
	}
	
	public void stopGame(){
		if (mThread != null){
			mThread.requestStop();
		}
	}

	/**
	 * Difficulty 3 selects hard, 2 selects normal, and any other value falls back to easy levels.
	 * A surface created again after surfaceDestroyed gets a new thread on the same play ground,
	 * which already holds the values set below.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mThread.getState() != Thread.State.NEW){
			mThread = new GameThread(audio, holder, mThread.getPlayGround());
		} else if (gameDifficulty == 3){
			mThread.init(audio, holder, context, getResources(), gameDifficulty, R.xml.game_background_01_01, R.xml.game_levels_01_01_hard);
		} else if (gameDifficulty == 2) {
			mThread.init(audio, holder, context, getResources(), gameDifficulty, R.xml.game_background_01_01, R.xml.game_levels_01_01_normal);
		} else {
			mThread.init(audio, holder, context, getResources(), gameDifficulty, R.xml.game_background_01_01, R.xml.game_levels_01_01_easy);
		}
		
		// The load flag and stream must be passed before initialize() so the playground can
		// restore the saved state while laying out.
		mThread.getPlayGround().setLoadStoredGameStatus(loadSavedGame, fileSavedGame);
		
		mThread.getPlayGround().initialize(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
		mThread.getPlayGround().bitmapBackgroundLoaded = bitmapBackgroundLoaded;
		
		mThread.setRunning(true);
		
		audio.setViewPlayground();
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height)
	{}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		boolean retry = true;
		mThread.setRunning(false);
		// This loops until join succeeds so the surface is never released while the thread may
		// still draw on it. Interrupts are swallowed.
		while (retry)
		{
			try
			{
				mThread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{}
		}
	}
	
	@Override
	public  boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP){
			mThread.getPlayGround().setClickedXY((int)event.getX(), (int)event.getY(), event);
	
			// Stop sounds, music and the game once the playground reports state 100.
			if (mThread.getPlayGround().getGameState() == 100){
				mThread.getPlayGround().stopAllSounds();
				
				mThread.getPlayGround().audio.stopMusic();
				
				stopGame();
				gameOver = true;
			}
			
			return false;
		}
		return true;
	}
}
