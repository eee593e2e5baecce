/*
 * Restores a saved game into an existing GamePlayGround as a SAX parser reports opening tags.
 * Attributes of the game, helix, bunkers, ownsoldier and enemy elements are parsed as integers and
 * written into the playground's fields and unit lists. The playground must already hold a unit at
 * ownUnits index 0 and UnitBunker instances at indexes 1 and 2, because those are updated in
 * place. Soldiers and enemies are appended in document order. The close-tag and text callbacks
 * only track whether text directly follows an opening tag.
 */
package com.calveto.helixhdlite;

import com.calveto.helixhdlite.units.UnitBunker;
import com.calveto.helixhdlite.units.UnitEnemyStandard;
import com.calveto.helixhdlite.units.UnitOwnSoldier;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler{

	 /**
	  * Set on every opening tag and cleared on a closing tag or after the first text chunk, so
	  * only the first characters callback after an opening tag is kept in currentValue.
	  */
	 Boolean currentElement = false;
	 String currentValue = null;
	 GamePlayGround game;
	
	public XMLHandler(GamePlayGround g) {
		super();
		this.game = g;
	}

	 
	 @Override
	 public void startElement(String uri, String localName,String qName, 
	 Attributes attributes) throws SAXException {
		 
	  currentElement = true;
	  
	  // Every attribute named below must be present: getValue returns null for a missing one, and
	  // parseInt then throws NumberFormatException, as it also does for non-numeric text.
	  if (localName.equals("game")) {
		 	  game.score = Integer.parseInt(attributes.getValue("score"));
		 	  game.money = Integer.parseInt(attributes.getValue("money"));
		 	  game.level = Integer.parseInt(attributes.getValue("level"));
		 	  game.levelEnemyCount = Integer.parseInt(attributes.getValue("levelenemycount"));
		 	  game.levelCommandoCount = Integer.parseInt(attributes.getValue("levelcommandocount"));
		 	  game.levelEnemyAtOnce = Integer.parseInt(attributes.getValue("levelenemyatonce"));
		 	  game.levelTime = Integer.parseInt(attributes.getValue("leveltotaltime"));
		 	  game.levelWaitingTimeCounter = Integer.parseInt(attributes.getValue("leveltimecounter"));
		 	  game.levelTimeLimit = Integer.parseInt(attributes.getValue("leveltimelimit"));
		 	  
		 	  // Index 0 of ownUnits receives the hqlives value and has to exist before parsing
		 	  // starts.
		 	  game.ownUnits.get(0).lives = Integer.parseInt(attributes.getValue("hqlives"));
	  } else if (localName.equals("helix")) {
		  	  game.helix.posX = Integer.parseInt(attributes.getValue("posx"));
		  	  game.helix.posY = Integer.parseInt(attributes.getValue("posy"));
		  	  game.helix.ammoInside = Integer.parseInt(attributes.getValue("ammo"));
		  	  game.helix.soldiersInside = Integer.parseInt(attributes.getValue("soldiers"));
		  	  game.helix.snipersInside = Integer.parseInt(attributes.getValue("snipers"));
		  	  game.helix.minesInside = Integer.parseInt(attributes.getValue("mines"));
		  	  game.helix.rocketsInside = Integer.parseInt(attributes.getValue("rockets"));
		  	  game.helix.slots = Integer.parseInt(attributes.getValue("slots"));
		  	  game.helix.height = Integer.parseInt(attributes.getValue("height"));
		  	  // The destination is copied from the loaded position rather than read from the file.
		  	  game.helix.dstX = game.helix.posX;
		  	  game.helix.dstY = game.helix.posY;
	  } else if (localName.equals("bunkers")) {
		  	  ((UnitBunker) game.ownUnits.get(1)).lives = Integer.parseInt(attributes.getValue("lives1"));
		  	  ((UnitBunker) game.ownUnits.get(2)).lives = Integer.parseInt(attributes.getValue("lives2"));
		  	  ((UnitBunker) game.ownUnits.get(1)).soldiersInside = Integer.parseInt(attributes.getValue("units1"));
		  	  ((UnitBunker) game.ownUnits.get(2)).soldiersInside = Integer.parseInt(attributes.getValue("units2"));
	  } else if (localName.equals("ownsoldier")) {
		  	  // New soldiers go after the existing units, so with the HQ and two bunkers in place
		  	  // the first loaded soldier lands at index 3.
		  	  UnitOwnSoldier s = new UnitOwnSoldier(game.res);
		  	  s.posX = Integer.parseInt(attributes.getValue("posx"));
		  	  s.posY = Integer.parseInt(attributes.getValue("posy"));
		  	  s.lives = Integer.parseInt(attributes.getValue("lives"));
		  	  game.ownUnits.add(s);
	  } else if (localName.equals("enemy")) {
		  	  // An enemy with lives of 0 or less becomes a null entry, which keeps list indexes
		  	  // matching element order; any code reading game.enemies meets those nulls.
		  	  if (Integer.parseInt(attributes.getValue("lives"))>0){
		  		  UnitEnemyStandard e = new UnitEnemyStandard(game.res);
		  		  int x = Integer.parseInt(attributes.getValue("posx"));
		  		  int y = Integer.parseInt(attributes.getValue("posy"));
		  		  	  e.setPosition(x, y);
		  		  	  e.lives = Integer.parseInt(attributes.getValue("lives"));
		  		  	  game.enemies.add(e);
		  	  } else {
		  		  game.enemies.add(null);
		  	  }

	  }
	 }
	 

	 @Override
	 public void endElement(String uri, String localName,
	 String qName) throws SAXException {
	  
	  currentElement = false;
	  
	 }
	 
	 @Override
	 public void characters(char[] ch, int start, int length)
	 throws SAXException {
	  if (currentElement) {
		  currentValue = new String(ch, start, length);
		  currentElement = false;
	  }

	 }

}
