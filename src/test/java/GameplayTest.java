/*
 * Drives GameplayCanvas directly, with no key events from the emulator. Each test starts fresh
 * record stores and the MIDlet, begins a new game, and takes enemies, shots and pickups from the
 * game's pools. It places them by hand, then advances time with frames(n). Results are read from
 * public fields or, through Emulator.get, from private ones, and pool sizes are counted by walking
 * a pool's active list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// The game as GameplayCanvas runs it: a new game, then the game's own frame update (updateWorld)
// called here about every 33 ms instead of by the game thread, without the level's waves.
public class GameplayTest {
    private SpaceFalconCommander midlet;
    private GameplayCanvas game;

    @Before
    public void newGame() {
        Emulator.freshRecordStores();
        midlet = Emulator.start(SpaceFalconCommander.class);
        // Keeps the player from firing unless a test sets firePressed or presses a fire key, so
        // the shot, ammo and missile counts below hold.
        midlet.optionAutoFire = false;
        game = GameplayCanvas.getInstance();
        game.startNewGame();
    }

    private void frames(int n) throws Exception {
        // updateWorld is private, so it is called by reflection.
        Method updateWorld = GameplayCanvas.class.getDeclaredMethod("updateWorld");
        updateWorld.setAccessible(true);
        for (int i = 0; i < n; i++) {
            // Real time passes before each call, as between game-thread frames.
            Emulator.sleep(34);
            updateWorld.invoke(game);
        }
    }

    private int count(String pool) {
        int n = 0;
        // A pool's active nodes form a list from cursor through next; null ends it, so an empty
        // pool counts 0.
        for (GameObject node = ((NodeList) Emulator.get(game, pool)).cursor; node != null; node = node.next) {
            n++;
        }
        return n;
    }

    private int intField(String name) {
        return ((Number) Emulator.get(game, name)).intValue();
    }

    // a one-hit enemy that stands still and does not shoot
    private Enemy standingEnemy(int x, int y) {
        // Zero fire interval and velocity keep the enemy in place and silent, so only the test's
        // own objects act on it.
        Enemy enemy = game.acquireEnemy(4);
        enemy.setFireInterval(0);
        enemy.setVelocity(0, 0);
        enemy.setX(x);
        enemy.setY(y);
        return enemy;
    }

    private void pressKey(int keyCode) throws Exception {
        // The key is down for two updates before release, so at least one update sees it.
        game.keyPressed(keyCode);
        frames(2);
        game.keyReleased(keyCode);
    }

    /**
     * The enemy is 80 px straight above the ship, 5 px right, in the line of fire; 20 frames
     * (about 680 ms) give the shots time to reach it.
     */
    @Test
    public void playerShotDestroysAOneHitEnemyAndAddsItsPoints() throws Exception {
        Enemy enemy = standingEnemy(game.player.getX() + 5, game.player.getY() - 80);
        game.firePressed = true;
        frames(20);
        assertFalse(enemy.active);
        assertEquals(enemy.points, intField("score"));
        assertEquals(1, game.enemiesKilled);
    }

    @Test
    public void enemyShotThatHitsThePlayerWithoutShieldCostsALife() throws Exception {
        // The shot sits on the ship (12 px in from its left, same y), so the first update finds
        // the hit; lives go from three to two.
        Entity shot = game.acquireBulletSprite(4);
        shot.setX(game.player.getX() + 12);
        shot.setY(game.player.getY());
        frames(3);
        assertEquals(2, intField("lives"));
        assertFalse(shot.active);
    }

    @Test
    public void collectedPickupApplies() throws Exception {
        // Placed on the ship, the pickup is collected on the first update; fireLevel ends at 2 and
        // the pickup goes back to the pool.
        Pickup pickup = game.acquirePickup(4);
        pickup.setX(game.player.getX());
        pickup.setY(game.player.getY());
        frames(3);
        assertEquals(2, game.fireLevel);
        assertFalse(pickup.active);
    }

    @Test
    public void explosionIsReleasedAfterItsAnimation() throws Exception {
        // spawnExplosion is private; the new explosion is read as the head (cursor) of the
        // explosions list.
        Method spawn = GameplayCanvas.class.getDeclaredMethod("spawnExplosion", byte.class, int.class, int.class);
        spawn.setAccessible(true);
        spawn.invoke(game, (byte) 0, 80, 80);
        Explosion explosion = (Explosion) ((NodeList) Emulator.get(game, "explosions")).cursor;
        assertNotNull(explosion);
        // After three frames (about 100 ms) it still runs; within 30 more it has ended and the
        // pool's active list is empty.
        frames(3);
        assertTrue(explosion.active);
        frames(30);
        assertFalse(explosion.active);
        assertEquals(0, count("explosions"));
    }

    @Test
    public void homingMissileWithoutTargetPicksALiveEnemy() throws Exception {
        // The missile starts at (150, 150), right of and below the enemy at (10, 40), so steering
        // at the enemy gives a negative x velocity.
        Enemy enemy = standingEnemy(10, 40);
        Entity missile = game.acquireBulletSprite(2);
        missile.setX(150);
        missile.setY(150);
        assertNull(missile.target);
        frames(2);
        assertSame(enemy, missile.target);
        assertTrue(missile.getVelocityX() < 0);
    }

    @Test
    public void movementStopsAtTheScreenEdgeAndBelowTheInformationBar() throws Exception {
        // Both keys stay down for 60 frames (about 2 s), long enough to reach the corner; y stops
        // at the information bar's height, not at 0.
        game.keyPressed(midlet.leftKeyCode);
        game.keyPressed(midlet.upKeyCode);
        frames(60);
        assertEquals(0, game.player.getX());
        assertEquals(GameplayCanvas.infoBarHeight(), game.player.getY());
    }

    @Test
    public void fireLevelThreeFiresThreeShotsAVolley() throws Exception {
        game.fireLevel = 3;
        game.firePressed = true;
        frames(2);
        assertEquals(3, count("playerBullets"));
    }

    @Test
    public void homingMissilesUseAmmoAndTheWeaponGoesAtZero() throws Exception {
        // Two shots of ammo: each press through either alt-fire key code uses one. At 0 the weapon
        // resets to 0, and a third press fires nothing and sets message type 13.
        game.altWeapon = 1;
        game.altFireAmmo = 2;
        pressKey(midlet.altfireKeyCode);
        assertEquals(1, game.altFireAmmo);
        assertEquals(1, count("homingMissiles"));
        pressKey(midlet.altfireKeyCodeSec);
        assertEquals(0, game.altFireAmmo);
        assertEquals(0, game.altWeapon);
        assertEquals(2, count("homingMissiles"));
        pressKey(midlet.altfireKeyCode);
        assertEquals(13, intField("messageType"));
        assertEquals(2, count("homingMissiles"));
    }

    @Test
    public void meteorStormWithOnlyHomingMissileHitsEndsAndTheNextLevelStarts() throws Exception {
        // Level 6 is the meteor storm. The enemy stands straight above the ship, so the homing
        // missile can destroy it while bonusShotsFired stays 0.
        game.level = 6;
        Enemy enemy = standingEnemy(game.player.getX(), game.player.getY() - 80);
        game.altWeapon = 1;
        game.altFireAmmo = 5;
        pressKey(midlet.altfireKeyCode);
        for (int i = 0; i < 60 && enemy.active; i++) {
            frames(1);
        }
        assertFalse(enemy.active);
        assertEquals(0, game.bonusShotsFired);
        // the storm's last phase is over and no meteor is left: the level script ends the level
        Emulator.set(game, "levelIntro", Boolean.FALSE);
        Emulator.set(game, "stagePhase", Byte.valueOf((byte) 13));
        Method spawnWave = GameplayCanvas.class.getDeclaredMethod("spawnWave");
        spawnWave.setAccessible(true);
        spawnWave.invoke(game);
        assertEquals(7, game.level);
    }

    @Test
    public void specialKeyWithoutSpecialMissileShowsMessage14() throws Exception {
        // A new game has no special missile, so the key only shows message type 14 and launches
        // nothing.
        pressKey(midlet.specfireKeyCode);
        assertEquals(14, intField("messageType"));
        assertEquals(0, count("blastMissiles"));
    }

    @Test
    public void radialSpecialMissileEndsInEightBlastMissilesWhenItHits() throws Exception {
        // Type 1 is used up by one launch, which puts one missile in blastMissiles. The loop runs
        // up to 60 frames until that count changes, and then all eight entries must be marked
        // fromBlast.
        standingEnemy(game.player.getX() + 5, game.player.getY() - 100);
        game.specMissileType = 1;
        pressKey(midlet.specfireKeyCode);
        assertEquals(0, game.specMissileType);
        assertEquals(1, count("blastMissiles"));
        for (int i = 0; i < 60 && count("blastMissiles") == 1; i++) {
            frames(1);
        }
        assertEquals(8, count("blastMissiles"));
        for (GameObject node = ((NodeList) Emulator.get(game, "blastMissiles")).cursor; node != null; node = node.next) {
            assertTrue(((Entity) node).fromBlast);
        }
    }

    @Test
    public void enemiesMovingStraightUpTurnAtTheTopBoundary() throws Exception {
        // behaviour 19 turns down at the top
        Enemy zigzag = standingEnemy(20, GameplayCanvas.infoBarHeight() - 1);
        zigzag.setBehavior((byte) 19);
        zigzag.setSecondVelocity(30, 30);
        zigzag.setVelocity(0, -30);
        zigzag.update(34);
        assertEquals(30, zigzag.getVelocityY());
        // an enemy with a pending mode turns at the top
        Enemy pending = standingEnemy(100, GameplayCanvas.infoBarHeight() - 1);
        // A set mode makes the enemy turn there too, which sets its private turned flag.
        pending.mode = 3;
        pending.setVelocity(0, -30);
        pending.update(34);
        assertEquals(Boolean.TRUE, Emulator.get(pending, "turned"));
    }

    @Test
    public void aimedShotLevelWithThePlayerFliesTowardsIt() throws Exception {
        Enemy enemy = game.acquireEnemy(10);
        enemy.setVelocity(0, 0);
        enemy.setX(0);
        // The enemy's vertical centre matches the ship's, at x = 0 left of it, so a shot aimed at
        // the ship has a positive x velocity.
        enemy.setY(game.player.getY() + game.player.height / 2 - enemy.height / 2);
        Method spawnBullets = Enemy.class.getDeclaredMethod("spawnBullets");
        spawnBullets.setAccessible(true);
        boolean aimed = false;
        for (int i = 0; i < 100 && !aimed; i++) {
            // Moving lastSpawnTime far into the past lets each call spawn again; up to 100 calls
            // run until one shot in the missilesType10 pool flies right.
            Emulator.set(enemy, "lastSpawnTime", Long.valueOf(-100000L));
            spawnBullets.invoke(enemy);
            for (GameObject shot = ((NodeList) Emulator.get(game, "missilesType10")).cursor; shot != null; shot = shot.next) {
                aimed |= shot.getVelocityX() > 0;
            }
        }
        assertTrue(aimed);
    }

    @Test
    public void textWithCharactersBeyondTheFontIsMeasuredAndDrawn() {
        // The accented e, outside the font, must measure like a space, and the three draw calls
        // must finish without throwing.
        BitmapFont font = (BitmapFont) Emulator.get(game, "font");
        assertEquals(font.measureText("Caf "), font.measureText("Caf\u00e9"));
        Image image = Image.createImage(176, 40);
        font.drawText(image.getGraphics(), "Caf\u00e9", 0, 0);
        font.drawTextRightAligned(image.getGraphics(), "Caf\u00e9", 176, 0);
        font.drawWrappedText(image.getGraphics(), "Caf\u00e9 au lait", 0, 10, 176);
    }
}
