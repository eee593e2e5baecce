package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

public class UnitBunker extends AbstractUnit {

	private BitmapResources res;
	
	private int bmpShootId;
	private int bmpBunker0Id, bmpBunker1Id, bmpBunker2Id,
		bmpBunker3Id, bmpBunker4Id, bmpBunker5Id;
	
	private Matrix matrixBunker;
	
	private float rotationCenterX, rotationCenterY; // x,y точки вращения иконки
	
	private int afterShootWaitTime = 25;
	private int waitingAfterShoot = 0;
	
	public int soldiersInside; // количество солдатиков в бункере
	private final int livesMax = 200;
	private final int soldiersInsideMax = 5;
	private int bmpSoldierDiedId;
	private Paint BmpPaint;
	private float bunkerRadius = 22; // радиус бункера в пикселях; необходим для рисования стрелков
	private float spaceAmongRifles = 15; // угол между двух стрелков (гр)
	private Random generator;
	private float probabilityShowFlame = 0.2f; // вероятность того, что на отрисовываемом кадре языка пламени не будет
	
	// координаты цели выстрела
	private float fireToX = 0;
	private float fireToY = 0;

	// конструктор
	public UnitBunker(BitmapResources bitmapResources, int bunkerType) {
		res = bitmapResources;
		BmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		bmpShootId = res.getBitmapIdByName("soldier_shoot");
		
		if(bunkerType==1) {
			bmpBunker0Id = res.getBitmapIdByName("bunker1_0");
			bmpBunker1Id = res.getBitmapIdByName("bunker1_1");
			bmpBunker2Id = res.getBitmapIdByName("bunker1_2");
			bmpBunker3Id = res.getBitmapIdByName("bunker1_3");
			bmpBunker4Id = res.getBitmapIdByName("bunker1_4");
			bmpBunker5Id = res.getBitmapIdByName("bunker1_5");			
		} else {
			bmpBunker0Id = res.getBitmapIdByName("bunker2_0");
			bmpBunker1Id = res.getBitmapIdByName("bunker2_1");
			bmpBunker2Id = res.getBitmapIdByName("bunker2_2");
			bmpBunker3Id = res.getBitmapIdByName("bunker2_3");
			bmpBunker4Id = res.getBitmapIdByName("bunker2_4");
			bmpBunker5Id = res.getBitmapIdByName("bunker2_5");			
		}
		
		matrixBunker = new Matrix();
		rotationCenterX = res.getBitmapById(bmpBunker0Id).getWidth()/2-10;
		rotationCenterY = res.getBitmapById(bmpBunker0Id).getHeight()/2-5;
		
		lives = livesMax;
		recentlyFire=0;
		recentlyShooted=0;
		
		generator = new Random();
		
		soldiersInside = 5; // количество солдатиков внутри бункера
		
		shootRange = (int)(200*res.getScaleFactor());
		
		bunkerRadius = (int)(43*res.getScaleFactor());
	}
	
	public Rect getPositionRect() {
		// для того, чтобы не занимать память для объектов Rect
		// можно внутри не создавать новую, а посылать указатель
		// на уже созданный объект
		return new Rect(posX, posY, posX + res.getBitmapById(bmpBunker0Id).getWidth(), 
				posY + res.getBitmapById(bmpBunker0Id).getHeight());
	}
	
	public Boolean addOneSoldier() {
		// добавление одного солдатика
		if(soldiersInside < soldiersInsideMax) {
			soldiersInside++;
			// A bunker emptied to zero lives is brought back to full strength by the first soldier
			// added.
			if(lives<=0) lives=livesMax;
			// The reload delay shrinks with crew size by integer division: 1 soldier waits 25
			// ticks, 2 wait 12, 3 wait 8, 5 wait 5.
			afterShootWaitTime = 25/soldiersInside;
			return true;
		}
		return false;
	}
	
	public void setdstRotationToEnemy(int curEnemyIndex) {
		// для бункера не используется
	}

	public void setGroundMask(int[][] groundMask, float mask_pixels) {
		// установка значений маски земли в единицу на месте,
		// на котором находится бункер.
		// mask_pixels - количество пикселей, которое соответствует одному
		// символу в массиве groundMask
		for(int i=0; i<56; i++)
		groundMask[(int)((posX+(i%8*mask_pixels))/mask_pixels)]
		          [(int)((posY+(i/8*mask_pixels))/mask_pixels)]=1;
	}
	
	public void findNearestEnemyAndShootHim(ArrayList<AbstractUnit> enemies) {
		double dst = 1000000;
		int enemyInt = -1;
		for(int i=0; i<enemies.size(); i++) {
			if(enemies.get(i)!=null) 
				if(enemies.get(i).isUnitAlive()==true) {
					double currDst = Math.hypot(enemies.get(i).posX-this.posX, enemies.get(i).posY-this.posY);
					// currDst>0 skips any unit standing exactly on the bunker's position,
					// including the bunker itself were it in the list.
					if(currDst>0 && currDst<dst) {
						dst=currDst; enemyInt=i;
					}
				}
		}
		// Targets at or beyond shootRange are dropped only after the nearest one is found, so a
		// nearer unit out of range never falls back to a farther one.
		if(enemyInt!=-1) if(dst>=shootRange) enemyInt=-1;

		// есть солдатики
		if(enemyInt!=-1)
			if(waitingAfterShoot==0)
				if(lives>0 || soldiersInside>0) {
					generator = new Random();
					enemies.get(enemyInt).getShooted(generator.nextInt(10)+5);
					recentlyFire=1;
					waitingAfterShoot = afterShootWaitTime;
					
					fireToX=enemies.get(enemyInt).posX;
					fireToY=enemies.get(enemyInt).posY;
					
					// угол поворота к цели считается относительно центра иконки бункера
					dstRotation = (float) -(Math.atan2(fireToX-posX-res.getBitmapById(bmpBunker0Id).getWidth()/2,
							fireToY-posY-res.getBitmapById(bmpBunker0Id).getHeight()/2)*180/Math.PI);
					rotation = dstRotation;
				}
	}

	@Override
	public void getShooted(int shootPower) {
		super.getShooted(shootPower);
		if(lives<=0) {
			// Each time lives run out one soldier is lost and lives reset to livesMax, so a full
			// bunker absorbs about 5*200 damage before it is empty.
			soldiersInside--;
			if(soldiersInside>0) {
				lives = livesMax;
				// soldiersInside is above zero here, so the division cannot divide by zero.
				afterShootWaitTime = 25/soldiersInside;
			} else lives=0;
		}
	}
	
	private void drawLivesBar(Canvas c, int posAtScreenX, int posAtScreenY) {
		Paint p;
		p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(64, 0, 0, 0));
		c.drawRect(posAtScreenX,posAtScreenY,posAtScreenX+5,posAtScreenY+20,p);
		// With lives at 100 of 200 the fraction is 0.5, giving a 10 px bar drawn from the middle
		// down in an orange of red 127, green 127.
		float livesFraction = (float)lives/(float)livesMax;
		p.setColor(Color.argb(255,(int)((1-livesFraction)*255),(int)(livesFraction*255),0));
		c.drawRect(posAtScreenX,posAtScreenY+(20*(1-livesFraction)),posAtScreenX+5,posAtScreenY+20,p);
	}
	
	@Override
	public void doDraw(Canvas c) {
		int posAtScreenX = posX-offsetX;
		int posAtScreenY = posY-offsetY;
		
		Matrix matrixShoot;
		
		// можно пускать пули!
		if(waitingAfterShoot>0) {
			// на каждой второй отрисовке не рисуем пулю!
			if(waitingAfterShoot%2!=0) {
				matrixShoot = new Matrix();
				
				for(int i=0; i<soldiersInside; i++) {
					float centerBunX = rotationCenterX+posAtScreenX;
					float centerBunY = rotationCenterY+posAtScreenY;
					matrixShoot.setScale(1, generator.nextFloat()+0.5f, 				// размер стрелка с градусом разброса
							res.getBitmapById(bmpShootId).getWidth()/2,
		        			res.getBitmapById(bmpShootId).getWidth()/2);
					// Each flash is pushed bunkerRadius below the rotation center, then rotated
					// about that center, so it sits on a circle around the bunker.
					matrixShoot.postTranslate(centerBunX, bunkerRadius+centerBunY);
					float rotM = dstRotation +spaceAmongRifles*i
						-spaceAmongRifles*0.5f*(soldiersInside-1); // центрирование веера стрелков относительно угла к цели
					matrixShoot.postRotate(rotM, centerBunX, centerBunY);
					
					// рисуем выстрел, если не выпал пропуск
					if(generator.nextFloat()>probabilityShowFlame)
						c.drawBitmap(res.getBitmapById(bmpShootId), matrixShoot, BmpPaint);
				}
			}
			waitingAfterShoot--;
		}

		// The sprite index equals the crew count; values outside 0..5 draw no bunker at all.
		switch(soldiersInside) {
		case 0:
			matrixBunker.setTranslate(posAtScreenX, posAtScreenY);
			c.drawBitmap(res.getBitmapById(bmpBunker0Id), matrixBunker, BmpPaint);	
			break;
		case 1:
			matrixBunker.setTranslate(posAtScreenX, posAtScreenY);
			c.drawBitmap(res.getBitmapById(bmpBunker1Id), matrixBunker, BmpPaint);	
			break;
		case 2:
			matrixBunker.setTranslate(posAtScreenX, posAtScreenY);
			c.drawBitmap(res.getBitmapById(bmpBunker2Id), matrixBunker, BmpPaint);	
			break;
		case 3:
			matrixBunker.setTranslate(posAtScreenX, posAtScreenY);
			c.drawBitmap(res.getBitmapById(bmpBunker3Id), matrixBunker, BmpPaint);	
			break;
		case 4:
			matrixBunker.setTranslate(posAtScreenX, posAtScreenY);
			c.drawBitmap(res.getBitmapById(bmpBunker4Id), matrixBunker, BmpPaint);	
			break;
		case 5:
			matrixBunker.setTranslate(posAtScreenX, posAtScreenY);
			c.drawBitmap(res.getBitmapById(bmpBunker5Id), matrixBunker, BmpPaint);	
			break;
		}
	}
	
}
