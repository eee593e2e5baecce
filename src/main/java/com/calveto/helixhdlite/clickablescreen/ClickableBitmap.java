/*
 * Wraps a bitmap drawn at its natural size from a settable top-left corner; the hit rectangle
 * comes from the current bitmap's size, so it follows changeBitmap.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ClickableBitmap {

	private Bitmap bitmap;
	private int posX;
	private int posY;
	
	public ClickableBitmap(Bitmap b) {
		super();
		bitmap = b;
	}

	public void setPosition(int x, int y){
		posX=x;
		posY=y;
	}
	
	public void changeBitmap(Bitmap b){
		bitmap=b;
	}
	
	public Rect getDisplayedArea(){
		return new Rect(posX,posY,posX+bitmap.getWidth(),posY+bitmap.getHeight());
	}
	
	public void doDraw(Canvas c) {
		c.drawBitmap(bitmap, posX, posY, null);
	}

}
