/*
 * In-game HUD overlay. It draws the background bitmaps, a home button and a fire button with
 * highlight overlays, a green ammo gauge, a column of up to four unit buttons with counts, the
 * score, money and level texts, and a lives bar cropped from a symbol bitmap. The game pushes
 * state in through the update and set methods, and doDraw renders it each frame. Symbols must be
 * added in order, index 0 for the lives bar and index 1 for the highlight. The three Boolean flags
 * must be set, and initializeUnitsCount and updateHqLives called, before the first doDraw, because
 * doDraw unboxes the flags and reads posY and the bar rectangles.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class ClickableScreenGameButtons extends ClickableScreen
{
	private Paint paintGreen;
	
	private Boolean returningToBase;
	private Boolean shooting;
	private Boolean soldiersVisible;
	private Boolean snipersVisible;
	private Boolean minesVisible;
	private Boolean rocketsVisible;
	private Boolean rocketLaunching;
	
	private int countAmmo;
	private int countSoldiers;
	private int countSnipers;
	private int countMines;
	private int countRockets;
	
	/**
	 * Y positions of the four unit slots, stacked upward above button 1, one button height apart.
	 */
	private int posY[];
	
	private Rect rectBmpDstLivesBar;
	private Rect rectBmpSrcLivesBar;
	
	private int hqLives=0;
	
	/**
	 * Scaled copies of the added bitmaps, indexed by the order addSymbol was called.
	 */
	private ArrayList<Bitmap> symbols=new ArrayList<Bitmap>();
	
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	public ClickableScreenGameButtons(float sF)
	{
		super(sF);
		paintGreen=new Paint();
		paintGreen.setStyle(Paint.Style.FILL);	
		paintGreen.setColor(Color.argb(127, 0, 255, 0));
	}
	
	public void addSymbol(Bitmap bm)
	{
		// Scaled by scaleFactor, so a 100x40 bitmap with factor 1.5 becomes 150x60.
		symbols.add( Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*scaleFactor), (int)(bm.getHeight()*scaleFactor) , true) );		
	}
	
	public void updateScore(int score)
	{
		// Text slots 0 to 2 hold score, money and level; doDraw always draws exactly these three
		// after the units.
		texts.get(0).changeText(String.valueOf(score));	
	}
	
	public void updateMoney(int money)
	{
		texts.get(1).changeText(String.valueOf(money));	
	}
		
	public void updateLevel(int level)
	{
		texts.get(2).changeText("LEVEL "+String.valueOf(level));
	}
	
	public void updateHqLives(int currentLives)
	{
		// The rectangles are rebuilt only when the value changes. hqLives starts at 0, so the
		// first call with a nonzero value is what first creates them.
		if(hqLives!=currentLives)
		{
			hqLives=currentLives;
			
			// The fraction of the bar to hide, with 500 lives as a full bar. For 250 lives and a
			// 200 px symbol, sDiff is 0.5, so the source is x 100 to 200. The destination is 100
			// px wide, ending at 82% of background 0's width, between 65% and 75% of its height.
			float sDiff=1-(float)hqLives/500.0f;
			rectBmpSrcLivesBar=new Rect((int)(symbols.get(0).getWidth()*sDiff),0, symbols.get(0).getWidth(), symbols.get(0).getHeight());		
			rectBmpDstLivesBar=new Rect( (int)(getBitmapRect(0).left+getBitmapRect(0).width()*0.82-rectBmpSrcLivesBar.width()), (int) (getBitmapRect(0).top+getBitmapRect(0).height()*0.65),
					(int) (getBitmapRect(0).left+getBitmapRect(0).width()*0.82),(int) (getBitmapRect(0).top+getBitmapRect(0).height()*0.75));
		}
	}
			
	public void initializeUnitsCount(int ammo, int soldiers, int snipers, int mines, int rockets)
	{
		// Slots are computed only once, from button 1's area at the first call; later moves of
		// button 1 do not shift them.
		if(posY==null)
		{
			posY=new int[4];
			posY[0]=buttons.get(1).getClickableArea().top-buttons.get(1).getClickableArea().height();
			posY[1]=posY[0]-buttons.get(1).getClickableArea().height();
			posY[2]=posY[1]-buttons.get(1).getClickableArea().height();
			posY[3]=posY[2]-buttons.get(1).getClickableArea().height();
		}
		countAmmo=ammo;
		countSoldiers=soldiers;
		countSnipers=snipers;
		countMines=mines;
		countRockets=rockets;
		// Enables a unit button and shows its slot only when its count is positive.
		if(countAmmo>0)
			buttons.get(1).disabled=false;
		else
			buttons.get(1).disabled=true;		
		if(soldiers>0)
		{
			soldiersVisible=true;
			buttons.get(2).disabled=false;
		}
		else
		{
			soldiersVisible=false;
			buttons.get(2).disabled=true;
		}
		if(snipers>0)
		{
			snipersVisible=true;
			buttons.get(3).disabled=false;
		}
		else
		{
			snipersVisible=false;
			buttons.get(3).disabled=true;
		}
		if(mines>0)
		{
			minesVisible=true;
			buttons.get(4).disabled=false;
		}
		else
		{
			minesVisible=false;
			buttons.get(4).disabled=true;
		}
		if(rockets>0)
		{
			rocketsVisible=true;
			buttons.get(5).disabled=false;
		}
		else
		{
			rocketsVisible=false;
			buttons.get(5).disabled=true;
		}
	}
	
	public void updateUnitsCount(int ammo, int soldiers, int snipers, int mines, int rockets)
	{
		// Only disables buttons that run out and never re-enables them; visibility flags stay as
		// set, so an exhausted unit keeps its slot but loses its count text.
		countAmmo=ammo;
		countSoldiers=soldiers;
		countSnipers=snipers;
		countMines=mines;
		countRockets=rockets;
		if(countAmmo<=0)
			buttons.get(1).disabled=true;
		if(countSoldiers<=0)
			buttons.get(2).disabled=true;
		if(countSnipers<=0)
			buttons.get(3).disabled=true;
		if(countMines<=0)
			buttons.get(4).disabled=true;
		if(countRockets<=0)
			buttons.get(5).disabled=true;
	}

	public void setReturningHelix(Boolean value)
	{
		returningToBase=value;
	}
	
	public void setHelixShooting(Boolean value)
	{
		shooting=value;
	}
	
	public void setRocketLaunching(Boolean value)
	{
		rocketLaunching=value;
	}
	
	public void doDraw(Canvas c)
	{		
		// As in ClickableScreen, a released button stays clicked for timeToUnclick frames.
		if (counterToUnclick>0) counterToUnclick--;
		if (clickedButton>=0 && counterToUnclick==0){
			buttons.get(clickedButton).setClicked(false);
			clickedButton=-1;
		}
		//DRAW THE BACKGROUND
		for(ClickableBitmap bitmap : bitmaps)	
		{
			bitmap.doDraw(c);		
		}		
				
		// Index of the next free slot; hidden units leave no gap, and text k+3 shows the count for
		// slot k.
		int k=0;
		
		// The highlight symbol is drawn before the button so the button sits on top of it.
		if(returningToBase)
			c.drawBitmap(symbols.get(1), buttons.get(0).getClickableArea().left, buttons.get(0).getClickableArea().top, null);
		buttons.get(0).doDraw(c);
		if(shooting)
			c.drawBitmap(symbols.get(1), buttons.get(1).getClickableArea().left, buttons.get(1).getClickableArea().top, null);
		
		//DRAW AMMO
		buttons.get(1).doDraw(c);		
		// The gauge top moves down as ammo falls: 400 ammo gives 0.22 of the height, 200 gives
		// 0.485, and 0 gives 0.75, where the bar has zero height.
		c.drawRect((float)(buttons.get(1).getClickableArea().left+buttons.get(1).getClickableArea().width()*0.70),
				(float)(buttons.get(1).getClickableArea().top+buttons.get(1).getClickableArea().height()*(0.22+(400-countAmmo)*0.001325)),
				(float)(buttons.get(1).getClickableArea().left+buttons.get(1).getClickableArea().width()*0.75),
				(float)(buttons.get(1).getClickableArea().top+buttons.get(1).getClickableArea().height()*0.75), paintGreen);		

		//DRAW SOLDIERS		
		if(soldiersVisible)
		{
			// The x of 15 is fixed; y comes from the next free slot.
			buttons.get(2).setPosition(15, posY[k]);
			buttons.get(2).doDraw(c);
			if(countSoldiers>0)
			{
				texts.get(k+3).changeText(String.valueOf(countSoldiers)+"x");
				texts.get(k+3).setPosition((int)(buttons.get(2).getClickableArea().left+buttons.get(2).getClickableArea().width()*0.55), (int)(buttons.get(2).getClickableArea().top+buttons.get(2).getClickableArea().height()*0.65));
				texts.get(k+3).doDraw(c);
			}
			k++;
		}
		
		//DRAW SNIPERS
		if(snipersVisible)
		{
			buttons.get(3).setPosition(15, posY[k]);
			buttons.get(3).doDraw(c);
			if(countSnipers>0)
			{
				texts.get(k+3).changeText(String.valueOf(countSnipers)+"x");
				texts.get(k+3).setPosition((int)(buttons.get(3).getClickableArea().left+buttons.get(3).getClickableArea().width()*0.55), (int)(buttons.get(3).getClickableArea().top+buttons.get(3).getClickableArea().height()*0.65));
				texts.get(k+3).doDraw(c);
			}
			k++;
		}
		
		//DRAW MINES
		if(minesVisible)
		{
			buttons.get(4).setPosition(15, posY[k]);
			buttons.get(4).doDraw(c);
			if(countMines>0)
			{
				texts.get(k+3).changeText(String.valueOf(countMines)+"x");
				texts.get(k+3).setPosition((int)(buttons.get(4).getClickableArea().left+buttons.get(4).getClickableArea().width()*0.55), (int)(buttons.get(4).getClickableArea().top+buttons.get(4).getClickableArea().height()*0.65));
				texts.get(k+3).doDraw(c);
			}
			k++;
		}
		
		//DRAW ROCKET
		if(rocketsVisible)
		{
			// This highlight is drawn at the slot position before the button is moved there, and
			// only while rockets remain.
			if(rocketLaunching)
			{
				if(countRockets>0)
					c.drawBitmap(symbols.get(1), 15, posY[k], null);			
			}			
			buttons.get(5).setPosition(15, posY[k]);
			buttons.get(5).doDraw(c);
			if(countRockets>0)
			{
				texts.get(k+3).changeText(String.valueOf(countRockets)+"x");
				texts.get(k+3).setPosition((int)(buttons.get(5).getClickableArea().left+buttons.get(5).getClickableArea().width()*0.55), (int)(buttons.get(5).getClickableArea().top+buttons.get(5).getClickableArea().height()*0.65));
				texts.get(k+3).doDraw(c);
			}
			k++;
		}
		
		//DRAW TEXTS
		for(int a=0;a<3;a++)
		{			
			texts.get(a).doDraw(c);	
		}
		
		//DRAW LIVES BAR
		c.drawBitmap(symbols.get(0), rectBmpSrcLivesBar, rectBmpDstLivesBar, null);	
	}
}
