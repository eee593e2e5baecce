/*
 * Runs one session of a scrolling helicopter defence game on an Android canvas: it loads the map,
 * bitmaps and scenario, advances the simulation, draws each frame with its HUD and overlay
 * screens, and turns touches into orders. doDraw doubles as the loader: its first call paints a
 * waiting screen, the second builds everything and may restore a saved game, and later calls draw
 * the game. doAllActions moves every unit against a shared scroll offset and a coarse ground mask
 * of blocked cells. gameScreenState picks the active screen; any state but 1 freezes the battle,
 * and setClickedXY sends touches to that state's screen.
 */
package com.calveto.helixhdlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.calveto.helixhdlite.clickablescreen.ClickableScreen;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenGameButtons;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenLevelEnd;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenStock;
import com.calveto.helixhdlite.units.AbstractUnit;
import com.calveto.helixhdlite.units.GameScenario;
import com.calveto.helixhdlite.units.UnitBackground;
import com.calveto.helixhdlite.units.UnitBunker;
import com.calveto.helixhdlite.units.UnitEnemyCommando;
import com.calveto.helixhdlite.units.UnitEnemyStandard;
import com.calveto.helixhdlite.units.UnitHQ;
import com.calveto.helixhdlite.units.UnitHelix;
import com.calveto.helixhdlite.units.UnitMine;
import com.calveto.helixhdlite.units.UnitOwnSniper;
import com.calveto.helixhdlite.units.UnitOwnSoldier;
import com.calveto.helixhdlite.units.UnitParachute;
import com.calveto.helixhdlite.units.UnitPlaneParachuteDrop;
import com.calveto.helixhdlite.units.UnitRocket;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

public class GamePlayGround 
{
	//resources
	public BitmapResources res;
	/**
	 * When non-null after a saved game is loaded, this replaces resource bitmap 0, the map bitmap
	 * that copyBloodToBackground paints into.
	 */
	public Bitmap bitmapBackgroundLoaded = null;
	/**
	 * Load progress driven by doDraw: 0 means nothing exists yet, 1 means the next frame builds
	 * all resources, and 2 or more means the game is running. Touches are ignored below 2.
	 */
	private int drawInitScreen = 0;
	/**
	 * Set through setLoadStoredGameStatus and read only during the loading frame of doDraw, so
	 * both must be set before that frame.
	 */
	private Boolean loadSavedGame = false;
	private FileInputStream fileSavedGame;
	/**
	 * Becomes true once the loading frame has finished. doAllActions does nothing until then,
	 * since every unit list is still null.
	 */
	private Boolean initDone = false;
	private int displayWidth = 0;
	private int displayHeight = 0;
	/**
	 * Full scrollable map size reported by the background unit after setVisibleDimensions. It
	 * bounds random enemy destinations and sets the rocket launch point and the point the
	 * helicopter returns to after the depot.
	 */
	private int playGroundWidth = 0;
	private int playGroundHeight = 0;
	/**
	 * Current scroll of the visible window into the map. It is copied from the background each
	 * tick and pushed to every unit, so a screen position equals the map position minus this
	 * offset.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	//controlled game units
	public UnitHelix helix;
	/**
	 * Player-side ground units. After initAllVariables, index 0 holds the HQ and indexes 1 and 2
	 * hold the first two bunkers; doDraw and the soldier button rely on these positions. Dead
	 * soldiers and snipers leave null holes.
	 */
	public ArrayList<AbstractUnit> ownUnits;
	/**
	 * At most one rocket is in flight. It is null when none is, and that is the condition that
	 * re-enables the rocket button.
	 */
	public UnitRocket unitRocket = null;
	/**
	 * Placed mines. A mine that is no longer alive becomes null instead of being removed, so
	 * indexes stay valid while the list is looped over.
	 */
	public ArrayList<UnitMine> unitMines;
	private int countGun = 0;
	private int countScream = 0;
	//level variables
	public int level;
	/**
	 * Ticks of play in the current level. It advances only while playing and after the countdown
	 * has finished, and it feeds the time bonus and the scenario's air drop timing.
	 */
	public int levelTime;
	public int levelTimeLimit;
	private int levelScoreBonus;
	private int levelMoneyBonus;
	/**
	 * Total enemies the current level spawns. enemies.size() counts spawned ones, so the level
	 * ends once that count reaches this value and none is alive.
	 */
	public int levelEnemyCount;
	/**
	 * Commandos still to be spawned in this level. It is decremented each time a commando is
	 * chosen.
	 */
	public int levelCommandoCount;
	/**
	 * Cap on enemies alive at the same time; spawning pauses while it is reached.
	 */
	public int levelEnemyAtOnce;
	/**
	 * Countdown before the next level's attack. It is set to 200 at level end and decremented once
	 * per drawn playing frame in doDraw, and both spawning and levelTime wait for it to reach 0.
	 */
	public int levelWaitingTimeCounter;
	GameScenario scenario;
	/**
	 * Falling paratroopers. Each one becomes a standard enemy when it lands and leaves a null, and
	 * the list is replaced by an empty one once only nulls remain.
	 */
	public ArrayList<UnitParachute> unitParachutes;
	/**
	 * The plane currently crossing the map, or null. While it is null, the scenario is asked each
	 * tick for a new one.
	 */
	public UnitPlaneParachuteDrop airDrop;
	//switch mask	
    private final  int ground_mask_x = 61;
    private final  int ground_mask_y = 86;  
    /**
     * Indexed [x][y]. 0 marks free ground (white in the mask bitmap) and 1 marks blocked ground.
     * The same array is passed to bunkers, soldiers, snipers, mines, parachutes and enemies when
     * they are placed or move.
     */
    private int[][] groundMask = new int[ground_mask_x][ground_mask_y]; 
    /**
     * Pixel size of one mask cell, computed in initialize as display width / 61. For example, a
     * 1220-pixel-wide display gives 20-pixel cells.
     */
    private float mask_pixels;
    /**
     * Every enemy spawned in the current level, including parachute landings. Dead ones are
     * replaced by null, so size() is the spawned count, not the alive count. A new list replaces
     * it at each level end.
     */
    public ArrayList<AbstractUnit> enemies;
    /**
     * Alive enemies counted during the last playing tick. The spawn check reads the previous
     * tick's value because it runs before the recount.
     */
    private int enemiesAlive = 0;
    public int score = 0;
    public int money = 0;
    public int difficultyLevel = 0;
    /**
     * True in every screen state except 1. It gates the battle simulation in doAllActions and the
     * grey overlay in doDraw.
     */
    private Boolean gameStopped = false;
	private int gameScreenState; // 0 - intro, 1 - playing field, 2 - stock, 3 - win, 4 - loose, 
	                            //5 - pause, 6 - level end, 100 - game over
    private int hlpScreenNumber = 1;
    /**
     * Set when the win or loss screen is touched anywhere other than its continue button.
     */
    public Boolean showAdwert = false;
    /**
     * HUD with the info panel, unit counters and six action buttons. setClickedXY dispatches on
     * button indexes 0 to 5: heliport, gun, soldiers, snipers, mines and rockets.
     */
    private ClickableScreenGameButtons gButtons;
	/**
	 * Square touch zone over the HQ's helipad. It is recomputed each playing tick from the HQ
	 * position and the scroll.
	 */
	private Rect rectButtonClickableHeliportBase; 
	/**
	 * Full-screen translucent black, drawn over the frozen battle behind every overlay screen.
	 */
	private Bitmap bmpGrayDesktop;
	private ClickableScreen screen0Intro;
	private ClickableScreenStock screen2Stock;
	private ClickableScreen screen3Win;
	private ClickableScreen screen4Loose;
	private ClickableScreen screen5Pause;
	private ClickableScreenLevelEnd screen6LevelEnd;
	private SoundManager soundMan;
    private UnitBackground bckg;
    private int gunsTimeCounterLimit = 15;
    /**
     * Reset to gunsTimeCounterLimit on each tick with gunfire, and otherwise decremented by one
     * per tick.
     */
    private int gunsTimeCounter = 0;
    public boolean soundFXEnabled = true;
    /**
     * Deaths in the current tick, from enemies and from own soldiers or snipers. It is passed to
     * audio and reset each tick.
     */
    private int countDead = 0;
	/**
	 * Guards stopAllSounds so music and effects are stopped only once per session.
	 * initAllVariables clears it again.
	 */
	private boolean exiting = false;
	/**
	 * Per-unit purchase limits exchanged with the supply depot. They are taken from the scenario
	 * at start, handed to the depot when the heliport button is pressed, and read back when the
	 * depot closes.
	 */
	private int[] unitLimitsForLevel;
	private Resources activityResources;
	private Context context;
	Audio audio;
	/**
	 * Stores the context, resources and audio, keeps the scenario and map resource ids for the
	 * loading frame, starts the music, and prepares the army-font paint used for the countdown
	 * text. No bitmaps are loaded here; that waits for the loading frame in doDraw.
	 */
	public GamePlayGround(Context srcContext, Resources srcResources, Audio srcAudio, int difficulty, int scenario, int backgroundMap)
	{
		activityResources = srcResources;
		context = srcContext;
		audio = srcAudio;
		enemies = new ArrayList<AbstractUnit>();
		difficultyLevel = difficulty;
		resIntScenario = scenario;
		resIntBackground = backgroundMap;
        //start playing music and as well prepare sound resources
		audio.playMusic();
		
		//prepare font
		fontArmy = Typeface.createFromAsset(context.getAssets(), "fonts/army.ttf");
		
	    paintTextArmy = new Paint();
	    paintTextArmy.setStyle(Paint.Style.FILL);
	    paintTextArmy.setColor(Color.BLACK);
	    // Provisional size; initAllVariables resets it to 40 times the bitmap scale factor.
	    paintTextArmy.setTextSize(25);
	    paintTextArmy.setAntiAlias(true);
	    paintTextArmy.setTypeface(fontArmy);
	}
	/**
	 * Only state 1 (playing) runs the battle. Any other value stops it, including ones without a
	 * screen such as 100.
	 */
	public void setGameState(int state)
	{
		if(state==1)gameStopped = false;
		else gameStopped = true;
		gameScreenState = state;
	}
	/**
	 * Must be called before the second doDraw call, which is the only place the file is read. The
	 * stream is handed to Storage as is.
	 */
	public void setLoadStoredGameStatus(Boolean load, FileInputStream f)
	{
		loadSavedGame = load;
		fileSavedGame = f;
	}
	public int getGameState()
	{
		return gameScreenState;
	}
	public int getScore()
	{
		return score;
	}
    /**
     * Must run before the loading frame, because initAllVariables and all layout read the display
     * size and cell size set here.
     */
    public void initialize(int width, int height)
    {
    	displayWidth = width;
    	displayHeight = height;
	    //size of one ground mask cell in pixels
	    mask_pixels = (float)width/ground_mask_x;
    }
    /**
     * Builds the whole session, and the order matters. The scenario's background XML is read first
     * to learn the mask and map bitmap ids. BitmapResources is then created from the map and
     * supplies the scale factor that every later size multiplies by. Next, the background unit
     * reports the playground size, which the scenario needs before it loads units. Finally, the HQ
     * is added to ownUnits before the bunkers.
     */
    private void initAllVariables()
    {
    	// Reset so stopAllSounds works again in a new session.
    	exiting = false;
	    //load scenario 
		scenario = new GameScenario(activityResources, displayWidth);
		scenario.loadBackgroundFromXML(resIntBackground);
		
	    Bitmap helpBmp = BitmapFactory.decodeResource(context.getResources(), scenario.getBackgroundMaskResourceId());
		
	    // Reads the mask bitmap pixel by pixel, and any pixel that is not exactly opaque white
	    // marks its cell as blocked. The bitmap must be at least 61 by 86 pixels, or getPixel
	    // throws.
	    for(int i=0; i<ground_mask_y; i++)
		{
			for(int j=0; j<ground_mask_x; j++)
			{
				if(helpBmp.getPixel(j, i) == Color.WHITE)
					groundMask[j][i] = 0;
				else groundMask[j][i] = 1;
			}		
		}
        //general use
	    bmpGrayDesktop = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_4444);
	    // Alpha 160 of 255 darkens the battle by about 63 percent under the overlay screens.
	    bmpGrayDesktop.eraseColor(Color.argb(160, 0, 0, 0));
    	//resources
	   res = new BitmapResources(Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), 
				scenario.getBackgroundResourceId())), scenario.getBackgroundWidth());
	    paintTextArmy.setTextSize(40*res.getScaleFactor());
       // The names given here are the keys used to look bitmaps up later, for example soldier_dead
       // for the blood mark in copyBloodToBackground.
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.hq_2), "hq2");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.hq_3), "hq3");
       rectButtonClickableHeliportBase = new Rect(0,0,0,0);
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.helicoptere), "helicoptere");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.helicoptere_shooting), "helicoptere_shooting");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.helicoptereshadow), "helicoptere_shadow");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.helicoptererotor_larger), "heli_rotor");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.helicoptererotor_larger_blur), "heli_rotor_blur");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.blood), "soldier_dead");   
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldiershoot), "soldier_shoot");   
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldier1phase0), "soldier_standing"); 
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldier1shooting), "soldier_shooting"); 
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldiersniper), "soldier_sniper_standing"); 
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldiersnipershooting), "soldier_sniper_shooting"); 
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1phase0), "enemy1_0");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1phase1), "enemy1_1");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1phase2), "enemy1_2");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1shooting), "enemy1_shooting");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy_commando0), "commando_0");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy_commando1), "commando_1");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy_commando2), "commando_2");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy_commando_shooting), "commando_shooting");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_0), "bunker1_0");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_1), "bunker1_1");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_2), "bunker1_2");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_3), "bunker1_3");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_4), "bunker1_4");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_5), "bunker1_5");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker2_0), "bunker2_0");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker2_1), "bunker2_1");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker2_2), "bunker2_2");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker2_3), "bunker2_3");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker2_4), "bunker2_4");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker2_5), "bunker2_5");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.mine), "mine");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.rocket), "rocket");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.rocket_shadow), "rocket_shadow");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.rocket_target), "rocket_target");
    	
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion001), "explos1");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion002), "explos2");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion003), "explos3");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion004), "explos4");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion005), "explos5");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion006), "explos6");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion007), "explos7");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion008), "explos8");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion009), "explos9");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion010), "explos10");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion011), "explos11");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion012), "explos12");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion013), "explos13");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion014), "explos14");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion015), "explos15");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion016), "explos16");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion017), "explos17");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.plane), "plane");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.plane_shadow), "plane_shadow");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.parachute), "parachute");
       res.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.parachute_shadow), "parachute_shadow");
        
        //units
       bckg = new UnitBackground(res);
 
	   bckg.setVisibleDimensions(displayWidth, displayHeight);
	   playGroundWidth = bckg.getPlayGroundWidth();
	   playGroundHeight = bckg.getPlayGroundHeight();
	   scenario.setPlayGroundDimensions(playGroundWidth, playGroundHeight, res);
	   // Loads HQ, bunkers, helicopter, starting money and level data. It runs after
	   // setPlayGroundDimensions, which hands the scenario the map size and bitmaps.
	   scenario.loadScenarioFromXML(resIntScenario);
       money = scenario.getInitMoney();
	   helix = scenario.helix;
	   ownUnits = new ArrayList<AbstractUnit>();
	   // The HQ goes first: doDraw reads HQ lives from index 0, and the soldier button casts
	   // indexes 1 and 2 to bunkers, so that button needs a scenario with at least two bunkers.
	   ownUnits.add(scenario.hq);
	   for(int i=0; i<scenario.bunkers.size();i++)
	   {
		  // Bunkers receive the live ground mask, not a copy.
		  scenario.bunkers.get(i).setGroundMask(groundMask, mask_pixels);
		  ownUnits.add(scenario.bunkers.get(i));
	   }
	   
	   unitMines = new ArrayList<UnitMine>();
	   unitParachutes = new ArrayList<UnitParachute>();
	   //buttons init
	   gButtons = new ClickableScreenGameButtons(res.getScaleFactor());
	   gButtons.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_info));
	   gButtons.moveBitmap(0, displayWidth-gButtons.getBitmapRect(0).width()-10, 10);
	   gButtons.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.lives_bar));
	   gButtons.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_red));
	   gButtons.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_soldiers_bunker));
	   gButtons.addText("", 21*res.getScaleFactor(), Color.BLACK, null);
	   gButtons.moveText(0, (int)(gButtons.getBitmapRect(0).left+gButtons.getBitmapRect(0).width()*0.5), (int)(gButtons.getBitmapRect(0).top+gButtons.getBitmapRect(0).height()*0.55));
	   
	   gButtons.addText("", 21*res.getScaleFactor(), Color.BLACK, null);
       gButtons.moveText(1, (int)(gButtons.getBitmapRect(0).left+gButtons.getBitmapRect(0).width()*0.15), (int)(gButtons.getBitmapRect(0).top+gButtons.getBitmapRect(0).height()*0.68));
	   gButtons.addText("", 21*res.getScaleFactor(), Color.WHITE, null);
       gButtons.moveText(2, (int)(gButtons.getBitmapRect(0).left+gButtons.getBitmapRect(0).width()*0.65), (int)(gButtons.getBitmapRect(0).top+gButtons.getBitmapRect(0).height()*1.5));
       
       gButtons.addText("", 30*res.getScaleFactor(), Color.BLACK, null);
       gButtons.texts.get(3).setFontBold();
       gButtons.addText("", 30*res.getScaleFactor(), Color.BLACK, null);
       gButtons.texts.get(4).setFontBold();
       gButtons.addText("", 30*res.getScaleFactor(), Color.BLACK, null);
       gButtons.texts.get(5).setFontBold();
       gButtons.addText("", 30*res.getScaleFactor(), Color.BLACK, null);
       gButtons.texts.get(6).setFontBold();
	   // The heliport button uses the same image for its disabled state, so it looks the same
	   // either way.
	   gButtons.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_heliport), null);
	   gButtons.addButtonDisabledState(0, BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_heliport));
	   // Anchored 15 pixels from the bottom-right corner; the gun button mirrors it at bottom
	   // left.
	   gButtons.moveButton(0, displayWidth-gButtons.getButtonRect(0).width()-15, displayHeight-gButtons.getButtonRect(0).height()-15);
       gButtons.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_shoots), null);
       gButtons.addButtonDisabledState(1, BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_shoots_disabled));
	   gButtons.moveButton(1, 15, displayHeight-gButtons.getButtonRect(1).height()-15);
       gButtons.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_soldiers), null);
       gButtons.addButtonDisabledState(2, BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_soldiers_disabled));
   	   gButtons.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_snipers), null);
   	   gButtons.addButtonDisabledState(3, BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_snipers_disabled));
	   gButtons.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_mines), null);
	   gButtons.addButtonDisabledState(4, BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_mines_disabled));
	   gButtons.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_rockets), null);
	   gButtons.addButtonDisabledState(5, BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_rockets_disabled));
	   // Seeds the HUD counters with the cargo the scenario gave the helicopter.
	   gButtons.initializeUnitsCount(helix.ammoInside, helix.soldiersInside, helix.snipersInside, helix.minesInside, helix.rocketsInside);
	   
	   //Stock buttons init
	   screen2Stock = new ClickableScreenStock(res.getScaleFactor());
	   screen2Stock.addText(context.getString(R.string.supply_depot), 40*res.getScaleFactor(), Color.WHITE, fontArmy);
	   screen2Stock.moveText(0, displayWidth/2-screen2Stock.getTextRect(0).centerX(), 50);
	   screen2Stock.addText(String.valueOf(money)+" $", 70*res.getScaleFactor(), Color.WHITE, fontArmy);
	   screen2Stock.addText(context.getString(R.string.helicopter_space), 30*res.getScaleFactor(), Color.WHITE, fontArmy);
	   screen2Stock.moveText(2, displayWidth/2-screen2Stock.getTextRect(2).centerX(), (int)(displayHeight*0.34));
	   screen2Stock.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_background));
	   screen2Stock.moveBitmap(0, (displayWidth-screen2Stock.getBitmapRect(0).width())/2, (int)(displayHeight*0.37));
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_ok), 
	      		                         BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_ok_over));
	   screen2Stock.moveButton(0, screen2Stock.getBitmapRect(0).right, screen2Stock.getBitmapRect(0).top+(screen2Stock.getBitmapRect(0).height()-screen2Stock.getButtonRect(0).height())/2);
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_bin),
  		                         BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_bin_over));
	   screen2Stock.moveButton(1, screen2Stock.getBitmapRect(0).left-screen2Stock.getButtonRect(1).width(), screen2Stock.getBitmapRect(0).top+(screen2Stock.getBitmapRect(0).height()-screen2Stock.getButtonRect(1).height())/2);	   
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_ammo),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_ammo_over));
	   screen2Stock.addButtonDisabledState(2, BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_ammo_disabled));	   
	   // The first row is placed around the display centre in widths of button 2. With a
	   // 1280-pixel display and 100-pixel buttons, ammo starts at 440, soldier at 540, mine at 640
	   // and slot at 740.
	   screen2Stock.moveButton(2, displayWidth/2-screen2Stock.getButtonRect(2).width()*2, screen2Stock.getBitmapRect(0).bottom);
	   screen2Stock.addText("", 23*res.getScaleFactor(), Color.BLACK, null);
	   screen2Stock.texts.get(3).setFontBold();
	   // Price labels sit 55 percent across each button and, using the width again, 42 percent of
	   // the width below the button's top.
	   screen2Stock.moveText(3, (int)(screen2Stock.getButtonRect(2).left+screen2Stock.getButtonRect(2).width()*0.55), (int)(screen2Stock.getButtonRect(2).top+screen2Stock.getButtonRect(2).width()*0.42));
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_soldier),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_soldier_over));
	   screen2Stock.addButtonDisabledState(3, BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_soldier_disabled));
	   screen2Stock.moveButton(3, displayWidth/2-screen2Stock.getButtonRect(2).width(), screen2Stock.getBitmapRect(0).bottom);
	   screen2Stock.addText("", 23*res.getScaleFactor(), Color.BLACK, null);
	   screen2Stock.texts.get(4).setFontBold();
	   screen2Stock.moveText(4, (int)(screen2Stock.getButtonRect(3).left+screen2Stock.getButtonRect(3).width()*0.55), (int)(screen2Stock.getButtonRect(3).top+screen2Stock.getButtonRect(3).width()*0.42));
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_mine),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_mine_over));
	   screen2Stock.addButtonDisabledState(4, BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_mine_disabled));
	   screen2Stock.moveButton(4, displayWidth/2, screen2Stock.getBitmapRect(0).bottom);	   
	   screen2Stock.addText("", 23*res.getScaleFactor(), Color.BLACK, null);
	   screen2Stock.texts.get(5).setFontBold();
	   screen2Stock.moveText(5, (int)(screen2Stock.getButtonRect(4).left+screen2Stock.getButtonRect(4).width()*0.55), (int)(screen2Stock.getButtonRect(4).top+screen2Stock.getButtonRect(4).width()*0.42));
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_slot),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_slot_over));
	   screen2Stock.addButtonDisabledState(5, BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_slot_disabled));
	   screen2Stock.moveButton(5, displayWidth/2+screen2Stock.getButtonRect(2).width(), screen2Stock.getBitmapRect(0).bottom);
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_sniper),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_sniper_over));
	   screen2Stock.addButtonDisabledState(6, BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_sniper_disabled));
	   // Second row: the sniper button goes under the soldier button and the rocket button under
	   // the mine button.
	   screen2Stock.moveButton(6, displayWidth/2-screen2Stock.getButtonRect(2).width(), screen2Stock.getButtonRect(3).bottom);
	   screen2Stock.addText("", 23*res.getScaleFactor(), Color.BLACK, null);
	   screen2Stock.texts.get(6).setFontBold();
	   screen2Stock.moveText(6, (int)(screen2Stock.getButtonRect(6).left+screen2Stock.getButtonRect(6).width()*0.55), (int)(screen2Stock.getButtonRect(6).top+screen2Stock.getButtonRect(6).width()*0.42));
	   screen2Stock.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_rocket),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_rocket_over));
	   screen2Stock.addButtonDisabledState(7, BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_buy_rocket_disabled));
	   screen2Stock.moveButton(7, displayWidth/2, screen2Stock.getButtonRect(3).bottom);	   
	   screen2Stock.addText("", 23*res.getScaleFactor(), Color.BLACK, null);
	   screen2Stock.texts.get(7).setFontBold();
	   screen2Stock.moveText(7, (int)(screen2Stock.getButtonRect(7).left+screen2Stock.getButtonRect(7).width()*0.55), (int)(screen2Stock.getButtonRect(7).top+screen2Stock.getButtonRect(7).width()*0.42));

	   // Cargo slot images in the order empty, ammo, soldier, sniper, mine, rocket.
	   screen2Stock.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_empty));
	   screen2Stock.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_ammo));
	   screen2Stock.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_soldier));
   	   screen2Stock.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_sniper));
	   screen2Stock.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_mine));
	   screen2Stock.addSymbol(BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_rocket));
	    
	   //win screen
	   screen3Win = new ClickableScreen(res.getScaleFactor());
	   // Only difficulties 1, 2 and 3 add an image, and bitmap 0 is positioned on the next line,
	   // so difficultyLevel is expected to be one of them.
	   if(difficultyLevel == 1) screen3Win.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.end_info_win_easy));
	   if(difficultyLevel == 2) screen3Win.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.end_info_win_normal));
	   if(difficultyLevel == 3) screen3Win.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.end_info_win_hard));
	   screen3Win.moveBitmap(0, (displayWidth-screen3Win.getBitmapRect(0).width())/2, (int)(displayHeight*0.1));
	   screen3Win.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
	   // The continue button sits 5 percent of display height below the result image; the loss
	   // screen uses the same layout.
	   screen3Win.moveButton(0, (displayWidth-screen3Win.getButtonRect(0).width())/2, (int)(displayHeight*0.05+screen3Win.getBitmapRect(0).bottom));
	   
	   //loose screen
	   screen4Loose = new ClickableScreen(res.getScaleFactor());
	   screen4Loose.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.end_info_loose));
	   screen4Loose.moveBitmap(0, (displayWidth-screen4Loose.getBitmapRect(0).width())/2, (int)(displayHeight*0.1));
	   screen4Loose.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
	   screen4Loose.moveButton(0, (displayWidth-screen4Loose.getButtonRect(0).width())/2, (int)(displayHeight*0.05+screen4Loose.getBitmapRect(0).bottom));
	   
	   //pause screen
	   screen5Pause = new ClickableScreen(res.getScaleFactor());
	   screen5Pause.addText(context.getString(R.string.game_paused), 30, Color.WHITE, fontArmy);
	   screen5Pause.moveText(0, displayWidth/2-screen5Pause.getTextRect(0).centerX(), (int)(displayHeight*0.35));
	   screen5Pause.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
	   screen5Pause.moveButton(0, (displayWidth-screen5Pause.getButtonRect(0).width())/2, (int)(displayHeight*0.55));

	   //level end
	   screen6LevelEnd = new ClickableScreenLevelEnd(res.getScaleFactor(), displayWidth, displayHeight);
	   screen6LevelEnd.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
               BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
	   // Nine labels in the order handed to the level-end screen: level, completed, money and
	   // score, then the time, alive, money, HQ and total bonus lines.
	   String[] levelEndLabels = new String[9];
	   levelEndLabels[0] = context.getString(R.string.level);
	   levelEndLabels[1] = context.getString(R.string.completed);
	   levelEndLabels[2] = context.getString(R.string.money);
	   levelEndLabels[3] = context.getString(R.string.score);
	   levelEndLabels[4] = context.getString(R.string.levelend_time_bonus);
	   levelEndLabels[5] = context.getString(R.string.levelend_alive_bonus);
	   levelEndLabels[6] = context.getString(R.string.levelend_money_bonus);
	   levelEndLabels[7] = context.getString(R.string.levelend_hq_bonus);
	   levelEndLabels[8] = context.getString(R.string.levelend_total_bonus);
	   screen6LevelEnd.initializeStrings(levelEndLabels, fontArmy);
	   
	   // Level 0 settings. levelTimeLimit starts as the scenario's bonus alone and is recomputed
	   // at each level end.
	   level = 0;
	   levelEnemyCount = scenario.getLevelEnemyCount(level);
	   levelCommandoCount = scenario.getLevelCommandoCount(level);
	   levelEnemyAtOnce = scenario.getLevelEnemyAtOnce(level);
	   levelTimeLimit = scenario.getLevelTimeBonus(level);
	   unitLimitsForLevel = scenario.getScenarioUnitLimits();
	   
	   //help screen
	   screen0Intro = showHelpScreen(hlpScreenNumber);
    }
	/**
	 * Stamps a randomly rotated and scaled blood mark permanently into map bitmap 0, with its
	 * top-left corner at map point (x, y). Rotation is 0 to 360 degrees, and each axis is scaled
	 * independently by 0.75 to 1.25 around the image centre. Each pixel is blended by the mark's
	 * alpha as out = a*mark + (1-a)*map; for example, alpha 128 with mark red 200 and map red 100
	 * gives about 150. Written pixels are opaque, and the bounds test skips column 0, row 0 and
	 * anything past the map edge.
	 */
	private void copyBloodToBackground(int x, int y)
	{
		Random generator = new Random();
		Bitmap bmp =res.getBitmapByName("soldier_dead");
		Matrix matrix = new Matrix();
		matrix.setRotate(generator.nextFloat()*360, bmp.getWidth()/2, bmp.getHeight()/2);
		matrix.postScale(0.75f+generator.nextFloat()*0.5f, 0.75f+generator.nextFloat()*0.5f, bmp.getWidth()/2, bmp.getHeight()/2);
		// The transformed copy can be larger than the source, since rotation widens its bounds,
		// and filtering smooths the result.
		Bitmap bmpMod = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		for(int j=0;j<bmpMod.getHeight();j++)
		{
			for(int k=0;k<bmpMod.getWidth();k++)
			{
				if(x+k>0 && x+k<res.getBitmapById(0).getWidth() && y+j>0 && y+j<res.getBitmapById(0).getHeight())
				{
					int pixelSoldier = bmpMod.getPixel(k, j);
					int pixelBckg = res.getBitmapById(0).getPixel(x+k, y+j);
					int red = (int)((1.0f*Color.alpha(pixelSoldier)/255.0f)*Color.red(pixelSoldier)+(1.0f-1.0f*Color.alpha(pixelSoldier)/255.0f)*Color.red(pixelBckg));
					int green = (int)((1.0f*Color.alpha(pixelSoldier)/255.0f)*Color.green(pixelSoldier)+(1.0f-1.0f*Color.alpha(pixelSoldier)/255.0f)*Color.green(pixelBckg));
					int blue = (int)((1.0f*Color.alpha(pixelSoldier)/255.0f)*Color.blue(pixelSoldier)+(1.0f-1.0f*Color.alpha(pixelSoldier)/255.0f)*Color.blue(pixelBckg));
					res.getBitmapById(0).setPixel(x+k, y+j, Color.rgb(red, green, blue));
				}
			}
		}
	}
	private int resIntScenario;
	private int resIntBackground;
	Typeface fontArmy;
	private Paint paintTextArmy;
	/**
	 * Spawns one enemy at the level's spawn point and sends it to a random map point. Type 1 is a
	 * standard enemy, type 2 a commando, and any other value adds nothing. Random.nextInt needs a
	 * positive bound, so the playground size must be above zero.
	 */
	private void addNewEnemy(int type)
	{
		if(type==1)
		{
		  UnitEnemyStandard stdEnemy = new UnitEnemyStandard(res);
		  stdEnemy.setPosition(scenario.getLevelNewEnemyPosX(level), scenario.getLevelNewEnemyPosY(level));
	      Random generator = new Random();
	      int finalX = generator.nextInt(playGroundWidth);
	      int finalY = generator.nextInt(playGroundHeight);
	      stdEnemy.moveTo(finalX, finalY);//random destination
   		  enemies.add(stdEnemy);
		}
		if(type==2)
		{
			UnitEnemyCommando comm = new UnitEnemyCommando(res);
			comm.setPosition(scenario.getLevelNewEnemyPosX(level), scenario.getLevelNewEnemyPosY(level));
		    Random generator = new Random();
		    int finalX = generator.nextInt(playGroundWidth);
		    int finalY = generator.nextInt(playGroundHeight);
		    comm.moveTo(finalX, finalY);//random destination
		    enemies.add(comm);
		}
	}
	public Boolean getPlayGroundStopped()
	{
		return gameStopped;
	}
	/**
	 * Runs one simulation tick. Once the last level is passed while playing, it switches to the
	 * win screen and does nothing else. Otherwise the helicopter and scroll always update, even on
	 * overlay screens. Units, spawning and combat run only while playing, while the level-end
	 * check, level clock and audio run every tick.
	 */
	public void doAllActions()
	{
		if(initDone == true)
		{
		  // level counts finished levels, so reaching getLevelsCount means every level is done.
		  if(level >=scenario.getLevelsCount() && gameScreenState == 1)
		  {
			  setGameState(3);
		  }
		  else
		  {
	       countDead = 0;
		   // Cleared before doMovement, so the value sent to audio at the end of the tick covers
		   // this tick only.
		   helix.recentlyFire = 0;
	       helix.doMovement();
	       // The background scrolls to follow the helicopter, and the new offsets are then pushed
	       // to every unit below.
	       bckg.doMovementByHelix(helix.getPositionX(), helix.getPositionY()); 
	       offsetX = bckg.getOffsetX();
	       offsetY = bckg.getOffsetY();
	       helix.setOffset(offsetX, offsetY);
	       // Starts with the soldiers and snipers still aboard the helicopter. Bunker garrisons
	       // and field units are added below, and the total feeds the level-end alive bonus.
	       int ownUnitsAlive = helix.soldiersInside+helix.snipersInside;
	       if(gameStopped ==  false)
	       {
	    	//help vars for randoms:
	   	    Random generator = new Random();
            // countGun collects shots from enemies, bunkers, soldiers and snipers this tick.
            countGun = 0;
            countScream = 0;
            for(int i=0; i<unitMines.size(); i++)
            {
            	if(unitMines.get(i)!=null) 
            	{
            		unitMines.get(i).setOffset(offsetX, offsetY);
            		unitMines.get(i).doMineWork(enemies);
            		// The countdown sound plays at mine phase 2, and the explosion sound plays
            		// when the phase equals timeToExplode.
            		if(unitMines.get(i).exploding && unitMines.get(i).minePhase == 2)
            		{
            			audio.playMineCountDown();
            		}
            		if(unitMines.get(i).exploding && unitMines.get(i).minePhase == unitMines.get(i).timeToExplode)
            		{
            			audio.playMineExplosion();
            		}
            		if(unitMines.get(i).isUnitAlive() == false)
            		{
            			unitMines.set(i, null);
            		}
            	}	
            }            

            // The explosion sound plays at explosion phase 1. A spent rocket is cleared so the
            // rocket button can launch another.
            if(unitRocket != null)
            {
    			unitRocket.setOffset(offsetX, offsetY);
    			unitRocket.doRocketWork(enemies);
    			if(unitRocket.exploding && unitRocket.explosionPhase == 1)
    			{
    				audio.playRocketExplosion();
    			}
    			if(unitRocket.isUnitAlive()==false)
    			{
    				unitRocket = null;
    			}
            }
	        //parachutes
            if(unitParachutes.size()>0)
            {
      	      // Tracks whether any parachute entry is still non-null. If all are null, the list is
      	      // replaced by an empty one so it does not keep growing across drops.
      	      Boolean parachutesFalling = false;
              for(int i = 0; i < unitParachutes.size(); i++)
              {
       	    	  if(unitParachutes.get(i)!=null) 
       	    	  {
       	    		  parachutesFalling = true;
       	    	      unitParachutes.get(i).setOffset(offsetX, offsetY);
       		          unitParachutes.get(i).doFalling();
       		          // A landed parachute becomes a standard enemy at its landing point, with no
       		          // moveTo call, unlike spawned enemies. It joins enemies and so counts toward
       		          // levelEnemyCount.
       		          if(unitParachutes.get(i).isUnitAlive() == false)
       		          {
       		    		  UnitEnemyStandard enemy = new UnitEnemyStandard(res);
       		    		  enemy.setPosition(unitParachutes.get(i).posX, unitParachutes.get(i).posY);		    		  
       		    		  enemies.add(enemy);
       		    		  unitParachutes.set(i, null);
       		          }
       	    	  }
              }
              if(parachutesFalling == false) unitParachutes = new ArrayList<UnitParachute>();
            }

            if(airDrop != null)
            {
           	  airDrop.setOffset(offsetX, offsetY);	
              airDrop.doPlaneWork();
              // On each deploying tick a parachute is added. It is given the plane's position and
              // the ground mask to work out where it comes down.
              if(airDrop.deployingUnit())
              {
           	     UnitParachute para = new UnitParachute(res);
           	     para.dropParachuteTo(airDrop.posX, airDrop.posY, groundMask, mask_pixels, ground_mask_x, ground_mask_y);
           	     para.setOffset(offsetX, offsetY);
           	     unitParachutes.add(para);
              }

              if(airDrop.isUnitAlive() == false)
              {
           	     airDrop = null;
              }
        	 }
        	 else
        	 {
        		 // Asks the scenario for a plane due at this one-based level and tick. Null means
        		 // none is due yet, so the call repeats on later ticks.
        		 airDrop = scenario.getAirDrop(level+1, levelTime, offsetX, offsetY);
        		 if(airDrop!=null) airDrop.setOffset(offsetX, offsetY);
        	 }
        	 //adding new enemy
        	 if(levelWaitingTimeCounter == 0 && enemiesAlive < levelEnemyAtOnce && enemies.size() < levelEnemyCount)
        	 {
        		 // A 1-in-10 chance per eligible tick, so on average one spawn every 10 ticks.
        		 if(generator.nextInt(10)==5)
        		 {
        			 // Commando odds are 1 / max(1, remaining / commandos left), using integer
        			 // division. With 20 total, 5 spawned and 3 commandos left, 15/3 = 5 gives a
        			 // 1-in-5 chance. When fewer than twice as many spawns remain as commandos,
        			 // for example 2 remaining with 3 left, the bound is 1 and a commando is
        			 // certain. The count check runs first, so the division never sees zero.
        			 if(levelCommandoCount > 0 &&  levelEnemyCount-enemies.size() > 0 && generator.nextInt(Math.max(1, (levelEnemyCount-enemies.size())/levelCommandoCount))==0)
        			 {
        				 levelCommandoCount = levelCommandoCount - 1; 
            			 addNewEnemy(2);
        			 }
        			 else addNewEnemy(1);
        		 }
        	 }
              
		     // Recounted from scratch each playing tick.
		     enemiesAlive = 0;

	    	 for(int i=0; i < enemies.size(); i++)
	    	 {
	    	   // An alive enemy either keeps walking, checked against the ground mask, or, when
	    	   // stopped, chooses a new move given the playground size and the own units list. Its
	    	   // shot and hit flags are summed into the gun and scream counts.
	    	   if(enemies.get(i)!= null && enemies.get(i).isUnitAlive() == true) 
	           {
	    		 enemiesAlive ++;
	    		 enemies.get(i).clearSounds();
	    	     if(enemies.get(i)!=null) 
                 {
		    	   if(enemies.get(i).unitMoving() == true) 
		    	   {
		    	      if(enemies.get(i) instanceof UnitEnemyStandard)
		    	    	  ((UnitEnemyStandard)enemies.get(i)).tryMoving(groundMask, mask_pixels, ground_mask_x, ground_mask_y);
		    	      if(enemies.get(i) instanceof UnitEnemyCommando)
		    	    	  ((UnitEnemyCommando)enemies.get(i)).tryMoving(groundMask, mask_pixels, ground_mask_x, ground_mask_y);
		    	   }
		    	   else
		    	   {
		    	      if(enemies.get(i) instanceof UnitEnemyStandard)
			    	    ((UnitEnemyStandard)enemies.get(i)).decideNextMove(playGroundWidth, playGroundHeight, ownUnits);
			    	  if(enemies.get(i) instanceof UnitEnemyCommando)
			    	    ((UnitEnemyCommando)enemies.get(i)).decideNextMove(playGroundWidth, playGroundHeight, ownUnits);
		    	   }
                 } 
	    	     countGun += enemies.get(i).recentlyFire;
	    	     countScream += enemies.get(i).recentlyShooted;
	    	     enemies.get(i).setOffset(offsetX, offsetY);
	           }
	           else
	           {
	        	  // A dead enemy is handled once: score gets its points, money grows by 7, blood
	        	  // is stamped, and the slot becomes null so it is not counted again. The slot
	        	  // stays in the list, which keeps enemies.size() as the spawned count.
	        	  if(enemies.get(i)!=null)
	        	  {
	        	    score += enemies.get(i).scorePoints;
	        	    money += 7;
	        	    copyBloodToBackground(enemies.get(i).posX, enemies.get(i).posY);
	    	        enemies.set(i, null);
	    	        countDead ++;
	        	  }
	           }
	    	 }
	    	 for(int i=0; i< ownUnits.size(); i++)
	    	 {
	    	   if(ownUnits.get(i)!=null) 
	           {
	    		 // The HQ sets the helipad touch zone. Its left edge is the HQ's screen x, its top
	    		 // is 37 percent down the HQ image, and it is a square with sides of 22 percent of
	    		 // the image width. For example, a 400 by 300 image at map (1000, 500) with offset
	    		 // (600, 200) gives left 400, top 411 and side 88.
	    		 if(ownUnits.get(i) instanceof UnitHQ)
	    		 {
	    			 UnitHQ hq = (UnitHQ)ownUnits.get(i);
	    			  hq.setOffset(offsetX, offsetY);	
	                  float baseImgWidth = res.getBitmapById(hq.bmpHQ1Id).getWidth();
	                  rectButtonClickableHeliportBase.left = hq.posX-offsetX;
	                  rectButtonClickableHeliportBase.top = (int)(hq.posY-offsetY + res.getBitmapById(hq.bmpHQ1Id).getHeight()*0.37);
	                  rectButtonClickableHeliportBase.right = rectButtonClickableHeliportBase.left + (int)(baseImgWidth*0.22);
	                  rectButtonClickableHeliportBase.bottom = rectButtonClickableHeliportBase.top + (int)(baseImgWidth*0.22);
	                  
		    		  // A destroyed HQ switches to the loss screen, and the rest of this tick
		    		  // still runs.
		    		  if(hq.isUnitAlive()== false)
		    			  setGameState(4);
		    		  // The alert plays once per hit because the flag is reset right after.
		    		  if(hq.recentlyShooted == 1) 
		    		  {
		    			  audio.playAllert();
		    			  hq.recentlyShooted = 0;
		    		  }
	    		 } 
	    		 ownUnits.get(i).clearSounds();
		    	 ownUnits.get(i).setOffset(offsetX, offsetY);	    	     
		    	 
		    	 if(ownUnits.get(i) instanceof UnitBunker)
		    	 {
		    		 // A bunker's garrison counts toward the alive units, and the bunker shoots at
		    		 // the nearest enemy each tick.
		    		 ownUnitsAlive += ((UnitBunker)ownUnits.get(i)).soldiersInside;
		    		 ((UnitBunker)ownUnits.get(i)).findNearestEnemyAndShootHim(enemies);
		    		 if(((UnitBunker)ownUnits.get(i)).recentlyFire==1)  countGun++;
		    	 }
		    	 // A soldier only looks for a new target when not already shooting. A dead soldier
		    	 // passes the ground mask to clearGround, stamps blood, leaves a null slot and
		    	 // counts as a death this tick.
		    	 if(ownUnits.get(i) instanceof UnitOwnSoldier)
		    	 {
		    		 ownUnitsAlive++;
		    		 UnitOwnSoldier soldier = ((UnitOwnSoldier)ownUnits.get(i));
		    		 if(soldier.isUnitShooting() == false)
		    			 soldier.findNearestEnemyAndShootHim(enemies);
		    		 if(soldier.recentlyFire==1)  countGun++;
		    		 if(soldier.isUnitAlive()==false)
		    		 { 
		    			 soldier.clearGround(groundMask, mask_pixels);
	        	         copyBloodToBackground(ownUnits.get(i).posX, ownUnits.get(i).posY);
		    		     ownUnits.set(i,null);
		    		     countDead++;
		    		 }
		    	 }
		    	 // Snipers follow the same rules as soldiers.
		    	 if(ownUnits.get(i) instanceof UnitOwnSniper)
		    	 {
		    		 ownUnitsAlive++;
		    		 UnitOwnSniper sniper = ((UnitOwnSniper)ownUnits.get(i));
		    		 if(sniper.isUnitShooting() == false)
		    			 sniper.findNearestEnemyAndShootHim(enemies);
		    		 if(sniper.recentlyFire==1)  countGun++;
		    		 if(sniper.isUnitAlive()==false)
		    		 { 
		    			 sniper.clearGround(groundMask, mask_pixels);
	        	         copyBloodToBackground(ownUnits.get(i).posX, ownUnits.get(i).posY);
		    		     ownUnits.set(i,null);
		    		     countDead++;
		    		 }
		    	 }
	           }
	    	 }
	    	 
	    	 //check if heli is landed:
	    	 if(helix.isHelixLanded() == true)
	    	 {
	    		setGameState(2);
	    		screen2Stock.setHelixStatus(money, helix.slots, helix.ammoInside, helix.soldiersInside, helix.snipersInside, 
	    				helix.minesInside, helix.rocketsInside);
	    		audio.setViewStorage();
	    	 }
	       }
	       
	       //level success
	       if(enemiesAlive==0 && enemies.size() >= levelEnemyCount)
	       {
			   levelTimeLimit = levelEnemyCount*70 + scenario.getLevelTimeBonus(level); 
			   // HQ lives are read from index 0, which initAllVariables reserves for the HQ.
			   screen6LevelEnd.setValues(level+1, difficultyLevel, ownUnitsAlive, money, ownUnits.get(0).lives, levelTime, levelTimeLimit);
			   
			   setGameState(6); //level end
			   score += screen6LevelEnd.getBonusScore();
			   money += screen6LevelEnd.getBonusMoney();
			   level = level + 1;
			   levelWaitingTimeCounter = 200;
			   levelTime = 0;
		       unitParachutes = new ArrayList<UnitParachute>();
		       // A fresh list drops the last level's nulls, so enemies.size() counts from zero
		       // again.
		       enemies = new ArrayList<AbstractUnit>();
	    	    
			   levelEnemyCount = scenario.getLevelEnemyCount(level);
			   levelCommandoCount = scenario.getLevelCommandoCount(level);
			   levelEnemyAtOnce = scenario.getLevelEnemyAtOnce(level);
	       }
	       // The level clock only runs during play and once the countdown is over.
	       if(levelWaitingTimeCounter==0 && gameStopped==false)
	       {
	    	   levelTime++;
	       }
	       
	       //play all sounds:
	       audio.setScreenState(gameScreenState);
	       audio.setShootNumber(countGun);
	       audio.setKilledNumber(countDead);
	       audio.setShootHeligun(helix.recentlyFire);
		   audio.playFx();
	       // gunsTimeCounter holds at the limit while shooting continues, then counts down by one
	       // per tick.
	       if(countGun>0 && gameStopped == false)
	       {
	          gunsTimeCounter = gunsTimeCounterLimit;
	       }
	       gunsTimeCounter--;
          }
		}
	}
	/**
	 * Builds tutorial page scrNumber, from 1 to 4, or returns null for any other number, which
	 * setClickedXY treats as the end of the tutorial. Each page has a button 0, text blocks on
	 * black backgrounds placed by fractions of the display, HUD button images near the corners
	 * where the HUD shows them, and arrows from the text toward them. moveBitmap and moveTextBlock
	 * indexes follow the order in which items were added, so inserting an item shifts every later
	 * index.
	 */
	private ClickableScreen showHelpScreen(int scrNumber)
	{
		ClickableScreen screenHelp = new ClickableScreen(res.getScaleFactor());
			int leftPadding = (int)(15.0f*res.getScaleFactor());
			if(scrNumber==1)
			{
				screenHelp.drawTextBlockFirst(true);
		        screenHelp.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
	               BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
		        screenHelp.moveButton(0, (int)(displayWidth*0.18), (int)(displayHeight*0.08));

		        screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_picture1));
		        screenHelp.moveBitmap(0, (int)(displayWidth*0.69), screenHelp.getButtonRect(0).top);

		        screenHelp.addTextBlock(context.getString(R.string.help_move),
	 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.63));                
		        screenHelp.setTextBlockBackground(0, Color.BLACK, (int)(15.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(0, (int)(displayWidth*0.2), (int)(displayHeight*0.33));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right));
	            // The right arrow straddles the right edge of text block 0 and is centred on it
	            // vertically. With the block's right at 800, top at 300 and height 100, and a 60
	            // by 40 arrow, it lands at (770, 330).
	            screenHelp.moveBitmap(1, screenHelp.getTextBlockRect(0).right-screenHelp.getBitmapRect(1).width()/2, 
	                                 screenHelp.getTextBlockRect(0).top+screenHelp.getTextBlockRect(0).height()/2-screenHelp.getBitmapRect(1).height()/2);
	            
		        screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_heliport));
		        screenHelp.moveBitmap(2, displayWidth-screenHelp.getBitmapRect(2).width()-leftPadding, 
		        		                     displayHeight-screenHelp.getBitmapRect(2).height()-leftPadding);

		        screenHelp.addTextBlock(context.getString(R.string.help_helipad),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.75));                
		        screenHelp.setTextBlockBackground(1, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(1, (int)(displayWidth*0.2), (int)(displayHeight*0.48));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_down));
	            screenHelp.moveBitmap(3, screenHelp.getTextBlockRect(1).right-screenHelp.getBitmapRect(3).width(), 
	            		                 screenHelp.getTextBlockRect(1).bottom-screenHelp.getBitmapRect(3).height()/2);
	            
		        screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_mines));
		        // The mine button image sits one button height above the gun button image placed
		        // further down.
		        screenHelp.moveBitmap(4, leftPadding, 
                        displayHeight-screenHelp.getBitmapRect(4).height()*2-leftPadding);

		        screenHelp.addTextBlock(context.getString(R.string.help_mine),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.6));                
		        screenHelp.setTextBlockBackground(2, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(2, (int)(displayWidth*0.2), (int)(displayHeight*0.70));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left));
	            // A left arrow starts two thirds of its width left of the block, so one third
	            // overlaps the block's left edge.
	            screenHelp.moveBitmap(5, screenHelp.getTextBlockRect(2).left-screenHelp.getBitmapRect(5).width()*2/3, 
	            		                 screenHelp.getTextBlockRect(2).top+screenHelp.getTextBlockRect(2).height()/2-screenHelp.getBitmapRect(5).height()/2);

		        screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_shoots));
		        screenHelp.moveBitmap(6, leftPadding, 
                        displayHeight-screenHelp.getBitmapRect(6).height()-leftPadding);
		        
		        screenHelp.addTextBlock(context.getString(R.string.help_gun),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.6));                
		        screenHelp.setTextBlockBackground(3, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(3, (int)(displayWidth*0.2), (int)(displayHeight*0.85));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left));
	            screenHelp.moveBitmap(7, screenHelp.getTextBlockRect(3).left-screenHelp.getBitmapRect(7).width()*2/3, 
	            		                 screenHelp.getTextBlockRect(3).top+screenHelp.getTextBlockRect(3).height()/2-screenHelp.getBitmapRect(7).height()/2);

			}
			else if(scrNumber==2)
			{
		        // Pages 2 to 4 start from a new screen and centre their button horizontally.
		        screenHelp = new ClickableScreen(res.getScaleFactor());
		        screenHelp.drawTextBlockFirst(true);
		        screenHelp.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
	                BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
		        screenHelp.moveButton(0, (displayWidth-screenHelp.getButtonRect(0).width())/2, (int)(displayHeight*0.08));	
		        
		        screenHelp.addTextBlock(context.getString(R.string.help_soldiers),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.55));                
		        screenHelp.setTextBlockBackground(0, Color.BLACK, (int)(15.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(0, (int)(displayWidth*0.2), (int)(displayHeight*0.33));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldier1phase0));
	            // The unit picture sits 1.5 image widths in from the block's right edge.
	            screenHelp.moveBitmap(0, screenHelp.getTextBlockRect(0).right-(int)(1.5*screenHelp.getBitmapRect(0).width()), screenHelp.getTextBlockRect(0).top+screenHelp.getBitmapRect(0).height()/2);

	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bunker1_4));
	            screenHelp.moveBitmap(1, (int)(displayWidth*0.80), (int)(displayHeight*0.20));
	            screenHelp.addTextBlock(context.getString(R.string.help_bunker),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.7));                
		        screenHelp.setTextBlockBackground(1, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(1, (int)(displayWidth*0.2), (int)(displayHeight*0.55));	            
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up));
	            screenHelp.moveBitmap(2, screenHelp.getTextBlockRect(1).right-screenHelp.getBitmapRect(2).width(), screenHelp.getTextBlockRect(1).top-screenHelp.getBitmapRect(2).height()/2);
	            
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_soldiers));
	            screenHelp.moveBitmap(3, leftPadding, displayHeight-screenHelp.getBitmapRect(3).height()-leftPadding);
	            screenHelp.addTextBlock(context.getString(R.string.help_soldiers_deploy),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.7));                
		        screenHelp.setTextBlockBackground(2, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(2, (int)(displayWidth*0.2), (int)(displayHeight*0.85));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left));
	            screenHelp.moveBitmap(4, screenHelp.getTextBlockRect(2).left-screenHelp.getBitmapRect(4).width()*2/3, 
	            		             screenHelp.getTextBlockRect(2).top+screenHelp.getTextBlockRect(2).height()/2-screenHelp.getBitmapRect(4).height()/2);		        
	            
			}
			else if(scrNumber==3)
			{
				screenHelp = new ClickableScreen(res.getScaleFactor());
				screenHelp.drawTextBlockFirst(true);
		        screenHelp.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_1),
	                BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_continue_2));
		        screenHelp.moveButton(0, (displayWidth-screenHelp.getButtonRect(0).width())/2, (int)(displayHeight*0.15));
		        
		        screenHelp.addTextBlock(context.getString(R.string.help_snipers),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.7));                
		        screenHelp.setTextBlockBackground(0, Color.BLACK, (int)(15.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(0, (int)(displayWidth*0.2), (int)(displayHeight*0.50));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.soldiersniper));
	            screenHelp.moveBitmap(0, screenHelp.getTextBlockRect(0).right-(int)(1.5*screenHelp.getBitmapRect(0).width()), screenHelp.getTextBlockRect(0).top+screenHelp.getBitmapRect(0).height()/2);

	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_snipers));
	            screenHelp.moveBitmap(1, leftPadding, displayHeight-screenHelp.getBitmapRect(1).height()-leftPadding);
	            screenHelp.addTextBlock(context.getString(R.string.help_snipers_deploy),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.7));                
		        screenHelp.setTextBlockBackground(1, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(1, (int)(displayWidth*0.2), (int)(displayHeight*0.85));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left));
	            screenHelp.moveBitmap(2, screenHelp.getTextBlockRect(1).left-screenHelp.getBitmapRect(2).width()*2/3, 
	            		             screenHelp.getTextBlockRect(1).top+screenHelp.getTextBlockRect(1).height()/2-screenHelp.getBitmapRect(2).height()/2);		        
	            
			}
			else if(scrNumber==4)
			{
				screenHelp = new ClickableScreen(res.getScaleFactor());
				screenHelp.drawTextBlockFirst(true);
		        // The last page shows a start button. As button 0 it still advances to page 5,
		        // which does not exist, so play begins.
		        screenHelp.addButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.startinfo_start),
	                BitmapFactory.decodeResource(context.getResources(), R.drawable.startinfo_start_over));
		        screenHelp.moveButton(0, (displayWidth-screenHelp.getButtonRect(0).width())/2, (int)(displayHeight*0.25));
			        
		        screenHelp.addTextBlock(context.getString(R.string.help_rockets),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.7));                
		        screenHelp.setTextBlockBackground(0, Color.BLACK, (int)(15.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(0, (int)(displayWidth*0.2), (int)(displayHeight*0.6));
	            
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tutorial_picture2));
	            screenHelp.moveBitmap(0, screenHelp.getTextBlockRect(0).right-(int)(1.1*screenHelp.getBitmapRect(0).width()), screenHelp.getTextBlockRect(0).top+screenHelp.getTextBlockRect(0).height()/2-screenHelp.getBitmapRect(0).height()/2);

	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_button_rockets));
	            screenHelp.moveBitmap(1, leftPadding, displayHeight-screenHelp.getBitmapRect(1).height()-leftPadding);
	            screenHelp.addTextBlock(context.getString(R.string.help_rockets_fire),
		 				25*screenHelp.getScaleFactor(), Color.WHITE, null, (int)(displayWidth*0.7));                
		        screenHelp.setTextBlockBackground(1, Color.BLACK, (int)(20.0f*res.getScaleFactor()));
	            screenHelp.moveTextBlock(1, (int)(displayWidth*0.2), (int)(displayHeight*0.75));
	            screenHelp.addBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left));
	            screenHelp.moveBitmap(2, screenHelp.getTextBlockRect(1).left-screenHelp.getBitmapRect(2).width()*2/3, 
	            		             screenHelp.getTextBlockRect(1).top+screenHelp.getTextBlockRect(1).height()*2/3-screenHelp.getBitmapRect(2).height()/2);		        
	            
			}
			else
			{
			  screenHelp = null;	
			} 
			return screenHelp;

	}
	
    /**
     * Paints every blocked mask cell as a half-transparent red square, shifted only by the
     * vertical scroll.
     */
    private void drawDebugMask(Canvas canvas)
    {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(127, 255, 0, 0));
		for(int i=0; i<ground_mask_y; i++)
		{
			for(int j=0; j<ground_mask_x; j++)
			{
				if(groundMask[j][i] == 1)canvas.drawRect(mask_pixels*j, i*mask_pixels-offsetY, mask_pixels*(j+1), mask_pixels*(i+1)-offsetY, paint);
			}		
		}        
    }
	
	/**
	 * Draws one frame, or during start-up shows the waiting screen and performs the loading. Game
	 * drawing goes back to front: map, mines, enemies, own units, rocket, parachutes, helicopter,
	 * then the plane over everything, followed by the HUD. When the battle is frozen, a grey veil
	 * and the current state's screen go on top. While playing, the countdown text is drawn and the
	 * countdown advances here, one step per frame.
	 */
	public void doDraw(Canvas canvas)
	{	
	  
	  if(drawInitScreen>=2)        
      {
	  //draw bitmap background:
	   bckg.doDraw(canvas);

	  //draw playground
	  for(int i=0; i<unitMines.size(); i++)
	  {
		  if(unitMines.get(i)!=null) unitMines.get(i).doDraw(canvas);
	  }
	  
	  for(int i=0; i<enemies.size(); i++)
	  {
		  if(enemies.get(i)!=null) enemies.get(i).doDraw(canvas);
	  }
	  
	  for(int i=0; i<ownUnits.size(); i++)
	  {
		  if(ownUnits.get(i)!=null) ownUnits.get(i).doDraw(canvas);
	  }
	  
	  if(unitRocket != null) unitRocket.doDraw(canvas);
	  
	  for(int i = 0; i < unitParachutes.size(); i++)
	  {
		  if(unitParachutes.get(i)!=null) unitParachutes.get(i).doDraw(canvas);
	  }	  
	  helix.doDraw(canvas);
	  if(airDrop!=null) airDrop.doDraw(canvas);

	  //draw buttons
	  gButtons.updateLevel(this.level+1);
	  gButtons.updateMoney(this.money);
	  gButtons.updateScore(this.score);
	  gButtons.updateHqLives(this.ownUnits.get(0).lives);
	  gButtons.updateUnitsCount(helix.ammoInside, helix.soldiersInside, helix.snipersInside, helix.minesInside, helix.rocketsInside);
	  gButtons.setReturningHelix(helix.doingLanding);
	  // The gun and rocket button states follow whether the helicopter is chasing an enemy and
	  // whether a rocket is in flight.
	  if(helix.followEnemy != null)
	  {
		  gButtons.setHelixShooting(true);
	  }
	  else gButtons.setHelixShooting(false);
	  
	  if(unitRocket != null)
	  {
		  gButtons.setRocketLaunching(true);
	  } 
	  else gButtons.setRocketLaunching(false);
	  
	  gButtons.doDraw(canvas);
	  
	  //draw overlay screens:
	  if(gameStopped == true)
	  {
		  canvas.drawBitmap(bmpGrayDesktop, 0, 0, null);
		  if(this.gameScreenState == 0)
		  {
			if(screen0Intro!=null)  
				screen0Intro.doDraw(canvas);
		  }
		  else if(this.gameScreenState == 2)
		  {
			  if(screen2Stock.soundMoneyStart==1) screen2Stock.soundMoneyStart =0;
			  screen2Stock.doDraw(canvas);
		  }
		  else if(this.gameScreenState == 3)
		  {
			  // The final score is laid on the result image at 52 percent across and 50.5 percent
			  // down its displayed area; the loss screen does the same.
			  screen3Win.addText(String.valueOf(score), 40*res.getScaleFactor(), Color.WHITE, fontArmy);
			  screen3Win.moveText(0, (int)(screen3Win.bitmaps.get(0).getDisplayedArea().left+screen3Win.bitmaps.get(0).getDisplayedArea().width()*0.52), 
					                 (int)(screen3Win.bitmaps.get(0).getDisplayedArea().top+screen3Win.bitmaps.get(0).getDisplayedArea().height()*0.505));
			  screen3Win.doDraw(canvas);
		  }
		  else if(this.gameScreenState == 4)
		  {
			  screen4Loose.addText(String.valueOf(score), 40*res.getScaleFactor(), Color.WHITE, fontArmy);
			  screen4Loose.moveText(0, (int)(screen4Loose.bitmaps.get(0).getDisplayedArea().left+screen4Loose.bitmaps.get(0).getDisplayedArea().width()*0.52), 
	                (int)(screen4Loose.bitmaps.get(0).getDisplayedArea().top+screen4Loose.bitmaps.get(0).getDisplayedArea().height()*0.505));			  
			  screen4Loose.doDraw(canvas);
		  }
		  else if(this.gameScreenState == 5)
		  {
			  screen5Pause.doDraw(canvas);
		  }
		  else if(this.gameScreenState == 6)
		  {
			  screen6LevelEnd.doDraw(canvas);
		  }
	  }
	  else
	  {
		 // Seconds are frames / 20, so 200 frames read 10s and 137 read 6s. The red channel
		 // follows sin(levelTime / 5) * 55 + 200, which lies between 145 and 255. The counter
		 // drops by one per drawn frame, so the countdown is paced by the frame rate.
		 if(levelWaitingTimeCounter > 0)
		 {
			 int sec  = levelWaitingTimeCounter/20;
		     float alpha = (float) Math.sin((float)levelTime/5.0f)*55.0f+200.0f;
		     paintTextArmy.setARGB(255, (int)alpha, 50, 50);
		     paintTextArmy.setTextAlign(Paint.Align.CENTER);
		     canvas.drawText(context.getString(R.string.next_attack)+" "+String.valueOf(sec)+"s", displayWidth/2, (float)(displayHeight*0.3), paintTextArmy);
		     levelWaitingTimeCounter = levelWaitingTimeCounter-1;
		 }
	  }
      }
	  else
	  {
		//all resources are created here, and bitmaps drawed:  
		 Bitmap waitingScreen = BitmapFactory.decodeResource(context.getResources(), R.drawable.playground_waiting_screen); 
		 canvas.drawBitmap(waitingScreen, (displayWidth-waitingScreen.getWidth())/2, (displayHeight-waitingScreen.getHeight())/2, null);
		 // Loading happens on the second call, so a frame with the waiting screen has already been
		 // drawn before the slow bitmap decoding begins.
		 if(drawInitScreen == 1)
		 {
	       //all arrays are initialized here:	 
		   initAllVariables();
           
		   // A saved game is read after initAllVariables, so stored values overwrite the fresh
		   // ones; Storage is handed this object to fill. A restored map replaces bitmap 0 and the
		   // HUD counters are reseeded. Play then resumes at once without the tutorial, even when
		   // no file was given.
		   if(loadSavedGame == true)
           {
              Storage storage = new Storage();
              if(fileSavedGame != null)//load the stored game into the fields
              {
            	 storage.loadStoredGameState(fileSavedGame, this);
            	 if(bitmapBackgroundLoaded!=null) res.setBitmap(0, bitmapBackgroundLoaded);
            	 gButtons.initializeUnitsCount(helix.ammoInside, helix.soldiersInside, helix.snipersInside, helix.minesInside, helix.rocketsInside);
              }
              gameScreenState = 1;
              gameStopped = false;
           }			
		   initDone = true;
		 }
		 // Counts 0, 1, 2; from 2 on the game branch above runs instead.
		 drawInitScreen++;
	  }
	}
	
	/**
	 * Routes a touch to the screen for the current state, and ignores touches until loading has
	 * finished. States 0, 2, 3, 4, 5 and 6 have their own screens. Any other state, including
	 * playing, goes to the HUD buttons, and a touch on no button steers the helicopter.
	 */
	public void setClickedXY(int clickedX, int clickedY, MotionEvent event )
	{
		if(drawInitScreen >= 2)
		{
			if(gameScreenState == 0)
			{
                screen0Intro.setClicked(clickedX, clickedY, event);
				// Continue shows the next tutorial page. After page 4 there is none, so play
				// starts.
				if(screen0Intro.getClickedButton() == 0) //continue
				{
					hlpScreenNumber++;
					screen0Intro = showHelpScreen(hlpScreenNumber);
					if(screen0Intro == null) setGameState(1);
				}					
			}
			else if(gameScreenState == 2)
			{
				screen2Stock.setClicked(clickedX, clickedY, event);
				// Buy buttons are 2 to 7 and play the money sound. OK (button 0) writes the
				// depot's money, cargo, slots and limits back, flies the helicopter to 55 percent
				// across and 85 percent down the map, and reseeds the HUD counts.
				if(screen2Stock.getClickedButton()>=2 && screen2Stock.getClickedButton()<=7)
				{
					audio.playMoney();
				}
				if(screen2Stock.getClickedButton() == 0) //continue
				{
					setGameState(1);
					money = screen2Stock.getCountMoney();
					helix.soldiersInside = screen2Stock.getCountSoldiers();
					helix.snipersInside = screen2Stock.getCountSnipers();
					helix.minesInside = screen2Stock.getCountMines();
					helix.rocketsInside = screen2Stock.getCountRockets();
					helix.ammoInside = screen2Stock.getCountAmmo();
					helix.slots = screen2Stock.getCountSlots();
					helix.moveTo((int)(playGroundWidth*0.55), (int)(playGroundHeight*0.85));
					unitLimitsForLevel = screen2Stock.getLimits();
					gButtons.initializeUnitsCount(helix.ammoInside, helix.soldiersInside, helix.snipersInside, helix.minesInside, helix.rocketsInside);
					audio.setViewPlayground();
				}					
			}
			else if(gameScreenState == 3)
			{
				screen3Win.setClicked(clickedX, clickedY, event);
				// After this touch the state is 100, which has no branch of its own here, so later
				// touches fall through to the HUD. showAdwert is set unless the touch hit
				// continue.
				setGameState(100); //prevent false clicking
				if(screen3Win.getClickedButton() == 0) //continue
					showAdwert = false;
				else showAdwert = true;
			}
			else if(gameScreenState == 4)
			{
				screen4Loose.setClicked(clickedX, clickedY, event);
				setGameState(100); //prevent false clicking
				if(screen4Loose.getClickedButton() == 0) //continue
					showAdwert = false;
				else showAdwert = true;
			}
			else if(gameScreenState == 5)
			{
				screen5Pause.setClicked(clickedX, clickedY, event);
				if(screen5Pause.getClickedButton() == 0) //continue
					setGameState(1);
			}
			else if(gameScreenState == 6)
			{
				screen6LevelEnd.setClicked(clickedX, clickedY, event);
				if(screen6LevelEnd.getClickedButton() == 0) //continue
					setGameState(1);
			}
			else
			{
				gButtons.setClicked(clickedX, clickedY, event);
				if(gButtons.getClickedButton() != -1)
				{
					// The heliport button acts on any touch action. It also hands the current
					// purchase limits to the depot as the helicopter heads home.
					if(gButtons.getClickedButton() == 0) //heliport button
					{
						helix.moveToHelipad();
						screen2Stock.setLimits(unitLimitsForLevel);
					}
					// Buttons 1 to 5 act only on ACTION_UP, so one tap fires once, and only when
					// the helicopter carries that item.
					if(gButtons.getClickedButton() == 1 && helix.ammoInside>0 && event.getAction() == MotionEvent.ACTION_UP) //shootings
					{
						helix.followAndShootNearestEnemy(enemies);
					}
					if(gButtons.getClickedButton() == 2 && helix.soldiersInside>0 && event.getAction() == MotionEvent.ACTION_UP) //soldiers
					{
						// A soldier goes into bunker 1 or 2 if the helicopter is over it and the
						// bunker accepts one. Otherwise it is placed below the helicopter if
						// tryToMove finds room on the ground mask. If neither works, nothing is
						// used up.
						UnitBunker bunker1 = (UnitBunker)ownUnits.get(1);
						UnitBunker bunker2 = (UnitBunker)ownUnits.get(2);
						if(bunker1.getPositionRect().contains(helix.posX, helix.posY) && bunker1.addOneSoldier()==true)
						{
							helix.soldiersInside --;
							audio.playAirDrop();
						}
						else if(bunker2.getPositionRect().contains(helix.posX, helix.posY) && bunker2.addOneSoldier()==true)
						{	
							helix.soldiersInside --;
							audio.playAirDrop();
						}
						else
						{
						  UnitOwnSoldier soldier = new UnitOwnSoldier(res);
						  if(soldier.tryToMove(helix.posX, helix.posY, this.groundMask, mask_pixels, ground_mask_x, ground_mask_y))
						  {
							  soldier.setOffset(offsetX, offsetY);
						      ownUnits.add(soldier);
						      helix.soldiersInside --;
						      audio.playAirDrop();
						  }
						}
					}	
					if(gButtons.getClickedButton() == 3 && helix.snipersInside>0 && event.getAction() == MotionEvent.ACTION_UP) //snipers
					{
						// Snipers cannot enter bunkers and are only placed on free ground; a
						// failed placement keeps the sniper aboard.
						UnitOwnSniper sniper = new UnitOwnSniper(res);
						if(sniper.tryToMove(helix.posX, helix.posY, this.groundMask, mask_pixels, ground_mask_x, ground_mask_y))
						{
							sniper.setOffset(offsetX, offsetY);
							ownUnits.add(sniper);
							helix.snipersInside --;
							audio.playAirDrop();
						}
					}					
					if(gButtons.getClickedButton() == 4 && helix.minesInside>0 && event.getAction() == MotionEvent.ACTION_UP) //mines
					{
						// A mine is likewise used up only when its placement on the mask succeeds.
						UnitMine mine = new UnitMine(res);
						if(mine.tryMoveTo(helix.posX, helix.posY, this.groundMask, mask_pixels, ground_mask_x, ground_mask_y))
						{
						  mine.setOffset(offsetX, offsetY);
						  unitMines.add(mine);
						  helix.minesInside --;
						  audio.playAirDrop();
						}
					}
					// Only one rocket can be in flight, since unitRocket must be null. It flies
					// from the bottom center of the playground to the spot under the helicopter.
					if(gButtons.getClickedButton() == 5 && helix.rocketsInside>0 && event.getAction() == MotionEvent.ACTION_UP && unitRocket == null) //rockets
					{
						unitRocket = new UnitRocket(res);
						unitRocket.launchRocketTo(helix.posX, helix.posY, playGroundWidth/2, playGroundHeight);
						unitRocket.setOffset(offsetX, offsetY);
						helix.rocketsInside--;
						audio.playRocketStart();
					}		
				}
				else
				{
					// A touch away from the buttons is a screen point, and adding the scroll
					// offset turns it into a map target. For example, offset (300, 100) and touch
					// (50, 40) send the helicopter to (350, 140). Moving also ends any enemy
					// chase.
					helix.moveTo(offsetX+clickedX, offsetY+clickedY);
					helix.clearFollowingEnemy();
				}
			}
		}
	}
	
	private float fps;
	void setFps(int s) { fps = s; }
	
	
	/**
	 * Stops music and effects once per session. Repeated calls do nothing until initAllVariables
	 * clears exiting.
	 */
	public void stopAllSounds()
	{
		if(exiting == false)
		{
			 audio.stopMusic();
			 audio.stopFx();
			 exiting = true;
		}
	}
	
}
