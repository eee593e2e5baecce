/*
 * A rectangular button that draws a normal, pressed or disabled bitmap at its position and reports
 * a hit rectangle from a size fixed at construction.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ClickableButton  {

	private Bitmap bitmap;
	private Bitmap bitmapOver;
	private Bitmap bitmapDisabled;
	private int posX;
	private int posY;
	private int width;
	private int height;
	private Boolean clicked=false;
	public Boolean disabled=false;
	
	/**
	 * Builds a bitmap-less hit area whose width and height are absolute differences, while the
	 * corner stays at startX/startY. For example, start (100,50) and stop (40,20) give a 60 by 30
	 * area starting at (100,50).
	 */
	public ClickableButton(int startX, int startY, int stopX, int stopY) {
		super();
		this.posX=startX;
		this.posY=startY;
		this.width=Math.abs(stopX-startX);
		this.height=Math.abs(stopY-startY);
		
		this.bitmap=null;
		this.bitmapOver=null;
		this.bitmapDisabled=null;
	}
	
	/**
	 * b must be non-null because its width and height set the button size; the position starts at
	 * 0,0.
	 */
	public ClickableButton(Bitmap b, Bitmap bOver){
		super();
		this.bitmap = b;
		this.bitmapOver = bOver;
		this.posX=0;
		this.posY=0;
		this.width=0;
		this.height=0;
	
		this.width=b.getWidth();
		this.height=b.getHeight();
	}
	
	public ClickableButton(Bitmap b, Bitmap bOver, int x, int y) {
		super();
		this.bitmap = b;
		this.bitmapOver = bOver;
		this.posX=x;
		this.posY=y;
		this.width=b.getWidth();
		this.height=b.getHeight();
	}

	public void addDisableState(Bitmap dis){
		this.bitmapDisabled=dis;
	}
	
	public void setPosition(int x, int y){
		posX=x;
		posY=y;
	}

    public Rect getClickableArea(){
    	return new Rect(posX,posY,posX+width,posY+height);
    }  
   
    public void setClicked(Boolean b){
    	this.clicked=b;
    }
    
	/**
	 * A disabled button shows bitmapDisabled only if one was added; otherwise it falls through to
	 * the pressed or normal look.
	 */
	public void doDraw(Canvas c) {
		if (disabled && (bitmapDisabled!=null)){
			c.drawBitmap(bitmapDisabled, posX, posY, null);
		} else {
			if (clicked){
				if (bitmapOver!=null){
					c.drawBitmap(bitmapOver, posX, posY, null);
				} else if (bitmap!=null){
					c.drawBitmap(bitmap, posX, posY, null);
				}
			} else {
				if (bitmap!=null){
					c.drawBitmap(bitmap, posX, posY, null);
				} 
			}
		}
	}
}
