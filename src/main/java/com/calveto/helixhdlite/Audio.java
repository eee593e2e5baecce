/*
 * Plays the game's music and sound effects: two looping MediaPlayer music tracks and a looping
 * helicopter sound, plus short samples registered in SoundManager under ids 0 to 11. The setView
 * methods set which music and effects a screen wants. playMusic and playFx then start, resume or
 * pause each sound to match those flags. Setters for shot counts, kill count and screen state feed
 * the values that playGun, playHeligun, playHeliSound and playDead read on each playFx call.
 * fxEnabled and musicEnabled gate all of them.
 */
package com.calveto.helixhdlite;

import android.content.Context;
import android.media.MediaPlayer;

public class Audio {
	private MediaPlayer musicMenu;
	private MediaPlayer musicGame;
	private MediaPlayer fxHeliSound;
	private MediaPlayer fxGunLoop;
	private Context context;
	private boolean musicEnabled = true;
	private boolean fxEnabled = true;
	private boolean playMusicMenu = false;
	private boolean playMusicGame = false;
	private boolean playFxHeliSound = false;
	private boolean playFxHeligun = false;
	private boolean playFxGun = false;
	private boolean isPlayingGuns = false;
	private boolean nowPlayingGuns = false;
	private int counterHeligun;
	private SoundManager soundMan; // Soundpool loader
	private float fxVolumeGun = 0.5f;
	private float fxVolumeHeli = 0.35f;
	private float fxVolumeDead = 0.2f;
	private float fxVolumeMoney = 0.2f;
	private float fxVolumeAirdrop = 0.5f;
	private float fxVolumeUnderAttack = 1f;
	private float fxVolumeHeligun = 0.2f;
	private float fxVolumeRocketStart = 0.4f;
	private float fxVolumeRocketExplosion = 0.7f;
	private float fxVolumeMineExplosion = 0.05f;
	private float fxVolumeMineCountDown = 0.05f;
	private float fxVolumeAllert = 0.35f;
	private float fxVolumeClick = 0.01f;
	/**
	 * Allert is replayed only when more than delayAllert ms have passed since lastTimeAllert.
	 */
	private long lastTimeAllert = 0;
	private long delayAllert = 4000;
	/**
	 * playHeliSound compares this with 1 and playGun compares it with 2.
	 */
	private int gameScreenState = 0;
	/**
	 * These are the ids under which the constructor registers each sample in soundMan, and the
	 * play methods pass the same ids.
	 */
	private int indexFxClick = 0;
	private int indexFxGunFew = 1;
	private int indexFxGunMany = 2;
	private int indexFxAirdrop = 3;
	private int indexFxMoney = 4;
	private int indexFxAllert = 5;
	private int indexFxDead = 6;
	private int indexFxRocketStart = 7;
	private int indexFxRocketExplosion = 8;
	private int indexFxMineExplosion = 9;
	private int indexFxMineCountDown = 10;
	private int indexFxHeligun = 11;
	private int shootNumber = 0;
	private int deadNumber = 0;
	private long lastGunTime = 0;
	private long lastHeliGunTime = 0;
	private int shootNumberHelix = 0;
	/**
	 * These hold the stream ids returned by soundMan for the gun loop and the helicopter gun, and
	 * -1 means no stream is tracked.
	 */
	private int channelGun = -1;
	private int channelHelixGun = -1;

	/**
	 * The Boolean arguments are unboxed into the boolean fields, so passing null throws.
	 */
	public Audio(Context ctx, Boolean musicEnabl, Boolean fxEnabl) {
		context = ctx;
		musicEnabled = musicEnabl;
		fxEnabled = fxEnabl;
		
		soundMan = new SoundManager(); // Soundpool loader
		soundMan.initSounds(ctx);
        //creates the sound pool and
        //loads all the samples
		soundMan.addSound(indexFxClick, R.raw.click);
		soundMan.addSound(indexFxGunFew, R.raw.gun);
		soundMan.addSound(indexFxGunMany, R.raw.guns_loop);
		soundMan.addSound(indexFxAirdrop, R.raw.soldier_airdrop);
		soundMan.addSound(indexFxMoney, R.raw.money);
		soundMan.addSound(indexFxAllert, R.raw.allert);
		soundMan.addSound(indexFxDead, R.raw.dead);
		soundMan.addSound(indexFxRocketStart, R.raw.rocket_start);
		soundMan.addSound(indexFxRocketExplosion, R.raw.rocket_explosion);
		soundMan.addSound(indexFxMineExplosion, R.raw.mine);
		soundMan.addSound(indexFxMineCountDown, R.raw.minecount);
		soundMan.addSound(indexFxHeligun, R.raw.helixgun);
		

	}
	public void setScreenState(int state){
		gameScreenState = state;
	}
	public void setViewPlayground() {
		playMusicGame = true;
		playMusicMenu = false;
		playFxHeliSound = true;
		playFxGun = true;
		playMusic();
		playFx();
	}

	public void setViewMenu() {
		playMusicGame = false;
		playMusicMenu = true;
		playFxHeliSound = false;
		playFxGun = false;
		// The pool is stopped before playFx runs. playGun then takes its else branch and clears
		// the gun channel flags, because playFxGun is now false.
		soundMan.stopAllSounds();
		playMusic();
		playFx();
	}

	public void setViewStorage() {
		playMusicMenu = false;
		playMusicGame = true;
		playFxHeliSound = false;
		playFxGun = false;
		// Only music is re-evaluated here, because playFx is not called. The helicopter
		// MediaPlayer keeps its state until the next playFx or playHeliSound call.
		playMusic();
		soundMan.stopAllSounds();
	}

	public Boolean getMusicEnable() {
		return musicEnabled;
	}

	public void setMusicEnable(Boolean enabled) {
		musicEnabled = enabled;
	}

	public Boolean getFxEnable() {
		return fxEnabled;
	}

	public void setFxEnable(Boolean enabled) {
		fxEnabled = enabled;
	}

	/**
	 * Channel ids are reset, so the next playGun or playHeligun call starts a new stream instead
	 * of stopping an old one.
	 */
	public void stopAllSounds() {
		stopSound(musicMenu);
		stopSound(musicGame);
		stopSound(fxHeliSound);
		stopSound(fxGunLoop);
		channelGun = -1;
		channelHelixGun = -1;
		soundMan.stopAllSounds();
	}

	public void playAirDrop() {
		if (fxEnabled) {
			soundMan.playSound(indexFxAirdrop, fxVolumeAirdrop,
					fxVolumeAirdrop);
		}
	}
	public void playAllert() {
		if (fxEnabled){
			long curTime = System.currentTimeMillis();
			// Example: after a play at 1000 ms, a call at 3000 ms is skipped because 2000 is not
			// above 4000, while a call at 5001 ms plays.
			if (curTime - lastTimeAllert > delayAllert){
				soundMan.playOrigSound(indexFxAllert, fxVolumeAllert,
						fxVolumeAllert);
				lastTimeAllert = curTime;
			}
		}
	}
	
	public void playDead() {
		// Nothing plays while the kill count is zero. Each call made while it stays positive plays
		// the sample again.
		if (fxEnabled && deadNumber > 0) {
			soundMan.playSound(indexFxDead, fxVolumeDead, fxVolumeDead);
		}
	}
	public void playMineCountDown() {
		if (fxEnabled) {
			soundMan.playOrigSound(indexFxMineCountDown, fxVolumeMineCountDown,
					fxVolumeMineCountDown);
		}
	}
	
	public void playClick() {
		if (fxEnabled) {
			soundMan.playSound(indexFxClick, fxVolumeClick, fxVolumeClick);
		}
	}
	
	public void playRocketStart() {
		if (fxEnabled) {
			soundMan.playSound(indexFxRocketStart, fxVolumeRocketStart,
					fxVolumeRocketStart);
		}
	}
	
	public void playRocketExplosion() {
		if (fxEnabled) {
			soundMan.playSound(indexFxRocketExplosion, fxVolumeRocketExplosion,
					fxVolumeRocketExplosion);
		}
	}
	
	public void playMoney() {
		if (fxEnabled) {
			soundMan.playOrigSound(indexFxMoney, fxVolumeMoney, fxVolumeMoney);
		}
	}
	
	public void playMineExplosion() {
		if (fxEnabled) {
			soundMan.playSound(indexFxMineExplosion, fxVolumeMineExplosion,
					fxVolumeMineExplosion);
		}
	}

	public void playGun() {
		if (fxEnabled && playFxGun && gameScreenState != 2) {
			// The loop is started once per burst, because channelGun stays non-negative until the
			// stop branch below clears it.
			if (shootNumber > 0 && isPlayingGuns == false && channelGun==-1) {
				channelGun = soundMan.playSound(indexFxGunMany, fxVolumeGun, fxVolumeGun);
				isPlayingGuns = true;
				nowPlayingGuns = true;
				lastGunTime = System.currentTimeMillis();
			}
			// The loop stops only once shooting has ceased and more than 2240 ms have passed since
			// it started. Example: started at 0 ms with shooting over at 1000 ms, it keeps playing
			// until the first call after 2240 ms.
			if (shootNumber <= 0 && channelGun>=0 && System.currentTimeMillis() - lastGunTime > 2240){
				soundMan.stopSound(channelGun);
				channelGun = -1;
				nowPlayingGuns = false;
				isPlayingGuns = false;
			}
		} else {
			// When effects are off, guns are disabled or the screen state is 2, an active loop is
			// stopped once and both flags are reset.
			if (nowPlayingGuns){
				if (channelGun >= 0){
					soundMan.stopSound(channelGun);
				}
				channelGun = -1;
				nowPlayingGuns = false;
				isPlayingGuns = false;
			}
		}
	}
	public void playHeligun() {
		if (fxEnabled) {
			if (shootNumberHelix == 1) {
				// While firing, the sample restarts whenever no stream is tracked or more than 600
				// ms have passed, so frequent calls replay it about every 600 ms.
				if (channelHelixGun==-1 || System.currentTimeMillis() - lastHeliGunTime > 600) {
					channelHelixGun = soundMan.playOrigSound(indexFxHeligun, fxVolumeHeligun,
							fxVolumeHeligun);
					lastHeliGunTime = System.currentTimeMillis();
				}
			} else if(channelHelixGun>=0){
				soundMan.stopSound(channelHelixGun);
				channelHelixGun = -1;
			}
		}else{
			if(channelHelixGun>=0){
				soundMan.stopSound(channelHelixGun);
				channelHelixGun = -1;
			}
		}
	}

	public void playFx() {
		playHeliSound();
		playHeligun();
		playGun();
		playDead();
	}

	public void playHeliSound() {
		if (fxEnabled && playFxHeliSound && gameScreenState==1) {
			// The player is created on first use, and later calls resume that same player. Its
			// volume is reapplied before each start, so a muted loop gets its volume back when
			// resumed.
			if (fxHeliSound == null) {
				fxHeliSound = MediaPlayer.create(context, R.raw.helicoptere);
				fxHeliSound.setVolume(fxVolumeHeli, fxVolumeHeli);
				fxHeliSound.start();
				fxHeliSound.setLooping(true);
			} else if (fxHeliSound.isPlaying() == false) {
				fxHeliSound.setVolume(fxVolumeHeli, fxVolumeHeli);
				fxHeliSound.start();
			}
		} else {
			stopSound(fxHeliSound);
		}
	}

	public void muteFx() {
		// This silences only the helicopter player, which exists only after playHeliSound has
		// created it.
		fxHeliSound.setVolume(0, 0);
	}

	public void playMusic() {
		// The menu and game tracks are handled independently. Each setView method sets at most one
		// of the two flags.
		if (playMusicMenu && musicEnabled) {
			if (musicMenu == null) {
				musicMenu = MediaPlayer.create(context, R.raw.music_menu);
				musicMenu.start();
				musicMenu.setLooping(true);
			} else if (musicMenu.isPlaying() == false) {
				musicMenu.start();
			}
		} else {
			stopSound(musicMenu);
		}
		if (playMusicGame && musicEnabled) {
			if (musicGame == null) {
				musicGame = MediaPlayer.create(context, R.raw.music_ver1);
				musicGame.start();
				musicGame.setLooping(true);
			} else if (musicGame.isPlaying() == false) {
				musicGame.start();
			}
		} else {
			stopSound(musicGame);
		}
	}

	/**
	 * pause() keeps the player and its position, so playMusic or playHeliSound can resume it later
	 * with start().
	 */
	private void stopSound(MediaPlayer mp) {
		if (mp != null) {
			mp.pause();
		}
	}

	public void stopMusic() {
		stopSound(musicMenu);
		stopSound(musicGame);
	}

	public void stopFx() {
		stopSound(fxHeliSound);
	}

	public void setShootHeligun(int number) {
		
		long curTime = System.currentTimeMillis();
		// Changes made within 500 ms of the last helicopter gun start are ignored. Example: after
		// a start at 0 ms, setShootHeligun(0) at 300 ms has no effect, while the same call at 501
		// ms stops the sound on the next playHeligun.
		if(curTime-lastHeliGunTime > 500){
			shootNumberHelix = number;	
		}
		
	}

	public void setShootNumber(int number) {
		shootNumber = number;
	}
	
	public void setKilledNumber(int number) {
		deadNumber = number;
	}
}
