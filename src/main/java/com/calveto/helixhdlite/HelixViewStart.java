/*
 * Start menu view that draws a background, six image buttons (new game, continue, scores, about,
 * settings, exit) and a logo, each button with a normal and a pressed bitmap. Bitmaps and hit
 * rectangles are built once on the first draw, when the view's size is known. Touch events
 * hit-test the rectangles and store the touched button in buttonClicked as 1 to 6, or 0 for none.
 * onDraw reads that value to pick each button's bitmap. The owner sets gameStored through
 * setSavedGameStatus, which disables continue, then polls getClickedButton and resets it with
 * clearClickedStatus.
 */
package com.calveto.helixhdlite;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.AdView;

/**
 * View ktory przedstawia ekran początkowy gry.
 * 
 */
public class HelixViewStart extends View {
	/**
	 * Created with ANTI_ALIAS_FLAG, after which the constructors set anti-aliasing to match the
	 * view's enabled state.
	 */
	private Paint BmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BitmapResources res;

	/**
	 * These rectangles serve as both hit areas and drawing origins. They exist only after the
	 * first onDraw, and onTouchEvent relies on that order.
	 */
	private Rect rectNewGame;
	private Rect rectContinue;
	private Rect rectScore;
	private Rect rectAbout;
	private Rect rectSettings;
	private Rect rectEnd;

	/**
	 * 0 means nothing is pressed. The values 1 to 6 follow the order new game, continue, scores,
	 * about, settings, exit, as used in onTouchEvent and onDraw.
	 */
	private int buttonClicked = 0;
	/**
	 * When false, continue is drawn with its third bitmap and ignores touches.
	 */
	private Boolean gameStored = false;
	private AdView advert;

	private Context context;

	public HelixViewStart(Context context) {
		super(context);
		this.context = context;
		BmpPaint.setAntiAlias(isEnabled());
	}

	public HelixViewStart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		BmpPaint.setAntiAlias(isEnabled());
	}

	public int getClickedButton() {
		return buttonClicked;
	}

	public void setSavedGameStatus(Boolean gameStored) {
		this.gameStored = gameStored;
	}

	public void clearClickedStatus() {
		buttonClicked = 0;
	}

	/**
	 * Metoda wywoływana raz podczas pierwszego rysowania. Ma za zadanie
	 * załadowac wszystkei grafiki i obliczyc ich rozmir i pozycje.
	 * 
	 * @param width
	 *            Szerokosc ekranu urzadzenia na którym odpalamy
	 */
	void initialize(int width) {
		// The background comes first, then each button's bitmaps in pairs. The indices onDraw uses
		// line up with this order when the background counts as 0: 1/2 for new game, 3/4 for
		// continue with 5 as its disabled look, 12/13 for exit and 14 for the logo.
		res = new BitmapResources(BitmapFactory.decodeResource(context
				.getResources(), R.drawable.bckg_menu), width);
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_new_1), "new1");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_new_2), "new2");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_continue_1), "cont1");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_continue_2), "cont2");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_continue_3), "cont3");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_score_1), "score1");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_score_2), "score2");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_about_1), "about1");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_about_2), "about2");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_settings_1), "settings1");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_settings_2), "settings2");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_end_1), "exit1");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menu_end_2), "exit2");
		res.addBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo), "logo");

		// The gap is the new-game bitmap's width minus twice the about width and the settings
		// width, halved. With widths 300, 80 and 100 it is (300 - 160 - 100) / 2 = 20.
		int rowSpace3 = (res.getBitmapById(1).getWidth()
				- res.getBitmapById(8).getWidth() * 2 - res.getBitmapById(10)
				.getWidth()) / 2;
		// This centres four rows of new-game height plus three such gaps. A height of 480 and a
		// row height of 80 give (480 - 320 - 60) / 2 = 50.
		int topOffset = (getHeight() - res.getBitmapById(1).getHeight() * 4
				- (rowSpace3 * 3)) / 2;
		// The remaining height is spread over three gaps. Apart from integer rounding this equals
		// rowSpace3, giving (480 - 100 - 320) / 3 = 20 in the example.
		int interline = (getHeight() - topOffset * 2 - res.getBitmapById(1)
				.getHeight() * 4) / 3;

		// The first three rows start at 10% of the width, with tops at topOffset plus whole rows
		// and gaps: 50, 150 and 250 in the example. Every row uses the new-game bitmap's height.
		rectNewGame = new Rect((int) (getWidth() * 0.1), topOffset, (int) (getWidth() * 0.1 + res.getBitmapById(1).getWidth()), res.getBitmapById(1).getHeight() + topOffset);
		rectContinue = new Rect((int) (getWidth() * 0.1), res.getBitmapById(1).getHeight() + topOffset + interline, (int) (getWidth() * 0.1 + res.getBitmapById(1).getWidth()), res.getBitmapById(1).getHeight() * 2 + topOffset + interline);
		rectScore = new Rect((int) (getWidth() * 0.1), res.getBitmapById(1).getHeight() * 2 + topOffset + interline * 2, (int) (getWidth() * 0.1 + res.getBitmapById(1).getWidth()), res.getBitmapById(1).getHeight() * 3 + topOffset + interline * 2);
		// The bottom row holds about, settings and exit side by side at 10%, 25% and 45% of the
		// width, all with a top of 350 in the example. The about and exit rectangles both take the
		// about bitmap's width.
		rectAbout = new Rect((int) (getWidth() * 0.1), res.getBitmapById(1).getHeight() * 3 + topOffset + interline * 3, (int) (getWidth() * 0.1 + res.getBitmapById(8).getWidth()), res.getBitmapById(1).getHeight() * 4 + topOffset + interline * 3);
		rectSettings = new Rect((int) (getWidth() * 0.25), res.getBitmapById(1).getHeight() * 3 + topOffset + interline * 3, (int) (getWidth() * 0.25 + res.getBitmapById(10).getWidth()), res.getBitmapById(1).getHeight() * 4 + topOffset + interline * 3);
		rectEnd = new Rect((int) (getWidth() * 0.45),res.getBitmapById(1).getHeight() * 3 + topOffset + interline * 3, (int) (getWidth() * 0.45 + res.getBitmapById(8).getWidth()), res.getBitmapById(1).getHeight() * 4 + topOffset + interline * 3);
	}

	/**
	 * Wywoływane podczas renderowania panela. Odpowiada za rysowanie
	 * nastepujących po sobie menu.
	 */
	protected void onDraw(Canvas canvas) {
		// Runs only on the first draw, because the layout needs getWidth and getHeight, which are
		// zero before the view is measured.
		if(res == null)
			initialize(getWidth());
		
		canvas.drawBitmap(res.getBitmapById(0), 0, 0, BmpPaint);

		if (buttonClicked == 1) {
			canvas.drawBitmap(res.getBitmapById(2), rectNewGame.left,
					rectNewGame.top, BmpPaint);
		} else
			canvas.drawBitmap(res.getBitmapById(1), rectNewGame.left,
					rectNewGame.top, BmpPaint);

		// The disabled look takes priority over the pressed one, matching onTouchEvent, which
		// never sets 2 without a stored game.
		if (!gameStored)
			canvas.drawBitmap(res.getBitmapById(5), rectContinue.left,
					rectContinue.top, BmpPaint);
		else if (buttonClicked == 2)
			canvas.drawBitmap(res.getBitmapById(4), rectContinue.left,
					rectContinue.top, BmpPaint);
		else
			canvas.drawBitmap(res.getBitmapById(3), rectContinue.left,
					rectContinue.top, BmpPaint);

		if (buttonClicked == 3)
			canvas.drawBitmap(res.getBitmapById(7), rectScore.left,
					rectScore.top, BmpPaint);
		else
			canvas.drawBitmap(res.getBitmapById(6), rectScore.left,
					rectScore.top, BmpPaint);

		if (buttonClicked == 4)
			canvas.drawBitmap(res.getBitmapById(9), rectAbout.left,
					rectAbout.top, BmpPaint);
		else
			canvas.drawBitmap(res.getBitmapById(8), rectAbout.left,
					rectAbout.top, BmpPaint);

		if (buttonClicked == 5)
			canvas.drawBitmap(res.getBitmapById(11), rectSettings.left,
					rectSettings.top, BmpPaint);
		else
			canvas.drawBitmap(res.getBitmapById(10), rectSettings.left,
					rectSettings.top, BmpPaint);

		if (buttonClicked == 6)
			canvas.drawBitmap(res.getBitmapById(13), rectEnd.left, rectEnd.top,
					BmpPaint);
		else
			canvas.drawBitmap(res.getBitmapById(12), rectEnd.left, rectEnd.top,
					BmpPaint);

		//logo
		canvas.drawBitmap(res.getBitmapById(14), (float)(getWidth()*0.65), rectNewGame.top, BmpPaint);
	}

	/**
	 * Wywolywane przy interakcji z touch screenem. Yea, właśnie czegoś dotknąłem!
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Every event, including down and move, re-tests the point, so sliding off a button sets
		// buttonClicked back to 0 and removes the highlight.
		Float xFloat = event.getX();
		Float yFloat = event.getY();
		// The tests run in order, and the first rectangle that contains the point wins.
		if (rectNewGame.contains(xFloat.intValue(), yFloat.intValue())) {
			buttonClicked = 1;
			invalidate();
		}
		else if (rectContinue.contains(xFloat.intValue(), yFloat.intValue())
				&& gameStored) {
			buttonClicked = 2;
			invalidate();
		} else if (rectScore.contains(xFloat.intValue(), yFloat.intValue())) {
			buttonClicked = 3;
			invalidate();
		} else if (rectAbout.contains(xFloat.intValue(), yFloat.intValue())) {
			buttonClicked = 4;
			invalidate();
		} else if (rectSettings.contains(xFloat.intValue(), yFloat.intValue())) {
			buttonClicked = 5;
			invalidate();
		} else if (rectEnd.contains(xFloat.intValue(), yFloat.intValue())) {
			buttonClicked = 6;
			invalidate();
		} else {
			buttonClicked = 0;
			invalidate();
		}
		// false po puszczeniu palca na przycisku konczy obsluge gestu
		if (event.getAction() == MotionEvent.ACTION_UP && buttonClicked > 0)
			return false;
		// Returning true for ACTION_DOWN and for moves keeps this view receiving the rest of the
		// gesture.
		return true;
	}

}
