package com.calveto.helixhdlite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.calveto.helixhdlite.clickablescreen.ClickableScreen;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenGameButtons;
import com.calveto.helixhdlite.units.AbstractUnit;
import com.calveto.helixhdlite.units.UnitBunker;
import com.calveto.helixhdlite.units.UnitHelix;
import com.calveto.helixhdlite.units.UnitOwnSoldier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part under Robolectric: media it knows, a drawn window before touches, touches and
 * keys as a player gives them, and a bitmap-backed surface on which GameThread runs for real.
 */
final class Host {
	static final int WIDTH = 854;
	static final int HEIGHT = 480;

	/**
	 * Parallel lists: index i of each belongs to the same play() call, and stopGames pairs them by
	 * index.
	 */
	private static final List<HelixViewGame> games = new ArrayList<>();
	private static final List<SurfaceHolder> holders = new ArrayList<>();
	private static final List<Bitmap> screens = new ArrayList<>();
	/** Frames the latest surface has shown, and the frame before which the game waits. */
	private static volatile int posted;
	/**
	 * Integer.MAX_VALUE means no hold; holdAt(n) lowers it, release() restores it.
	 */
	private static volatile int holdAt = Integer.MAX_VALUE;
	private static Bitmap firstFrame;

	private Host() {
	}

	/** Starts the launcher activity with every sound known to the media player as a 1 s clip. */
	static ActivityController<HelixHdLite> launch() {
		// Each source is a 1000 ms clip with no preparation delay, so the shadow player can open
		// every sound the app loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<HelixHdLite> controller = Robolectric.buildActivity(HelixHdLite.class).setup();
		// Runs what the launch posted to the main looper, so the start screen is settled on
		// return.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws the window as the screen shows it, twice, as the device's next frame shows what views
	 * laid out while drawing; views set their touch areas while drawing.
	 */
	static Bitmap draw(Activity activity) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		// Both passes draw into one bitmap; only the second pass's picture is returned.
		for (int frame = 0; frame < 2; frame++) {
			idle();
			activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/** A finger down and up at (x, y), after the window has been drawn. */
	static void tap(Activity activity, int x, int y) {
		// Touch areas are set while drawing, so the window is drawn before the finger goes down.
		draw(activity);
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A tap on button i of the ClickableScreen that owner keeps in field. */
	static void tap(Activity activity, Object owner, String field, int i) {
		// Drawing first gives the screen its button rects before getButtonRect reads them.
		draw(activity);
		ClickableScreen screen = ReflectionHelpers.getField(owner, field);
		tap(activity, screen.getButtonRect(i));
	}

	/** The first enemy alive on the play ground, or null, looked for between two frames. */
	static AbstractUnit alive(GamePlayGround game) {
		// One-element array, as the lambda cannot assign a local; it stays null when no enemy
		// lives.
		AbstractUnit[] found = new AbstractUnit[1];
		inFrame(() -> {
			for (AbstractUnit enemy : game.enemies) {
				if (found[0] == null && enemy != null && enemy.isUnitAlive()) {
					found[0] = enemy;
				}
			}
		});
		return found[0];
	}

	/**
	 * Shoots down every enemy of the level the frame it comes, until the bonus table shows.
	 * Returns the score and money before the last volley, and its points and kills.
	 */
	static int[] finishLevel(GamePlayGround game) {
		int[] volley = new int[4];
		// Each round kills every living enemy, then waits two frames for the game to react.
		// Enemies that come later are caught by later rounds, for at most 60 s.
		await("the level's end", () -> {
			inFrame(() -> {
				// Reset each round, so the result only describes the last volley that ran before
				// the bonus table.
				volley[0] = game.score;
				volley[1] = game.money;
				volley[2] = 0;
				volley[3] = 0;
				for (AbstractUnit enemy : game.enemies) {
					if (enemy != null && enemy.isUnitAlive()) {
						volley[2] += enemy.scorePoints;
						volley[3]++;
						// A hit worth all its lives.
						enemy.getShooted(enemy.lives);
					}
				}
			});
			nextFrames(2);
			// State 6 is the bonus table this loop waits for.
			return game.getGameState() == 6;
		}, 60000);
		return volley;
	}

	/** What a saved game keeps, as one line. */
	static String describe(GamePlayGround game) {
		StringBuilder s = new StringBuilder();
		s.append("score ").append(game.score).append(" money ").append(game.money)
				.append(" level ").append(game.level).append(' ').append(game.levelEnemyCount)
				.append(' ').append(game.levelCommandoCount).append(' ').append(game.levelEnemyAtOnce)
				.append(' ').append(game.levelTime).append(' ').append(game.levelWaitingTimeCounter)
				.append(' ').append(game.levelTimeLimit).append(" hq ").append(game.ownUnits.get(0).lives);
		// ownUnits 0 is the HQ and 1 and 2 are bunkers; later entries include any soldiers put
		// down.
		for (int i = 1; i <= 2; i++) {
			UnitBunker bunker = (UnitBunker) game.ownUnits.get(i);
			s.append(" bunker ").append(bunker.soldiersInside).append(' ').append(bunker.lives);
		}
		UnitHelix helix = game.helix;
		s.append(" helix ").append(helix.posX).append(',').append(helix.posY).append(' ').append(helix.height)
				.append(" cargo ").append(helix.ammoInside).append(' ').append(helix.soldiersInside)
				.append(' ').append(helix.snipersInside).append(' ').append(helix.minesInside)
				.append(' ').append(helix.rocketsInside).append(' ').append(helix.slots);
		for (AbstractUnit unit : game.ownUnits) {
			if (unit instanceof UnitOwnSoldier) {
				s.append(" soldier ").append(unit.posX).append(',').append(unit.posY).append(' ').append(unit.lives);
			}
		}
		for (AbstractUnit enemy : game.enemies) {
			s.append(enemy == null ? " dead" : " enemy " + enemy.posX + "," + enemy.posY + " " + enemy.lives);
		}
		return s.toString();
	}

	/** Where the start screen draws a button: rectNewGame, rectContinue, rectScore, ... */
	static Rect startButton(Activity activity, String name) {
		draw(activity);
		return ReflectionHelpers.getField(find(activity, HelixViewStart.class), name);
	}

	/** A tap in the middle of r. */
	static void tap(Activity activity, Rect r) {
		tap(activity, r.centerX(), r.centerY());
	}

	private static void touch(Activity activity, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		// While a game runs, a touch waits for the frame in progress, as GameThread holds the holder.
		inFrame(() -> activity.dispatchTouchEvent(event));
		event.recycle();
	}

	/** Whether check holds between two frames of the running game. */
	static boolean between(BooleanSupplier check) {
		boolean[] holds = new boolean[1];
		inFrame(() -> holds[0] = check.getAsBoolean());
		return holds[0];
	}

	/** Runs r between two frames of the running game (or at once when none runs). */
	static void inFrame(Runnable r) {
		// Locks the latest holder, the one GameThread holds while it draws, so r runs between
		// frames. With no game, a fresh object means no wait. The lock is reentrant, so inFrame
		// may be nested.
		synchronized (holders.isEmpty() ? new Object() : holders.get(holders.size() - 1)) {
			r.run();
		}
	}

	/** The back key pressed and released. */
	static void back(Activity activity) {
		inFrame(() -> {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
		idle();
	}

	/** Opens the options menu as the device does. */
	static Menu menu(Activity activity) {
		// Built by hand, as the test gives no real options panel.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Opens the options menu and chooses the item with the given id. */
	static void choose(Activity activity, int itemId) {
		Menu menu = menu(activity);
		inFrame(() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId)));
		idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order; the first match wins, and null means none in the tree.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/** The game's frames wait before frame n is drawn, until release(). */
	static void holdAt(int n) {
		holdAt = n;
	}

	static void release() {
		holdAt = Integer.MAX_VALUE;
	}

	/** Waits until the game has shown n more frames. */
	static void nextFrames(int n) {
		// Counts from posted at call time. With posted 7 and n 2, it returns once 9 frames are
		// shown.
		int target = posted + n;
		await(n + " frames", () -> posted >= target, 10000);
	}

	static Bitmap firstFrame() {
		return firstFrame;
	}

	/** Gives the shown game view its surface, as the device does, so its GameThread starts. */
	static GamePlayGround play(Activity activity) {
		HelixViewGame game = find(activity, HelixViewGame.class);
		Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = new SurfaceHolder() {
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return new Canvas(screen); }
			public Canvas lockCanvas(Rect dirty) {
				// The hold only acts here; lockCanvas() without a rect never waits. With
				// holdAt(1), the game thread sleeps here once frame 0 is posted.
				while (posted >= holdAt) {
					pause();
				}
				return new Canvas(screen);
			}
			public void unlockCanvasAndPost(Canvas canvas) {
				// Only frame 0, the waiting screen, is copied, because later frames draw over the
				// same bitmap.
				if (posted++ == 0) {
					firstFrame = screen.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
			public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
			public Surface getSurface() { return null; }
		};
		// Frames count per surface, so a resumed game starts again from 0.
		posted = 0;
		games.add(game);
		holders.add(holder);
		screens.add(screen);
		game.surfaceCreated(holder);
		// frame 0 shows the waiting screen, frame 1 builds the play ground, frame 2 shows it
		await("the game's first frames", () -> posted >= Math.min(3, holdAt), 20000);
		return game.getThread().getPlayGround();
	}

	/** New game, the mission tile and a difficulty (1 easy .. 3 hard): the game view, no surface yet. */
	static void chooseDifficulty(HelixHdLite activity, int difficulty) {
		tap(activity, startButton(activity, "rectNewGame"));
		tap(activity, find(activity, HelixViewChooseScenario.class), "screen", 1);
		tap(activity, find(activity, HelixViewChooseDifficulty.class), "screen", difficulty);
	}

	/** A new game of that difficulty with its surface: the game at its help pages. */
	static GamePlayGround startGame(HelixHdLite activity, int difficulty) {
		chooseDifficulty(activity, difficulty);
		return play(activity);
	}

	/** A new game started and its four help pages read: play. */
	static GamePlayGround newGame(HelixHdLite activity, int difficulty) {
		GamePlayGround playGround = startGame(activity, difficulty);
		for (int page = 1; page <= 4; page++) {
			tap(activity, playGround, "screen0Intro", 0);
		}
		return playGround;
	}

	/**
	 * A play ground built as GameThread builds it, without the thread: frame 0 shows the waiting
	 * screen, frame 1 builds it (and loads saved, when given); then it plays, stepped by hand.
	 */
	static GamePlayGround ground(int difficulty, int levels, FileInputStream saved) {
		Context context = RuntimeEnvironment.getApplication();
		GamePlayGround game = new GamePlayGround(context, context.getResources(),
				new Audio(context, false, false), difficulty, levels, R.xml.game_background_01_01);
		// Loads only when saved is given.
		game.setLoadStoredGameStatus(saved != null, saved);
		game.initialize(WIDTH, HEIGHT);
		// Frame 0 shows the waiting screen and frame 1 builds the ground. State 1 is then set
		// directly to play.
		step(game, 2);
		game.setGameState(1);
		return game;
	}

	/** n game frames, as GameThread runs them. */
	static void step(GamePlayGround game, int n) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) {
			game.doAllActions();
			game.doDraw(canvas);
		}
	}

	/** A finger lifted on button i of the game's ClickableScreen in field. */
	static void press(GamePlayGround game, String field, int i) {
		ClickableScreen screen = ReflectionHelpers.getField(game, field);
		Rect r = screen.getButtonRect(i);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0);
		// Only ACTION_UP is given, as a lifted finger.
		game.setClickedXY(r.centerX(), r.centerY(), up);
		up.recycle();
	}

	/** The helicopter's cargo as the depot's OK hands it on, shown on the buttons from the next frame. */
	static void restock(GamePlayGround game, int ammo, int soldiers, int snipers, int mines, int rockets) {
		game.helix.ammoInside = ammo;
		game.helix.soldiersInside = soldiers;
		game.helix.snipersInside = snipers;
		game.helix.minesInside = mines;
		game.helix.rocketsInside = rockets;
		ClickableScreenGameButtons buttons = ReflectionHelpers.getField(game, "gButtons");
		// The buttons keep their own counts, which the helix fields alone do not change; the frame
		// stepped next shows them.
		buttons.initializeUnitsCount(ammo, soldiers, snipers, mines, rockets);
		step(game, 1);
	}

	/** What the running game shows, taken between two frames. */
	static Bitmap screen() {
		// Holds the frame lock so the copy is not taken mid-frame. It throws
		// IndexOutOfBoundsException when no game has a surface.
		synchronized (holders.get(holders.size() - 1)) {
			return screens.get(screens.size() - 1).copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** Takes the surfaces away again, which stops and joins every game thread still running. */
	static void stopGames() {
		// Releasing first frees a thread sleeping in lockCanvas, which could not otherwise stop to
		// be joined.
		release();
		for (int i = 0; i < games.size(); i++) {
			// Views whose thread is already gone are skipped.
			if (games.get(i).getThread() != null) {
				games.get(i).surfaceDestroyed(holders.get(i));
			}
		}
		games.clear();
		holders.clear();
		screens.clear();
	}

	static void await(String what, BooleanSupplier condition, long millis) {
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// fail throws, ending the loop; the condition is always checked once before the
			// deadline counts.
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			pause();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	static void save(Bitmap bitmap, String name) {
		File dir = new File("target/screens");
		// An existing directory is fine; the result of mkdirs is not checked.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
