/*
 * Drives one computer-controlled soldier: decideNextMove, while the soldier stands, either shoots
 * the nearest living unit in range or sends it toward a point near a random living unit, and
 * tryMoving then steps it toward that destination against an occupancy grid. Position lives in
 * integer posX/posY plus float accumulators, and the unit counts as standing whenever posX/posY
 * equal dstX/dstY. moveTo sets the per-step dx/dy that tryMoving adds through
 * getNextMovingCoordinates. doDraw picks a walking frame from walkPhase, or a standing or shooting
 * frame from waitingAfterShoot.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

public class UnitEnemyStandard extends AbstractUnit {
	
	/**
	 * walkPhase advances once per successful step and is divided by this value in doDraw, so each
	 * of the four frames is held for three steps and the full cycle is 12 steps.
	 */
	private final byte walkPhaseMultiplier = 3;
	/**
	 * After a shot, the soldier stands for this many decideNextMove calls before it can act again.
	 */
	private final int afterShootWaitTime = 25;
	
	public int bmpSoldierPhase0Id;
	private int bmpSoldierPhase1Id;
	private int bmpSoldierPhase2Id;
	private int bmpSoldierPhase3Id;
	private int bmpSoldierShooting;
	private Matrix matrixSoldier;

    private float speedMax = 3.0f;
	private float posXfloat;
	private float posYfloat;
	private float dx;
	private float dy;
	private int waitingAfterShoot = 0;		// when randomly moving, how much waiting after shoot?
	
    private Random generator;
    
    // rotation point
    private float rotationCenterX;
    private float rotationCenterY;
    
    /**
     * Counts 0 to 11 and wraps at 4 * walkPhaseMultiplier.
     */
    private Byte walkPhase = (byte) 0;	// steps 0 - 1 - 2 - 3, 0 - 1 - 2 - 3, 0 - 1 - ...

    private BitmapResources res;		// storage for bitmaps
    private Paint BmpPaintAntialias;
	/**
	 * Grows on each blocked step and resets on a successful one; above 1, tryMoving picks a random
	 * detour.
	 */
	private int collisionsInRow;		// Stuck in common case


	public UnitEnemyStandard(BitmapResources resStore) {

    	// Initialize resources storage
    	res = resStore;
    	
    	// scale factor of this units
    	speedMax *= res.getScaleFactor();
    	
        // paints
        BmpPaintAntialias = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // load units' bitmaps
        bmpSoldierPhase0Id  = res.getBitmapIdByName("enemy1_0");
        bmpSoldierPhase1Id  = res.getBitmapIdByName("enemy1_1");
        // Phase 2 reuses the phase 0 bitmap, so the walk cycle shows frames 0, 1, 0, 2.
        bmpSoldierPhase2Id  = res.getBitmapIdByName("enemy1_0");
        bmpSoldierPhase3Id  = res.getBitmapIdByName("enemy1_2");
        bmpSoldierShooting = res.getBitmapIdByName("enemy1_shooting");
        
        // matrix-class initializing
        matrixSoldier = new Matrix();
        rotationCenterX = res.getBitmapById(bmpSoldierPhase0Id).getWidth() / 2;
        // The pivot is centred horizontally and 35% down from the top of the standing sprite.
        rotationCenterY = (float) (res.getBitmapById(bmpSoldierPhase0Id).getHeight() * 0.35);
        
        
        // AI initializing
        generator = new Random();
        // nextInt(50) gives 0..49, so lives fall in 75..124, and the score equals the starting
        // lives.
        lives = 75 + generator.nextInt(50);
        recentlyFire = 0;
        recentlyShooted = 0;
        
        // score
        scorePoints = lives;
        
        // Shooting range
        shootRange = (int) (200 * res.getScaleFactor());

		
    }

    @Override
    public void setPosition(int x, int y) {
    	
    	posX = x;
    	posY = y;
    	// Setting the destination to the position marks the unit as standing, so decideNextMove
    	// acts on the next tick.
    	dstX = posX;
    	dstY = posY;
    	
    	posXfloat = posX;
    	posYfloat = posY;
    	dx = 0;
    	dy = 0;
    	
    }    
    
    // TODO: переработать методы движения!!!
    
    public void tryMoving(int[][] groundMask, float mask_pixels, int maskX, int maskY) {
    		if (lives >= 0) {
    		
    		float origX = posXfloat;
			float origY = posYfloat;
			
			// is it stuck?
			if (collisionsInRow > 1) {
				// After two or more blocked steps in a row, a random target within -50..+49 px on
				// each axis is chosen and clamped to the map size in pixels (mask cells times
				// mask_pixels).
				int newX = posX + generator.nextInt(100) - 50;
				if (newX < 1) newX = 1;
				if (newX > maskX*mask_pixels) newX = (int)(maskX*mask_pixels-1);
				
				int newY = posY + generator.nextInt(100) - 50;
				if (newY < 1) newY = 1;
				if (newY > maskY*mask_pixels) newY = (int)(maskY*mask_pixels-1);
				
				moveTo(newX, newY);
			} 
			
    		float[] newCoords = getNextMovingCoordinates();
			float newX = newCoords[0];
			float newY = newCoords[1];
			
			// The +2 margin keeps the cells read below, up to one cell right and down, inside the
			// mask array.
			Boolean collision = false;

				// can move outside?
				if ((newX < 0) || (newY < 0) ||
					((newX/mask_pixels+2) >= maskX) || ((newY/mask_pixels+2) >= maskY)) {
					collision = true;
				}
			if (!collision) {
				
				// collision with units?
				for (int i = 0; i < 4; i++) {
					// Tests a 2x2 block of cells: i%2 shifts x by one cell and i/2 shifts y, so i
					// = 3 checks the cell right and below; any cell equal to 1 blocks the step.
					if (groundMask[(int)(((i%2)*mask_pixels+newX)/mask_pixels)][(int)(((i/2)*mask_pixels+newY)/mask_pixels)] == 1) collision = true;
				}
				
			}
			
			if (!collision) {

				posX = (int) newX;
				posY = (int) newY;
				
				posXfloat = newX;
				posYfloat = newY;
				
				collisionsInRow = 0;
				walkPhase++;
				if (walkPhase >= 4*walkPhaseMultiplier) walkPhase = (byte) 0;
				
			} else {
				// On a blocked step the unit reverts and cancels its destination, which makes it
				// stand so decideNextMove chooses again.
				posX = (int) origX;
				posY = (int) origY;
				dstX = posX;
				dstY = posY;
				collisionsInRow++;
			}
			
			// have we achieve destination?
			if ((posX == dstX) && (posY == dstY)) {
				
				// On arrival the floats are snapped to the integer position and the steps are
				// zeroed, so no fractional drift carries into the next move.
				posXfloat = posX;
				posYfloat = posY;
				dx = 0;
				dy = 0;
			}
    	}
    }
    
	/**
	 * Zeroes the same 2x2 cell block that tryMoving tests, at the current position.
	 */
	public void clearGround(int[][] groundMask, float mask_pixels) {
    	for (int i = 0; i < 4; i++) {

			groundMask[(int)((posX+ (i%2) * mask_pixels)/mask_pixels)]
						[(int)((posY + (i/2)* mask_pixels)/mask_pixels)] = 0;
			
    	}
	}
    
	private float[] getNextMovingCoordinates() {
		// When within 2 * speedMax of the destination on both axes, the step jumps straight to it;
		// at scale 1 that is 6 px.
		float tmpX = posXfloat + dx;
		float tmpY = posYfloat + dy;
		
		// overstepped ???
		if ((Math.abs(tmpX - dstX) < 2*speedMax) && (Math.abs(tmpY - dstY) < 2*speedMax)) {
			 tmpX = dstX;
			 tmpY = dstY;
		}
		
		float[] ret = {tmpX, tmpY};
		return ret;
	}
	
	
	    
    public void decideNextMove(int playGroundWidth, int playGroundHeight, 
    		ArrayList<AbstractUnit> enemies) {

    	if (lives > 0) {
    		
    	// Decisions are made only while standing, so a walking soldier keeps going until it
    	// arrives or is blocked.
    	if ((posX == dstX) && (posY == dstY)) {
    	
        	// decide to shoot somebody...
			// TODO: а что если мы не достигли цели, а видим врага?
	        // Choose enemy to shoot: first priority - closest;
    		// or select any
    		
    		// skip shooting some ticks after shoot
    		if (waitingAfterShoot > 0) {
    			waitingAfterShoot--;
    		} else {
		
			int[] enemy = findNearestEnemy(enemies);
			
			// enemy[0] is the index, or -1 when no living target exists, and enemy[1] is the
			// distance.
			if ((enemy[0] >= 0) && (enemy[1] < shootRange)) {
				shootEnemy(enemies, enemy[0]);
			} else {
				
				// else try to walk around a random enemy
				
				enemy = findRandomEnemy(enemies);
				
				// rot is the bearing from the target back toward this unit, so the point lies half
				// the shooting range from the target on this unit's side; with the target straight
				// above, rot = 180 and the point is below the target.
				if (enemy[0] >= 0) {
					// we have a random enemy to walk around
		    		float rot = (float)(Math.atan2((enemy[1]-posX), (-enemy[2]+posY)) * 180.0d / Math.PI) + 180f;
					
		    		// select times of shootRange
					int x = (int) ((float)enemy[1] + (float)(shootRange*0.5d*Math.sin(rot / 180f * Math.PI)));
					int y = (int) ((float)enemy[2] - (float)(shootRange*0.5d*Math.cos(rot / 180f * Math.PI)));
					
					moveTo(x,y);
				}
			}
    		}
			
			
		}
	
    }
    }

	private int[] findNearestEnemy(ArrayList<AbstractUnit> enemies) {
		// first priority - closest
		int dst = 1000000;
		// Returns {index, distance} of the closest living non-null unit, or {-1, 0}; a unit at
		// distance 0 is skipped.
		int enemyInt = -1;
		int x = 0;
		int y = 0;
		Boolean alive = false;
		
		for (int i = 0; i < enemies.size(); i++) {
			
			alive = false;
			if (enemies.get(i) != null) {
				x = enemies.get(i).posX;
				y = enemies.get(i).posY;
				alive = enemies.get(i).isUnitAlive();
			} 
			
			if (enemies.get(i) != null && alive) {
				// The distance is truncated to an int before it is compared.
				int currDst = (int) Math.hypot(x-posX, y-posY);
				if ((currDst > 0) && (currDst < dst)) { 
					dst = currDst; 
					enemyInt = i;
				} 
			}
		}
		
		int[] ret = {-1, 0};
		if (enemyInt >= 0) {
			ret = new int[]{enemyInt, dst};
		}
		return ret;
	}

	private int[] findRandomEnemy(ArrayList<AbstractUnit> enemies) {

	    // The three lists are parallel: one index gives the unit index, x and y.
	    ArrayList<Integer> enemiesAlive = new ArrayList<Integer>(); 
	    ArrayList<Integer> enemiesAliveX = new ArrayList<Integer>(); 
	    ArrayList<Integer> enemiesAliveY = new ArrayList<Integer>(); 
	    
		for (int i = 0; i < enemies.size(); i++) {
			
			if ((enemies.get(i) != null) && (enemies.get(i).isUnitAlive())) {
				enemiesAlive.add(i);
				enemiesAliveX.add(enemies.get(i).posX);
				enemiesAliveY.add(enemies.get(i).posY);
			}
		}
		
		// Returns {index, x, y} of a uniformly chosen living unit, or {-1, 0, 0} when none is
		// alive.
		int[] ret = {-1, 0, 0};
		if (enemiesAlive.size() > 0) {
			int rnd = generator.nextInt(enemiesAlive.size());
			ret = new int[]{enemiesAlive.get(rnd), enemiesAliveX.get(rnd), enemiesAliveY.get(rnd)};
		}
		return ret;
	}

	private void shootEnemy(ArrayList<AbstractUnit> enemies, int i) {
		// somebody shooted - takes some damage
		// TODO: improve shooting damage performance 
		int STD_SHOOT_MIN_DAMAGE = 5;	
        int STD_SHOOT_DAMAGE_VARIANCE = 10;
        // Damage is 5..14.
        enemies.get(i).getShooted(STD_SHOOT_MIN_DAMAGE + generator.nextInt(STD_SHOOT_DAMAGE_VARIANCE));
        
		// x and y of enemy to shoot
        int x = enemies.get(i).posX;
        int y = enemies.get(i).posY;
			
		// draw a 3d bullet		
		recentlyFire = 1;
		waitingAfterShoot = afterShootWaitTime;
		
		// Turns to face the target, with the same +180 sprite offset that moveTo uses.
		dstRotation = (float)(Math.atan2((x-posX), (-y+posY)) * 180.0d / Math.PI);
		rotation = dstRotation + 180.0f;
	}    
    
	@Override
	public void getShooted(int damage) {
		
	    super.getShooted(damage);
	    
	    // stop moving when hit
	    dstX = posX;
	    // Cancelling the destination stops the walk; tryMoving then snaps the floats and zeroes
	    // dx/dy.
	    dstY = posY;
    }

	@Override
	public void moveTo(int x, int y) {
		dstX = x;
		dstY = y;
		
		// The angle is in degrees clockwise from up; y is negated because screen y grows downward.
		// For a target straight to the right, atan2 gives 90, so dx = speedMax and dy = 0.
		dstRotation = (float)(Math.atan2((dstX-posX), (-dstY+posY)) * 180.0d / Math.PI);
		rotation = dstRotation + 180.0f; // + 180 degrees - because backward...
		
		dx = (float) (speedMax * Math.sin(dstRotation / 180f * Math.PI));
		dy = -(float) (speedMax * Math.cos(dstRotation / 180f * Math.PI));
		
		// Float accumulators restart from the integer position, dropping any leftover fraction.
		posXfloat = posX;
		posYfloat = posY;

	}
    
    
    
    @Override
    public void doDraw(Canvas canvas) {
    	
    	// actual point to draw
    	int coordX = (posX - offsetX);
    	// offsetX/offsetY convert world coordinates to screen coordinates.
    	int coordY = (posY - offsetY);
    	
		// Rotation around the pivot must come before the translation, or the sprite would spin
		// around the screen origin.
		matrixSoldier.setRotate(rotation, rotationCenterX, rotationCenterY);
		matrixSoldier.postTranslate(coordX, coordY);

    	if (lives > 0) {
    		if ((posX == dstX) && (posY == dstY)) {
    			
    			// on stand, draw special sprite
    			if (waitingAfterShoot % 2 == 0) {
    		        canvas.drawBitmap(res.getBitmapById(bmpSoldierPhase0Id), matrixSoldier, BmpPaintAntialias);
    			} else {
    		        canvas.drawBitmap(res.getBitmapById(bmpSoldierShooting), matrixSoldier, BmpPaintAntialias);
    			}
    			
    			
    		} else {
				// choose phase of walking sprite
    			switch ((walkPhase/walkPhaseMultiplier) % 4) {
    				case 0:  canvas.drawBitmap(res.getBitmapById(bmpSoldierPhase0Id), matrixSoldier, BmpPaintAntialias);
    						break;
    				
    				case 1:  canvas.drawBitmap(res.getBitmapById(bmpSoldierPhase1Id), matrixSoldier, BmpPaintAntialias);
    						break;
    						
    				case 2:  canvas.drawBitmap(res.getBitmapById(bmpSoldierPhase2Id), matrixSoldier, BmpPaintAntialias);
    						break;
    						
    				case 3:  canvas.drawBitmap(res.getBitmapById(bmpSoldierPhase3Id), matrixSoldier, BmpPaintAntialias);
    						break;
				}
    		}
        }
		
    }

	
}
