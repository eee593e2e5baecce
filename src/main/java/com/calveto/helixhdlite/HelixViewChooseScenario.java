/*
 * Shows a scenario picker: a headline, a back button and seven tiles, laid out as a centred row of
 * four over a row of three. Only the first tile uses the mission image; the other six use one lock
 * overlay image. The whole ClickableScreen is rebuilt in onSizeChanged from the new size and from
 * the score and difficulty arrays, which also decide whether a bronze, silver or gold star appears
 * on the first tile. Only the back button and the first tile can be hit, and a touch release
 * stores the hit index in buttonClicked for the caller to poll.
 */
package com.calveto.helixhdlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calveto.helixhdlite.clickablescreen.ClickableScreen;

public class HelixViewChooseScenario extends View
{
	private Context context;
	
	public int buttonClicked;
	
	Typeface fontArmy;
	
	private ClickableScreen screen, screenCampaingText;
	
	/**
	 * Defaults to a single 0, so the first tile shows a score before setBestPlayedLevels is
	 * called; difficulties stays null and no star is shown.
	 */
	private int[] scores;
	private int[] difficulties;
	
	public HelixViewChooseScenario(Context context)
	{
		super(context);
		this.context = context;
		
		buttonClicked = -1;
		
		fontArmy = Typeface.createFromAsset(context.getAssets(),"fonts/army.ttf");
		
		scores = new int[1];
		scores[0] = 0;
	}
	
	public HelixViewChooseScenario( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
		
		buttonClicked = -1;
		
		fontArmy = Typeface.createFromAsset(context.getAssets(),"fonts/army.ttf");
		
		scores = new int[1];
		scores[0] = 0;
	}
	
	public int getClickedButton(){
		return buttonClicked;
	}
	
	/**
	 * The arrays are read only when onSizeChanged rebuilds the screen; invalidate repaints the
	 * screen as it is already built.
	 */
	public void setBestPlayedLevels(int[] scores, int[] difficulties){
		this.scores = scores;
		this.difficulties = difficulties;
		this.invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{	
	    Bitmap firstBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bckg_menu);
		firstBitmap = Bitmap.createBitmap(firstBitmap);
		// The layout scales by the view width over the background width.
		float scaleFactor = (float)w/(float)firstBitmap.getWidth();
		
		screen = new ClickableScreen(scaleFactor);
		screen.addBitmap(firstBitmap);
		screen.moveBitmap(0, 0, 0);
		
		Bitmap bitmapButtonBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_back);
		Bitmap bitmapButtonBackOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_back_over);
		screen.addButton(bitmapButtonBack, bitmapButtonBackOver);
		// The back button is registered as button 0, with a 15-pixel margin from the top-right
		// corner.
		screen.moveButton(0, w - screen.getButtonRect(0).width() - 15, 15);
		
		Bitmap bitmapSceneOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.mission1);
		screen.addBitmap(bitmapSceneOne);
		
		Bitmap bitmapSceneTwo = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_overlay);
		Bitmap bitmapSceneThree = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_overlay);
		Bitmap bitmapSceneFour = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_overlay);
		Bitmap bitmapSceneFive = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_overlay);
		Bitmap bitmapSceneSix = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_overlay);
		Bitmap bitmapSceneSeven = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_overlay);
		screen.addBitmap(bitmapSceneTwo);
		screen.addBitmap(bitmapSceneThree);
		screen.addBitmap(bitmapSceneFour);
		screen.addBitmap(bitmapSceneFive);
		screen.addBitmap(bitmapSceneSix);
		screen.addBitmap(bitmapSceneSeven);
		
		screen.addText(context.getString(R.string.campaign_headline), 45.0f * screen.getScaleFactor(), Color.WHITE, fontArmy);
		screen.moveText(0, (w - screen.getTextRect(0).width())/2, (int)(h*0.15));
		
		int bmpScWidth = screen.getBitmapRect(1).width();
		int bmpScHeight = screen.getBitmapRect(1).height();
		
		// Gaps are a fifth of a tile width; with 200-wide tiles on a 1280-wide view the gap is 40,
		// the four-tile row starts at 180 and the three-tile row at 300.
		int spaceX = bmpScWidth/5;
		int paddX1 = (w - bmpScWidth*4 - spaceX*3)/2;
		int paddX2 = (w - bmpScWidth*3 - spaceX*2)/2;
		
		// Tiles start right under the headline, and the second row sits directly under the first
		// with no gap.
		int spaceY = screen.getTextRect(0).bottom;
		
		screen.moveBitmap(1, paddX1, spaceY);
		screen.moveBitmap(2, paddX1 + (bmpScWidth + spaceX)*1, spaceY);
		screen.moveBitmap(3, paddX1 + (bmpScWidth + spaceX)*2, spaceY);
		screen.moveBitmap(4, paddX1 + (bmpScWidth + spaceX)*3, spaceY);
		screen.moveBitmap(5, paddX2, spaceY + bmpScHeight);
		screen.moveBitmap(6, paddX2 + bmpScWidth + spaceX, spaceY + bmpScHeight);
		screen.moveBitmap(7, paddX2 + (bmpScWidth + spaceX)*2, spaceY + bmpScHeight);
		
		// Only a difficulty of 1, 2 or 3 for the first level adds a star, which becomes bitmap 8,
		// centred on the first tile 27% of the way down; any other value adds none.
		if (difficulties != null){
			switch( difficulties[0]){
			case 1:
				Bitmap bitmapScoreBronz = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_bronz);
				screen.addBitmap(bitmapScoreBronz);
				
				screen.moveBitmap(8, screen.getBitmapRect(1).centerX() - screen.getBitmapRect(8).width()/2,
						screen.getBitmapRect(1).top + (int)(screen.getBitmapRect(1).height() * 0.27));
				break;
			case 2:
				Bitmap bitmapScoreSilver = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_silver);
				screen.addBitmap(bitmapScoreSilver);
				
				screen.moveBitmap(8, screen.getBitmapRect(1).centerX() - screen.getBitmapRect(8).width()/2,
						screen.getBitmapRect(1).top + (int)(screen.getBitmapRect(1).height() * 0.27));
				break;
			case 3:
				Bitmap bitmapScoreGold = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_gold);
				screen.addBitmap(bitmapScoreGold);
				
				screen.moveBitmap(8, screen.getBitmapRect(1).centerX() - screen.getBitmapRect(8).width()/2,
						screen.getBitmapRect(1).top + (int)(screen.getBitmapRect(1).height() * 0.27));
				break;
			}
		}
		
		// The first level's score is centred on the first tile, 85% of the way down.
		screen.addText(String.valueOf(scores[0]), 24.0f * screen.getScaleFactor(), Color.BLACK, fontArmy);
		screen.moveText(1, screen.getBitmapRect(1).centerX() - screen.getTextRect(1).width()/2,
				screen.getBitmapRect(1).top + (int)(screen.getBitmapRect(1).height() * 0.85));
		
		// A button over the first tile's rectangle is added after the back button, so it is the
		// second button the screen holds.
		screen.addEmptyButton(screen.getBitmapRect(1).left, screen.getBitmapRect(1).top, screen.getBitmapRect(1).right, screen.getBitmapRect(1).bottom);
		
		super.onSizeChanged(w,h,oldw,oldh);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Relies on onSizeChanged having built the screen before the first draw.
		screen.doDraw(canvas);
	}
	
	@Override
	public  boolean onTouchEvent(MotionEvent event)
	{		
		if (event.getAction() == MotionEvent.ACTION_UP){
		    screen.setClicked((int)event.getX(), (int)event.getY(), event);
		    
			this.invalidate();
		
			// Any release returns false after storing the index; every other action returns true.
			buttonClicked = screen.getClickedButton();	
			
			return false;
		}
		
		return true;
	}
}
