/*
 * Models a shop screen where money buys items that fill a row of slots. The slot array holds one
 * code per slot (0 empty, 1 ammo, 2 soldier, 3 sniper, 4 mine, 5 rocket) and is filled from the
 * front. stockFull counts the filled slots, so the next purchase writes at that index.
 * setHelixStatus rebuilds the slots from counts. doDraw sets each buy button from price, free
 * slots and level limit, then draws one symbol per slot. setClicked applies purchases, slot
 * expansion and removal. setLimits must be called before doDraw or setClicked, and six symbols
 * must be added in code order.
 */
package com.calveto.helixhdlite.clickablescreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

public class ClickableScreenStock extends ClickableScreen {
	//sound trigger flag
	public byte          soundMoneyStart=0;

	private int countSoldiers;
	private int countAmmo;
	private int countMines;
	private int countRockets;
	private int countSnipers;
	private int countMoney;
	/**
	 * Slots [0, stockFull) are filled and the rest hold 0; it is also the index the next purchase
	 * writes to.
	 */
	private int stockFull;
	private int[] stock;
	/**
	 * Indexed 0 ammo, 1 soldier, 2 sniper, 3 mine, 4 rocket. A negative entry means no limit, zero
	 * blocks that purchase, and a positive entry counts down by one per purchase.
	 */
	private int[] unitLimitsForLevel;
	/**
	 * Indexed by slot code, so index 0 is the empty-slot icon.
	 */
	private ArrayList<Bitmap> symbols;
	
	public ClickableScreenStock(float scaleFactor) {
		super(scaleFactor);
		symbols=new ArrayList<Bitmap>();
		// Five slots until setHelixStatus replaces the array with one sized to the given slot
		// count.
		stock=new int[5];
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	public void setLimits(int[] limits){
		unitLimitsForLevel=limits;
	}
	public int[] getLimits(){
		return unitLimitsForLevel;
	}
	public void addSymbol(Bitmap image){
		// Scales each icon once by the screen scale factor, so drawing needs no per-frame scaling.
		symbols.add(Bitmap.createScaledBitmap(image, (int)(image.getWidth()*scaleFactor), (int)(image.getHeight()*scaleFactor), true));
	}
	private void updateMoneyText(){
		texts.get(1).changeText(String.valueOf(countMoney)+" $");
		// Centers the money text under text 0, one and a half of that text's heights below its
		// bottom edge.
		texts.get(1).setPosition(texts.get(0).getDisplayedArea().centerX()-texts.get(1).getDisplayedArea().width()/2, (int)(texts.get(0).getDisplayedArea().bottom+texts.get(0).getDisplayedArea().height()*1.5));
	}
	private void playMoneySound(){
		// Set to 1 by each purchase or slot expansion; this class never clears it.
		soundMoneyStart = 1;
		Log.i("Start money sound", "");
	}
	
	public void setHelixStatus(int money,int slots,int ammo,int soldiers,int snipers, int mines, int rockets){
		countMoney=money;
		countSoldiers=soldiers;
		countSnipers=snipers;
		countRockets=rockets;
		countMines=mines;
		countAmmo=ammo;
		// The item counts must fit in slots, because a larger total writes past the array end and
		// throws.
		stock=new int[slots];
		updateMoneyText();
		for (int i=0;i<stock.length;i++){
			stock[i]=0; //0-empty
		}
		// Slots fill in a fixed order: soldiers, snipers, mines, rockets, then ammo.
		int count=0;
		for (int i=1;i<=soldiers;i++){
			stock[i-1]=2; //soldier
		}	
		count+=soldiers;
		for (int i=0;i<snipers;i++){
			stock[i+count]=3; //sniper
		}
		count+=snipers;
		for (int i=0;i<mines;i++){
			stock[i+count]=4; //mine
		}
		count+=mines;
		for (int i=0;i<rockets;i++){
			stock[i+count]=5; //rocket
		}
		count+=rockets;
		// Each ammo slot holds 100 rounds, rounded up. Ammo 250 gives 2 full slots plus one for
		// the remaining 50, so 3 slots; ammo 0 gives none.
		int ammoSlots=ammo/100;
		if (ammo%100!=0 && ammo>0){
			ammoSlots++;
		}
		for (int i=0;i<ammoSlots;i++){
			stock[i+count]=1; //ammo
		}
		stockFull=soldiers+ammoSlots+snipers+mines+rockets;
		
	}
	public int getCountSoldiers(){
		return countSoldiers;
	}
	public int getCountSnipers(){
		return countSnipers;
	}
	public int getCountAmmo(){
		return countAmmo;
	}
	public int getCountMines(){
		return countMines;
	}
	public int getCountRockets(){
		return countRockets;
	}
	public int getCountMoney(){
		return countMoney;
	}
	public int getCountSlots(){
		return stock.length;
	}
	@Override
	public void doDraw(Canvas canvas) {
		// Slot expansion costs 250 and stops at five slots.
		if (countMoney>=250 && stock.length<5){
			buttons.get(5).disabled=false;
		}else{
			buttons.get(5).disabled=true;
		}
		if (unitLimitsForLevel[0]>=0){
			texts.get(3).changeText(String.valueOf(unitLimitsForLevel[0])+"x");
		}else{
			texts.get(3).changeText("");
		}
		// Buttons 2, 3, 4, 6 and 7 buy ammo, soldier, mine, sniper and rocket for 30, 20, 10, 60
		// and 80. Each button needs the price, a free slot and a limit other than 0, so an
		// unlimited negative limit still allows buying while its label stays blank.
		if (countMoney>=30 && stockFull<stock.length && unitLimitsForLevel[0]!=0){
			buttons.get(2).disabled=false; //+ button is enabled
		}else{
			buttons.get(2).disabled=true;
		}
		if (unitLimitsForLevel[1]>=0){
			texts.get(4).changeText(String.valueOf(unitLimitsForLevel[1])+"x");
		}else{
			texts.get(4).changeText("");
		}
		if (countMoney>=20 && stockFull<stock.length && unitLimitsForLevel[1]!=0){
			buttons.get(3).disabled=false; 
		}else{
			buttons.get(3).disabled=true;
		}
		if (unitLimitsForLevel[3]>=0){
			texts.get(5).changeText(String.valueOf(unitLimitsForLevel[3])+"x");
		}else{
			texts.get(5).changeText("");
		}
		if (countMoney>=10 && stockFull<stock.length && unitLimitsForLevel[3]!=0){
			buttons.get(4).disabled=false; 
		}else{
			buttons.get(4).disabled=true;
		}
		if (unitLimitsForLevel[2]>=0){
			texts.get(6).changeText(String.valueOf(unitLimitsForLevel[2])+"x");
		}else{
			texts.get(6).changeText("");
		}
		if (countMoney>=60 && stockFull<stock.length && unitLimitsForLevel[2]!=0){
			buttons.get(6).disabled=false; 
		}else{
			buttons.get(6).disabled=true;
		}
		if (unitLimitsForLevel[4]>=0){
			texts.get(7).changeText(String.valueOf(unitLimitsForLevel[4])+"x");
		}else{
			texts.get(7).changeText("");
		}
		if (countMoney>=80 && stockFull<stock.length && unitLimitsForLevel[4]!=0){
			buttons.get(7).disabled=false; 
		}else{
			buttons.get(7).disabled=true;
		}
		super.doDraw(canvas);
		// Slots start a quarter of the way across bitmap 0 and a fifth of the way down.
		int buyPosX=(int)(bitmaps.get(0).getDisplayedArea().left + bitmaps.get(0).getDisplayedArea().width()*0.25);
		int buyPosY=(int)(bitmaps.get(0).getDisplayedArea().top + bitmaps.get(0).getDisplayedArea().height()*0.2);
		
		for (int i=0;i<stock.length;i++){
			if (stock[i]==0){
				// Every slot is spaced by the empty icon's width plus 5 px. With a 40 px icon,
				// slot 2 sits 90 px right of buyPosX.
				canvas.drawBitmap(symbols.get(0), i*(symbols.get(0).getWidth()+5) + buyPosX, buyPosY, null);
			}
			if (stock[i]==1){
				canvas.drawBitmap(symbols.get(1), i*(symbols.get(0).getWidth()+5) + buyPosX, buyPosY, null);
			}
			if (stock[i]==2){
				canvas.drawBitmap(symbols.get(2), i*(symbols.get(0).getWidth()+5) + buyPosX, buyPosY, null);
			}
			if (stock[i]==3){
				canvas.drawBitmap(symbols.get(3), i*(symbols.get(0).getWidth()+5) + buyPosX, buyPosY, null);
			}
			if (stock[i]==4){
				canvas.drawBitmap(symbols.get(4), i*(symbols.get(0).getWidth()+5) + buyPosX, buyPosY, null);
			}
			if (stock[i]==5){
				canvas.drawBitmap(symbols.get(5), i*(symbols.get(0).getWidth()+5) + buyPosX, buyPosY, null);
			}	
		}
		
	}
	public void setClicked(int posX,int posY,MotionEvent event){
		super.setClicked(posX, posY, event);
		// A purchase charges the price, writes its code at slot stockFull, advances stockFull and
		// lowers a positive limit by one; ammo adds 100 rounds per slot.
		if (clickedButton==2 && countMoney>=30 && stockFull<stock.length){
			countAmmo+=100;
			countMoney-=30;
			stock[stockFull]=1; //ammo
			stockFull++;
			updateMoneyText();
			playMoneySound();
			if (unitLimitsForLevel[0]>0){
				unitLimitsForLevel[0]--;
			}
		}
		if (clickedButton==3 && countMoney>=20 && stockFull<stock.length){
			countSoldiers++;
			countMoney-=20;
			stock[stockFull]=2; //soldier
			stockFull++;
			updateMoneyText();
			playMoneySound();
			if (unitLimitsForLevel[1]>0){
				unitLimitsForLevel[1]--;
			}
		}
		if (clickedButton==4 && countMoney>=10 && stockFull<stock.length){
			countMines++;
			countMoney-=10;
			stock[stockFull]=4; //mine
			stockFull++;
			updateMoneyText();
			playMoneySound();
			if (unitLimitsForLevel[3]>0){
				unitLimitsForLevel[3]--;
			}
		}
		if (clickedButton==5 && countMoney>=250 && stock.length<5){
			countMoney-=250;
			// The grown array copies the existing codes, and its new last slot starts as 0
			// (empty), so stockFull is unchanged.
			int[] stock_new=new int[stock.length+1];
			for (int i=0;i<stock.length;i++){
				stock_new[i]=stock[i];
			}
			stock=stock_new;
			updateMoneyText();
			playMoneySound();
		}
		if (clickedButton==6 && countMoney>=60 && stockFull<stock.length){
			countSnipers++;
			countMoney-=60;
			stock[stockFull]=3; //sniper
			stockFull++;
			updateMoneyText();
			playMoneySound();
			if (unitLimitsForLevel[2]>0){
				unitLimitsForLevel[2]--;
			}
		}
		if (clickedButton==7 && countMoney>=80 && stockFull<stock.length){
			countRockets++;
			countMoney-=80;
			stock[stockFull]=5; //rocket
			stockFull++;
			updateMoneyText();
			playMoneySound();
			if (unitLimitsForLevel[4]>0){
				unitLimitsForLevel[4]--;
			}
		}
		// Only the last filled slot is removed, and the matching count drops by one; ammo drops by
		// a whole slot of 100 but is clamped at 0.
		if (clickedButton==1 && stockFull>0){
			switch (stock[stockFull-1])
			{
			case 1:
				countAmmo-=100;
				if (countAmmo<0) countAmmo=0;
				break;
			case 2:
				countSoldiers--;
				break;
			case 3:
				countSnipers--;
				break;
			case 4:
				countMines--;
				break;
			case 5:
				countRockets--;
				break;
			default:
				break;
			}
			stock[stockFull-1]=0;
			stockFull--;
			updateMoneyText();
		}
	}
}
