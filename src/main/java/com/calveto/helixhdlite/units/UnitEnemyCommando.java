package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calveto.helixhdlite.BitmapResources;

import java.util.ArrayList;
import java.util.Random;

public class UnitEnemyCommando extends AbstractUnit {

	private BitmapResources res;
	
	private float posXfloat, posYfloat; // эти координаты нужны, чтобы плавно перемещаться от точки к точке
	
	private final int afterShootWaitTime = 25; // время в тактах до следующего выстрела после предыдущего
	private int waitingAfterShoot = 0;
	
	public int bmpSoldierPhase0Id;
	private int bmpSoldierPhase1Id, bmpSoldierPhase2Id, bmpSoldierPhase3Id, bmpSoldierShooting;
	// x,y точки вращения иконки солдатика
	private float rotationCenterX, rotationCenterY;
	// количество столкновений подряд
	private int collisionsInRow;
	
	private Paint BmpPaintAntialias;
	
	
	private byte walkPhase = 0; // отвечает за фазу ходьбы
	private final byte walkPhaseMultiplier = 3; // во сколько раз замедлить смену кадров при ходьбе

	private Matrix matrixSoldier;

	private float dx, dy;
	private float speedMax = 5;
	
	private Random generator;
	
	// конструктор
	public UnitEnemyCommando(BitmapResources bitmapResources) {
		res = bitmapResources;
		speedMax = speedMax*res.getScaleFactor();
        
        // настройка спрайта
		BmpPaintAntialias = new Paint(Paint.ANTI_ALIAS_FLAG);
		bmpSoldierPhase0Id = res.getBitmapIdByName("commando_0");
		bmpSoldierPhase1Id = res.getBitmapIdByName("commando_1");
		// Phase 2 reuses the commando_0 image, so the walk cycle runs 0,1,0,2.
		bmpSoldierPhase2Id = res.getBitmapIdByName("commando_0");
		bmpSoldierPhase3Id = res.getBitmapIdByName("commando_2");
        bmpSoldierShooting = res.getBitmapIdByName("commando_shooting");
        
        // настройка матрицы трансформации иконки солдатика
        matrixSoldier = new Matrix();
        rotationCenterX = res.getBitmapById(bmpSoldierPhase0Id).getWidth()/2;
        // центр вращения находится на 0.35 высоты изображения
        rotationCenterY = (float)(res.getBitmapById(bmpSoldierPhase0Id).getHeight()*0.35);
        
        generator = new Random();
        
        // Health is random in 75..124 and the score for a kill equals the starting health.
        lives = 75 + generator.nextInt(50);
        
        recentlyFire=0;
        recentlyShooted=0;
        
        // задаем количество очков для убийства этого юнита
        scorePoints = lives;
        
        shootRange = (int)(200*res.getScaleFactor());
	}

	@Override
	public void setPosition(int x, int y) {
		// простая и понятная установка координат
		posX = x;
		posY = y;
		dstX = x;
		dstY = y;	
		
		posXfloat = x;
		posYfloat = y;
		dx = 0;
		dy = 0;
	}
	
	public void tryMoving(int[][] groundMask, float mask_pixels, int MaskPixelsCountX, int MaskPixelsCountY) {
		// пытается двинуться, если отсутствуют препятствия
		if(lives>=0) {
			float origPosX, origPosY;
			
			origPosX=posXfloat; origPosY=posYfloat; // запоминаем прежние координаты		
			
			// создаем новое местоположение в ближайших окрестностях
			if(collisionsInRow>1) {
				// это делаем только если солдат слишком сильно "уткнулся" в препятствие
				int randX, randY;
				randX = posX + generator.nextInt(100)-50;
				if(randX<1) randX=1;
				if(randX>MaskPixelsCountX*mask_pixels) 
					randX=(int)(MaskPixelsCountX*mask_pixels-1);
				
				randY = posY + generator.nextInt(100)-50;
				if(randY<1) randY=1;
				if(randY>MaskPixelsCountY*mask_pixels) 
					randY=(int)(MaskPixelsCountY*mask_pixels-1);
				
				moveTo(randX, randY);
			}
			
			float[] newCoord = getNextMovingCoordinates();
			float x, y;
			x = newCoord[0];
			y = newCoord[1];
			
			Boolean collision = false;
			
			// The +2 margin keeps the 2x2 cell footprint check below inside groundMask.
			if(x<0 || y<0||x/mask_pixels+2>=MaskPixelsCountX || y/mask_pixels+2>=MaskPixelsCountY)
				collision=true; 
			if(collision==false)
				for(int i=0; i<4; i++)
					if(groundMask[(int)((x+(i%2*mask_pixels))/mask_pixels)]
					     [(int)((y+(i/2*mask_pixels))/mask_pixels)]==1) collision=true;
			if(collision==false) {
				// если ничего и никого не коснулись, то можно двигаться
				posX = (int)x; posY = (int)y;
				posXfloat=x; posYfloat=y;
				collisionsInRow=0;
				// 3 - это коэффициент замедления смены фаз ходьбы
				walkPhase+=1;
				
				// с walkPhase будем работать просто побайтово!
				if(walkPhase>=walkPhaseMultiplier*4) walkPhase=0; 
			} else {
				posX=(int)origPosX; posY=(int)origPosY;
				// если не вышло, то все назад
				dstX = posX; dstY=posY;
				collisionsInRow++;
			}
			// Once the target is reached, the fractional position is snapped to whole pixels and
			// drift stops.
			if(posX==dstX && posY==dstY) {
				// если получилось так, что дошли до желаемой точки,
				// то надо бы остановиться
				posXfloat=posX; posYfloat=posY;
				dx = 0; dy = 0;
			}
		}
	}
	
	public void clearGround(int[][] groundMask, float mask_pixels) {
		// освобождаем 1 на месте нашей позиции, чтобы другой стрелок мог встать
		for(int i=0; i<4; i++)
			groundMask[(int)((posX+(i%2*mask_pixels))/mask_pixels)]
			          [(int)((posY+(i/2*mask_pixels))/mask_pixels)]=0;
	}		
	
	private float[] getNextMovingCoordinates() {
		// возвращает одномерный массив  - координаты, в таком формате:
		// i = 0 - posX, i = 1 - posY
		float tryingX = posXfloat+dx;
		float tryingY = posYfloat+dy;
		
		// Closer than two steps on both axes snaps straight to the target, so overshooting by a
		// fractional step cannot make the unit oscillate.
		if(Math.abs(tryingX-dstX)<speedMax*2 && Math.abs(tryingY-dstY)<speedMax*2) {
			tryingX=dstX; tryingY=dstY;
		}
		float newCoord[] = {tryingX, tryingY};
		return newCoord;
	}
	
	public void decideNextMove(int PlayGroundWidth, int PlayGroundHeight, ArrayList<AbstractUnit> enemies) {
		// функция-мозг этого класса юнита
		// решаем только если живы и стоим на месте
		if(lives>0 && posX==dstX && posY==dstY) {
			if(waitingAfterShoot>0) {
				// работа с задержкой после стрельбы
				waitingAfterShoot--;
		    } else if(enemies.get(0).dstToPosition(posX, posY)<shootRange) {
		    	// надо попробовать выстрелить в противника
		    	shootEnemy(enemies);
		    } else {
		    	// двигаем солдата на сторону вражеского юнита, но не прям
		    	// к нему, а на половину дальности стрельбы от него
		    	int x = enemies.get(0).posX;
		    	int y = enemies.get(0).posY;
		    	// rot is the angle from the target back toward the soldier, so the destination
		    	// lies half of shootRange from the target on the soldier's side.
		    	float rot = (float)(Math.atan2(x-posX, -y+posY)*180/Math.PI)+180;
		    	moveTo(
		    		(int)(x+(float)(shootRange*0.5*Math.sin(rot/180*Math.PI))),
		    		(int)(y-(float)(shootRange*0.5*Math.cos(rot/180*Math.PI)))
		    	);
		    }
		}
	}

	private void shootEnemy(ArrayList<AbstractUnit> enemies) {
		// стреляем в первого противника из списка
		enemies.get(0).getShooted(generator.nextInt(10)+5);
		int x=enemies.get(0).posX; int y=enemies.get(0).posY;
		// на следующей же отрисовке получится, что
		// солдатик увидит, что после стрельбы надо отображать
		// фазу стрельбы, а не какую-либо другую
		recentlyFire=1;
		waitingAfterShoot=afterShootWaitTime;
        dstRotation = (float)(Math.atan2(x-posX, -y+posY)*180/Math.PI);
        // это нужно для того, чтобы солдатик сразу подкручивался к нужной фазе
        rotation = dstRotation+180; // rotation - это фактический угол
	}
	
	@Override
	public void moveTo(int x, int y) {
		// переопределяем родительскую функцию
		dstX = x;
		dstY = y;
		
		// The angle is 0 when the target is straight up and grows clockwise, matching dx from the
		// sine and dy from the negated cosine.
		dstRotation = (float)(Math.atan2(dstX-posX, -dstY+posY)*180/Math.PI);
	    
	    // для того, чтобы солдат разворачивался к нужному углу
	    rotation = dstRotation+180;
	    
	    // быстро вычисляем сдвиг (нужно только для плавного перемещения)
		dx = (float) (speedMax*Math.sin(dstRotation/180*Math.PI));
		dy = (float) -(speedMax*Math.cos(dstRotation/180*Math.PI));
		
		// первый раз ставим так, дальше рассчитываем примерные позиции (чтобы было плавнее)
		posXfloat = posX;
		posYfloat = posY;		
	}
	
	@Override
	public void doDraw(Canvas c) {
		// рисует солдатика
		
		// сдвиг экрана
		int posAtScreenX = posX-offsetX;
		int posAtScreenY = posY-offsetY;
		
		// смещение солдатика на предполагаемую позицию
		matrixSoldier.setRotate(rotation, rotationCenterX, rotationCenterY);
		matrixSoldier.postTranslate(posAtScreenX,posAtScreenY);
		
		// солдатик действительно существует
		if(lives>0) {
			// стоим на месте или идем?
			if(posX==dstX && posY==dstY) {
		        // стоим на месте
				// действуем посменно: стреляем-стоим-стреляем-стоим
				if(waitingAfterShoot%2==0 ) {
					c.drawBitmap(res.getBitmapById(bmpSoldierPhase0Id), matrixSoldier, BmpPaintAntialias);
				}
				else {
		        	c.drawBitmap(res.getBitmapById(bmpSoldierShooting), matrixSoldier, BmpPaintAntialias);
		        }
		    } else {
		    	// двигаемся 
		    	switch((walkPhase/walkPhaseMultiplier)%4) {
		    	case 0:
		    		c.drawBitmap(res.getBitmapById(bmpSoldierPhase0Id), matrixSoldier, BmpPaintAntialias);
		    		break;
		    	case 1:
		    		c.drawBitmap(res.getBitmapById(bmpSoldierPhase1Id), matrixSoldier, BmpPaintAntialias);
		    		break;
		    	case 2:
		    		c.drawBitmap(res.getBitmapById(bmpSoldierPhase2Id), matrixSoldier, BmpPaintAntialias);
		    		break;
		    	case 3:
		    		c.drawBitmap(res.getBitmapById(bmpSoldierPhase3Id), matrixSoldier, BmpPaintAntialias);
		    		break;
		    	}
		    }
		}
	}	
}
