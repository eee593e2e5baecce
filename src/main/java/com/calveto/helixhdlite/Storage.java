/*
 * Saves a running game as an XML document and reads it back. storeGameState writes a root element
 * holding one game element for score, money and level counters, one helix element for position and
 * cargo, and one bunkers element for the two bunkers. It then writes an ownsoldier element per own
 * soldier and an enemy element per enemy slot. loadStoredGameState parses such a stream with SAX
 * and passes each event to an XMLHandler built on the same game, so loaded values go into that
 * object rather than being returned. Both methods close the given stream when they finish without
 * error and only log exceptions.
 */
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

public class Storage {

	public Boolean isGameSaved()
	{
		// Returns false on every call, with no check of stored data.
		return false;
	}

	public void storeGameState(FileOutputStream fileos,GamePlayGround game)
	{

		XmlSerializer serializer = Xml.newSerializer();

		try {
			serializer.setOutput(fileos, "UTF-8");

			// Declares the document standalone; the indent feature only adds whitespace, so
			// attributes and nesting are unaffected.
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, "root");

			serializer.startTag(null, "game");
			serializer.attribute(null, "score", String.valueOf(game.score));
			serializer.attribute(null, "money", String.valueOf(game.money));
			// ownUnits must hold the HQ at 0 and the two bunkers at 1 and 2, or the bunker casts
			// below throw and nothing further is written.
			serializer.attribute(null, "hqlives", String.valueOf(game.ownUnits.get(0).lives));
			serializer.attribute(null, "level", String.valueOf(game.level));
			serializer.attribute(null, "levelenemycount", String.valueOf(game.levelEnemyCount));
			serializer.attribute(null, "levelcommandocount", String.valueOf(game.levelCommandoCount));

			serializer.attribute(null, "levelenemyatonce", String.valueOf(game.levelEnemyAtOnce));
			serializer.attribute(null, "leveltotaltime", String.valueOf(game.levelTime));
			serializer.attribute(null, "leveltimecounter", String.valueOf(game.levelWaitingTimeCounter));

			serializer.attribute(null, "leveltimelimit", String.valueOf(game.levelTimeLimit));
			serializer.endTag(null, "game");

			serializer.startTag(null, "helix");

			serializer.attribute(null, "posx", String.valueOf(game.helix.posX));
			serializer.attribute(null, "posy", String.valueOf(game.helix.posY));
			serializer.attribute(null, "ammo", String.valueOf(game.helix.ammoInside));
			serializer.attribute(null, "soldiers", String.valueOf(game.helix.soldiersInside));
			serializer.attribute(null, "snipers", String.valueOf(game.helix.snipersInside));
			serializer.attribute(null, "mines", String.valueOf(game.helix.minesInside));
			serializer.attribute(null, "rockets", String.valueOf(game.helix.rocketsInside));
			serializer.attribute(null, "slots", String.valueOf(game.helix.slots));
			serializer.attribute(null, "height", String.valueOf(game.helix.height));

			serializer.endTag(null, "helix");

			serializer.startTag(null, "bunkers");

			serializer.attribute(null, "units1", String.valueOf(((UnitBunker)game.ownUnits.get(1)).soldiersInside));
			serializer.attribute(null, "units2", String.valueOf(((UnitBunker)game.ownUnits.get(2)).soldiersInside));
			serializer.attribute(null, "lives1", String.valueOf(((UnitBunker)game.ownUnits.get(1)).lives));
			serializer.attribute(null, "lives2", String.valueOf(((UnitBunker)game.ownUnits.get(2)).lives));

			serializer.endTag(null, "bunkers");

			// Starts at 3 because slots 0 to 2 were written above as the HQ and bunkers; null
			// slots and units other than UnitOwnSoldier produce no element.
			for(int i=3;i<game.ownUnits.size();i++)
			{
				if(game.ownUnits.get(i)!=null)
				{
					if(game.ownUnits.get(i) instanceof UnitOwnSoldier)
					{
						serializer.startTag(null, "ownsoldier");
						serializer.attribute(null, "posx", String.valueOf(game.ownUnits.get(i).posX));
						serializer.attribute(null, "posy", String.valueOf(game.ownUnits.get(i).posY));
						serializer.attribute(null, "lives", String.valueOf(game.ownUnits.get(i).lives));

						serializer.endTag(null, "ownsoldier");
					}
				}
			}
			// A null enemy slot still writes an enemy element with lives 0 and no position, so the
			// number of enemy elements equals enemies.size(); for slots [a, null, b] three
			// elements are written.
			for(int i=0;i<game.enemies.size();i++)
			{
				if(game.enemies.get(i)!=null)
				{
					serializer.startTag(null, "enemy");
					serializer.attribute(null, "posx", String.valueOf(game.enemies.get(i).posX));
					serializer.attribute(null, "posy", String.valueOf(game.enemies.get(i).posY));
					serializer.attribute(null, "lives", String.valueOf(game.enemies.get(i).lives));
					serializer.endTag(null, "enemy");
				}
				else
				{
					serializer.startTag(null, "enemy");
					serializer.attribute(null, "lives", "0");
					serializer.endTag(null, "enemy");
				}

			}




			serializer.endTag(null, "root");
			serializer.endDocument();
			serializer.flush();

			// Closes the caller's stream, so it cannot be reused after a store.
			fileos.close();
		} catch (Exception e) {
			// Any failure, including a cast or index error from ownUnits, is logged and not
			// rethrown, so the caller cannot tell that a store failed.
			Log.e("Exception","error occurred while creating xml file");
		}

	}


	public void loadStoredGameState(FileInputStream file,GamePlayGround game)
	{
		 try {

	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            // Namespace awareness makes the reader report element local names to the handler.
	            spf.setNamespaceAware(true);
	            SAXParser sp = spf.newSAXParser();
	            XMLReader xr = sp.getXMLReader();
	            /* Create a new ContentHandler and apply it to the XML-Reader*/
	            XMLHandler handler = new XMLHandler(game);
	            xr.setContentHandler(handler);
	            /* Create a new input source and parse the file */
	           
	           
	            xr.parse(new InputSource(file));
	            file.close();
	        } catch (Exception e) {
	            // Parse or I/O errors are only logged, so the caller gets no signal that loading
	            // failed.
	            Log.e("XML Parsing Excpetion = " , ""+e);
	        }
	}
}
