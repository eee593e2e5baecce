/*
 * Plays the app end to end under Robolectric: each test launches HelixHdLite through Host and acts
 * only by taps, keys, menu choices and lifecycle calls, then checks private fields by reflection,
 * shadows of dialogs, sound pool and wake lock, and pixels of drawn bitmaps. Tests that reach a
 * game give Host a surface, so a real GameThread runs; game state is read between frames through
 * Host.inFrame or Host.between, or after Host.await sees a condition. Host keeps its games,
 * holders and screens in static lists, so every test must end with stopGames.
 */
package com.calveto.helixhdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveto.helixhdlite.clickablescreen.ClickableScreen;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenLevelEnd;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenStock;
import com.calveto.helixhdlite.units.AbstractUnit;
import com.google.ads.AdView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** One short test for each job of shared/JOBS.md, played from the launcher as a player plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	/**
	 * Releases any held frame and destroys each surface, so no GameThread of one test keeps
	 * drawing into the next and Host's static lists start empty.
	 */
	@After
	public void stopGames() {
		Host.stopGames();
	}

	/**
	 * The activity's Audio, read by field name; renaming that field breaks every sound check here.
	 */
	private static Audio audio(HelixHdLite activity) {
		return ReflectionHelpers.getField(activity, "audio");
	}

	/**
	 * name is an Audio field such as musicMenu, musicGame or fxHeliSound; the last can be null
	 * until first used, which job15 waits out.
	 */
	private static MediaPlayer player(HelixHdLite activity, String name) {
		return ReflectionHelpers.getField(audio(activity), name);
	}

	/**
	 * Reaches through Audio's SoundManager to its SoundPool, whose shadow records which effect
	 * resources were played.
	 */
	private static ShadowSoundPool effects(HelixHdLite activity) {
		SoundManager manager = ReflectionHelpers.getField(audio(activity), "soundMan");
		return shadowOf((SoundPool) ReflectionHelpers.getField(manager, "mSoundPool"));
	}

	/**
	 * The preferences file the activity reads at start and writes back; tests seed it before
	 * launch and read it after destroy.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(HelixHdLite.SETTINGS_NAME, 0);
	}

	/**
	 * Saved-game files in the app's files directory, checked by length: a missing or empty file
	 * counts as nothing saved.
	 */
	private static File savedGame(String suffix) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "helixHdSavedGame" + suffix);
	}

	/**
	 * The string of text element i, read from its private text field.
	 */
	private static String text(ClickableScreen screen, int i) {
		return ReflectionHelpers.getField(screen.texts.get(i), "text");
	}

	@Test
	public void job01_startShowsTheMenuPlaysItsMusicAndTheDemoNoticeOnce() {
		ActivityController<HelixHdLite> first = Host.launch();
		HelixHdLite activity = first.get();
		Bitmap shown = Host.draw(activity);
		// The corner pixel stands for the menu background; each button's centre must differ from
		// it.
		int background = shown.getPixel(2, 2);
		for (String button : new String[] {"rectNewGame", "rectContinue", "rectScore", "rectAbout", "rectSettings", "rectEnd"}) {
			Rect r = Host.startButton(activity, button);
			assertNotEquals(button, background, shown.getPixel(r.centerX(), r.centerY()));
		}
		int logoTop = Host.startButton(activity, "rectNewGame").top;
		// x is (int) (854 * 0.65) + 20 = 555 + 20 = 575, twenty pixels into the logo area beside
		// the New Game button.
		assertNotEquals("logo", background, shown.getPixel((int) (Host.WIDTH * 0.65) + 20, logoTop + 20));
		assertTrue(player(activity, "musicMenu").isPlaying());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.advert_title), shadowOf(notice).getTitle());
		assertEquals("Play DEMO", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("Buy FULL version", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		first.pause().stop().destroy();
		// The count is taken after the first activity is destroyed, so only a dialog from the
		// second start could raise it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Host.launch();
		assertEquals("no notice on the second start", dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void job02_missionAndDifficultyScreensAndTheirBackButtons() {
		HelixHdLite activity = Host.launch().get();
		Host.tap(activity, Host.startButton(activity, "rectNewGame"));
		HelixViewChooseScenario missions = Host.find(activity, HelixViewChooseScenario.class);
		// The ClickableScreen is read only after a draw, as views set their touch areas while
		// drawing.
		Host.draw(activity);
		ClickableScreen tiles = ReflectionHelpers.getField(missions, "screen");
		// background, the mission tile, six locked tiles and the medal of the best difficulty
		assertEquals(9, tiles.bitmaps.size());
		assertEquals("0", text(tiles, 1));
		LinearLayout banner = activity.findViewById(R.id.linearLayoutScenario);
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// Tile 1 is the mission; button 0 on both screens is back.
		Host.tap(activity, missions, "screen", 1);
		HelixViewChooseDifficulty difficulty = Host.find(activity, HelixViewChooseDifficulty.class);
		Host.draw(activity);
		ClickableScreen panel = ReflectionHelpers.getField(difficulty, "screen");
		assertEquals(activity.getString(R.string.campaign_1_headline), text(panel, 0));
		TextView description = activity.findViewById(R.id.textMissionDescription);
		assertEquals(activity.getString(R.string.campaign_1_description), description.getText().toString());

		Host.tap(activity, difficulty, "screen", 0);
		HelixViewChooseScenario again = Host.find(activity, HelixViewChooseScenario.class);
		assertNotNull(again);
		Host.tap(activity, again, "screen", 0);
		assertNotNull(Host.find(activity, HelixViewStart.class));
	}

	@Test
	public void job03_aNewGameShowsTheWaitingScreenThenFourHelpPagesThenPlays() {
		HelixHdLite activity = Host.launch().get();
		GamePlayGround game = Host.startGame(activity, 1);

		Bitmap waiting = BitmapFactory.decodeResource(activity.getResources(), R.drawable.playground_waiting_screen);
		int top = (Host.HEIGHT - waiting.getHeight()) / 2;
		// Frame 0 centres the waiting bitmap vertically at top = (480 - h) / 2, so its pixel (w /
		// 2, 5) must show at (427, top + 5) of the first frame.
		assertEquals(waiting.getPixel(waiting.getWidth() / 2, 5), Host.firstFrame().getPixel(Host.WIDTH / 2, top + 5));
		assertEquals(1, game.difficultyLevel);
		assertEquals("easy levels", 2, game.scenario.getLevelsCount());
		// State stays 0 through all four help pages and becomes 1 only after the fourth tap.
		for (int page = 1; page <= 4; page++) {
			assertEquals("help page " + page, 0, game.getGameState());
			Host.tap(activity, game, "screen0Intro", 0);
		}
		assertEquals(1, game.getGameState());
	}

	@Test
	public void job04_theHelicopterFliesWhereTappedAndItsGunWinsAKill() {
		HelixHdLite activity = Host.launch().get();
		GamePlayGround game = Host.newGame(activity, 1);
		int[] offset = new int[2];
		// Reading the offset and tapping happen under the holder's lock, so no frame moves the
		// view in between; the target is offset plus tap, e.g. offset (0, 200) and tap (300, 100)
		// give (300, 300).
		Host.inFrame(() -> {
			offset[0] = game.helix.offsetX;
			offset[1] = game.helix.offsetY;
			Host.tap(activity, 300, 100);
		});
		assertEquals(offset[0] + 300, game.helix.dstX);
		assertEquals(offset[1] + 100, game.helix.dstY);
		Host.await("the flight", () -> !game.helix.unitMoving(), 20000);
		assertTrue("the view follows", game.helix.offsetY < offset[1]);

		// The gun (gButtons 1) is pressed only while no enemy is followed and one is alive; ammo
		// falling below its start of 100 proves a shot.
		Host.await("a shot from the gun", () -> {
			if (game.helix.followEnemy == null && Host.alive(game) != null) {
				Host.tap(activity, game, "gButtons", 1);
			}
			return game.helix.ammoInside < 100;
		}, 30000);
		AbstractUnit target = game.helix.followEnemy;
		assertNotNull(target);
		Host.nextFrames(5);
		assertEquals("the gun button is released", -1, ((ClickableScreen) ReflectionHelpers.getField(game, "gButtons")).getClickedButton());
		int score = game.score;
		int money = game.money;
		// The check runs between frames, as the game thread changes the enemies list.
		Host.await("the kill", () -> Host.between(() -> !game.enemies.contains(target)), 30000);
		assertTrue(game.score >= score + target.scorePoints);
		assertTrue(game.money >= money + 7);
		// Each shot costs 4 ammo, so spent ammo is a multiple of 4, e.g. 100 - 88 = 12.
		assertEquals("4 ammo a shot", 0, (100 - game.helix.ammoInside) % 4);
		// Bitmap 0 is the ground; any pixel in the 30 by 30 square at the fallen enemy that
		// differs from its corner counts as the mark.
		Bitmap ground = game.res.getBitmapById(0);
		boolean blood = false;
		for (int x = target.posX; x < target.posX + 30; x++) {
			for (int y = target.posY; y < target.posY + 30; y++) {
				blood |= ground.getPixel(x, y) != ground.getPixel(2, 2);
			}
		}
		assertTrue("a blood mark where it fell", blood);
	}

	@Test
	public void job05_theSupplyDepotSellsCargoForTheNextFlight() {
		HelixHdLite activity = Host.launch().get();
		GamePlayGround game = Host.newGame(activity, 1);
		Host.tap(activity, game, "gButtons", 0);
		// gButtons 0 lands the helicopter; state 2 is the depot, and two more frames pass before
		// it is read or tapped.
		Host.await("the landing", () -> game.getGameState() == 2, 20000);
		Host.nextFrames(2);
		ClickableScreenStock depot = ReflectionHelpers.getField(game, "screen2Stock");
		int money = game.money;
		assertEquals(money, depot.getCountMoney());
		assertEquals(3, depot.getCountSlots());

		// Depot button 3 adds a soldier for 20; button 0 confirms, paying and loading the cargo
		// and returning to state 1.
		Host.tap(activity, game, "screen2Stock", 3);
		assertEquals("a soldier for 20", money - 20, depot.getCountMoney());
		Host.tap(activity, game, "screen2Stock", 0);
		assertEquals(1, game.getGameState());
		assertEquals(money - 20, game.money);
		assertEquals(2, game.helix.soldiersInside);
		assertEquals(100, game.helix.ammoInside);
	}

	@Test
	public void job06_aClearedLevelPaysItsBonusThenTheNextAttackComes() {
		HelixHdLite activity = Host.launch().get();
		GamePlayGround game = Host.newGame(activity, 1);
		// volley holds score, money, points and kills before the last volley; e.g. {100, 50, 30,
		// 3} with bonuses 200 and 40 must give score 330 and money 50 + 21 + 40 = 111.
		int[] volley = Host.finishLevel(game);
		ClickableScreenLevelEnd table = ReflectionHelpers.getField(game, "screen6LevelEnd");
		assertTrue(table.getBonusScore() > 0);
		assertEquals(volley[0] + volley[2] + table.getBonusScore(), game.score);
		assertEquals(volley[1] + 7 * volley[3] + table.getBonusMoney(), game.money);

		// Button 0 of the level-end table resumes play, with a countdown before the second easy
		// level's seven enemies.
		Host.tap(activity, game, "screen6LevelEnd", 0);
		assertEquals(1, game.getGameState());
		assertTrue("the countdown runs", game.levelWaitingTimeCounter > 0);
		Host.await("the next attack", () -> game.levelWaitingTimeCounter == 0 && game.enemies.size() > 0, 20000);
		assertEquals("the second easy level", 7, game.levelEnemyCount);
	}

	@Test
	public void job07_aLostHqEndsTheGameWithTheBestOfTableAndTheNameDialog() {
		// The fifth place holds only 10, so any score above 10 enters at index 4 while index 3
		// keeps 2000.
		settings().edit().putInt("score01", 5000).putInt("score02", 4000).putInt("score03", 3000)
				.putInt("score04", 2000).putInt("score05", 10).commit();
		HelixHdLite activity = Host.launch().get();
		Host.newGame(activity, 1);
		// Back saves the new game and Continue resumes it on a fresh surface, so this test plays a
		// restored game.
		Host.back(activity);
		Host.tap(activity, Host.startButton(activity, "rectContinue"));
		GamePlayGround game = Host.play(activity);
		assertTrue("a resumed game", savedGame("").length() > 0);
		Host.await("an enemy", () -> Host.alive(game) != null, 20000);
		Host.inFrame(() -> Host.alive(game).getShooted(1000));
		Host.await("its score", () -> game.score > 10, 5000);
		// Unit 0 of ownUnits is the HQ; 1000 damage destroys it and the game reaches state 4.
		Host.inFrame(() -> game.ownUnits.get(0).getShooted(1000));
		Host.await("the defeat panel", () -> game.getGameState() == 4, 5000);
		Host.nextFrames(2);
		Bitmap panel = BitmapFactory.decodeResource(activity.getResources(), R.drawable.end_info_loose);
		ClickableScreen lost = ReflectionHelpers.getField(game, "screen4Loose");
		Rect shown = lost.getBitmapRect(0);
		// The defeat panel's pixel (10, 170) must appear at the same spot inside bitmap rect 0 of
		// the copied screen.
		assertEquals(panel.getPixel(10, 170), Host.screen().getPixel(shown.left + 10, shown.top + 170));

		int score = game.score;
		Host.tap(activity, game, "screen4Loose", 0);
		assertNotNull(Host.find(activity, HelixViewBestOf.class));
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.good_job), shadowOf(nameDialog).getTitle());
		Host.find(nameDialog.getWindow().getDecorView(), EditText.class).setText("Ace");
		// Confirming the name writes it and the score into the table, updates the mission best and
		// difficulty, and empties the saved game.
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		String[] names = ReflectionHelpers.getField(activity, "bestOfnames");
		int[] scores = ReflectionHelpers.getField(activity, "bestOfScores");
		assertEquals("Ace", names[4]);
		assertEquals(score, scores[4]);
		assertEquals(2000, scores[3]);
		assertEquals(score, ((int[]) ReflectionHelpers.getField(activity, "bestMissionScores"))[0]);
		assertEquals(1, ((int[]) ReflectionHelpers.getField(activity, "bestDifficultyLevels"))[0]);
		assertEquals("the saved game is cleared", 0, savedGame("").length());
	}

	@Test
	public void job08_pauseStopsTheGameUntilContinue() {
		ActivityController<HelixHdLite> controller = Host.launch();
		HelixHdLite activity = controller.get();
		GamePlayGround game = Host.newGame(activity, 1);
		// The pause item sets state 5; three frames later levelTime must not have moved.
		Host.choose(activity, R.id.paused);
		assertEquals(5, game.getGameState());
		int time = game.levelTime;
		Host.nextFrames(3);
		assertEquals("time stands", time, game.levelTime);
		Host.tap(activity, game, "screen5Pause", 0);
		assertEquals(1, game.getGameState());
		Host.await("time runs again", () -> game.levelTime > time, 5000);

		// leaving the app lets the screen sleep; back in it, the game goes on on a new surface
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Destroying the surface here stands for the device taking it away while stopped; play
		// then reattaches the same GamePlayGround.
		Host.stopGames();
		controller.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertSame(game, Host.play(activity));
		int later = game.levelTime;
		Host.await("time runs on", () -> game.levelTime > later, 5000);
	}

	@Test
	public void job09_theOptionsMenuTogglesSoundsAndOpensTheWebAndStorePages() {
		HelixHdLite activity = Host.launch().get();
		Menu menu = Host.menu(activity);
		// Before a game only music shows; sound and pause appear once a game view is in front.
		assertTrue(menu.findItem(R.id.music).isVisible());
		assertFalse("sound only in a game", menu.findItem(R.id.sound).isVisible());
		assertFalse("pause only in a game", menu.findItem(R.id.paused).isVisible());
		Host.choose(activity, R.id.music);
		assertFalse(audio(activity).getMusicEnable());
		assertFalse(player(activity, "musicMenu").isPlaying());
		Host.choose(activity, R.id.music);
		assertTrue(player(activity, "musicMenu").isPlaying());

		Host.choose(activity, R.id.web);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.studio.example/", web.getDataString());
		Host.choose(activity, R.id.buy);
		// Buy opens a page whose URI scheme is market.
		assertEquals("market", Uri.parse(shadowOf(activity).getNextStartedActivity().getDataString()).getScheme());

		Host.newGame(activity, 1);
		menu = Host.menu(activity);
		assertTrue(menu.findItem(R.id.sound).isVisible());
		assertTrue(menu.findItem(R.id.paused).isVisible());
		Host.choose(activity, R.id.sound);
		assertFalse(audio(activity).getFxEnable());
	}

	@Test
	public void job10_backSavesTheGameAndContinueRebuildsIt() {
		HelixHdLite activity = Host.launch().get();
		// back before the play ground is built, with no surface yet and at the waiting screen
		Host.chooseDifficulty(activity, 2);
		Host.back(activity);
		Host.holdAt(1);
		Host.startGame(activity, 2);
		Host.back(activity);
		Host.stopGames();
		assertNotNull(Host.find(activity, HelixViewStart.class));
		assertEquals("nothing to save yet", 0, savedGame("").length());

		GamePlayGround game = Host.newGame(activity, 2);
		Host.finishLevel(game);
		Host.tap(activity, game, "screen6LevelEnd", 0);
		// After the level, gButtons 0 lands; depot 5 adds a slot (3 to 4) and depot 4 a mine,
		// before OK.
		Host.tap(activity, game, "gButtons", 0);
		Host.await("the landing", () -> game.getGameState() == 2, 20000);
		Host.nextFrames(2);
		Host.tap(activity, game, "screen2Stock", 5);
		Host.nextFrames(2);
		Host.tap(activity, game, "screen2Stock", 4);
		Host.tap(activity, game, "screen2Stock", 0);
		assertEquals("a slot and a mine bought", 4, game.helix.slots);
		assertEquals(1, game.helix.minesInside);
		Host.await("the flight out", () -> game.helix.height > 0 && !game.helix.unitMoving(), 20000);
		// gButtons 2 drops a soldier once airborne; ownUnits becomes HQ, two bunkers and the
		// soldier.
		Host.tap(activity, game, "gButtons", 2);
		assertEquals("a soldier on the ground", 4, game.ownUnits.size());
		Host.await("the second level's enemies", () -> Host.alive(game) != null, 20000);

		String[] saved = new String[1];
		// Snapshot and back share one lock, so no frame changes the game between what is described
		// and what is saved.
		Host.inFrame(() -> {
			saved[0] = Host.describe(game);
			Host.back(activity);
		});
		assertNotNull(Host.find(activity, HelixViewStart.class));
		assertTrue(savedGame("_BMP").length() > 0);
		Host.tap(activity, Host.startButton(activity, "rectScore"));
		Host.tap(activity, Host.find(activity, HelixViewBestOf.class), "screen", 0);

		// holdAt(2) stops the resumed thread before frame 2, after frame 1 has loaded the save, so
		// nothing has moved when it is compared.
		Host.holdAt(2);
		Host.tap(activity, Host.startButton(activity, "rectContinue"));
		GamePlayGround resumed = Host.play(activity);
		assertEquals(2, resumed.difficultyLevel);
		assertEquals(saved[0], Host.describe(resumed));
		assertNotNull(resumed.bitmapBackgroundLoaded);
		assertSame("the saved background", resumed.bitmapBackgroundLoaded, resumed.res.getBitmapById(0));
		Host.release();
		Host.nextFrames(1);
		assertEquals(1, resumed.getGameState());
		// gButtons 4 drops a mine, proving the bought mine survived the save.
		Host.tap(activity, resumed, "gButtons", 4);
		assertEquals("the bought mine can be dropped", 1, resumed.unitMines.size());
	}

	@Test
	public void job11_scoreShowsTheBestOfTable() {
		HelixHdLite activity = Host.launch().get();
		Host.tap(activity, Host.startButton(activity, "rectScore"));
		HelixViewBestOf table = Host.find(activity, HelixViewBestOf.class);
		Host.draw(activity);
		ClickableScreen rows = ReflectionHelpers.getField(table, "screen");
		String[] names = {"best_score_name1", "best_score_name2", "best_score_name3", "best_score_name4", "best_score_name5"};
		for (int i = 0; i < 5; i++) {
			int name = activity.getResources().getIdentifier(names[i], "string", activity.getPackageName());
			// Row i keeps its name at text 1 + 3i and score at 2 + 3i; defaults fall by 50000 from
			// 250000, so row 4 shows 50000.
			assertEquals(activity.getString(name), text(rows, 1 + i * 3));
			assertEquals(String.valueOf(250000 - i * 50000), text(rows, 2 + i * 3));
		}
		Host.tap(activity, table, "screen", 0);
		assertNotNull(Host.find(activity, HelixViewStart.class));
	}

	@Test
	public void job12_settingsToggleMusicAndEffectsAtOnce() {
		HelixHdLite activity = Host.launch().get();
		Host.tap(activity, Host.startButton(activity, "rectSettings"));
		HelixViewSettings view = Host.find(activity, HelixViewSettings.class);
		Host.draw(activity);
		ClickableScreen toggles = ReflectionHelpers.getField(view, "screen");
		// Checkbox 0 toggles music and 1 effects; each change applies at once and stays after
		// leaving with button 0.
		Host.tap(activity, toggles.getCheckboxRect(0));
		assertFalse(audio(activity).getMusicEnable());
		assertFalse(player(activity, "musicMenu").isPlaying());
		Host.tap(activity, toggles.getCheckboxRect(1));
		assertFalse(audio(activity).getFxEnable());
		Host.tap(activity, toggles.getCheckboxRect(0));
		assertTrue(player(activity, "musicMenu").isPlaying());
		Host.tap(activity, view, "screen", 0);
		assertNotNull(Host.find(activity, HelixViewStart.class));
		assertTrue(audio(activity).getMusicEnable());
		assertFalse(audio(activity).getFxEnable());
	}

	@Test
	public void job13_aboutOpensTheStudioPageAndExitEnds() {
		HelixHdLite activity = Host.launch().get();
		Host.tap(activity, Host.startButton(activity, "rectAbout"));
		// About starts a view intent and leaves the activity running; Exit finishes it.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.studio.example/", web.getDataString());
		assertFalse(activity.isFinishing());
		Host.tap(activity, Host.startButton(activity, "rectEnd"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void job14_settingsScoresAndTheLastDifficultyAreKeptAcrossStarts() {
		settings().edit().putString("name01", "Ace").putInt("score01", 999999).putInt("highscore01", 1234).commit();
		ActivityController<HelixHdLite> first = Host.launch();
		HelixHdLite activity = first.get();
		Host.tap(activity, Host.startButton(activity, "rectSettings"));
		HelixViewSettings view = Host.find(activity, HelixViewSettings.class);
		Host.draw(activity);
		ClickableScreen toggles = ReflectionHelpers.getField(view, "screen");
		Host.tap(activity, toggles.getCheckboxRect(0));
		Host.tap(activity, view, "screen", 0);
		// Starting a difficulty 3 game records it as saveddifflevel; games are stopped before
		// destroy so no thread outlives the activity.
		Host.startGame(activity, 3);
		first.pause().stop();
		Host.stopGames();
		first.destroy();

		assertFalse(settings().getBoolean("music", true));
		assertTrue(settings().getBoolean("fx", false));
		assertEquals(3, settings().getInt("saveddifflevel", 0));
		assertEquals("Ace", settings().getString("name01", null));
		assertEquals(999999, settings().getInt("score01", 0));
		assertEquals(1234, settings().getInt("highscore01", 0));
		assertTrue(settings().getBoolean("demonoticeshowed", false));

		int dialogs = ShadowDialog.getShownDialogs().size();
		// The second start must read back music off, difficulty 3, the seeded name and highscore01
		// as the mission best, and show no notice.
		HelixHdLite again = Host.launch().get();
		assertFalse(audio(again).getMusicEnable());
		assertEquals(3, (int) ReflectionHelpers.getField(again, "savedDifficultyLevel"));
		assertEquals("Ace", ((String[]) ReflectionHelpers.getField(again, "bestOfnames"))[0]);
		assertEquals(1234, ((int[]) ReflectionHelpers.getField(again, "bestMissionScores"))[0]);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void job15_soundsFollowTheScreensAndTheSettings() {
		HelixHdLite activity = Host.launch().get();
		assertTrue(player(activity, "musicMenu").isPlaying());
		Host.tap(activity, Host.startButton(activity, "rectScore"));
		// Tapping a start-screen button plays the click effect.
		assertTrue("a click", effects(activity).wasResourcePlayed(R.raw.click));
		Host.tap(activity, Host.find(activity, HelixViewBestOf.class), "screen", 0);

		GamePlayGround game = Host.newGame(activity, 1);
		assertTrue(player(activity, "musicGame").isPlaying());
		assertFalse(player(activity, "musicMenu").isPlaying());
		// The helicopter's player may not exist yet, so null is waited out before isPlaying.
		Host.await("the helicopter's sound", () -> player(activity, "fxHeliSound") != null
				&& player(activity, "fxHeliSound").isPlaying(), 5000);
		Host.await("the flight out", () -> game.helix.height > 0 && !game.helix.unitMoving(), 20000);
		Host.tap(activity, game, "gButtons", 2);
		// Checked under the holder's lock, while the game thread cannot play more sounds.
		Host.inFrame(() -> assertTrue("the air drop", effects(activity).wasResourcePlayed(R.raw.soldier_airdrop)));

		Host.choose(activity, R.id.sound);
		Host.await("the helicopter silent", () -> !player(activity, "fxHeliSound").isPlaying(), 5000);
		Host.back(activity);
		Host.stopGames();
		// After the game is stopped, the play record is cleared so only the next tap counts; with
		// effects off it must play no click.
		effects(activity).clearPlayed();
		Host.tap(activity, Host.startButton(activity, "rectScore"));
		assertFalse("no click with effects off", effects(activity).wasResourcePlayed(R.raw.click));
	}
}
