package com.calveto.helixhdlite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part under Robolectric: media it knows, a drawn window before touches, touches and
 * keys as a player gives them, and a bitmap-backed surface on which GameThread runs for real.
 */
final class Host {
	static final int WIDTH = 854;
	static final int HEIGHT = 480;

	private static final List<HelixViewGame> games = new ArrayList<>();
	private static final List<SurfaceHolder> holders = new ArrayList<>();
	private static final List<Bitmap> screens = new ArrayList<>();

	private Host() {
	}

	/** Starts the launcher activity with every sound known to the media player as a 1 s clip. */
	static ActivityController<HelixHdLite> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<HelixHdLite> controller = Robolectric.buildActivity(HelixHdLite.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the window as the screen shows it; views set their touch areas while drawing. */
	static Bitmap draw(Activity activity) {
		idle();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger down and up at (x, y), after the window has been drawn. */
	static void tap(Activity activity, int x, int y) {
		draw(activity);
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A tap in the middle of r. */
	static void tap(Activity activity, Rect r) {
		tap(activity, r.centerX(), r.centerY());
	}

	private static void touch(Activity activity, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		// While a game runs, a touch waits for the frame in progress, as GameThread holds the holder.
		Object frameLock = holders.isEmpty() ? new Object() : holders.get(holders.size() - 1);
		synchronized (frameLock) {
			activity.dispatchTouchEvent(event);
		}
		event.recycle();
	}

	/** The back key pressed and released. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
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
			public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
			public void unlockCanvasAndPost(Canvas canvas) {}
			public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
			public Surface getSurface() { return null; }
		};
		games.add(game);
		holders.add(holder);
		screens.add(screen);
		game.surfaceCreated(holder);
		await("the game's first frames", () -> game.getThread().getPlayGround().res != null, 20000);
		return game.getThread().getPlayGround();
	}

	/** What the running game shows, taken between two frames. */
	static Bitmap screen() {
		synchronized (holders.get(holders.size() - 1)) {
			return screens.get(screens.size() - 1).copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** Takes the surfaces away again, which stops and joins every game thread still running. */
	static void stopGames() {
		for (int i = 0; i < games.size(); i++) {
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
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void save(Bitmap bitmap, String name) {
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
