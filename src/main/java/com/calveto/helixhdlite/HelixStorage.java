package com.calveto.helixhdlite;

import android.util.Log;
import android.util.Xml;

import com.calveto.helixhdlite.units.UnitBunker;
import com.calveto.helixhdlite.units.UnitOwnSoldier;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Saves and restores one game to XML. Both sides assume ownUnits holds the HQ at index 0 and the
 * two bunkers at 1 and 2, with soldiers from index 3 on.
 */
public class HelixStorage {
	
	/**
	 * Tells whether a saved game exists; currently always returns false
	 * 
	 * @return		false
	 */
	public Boolean isGameSaved() {
		return false;
	}
	
	/**
	 * Creates and stores game's state in the XML format
	 * @param fileos	FileOutputStream pointing to XML file
	 * @param game		the game's GamePlayGround object
	 */
	public void storeGameState(FileOutputStream fileos, GamePlayGround game) {
        
		XmlSerializer serializer = Xml.newSerializer();        
        try {
        	int i;
        	serializer.setOutput(fileos, "UTF-8");
        	serializer.startDocument(null, Boolean.valueOf(true));	// doc start
        	serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);        	
            serializer.startTag(null, "root");
            
            	// game data
            	serializer.startTag(null, "game");
            		serializer.attribute(null, "score", String.valueOf(game.score));
            		serializer.attribute(null, "money", String.valueOf(game.money));
            		// The HQ lives go in the game tag but are read back into ownUnits.get(0), so
            		// that slot must already hold the HQ when loading.
            		serializer.attribute(null, "hqlives", String.valueOf(game.ownUnits.get(0).lives));            		
            		serializer.attribute(null, "level", String.valueOf(game.level));
            		serializer.attribute(null, "levelenemycount", String.valueOf(game.levelEnemyCount));
            		serializer.attribute(null, "levelenemyatonce", String.valueOf(game.levelEnemyAtOnce));
            		serializer.attribute(null, "leveltotaltime", String.valueOf(game.levelTime));            		
            		serializer.attribute(null, "leveltimecounter", String.valueOf(game.levelWaitingTimeCounter));
            		serializer.attribute(null, "leveltimelimit", String.valueOf(game.levelTimeLimit));
            	serializer.endTag(null, "game");
            	
            	// helix data
            	serializer.startTag(null, "helix");
            		serializer.attribute(null, "posx", String.valueOf(game.helix.posX));
            		serializer.attribute(null, "posy", String.valueOf(game.helix.posY));
            		serializer.attribute(null, "ammo", String.valueOf(game.helix.ammoInside));
            		serializer.attribute(null, "soldiers", String.valueOf(game.helix.soldiersInside));
            		serializer.attribute(null, "height", String.valueOf(game.helix.height));
            	serializer.endTag(null, "helix");
            	
            	// own bunkers data
            	serializer.startTag(null, "bunkers");
            		serializer.attribute(null, "units1", String.valueOf(((UnitBunker)game.ownUnits.get(1)).soldiersInside));
            		serializer.attribute(null, "units2", String.valueOf(((UnitBunker)game.ownUnits.get(2)).soldiersInside));
            		serializer.attribute(null, "lives1", String.valueOf(((UnitBunker)game.ownUnits.get(1)).lives));
            		serializer.attribute(null, "lives2", String.valueOf(((UnitBunker)game.ownUnits.get(2)).lives));            		
            	serializer.endTag(null, "bunkers");
            	
        		// own soldiers data
            	for (i=3; i<game.ownUnits.size(); i++) {
            		if (game.ownUnits.get(i) != null) {
            			if (game.ownUnits.get(i) instanceof UnitOwnSoldier) {
                    		serializer.startTag(null, "ownsoldier");
                    	    	serializer.attribute(null, "posx", String.valueOf(game.ownUnits.get(i).posX));
                    	    	serializer.attribute(null, "posy", String.valueOf(game.ownUnits.get(i).posY));
                    	    	serializer.attribute(null, "lives", String.valueOf(game.ownUnits.get(i).lives));
                        	serializer.endTag(null, "ownsoldier");
            			}
            		}
            	}            	
            	
            	// enemy data
            	for (i=0; i<game.enemies.size(); i++) {
            		if (game.enemies.get(i) != null) {
	            		serializer.startTag(null, "enemy");
	            			serializer.attribute(null, "posx", String.valueOf(game.enemies.get(i).posX));
	            			serializer.attribute(null, "posy", String.valueOf(game.enemies.get(i).posY));
	            			serializer.attribute(null, "lives", String.valueOf(game.enemies.get(i).lives));
	            		serializer.endTag(null, "enemy");
            		}
            		else {
	            		serializer.startTag(null, "enemy");
	            			serializer.attribute(null, "lives", "0");
	            		serializer.endTag(null, "enemy");            			
            		}
            	}
            
            serializer.endTag(null, "root");
            serializer.endDocument();
            serializer.flush();
            // The stream is closed here only on success. If serializing throws, the error is
            // logged and fileos stays open for the caller to close.
            fileos.close();
            
        } catch (Exception e) {
            // Every failure ends up here, so the caller cannot tell a failed save from a good one.
            Log.e("Exception","error occurred while creating xml file");
        }	
	}	
	
	/**
	 * Loads the game's state from the XML file
	 * @param file	FileInputStream pointing to XML file
	 * @param game	the game's GamePlayGround object
	 */
	public void loadStoredGameState(FileInputStream file, GamePlayGround game) {
		try	{
		     //get a factory
		     SAXParserFactory spf = SAXParserFactory.newInstance();
		     // SAX reports element names in localName only when namespace processing is on, which
		     // the handler depends on.
		     spf.setNamespaceAware(true);
		     //get a new instance of parser
		     SAXParser sp = spf.newSAXParser();
		     //get the XMLReader of the SAXParser we created
		     XMLReader xr = sp.getXMLReader();
		     //create a new ContentHandler and apply it to the XML-Reader
		     HelixXMLHandler handler = new HelixXMLHandler(game);
		     xr.setContentHandler(handler);
		     //parse the xml-data from the file
		     xr.parse(new InputSource(file));
		     //parsing has finished
		     file.close();

		} catch (Exception e) {
		     //Catch any exceptions here
			Log.e("XML Parsing Excpetion = " , String.valueOf(e));			
		}
	}
	
}
