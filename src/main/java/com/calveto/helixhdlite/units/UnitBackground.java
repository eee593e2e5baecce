/*
 * Draws a scrolling window of the background bitmap. offsetX and offsetY hold the top-left corner
 * of the visible part and are set either through setPosition or by doMovementByHelix; doDraw
 * copies that window onto the canvas at 1:1 scale. The playground size reported is the bitmap's
 * own size.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveto.helixhdlite.BitmapResources;

public class UnitBackground extends AbstractUnit
{
	private Paint BmpPaint;
	private int visibleWidth = 0;
	private int visibleHeight = 0;
	private int backgroundId;
	
	Rect rect_source;
	Rect rect_destination;
	
	private BitmapResources res;

	public UnitBackground(BitmapResources res)
	{
        this.BmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.res = res;
        backgroundId = res.getBitmapIdByName("background");

		rect_source = new Rect();
		rect_destination = new Rect();
	}
	
	public void setVisibleDimensions(int w, int h)
	{
		visibleWidth = w;
		visibleHeight = h;
	}

	
	public int getPlayGroundWidth()
	{
		return res.getBitmapById(backgroundId).getWidth();
	}
	
	public int getPlayGroundHeight()
	{
		return res.getBitmapById(backgroundId).getHeight();
	}
	
	@Override
	public void setPosition(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}
	
	public int getOffsetX()
	{
		return offsetX;
	}
	
	public int getOffsetY()
	{
		return offsetY;
	}
	
	public void doMovementByHelix(int helixX, int helixY)
	{
		// Centres the view on the helix, then clamps to the range 0 to bitmap size minus view
		// size: a 2000 px bitmap with an 800 px view and helix x 1900 gives 1500, which is clamped
		// to 1200.
		int newX = helixX - this.visibleWidth/2;
		
		newX = (newX < 0)? 0:newX;
		if (newX > res.getBitmapById(backgroundId).getWidth() - this.visibleWidth)
			{
				newX = res.getBitmapById(backgroundId).getWidth() - this.visibleWidth;
			}
		this.offsetX = newX;
		
		int newY = helixY - this.visibleHeight/2;
		
		newY = (newY < 0)? 0:newY;
		if (newY > res.getBitmapById(backgroundId).getHeight() - this.visibleHeight)
			{
				newY = res.getBitmapById(backgroundId).getHeight() - this.visibleHeight;
			}
		this.offsetY = newY;
	}
	
	@Override
	public void doDraw(Canvas canvas)
	{

		// The source window takes the canvas size, not visibleWidth and visibleHeight, so the
		// clamp above keeps it inside the bitmap only when the two sizes agree.
		rect_source.set(this.offsetX, this.offsetY, this.offsetX + canvas.getWidth(), this.offsetY + canvas.getHeight());
		rect_destination.set(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(res.getBitmapById(backgroundId), rect_source, rect_destination, BmpPaint);
	}
}
