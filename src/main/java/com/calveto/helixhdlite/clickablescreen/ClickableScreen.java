/*
 * Collects a screen's texts, text blocks, bitmaps, buttons and checkboxes in lists addressed by
 * insertion index. It scales added images by one factor, draws everything in a fixed layer order,
 * and turns touch coordinates into button presses and checkbox toggles. setClicked records a
 * released button's index and starts a countdown; each doDraw call counts it down and then
 * releases the button, so getClickedButton reports the click only until a few frames have been
 * drawn. Coordinates passed to the add and move methods are used as given and are not scaled.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;

public class ClickableScreen {
	
	 /**
	  * Number of doDraw calls for which a released button stays highlighted and reported.
	  */
	 protected final int timeToUnclick=4;
	 private Boolean clickableDisabledButtons = false; // disabled buttons can still be clicked
	protected int counterToUnclick;
	/**
	 * Index into buttons of the last released button, or -1 when no click is pending.
	 */
	protected int clickedButton;
	public ArrayList<ClickableText> texts;
	public ArrayList<ClickableTextBlock> textBlocks;
	public ArrayList<ClickableBitmap> bitmaps;
	public ArrayList<ClickableButton> buttons;
	public ArrayList<ClickableButtonCheckbox> checkboxes;
	protected float scaleFactor;
	/**
	 * When true, text blocks are drawn beneath everything else instead of on top.
	 */
	private Boolean drawTextBlocksFirst;
	
	public ClickableScreen(float sF){
		texts = new ArrayList<ClickableText>(); 
		textBlocks = new ArrayList<ClickableTextBlock>(); 
		bitmaps = new ArrayList<ClickableBitmap>(); 
		buttons = new ArrayList<ClickableButton>(); 
		checkboxes = new ArrayList<ClickableButtonCheckbox>(); 
		scaleFactor=sF;
		clickedButton=-1;
		counterToUnclick=0;
		drawTextBlocksFirst=false;
	}
	
	public float getScaleFactor(){
		return scaleFactor;
	}
	
	public void drawTextBlockFirst(Boolean b){
		drawTextBlocksFirst=b;
	}
	
    public void setClickableDisabledButtons(Boolean b){
    	clickableDisabledButtons=b;
    }
    
	public void addText(String s, float size, int color, Typeface font){
		texts.add(new ClickableText(s,size,color,font));
	}
	
	public Rect getTextRect(int id){
		return texts.get(id).getDisplayedArea();
	}
	
	public void moveText(int id, int x, int y){
		texts.get(id).setPosition(x,y);
	}
	
	public void changeText(int id, String s) {
		texts.get(id).changeText(s);
	}

	public void addTextBlock(String s, float size, int color, Typeface font, int blockWidth){
		textBlocks.add(new ClickableTextBlock(s,size,color,font,blockWidth));
	}
	
	public Rect getTextBlockRect(int id){
		return textBlocks.get(id).getDisplayedArea();
	}
	
	public void moveTextBlock(int id, int x, int y){
		textBlocks.get(id).setPosition(x,y);
	}
	
	public void changeTextBlock(int id, String s) {
		textBlocks.get(id).changeText(s);
	}

	public void setTextBlockBackground(int id, int color, int padding) {
		textBlocks.get(id).setBackground(color, padding);
	}


	/**
	 * Both sides are multiplied by scaleFactor and truncated to int, so a 101 by 40 image at 0.75
	 * becomes 75 by 30; x and y are kept unscaled.
	 */
	public void addBitmap(Bitmap b,int x, int y){
		ClickableBitmap bitm=new ClickableBitmap(Bitmap.createScaledBitmap(b, (int)(b.getWidth()*scaleFactor), (int)(b.getHeight()*scaleFactor), true));
		bitm.setPosition(x,y);
		bitmaps.add(bitm);
	}
	
	public void addBitmap(Bitmap b){
		bitmaps.add(new ClickableBitmap(Bitmap.createScaledBitmap(b, (int)(b.getWidth()*scaleFactor), (int)(b.getHeight()*scaleFactor), true)));
	}
	
	
	public Rect getBitmapRect(int id){
		return bitmaps.get(id).getDisplayedArea();
	}
	
	public void moveBitmap(int id, int x, int y){
		bitmaps.get(id).setPosition(x,y);
	}
	
	/**
	 * The new bitmap is stored as given, without the scaleFactor resize that addBitmap applies.
	 */
	public void changeBitmap(int id, Bitmap b){
		bitmaps.get(id).changeBitmap(b);
	}
	
	/**
	 * A null b2 gives a button with no pressed look; b1 must be non-null because the button takes
	 * its size from it.
	 */
	public void addButton(Bitmap b1,Bitmap b2,int x, int y){
		Bitmap bitm1=null;
		if (b1!=null) bitm1=Bitmap.createScaledBitmap(b1, (int)(b1.getWidth()*scaleFactor), (int)(b1.getHeight()*scaleFactor), true);
		Bitmap bitm2=null;
		if (b2!=null) bitm2=Bitmap.createScaledBitmap(b2, (int)(b2.getWidth()*scaleFactor), (int)(b2.getHeight()*scaleFactor), true);
		buttons.add(new ClickableButton(bitm1,bitm2,x,y));
	}
	public void addButton(Bitmap b1,Bitmap b2){
		Bitmap bitm1=null;
		if (b1!=null) bitm1=Bitmap.createScaledBitmap(b1, (int)(b1.getWidth()*scaleFactor), (int)(b1.getHeight()*scaleFactor), true);
		Bitmap bitm2=null;
		if (b2!=null) bitm2=Bitmap.createScaledBitmap(b2, (int)(b2.getWidth()*scaleFactor), (int)(b2.getHeight()*scaleFactor), true);
		buttons.add(new ClickableButton(bitm1,bitm2));
	}
	/**
	 * Adds a hit area that draws nothing.
	 */
	public void addEmptyButton(int startX, int startY, int stopX, int stopY) {
		buttons.add(new ClickableButton(startX, startY, stopX, stopY));
	}

	/**
	 * i is the index the button received from the add methods.
	 */
	public void addButtonDisabledState(int i, Bitmap b) {
		buttons.get(i).addDisableState(Bitmap.createScaledBitmap(b, (int)(b.getWidth()*scaleFactor), (int)(b.getHeight()*scaleFactor), true));
	}
	
	public Rect getButtonRect(int id){
		return buttons.get(id).getClickableArea();
	}
	
	public void moveButton(int id, int x, int y){
		buttons.get(id).setPosition(x,y);
	}
	
	public ClickableBitmap getBitmap(int i){
		return bitmaps.get(i);
	}
	
	public ClickableButton getButton(int i){
		return buttons.get(i);
	}
	
	public int getClickedButton(){
		return clickedButton;
	}
	
	public void addCheckbox(Bitmap b1,Bitmap b2,int x, int y){
		Bitmap bitm1=Bitmap.createScaledBitmap(b1, (int)(b1.getWidth()*scaleFactor), (int)(b1.getHeight()*scaleFactor), true);
		Bitmap bitm2=Bitmap.createScaledBitmap(b2, (int)(b2.getWidth()*scaleFactor), (int)(b2.getHeight()*scaleFactor), true);
		checkboxes.add(new ClickableButtonCheckbox(bitm1,bitm2,x,y));
	}
	public void addCheckbox(Bitmap b1,Bitmap b2){
		Bitmap bitm1=Bitmap.createScaledBitmap(b1, (int)(b1.getWidth()*scaleFactor), (int)(b1.getHeight()*scaleFactor), true);
		Bitmap bitm2=Bitmap.createScaledBitmap(b2, (int)(b2.getWidth()*scaleFactor), (int)(b2.getHeight()*scaleFactor), true);
		checkboxes.add(new ClickableButtonCheckbox(bitm1,bitm2));
	}
	
	public Rect getCheckboxRect(int id){
		return checkboxes.get(id).getClickableArea();
	}
	
	public void moveCheckbox(int id, int x, int y){
		checkboxes.get(id).setPosition(x,y);
	}
	
	public ClickableButtonCheckbox getCheckbox(int i){
		return checkboxes.get(i);
	}
	
	public Boolean getCheckboxStatus(int id){
		return checkboxes.get(id).getClicked();
	}
	
	/**
	 * The countdown runs before drawing. After a release sets it to 4, the fourth following call
	 * brings it to 0, unpresses the button and resets clickedButton.
	 */
	public void doDraw(Canvas c) {
		if (counterToUnclick>0) counterToUnclick--;
		if (clickedButton>=0 && counterToUnclick==0){
			buttons.get(clickedButton).setClicked(false);
			clickedButton=-1;
		}
		// Later layers paint over earlier ones: bitmaps, then buttons, checkboxes and texts, with
		// text blocks drawn either first or last.
		if (drawTextBlocksFirst){
			for (ClickableTextBlock t:textBlocks){
				t.doDraw(c);
			}
		}
		for (ClickableBitmap b:bitmaps){
			b.doDraw(c);
		}
		for (ClickableButton b:buttons){
			b.doDraw(c);
		}
		for (ClickableButtonCheckbox ch:checkboxes){
			ch.doDraw(c);
		}
		for (ClickableText t:texts){
			t.doDraw(c);
		}
		if (!drawTextBlocksFirst){
			for (ClickableTextBlock t:textBlocks){
				t.doDraw(c);
			}
		}
	}

	/**
	 * clickedButton is cleared on each event, so any touch that is not a release on a button drops
	 * a pending click before getClickedButton reports it.
	 */
	public void setClicked(int x, int y, MotionEvent event) {
	  	final int action = event.getAction();	    	
    	clickedButton=-1;
	    	for (int i=0;i<buttons.size();i++){
	    		// A button is unpressed when the point misses it, or when it is disabled and
	    		// disabled buttons are not clickable. Any other hit shows it pressed, but only
	    		// ACTION_UP records it. With overlapping buttons the highest index wins.
	    		if ((buttons.get(i).disabled && !clickableDisabledButtons) || !buttons.get(i).getClickableArea().contains(x, y)) {
	    			buttons.get(i).setClicked(false);
	    		} else {
	    			if (action==MotionEvent.ACTION_UP){
		    			clickedButton=i;
	    				counterToUnclick=timeToUnclick;
	    			}
	    			buttons.get(i).setClicked(true);
	    		}
	    	}
	    	// checkboxes toggle only when the release did not hit a button
	    	if (action==MotionEvent.ACTION_UP && clickedButton==-1){
	    		// Every checkbox containing the point flips its state, so overlapping checkboxes
	    		// all toggle together.
	    		for (int i=0;i<checkboxes.size();i++){
	    			if (checkboxes.get(i).getClickableArea().contains(x, y)){
	    				if (checkboxes.get(i).getClicked()){
	    					checkboxes.get(i).setClicked(false);
	    				} else {
	    					checkboxes.get(i).setClicked(true);
	    				}
	    			}
	    		}
	    	}
	}
	
}
