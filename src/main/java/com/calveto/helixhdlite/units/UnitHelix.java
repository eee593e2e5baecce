/*
 * Runs a player helicopter once per game tick. doMovement either chases a target, flies to the
 * helipad and descends, or climbs to cruise height, and hands motion to doTransfer, which eases
 * position and heading toward the inherited destination fields. followAndShootNearestEnemy sets
 * followEnemy. doMovement then steers toward it, and shootEnemy fires at it within shootRange,
 * spending ammo. doDraw renders the shadow, body and rotor from the shared position, rotation,
 * height and counter state. doDraw also counts down the shot cooldown, so the firing rate follows
 * the drawing rate.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.FloatMath;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

public class UnitHelix extends AbstractUnit {
	
	/**
	 * Altitude in steps, from 0 (landed) to heightMax. doMovement changes it by one per call, and
	 * doDraw shifts the shadow diagonally by this many pixels.
	 */
	public int height = 0;
	private int heightMax = 15;
	public AbstractUnit followEnemy;
	private float speedX = 0;
	private float speedY = 0;
	private float speedRotation = 0;
	private float acceleration = 1;
	private float rot_acceleration = 1;
	private int counter = 0;
	/**
	 * Shot cooldown. shootEnemy sets it, and only doDraw decrements it. A new shot is allowed only
	 * when it is zero.
	 */
	private int waitingAfterShoot;
	public float deltaT = 0;
	public long curTime = 0;
	public long lastTime = 0;
	public float d_rotation = 0;
	public float mass = 1500;
	public float rot_mass = 200;
	public float F = 0;
	public float Fx = 0;
	public float Fy = 0;
	public float ax = 0;
	public float ay = 0;
	public float vx = 0;
	public float vy = 0;
	public float v = 0;
	public float x = 0;
	public float y = 0;
	public float navK = 1;
	public double aeroLoss = 0;
	public float maxForce = 1500;
	public float maxEpsilon = 1000;
	public float rot_direction = 1;
	public float throughZero = 1;
	public float windX = 0;
	public float windY = 0;
	public float windTurb = 0;
	
	/**
	 * True while heading to or sitting on the helipad. Every moveTo clears it, so a caller that
	 * wants a landing must set it after moving.
	 */
	public Boolean doingLanding = false;
	
	
	private int landingCoordsX = 0;
	private int landingCoordsY = 0;
	private int landingCoordsRotation = 0;
	
	private final int afterShootWaitTime = 10;
	
	private float shootingMinDistance = 5;
	private int rotDistanceLimit = 100;
	private float rotLandingTreshold = 4;
	
	private BitmapResources res;
	private Paint BmpPaint;
	private int bmpHelixId;
	private int bmpHelixIdShooting;
	private int bmpHelixShadowId;
	private int bmpHelixRotorBlurId;
	private int bmpHelixRotorId;
	private int bmpShootId;
	private Matrix matrixHelix;
	private Matrix matrixShadow;
	private Matrix matrixRotor;
	private Random generator;

	private int XposRotHelix;
	private int YposRotHelix;
	private int XposRotCenter;
	private int YposRotCenter;
	
	public int ammoInside;
	public int soldiersInside;
	public int snipersInside;
	public int minesInside;
	public int rocketsInside;
	public int slots;

	/*
	 * Helicopter constructor
	 * 
	 * @param resources object of BitmapResources
	 */
	public UnitHelix(
					 BitmapResources resources, 
					 int landingX,
					 int landingY, 
					 int landingRotation, 
					 Boolean setToLandingCoords) {
		
		this.res = resources;
		landingCoordsX = landingX;
		landingCoordsY = landingY;
		landingCoordsRotation = landingRotation;
		// Starts the unit parked on the pad: position, destination and heading match the landing
		// values, height is 0 and landing mode is on. doMovement therefore does not lift off until
		// another order arrives.
		if (setToLandingCoords) {
			this.posX = landingCoordsX;
			this.posY = landingCoordsY;
			this.rotation = landingCoordsRotation;
			this.dstX = landingCoordsX;
			this.dstY = landingCoordsY;
			this.dstRotation = landingCoordsRotation;
			this.doingLanding = true;
			this.height = 0;
		}
		this.BmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bmpHelixId = this.res.getBitmapIdByName("helicoptere");
		this.bmpHelixIdShooting = this.res.getBitmapIdByName("helicoptere_shooting");
		this.bmpHelixShadowId = this.res.getBitmapIdByName("helicoptere_shadow");
		this.bmpHelixRotorBlurId = this.res.getBitmapIdByName("heli_rotor_blur");
		this.bmpHelixRotorId = this.res.getBitmapIdByName("heli_rotor");
		this.bmpShootId = this.res.getBitmapIdByName("soldier_shoot");
		this.matrixHelix = new Matrix();
		this.matrixShadow = new Matrix();
		this.matrixRotor = new Matrix();
		this.generator = new Random();
		this.ammoInside = 100;
		this.soldiersInside = 1;
		this.snipersInside = 0;
		this.minesInside = 0;
		this.rocketsInside = 0;
		// Range scales with the screen scale factor, e.g. factor 1.5 gives 300 pixels.
		this.shootRange = (int)(200 * res.getScaleFactor());
		this.slots = 2;
		this.XposRotHelix = res.getBitmapById(bmpHelixId).getWidth() / 2;
		this.YposRotHelix = (int)(res.getBitmapById(this.bmpHelixId).getWidth() * 0.5);
		this.XposRotCenter = (int)(this.res.getBitmapById(this.bmpHelixRotorBlurId).getWidth() * 0.5f);
		this.YposRotCenter = (int)(this.res.getBitmapById(this.bmpHelixRotorBlurId).getHeight() * 0.5f);
	}
	/*
	 * Standard moveTo that also clears doingLanding
	 */
	@Override
	public void moveTo(int x, int y){
		super.moveTo(x, y);
		this.doingLanding = false;
	}
	/*
	 * Clear current target
	 */
	public void clearFollowingEnemy() {
		this.followEnemy = null;
	}
	/*
	 * Move to helipad
	 */
	public void moveToHelipad() {
		// The target is dropped first so that doMovement takes the landing branch. moveTo resets
		// doingLanding, which is why the flag is set again afterwards.
		this.clearFollowingEnemy();
		this.moveTo(landingCoordsX, landingCoordsY);
		this.doingLanding = true;
		this.doMovement();
	}
	/*
	 * Find for nearest enemy
	 * 
	 * @param enemies containing dynamic objects currently at map
	 */
	public void followAndShootNearestEnemy(ArrayList<AbstractUnit> enemies) {
	// Shooting allowed only if ammo available
	if(this.ammoInside > 0){
		// Linear nearest-unit search over live, non-null enemies. The strict comparisons skip a
		// unit at exactly zero distance and keep the earliest of equally near ones. With no ammo,
		// followEnemy is left as it is, and doMovement then clears it.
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
		if (enemyInt != -1) {
			this.followEnemy = enemies.get(enemyInt);
		}
	}
	}
	/*
	 * Process a single shoot from helicopter
	 */
	private void shootEnemy() {
		// Fires at most once per cooldown, for a random 20 to 39 damage, and each shot costs 4
		// ammo. The target is dropped once its lives reach zero, whether or not a shot was fired
		// in this call.
		if (this.followEnemy != null) {
			float dst = (float) Math.hypot((this.followEnemy.posX - this.posX),(this.followEnemy.posY - this.posY));
			if (dst <= shootRange) {
				if (this.waitingAfterShoot == 0) {
					this.followEnemy.getShooted(generator.nextInt(20) + 20);
					this.recentlyFire = 1;
					this.waitingAfterShoot = afterShootWaitTime;
					this.ammoInside -= 4;
				}
			}
			if (this.followEnemy.lives <= 0) {
				this.followEnemy = null;
			}
		}
	}
	/*
	 * True when the helicopter is on the ground
	 */
	public Boolean isHelixLanded(){
		return (height == 0) ? true : false;
	}
	/*
	 * Movement and shoots handler
	 */
	public void doMovement() {
		// Chase branch: picks a point on the line from the enemy toward the helicopter, moveDist
		// back from the enemy, plus a heading that faces the enemy.
		if (this.followEnemy != null){
			// Helicopters alfa angle calculations
			float delta_x = this.followEnemy.posX - this.posX;
			float delta_y = this.followEnemy.posY - this.posY;
			float alfaToEnemy = (float) Math.atan2(delta_y, delta_x);
			// Helicopters navigation target
			float dst = (float) Math.hypot((this.followEnemy.posX - this.posX),(this.followEnemy.posY - this.posY));
			float moveDist = 0;
			// When far then approach to 80% of shootRange
			if (dst > shootRange) {
				moveDist = shootRange * 0.8f;
			}
			// When very close then go out for safe distance
			if (dst < shootingMinDistance) {
				moveDist = shootingMinDistance;
			}
			int toX = (int) (this.followEnemy.posX - (moveDist * Math.cos(alfaToEnemy)));
			int toY = (int) (this.followEnemy.posY - (moveDist * Math.sin(alfaToEnemy)));
			this.dstRotation = (float)(180 * alfaToEnemy / Math.PI); // 180 * alpha / PI
			// The 90-degree offset means an enemy straight along +x (angle 0) gives dstRotation
			// 90.
			this.dstRotation += 90;
			if (this.dstRotation > 360) {
				this.dstRotation -= 360;
			}
			if (moveDist != 0) {
				this.moveTo(toX,toY);
			}
			this.doTransfer();
			this.shootEnemy(); // Shooting handler
		} else if (this.doingLanding) {
			// Within rotDistanceLimit (100 px) of the pad, the heading target becomes 0, so the
			// helicopter touches down at that fixed orientation rather than landingCoordsRotation.
			int dx = landingCoordsX - this.posX;
			int dy = landingCoordsY - this.posY;
			int r = (int) FloatMath.sqrt(dx*dx + dy*dy);
			if (r < rotDistanceLimit) {
				this.dstRotation = 0;
			}
			// Descend once the helipad is reached
			if (this.unitMoving()){
				this.doTransfer();
			}
			else{
				// Descent is one height step per call once the helicopter stops moving, so coming
				// down from heightMax 15 takes 15 calls.
				if (this.height > 0) {
					this.height--;
				}
			}
		} else if (this.height < this.heightMax) {
			this.height++;
		} else {
			this.doTransfer();
		}
		// counter cycles from 0 to 359 and sets the rotor angle in doDraw at 3 degrees per step,
		// one full turn every 120 calls.
		this.counter++;
		if (this.counter >= 360) {
			this.counter = 0;
		}
		// Clamps ammo that went below zero, since each shot costs 4, and drops the target once
		// ammo is gone.
		if(this.ammoInside <= 0){
			this.ammoInside = 0;
			this.followEnemy = null;
		}
	}

	/*
	 * Translation and rotation handler
	 */
	public void doTransfer() {
		// Each axis is eased on its own. The signed square of the speed is compared with the
		// remaining distance as a rough braking distance: below it the unit speeds up, and above
		// it the unit slows down. Random drift of up to windX or windY is added to each change.
		if ((this.dstX-this.posX != 0) || (this.dstY - this.posY != 0)) {
			float dx = this.dstX - this.posX;
			float dy = this.dstY - this.posY;
			// With the defaults, maxForce 1500 / mass 1500 gives a step of 1 per call, and
			// rot_acceleration is 1000 / 200 = 5.
			this.acceleration = this.maxForce / this.mass;
			this.rot_acceleration = this.maxEpsilon / this.rot_mass;
			// Example: with dx 100 and speedX 0, 0 < 100, so speedX grows by 1 plus drift. Once
			// the speed squared exceeds the shrinking dx, the second check reduces it again.
			if ((this.speedX * this.speedX * Math.signum(this.speedX)) < dx) {
				this.speedX += this.acceleration + this.generator.nextFloat() * this.windX;
			}
			if ((this.speedX * this.speedX * Math.signum(this.speedX)) > dx) {
				this.speedX -= this.acceleration + this.generator.nextFloat() * this.windX;
			}
			this.posX += this.speedX;
			if ((this.speedY * this.speedY * Math.signum(this.speedY)) < dy) {
				this.speedY += this.acceleration + this.generator.nextFloat() * this.windY;
			}
			if ((this.speedY * this.speedY * Math.signum(this.speedY)) > dy) {
				this.speedY -= this.acceleration + this.generator.nextFloat() * this.windY;
			}
			this.posY += this.speedY;
			// Position adjustment when dx,dy near 0 and getting +/- 
			if ((Math.abs(this.posX - this.dstX) < this.acceleration*2) && (Math.abs(this.posY - this.dstY) < this.acceleration*2) ) {
				this.posX = this.dstX;
				this.posY = this.dstY;
				this.speedX = 0;
				this.speedY = 0;
			}
		}
		
		if (this.dstRotation != this.rotation) {
			// 1) Transformations to rotation in range [-360; 360]
			if (this.dstRotation > 360) {
				this.dstRotation -= 360;
			}
			if (this.dstRotation < -360){
				this.dstRotation += 360;
			}
			if (this.rotation > 360) {
				this.rotation -= 360;
			}
			if (this.rotation < -360) {
				this.rotation += 360;
			}
			// 2) Calculations
			this.d_rotation = this.dstRotation - this.rotation;
			// When the difference exceeds 180, dstRotation is shifted by 360 toward rotation so
			// the turn takes the shorter way. The two lines in each branch amount to dstRotation -
			// 360 and dstRotation + 360. Example: rotation 10 with target 350 becomes target -10,
			// giving d_rotation -20.
			if (Math.abs(this.d_rotation) > 180) {
				if (this.rotation < this.dstRotation) {
					this.dstRotation = 180 - this.dstRotation;
					this.dstRotation = -180 - this.dstRotation;
				}
				else if (this.rotation > this.dstRotation) {
					this.dstRotation =180 + this.dstRotation;
					this.dstRotation = 180 + this.dstRotation;
				}
				this.d_rotation = this.dstRotation - this.rotation;
			}
			// Same signed-square easing as the position, stepping speedRotation by
			// rot_acceleration per call.
			if ((this.speedRotation * this.speedRotation * Math.signum(this.speedRotation)) < this.d_rotation) {
				this.speedRotation += this.rot_acceleration;
			}
			if ((this.speedRotation * this.speedRotation * Math.signum(this.speedRotation)) > this.d_rotation) {
				this.speedRotation -= this.rot_acceleration;
			}
			this.rotation += this.speedRotation;
		}
	}
	@Override
	public void doDraw(Canvas c) {

		//主体
		this.matrixHelix.setRotate(this.rotation, this.XposRotHelix, this.YposRotHelix);
		// Rotates about the bitmap pivot, then translates so the pivot lands on the unit's screen
		// position (world position minus the view offset).
		this.matrixHelix.postTranslate((this.posX - this.offsetX) - this.XposRotHelix, (this.posY - this.offsetY) - this.YposRotHelix );
		// 影子
		this.matrixShadow.setRotate(this.rotation, this.XposRotHelix, this.YposRotHelix);
		// The shadow uses the body transform shifted right and down by height pixels, so it
		// separates from the helicopter as it climbs.
		this.matrixShadow.postTranslate((this.posX - this.offsetX ) - this.XposRotHelix + this.height, (this.posY - this.offsetY ) - this.YposRotHelix + this.height);
		// 螺旋
		this.matrixRotor.setRotate(this.counter * 3, this.XposRotCenter, this.YposRotCenter);
		this.matrixRotor.postTranslate((this.posX - this.offsetX) - this.XposRotCenter, (this.posY - this.offsetY) - this.YposRotCenter);
		
		// 影子
		c.drawBitmap(this.res.getBitmapById(this.bmpHelixShadowId), this.matrixShadow, BmpPaint);
		// 开火闪光
		if (this.waitingAfterShoot > 0) {
			// During the cooldown, the shooting bitmap shows on odd counts, so the body flashes
			// every other frame. This draw also decrements the cooldown that shootEnemy checks.
			if (this.waitingAfterShoot % 2 != 0) {
				c.drawBitmap(this.res.getBitmapById(this.bmpHelixIdShooting), this.matrixHelix, BmpPaint);
			} else {
				c.drawBitmap(this.res.getBitmapById(this.bmpHelixId), this.matrixHelix, BmpPaint);
			}
			this.waitingAfterShoot--;
		} else {
			c.drawBitmap(this.res.getBitmapById(this.bmpHelixId), this.matrixHelix, BmpPaint);
		}
		// Rotor
		if (this.height == 0) {
			// No blur on ground
			c.drawBitmap(this.res.getBitmapById(this.bmpHelixRotorId), this.matrixRotor, BmpPaint);
		} else {
			// Blur in air
			c.drawBitmap(this.res.getBitmapById(this.bmpHelixRotorBlurId), this.matrixRotor, BmpPaint);
		}
	}
}
