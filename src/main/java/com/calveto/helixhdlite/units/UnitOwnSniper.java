package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

/**
 * Player sniper on a mask grid: occupies a 2x2 block of cells, shoots the nearest live enemy in
 * range and aims only while that target lives.
 */
public class UnitOwnSniper extends AbstractUnit {
	
	private BitmapResources res;
	private Paint BmpPaintAntialiasing;
	private int bmpShootId;
	private int bmpOwnSoldierId;
	private Matrix matrixSoldier;
	private float rotationCenterX;
	private float rotationCenterY;
	private AbstractUnit followEnemy;
	private final int afterShootWaitTime = 50;
	private int waitingAfterShoot = 0;
	private final int livesMax = 25;

	public UnitOwnSniper(BitmapResources resources){
	 this.res = resources;
	 this.BmpPaintAntialiasing = new Paint(Paint.ANTI_ALIAS_FLAG);
	 this.bmpShootId = this.res.getBitmapIdByName("soldier_sniper_shooting");
	 this.bmpOwnSoldierId = this.res.getBitmapIdByName("soldier_sniper_standing");
	 this.matrixSoldier = new Matrix();
	 this.rotationCenterX = (float)(this.res.getBitmapById(this.bmpOwnSoldierId).getWidth() * 0.45);
	 this.rotationCenterY = (float)(this.res.getBitmapById(this.bmpOwnSoldierId).getHeight() * 0.45);
	 this.lives = livesMax;
	 this.recentlyFire = 0;
	 this.recentlyShooted = 0;
	 this.shootRange = (int)(300 * res.getScaleFactor());
	}
	/*
	 * NOT binded with other units
	 * 
	 * @param x New position in pixels
	 * @param y New position in pixels
	 * @param groundMask Array representing ground
	 * @param mask_pixels Size in pixels of one ground mask cell
	 * @return Returns true if no collision detected and false otherwise
	 */
	public Boolean tryToMove(int x,int y,int[][] groundMask,float mask_pixels,int maskX,int maskY) {
		Boolean groundClear = true;
		if (x < 0 || y < 0 || ((x / mask_pixels) + 2) >= maskX || ((y / mask_pixels) + 2) >= maskY) {
			groundClear = false;
		}
		// Ground mask collision check
		for (int i=0; i < 4; i++) {
			// Checks the 2x2 block of cells starting at the cell holding (x, y), read only inside
			// the bounds checked above.
			if (groundClear && groundMask[(int)((x+(i%2)*mask_pixels) / mask_pixels)][(int)((y+(i/2)*mask_pixels) / mask_pixels)] != 0) {
				groundClear = false;
			}
		}
		// Finished collision check and setting position
		if (groundClear) {
			this.posX = x;
			this.posY = y;
			// Position enlisted as occupated on map
			for (int i=0; i < 4; i++) {
				groundMask[(int)((x+(i%2)*mask_pixels) / mask_pixels)][(int)((y+(i/2)*mask_pixels) / mask_pixels)] = 1;
			}
			return true;
		}
		return false;
	}
	/*
	 * Method for detecting if shooting
	 */
	public Boolean isUnitShooting(){
		return (this.waitingAfterShoot > 0) ? true : false;
	}
	/*
	 * Getrids enlistment from map
	 * 
	 * @param groundMask Array representing ground
	 * @param mask_pixels Size in pixels of one ground mask cell
	 */
	public void clearGround(int[][] groundMask,float mask_pixels) {
		// Position DEenlisted as occupated on map
		for (int i=0; i < 4; i++) {
			// Uses the current posX/posY, so this must run before the position changes or the
			// wrong cells are freed.
			groundMask[(int)((this.posX+(i%2)*mask_pixels) / mask_pixels)][(int)((this.posY+(i/2)*mask_pixels) / mask_pixels)] = 0;
		}
	}

	public void findNearestEnemyAndShootHim(ArrayList<AbstractUnit> enemies) {
		double dst = 1000000;
		int enemyInt = -1;
		for (int i=0; i < enemies.size(); i++){
			if (enemies.get(i)!=null && enemies.get(i).isUnitAlive() ) {
				double currDst = (Math.hypot(((enemies.get(i)).posX - this.posX),((enemies.get(i)).posY - this.posY)));
				if ((currDst > 0) && (currDst < dst)) {
					dst = currDst;
					enemyInt = i;
				}
			}
		}
		// Chooses the nearest live enemy first, then fires only if that one is in range; a farther
		// enemy is never targeted instead.
		if (enemyInt != -1 && dst <= shootRange) {
			// 射程内 If in shoot range
			if (this.waitingAfterShoot == 0 && this.lives > 0) {
				// Set enemy for shooting and displaying
				this.followEnemy = enemies.get(enemyInt);
				Random generator = new Random();
				// Each shot deals 10 to 49 damage. The 50-step cooldown is counted down in doDraw.
				this.followEnemy.getShooted(generator.nextInt(40) + 10);
				this.recentlyFire = 1;
				this.waitingAfterShoot = afterShootWaitTime;
			}
		}
	}
	private void drawLivesBar(Canvas c, int x, int y) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(64, 0, 0, 0));
		c.drawRect(x, y, x + 5, y + 20, paint);
		// Lives bar: a 20-pixel track filled from the bottom, shading from red at 0 to green at
		// livesMax, e.g. 12 of 25 gives about 48%.
		float livesPercent = this.lives / (float)livesMax;
		paint.setColor(Color.argb(255, (int)((1-livesPercent)*255), (int)(255*livesPercent), 0));
		c.drawRect(x, y + (20*(1-livesPercent)) , x + 2, y + 20, paint);
	}
	/*
	 * Draw sniper
	 * 
	 * @param c object Canvas used for drawing graphics
	 */
	@Override	
	public void doDraw(Canvas c) {

		int screenX = this.posX - this.offsetX;
		int screenY = this.posY - this.offsetY;

		if (this.followEnemy != null && this.followEnemy.isUnitAlive()) {
			// atan2 takes (dx, dy) here, measuring from +Y; subtracting from 360 converts it into
			// the bitmap's rotation.
			this.rotation = 360 - (float)(Math.atan2(this.followEnemy.posX - this.posX, this.followEnemy.posY - this.posY) * 180 / Math.PI); 
		} else {
			// 没目标直接收枪
			this.waitingAfterShoot = 0;
		}
		this.matrixSoldier.setRotate(this.rotation, this.rotationCenterX, this.rotationCenterY);
		this.matrixSoldier.postTranslate(screenX, screenY);
		if (this.waitingAfterShoot > 0) {
			waitingAfterShoot--;
		}
		if (this.lives > 0) {
			// The flash shows only on odd values in the first 10 steps after a shot.
			if (waitingAfterShoot % 2 != 0 && waitingAfterShoot > 40) {
				c.drawBitmap(this.res.getBitmapById(this.bmpShootId), this.matrixSoldier, BmpPaintAntialiasing);
			} else {
				c.drawBitmap(this.res.getBitmapById(this.bmpOwnSoldierId), this.matrixSoldier, BmpPaintAntialiasing);
			}
			this.drawLivesBar(c, screenX, screenY);
		}
	}
}
