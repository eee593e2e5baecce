/*
 * Rebuilds a saved game from the XML that HelixStorage.storeGameState writes, as a SAX handler
 * that copies tag attributes into the given GamePlayGround. The game, helix and bunkers tags
 * overwrite existing fields in place, so ownUnits must already hold the HQ at index 0 and bunkers
 * at 1 and 2. Ownsoldier and enemy tags append new units in document order. A missing attribute
 * makes Integer.parseInt throw, which ends the parse and reaches the caller's catch.
 */
package com.calveto.helixhdlite;

import com.calveto.helixhdlite.units.UnitBunker;
import com.calveto.helixhdlite.units.UnitEnemyStandard;
import com.calveto.helixhdlite.units.UnitOwnSoldier;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HelixXMLHandler extends DefaultHandler {
	
	Boolean currentElement = false;
	String currentValue = null;
	
	GamePlayGround game;
	
	public HelixXMLHandler(GamePlayGround g) {
		game = g;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, 	Attributes attributes) throws SAXException {
		currentElement = true;
		
		// Tags are matched by localName, which is filled in because loadStoredGameState makes the
		// parser namespace aware.
		if (localName.equals("game")) { 									// Game       
			game.score = Integer.parseInt(attributes.getValue("score"));
			game.money = Integer.parseInt(attributes.getValue("money"));
			game.level = Integer.parseInt(attributes.getValue("level"));
			game.levelEnemyCount = Integer.parseInt(attributes.getValue("levelenemycount"));
			game.levelEnemyAtOnce = Integer.parseInt(attributes.getValue("levelenemyatonce"));
			game.levelTime = Integer.parseInt(attributes.getValue("leveltotaltime"));
			game.levelWaitingTimeCounter = Integer.parseInt(attributes.getValue("leveltimecounter"));
			game.levelTimeLimit = Integer.parseInt(attributes.getValue("leveltimelimit"));
			game.ownUnits.get(0).lives = Integer.parseInt(attributes.getValue("hqlives"));            		
		}		
		else
		if (localName.equals("helix")) {									// Helix
			game.helix.posX = Integer.parseInt(attributes.getValue("posx"));
			game.helix.posY = Integer.parseInt(attributes.getValue("posy"));
			game.helix.ammoInside = Integer.parseInt(attributes.getValue("ammo"));
			game.helix.soldiersInside = Integer.parseInt(attributes.getValue("soldiers"));
			game.helix.height = Integer.parseInt(attributes.getValue("height"));
			// The destination is set to the loaded position, so any target left over from before
			// loading is dropped.
			game.helix.dstX = game.helix.posX;
			game.helix.dstY = game.helix.posY;					
		}
		else
		if (localName.equals("bunkers")) {									// Own bunkers
        	((UnitBunker)game.ownUnits.get(1)).lives = Integer.parseInt(attributes.getValue("lives1"));			
        	((UnitBunker)game.ownUnits.get(2)).lives = Integer.parseInt(attributes.getValue("lives2"));
        	((UnitBunker)game.ownUnits.get(1)).soldiersInside = Integer.parseInt(attributes.getValue("units1"));
        	((UnitBunker)game.ownUnits.get(2)).soldiersInside = Integer.parseInt(attributes.getValue("units2"));
		}
		else
		if (localName.equals("ownsoldier")) {								// Own Soldier(s)
			UnitOwnSoldier s = new UnitOwnSoldier(game.res);				// create new own soldier unit
			s.posX = Integer.parseInt(attributes.getValue("posx"));
			s.posY = Integer.parseInt(attributes.getValue("posy"));
			s.lives = Integer.parseInt(attributes.getValue("lives"));
			
			// Soldiers are appended after whatever ownUnits already holds; the save wrote them
			// from index 3, so they return to the same indices only if the list starts with
			// exactly three units.
			game.ownUnits.add(s);
		}
		else
		if (localName.equals("enemy")) {									// Enemy (or Enemies)
			// A saved null enemy is written with lives 0 and comes back as a null entry, keeping
			// list positions: saved [A, null, B] gives [A', null, B']. A non-null enemy saved with
			// 0 lives also becomes null.
			if (Integer.parseInt(attributes.getValue("lives")) > 0) {
				UnitEnemyStandard e = new UnitEnemyStandard(game.res);		// create new simple enemy unit
				int x = Integer.parseInt(attributes.getValue("posx"));
				int y = Integer.parseInt(attributes.getValue("posy"));
				e.setPosition(x, y);
				e.lives = Integer.parseInt(attributes.getValue("lives"));
				
				game.enemies.add(e);	
			}
			else
				game.enemies.add(null); // dead enemy
		}		
	}

	@Override	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	  // Clearing the flag keeps only the first text chunk after a start tag.
	  if(currentElement){
	    currentValue = new String(ch, start, length);
	    currentElement = false;
	  }
	}
}
