/*
 * A two-state checkbox that draws one bitmap when unchecked and bitmapOver when checked, with its
 * hit area taken from the unchecked bitmap's size.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ClickableButtonCheckbox {

	private Bitmap bitmap;
	private Bitmap bitmapOver;
	private int posX;
	private int posY;
	/**
	 * Starts false in both constructors and changes only through setClicked.
	 */
	private Boolean checked;
	
	public ClickableButtonCheckbox(Bitmap b, Bitmap bOver){
		super();
		this.bitmap = b;
		this.bitmapOver = bOver;
		this.posX=0;
		this.posY=0;
		checked=false;
	}
	
	public ClickableButtonCheckbox(Bitmap b, Bitmap bOver, int x, int y) {
		super();
		this.bitmap = b;
		this.bitmapOver = bOver;
		this.posX=x;
		this.posY=y;
		checked=false;
	}

	public void setPosition(int x, int y){
		posX=x;
		posY=y;
	}
	
    /**
     * Both bitmaps must be non-null: this method uses bitmap for the size, and doDraw draws either
     * one without a null check.
     */
    public Rect getClickableArea(){
    	return new Rect(posX,posY,posX+bitmap.getWidth(),posY+bitmap.getHeight());
    }  
    
    public Boolean getClicked(){
    	return checked;
    }
    
    public void setClicked(Boolean b){
    	checked=b;
    }
    
	public void doDraw(Canvas c) {
			if (checked){
				c.drawBitmap(bitmapOver, posX, posY, null);
			} else {
				c.drawBitmap(bitmap, posX, posY, null);
			}
	}
	
}
