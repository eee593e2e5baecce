/*
 * Holds one line of text with its own anti-aliased paint and draws it with posX, posY as the start
 * of the baseline.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ClickableText {

private String 	text;
private int 	posX;
private int 	posY;
Paint 			p=new Paint();


public ClickableText(String text,float fontSize,int color,Typeface font){
	this.text=text;
	if (font != null) p.setTypeface(font);
	p.setTextSize(fontSize);
	p.setColor(color);
	p.setAntiAlias(true);
}
public void setPosition(int posX,int posY){
	this.posX=posX;
	this.posY=posY;
}
public void changeText(String text){
	this.text=text;
}
public void setFontBold(){
	p.setFakeBoldText(true);
}
/**
 * Moves the measured bounds so their top-left corner sits at the position, whereas doDraw uses
 * posY as the baseline.
 */
public Rect getDisplayedArea(){
	Rect rct=new Rect();
	p.getTextBounds(text, 0, text.length(), rct);
	rct.offsetTo(posX, posY);
	return rct;
}
public void doDraw(Canvas canvas){
	canvas.drawText(text, posX, posY, p);
}
}
