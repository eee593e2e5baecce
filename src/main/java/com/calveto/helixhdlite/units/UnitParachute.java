/*
 * Animates a parachute falling from a given point to a random clear spot on the ground mask.
 * dropParachuteTo picks the landing spot and the step per frame, doFalling advances one frame and
 * counts height down, and doDraw offsets the shadow by the remaining height so that it meets the
 * canopy on landing.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;

import com.calveto.helixhdlite.BitmapResources;

import java.util.Random;

public class UnitParachute extends AbstractUnit{
	private BitmapResources res;
	private float posXfloat, posYfloat, dx, dy;
	private int height;
	private int bmpParachute, bmpParachuteShadow;
	
		public UnitParachute(BitmapResources res){
		this.res = res;
		bmpParachute=this.res.getBitmapIdByName("parachute");
		bmpParachuteShadow=this.res.getBitmapIdByName("parachute_shadow");
		lives=1;
	}
	
	public void doFalling(){
		posXfloat+=dx;
		posYfloat+=dy;
		// Lives go to 0 on the last step, which ends on the landing spot.
		if (height==1)
			lives=0;
		posX=(int) posXfloat;
		posY=(int) posYfloat;
		height--;
	}
	
	public void dropParachuteTo(int posX, int posY, int[][] mask, float mask_pixels, int maskSizeX, int maskSizeY){
		Random generator = new Random();
		// The fall lasts 40 to 69 frames; height serves both as the frame counter and as the
		// shadow offset.
		height=generator.nextInt(30)+40;
		posXfloat=posX;
		posYfloat=posY;
		this.posX=posX;
		this.posY=posY;
		// Landing offset is within -99 to +100, scaled by the scale factor, on each axis.
		dstX=this.posX+(int)((100-generator.nextInt(200))*res.getScaleFactor());
		dstY=this.posY+(int)((100-generator.nextInt(200))*res.getScaleFactor());
		// Keeps drawing random spots until all four cells are inside the mask and zero.
		while(!isGroundClear(dstX, dstY, mask, mask_pixels, maskSizeX, maskSizeY)){
			dstX=this.posX+(int)((100-generator.nextInt(200))*res.getScaleFactor());
			dstY=this.posY+(int)((100-generator.nextInt(200))*res.getScaleFactor());
		}
		// Step per frame, e.g. a target 60 px to the right with height 60 gives dx 1.0, so it is
		// reached after height calls of doFalling.
		dx=(float)(dstX-this.posX)/height;
		dy=(float)(dstY-this.posY)/height;
	}
		
	public Boolean isGroundClear(int dstX, int dstY, int[][] mask, float mask_pixels, int horizontalMaskSize, int verticalMaskSize){
		Boolean maskEmpty=true;
		int aimX, aimY;
		
		for (int i=0;i<4;i++){
			aimX=(int)((dstX+((i%2)*mask_pixels))/mask_pixels);
			aimY=(int)((dstY+((i/2)*mask_pixels))/mask_pixels);
			// Cells outside the mask count as blocked, so the array is read only within its
			// bounds.
			if (aimX<0 || aimX>=horizontalMaskSize || aimY<0 || aimY>=verticalMaskSize)
				maskEmpty=false;
			else
				if (mask[aimX][aimY]!=0){
					maskEmpty=false;
				}			
		}		
		return maskEmpty;
	}
	
	@Override
	public void doDraw(Canvas canvas){
		int px=posX-offsetX;
		int py=posY-offsetY;
		
		canvas.drawBitmap(res.getBitmapById(this.bmpParachuteShadow), px+height, py+height, null);		
		canvas.drawBitmap(res.getBitmapById(this.bmpParachute), px,py, null);
	}
}
