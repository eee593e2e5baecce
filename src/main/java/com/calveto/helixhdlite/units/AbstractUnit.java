/*
 * Base state and helpers shared by game units: map position, a movement target with a heading, a
 * screen offset, lives, and two one-shot flags. shootEnemy lowers the target's lives through
 * getShooted and sets the flags on both sides, and clearSounds resets them. doDraw does nothing
 * here, so each subclass draws itself.
 */
package com.calveto.helixhdlite.units;

import android.graphics.Canvas;

public class AbstractUnit
{
    public int offsetX = 0; // pixel relative to left top corner from screen coords
    public int offsetY = 0; // pixel relative to left top corner from screen coords

    public int posX = 0;
    public int posY = 0;
    public int dstX = 0;
    public int dstY = 0;
    public float rotation = 0.0f;
    public float dstRotation = 0.0f;
    public int scorePoints = 0;
    public int lives;
    public byte recentlyFire = 0;
    public byte recentlyShooted = 0;
    protected int shootRange;


    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public int getPositionX()
    {
        return posX;
    }

    public int getPositionY()
    {
        return posY;
    }

    public void setOffset(int ofX, int ofY)
    {
        offsetX = ofX;
        offsetY = ofY;
    }

    public Boolean isUnitAlive()
    {
        return (lives > 0) ? true:false;
    }

    protected void moveTo(int x, int y)
    {
        dstX = x;
        dstY = y;
        // Heading in degrees with 0 pointing up and angles growing clockwise, because screen y
        // grows downward: a target 10 px to the right gives atan2(10, 0) = 90.
        dstRotation = (float)(Math.atan2(dstX - posX, -dstY + posY)*180/Math.PI);
    }

    public void getShooted(int damage)
    {
        // Lives never go below zero: 3 lives hit for 5 damage become 0.
        lives = (lives - damage >= 0) ? lives-damage:0;
        recentlyShooted = 1;
    }

    public void shootEnemy(AbstractUnit enemy, int damage)
    {
        enemy.getShooted(damage);
        recentlyFire = 1;
    }

    public void clearSounds()
    {
            recentlyShooted = 0;
            recentlyFire = 0;
    }
    public void doDraw(Canvas c)
    {

    }

    public Boolean unitMoving()
    {
        return (dstX != posX || dstY != posY) ? true:false;
    }

    public int dstToPosition(int x, int y)
    {
        return (int)Math.hypot(x - posX, y - posY);
    }

}
