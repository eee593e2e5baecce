/*
 * Simulates a rocket that flies from a launch point to a target, then plays a three-part explosion
 * and damages units in range once. launchRocketTo sets the position, the target and the step per
 * call. doRocketWork, called each frame, moves the rocket until it arrives, then advances
 * explosionPhase. It applies damage at phase 1 and sets lives to 0 once the phase reaches 52.
 * While flying, doDraw shows a target marker, the rocket and its shadow; while exploding, it shows
 * three overlapping animations offset around the target.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

public class UnitRocket extends AbstractUnit{
	private BitmapResources res;
	private float posXfloat, posYfloat, dx, dy;	
	private int height;
	private int bmpRocket, bmpRocketShadow, bmpRocketTarget;
    /**
     * Sixteen explosion frame ids, loaded by numbered names.
     */
    private int[] bmpExplosion;
    
    private int explosPosX, explosPosY, targetPosX, targetPosY;
	
	public Boolean exploding;
	/**
	 * Counts calls since arrival; each bitmap frame is shown for two phase values.
	 */
	public int explosionPhase;    
	//explosion objects
	private Matrix matrixExplosion1, matrixExplosion2, matrixExplosion3;
	private int [] explosParams1, explosParams2, explosParams3;
	/**
	 * Peak damage at the impact point, falling linearly to 0 at shootRange.
	 */
	private int damageMax;
	private float speedMax=20;
	
	
	private Matrix matrixRocket,matrixRocketShadow;
	
	public UnitRocket(BitmapResources res){
		this.res = res;		
		speedMax=speedMax*this.res.getScaleFactor();
		bmpRocket=this.res.getBitmapIdByName("rocket");
		bmpRocketShadow=this.res.getBitmapIdByName("rocket_shadow");
		bmpRocketTarget=this.res.getBitmapIdByName("rocket_target");
		bmpExplosion=new int[16];		
		for (int i=0;i<bmpExplosion.length;i++){
			bmpExplosion[i]=this.res.getBitmapIdByName("explos"+String.valueOf(i+1));
		}
		targetPosX=this.res.getBitmapById(bmpRocketTarget).getWidth()/2;
		targetPosY=this.res.getBitmapById(bmpRocketTarget).getHeight()/2;
		// Frames are drawn at 2x scale, so the full width and height serve as both the rotation
		// pivot and the negative offset, which centres each blast on its point.
		explosPosX=this.res.getBitmapById(bmpExplosion[0]).getWidth();
		explosPosY=this.res.getBitmapById(bmpExplosion[0]).getHeight();		
		matrixRocket = new Matrix();
		matrixRocketShadow = new Matrix();
		explosionPhase=0;
		shootRange = (int) (200*this.res.getScaleFactor());
		damageMax=250;
		exploding=false;
		lives=1;
		
		// explosions objects creating
		matrixExplosion1 = new Matrix();
		matrixExplosion2 = new Matrix();
		matrixExplosion3 = new Matrix();
		Random generator = new Random();
		explosParams1 = new int[3]; 		//0=rotation, 1,2=offset xy
		explosParams1[0]=generator.nextInt(360);
		explosParams1[1]=-explosPosX;
		explosParams1[2]=-explosPosY;
		explosParams2 = new int[3]; 
		explosParams2[0]=generator.nextInt(360);
		// The second and third blasts are shifted about ±30 scaled px horizontally and ±5 px
		// vertically around the target.
		explosParams2[1]=(int) (30*this.res.getScaleFactor()-generator.nextInt(60)*this.res.getScaleFactor()-explosPosX);
		explosParams2[2]=5-generator.nextInt(10)-explosPosY;
		explosParams3 = new int[3]; 
		explosParams3[0]=generator.nextInt(360);
		explosParams3[1]=(int) (30*this.res.getScaleFactor()-generator.nextInt(60)*this.res.getScaleFactor()-explosPosX);
		explosParams3[2]=5-generator.nextInt(10)-explosPosY;
	}	
	
	public void doRocketWork(ArrayList<AbstractUnit> enemies){		
		if (!exploding)
			doMove();
		// The phase is still 0 when the arrival is detected and becomes 1 then, so damage lands on
		// the next call and only once.
		if (exploding && explosionPhase==1){
			doDamage(enemies);
		}
		if (exploding)
			explosionPhase++;
		// Ends at phase 52: the third blast starts at frame 10 and runs 16 frames, and (10+16)*2 =
		// 52.
		if ((explosionPhase)>=bmpExplosion.length*2+20)
			lives=0;		
	}
				
	private void doMove(){
		float dstfX=posXfloat+dx;
		float dstfY=posYfloat+dy;
		// Arrival snaps to the target once within two steps on both axes and switches to
		// exploding.
		if (Math.abs(dstfX-dstX)<speedMax*2 && Math.abs(dstfY-dstY)<speedMax*2){
			dstfX=dstX;
			dstfY=dstY;
			exploding=true;
		}
		// Remaining distance in steps on both axes, used as the shadow offset; e.g. 100 px on x
		// and 60 on y at speed 20 gives 5+3=8.
		height=(int) ((Math.abs(dstfX-dstX))/speedMax+(Math.abs(dstfY-dstY))/speedMax);
		posX=(int) dstfX;
		posY=(int) dstfY;
		posXfloat=dstfX;
		posYfloat=dstfY;
	}
	
	private void doDamage(ArrayList<AbstractUnit> enemies){
		int dst;
		for(AbstractUnit en : enemies){
			if (en!=null){
				dst=en.dstToPosition(posX, posY);
				if (dst<=shootRange){
					// Integer linear falloff, e.g. range 200 and distance 50 give 250*150/200 =
					// 187.
					en.getShooted(damageMax*(shootRange-dst)/shootRange);
				}
			}
		}
	}
	
	public void launchRocketTo(int dstX, int dstY, int posX, int posY){
		posXfloat=posX;
		posYfloat=posY;		
		this.dstX=dstX;
		this.dstY=dstY;
		this.posX=posX;
		this.posY=posY;
		// Heading in degrees, 0 pointing up and growing clockwise; dx and dy turn it back into a
		// step of speedMax pixels.
		rotation=(float)(Math.atan2((this.dstX-this.posX),-this.dstY+this.posY)*180/Math.PI);
		dx=(float)(speedMax*Math.sin(rotation/180*Math.PI));
		dy=-(float)(speedMax*Math.cos(rotation/180*Math.PI));
	}
	
	@Override
	public void doDraw(Canvas canvas){
		int pxdst=dstX-offsetX  ;
		int pydst=dstY-offsetY  ;
		
		if (exploding){			
			// explosionPhase/2 picks the frame; the three blasts start 0, 5 and 10 frames apart,
			// and each runs 16 frames.
			if (explosionPhase/2>=0 && explosionPhase/2<this.bmpExplosion.length){	
				matrixExplosion1.setScale(2, 2);
				matrixExplosion1.postRotate(explosParams1[0], explosPosX, explosPosY);
				matrixExplosion1.postTranslate(explosParams1[1]+pxdst, explosParams1[2]+pydst);
				canvas.drawBitmap(res.getBitmapById(this.bmpExplosion[explosionPhase/2]), matrixExplosion1, null);
			}
			if (explosionPhase/2>=5 && explosionPhase/2<this.bmpExplosion.length+5){
				matrixExplosion2.setScale(2, 2);
				matrixExplosion2.postRotate(explosParams2[0], explosPosX, explosPosY);
				matrixExplosion2.postTranslate(explosParams2[1]+pxdst,explosParams2[2]+pydst);
				canvas.drawBitmap(res.getBitmapById(this.bmpExplosion[explosionPhase/2-5]), matrixExplosion2, null);
			}
			if (explosionPhase/2>=10 && explosionPhase/2<this.bmpExplosion.length+10){
				matrixExplosion3.setScale(2, 2);
				matrixExplosion3.postRotate(explosParams3[0], explosPosX, explosPosY);
				matrixExplosion3.postTranslate(explosParams3[1]+pxdst,explosParams3[2]+pydst);
				canvas.drawBitmap(res.getBitmapById(this.bmpExplosion[explosionPhase/2-10]), matrixExplosion3, null);
			}
		}
		else{
			int px=posX-offsetX;
			int py=posY-offsetY;
			
			// The rocket rotates about its top-left corner, while the explosions rotate about
			// their centres.
			matrixRocket.setRotate(rotation,0,0);
			matrixRocket.postTranslate(px , py);
			
			matrixRocketShadow.setRotate(rotation,0,0);
			matrixRocketShadow.postTranslate(px +height, py+height);
			
			canvas.drawBitmap(res.getBitmapById(this.bmpRocketTarget), pxdst-targetPosX, pydst-targetPosY, null);
			canvas.drawBitmap(res.getBitmapById(this.bmpRocketShadow), matrixRocketShadow, null);
			canvas.drawBitmap(res.getBitmapById(this.bmpRocket), matrixRocket, null);
		}
	}
}
