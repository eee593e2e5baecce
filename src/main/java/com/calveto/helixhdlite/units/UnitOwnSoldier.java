/*
 * Models a friendly ground soldier that takes up a 2x2 block of cells in a shared integer ground
 * mask, damages the nearest living enemy within range, and draws itself turned toward that target
 * with a health bar. tryToMove writes 1 into the cells at the new position, and clearGround writes
 * 0 at the current one. The old cells therefore need clearing before a move, or they stay marked
 * and may block it. The shot cooldown is set by findNearestEnemyAndShootHim but counted down only
 * in doDraw, so the firing rate follows the number of frames drawn.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

public class UnitOwnSoldier extends AbstractUnit{
	private BitmapResources res;
	private int bmpOwnSoldierId;
	private int bmpShootId;
	private Paint BmpPaintAntialiasing;
	
	private Matrix matrixSoldier;
	private float rotationCenterX;
	private float rotationCenterY;    
	
	private AbstractUnit followEnemy;
	/**
	 * afterShootWaitTime is the cooldown in frames after a shot. waitingAfterShoot counts it down
	 * and also drives the shooting animation.
	 */
	private int afterShootWaitTime = 25, waitingAfterShoot=0;
	private final int livesMax = 100;
	
	
	public UnitOwnSoldier(BitmapResources res) {
		this.res = res;
		BmpPaintAntialiasing = new Paint(Paint.ANTI_ALIAS_FLAG);				
		bmpShootId = this.res.getBitmapIdByName("soldier_shooting");
		bmpOwnSoldierId = this.res.getBitmapIdByName("soldier_standing");
		
		matrixSoldier = new Matrix();
    	// Both sprites rotate about this point, at 45% of the standing bitmap's width and height.
    	rotationCenterX=(float)(this.res.getBitmapById(bmpOwnSoldierId).getWidth()*0.45);
    	rotationCenterY=(float)(this.res.getBitmapById(bmpOwnSoldierId).getHeight()*0.45);
		
    	lives=livesMax;
    	recentlyFire = 0;
		recentlyShooted = 0;
		// Range is 200 scaled by the display factor and is compared with the straight-line pixel
		// distance.
		shootRange = (int) (200*this.res.getScaleFactor());
	}
	
	public Boolean tryToMove(int dstX, int dstY, int[][] mask, float mask_pixels, int mask_x, int mask_y){
		Boolean maskEmpty=true;
		// Targets with a negative coordinate or within two cells of the far edge are refused; e.g.
		// mask_pixels 10 and mask_x 50 with dstX 480 gives 48+2=50, which is refused.
		if (dstX<0 || dstY<0 || dstX/mask_pixels+2>=mask_x || dstY/mask_pixels+2>=mask_y) {
			maskEmpty=false;
		}
		//check if all of 4 points in mask are free  
		for (int i=0;i<4;i++){			
			// Cells are read only inside the mask's bounds checked above.
			if (maskEmpty && mask[(int)((dstX+(i%2*mask_pixels))/mask_pixels)][(int)((dstY+(i/2*mask_pixels))/mask_pixels)]!=0){
				maskEmpty=false;
			}
		}
		
		if (maskEmpty){
			posX=dstX;
			posY=dstY;
			//Mark own soldier area in ground mask
			for (int i=0;i<4;i++){			
				mask[(int)((dstX+(i%2*mask_pixels))/mask_pixels)][(int)((dstY+(i/2*mask_pixels))/mask_pixels)]=1;
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * True while the post-shot cooldown is still running.
	 */
	public Boolean isUnitShooting(){
		if (waitingAfterShoot>0)
			return true;
		else
			return false;
	}
	
	public void clearGround(int[][] mask, float mask_pixels){
		//Clear own soldier area in ground mask
		for (int i=0;i<4;i++){			
			// Uses the current posX/posY, so it must run before those change or the wrong cells
			// are zeroed.
			mask[(int)((posX+(i%2*mask_pixels))/mask_pixels)][(int)((posY+(i/2*mask_pixels))/mask_pixels)]=0;
		}
	}
		
	public void findNearestEnemyAndShootHim(ArrayList<AbstractUnit> enemies){
		// The start value acts as infinity; curDst>0 skips any enemy at exactly this position.
		double dst=1000000;
		double curDst;
		int enemyInt=-1;
		for (int i=0; i<enemies.size();i++){			
			if (enemies.get(i)!=null && enemies.get(i).isUnitAlive()){
				curDst=Math.hypot(enemies.get(i).posX-posX, enemies.get(i).posY-posY);
				if (curDst>0 && curDst <dst){
					dst=curDst;
					enemyInt=i;					
				}
			}
		}
		
		// Fires only with a target found, within range, the cooldown at zero and the soldier
		// alive; damage is 5 to 14 from nextInt(10)+5.
		if (enemyInt!=-1 && dst<=shootRange && waitingAfterShoot==0 && lives>0){
			followEnemy=enemies.get(enemyInt);
			Random generator = new Random();
			followEnemy.getShooted(generator.nextInt(10)+5);
			recentlyFire=1;
			waitingAfterShoot=afterShootWaitTime;
		}
	}
	
	private void drawLivesBar(Canvas canvas, int px, int py){
		Paint pt=new Paint();
		pt.setStyle(Paint.Style.FILL);
		pt.setColor(Color.argb(64, 0, 0, 0));	
		canvas.drawRect(px, py, px+5, py+20, pt);
		// The bar fills from the bottom; e.g. lives 75 gives fraction 0.75, a fill starting 5 px
		// below the top of the 20 px frame, and colour red 63, green 191.
		float livesFraction=(float)lives/livesMax;		
	
		pt.setColor(Color.argb(255, (int)((1-livesFraction)*255), (int)(livesFraction*255), 0));
		canvas.drawRect(px, py+(20*(1-livesFraction)), px+2, py+20, pt);
	}
	
	@Override
	public void doDraw(Canvas canvas) {
		int px=posX-offsetX;
		int py=posY-offsetY;
		if (followEnemy!=null && followEnemy.isUnitAlive()){
			// Degrees from atan2(dx, dy) subtracted from 360; e.g. an enemy straight below gives
			// atan2(0, +) = 0 and rotation 360.
			rotation=(float) (360-(Math.atan2(followEnemy.posX-posX, followEnemy.posY-posY))*180/Math.PI);	// soldier turns to enemy
		}
		else
			waitingAfterShoot=0;
		matrixSoldier.setRotate(rotation,rotationCenterX,rotationCenterY);
		matrixSoldier.postTranslate(px, py);
		
		if (waitingAfterShoot>0){
			waitingAfterShoot--;
		}
		
		if (lives>0){
			// Odd cooldown values show the shooting sprite, so it alternates with the standing one
			// each frame while the cooldown runs.
			if (waitingAfterShoot%2!=0){
				canvas.drawBitmap(res.getBitmapById(bmpShootId), matrixSoldier, BmpPaintAntialiasing);
			}
			else{
				canvas.drawBitmap(res.getBitmapById(bmpOwnSoldierId), matrixSoldier, BmpPaintAntialiasing);
			}
			drawLivesBar(canvas, px, py);
		}
	}	
}
