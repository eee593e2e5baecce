/*
 * Shows a difficulty menu: a dark translucent panel over the menu background holds a headline, a
 * best-score line, three stacked difficulty buttons and a back button. It also sizes and fills a
 * separate TextView as the description beside them. The layout is built on the first onDraw, so
 * setTextView must have been called by then, and a value from setHighestScore only appears if it
 * was set before that draw. On a touch release the hit button's index is stored both as
 * buttonClicked and as gameDifficulty for the caller to read.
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
import android.widget.TextView;

import com.calveto.helixhdlite.clickablescreen.ClickableScreen;

public class HelixViewChooseDifficulty extends View
{
	private Context context;
	/**
	 * Takes the raw button index: 0 for back, then 1, 2 and 3 for the easy, normal and hard
	 * buttons, matching the values HelixViewGame maps to its easy, normal and hard levels.
	 */
	public int gameDifficulty;
	public int buttonClicked;
	public int highScore = 0;
	
	private TextView textDescription;
	
	private Typeface fontArmy;
	
	private ClickableScreen screen;
	
	public HelixViewChooseDifficulty(Context context)
	{
		super(context);
		this.context = context;
		
		gameDifficulty = -1;
		buttonClicked = -1;
		
		fontArmy = Typeface.createFromAsset(context.getAssets(),"fonts/army.ttf");
	}
	
	public HelixViewChooseDifficulty( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
		
		gameDifficulty = -1;
		buttonClicked = -1;
		
		fontArmy = Typeface.createFromAsset(context.getAssets(),"fonts/army.ttf");
	}
	
	public int getGameDifficulty(){
		return gameDifficulty;
	}
	
	public int getClickedButton(){
		return buttonClicked;
	}
	
	public void setTextView(TextView text){
		textDescription = text;
	}
	
	public void setHighestScore(int score){
		highScore = score;
	}
	
	void initialize(int screenWidth, int screenHeight)
	{
		Bitmap firstBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bckg_menu);
		firstBitmap = Bitmap.createBitmap(firstBitmap);
		float localScaleFactor = (float)screenWidth/(float)firstBitmap.getWidth();
		
		screen = new ClickableScreen(localScaleFactor);
		screen.addBitmap(firstBitmap);

		// The factor 854/width cancels the width in the panel size below, so the panel bitmap is
		// about 768 wide on any screen; on 1280x720 it is 768 by 384.
		float scaleFactor = 854.0f/screenWidth;
		
	    Bitmap bckg = Bitmap.createBitmap((int)(screenWidth*0.9*scaleFactor), (int)(screenHeight*0.8*scaleFactor), Bitmap.Config.ARGB_8888);
	    bckg.eraseColor(Color.argb(200, 0, 0, 0));
		screen.addBitmap(bckg);
		
		// Centres the panel in the view, using the rect the screen reports for it.
		screen.moveBitmap(1, (screenWidth - screen.getBitmapRect(1).width())/2,
				(screenHeight - screen.getBitmapRect(1).height())/2);
		
		Bitmap bitmapButtonBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_back);
		Bitmap bitmapButtonBackOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.stock_back_over);
		screen.addButton(bitmapButtonBack, bitmapButtonBackOver);
		// Buttons are right-aligned 3% inside the panel's right edge; the back button's top offset
		// is 3% of the panel width, not its height.
		screen.moveButton(0, screen.getBitmapRect(1).left + (int)(screen.getBitmapRect(1).width()*0.97 - screen.getButtonRect(0).width()), screen.getBitmapRect(1).top + (int)(screen.getBitmapRect(1).width() * 0.03));
		
		Bitmap bitmapButtonOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_difficulty_easy);
		Bitmap bitmapButtonOneOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_difficulty_easy_over);
		screen.addButton(bitmapButtonOne, bitmapButtonOneOver);
		
		Bitmap bitmapButtonTwo = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_difficulty_normal);
		Bitmap bitmapButtonTwoOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_difficulty_normal_over);
		screen.addButton(bitmapButtonTwo, bitmapButtonTwoOver);
		
		Bitmap bitmapButtonThree = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_difficulty_hard);
		Bitmap bitmapButtonThreeOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_difficulty_hard_over);
		screen.addButton(bitmapButtonThree, bitmapButtonThreeOver);

		screen.addText(context.getString(R.string.campaign_1_headline), 45.0f * screen.getScaleFactor(), Color.WHITE, fontArmy);
		screen.moveText(0,  screen.getBitmapRect(1).left + (int)(screen.getBitmapRect(1).width() * 0.03), screen.getBitmapRect(1).top + (int)(screen.getBitmapRect(1).width() * 0.04) + screen.getTextRect(0).height());
		
		screen.addText(context.getString(R.string.campaing_best_score), 30.0f * screen.getScaleFactor(), Color.WHITE, fontArmy);
		// The best-score label sits half its own height below the headline, and the score value
		// follows it 20 pixels to the right, in gold.
		screen.moveText(1,  screen.getBitmapRect(1).left + (int)(screen.getBitmapRect(1).width() * 0.03), screen.getTextRect(0).bottom + screen.getTextRect(1).height()/2);

		screen.addText(String.valueOf(highScore), 30.0f * screen.getScaleFactor(), Color.rgb(228, 180, 12), fontArmy);
		screen.moveText(2,  screen.getTextRect(1).right + 20, screen.getTextRect(1).top);	
		
		// The three difficulty buttons stack down from the label's bottom, each stepping by button
		// 2's height.
		screen.moveButton(1, screen.getBitmapRect(1).left + (int)(screen.getBitmapRect(1).width()*0.97 - screen.getButtonRect(1).width()), screen.getTextRect(1).bottom);
		
		screen.moveButton(2, screen.getBitmapRect(1).left + (int)(screen.getBitmapRect(1).width()*0.97 - screen.getButtonRect(2).width()), screen.getTextRect(1).bottom + screen.getButtonRect(2).height());
		
		screen.moveButton(3, screen.getBitmapRect(1).left + (int)(screen.getBitmapRect(1).width()*0.97 - screen.getButtonRect(3).width()), screen.getTextRect(1).bottom + screen.getButtonRect(2).height()*2);
		
		textDescription.setText(R.string.campaign_1_description);
		textDescription.setTextSize(17.0f * screen.getScaleFactor() * scaleFactor);
		// The description fills the space left of the difficulty buttons, down to the panel
		// bottom, and its padding starts it under the best-score label.
		textDescription.setWidth(screen.getButtonRect(1).left);
		textDescription.setHeight(screen.getBitmapRect(1).bottom);
		textDescription.setTextColor(Color.WHITE);
		textDescription.setPadding(screen.getTextRect(1).left, screen.getTextRect(1).bottom, 0, 0);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// The layout needs the view's size, so it is built on the first draw.
		if (screen == null) initialize(getWidth(), getHeight());
		
		screen.doDraw(canvas);
	}
	
	@Override
	public  boolean onTouchEvent(MotionEvent event)
	{
		// Redraws on every touch action, and again below once setClicked has updated which button
		// is hit.
		this.invalidate();
		
		if (event.getAction() == MotionEvent.ACTION_UP){
			screen.setClicked((int)event.getX(), (int)event.getY(), event);
			this.invalidate();
		
			buttonClicked = screen.getClickedButton();	
			// Any release overwrites both fields with the same index, back included, and returns
			// false.
			gameDifficulty = screen.getClickedButton();
			
			return false;
		}
		
		return true;
	}
}
