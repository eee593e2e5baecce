/*
 * Wraps a string into lines that fit a pixel width and draws them, optionally over a padded
 * background rectangle. splitString runs on construction and on every changeText, and it rebuilds
 * the line list and line height that getDisplayedArea and doDraw read. posX, posY mark the
 * top-left of the block.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class ClickableTextBlock {

	private Boolean 			drawBckg;
	private Paint 				paintText;
	private Paint 				paintBckg;
	private int 				posX;//text is aligned to top
	private int 				posY;
	private int 				blockWidth;//width of displayed text block [px]
	private int 				bckgPadding;
	private String 				text;
	private float 				fontSize;
	private float 				heightLine;
	private ArrayList<String> 	subStrings=new ArrayList<String>();

	public ClickableTextBlock(String txt,float fSize,int color,Typeface font,int width){
		blockWidth=width;
		paintText=new Paint();
		fontSize=fSize;
		text=txt;
		if (font != null) paintText.setTypeface(font);
		paintText.setTextSize(fSize);
		paintText.setColor(color);
		paintText.setAntiAlias(true);
		splitString();		
		drawBckg=false;
	}
	public void setPosition(int x,int y){
		posX=x;
		posY=y;
	}
	public void setBackground(int color, int padding){
		drawBckg=true;
		paintBckg=new Paint();
		paintBckg.setColor(color);
		bckgPadding=padding;
		
	}
	public void changeText(String txt){
		text=txt;
		splitString();
	}
	public void setFontBold(){
		paintText.setFakeBoldText(true);
	}
	public Rect getDisplayedArea(){
		Rect rct=new Rect();
		if (drawBckg){
			rct.set(posX-bckgPadding,posY-bckgPadding,posX+blockWidth+bckgPadding,(int)(posY+subStrings.size()*heightLine+bckgPadding));
		}else{
			rct.set(posX,posY,posX+blockWidth,(int)(posY+subStrings.size()*heightLine));
		}
		
		return rct;
	}
	private void splitString(){
		subStrings=new ArrayList<String>();
		String[] subStrs=text.split(" ");
		int[] lengthStrs=new int[subStrs.length];
		Rect rct=new Rect();
		for (int i=0;i<subStrs.length;i++){
			paintText.getTextBounds(subStrs[i]+" ", 0, subStrs[i].length()+1, rct);
			// Each word's width counts one trailing space plus half the font size.
			lengthStrs[i]=rct.width()+(int)(fontSize*0.5);//extra spacing after each word
		}
		int index=0;
		String s="";
		int len=0; //number of pixels for currently processed line
		while (index<subStrs.length){
			// A token holding a newline ends the current line. The token's newline characters are
			// removed and its remaining text closes the line.
			if (subStrs[index].contains("\n")){
				if (subStrs[index].equals("\n")){
					subStrings.add(s);//line stored
					s="";//new line
					len=0;
				}else{
					subStrings.add(s+subStrs[index].replace("\n", ""));//line stored
					s="";//new line
					len=0;
				}
			}else{			
				// Lines wrap greedily. With width 100 and words of 40 px, the first two make 80
				// and the third would make 120, so the third starts a new line. A word wider than
				// the block still gets its own line, because an empty line always accepts it.
				if (lengthStrs[index]+len > blockWidth && s.length()!=0){
					subStrings.add(s);//line stored
					s=subStrs[index]+" ";//new line
					len=lengthStrs[index];
				}else{
					s+=subStrs[index]+" ";
					len+=lengthStrs[index];
				}
			}
			index++;		
		}
		// len is 0 right after a newline token, so no empty trailing line is added.
		if (len>0){
			subStrings.add(s);
		}
		heightLine=0;
		if (subStrings.size()>0){
			rct=new Rect();
			paintText.getTextBounds(subStrings.get(0), 0, subStrings.get(0).length(), rct);
			heightLine=(float)(fontSize*1.2);
		}		
	}
	public void doDraw(Canvas canvas){
		if (drawBckg){
			canvas.drawRect(posX-bckgPadding, posY-bckgPadding, posX+blockWidth+bckgPadding, posY+subStrings.size()*heightLine+bckgPadding, paintBckg);
		}
		for (int i=0;i<subStrings.size();i++){
			// The first baseline sits 0.9 font sizes below posY, and later lines follow every 1.2
			// font sizes.
			canvas.drawText(subStrings.get(i), posX, posY+(int)(fontSize*0.9)+i*heightLine, paintText);
		}
	}
}
