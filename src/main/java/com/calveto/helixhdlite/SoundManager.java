/*
 * Plays game sound effects and music through one SoundPool that mixes at most four streams on the
 * music stream. initSounds must run before any other call, because it creates the pool, map and
 * list that the other methods use. addSound maps a caller-chosen index to a loaded sample, and the
 * play methods look that index up and scale volume from the current music volume. Looped streams
 * are recorded so stopAllSounds can end them together.
 */
package com.calveto.helixhdlite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SoundManager
{
	private SoundPool mSoundPool; 
	private HashMap<Integer, Integer> mSoundPoolMap; 
	private ArrayList<Integer> mLoopedStreams;
	private AudioManager  mAudioManager;
	private Context mContext;
	private Random generator;
	
	public void initSounds(Context theContext) { 
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); 
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mLoopedStreams = new ArrayList<Integer>();
		 mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
		 generator = new Random();
	} 
	
	public void addSound(int Index,int SoundID)
	{
		// load runs asynchronously and returns a sample id; reusing an Index replaces the earlier
		// mapping.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public int playSound(int index,float nL,float nR)
	{
	  
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
		// A stream volume of 7 gives 3.5.
		float fSV = (float) streamVolume/2;
		float fLV = fSV * nL;
		float fRV = fSV *nR;
		
		// Rate is 0.75 plus nextFloat times 0.5, so pitch varies in [0.75, 1.25); a draw of 0.5
		// gives normal speed 1.0. An index that was never added makes get return null, and
		// unboxing it throws NullPointerException.
		return mSoundPool.play(mSoundPoolMap.get(index), fLV, fRV, 1, 0, 0.75f+generator.nextFloat()*0.5f);
	}
	
    
    public int playOrigSound(int index,float nL,float nR)
	{
	  
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
		float fSV = (float) streamVolume/2;
		float fLV = fSV * nL;
		float fRV = fSV *nR;
		
		return mSoundPool.play(mSoundPoolMap.get(index), fLV, fRV, 1, 0, 1.0f);
	}
    
	public void playLoopedSound(int index) {
		
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		
		// Loop -1 repeats until stopped; the stream id is kept for stopAllSounds, so this stream
		// cannot be stopped singly.
		mLoopedStreams.add(mSoundPool.play(mSoundPoolMap.get(index), streamVolume/2f, streamVolume/2f, 1, -1, 1.0f));
		}
	
	


	
	public void playLoopedMusic(int index) {
		
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
	
	mLoopedStreams.add(mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1.0f));
	}
	
	public void stopAllSounds()
	{
	// Stops the looped streams by the ids play returned; one-shot effects end by themselves.
	for(int i=0;i<mLoopedStreams.size();i++)
	{
		mSoundPool.stop(mLoopedStreams.get(i));
	}
	mLoopedStreams.clear();
	}
	  
	public void stopSound(int ind)
	{
		mSoundPool.stop(ind);
	}
}
