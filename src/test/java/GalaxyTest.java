/*
 * Drives a Galaxy sketch off-screen: start() attaches a 640x360 Java2D renderer and runs setup().
 * Each test then sets Processing's input fields (key, keyPressed, mouseButton, mousePressed,
 * mouseX, mouseY) by hand and advances the game with frames(), which calls draw(). The helpers
 * quiet(), boid() and pickup() arrange the scene before frames run, and the assertions read the
 * game's public lists and the ship's fields. The Sketch subclass records HUD strings and counts
 * restarts so the tests can check them.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

import processing.core.PConstants;
import processing.core.PGraphicsJava2D;

/**
 * One test for each thing the game does, through a real Galaxy: its own setup(), draw() frames and
 * keyReleased(), with the input fields that Processing sets. Needs a display (Xvfb).
 */
public class GalaxyTest {

	/**
	 * Records the strings that the game hands to text(), and counts the restarts begun; while slow
	 * is set, each restart waits before it rebuilds, as a slow machine would.
	 */
	public static class Sketch extends Galaxy {
		ArrayList texts = new ArrayList();
		/**
		 * Atomic, so each increment made by restartGame() is seen by the test's get(), even when
		 * the restart runs on a thread other than the test's.
		 */
		AtomicInteger restarts = new AtomicInteger();
		/**
		 * volatile, so clearing it from the test thread ends the wait loop in restartGame().
		 */
		volatile boolean slow;

		public void restartGame() {
			// Counts before waiting, so a second restart begun while the first still waits is
			// counted too; this is how the restart test catches a duplicate.
			restarts.incrementAndGet();
			while (slow) delay(1);
			super.restartGame();
		}

		public void text(String str, float x, float y) {
			// Recorded before drawing, so the strings can be checked without reading the
			// off-screen image.
			texts.add(str);
			super.text(str, x, y);
		}
	}

	/**
	 * A fresh instance is made by start() for each test; pickupsCallTheirEffects calls start()
	 * again between its cases.
	 */
	Sketch game;

	@Before
	public void start() {
		game = new Sketch();
		// An off-screen renderer that is not the primary surface; assigning it to g makes the
		// sketch's drawing, text() and get() use it.
		PGraphicsJava2D pg = new PGraphicsJava2D();
		pg.setParent(game);
		pg.setPrimary(false);
		pg.setSize(640, 360);
		game.g = pg;
		game.width = 640;
		game.height = 360;
		// The renderer is opened before setup() and never ended, so every later draw() and get()
		// works on this one open surface.
		pg.beginDraw();
		game.setup();
	}

	/**
	 * The sleeps let real milliseconds pass for the game's time-based behaviour; a sleep of 0 runs
	 * the frames back to back.
	 */
	void frames(int n, int sleepMs) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			game.draw();
			Thread.sleep(sleepMs);
		}
	}

	/** Empties the flock and the pickups, so that only what a test places can touch the ship. */
	void quiet() {
		game.flock.boids.clear();
		game.floatingItems.clear();
		// The three pickups sit at 5,5, far from the ship at 320,180. The effect tests expect 3
		// items after a pickup is taken and 4 when a dead ship leaves one, so these three are the
		// baseline.
		for (int i = 0; i < 3; i++) game.floatingItems.add(game.new ItemObject(new Galaxy.Vector3D(5, 5), 15, 5, new Galaxy.Vector3D(0, 0)));
	}

	Galaxy.Boid boid(float x, float y, float maxspeed) {
		// The tests pass a maxspeed of 0 for boids that should stay where they are placed as
		// targets.
		Galaxy.Boid b = game.new Boid(new Galaxy.Vector3D(x, y), maxspeed, 0.03f);
		game.flock.addBoid(b);
		return b;
	}

	void pickup(int randTmp) {
		// Placed on the ship so the next frame collects it; randTmp picks the effect, numbered 0
		// to 5 as in pickupsCallTheirEffects.
		Galaxy.ItemObject item = game.new ItemObject(game.gack.loc, 15, 5, new Galaxy.Vector3D(0, 0));
		item.randTmp = randTmp;
		game.floatingItems.add(item);
	}

	int count(ArrayList list, Class type) {
		int n = 0;
		// isInstance also counts subclasses of type.
		for (Object o : list) if (type.isInstance(o)) n++;
		return n;
	}

	@Test
	public void startOpensTheWindowAndLoadsTheGame() throws Exception {
		Galaxy.main(new String[0]);
		Galaxy sketch = null;
		// Polls up to 200 times, 50 ms apart (about 10 s), until a Galaxy is found in a window and
		// has run 5 frames.
		for (int i = 0; i < 200 && (sketch == null || sketch.frameCount < 5); i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) for (Component c : ((JFrame) f).getContentPane().getComponents()) if (c instanceof Galaxy) sketch = (Galaxy) c;
		}
		assertNotNull("no Galaxy window", sketch);
		assertTrue("draw does not run", sketch.frameCount >= 5);
		assertEquals(640, sketch.width);
		assertEquals(360, sketch.height);
		sketch.dispose();
		for (Frame f : Frame.getFrames()) f.dispose();

		// From here on the instance built in start() is checked, not the windowed one; 320,180 is
		// the centre of 640x360.
		assertEquals(12, game.g.textFont.getSize());
		assertEquals(34, game.spriteList.size());
		assertEquals(6, game.energySprite.size());
		assertFalse(game.spriteList.contains(null) || game.energySprite.contains(null));
		assertEquals(640, game.bg.width);
		assertEquals(50, game.flock.boids.size());
		assertEquals(320, game.gack.loc.x, 0);
		assertEquals(180, game.gack.loc.y, 0);
		assertEquals(42, game.gack.life, 0);
		assertEquals(3, game.gack.maxspeed, 0);
	}

	@Test
	public void steerMovesDragsAndWraps() throws Exception {
		quiet();
		game.keyPressed = true;
		game.key = 'd';
		frames(10, 0);
		assertTrue(game.gack.loc.x > 320);
		assertTrue(count(game.effectObject, Galaxy.ReactorParticule.class) > 0);
		game.keyPressed = false;
		// No event loop runs, so keyReleased() is called by hand; it must zero keyMovement[0].
		game.keyReleased();
		assertEquals(0, game.keyMovement[0]);
		float vx = game.gack.vel.x;
		frames(5, 0);
		assertTrue("drag slows the ship", game.gack.vel.x < vx);

		game.keyPressed = true;
		game.key = 'z';
		float y = game.gack.loc.y;
		frames(5, 0);
		assertTrue(game.gack.loc.y < y);

		// 650 is past the 640 width, and one frame must leave x below 0, so the ship wraps to the
		// far side instead of stopping at the edge.
		game.gack.loc.x = 650;
		frames(1, 0);
		assertTrue("wraps at the right edge", game.gack.loc.x < 0);
	}

	@Test
	public void boostRaisesTopSpeedUntilSpaceIsReleased() throws Exception {
		quiet();
		game.keyPressed = true;
		game.key = 'd';
		frames(5, 0);
		// Space while steering is the boost; after ten frames the top speed is 15 and the speed is
		// above the normal 3.
		game.key = ' ';
		frames(10, 0);
		assertEquals(15, game.gack.maxspeed, 0);
		assertTrue(game.gack.vel.x > 3);
		game.keyPressed = false;
		game.keyReleased();
		assertEquals(3, game.gack.maxspeed, 0);
		// On release, dec takes the current velocity, so the next frame still moves the ship more
		// than 3 even though maxspeed is back at 3.
		assertEquals(game.gack.vel.x, game.gack.dec.x, 0);
		float x = game.gack.loc.x;
		frames(1, 0);
		assertTrue("the push outlasts the top speed", game.gack.loc.x - x > 3);

		game.mousePressed = true;
		game.mouseButton = PConstants.RIGHT;
		frames(1, 0);
		assertEquals(15, game.gack.maxspeed, 0);
	}

	@Test
	public void shootKillsABoidInThePathAndDropsBulletsAtTheEdge() throws Exception {
		quiet();
		Galaxy.Boid target = boid(360, 180, 0);
		game.mousePressed = true;
		game.mouseButton = PConstants.LEFT;
		// The pointer at 600,180 is straight right of the ship at 320,180, so the bullets fly
		// along y 180 through the boid parked at 360.
		game.mouseX = 600;
		game.mouseY = 180;
		frames(20, 1);
		assertTrue(count(game.dmgObject, Galaxy.Bullet.class) > 0);
		assertFalse("boid in the path survives", game.flock.boids.contains(target));
		assertTrue(count(game.effectObject, Galaxy.BulletImpact.class) > 0);
		assertTrue(game.gack.scorePoint > 3);
		Galaxy.Bullet b = (Galaxy.Bullet) game.dmgObject.get(0);
		assertTrue("bullet heads for the pointer", b.loc.x > 320 && Math.abs(b.loc.y - 180) < 1);

		game.mousePressed = false;
		// With firing stopped, 100 frames let every bullet reach the edge and be dropped.
		frames(100, 0);
		assertEquals(0, game.dmgObject.size());
	}

	@Test
	public void swarmSeeksHurtsDiesAndRefills() throws Exception {
		quiet();
		Galaxy.Boid hunter = boid(100, 180, 3);
		frames(60, 0);
		assertTrue("boid seeks the ship", hunter.vel.x > 0.5f);
		Galaxy.Boid onShip = boid(320, 180, 0);
		frames(2, 0);
		// Two frames with a boid on the ship take its life from 42 to 40.
		assertEquals(40, game.gack.life, 0);

		float score = game.gack.scorePoint;
		// A life of 0 is enough for the next frame to remove the boid, add one BoidDie effect and
		// add 3 to the score.
		onShip.life = 0;
		frames(1, 0);
		assertFalse(game.flock.boids.contains(onShip));
		assertEquals(1, count(game.effectObject, Galaxy.BoidDie.class));
		assertEquals(score + 3, game.gack.scorePoint, 0.001);

		// A dead boid is moved to boidPop, so live plus waiting still totals 50; after just over 3
		// s, one frame refills the flock.
		assertEquals(50, game.flock.boids.size() + game.boidPop.size());
		Thread.sleep(3100);
		frames(1, 0);
		assertEquals(50, game.flock.boids.size());
	}

	@Test
	public void deathExplodesOnceAndStopsTheShip() throws Exception {
		quiet();
		// Life 1 and a boid on the ship kill it within three frames, and only one GackExplode may
		// appear.
		game.gack.life = 1;
		boid(320, 180, 0);
		Galaxy.Boid watcher = boid(100, 100, 3);
		frames(3, 0);
		assertEquals(1, count(game.effectObject, Galaxy.GackExplode.class));

		// Once the ship is dead, firing, steering, a pickup and five more frames must change
		// nothing: no bullets, the pickup stays, and the timer, the position and the watcher's
		// velocity stay frozen.
		int timer = game.gack.currentTimer;
		float vx = watcher.vel.x, vy = watcher.vel.y;
		game.mousePressed = true;
		game.mouseButton = PConstants.LEFT;
		game.keyPressed = true;
		game.key = 'd';
		pickup(2);
		frames(5, 2);
		assertEquals(0, count(game.dmgObject, Galaxy.Bullet.class));
		assertEquals(4, game.floatingItems.size());
		assertNull(game.gack.dmgShield);
		assertEquals(timer, game.gack.currentTimer);
		assertEquals(320, game.gack.loc.x, 0);
		assertEquals("boids stop seeking", vx, watcher.vel.x, 0);
		assertEquals(vy, watcher.vel.y, 0);
	}

	@Test
	public void hudShowsLifeScoreTimeAndShield() {
		// Timers are milliseconds shown as minutes, seconds and milliseconds: 75042 is 1 min 15 s
		// 42 ms, and 605100 is 10 min 5 s 100 ms.
		int[] timers = { 75042, 5, 605100 };
		String[] want = { "01\"15\"042", "00\"00\"005", "10\"05\"100" };
		for (int i = 0; i < timers.length; i++) {
			game.texts.clear();
			game.gack.currentTimer = timers[i];
			game.gack.lifeScore();
			assertTrue(game.texts.toString(), game.texts.contains("Time : " + want[i]));
		}
		assertTrue(game.texts.contains("Life : "));
		assertTrue(game.texts.contains("Score : 0"));
		assertTrue(game.texts.contains("Shield : "));

		game.background(0);
		game.gack.lifeScore();
		// Pixel 190,25 is green at full life. At life 21 it shows background while 100,25 is still
		// drawn, so the life bar shortens as life falls.
		assertEquals("full bar, green", game.color(155, 255, 0), game.get(190, 25));
		game.gack.life = 21;
		game.background(0);
		game.gack.lifeScore();
		assertEquals("shorter after hits", game.color(0), game.get(190, 25));
		assertNotEquals(game.color(0), game.get(100, 25));

		// Pixel 180,335 belongs to the shield bar, which stays blank until a shield is set.
		assertEquals("no shield, no bar", game.color(0), game.get(180, 335));
		game.gack.dmgShield = game.new ThornShield(game.gack.loc, 33, 3, 4, 4000);
		game.gack.lifeScore();
		assertNotEquals(game.color(0), game.get(180, 335));
	}

	@Test
	public void pickupsCallTheirEffects() throws Exception {
		// 0 ThunderBall: electrifies a boid in the shield, which chains to its neighbour and dies
		quiet();
		// The first boid is 30 px from the ship, inside the shield; the neighbour is 8 px beyond
		// it and is reached only through the chain.
		Galaxy.Boid inShield = boid(350, 180, 0);
		Galaxy.Boid neighbour = boid(358, 180, 0);
		pickup(0);
		frames(3, 0);
		assertEquals(3, game.floatingItems.size());
		assertTrue(game.gack.dmgShield instanceof Galaxy.ThunderBall);
		assertTrue(inShield.stuckingEffect instanceof Galaxy.SparklingBoid);
		assertTrue(neighbour.stuckingEffect instanceof Galaxy.SparklingBoid);
		// The 1250 ms pause lets the electrified boids' timed death come due, and the next two
		// frames remove them.
		frames(1, 1250);
		frames(2, 0);
		assertFalse(game.flock.boids.contains(inShield));
		assertFalse(game.flock.boids.contains(neighbour));

		// 1 IceExplode: freezes a boid, which stops and does no harm
		start();
		quiet();
		Galaxy.Boid cold = boid(320, 180, 0);
		Galaxy.Boid mover = boid(340, 180, 3);
		pickup(1);
		frames(20, 15);
		assertEquals(1, count(game.bigSplash, Galaxy.IceExplode.class));
		assertTrue(cold.stuckingEffect instanceof Galaxy.FreezingBoid);
		assertTrue(mover.stuck && mover.stuckingEffect instanceof Galaxy.FreezingBoid);
		// Life drops from 42 to 41 and stays there over five more frames, so frozen boids stop
		// doing damage.
		assertEquals("frozen boids do no harm", 41, game.gack.life, 0);
		float x = mover.loc.x;
		frames(5, 0);
		assertEquals(41, game.gack.life, 0);
		assertEquals(x, mover.loc.x, 0);

		// 2 ThornShield: 4 damage a frame inside it
		start();
		quiet();
		Galaxy.Boid thorned = boid(345, 180, 0);
		pickup(2);
		frames(2, 0);
		assertTrue(game.gack.dmgShield instanceof Galaxy.ThornShield);
		// 4.5 is a new boid's life, so exactly one 4-point hit lands in these two frames.
		assertEquals(4.5f - 4, thorned.life, 0.001);

		// 3 Rocket: wind-up, a fast run leaving flames, then back to top speed 3
		start();
		quiet();
		pickup(3);
		frames(1, 0);
		assertTrue(game.gack.isRocket);
		assertEquals(15.3f, game.gack.maxspeed, 0.001);
		Galaxy.Boid burnt = boid(320, 180, 0);
		frames(1, 0);
		assertFalse("flames hurt boids", game.flock.boids.contains(burnt));
		game.keyPressed = true;
		game.key = 'd';
		long t0 = System.currentTimeMillis();
		while (game.gack.loc.x == 320 && System.currentTimeMillis() - t0 < 2000) frames(1, 16);
		assertTrue("wind-up", System.currentTimeMillis() - t0 >= 450);
		int flames = count(game.dmgEffect, Galaxy.BurningArea.class);
		x = game.gack.loc.x;
		frames(1, 16);
		assertEquals(15.3f, game.gack.loc.x - x, 0.01);
		assertTrue(count(game.dmgEffect, Galaxy.BurningArea.class) > flames);
		while (game.gack.isRocket && System.currentTimeMillis() - t0 < 2000) frames(1, 16);
		// Measured from t0, so the 750 ms covers the wind-up of at least 450 ms plus the run.
		assertTrue("the run lasts about 300 ms", System.currentTimeMillis() - t0 >= 750);
		assertEquals(3, game.gack.maxspeed, 0);

		// 4 Psy: load, fire along the ship's velocity, explode and hurt boids
		start();
		quiet();
		// A velocity of 1 to the right sets the direction of the Psy shot.
		game.gack.vel.x = 1;
		pickup(4);
		frames(2, 0);
		assertEquals(1, count(game.dmgObject, Galaxy.PsyLoad.class));
		frames(30, 20);
		assertEquals(0, count(game.dmgObject, Galaxy.PsyLoad.class));
		assertEquals(1, count(game.dmgObject, Galaxy.PsyFire.class));
		Galaxy.PsyFire shot = (Galaxy.PsyFire) game.dmgObject.get(0);
		assertTrue(shot.dir.x > 0 && shot.dir.y == 0);
		// Waits up to 100 frames for the shot to burst, then places a boid at the centre of the
		// burst to take damage.
		for (int i = 0; i < 100 && game.bigSplash.isEmpty(); i++) frames(1, 10);
		Galaxy.PsyExplode splash = (Galaxy.PsyExplode) game.bigSplash.get(0);
		Galaxy.Boid psyHit = boid(splash.loc.x, splash.loc.y, 0);
		frames(2, 20);
		assertTrue(psyHit.life < 4.5f);

		// 5 WindBlast: eight blasts, 10 damage, dropped at the edge
		start();
		quiet();
		Galaxy.Boid blown = boid(360, 180, 0);
		pickup(5);
		frames(1, 0);
		assertEquals(8, count(game.dmgObject, Galaxy.WindBlast.class));
		frames(10, 0);
		assertFalse(game.flock.boids.contains(blown));
		frames(80, 0);
		assertEquals(0, game.dmgObject.size());
	}

	@Test
	public void restartBringsBackANewGame() throws Exception {
		// Kept so the test can check later that a restart reuses the loaded sprites.
		ArrayList sprites = game.spriteList;
		Galaxy.Gack old = game.gack;
		game.gack.takeDmg(10);
		quiet();
		pickup(1);
		pickup(3);
		game.mousePressed = true;
		game.mouseButton = PConstants.LEFT;
		frames(2, 1);
		game.mousePressed = false;
		// Each list that a restart must empty is filled first, so the checks below that it is
		// empty prove something.
		assertFalse(game.dmgObject.isEmpty() || game.boidPop.isEmpty() || game.dmgEffect.isEmpty() || game.bigSplash.isEmpty());
		game.keyPressed = true;
		game.key = 'r';
		frames(1, 0);
		game.keyPressed = false;
		// Polls for up to 1 s, because the restart is only complete once load is 1 and a new Gack
		// exists.
		for (int i = 0; i < 100 && (game.load == 0 || game.gack == old); i++) Thread.sleep(10);
		assertEquals(1, game.load);
		assertNotSame(old, game.gack);
		assertEquals(42, game.gack.life, 0);
		assertEquals(50, game.flock.boids.size());
		assertTrue(game.effectObject.isEmpty() && game.dmgObject.isEmpty() && game.boidPop.isEmpty());
		assertTrue(game.floatingItems.isEmpty() && game.dmgEffect.isEmpty() && game.bigSplash.isEmpty());
		assertSame(sprites, game.spriteList);

		// Holding r for several frames while a restart is still running begins no second one.
		game.restarts.set(0);
		// slow holds each restart in its wait, so all five frames with r held fall inside the
		// first restart; only one restart may begin.
		game.slow = true;
		game.keyPressed = true;
		frames(5, 5);
		game.keyPressed = false;
		game.slow = false;
		for (int i = 0; i < 100 && game.load == 0; i++) Thread.sleep(10);
		assertEquals(1, game.restarts.get());
		assertEquals(50, game.flock.boids.size());
	}
}
