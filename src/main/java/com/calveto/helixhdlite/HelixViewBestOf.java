/*
 * Shows a five-row best-scores table over the menu background, with a back button in the top-right
 * corner. The ClickableScreen layout is built on the first onDraw from the view's laid-out size.
 * setScores writes into that layout's text slots once it exists, and before then leaves the arrays
 * for the first build to read. A touch release goes to the screen, and a hit on the back button is
 * kept in buttonClicked for the caller to poll through getClickedButton.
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

public class HelixViewBestOf extends View
{
	private Context context;
	
	private Paint paintBlackTextArmy;
	Typeface fontArmy;
	
	public int buttonClicked;
	
	private ClickableScreen screen;
	
	private String[] names;
	private int[] scores;
	
	public HelixViewBestOf(Context context)
	{
		super(context);
		this.context = context;
		
		buttonClicked = -1;
		
		fontArmy = Typeface.createFromAsset(context.getAssets(),"fonts/army.ttf");
		
		scores = new int[5];
		names = new String[5];
	}
	
	public HelixViewBestOf( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
		
		buttonClicked = -1;
		
		fontArmy = Typeface.createFromAsset(context.getAssets(),"fonts/army.ttf");
		
		scores = new int[5];
		names = new String[5];
	}
	
	public int getClickedButton(){
		return buttonClicked;
	}
	
	public void setScores(int[] scores, String[] names){
		this.scores = scores;
		this.names = names;
		if (screen != null){
			for (int i = 0;i < 5;i++){
				// Each row owns three consecutive text slots: rank at 3i, name at 3i+1 and score
				// at 3i+2, so row 2 uses slots 6, 7 and 8.
				screen.changeText(1 + i*3, this.names[i]);
				screen.changeText(2 + i*3, String.valueOf(this.scores[i]));
			}
		}
	}
	
	void initialize(int screenWidth)
	{
		Bitmap firstBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bckg_menu);
		firstBitmap = Bitmap.createBitmap(firstBitmap);
		// Everything scales to the view width; for example, a 1280-wide view over a 640-wide
		// background gives 2.0, making the 33-unit row text 66.
		float scaleFactor = (float)screenWidth/(float)firstBitmap.getWidth();
		
		screen = new ClickableScreen(scaleFactor);
		screen.addBitmap(firstBitmap);
		screen.moveBitmap(0, 0, 0);
		
		Bitmap bitmapScoreTable = BitmapFactory.decodeResource(context.getResources(), R.drawable.bckg_score_table);
		screen.addBitmap(bitmapScoreTable);
		screen.moveBitmap(1, (int)(getWidth()*0.06),
				(getHeight() - screen.getBitmapRect(1).height()) / 2);
		
		int paddingY = (int) (screen.getBitmapRect(1).top + screen.getBitmapRect(1).height() * 0.14);
		// Rows start 14% down the table and step by a fifth of its height, so a 510-tall table
		// gives a step of 100 and a first row about 71 below its top.
		int spaceY = (int) (screen.getBitmapRect(1).height() / 5.1);
		for (int i = 0;i < 5;i++){
			screen.addText(String.valueOf(i + 1) + ".",
					33.0f * screen.getScaleFactor(), Color.BLACK, fontArmy);
			// Columns sit at 5%, 12% and 70% of the table width, for rank, name and score.
			screen.moveText(0 + i*3, (int) (screen.getBitmapRect(1).left + screen.getBitmapRect(1).width() * 0.05),
					paddingY + i * spaceY);
			
			screen.addText(names[i],
					33.0f * screen.getScaleFactor(), Color.BLACK, null);
			screen.moveText(1 + i*3, (int) (screen.getBitmapRect(1).left + screen.getBitmapRect(1).width() * 0.12),
					paddingY + i * spaceY);
			
			screen.addText(String.valueOf(scores[i]),
					33.0f * screen.getScaleFactor(), Color.BLACK, fontArmy);
			screen.moveText(2 + i*3, (int) (screen.getBitmapRect(1).left + screen.getBitmapRect(1).width() * 0.7),
					paddingY + i * spaceY);
		}
		
		Bitmap bitmapButtonBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_back);
		Bitmap bitmapButtonBackOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_back_over);
		screen.addButton(bitmapButtonBack, bitmapButtonBackOver);
		screen.moveButton(0, getWidth() - screen.getButtonRect(0).width() - 15, 15);
		
		
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// The layout needs getWidth and getHeight, which only hold real values once the view is
		// laid out, so it is built lazily on the first draw.
		if (screen == null) initialize(getWidth());
		
		screen.doDraw(canvas);
	}
	
	@Override
	public  boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP){
			screen.setClicked((int)event.getX(), (int)event.getY(), event);
		
			// Only a release on the back button is recorded, and only that case returns false.
			if (screen.getClickedButton() == 0){ 
				buttonClicked = screen.getClickedButton();
				return false;
			}
		}
		return true;
	}
}
