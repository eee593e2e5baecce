/*
 * Settings screen view with two toggle checkboxes for music and sound effects and a back button,
 * all laid out through a ClickableScreen that is built on the first draw, once the view has a
 * size. The owner pushes the current flags in with setSoundsEnabled before the view is drawn.
 * onDraw copies those flags onto the checkboxes. On each finger lift, onTouchEvent passes the
 * point to the screen, copies the checkbox states back into musicEnabled and fxEnabled, and
 * records a press of the back button. The owner then polls getMusicEnabled, getFxEnabled and
 * getClickedButton to read the result.
 */
package com.calveto.helixhdlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calveto.helixhdlite.clickablescreen.ClickableScreen;

/**
 * View, ktory realizuje Ustawienia
 * 
 */
public class HelixViewSettings extends View {
	/**
	 * Kept so initialize, which runs well after the constructor, can load bitmaps, strings and the
	 * font.
	 */
	private Context context;
	/**
	 * onDraw auto-unboxes both flags, so each must be set, for example through setSoundsEnabled,
	 * before the first draw.
	 */
	public Boolean musicEnabled;
	public Boolean fxEnabled;
	private ClickableScreen screen;
	/**
	 * Stays -1 until the screen reports button 0 (back) on a finger lift; nothing in this class
	 * resets it afterwards.
	 */
	public int buttonClicked;
	Typeface fontArmy;
	private Paint paintWhiteTextArmy;

	public void setSoundsEnabled(Boolean music, Boolean fx) {
		this.fxEnabled = fx;
		this.musicEnabled = music;
	}

	public int getClickedButton() {
		return buttonClicked;
	}

	public Boolean getMusicEnabled() {
		return musicEnabled;
	}

	public Boolean getFxEnabled() {
		return fxEnabled;
	}

	public HelixViewSettings(Context context) {
		super(context);
		this.context = context;
		buttonClicked = -1;
		this.fontArmy = Typeface.createFromAsset(context.getAssets(),
				"fonts/army.ttf");

		paintWhiteTextArmy = new Paint();
		paintWhiteTextArmy.setStyle(Paint.Style.FILL);
		paintWhiteTextArmy.setColor(Color.WHITE);
		paintWhiteTextArmy
				.setTextSize(25);
		paintWhiteTextArmy.setAntiAlias(true);
		this.paintWhiteTextArmy.setTypeface(this.fontArmy);
	}

	public HelixViewSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		buttonClicked = -1;
		this.fontArmy = Typeface.createFromAsset(context.getAssets(),
				"fonts/army.ttf");

		paintWhiteTextArmy = new Paint();
		paintWhiteTextArmy.setStyle(Paint.Style.FILL);
		paintWhiteTextArmy.setColor(Color.WHITE);
		paintWhiteTextArmy
				.setTextSize(25);
		paintWhiteTextArmy.setAntiAlias(true);
		this.paintWhiteTextArmy.setTypeface(this.fontArmy);

	}

	/**
	 * The scale factor is the width over the background bitmap's width, e.g. 720 / 480 = 1.5, and
	 * the text sizes 22 and 40 are multiplied by it. Positions use getWidth and getHeight
	 * directly, so this must run after layout.
	 */
	void initialize(int width) {
		Bitmap bckg = Bitmap.createBitmap(BitmapFactory.decodeResource(context
				.getResources(), R.drawable.bckg_menu));
		screen = new ClickableScreen((float) width / bckg.getWidth());
		screen.addBitmap(bckg);
		screen.moveBitmap(0, 0, 0);

		screen.addButton(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.stock_back), BitmapFactory.decodeResource(context
				.getResources(), R.drawable.stock_back_over));
		// The back button sits 15 px from the right edge and from the top.
		screen.moveButton(0, getWidth() - screen.getButtonRect(0).width() - 15,
				15);

		screen.addCheckbox(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.settings_button_music_over), BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.settings_button_music));
		// The music checkbox ends at the horizontal centre and the effects checkbox starts there,
		// so the pair meets in the middle. Vertically, a height of 480 and a rect height of 90
		// give a top of (480 - 30) / 2 = 225.
		screen.moveCheckbox(0, getWidth() / 2 - screen.getCheckboxRect(0).width(),
				(getHeight() - screen.getCheckboxRect(0).height() / 3) / 2);

		screen.addCheckbox(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.settings_button_effects_over), BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.settings_button_effects));
		screen.moveCheckbox(1, getWidth() / 2,
				(getHeight() - screen.getCheckboxRect(1).height() / 3) / 2);

		screen.addText(context.getString(R.string.settings_music), screen.getScaleFactor() * 22,
				Color.WHITE, fontArmy);
		// Each label is centred over its checkbox and straddles the checkbox's top edge by half
		// its own height.
		screen.moveText(0, screen.getCheckboxRect(0).centerX()
				- screen.getTextRect(0).width() / 2,
				screen.getCheckboxRect(0).top
						- screen.getTextRect(0).height() / 2);

		screen.addText(context.getString(R.string.settings_effects), screen.getScaleFactor() * 22,
				Color.WHITE, fontArmy);
		screen.moveText(1, screen.getCheckboxRect(1).centerX()
				- screen.getTextRect(1).width() / 2,
				screen.getCheckboxRect(1).top
						- screen.getTextRect(1).height() / 2);

		screen.addText(context.getString(R.string.settings_headline), 40 * screen.getScaleFactor(), Color.WHITE,
				fontArmy);
		screen.moveText(2, (getWidth() - screen.getTextRect(2).width()) / 2,
				(int) (getHeight() * 0.2));
	}

	public void onDraw(Canvas canvas) {
		// Deferred to the first draw because getWidth and getHeight are still zero while the
		// constructors run.
		if (screen == null) {
			initialize(getWidth());
		}

		// The fields are the source of truth, and the checkbox states are overwritten from them on
		// every draw.
		if (this.musicEnabled)
			screen.getCheckbox(0).setClicked(true);
		else
			screen.getCheckbox(0).setClicked(false);

		if (fxEnabled)
			screen.getCheckbox(1).setClicked(true);
		else
			screen.getCheckbox(1).setClicked(false);

		if (screen == null) {
			initialize(getWidth());
		}
		screen.doDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Other actions return true so the view keeps receiving the gesture until ACTION_UP. After
		// handling ACTION_UP it returns false.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			screen.setClicked((int) event.getX(), (int) event.getY(), event);
			// These are read back after setClicked so the flags reflect any toggle made by this
			// tap, and invalidate then redraws with them.
			this.musicEnabled = screen.getCheckbox(0).getClicked();
			this.fxEnabled = screen.getCheckbox(1).getClicked();
			invalidate();

			if (screen.getClickedButton() == 0)
				buttonClicked = screen.getClickedButton();
		} else {
			return true;
		}
		return false;
	}
}
