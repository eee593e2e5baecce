/*
 * Robolectric tests, run with native graphics, that drive the game's own objects and its launched
 * activity to check its rules. Most tests build a play ground with Host.ground. They reach private
 * screens and arrays through ReflectionHelpers, then step frames, press buttons or tap the screen
 * and compare counts, states or pixels. Depot and level-end checks call the screen objects
 * directly with set values. Best-of, save and touch checks go through the whole activity and its
 * dialogs. Host.stopGames runs after every test, and the best-of test also calls it between its
 * games.
 */
package com.calveto.helixhdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.EditText;

import com.calveto.helixhdlite.clickablescreen.ClickableScreen;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenLevelEnd;
import com.calveto.helixhdlite.clickablescreen.ClickableScreenStock;
import com.calveto.helixhdlite.units.AbstractUnit;
import com.calveto.helixhdlite.units.GameScenario;
import com.calveto.helixhdlite.units.UnitBunker;
import com.calveto.helixhdlite.units.UnitEnemyCommando;
import com.calveto.helixhdlite.units.UnitEnemyStandard;
import com.calveto.helixhdlite.units.UnitMine;
import com.calveto.helixhdlite.units.UnitOwnSniper;
import com.calveto.helixhdlite.units.UnitOwnSoldier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The rules the jobs rest on: depot, bonus, best-of table, level files, saves, units, error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	/**
	 * The first mission's three difficulty files, read by Host.ground and by GameScenario below.
	 */
	private static final int EASY = R.xml.game_levels_01_01_easy;
	private static final int NORMAL = R.xml.game_levels_01_01_normal;
	private static final int HARD = R.xml.game_levels_01_01_hard;

	@After
	public void stopGames() {
		Host.stopGames();
	}

	/** A finger lifted on button i of the depot, after the depot has drawn its buttons' states. */
	private static void buy(ClickableScreenStock depot, int i) {
		// The bitmap only gives doDraw a full-screen canvas; nothing drawn on it is checked.
		depot.doDraw(new Canvas(Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888)));
		Rect r = depot.getButtonRect(i);
		// The explicit point and the ACTION_UP event carry the same centre, so the click lands
		// inside button i's rectangle.
		depot.setClicked(r.centerX(), r.centerY(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
	}

	/**
	 * Puts an enemy straight into the enemy list, apart from the level's own spawning, and returns
	 * it so a test can read its lives later.
	 */
	private static UnitEnemyStandard enemyAt(GamePlayGround game, int x, int y, int lives) {
		UnitEnemyStandard enemy = new UnitEnemyStandard(game.res);
		enemy.setPosition(x, y);
		enemy.lives = lives;
		game.enemies.add(enemy);
		return enemy;
	}

	/** Holds the helicopter still over (x, y). */
	private static void hover(GamePlayGround game, int x, int y) {
		// Position and destination are both set, so later frames have nowhere to fly the
		// helicopter to.
		game.helix.posX = game.helix.dstX = x;
		game.helix.posY = game.helix.dstY = y;
	}

	@Test
	public void theDepotSellsWithinMoneyFreeSlotsAndTheLevelsLimits() {
		GamePlayGround game = Host.ground(1, EASY, null);
		ClickableScreenStock depot = ReflectionHelpers.getField(game, "screen2Stock");
		// limits: ammo any, one soldier, no sniper, mines and rockets 5
		depot.setLimits(new int[] {-1, 1, 0, 5, 5});
		// 100 money, 3 slots, one 100-ammo lot and one soldier: the bought soldier costs 20, and
		// then the ammo lot and two soldiers fill all three slots.
		depot.setHelixStatus(100, 3, 100, 1, 0, 0, 0);
		buy(depot, 3);
		assertEquals("a soldier for 20", 80, depot.getCountMoney());
		assertEquals(2, depot.getCountSoldiers());
		buy(depot, 4);
		assertEquals("no free slot for a mine", 0, depot.getCountMines());
		// Button 1 is the bin; it frees a slot but keeps the money at 80.
		buy(depot, 1);
		assertEquals("the bin takes the soldier back", 1, depot.getCountSoldiers());
		assertEquals("without paying back", 80, depot.getCountMoney());
		// The limit counts soldiers sold, not soldiers held, so a second purchase is refused even
		// after the bin; the 80 left then pays exactly for one rocket.
		buy(depot, 3);
		assertEquals("the level's one soldier is sold", 1, depot.getCountSoldiers());
		buy(depot, 6);
		assertEquals("no snipers in this level", 0, depot.getCountSnipers());
		buy(depot, 7);
		assertEquals("a rocket for 80", 0, depot.getCountMoney());
		assertEquals(1, depot.getCountRockets());
		buy(depot, 1);
		buy(depot, 2);
		assertEquals("no money left for ammo", 100, depot.getCountAmmo());
	}

	@Test
	public void slotsCost250UpToFiveAndTheBinTakesAWholeAmmoLot() {
		GamePlayGround game = Host.ground(1, EASY, null);
		ClickableScreenStock depot = ReflectionHelpers.getField(game, "screen2Stock");
		depot.setLimits(new int[] {-1, -1, -1, -1, -1});
		// 250 ammo fill three slots: two lots and a part lot
		depot.setHelixStatus(1000, 3, 250, 0, 0, 0, 0);
		// Three ammo slots are full, so the soldier is refused.
		buy(depot, 3);
		assertEquals(0, depot.getCountSoldiers());
		// Button 5 buys a slot: two buys at 250 take 1000 to 500 and the slots from 3 to 5.
		buy(depot, 5);
		buy(depot, 5);
		assertEquals(5, depot.getCountSlots());
		assertEquals(500, depot.getCountMoney());
		// A sixth slot is refused and charges nothing.
		buy(depot, 5);
		assertEquals("at most five slots", 5, depot.getCountSlots());
		assertEquals(500, depot.getCountMoney());
		// Each bin press removes one 100 lot: 250, 150, 50, and the third press stops at 0 rather
		// than going negative.
		buy(depot, 1);
		buy(depot, 1);
		assertEquals(50, depot.getCountAmmo());
		buy(depot, 1);
		assertEquals("never below none", 0, depot.getCountAmmo());
	}

	@Test
	public void theLevelEndBonusPaysForTimeUnitsMoneyAndHq() {
		GamePlayGround game = Host.ground(1, EASY, null);
		ClickableScreenLevelEnd table = ReflectionHelpers.getField(game, "screen6LevelEnd");
		// level 2 on hard, 4 units alive, 250 money, a whole HQ, 80 of 200 ticks used
		table.setValues(2, 3, 4, 250, 500, 80, 200);
		// The four terms follow the test's name: time, units, money and HQ; the HQ's 50 here
		// becomes 12 below for a half HQ.
		assertEquals(12 + 4 + 25 + 50, table.getBonusMoney());
		assertEquals(720 + 1400 + 7700 + 1700, table.getBonusScore());
		// overtime earns no time bonus, and a half HQ a quarter of its money
		table.setValues(1, 1, 0, 0, 250, 300, 200);
		assertEquals(12, table.getBonusMoney());
		assertEquals(100 + 100 + 350, table.getBonusScore());
	}

	/** Plays a game to a lost HQ with the given score and touches the end panel. */
	private static void endGame(HelixHdLite activity, int score) {
		// The game runs inside the activity, so changes go through Host.inFrame; index 0 of
		// ownUnits is the unit whose loss ends the game here.
		GamePlayGround game = Host.newGame(activity, 1);
		Host.inFrame(() -> {
			game.score = score;
			game.ownUnits.get(0).getShooted(1000);
		});
		// State 4 is the defeat panel; the wait gives up after 5000.
		Host.await("the defeat panel", () -> game.getGameState() == 4, 5000);
		// Touching the panel's button 0 leads to a notice dialog and, if the score places, a name
		// dialog.
		Host.tap(activity, game, "screen4Loose", 0);
	}

	private static void name(String name) {
		// Types into the newest alert dialog's text field and confirms it, then idles so the table
		// update has run before it is read.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Host.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private static String table(HelixHdLite activity) {
		// Formats all five rows of the private best-of arrays as one string, so a whole table
		// compares in a single assert.
		String[] names = ReflectionHelpers.getField(activity, "bestOfnames");
		int[] scores = ReflectionHelpers.getField(activity, "bestOfScores");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			s.append(names[i]).append(' ').append(scores[i]).append(i < 4 ? ", " : "");
		}
		return s.toString();
	}

	@Test
	public void theBestOfTableTakesAScoreInItsPlaceAndOnlyAboveTheFifth() {
		HelixHdLite activity = Host.launch().get();
		// 160000 falls between Major's 200000 and Captain's 150000, so Ann enters third and the
		// fifth place moves down to Lieutenant's 100000.
		endGame(activity, 160000);
		name("Ann");
		assertEquals("Commander 250000, Major 200000, Ann 160000, Captain 150000, Lieutenant 100000", table(activity));
		// Leaves the best-of view and stops the game so the next round starts fresh in the same
		// activity.
		Host.tap(activity, Host.find(activity, HelixViewBestOf.class), "screen", 0);
		Host.stopGames();

		// 300000 tops the table; Lieutenant's 100000, now sixth, drops out.
		endGame(activity, 300000);
		name("Bob");
		assertEquals("Bob 300000, Commander 250000, Major 200000, Ann 160000, Captain 150000", table(activity));
		Host.tap(activity, Host.find(activity, HelixViewBestOf.class), "screen", 0);
		Host.stopGames();

		// 150000 only equals the fifth entry, so it does not enter: just one more dialog, the
		// notice, appears and the table stays as it was.
		int dialogs = ShadowDialog.getShownDialogs().size();
		endGame(activity, 150000);
		assertEquals("only the demo notice, no name dialog", dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Bob 300000, Commander 250000, Major 200000, Ann 160000, Captain 150000", table(activity));
		// The mission's best keeps 300000 after a lower 150000 game.
		assertEquals(300000, ((int[]) ReflectionHelpers.getField(activity, "bestMissionScores"))[0]);
	}

	@Test
	public void eachDifficultyReadsItsLevelFile() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int[][] expected = {
			// file, levels, enemies and commandos of the first level (more on harder), money
			{EASY, 2, 5, 1, 300}, {NORMAL, 3, 6, 1, 250}, {HARD, 3, 8, 2, 200}};
		for (int[] level : expected) {
			GameScenario scenario = new GameScenario(resources, Host.WIDTH);
			scenario.loadBackgroundFromXML(R.xml.game_background_01_01);
			assertEquals(R.drawable.bckg_playground_01_01, scenario.getBackgroundResourceId());
			assertEquals(R.drawable.mask_playground_01_01, scenario.getBackgroundMaskResourceId());
			assertEquals("the play ground is the screen's width", Host.WIDTH, scenario.getBackgroundWidth());
			// The 1000 by 2000 play ground turns the file's fractions into pixels: the helipad at
			// 0.8 x 0.88 gives 800 and 1760.
			BitmapResources bitmaps = new BitmapResources(Bitmap.createBitmap(100, 141, Bitmap.Config.ARGB_8888), 100);
			scenario.setPlayGroundDimensions(1000, 2000, bitmaps);
			scenario.loadScenarioFromXML(level[0]);

			assertEquals(level[1], scenario.getLevelsCount());
			assertEquals(level[2], scenario.getLevelEnemyCount(0));
			assertEquals(level[3], scenario.getLevelCommandoCount(0));
			assertEquals(level[4], scenario.getInitMoney());
			assertTrue("more enemies in each later level", scenario.getLevelEnemyCount(1) > level[2]);
			// Asking for the level one past the last gives 1000000 enemies.
			assertEquals(1000000, scenario.getLevelEnemyCount(level[1]));
			int x = scenario.getLevelNewEnemyPosX(0);
			// x must fall in 100 to 899, the middle eight tenths of the 1000 width, and y above
			// 80.
			assertTrue("spawn inside the level's band", x >= 100 && x < 900 && scenario.getLevelNewEnemyPosY(0) < 80);
			assertEquals("helipad at 0.8 x 0.88", 800, scenario.helix.posX);
			assertEquals(1760, scenario.helix.posY);
			assertEquals(3, scenario.helix.slots);
			assertEquals(2, scenario.bunkers.size());
			assertEquals(200, scenario.bunkers.get(0).posX);
			assertEquals(1100, scenario.bunkers.get(0).posY);
			// Every difficulty carries the same unit limits; -1 means any count, as in the depot
			// tests.
			assertEquals("[-1, 10, 4, 8, 2]", java.util.Arrays.toString(scenario.getScenarioUnitLimits()));
			// For first argument 1 these probes find a drop at 119 but none at 99 or at 120; first
			// argument 2 gives none at 100.
			assertNull(scenario.getAirDrop(1, 99, 0, 0));
			assertNotNull(scenario.getAirDrop(1, 119, 0, 0));
			assertNull(scenario.getAirDrop(1, 120, 0, 0));
			assertNull(scenario.getAirDrop(2, 100, 0, 0));
		}
	}

	@Test
	public void aSaveKeepsCommandosMinesAndTheCommandoCount() throws Exception {
		// Sets the fields by hand, adds a null hole and a commando to the enemies, then stores and
		// loads and compares Host.describe text.
		GamePlayGround game = Host.ground(2, NORMAL, null);
		game.score = 1234;
		game.money = 567;
		game.level = 1;
		game.levelEnemyCount = 8;
		game.levelCommandoCount = 2;
		game.helix.minesInside = 3;
		UnitOwnSoldier soldier = new UnitOwnSoldier(game.res);
		soldier.setPosition(300, 400);
		game.ownUnits.add(soldier);
		enemyAt(game, 100, 50, 90);
		game.enemies.add(null);
		UnitEnemyCommando commando = new UnitEnemyCommando(game.res);
		commando.setPosition(200, 60);
		game.enemies.add(commando);

		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save");
		new Storage().storeGameState(new FileOutputStream(file), game);
		// The same mission and difficulty are loaded, with the saved stream as third argument in
		// place of null.
		GamePlayGround loaded = Host.ground(2, NORMAL, new FileInputStream(file));
		assertEquals(Host.describe(game), Host.describe(loaded));
	}

	@Test
	public void aSoldierGoesIntoTheBunkerBelowWithRoomElseOntoFreeGround() {
		GamePlayGround game = Host.ground(1, EASY, null);
		// Four soldiers aboard; ownUnits index 1 is a bunker in this level.
		Host.restock(game, 100, 4, 0, 0, 0);
		UnitBunker bunker = (UnitBunker) game.ownUnits.get(1);
		// Hovering 20 right and 20 below the bunker's position counts as being over it.
		hover(game, bunker.posX + 20, bunker.posY + 20);
		// Button 2 drops one soldier: the helicopter goes from 4 to 3 and the bunker ends with 4.
		Host.press(game, "gButtons", 2);
		assertEquals(4, bunker.soldiersInside);
		assertEquals(3, game.helix.soldiersInside);
		// Five is a full bunker: the drop is refused and no soldier is placed beside it, so
		// ownUnits stays at 3.
		bunker.soldiersInside = 5;
		Host.press(game, "gButtons", 2);
		assertEquals("a full bunker stands on no free ground", 3, game.helix.soldiersInside);
		assertEquals(3, game.ownUnits.size());

		// On free ground the soldier becomes own unit 3; a second drop on the same spot is refused
		// because that unit now stands there.
		hover(game, 400, 300);
		Host.press(game, "gButtons", 2);
		assertEquals(2, game.helix.soldiersInside);
		assertTrue(game.ownUnits.get(3) instanceof UnitOwnSoldier);
		Host.press(game, "gButtons", 2);
		assertEquals("its ground is taken now", 2, game.helix.soldiersInside);

		// at the play ground's right edge the ground runs out of the mask
		Host.restock(game, 100, 2, 1, 0, 0);
		hover(game, Host.WIDTH - 3, 300);
		Host.press(game, "gButtons", 2);
		// Button 3 drops a sniper; both drops are refused, so the restocked 2 and 1 remain.
		Host.press(game, "gButtons", 3);
		assertEquals(2, game.helix.soldiersInside);
		assertEquals(1, game.helix.snipersInside);
	}

	@Test
	public void aMineExplodesWhenAnEnemyComesNear() {
		GamePlayGround game = Host.ground(1, EASY, null);
		// With the air drops cleared and levelEnemyAtOnce at -1, the parachute test shows no other
		// enemies arrive, so only the two placed here meet the mine.
		game.scenario.airDrops.clear();
		game.levelEnemyAtOnce = -1;
		Host.restock(game, 100, 0, 0, 1, 0);
		hover(game, 400, 300);
		Host.press(game, "gButtons", 4);
		UnitMine mine = game.unitMines.get(0);
		assertEquals(0, game.helix.minesInside);
		// 250 away stays outside both the trigger and the blast, while 30 away is inside; 1000
		// lives keep both alive so their lives can be compared.
		UnitEnemyStandard far = enemyAt(game, mine.posX + 250, mine.posY, 1000);
		Host.step(game, 3);
		assertFalse(mine.exploding);
		UnitEnemyStandard near = enemyAt(game, mine.posX + 30, mine.posY, 1000);
		Host.step(game, 1);
		assertTrue(mine.exploding);
		Host.step(game, 10);
		assertTrue(near.lives < 1000);
		assertEquals("out of its reach", 1000, far.lives);
		Host.step(game, 20);
		// The mine's entry is nulled rather than removed, so index 0 reads null.
		assertNull("gone after the blast", game.unitMines.get(0));
	}

	@Test
	public void oneRocketFliesAtATimeToTheSpotBelowTheHelicopter() {
		GamePlayGround game = Host.ground(1, EASY, null);
		game.scenario.airDrops.clear();
		game.levelEnemyAtOnce = -1;
		Host.restock(game, 100, 0, 0, 0, 2);
		hover(game, 400, 300);
		// The target sits right under the hover point, the spot the rocket flies to.
		UnitEnemyStandard target = enemyAt(game, 400, 300, 1000);
		Host.press(game, "gButtons", 5);
		// The second press comes while the first rocket flies and is refused, so only one of the
		// two leaves.
		Host.press(game, "gButtons", 5);
		assertNotNull(game.unitRocket);
		assertEquals("one in flight", 1, game.helix.rocketsInside);
		// Steps one frame at a time, at most 100, until the rocket starts exploding.
		for (int frame = 0; frame < 100 && !game.unitRocket.exploding; frame++) {
			Host.step(game, 1);
		}
		assertEquals(400, game.unitRocket.posX);
		assertEquals(300, game.unitRocket.posY);
		int lives = target.lives;
		// Damage shows on the frame after the explosion starts.
		Host.step(game, 1);
		assertTrue(target.lives < lives);
		Host.step(game, 60);
		assertNull(game.unitRocket);
		// Once the first rocket is gone, the next press fires the second and leaves none.
		Host.press(game, "gButtons", 5);
		assertEquals(0, game.helix.rocketsInside);
	}

	@Test
	public void thePlaneDropsParachutistsWhoLandAsEnemies() {
		GamePlayGround game = Host.ground(1, EASY, null);
		game.levelEnemyAtOnce = -1;
		// A levelTime of 100 lets a single step start a drop.
		game.levelTime = 100;
		Host.step(game, 1);
		assertNotNull(game.airDrop);
		boolean parachutes = false;
		// Runs at most 300 frames, until the plane and every parachute are gone, noting whether
		// any parachute was ever in the air.
		for (int frame = 0; frame < 300 && (game.airDrop != null || game.unitParachutes.size() > 0); frame++) {
			Host.step(game, 1);
			parachutes |= game.unitParachutes.size() > 0;
		}
		assertTrue(parachutes);
		assertEquals("the level's two parachutists", 2, game.enemies.size());
	}

	@Test
	public void enemiesAndCommandosComeAsTheLevelSays() {
		GamePlayGround game = Host.ground(1, EASY, null);
		game.scenario.airDrops.clear();
		Set<AbstractUnit> seen = new HashSet<>();
		int commandos = 0;
		// Each new living enemy is counted once, checked to appear in the top quarter, then killed
		// with its whole lives, until the state leaves 1.
		for (int frame = 0; frame < 3000 && game.getGameState() == 1; frame++) {
			Host.step(game, 1);
			for (AbstractUnit enemy : game.enemies) {
				if (enemy != null && enemy.isUnitAlive() && seen.add(enemy)) {
					commandos += enemy instanceof UnitEnemyCommando ? 1 : 0;
					assertTrue("comes at the top", enemy.posY < Host.HEIGHT / 4);
					enemy.getShooted(enemy.lives);
				}
			}
		}
		// State 6 follows the easy file's first level of 5 enemies with 1 commando, and level has
		// already moved on to 1.
		assertEquals(6, game.getGameState());
		assertEquals(5, seen.size());
		assertEquals(1, commandos);
		assertEquals("then the second level", 1, game.level);
	}

	@Test
	public void bunkersSoldiersAndSnipersFireAtEnemiesInRangeWhoFireBack() {
		GamePlayGround game = Host.ground(1, EASY, null);
		game.scenario.airDrops.clear();
		game.levelEnemyAtOnce = -1;
		Host.restock(game, 100, 1, 1, 0, 0);
		hover(game, 700, 150);
		Host.press(game, "gButtons", 2);
		hover(game, 200, 150);
		Host.press(game, "gButtons", 3);
		UnitBunker bunker = (UnitBunker) game.ownUnits.get(1);
		// Soldier and sniper follow the three own units the level starts with, at indexes 3 and 4.
		UnitOwnSoldier soldier = (UnitOwnSoldier) game.ownUnits.get(3);
		UnitOwnSniper sniper = (UnitOwnSniper) game.ownUnits.get(4);
		int soldierLives = soldier.lives;
		int sniperLives = sniper.lives;
		int bunkerSoldiers = bunker.soldiersInside;
		// Each enemy stands close to one unit: 40 right of and 120 above the bunker, 100 below the
		// soldier, 90 above the sniper; 10000 lives outlast 40 frames.
		UnitEnemyStandard nearBunker = enemyAt(game, bunker.posX + 40, bunker.posY - 120, 10000);
		UnitEnemyStandard nearSoldier = enemyAt(game, 700, 250, 10000);
		UnitEnemyStandard nearSniper = enemyAt(game, 200, 60, 10000);
		hover(game, 450, 450);
		Host.step(game, 40);
		assertTrue("the bunker fires", nearBunker.lives < 10000);
		assertTrue("the soldier fires", nearSoldier.lives < 10000);
		assertTrue("the sniper fires", nearSniper.lives < 10000);
		// Any one of these losses counts as return fire; 200 is taken as the bunker's starting
		// lives.
		assertTrue("an enemy fires back", soldier.lives < soldierLives || sniper.lives < sniperLives
				|| bunker.lives < 200 || bunker.soldiersInside < bunkerSoldiers);
	}

	@Test
	public void theLastLevelWonShowsTheVictoryPanelOfItsDifficulty() {
		// Mission, level file and expected victory art: mission 1 on easy, mission 3 on hard.
		int[][] panels = {{1, EASY, R.drawable.end_info_win_easy}, {3, HARD, R.drawable.end_info_win_hard}};
		for (int[] panel : panels) {
			GamePlayGround game = Host.ground(panel[0], panel[1], null);
			// The level count is one past the last level index, so one step ends the game in state
			// 3.
			game.level = game.scenario.getLevelsCount();
			Host.step(game, 1);
			assertEquals(3, game.getGameState());
			ClickableScreen won = ReflectionHelpers.getField(game, "screen3Win");
			Bitmap shown = Bitmap.createBitmap(Host.WIDTH, Host.HEIGHT, Bitmap.Config.ARGB_8888);
			won.doDraw(new Canvas(shown));
			Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), panel[2]);
			Rect r = won.getBitmapRect(0);
			// One pixel inside the panel's first bitmap must match the same point of the art,
			// which tells the difficulties' panels apart.
			assertEquals(art.getPixel(10, 170), shown.getPixel(r.left + 10, r.top + 170));
			Host.press(game, "screen3Win", 0);
			// 100 is the state after that touch.
			assertEquals("a touch ends the game", 100, game.getGameState());
		}
	}

	@Test
	public void aMissingOrEmptySaveLeavesContinueOffAndAGarbledOneStartsTheMissionAnew() throws Exception {
		HelixHdLite activity = Host.launch().get();
		Bitmap off = BitmapFactory.decodeResource(activity.getResources(), R.drawable.menu_continue_3);
		Rect cont = Host.startButton(activity, "rectContinue");
		// The continue button is drawn with its off art, compared 5 pixels in from its left at mid
		// height.
		assertEquals(off.getPixel(5, off.getHeight() / 2), Host.draw(activity).getPixel(cont.left + 5, cont.centerY()));
		Host.tap(activity, cont);
		assertNull("a missing save starts nothing", Host.find(activity, HelixViewGame.class));

		File save = new File(activity.getFilesDir(), "helixHdSavedGame");
		// An empty save; a visit to the best-of view and back returns to the start screen before
		// continue is tapped again.
		new FileOutputStream(save).close();
		Host.tap(activity, Host.startButton(activity, "rectScore"));
		Host.tap(activity, Host.find(activity, HelixViewBestOf.class), "screen", 0);
		Host.tap(activity, cont);
		assertNull("an empty save starts nothing", Host.find(activity, HelixViewGame.class));

		try (FileOutputStream out = new FileOutputStream(save)) {
			// An unfinished XML element makes the save unreadable; the game then starts afresh
			// with the normal file's 250 money at level 0.
			out.write("<root><game".getBytes());
		}
		Host.tap(activity, Host.startButton(activity, "rectScore"));
		Host.tap(activity, Host.find(activity, HelixViewBestOf.class), "screen", 0);
		Host.tap(activity, cont);
		GamePlayGround game = Host.play(activity);
		assertEquals(1, game.getGameState());
		assertEquals("the normal mission from its start", 250, game.money);
		assertEquals(0, game.level);
	}

	@Test
	public void aTouchOutsideEveryButtonDoesNothing() {
		HelixHdLite activity = Host.launch().get();
		// 700, 420 hits no start button: the start view stays and the activity keeps running.
		Host.tap(activity, 700, 420);
		assertNotNull(Host.find(activity, HelixViewStart.class));
		assertFalse(activity.isFinishing());
		Host.tap(activity, Host.startButton(activity, "rectNewGame"));
		// 20, 460 misses every button on the scenario screen too, and later on the difficulty
		// screen, so neither screen moves on.
		Host.tap(activity, 20, 460);
		assertNotNull(Host.find(activity, HelixViewChooseScenario.class));
		Host.tap(activity, Host.find(activity, HelixViewChooseScenario.class), "screen", 1);
		Host.tap(activity, 20, 460);
		assertNotNull(Host.find(activity, HelixViewChooseDifficulty.class));
		assertNull(Host.find(activity, HelixViewGame.class));

		GamePlayGround game = Host.ground(1, EASY, null);
		ClickableScreenStock depot = ReflectionHelpers.getField(game, "screen2Stock");
		depot.setLimits(new int[] {-1, -1, -1, -1, -1});
		depot.setHelixStatus(500, 5, 100, 0, 0, 0, 0);
		// Point 5, 5 lies outside every depot button, so no button is clicked and the money stays
		// at 500.
		depot.setClicked(5, 5, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(-1, depot.getClickedButton());
		assertEquals(500, depot.getCountMoney());
	}
}
