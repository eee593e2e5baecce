/*
 * Flies a plane in a straight line and signals when parachute units should be dropped. launchPlane
 * sets the heading and a start and stop point pushed ten steps beyond the given ones. doPlaneWork
 * moves one step per call; once distanceDrop steps have passed, it raises the drop flag on the
 * fifth eligible call and then every fourth, until unitsCount runs out. The plane's lives fall to
 * 0 when it nears its stop point.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.calveto.helixhdlite.BitmapResources;

public class UnitPlaneParachuteDrop extends AbstractUnit {	
	private BitmapResources res;
	private float posXfloat, posYfloat, dx, dy;
	private int height;
	private int bmpPlane, bmpPlaneShadow;
		
	private Matrix matrixPlane,matrixPlaneShadow;
	private int planePosX;
	private int planePosY;
	
	private Boolean droppingUnit;
		
	private int unitsCount, waitingDrop, distanceDrop, distanceCount;
	private float speedMax=10;
	
	
	public UnitPlaneParachuteDrop(BitmapResources res, int unitsCount){
		this.res = res;
		this.unitsCount= unitsCount;		
		// Speed in pixels per call, scaled to the display.
		speedMax=speedMax*this.res.getScaleFactor();
		bmpPlane=this.res.getBitmapIdByName("plane");
		bmpPlaneShadow=this.res.getBitmapIdByName("plane_shadow");
		planePosX=this.res.getBitmapById(bmpPlane).getWidth()/2;
		planePosY=this.res.getBitmapById(bmpPlane).getHeight()/2;
		matrixPlane = new Matrix();
		matrixPlaneShadow = new Matrix();
		lives=1;
		height=50;
		droppingUnit=false;
	}	
	
	public void doPlaneWork(){
		doMove();
		// Reset on every call so that deployingUnit is true for just one call per drop.
		droppingUnit=false; 
		if (distanceCount>=distanceDrop){
			if (waitingDrop>3 && unitsCount>0){
				waitingDrop=0;
				unitsCount--;	
				droppingUnit=true;				
			}
			waitingDrop++;
		}
		distanceCount++;
	}
	
	public Boolean deployingUnit(){
		return droppingUnit;		
	}		
	
	private void doMove(){
		float dstfX=posXfloat+dx;
		float dstfY=posYfloat+dy;
		// Snaps to the stop point and ends the plane once within two steps on both axes, so it
		// cannot overshoot.
		if (Math.abs(dstfX-dstX)<speedMax*2 && Math.abs(dstfY-dstY)<speedMax*2){
			dstfX=dstX;
			dstfY=dstY;
			lives=0;
		}
		posX=(int) dstfX;
		posY=(int) dstfY;
		posXfloat=dstfX;
		posYfloat=dstfY;
	}
	
	public void launchPlane(int startX, int startY, int stopX, int stopY, int droppingUnitDistance){
		posX=startX;
		posY=startY;		
		dstX=stopX;
		dstY=stopY;
		// Heading in degrees, 0 pointing up (negative y) and growing clockwise; e.g. a stop point
		// straight to the right gives atan2(+, 0) = 90, dx=speedMax and dy=0.
		rotation=(float) (Math.atan2(dstX-posX, -dstY+posY)*180/Math.PI);
		dx=(float)(speedMax*Math.sin(rotation/180*Math.PI));
		dy=-(float)(speedMax*Math.cos(rotation/180*Math.PI));
		// Moves the start back and the stop ahead by ten steps, e.g. 100 px each at speed 10
		// heading right, so the plane enters and leaves beyond the given points.
		posX-=dx*10;posY-=dy*10; //offset	
		dstX+=dx*10;dstY+=dy*10; //offset
		posXfloat=posX;
		posYfloat=posY;
		
		// Frames until the first drop, e.g. 800 px of path at speed 10 with droppingUnitDistance
		// 50 gives 40 frames, whichever way the route runs.
		distanceDrop=(int)(Math.hypot(posX-dstX, posY-dstY)*droppingUnitDistance/(speedMax*100));
		distanceCount=0;
	}
	
	@Override
	public void doDraw(Canvas canvas){
		int px=posX-offsetX-planePosX;
		int py=posY-offsetY-planePosY;
		
		matrixPlane.setRotate(rotation,planePosX,planePosY);
		matrixPlane.postTranslate(px , py );
		
		matrixPlaneShadow.setRotate(rotation,planePosX,planePosY);
		// The shadow sits down and to the right by the fixed height of 50 px.
		matrixPlaneShadow.postTranslate(px +height, py +height);
		
		canvas.drawBitmap(res.getBitmapById(this.bmpPlaneShadow), matrixPlaneShadow, null);
		canvas.drawBitmap(res.getBitmapById(this.bmpPlane), matrixPlane, null);
	}
}
