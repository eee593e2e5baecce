/*
 * Represents a fixed headquarters with 500 lives, placed so its bottom-right corner sits at the
 * given point and sized by the first bitmap. doDraw picks a bitmap by damage level, and
 * getPositionRect exposes its bounds.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveto.helixhdlite.BitmapResources;

public class UnitHQ extends AbstractUnit {

	private final int livesMax = 500;
	
	public int bmpHQ1Id;
	private int bmpHQ2Id;
	private Matrix matrixHQ;
	
	private BitmapResources res;

	    
	public UnitHQ(BitmapResources resStore, int rightX, int bottomY) {

    	// Initialize resources storage
    	res = resStore;
    	        
        
        // load units' bitmaps
        bmpHQ1Id  = res.getBitmapIdByName("hq2");
        bmpHQ2Id  = res.getBitmapIdByName("hq3");
        
        // matrix-class initialization
        matrixHQ = new Matrix();
    	
        // AI initialization
        lives = livesMax;
        recentlyFire = 0;
        recentlyShooted = 0;

        // the HQ's bottom-right corner stands at (rightX, bottomY)
        posX = rightX - res.getBitmapById(bmpHQ1Id).getWidth();
        posY = bottomY - res.getBitmapById(bmpHQ1Id).getHeight();

	}
	
	public Rect getPositionRect() {
		// The bounds always use the first bitmap's size, even while the second is drawn.
		return new Rect(posX, posY, posX + res.getBitmapById(bmpHQ1Id).getWidth(),
				posY + res.getBitmapById(bmpHQ1Id).getHeight());
	}
	
	public int getLives() {
		return lives;
	}
	
	/*
	 * draw lives level of current unit 
	 */
	private void drawLivesBar(Canvas c, int x, int y) {

		Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(Color.argb(64, 0, 0, 0));
		c.drawRect(x, y, x+5, y+20, paint);
		
		// Example: 250 lives gives 0.5, so red and green are both 127 and the fill covers the
		// lower 10 of the 20 px.
		float livesPercent = lives / (float) livesMax;
		paint.setColor(Color.argb(255, (int)((1f-livesPercent) * 255f), (int) (livesPercent * 255f), 0));
		c.drawRect(x, y+20*(1f-livesPercent), x+5, y+20, paint);

		
	}
    

    @Override
    public void doDraw(Canvas canvas) {
    	
    	// actual point to draw
    	int coordX = (posX - offsetX);
    	int coordY = (posY - offsetY);

		// The thresholds use integer math, 500*1/3 = 166 and 500*2/3 = 333, so lives 167..332 draw
		// hq2 and lives up to 166 draw hq3.
		matrixHQ.setTranslate(coordX, coordY);

		// draw bunker itself
    	if ((lives > livesMax*1/3) && (lives < livesMax*2/3)) {
    		// destroyed 1/3 at 1st phase
	        canvas.drawBitmap(res.getBitmapById(bmpHQ1Id), coordX, coordY, null);
    	} else if (lives <= livesMax*1/3) {
    		// destroyed 2/3 at 2nd phase
	        canvas.drawBitmap(res.getBitmapById(bmpHQ2Id), coordX, coordY, null);
    	}

	}
    
}
