/*
 * Loads a level's layout from an Android XML resource and hands it to the game.
 * loadBackgroundFromXML reads the background and mask drawable ids and a width percentage.
 * loadScenarioFromXML builds the HQ, the helicopter, the bunkers, the per-level enemy settings,
 * the airdrop schedule and the stock limits. Positions in the XML are fractions of the playground,
 * so setPlayGroundDimensions must run before loadScenarioFromXML, and the units built there
 * receive the BitmapResources it stored. Levels and airdrops are kept as int arrays that the
 * getters read by fixed index, and parser errors are logged rather than thrown.
 */
package com.calveto.helixhdlite.units;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.calveto.helixhdlite.BitmapResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GameScenario extends DefaultHandler 
{
	/**
	 * Drives the random enemy spawn positions in getLevelNewEnemyPosX and getLevelNewEnemyPosY.
	 */
	private Random generator;
	private Resources activityResources;
    /**
     * Drawable resource ids resolved by name in loadBackgroundFromXML; they stay 0 until a
     * matching tag is read.
     */
    private int bckg;
    private int bckgMask;
    private int displayWidth = 0;
    /**
     * Pixel size of the playground that every fractional XML coordinate is multiplied by, so every
     * position reads 0 until setPlayGroundDimensions runs.
     */
    private int playGroundWidth = 0;
    private int playGroundHeight = 0;
    /**
     * Background width as a percentage of the display width, taken from the background tag.
     */
    private int displayWidthPercent = 0;

    private int initMoney = 0;
    /**
     * Five stock limits in the order ammo, soldiers, snipers, mines, rockets; a stocklimit tag
     * sets all of them to -1 before reading, so an attribute it leaves out stays -1.
     */
    private int[] unitLimitsForLevel;
    private BitmapResources res;
    
    public UnitHQ hq;
    public ArrayList<UnitBunker> bunkers;
    /**
     * One array per level tag, in file order: enemy count, commando count, enemies at once, time
     * limit, then the spawn rectangle's left, top, right and bottom in pixels.
     */
    public ArrayList<int[]> levels;
    /**
     * One array per airdrop tag: start x, start y, stop x, stop y, drop start (the fraction times
     * 100), level, time and unit count.
     */
    public ArrayList<int[]> airDrops;
    public UnitHelix helix;

    public int getBackgroundResourceId()
    {
        return bckg;
    }

    public int getBackgroundMaskResourceId()
    {
        return bckgMask;
    }

    public int getBackgroundWidth()
    {
        // Integer arithmetic with the division last: a display 800 px wide at 250 percent gives
        // 800*250/100 = 2000.
        return displayWidth*displayWidthPercent/100;
    }

    /**
     * Must come before loadScenarioFromXML, since the stored sizes scale every coordinate read
     * there and res is passed to each unit it creates.
     */
    public void setPlayGroundDimensions(int w, int h, BitmapResources res)
    {
        playGroundWidth = w;
        playGroundHeight = h;
        this.res = res;
    }

    /**
     * Only stores the resources and display width; nothing is read until a load method is called,
     * and res stays null until setPlayGroundDimensions.
     */
    public GameScenario(Resources r, int displayWidth)
    {
    	activityResources = r;
        this.displayWidth = displayWidth;
    	bunkers = new ArrayList<UnitBunker>();
        levels = new ArrayList<int[]>();
        airDrops = new ArrayList<int[]>();
        generator = new Random();
        // Five slots, one for each attribute that the stocklimit tag can set.
        unitLimitsForLevel = new int[5];
    }

    public int getInitMoney()
    {
        return initMoney;
    }

    public int getLevelsCount()
    {
        return levels.size();
    }

    public int getLevelEnemyCount(int level)
    {
        // A level index at or past the level count reports 1000000 enemies, whereas the other
        // level getters report 0.
        return (level < levels.size()) ? levels.get(level)[0] : 1000000;
    }

    public int getLevelCommandoCount(int level)
    {
        return (level < levels.size()) ? levels.get(level)[1] : 0;
    }

    public int getLevelEnemyAtOnce(int level)
    {
        return (level < levels.size()) ? levels.get(level)[2] : 0;
    }

    public int getLevelTimeBonus(int level)
    {
        // Returns the level's timelimit attribute.
        return (level < levels.size()) ? levels.get(level)[3] : 0;
    }


    public int getLevelNewEnemyPosX(int level)
    {
        if (level < levels.size())
        {
            // Picks the spawn x between the rectangle's left and right edges, or left itself when
            // both are equal, because nextInt needs a positive bound: left 100 and right 300 give
            // nextInt(200)+100, so 100 to 299.
            return (levels.get(level)[6] == levels.get(level)[4]) ? levels.get(level)[4] : generator.nextInt(Math.abs(levels.get(level)[6] - levels.get(level)[4]))+levels.get(level)[4];
        }

        return 0;
    }

    public int getLevelNewEnemyPosY(int level)
    {
        if (level < levels.size())
        {
            // Same rule for y, using top and bottom; the bottom edge itself is chosen only when it
            // equals top.
            return (levels.get(level)[7] == levels.get(level)[5]) ? levels.get(level)[5] : generator.nextInt(Math.abs(levels.get(level)[7] - levels.get(level)[5]))+levels.get(level)[5];
        }

        return 0;
    }

    public int[] getScenarioUnitLimits()
    {
        // Returns the live array, not a copy, so a later stocklimit tag changes what callers
        // already hold.
        return unitLimitsForLevel;
    }

    /**
     * Returns a new plane for the first airdrop of this level whose scheduled time lies in the 20
     * units ending at time, or null when none matches: an entry with time 50 matches calls with
     * time 50 through 69.
     */
    public UnitPlaneParachuteDrop getAirDrop(int level, int time, int bckgOffX, int bckgOffY)
    {
         for (int i=0; i<airDrops.size(); i++)
         {
            if (level == airDrops.get(i)[5] && time>=airDrops.get(i)[6] && time-20<airDrops.get(i)[6])
            {
                // The unit count goes to the constructor, and the start point, stop point and drop
                // start go to launchPlane; the plane is then given the current background offset.
                UnitPlaneParachuteDrop planeUnit = new UnitPlaneParachuteDrop(res, airDrops.get(i)[7]);
                planeUnit.launchPlane(airDrops.get(i)[0], airDrops.get(i)[1], airDrops.get(i)[2], airDrops.get(i)[3], airDrops.get(i)[4]);
                planeUnit.setOffset(bckgOffX, bckgOffY);
                return planeUnit;
            }
         }
        return null;
    }

    //XML Parser
    public void loadBackgroundFromXML(int scenario)
    {
        XmlResourceParser xpp = activityResources.getXml(scenario);
        try
        {
            // A new parser reports START_DOCUMENT, so this step moves to the first real event and
            // lets the loop below see the root tag too.
            xpp.next();
        }
        catch (XmlPullParserException e) {
            // Failures here are only logged; the loop below still runs on whatever event the
            // parser reports.
            Log.e("XML Parser error",e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e("XML Parser error",e.getLocalizedMessage());
        }
        try
        {
            int eventType = xpp.getEventType();
            // Walks each event until END_DOCUMENT and acts only on start tags named background or
            // backgroundmask; a later matching tag overwrites earlier values.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                    if (xpp.getName().equals("background"))
                        {
                            for (int i=0; i < xpp.getAttributeCount(); i++)
                            {
                                if (xpp.getAttributeName(i).equals("name"))
                                    {
                                        // getIdentifier looks the drawable up by name in this
                                        // package and yields 0 when no such resource exists.
                                        bckg = activityResources.getIdentifier(xpp.getAttributeValue(i), "drawable", "com.calveto.helixhdlite");
                                    }
                                if (xpp.getAttributeName(i).equals("widthPercent"))
                                {
                                    displayWidthPercent = xpp.getAttributeIntValue(i,0);
                                }
                            }
                        }
                if (eventType == XmlPullParser.START_TAG)
                    if (xpp.getName().equals("backgroundmask"))
                    {
                        for (int i=0; i < xpp.getAttributeCount(); i++)
                        {
                            if (xpp.getAttributeName(i).equals("name"))
                                {
                                    bckgMask = activityResources.getIdentifier(xpp.getAttributeValue(i), "drawable", "com.calveto.helixhdlite");
                                }
                        }
                    }
                try
                {
                    // An IOException while advancing is logged and the loop goes on; an
                    // XmlPullParserException leaves the loop through the outer catch, and the
                    // values read so far are kept.
                    eventType = xpp.next();
                }
                catch (IOException e)
                {
                    Log.e("XML Parser error",e.getLocalizedMessage());
                }
            }
        }
        catch (XmlPullParserException ex )
        {
            Log.e("XML Parser error",ex.getLocalizedMessage());
        }
        // Closes the parser once the loop ends or stops on a parser error.
        xpp.close();
    }


    /**
     * Reads one scenario resource tag by tag and adds to the lists without clearing them, so a
     * second call keeps the first file's bunkers, levels and airdrops.
     */
    public void loadScenarioFromXML(int scenario)
    {
        XmlResourceParser xpp = activityResources.getXml(scenario);

        try
        {
            xpp.next();
        }
        catch (XmlPullParserException e) {
            Log.e("XML Parser error",e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e("XML Parser error",e.getLocalizedMessage());
        }
        try
        {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                    if (xpp.getName().equals("stocklimit"))
                    {
                        // Limits from an earlier stocklimit tag are dropped here, not merged.
                        for (int i=0; i < unitLimitsForLevel.length; i++ )
                            {
                                unitLimitsForLevel[i] = -1;
                            }
                        for (int i=0; i < xpp.getAttributeCount(); i++)
                        {
                            if (xpp.getAttributeName(i).equals("ammo"))
                                {
                                    // Integer.valueOf throws NumberFormatException on non-numeric
                                    // text, and only parser and IO exceptions are caught, so such
                                    // text ends this method with that exception.
                                    unitLimitsForLevel[0] = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                            if (xpp.getAttributeName(i).equals("soldiers"))
                            {
                                unitLimitsForLevel[1] = Integer.valueOf(xpp.getAttributeValue(i));
                            }
                            if (xpp.getAttributeName(i).equals("snipers"))
                            {
                                unitLimitsForLevel[2] = Integer.valueOf(xpp.getAttributeValue(i));
                            }
                            if (xpp.getAttributeName(i).equals("mines"))
                            {
                                unitLimitsForLevel[3] = Integer.valueOf(xpp.getAttributeValue(i));
                            }
                            if (xpp.getAttributeName(i).equals("rockets"))
                            {
                                unitLimitsForLevel[4] = Integer.valueOf(xpp.getAttributeValue(i));
                            }
                        }
                    }
                if (eventType == XmlPullParser.START_TAG)
                    if (xpp.getName().equals("hq"))
                    {
                        int posx = 0;
                        int posy = 0;

                        for (int i=0; i < xpp.getAttributeCount(); i++)
                        {
                            if (xpp.getAttributeName(i).equals("money"))
                                {
                                    initMoney = xpp.getAttributeIntValue(i, 0);
                                }
                            if (xpp.getAttributeName(i).equals("posx"))
                            {
                                // Fractions become pixels and are truncated: posx 0.25 on a
                                // playground 2000 px wide gives 500.
                                posx = (int) (playGroundWidth * Float.valueOf(xpp.getAttributeValue(i)));
                            }
                            if (xpp.getAttributeName(i).equals("posy"))
                            {
                                posy = (int) (playGroundHeight * Float.valueOf(xpp.getAttributeValue(i)));
                            }
                        }
                        // Each hq tag replaces the previous headquarters; its money attribute sets
                        // the starting funds that getInitMoney returns.
                        hq = new UnitHQ(res, posx, posy);
                    }

                if (eventType == XmlPullParser.START_TAG)
                    if (xpp.getName().equals("helix"))
                    {
                        int posx = 0;
                        int posy = 0;
                        int landx = 0;
                        int landy = 0;
                        int ammo = 0;
                        int soldiers = 0;
                        int snipers = 0;
                        int mines = 0;
                        int rockets = 0;
                        int slots = 0;

                        for (int i=0; i < xpp.getAttributeCount(); i++)
                        {
                            if (xpp.getAttributeName(i).equals("posx"))
                                {
                                    posx = (int) (playGroundWidth * Float.valueOf(xpp.getAttributeValue(i)));
                                }
                            if (xpp.getAttributeName(i).equals("posy"))
                            {
                                posy = (int)(playGroundHeight * Float.valueOf(xpp.getAttributeValue(i)));
                            }
                            if (xpp.getAttributeName(i).equals("landingx"))
                            {
                                landx = (int)(playGroundWidth * Float.valueOf(xpp.getAttributeValue(i)));
                            }
                            if (xpp.getAttributeName(i).equals("landingy"))
                            {
                                landy = (int)(playGroundHeight * Float.valueOf(xpp.getAttributeValue(i)));
                            }
                            if (xpp.getAttributeName(i).equals("ammo"))
                            {
                                ammo = xpp.getAttributeIntValue(i, 0);
                            }
                            if (xpp.getAttributeName(i).equals("soldiers"))
                            {
                                soldiers = xpp.getAttributeIntValue(i, 0);
                            }
                            if (xpp.getAttributeName(i).equals("snipers"))
                            {
                                snipers = xpp.getAttributeIntValue(i, 0);
                            }
                            if (xpp.getAttributeName(i).equals("mines"))
                            {
                                mines = xpp.getAttributeIntValue(i, 0);
                            }
                            if (xpp.getAttributeName(i).equals("rockets"))
                            {
                                rockets = xpp.getAttributeIntValue(i, 0);
                            }
                            if (xpp.getAttributeName(i).equals("slots"))
                            {
                                slots = xpp.getAttributeIntValue(i, 0);
                            }
                        }
                        // The helix starts at the landing point, and moveTo makes posx and posy
                        // its destination and heading, so it leaves the landing point for that
                        // spot; the cargo counts and slots are then copied in.
                        helix = new UnitHelix(res, landx, landy, 0, true);
                        helix.moveTo(posx,posy);
                        helix.ammoInside = ammo;
                        helix.soldiersInside = soldiers;
                        helix.snipersInside = snipers;
                        helix.minesInside = mines;
                        helix.rocketsInside = rockets;
                        helix.slots = slots;
                    }

                if (eventType == XmlPullParser.START_TAG)
                if (xpp.getName().equals("bunker"))
                    {
                    int posx = 0;
                    int posy = 0;
                    int soldiers = 0;
                    int variant = 0;
                    for (int i=0; i < xpp.getAttributeCount(); i++)
                        {
                        if (xpp.getAttributeName(i).equals("posx"))
                            {
                                posx = (int) (playGroundWidth * Float.valueOf(xpp.getAttributeValue(i)));
                            }
                        if (xpp.getAttributeName(i).equals("posy"))
                        {
                            posy = (int) (playGroundHeight * Float.valueOf(xpp.getAttributeValue(i)));
                        }
                        if (xpp.getAttributeName(i).equals("soldiers"))
                        {
                            soldiers = xpp.getAttributeIntValue(i, 0);
                        }
                        if (xpp.getAttributeName(i).equals("variant"))
                        {
                            variant = xpp.getAttributeIntValue(i, 0);
                        }
                    }
                    // A bunker tag with no variant, or with variant 0, is read but not added.
                    if (variant != 0)
                    {
                        UnitBunker bunk = new UnitBunker(res, variant);
                        bunk.setPosition(posx,posy);
                        bunk.soldiersInside = soldiers;
                        bunkers.add(bunk);
                    }
                }

                if (eventType == XmlPullParser.START_TAG)
                    if (xpp.getName().equals("level"))
                    {

                        // Attributes the tag leaves out stay 0; a spawn rectangle whose edges are
                        // all 0 puts every spawn at 0,0.
                        int enemycount = 0;
                        int commandocount = 0;
                        int enemyatonce = 0;
                        int timelimit = 0;
                        int enemygenleft = 0;
                        int enemygentop = 0;
                        int enemygenright = 0;
                        int enemygenbottom = 0;

                        for (int i=0; i < xpp.getAttributeCount(); i++)
                            {
                                if (xpp.getAttributeName(i).equals("enemycount"))
                                    {
                                        enemycount = Integer.valueOf(xpp.getAttributeValue(i));
                                    }
                                if (xpp.getAttributeName(i).equals("commandocount"))
                                {
                                    commandocount = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                                if (xpp.getAttributeName(i).equals("enemyatonce"))
                                {
                                    enemyatonce = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                                if (xpp.getAttributeName(i).equals("timelimit"))
                                {
                                    timelimit = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                                if (xpp.getAttributeName(i).equals("enemygenleft"))
                                {
                                    enemygenleft = (int)(playGroundWidth * Float.valueOf(xpp.getAttributeValue(i)));
                                }
                                if (xpp.getAttributeName(i).equals("enemygentop"))
                                {
                                    enemygentop = (int)(playGroundHeight * Float.valueOf(xpp.getAttributeValue(i)));
                                }
                                if (xpp.getAttributeName(i).equals("enemygenright"))
                                {
                                    enemygenright = (int)(playGroundWidth * Float.valueOf(xpp.getAttributeValue(i)));
                                }
                                if (xpp.getAttributeName(i).equals("enemygenbottom"))
                                {
                                    enemygenbottom = (int)(playGroundHeight * Float.valueOf(xpp.getAttributeValue(i)));
                                }
                            }
                        // This order must match the fixed indexes that the getLevel getters read.
                        int[] levelItem = {enemycount, commandocount, enemyatonce, timelimit, enemygenleft, enemygentop, enemygenright, enemygenbottom} ;
                        levels.add(levelItem);
                    }
                  // AirDrop
                  if (eventType == XmlPullParser.START_TAG)
                     if (xpp.getName().equals("airdrop"))
                      {
                            int unitscount = 0;
                            int level = 0;
                            int time = 0;
                            int startx = 0;
                            int starty = 0;
                            int airdropstart = 0;
                            int stopx = 0;
                            int stopy = 0;

                            for (int i=0; i < xpp.getAttributeCount(); i++)
                            {
                                if (xpp.getAttributeName(i).equals("startx"))
                                {
                                    startx = (int)(Float.valueOf(xpp.getAttributeValue(i))*playGroundWidth);
                                }
                                if (xpp.getAttributeName(i).equals("starty"))
                                {
                                    starty = (int)(Float.valueOf(xpp.getAttributeValue(i))*playGroundHeight);
                                }
                                if (xpp.getAttributeName(i).equals("stopx"))
                                {
                                    stopx = (int)(Float.valueOf(xpp.getAttributeValue(i))*playGroundWidth);
                                }
                                if (xpp.getAttributeName(i).equals("stopy"))
                                {
                                    stopy = (int)(Float.valueOf(xpp.getAttributeValue(i))*playGroundHeight);
                                }
                                if (xpp.getAttributeName(i).equals("airdropstart"))
                                {
                                    // The drop start is kept as a whole percentage: 0.35 becomes
                                    // 35, and finer digits are cut off.
                                    airdropstart = (int)(Float.valueOf(xpp.getAttributeValue(i))*100);
                                }
                                if (xpp.getAttributeName(i).equals("level"))
                                {
                                    level = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                                if (xpp.getAttributeName(i).equals("time"))
                                {
                                    time = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                                if (xpp.getAttributeName(i).equals("unitscount"))
                                {
                                    unitscount = Integer.valueOf(xpp.getAttributeValue(i));
                                }
                            }
                          // getAirDrop reads this order: indexes 0 to 4 go to launchPlane, 5 and 6
                          // select the entry, and 7 goes to the constructor.
                          int[] airdrop = {startx, starty, stopx, stopy, airdropstart, level, time, unitscount} ;
                          airDrops.add(airdrop);
                      }

                try
                {
                    eventType = xpp.next();
                }
                catch (IOException e)
                {
                    Log.e("XML Parser error",e.getLocalizedMessage());
                }
            }
        }
        catch (XmlPullParserException ex )
        {
            Log.e("XML Parser error",ex.getLocalizedMessage());
        }
        xpp.close();
    }
}
