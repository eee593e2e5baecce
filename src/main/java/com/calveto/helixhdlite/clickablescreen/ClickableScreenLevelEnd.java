/*
 * Level-end summary panel. It draws a translucent rounded box over 10% to 90% of the width and 10%
 * to 80% of the height. Inside are a title, two column headers, four bonus rows (time left, units
 * alive, money, HQ health) each with name, money and score, and a total row. initializeStrings
 * must run once, after button 0 exists, to build the 18 texts at fixed indices. setValues then
 * fills the numbers and totals, which the game reads back through the getters.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class ClickableScreenLevelEnd extends ClickableScreen
{	
	RectF bckg;
	private Paint paintBckg;
	
	private int displayW;
	private int displayH;
	
	/**
	 * Must hold at least nine entries: title parts 0 and 1, headers 2 and 3, row names 4 to 7, and
	 * the total label 8.
	 */
	private String[] strings;
	
	private int level;
	private int levelDifficulty;
	
	/**
	 * The name column is left-aligned at 20% of the width; the money and score columns are
	 * centered on 55% and 70%.
	 */
	private int textPaddingName;
	private int textPaddingMoney;
	private int textPaddingScore;
	
	private int bonusMoney;
	private int bonusScore;
	
	public ClickableScreenLevelEnd(float sF, int dW, int dH)
	{
		super(sF);
		displayW=dW;
		displayH=dH;
		bckg=new RectF((float)(displayW*0.1), (float)(displayH*0.1), (float)(displayW*0.9), (float)(displayH*0.8));
		paintBckg=new Paint();
		paintBckg.setStyle(Paint.Style.FILL);
		paintBckg.setColor(Color.argb(128, 0, 0, 0));
		
		textPaddingName=(int)(displayW*0.2);
		textPaddingMoney=(int)(displayW*0.55);
		textPaddingScore=(int)(displayW*0.70);
		
		bonusMoney=0;
		bonusScore=0;
	}
	
	public int getBonusScore()
	{
		return bonusScore;
	}
	
	public int getBonusMoney()
	{
		return bonusMoney;
	}
	
	public void initializeStrings(String[] strs, Typeface ourFont)
	{
		strings=strs;
		// The button is centered horizontally and straddles the panel's bottom edge by half its
		// height.
		buttons.get(0).setPosition((int)(displayW*0.5-buttons.get(0).getClickableArea().width()/2), (int)(bckg.bottom-buttons.get(0).getClickableArea().height()/2));
		// level is still 0 here; setValues rewrites and recenters the title.
		addText(strings[0]+" "+String.valueOf(level)+" "+strings[1], 40*scaleFactor, Color.WHITE, ourFont);
		addText(strings[2], 30*scaleFactor, Color.WHITE, ourFont);
		moveText(1, textPaddingMoney-texts.get(1).getDisplayedArea().width()/2, (int)(displayH*0.3));
		addText(strings[3], 30*scaleFactor, Color.WHITE, ourFont);
		moveText(2, textPaddingScore-texts.get(2).getDisplayedArea().width()/2, (int)(displayH*0.3));
		for(int k=0;k<4;k++)
		{
			addText(strings[k+4], 30*scaleFactor, Color.argb(255, 200, 200, 200), ourFont);
			addText("", 30*scaleFactor, Color.argb(255, 200, 200, 200), ourFont);
			addText("", 30*scaleFactor, Color.argb(255, 200, 200, 200), ourFont);
			// Each row uses indices 3+3k for the name, 4+3k for money and 5+3k for score. Row k
			// sits 1.3×(k+1) header heights below the header top.
			moveText(3+3*k, textPaddingName, (int)(texts.get(2).getDisplayedArea().top+texts.get(2).getDisplayedArea().height()*(1.3f*(k+1))));
		}
		addText(strings[8], 30*scaleFactor, Color.WHITE, ourFont);
		// The total label is placed 1.6 of its own height below the last row name (text 12).
		moveText(15, textPaddingName, (int)(texts.get(12).getDisplayedArea().top+texts.get(15).getDisplayedArea().height()*1.6f));
		addText("", 30*scaleFactor, Color.WHITE, ourFont);
		addText("", 30*scaleFactor, Color.WHITE, ourFont);
	}
	
	public void setValues(int startLevel, int startLevelDifficulty, int unitsAlive, int money, int healthHq, int currentTime, int timeLimit)
	{		
		level=startLevel;
		levelDifficulty=startLevelDifficulty;		
		changeText(0, strings[0]+" "+String.valueOf(level)+" "+strings[1]);
		moveText(0, (int)(displayW*0.5-texts.get(0).getDisplayedArea().width()/2), (int)(displayH*0.2));
		
		int[] bonusMoneyArray=new int[4];
		int[] bonusScoreArray=new int[4];
		
		// Time left is clamped at 0 so an overrun gives no negative bonus.
		int x=timeLimit-currentTime; 
		if(x<0)
			x=0;
				
		//BONUS TIME LEFT
		bonusMoneyArray[0]=x/10;		
		// Integer math, multiplied before dividing. With 100 s left, difficulty 2 and level 3,
		// this gives money 10 and score 600.
		bonusScoreArray[0]=x*10*levelDifficulty*level/10;
		
		//BONUS UNITS ALIVE
		bonusMoneyArray[1]=unitsAlive;
		// 5 units at difficulty 2, level 3 give money 5 and score 1300. Money 250 in the next row
		// gives 25 and 5300.
		bonusScoreArray[1]=unitsAlive*100*levelDifficulty+level*100;
		
		//BONUS BALANCES ACQUIRED
		bonusMoneyArray[2]=money/10;	
		bonusScoreArray[2]=money*10*levelDifficulty+level*100;
		
		//BONUS HQ HEALTH		
		bonusMoneyArray[3]=(int) (50*((float)healthHq/500)*((float)healthHq/500));		
		bonusScoreArray[3]=healthHq*levelDifficulty+level*100;
		
		for(int k=0;k<4;k++)
		{
			changeText(4+3*k, String.valueOf(bonusMoneyArray[k]));
			// Each value is recentered on its column and aligned to its row name's top.
			moveText(4+3*k, textPaddingMoney-texts.get(4+3*k).getDisplayedArea().width()/2, texts.get(3+3*k).getDisplayedArea().top);
			changeText(5+3*k, String.valueOf(bonusScoreArray[k]));
			moveText(5+3*k, textPaddingScore-texts.get(5+3*k).getDisplayedArea().width()/2, texts.get(3+3*k).getDisplayedArea().top);
		}
		
		bonusMoney=0;
		bonusScore=0;
		// With the example above, the totals come to money 52 and score 8000, stored for the
		// getters.
		for(int k=0;k<4;k++)
		{
			bonusMoney+=bonusMoneyArray[k];
			bonusScore+=bonusScoreArray[k];
		}		
		changeText(16, String.valueOf(bonusMoney));
		moveText(16, textPaddingMoney-texts.get(16).getDisplayedArea().width()/2, texts.get(15).getDisplayedArea().top);
		changeText(17, String.valueOf(bonusScore));
		moveText(17, textPaddingScore-texts.get(17).getDisplayedArea().width()/2, texts.get(15).getDisplayedArea().top);
	}
		
	public void doDraw(Canvas c)
	{					
		// The panel is drawn first so the inherited button and texts appear on top.
		c.drawRoundRect(bckg, 10, 10, paintBckg);
		super.doDraw(c);
	}
}
