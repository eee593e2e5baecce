/*
 * Models a placed mine as a phase counter. moveTo, reached through tryMoveTo, fixes the position
 * and arms the mine at phase 1. doMineWork triggers it when an enemy comes within
 * activationDistance and then advances the phase once per call. At phase timeToExplode it deals
 * distance-scaled damage to non-null enemies within shootRange. doDraw then plays the explosion
 * frames, and lives drops to 0 once they have passed.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;

public class UnitMine extends AbstractUnit {
	
	
	private BitmapResources res;
	// 静止
	private int bmpMine;
	// 爆炸
	private int[] bmpExplosion;
	
	private int minePosX;
	private int minePosY;
	
	private int explPosX;
	private int explPosY;
	
	/**
	 * 0: not placed, 1: armed, then counts up while exploding
	 */
	public int minePhase;

	private int activationDistance;
	private int damageMax;
	
	public Boolean exploding;
	/**
	 * Phase at which the explosion deals damage
	 */
	public int timeToExplode;


	public UnitMine(BitmapResources resources){
		this.res = resources;

		bmpMine = res.getBitmapIdByName("mine");
		// 爆炸动画
		bmpExplosion = new int[16];
		for (int i=0; i<bmpExplosion.length; i++) {
			bmpExplosion[i] = res.getBitmapIdByName("explos" + String.valueOf(i+1));
		}
		minePosX = res.getBitmapById(bmpMine).getWidth() / 2;
		minePosY = res.getBitmapById(bmpMine).getHeight() / 2;
		explPosX = res.getBitmapById(bmpExplosion[0]).getWidth() / 2;
		explPosY = res.getBitmapById(bmpExplosion[0]).getHeight() / 2;
		// Starting phase of mine
		this.minePhase = 0;
		// 感应范围
		this.activationDistance = (int)(50 * res.getScaleFactor());
		// 伤害范围
		this.shootRange = (int)(100 * res.getScaleFactor());
		this.damageMax = 150;
		this.exploding = false;
		// 初始血量
		this.lives = 1;
		this.timeToExplode = 10;
	}

	public Boolean tryMoveTo(int newX, int newY, int[][] groundMask,float mask_pixels,int maskX,int maskY){
		Boolean collision = false;
		// Snaps to the ground-mask grid: with mask_pixels 10, newX 37 maps to cell 3 and the mine
		// is placed at 30. The cell index plus 2 must stay below maskX and maskY, and only that
		// single cell is tested for the value 1.
		int mskX = (int)(newX / mask_pixels);
		int mskY = (int)(newY / mask_pixels);
		// New position collision check
		if (newX < 0 || newY < 0 || (mskX + 2) >= maskX || (mskY + 2) >= maskY) {
			collision = true;
		} else if (groundMask[mskX][mskY] == 1) {
			collision = true;
		}
		if (!collision)	{
			// Snap to ground mask grid
			this.moveTo( (int)(mskX * mask_pixels) , (int)(mskY * mask_pixels) );
			return true;
		}
		return false;
	}

	public void doMineWork(ArrayList<AbstractUnit> enemies){
		// Check each enemy for distance and activate
		if (!this.exploding && this.minePhase == 1) {
			this.checkEnemiesPositions(enemies);
		}
		// After activation === SHOWTIME
		if (this.exploding) {
			this.minePhase++;
		}
		// 爆炸发生时做伤害
		if (this.minePhase == this.timeToExplode) {
			this.doDamage(enemies);
		}
		// With 16 frames and timeToExplode 10, lives becomes 0 at phase 26.
		if (this.minePhase >= this.timeToExplode + bmpExplosion.length) {
			// 自杀
			this.lives = 0;
		}
	}

	private void checkEnemiesPositions(ArrayList<AbstractUnit> enemies) {
		for (AbstractUnit en: enemies){
			if (en != null) {
				if (!this.exploding) {
					// Any non-null enemy within activationDistance triggers the mine, whether or
					// not that enemy is alive.
					if (!this.exploding && en.dstToPosition(posX, posY) <= activationDistance ) {
						this.exploding = true;
					}
				}
			}
		}
	}
	/**
	 * 范围内所有人做伤害
	 */
	private void doDamage(ArrayList<AbstractUnit> enemies){
		for(AbstractUnit en: enemies){
			if (en != null) {
				int dst = en.dstToPosition(posX, posY);
				if (dst <= shootRange) {
					// Linear falloff in integer math: with shootRange 100 and dst 40, 150 * 60 /
					// 100 = 90. At dst 0 the damage is the full 150, and at dst 100 it is 0.
					en.getShooted(this.damageMax * (this.shootRange - dst) / this.shootRange);
				}
			}
		}
	}
	/**
	 * No moving for mine. ONLY mine position setting
	 */
	@Override
	protected void moveTo(int x,int y){
		// Sets both the position and the destination so the mine never moves, then arms it.
		this.posX = x;
		this.posY = y;
		this.dstX = x;
		this.dstY = y;
		// Start Mine work
		this.minePhase = 1;
	}

	@Override
	public void doDraw(Canvas c) {
		int screenX = this.posX-this.offsetX;
		int screenY = this.posY-this.offsetY;
		// The mine bitmap stays up through phase timeToExplode. Phases 11 to 25 then show
		// explosion frames 1 to 15, centred using the size of frame 0.
		if (this.minePhase <= this.timeToExplode) {
			c.drawBitmap(this.res.getBitmapById(this.bmpMine),screenX-minePosX,screenY-minePosY,null);
		} else if (this.minePhase > this.timeToExplode && this.minePhase < this.timeToExplode + bmpExplosion.length){
			// 动画
			c.drawBitmap(this.res.getBitmapById(this.bmpExplosion[this.minePhase - this.timeToExplode]),screenX-explPosX,screenY-explPosY,null);
		}
	}
}
