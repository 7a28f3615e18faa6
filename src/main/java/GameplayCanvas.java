/*
 * Runs an entire play session of a vertical-scrolling shooter on a MIDP GameCanvas, from the first
 * level to the game-over tally. showNotify starts a thread in run, which paces frames to about 33
 * ms and steps a small state machine: play, a game-over pause, a bonus-points screen and a demo
 * end screen. During play, each frame calls updateWorld to move objects and test collisions,
 * spawnWave to run the current level's script, and drawWorld to paint and flush the back buffer.
 * All bullets, enemies, pickups and explosions live in fixed NodeList pools that preload builds,
 * and the acquire and release methods map each numeric type code to its pool. For that reason
 * preload must run before startNewGame or loadGame. startLevel rates the finished level, awards
 * bonuses, picks the next level and saves through the MIDlet, and the key handlers set the input
 * flags that the player ship reads.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The constructor stores itself in the static instance field, so the rest of the program reaches
 * the canvas through getInstance. Because the class implements Runnable, showNotify can hand the
 * canvas itself to a new Thread, which then runs the game loop.
 */
public final class GameplayCanvas extends GameCanvas
                                  implements Runnable {

    // the canvas instance
    private static GameplayCanvas instance;

    /**
     * Cached MIDlet. It is the store for save-slot fields, the high score, play statistics and the
     * user-defined key codes that the key handlers compare against.
     */
    private SpaceFalconCommander commander; // the MIDlet

    /**
     * Loop condition for run. showNotify sets it; stop, hideNotify, a quit request and the end of
     * the bonus screen clear it, and the thread then finishes its current pass and ends.
     */
    private boolean running = false;
    /**
     * Taken from getGraphics in preload. Every draw method paints into this buffer, and nothing
     * shows until flushGraphics, so preload must come before the first drawn frame.
     */
    private Graphics graphics; // graphics to back buffer

    /**
     * run keeps looping only while this field refers to the thread executing it. Clearing or
     * replacing the field therefore retires an older loop even if running is set again.
     */
    private Thread gameThread; // the game thread
    /**
     * Updated on every loop pass by updateScreenSize. All layout maths, spawn positions and
     * centering read these two fields, not getWidth and getHeight directly.
     */
    public int screenWidth; // screen width
    public int screenHeight; // screen height

    /**
     * A value of 0 means no time mark is set yet. The next updateWorld, drawBonusScreen or
     * drawDemoScreen then only records the time and returns, so the first delta is never measured
     * from zero. showNotify, startNewGame and loadGame clear it.
     */
    private long lastFrameTime = 0L; // time of last frame update
    /**
     * run adds one per pass and sets it back to 0 once more than a second has passed since
     * fpsWindowStart.
     */
    private int framesThisSecond = 0; // frames counted in the current second
    private long fpsWindowStart = 0L; // start of the current second

    /**
     * Set when key 0 is released and cleared by showNotify. run checks it after drawing, plays the
     * menu music and leaves for the highscore entry or the main menu.
     */
    private boolean quitRequested; // user has requested exit
    /**
     * Values seen in run: 0 idle, 1 playing, 2 game-over pause, 3 bonus screen and 4 demo end
     * screen. spawnWave only acts in state 1, and isGameInProgress reports exactly that state.
     */
    public byte gameState = 0; // state of the game engine
    /**
     * Measured in gameTime, not wall-clock time. run compares it with 3000, 6000 and 15000 ms to
     * leave states 2, 3 and 4.
     */
    private long stateStartTime; // time of game engine state change

    // statistics
    public int gameTime; // time spent in the game
    /**
     * startNewGame sets this to 3, counting the starting lives. Each life pickup then adds one,
     * even when the lives are already at the cap of 5.
     */
    public int livesCollected;
    public int livesLost;
    public int enemiesTotal; // all enemies that have been spawned
    public int enemiesKilled; // all enemies that have been destroyed by the player
    /**
     * Count of levels rated 5 by startLevel. gameOver adds 1000 points for each, and the bonus
     * screen shows the same product.
     */
    public int perfects;
    /**
     * Count of levels rated perfect with no death in them. Each one is worth 10000 points at game
     * over.
     */
    public int specialAchievements;
    /**
     * Computed only in gameOver, as enemiesKilled times 100 divided by enemiesTotal. It stays 0
     * when either count is 0, and each percent is worth 100 bonus points.
     */
    public int killPercentage;
    /**
     * startLevel increments this for every level it finishes, including the level-0 entry of a new
     * game. gameOver stores it as the level of a new high score.
     */
    public int levelsPlayed;
    /**
     * Raised each time bonus level 4 (level -8) is finished. It scales the difficulty everywhere:
     * fewer harmless enemies, more bombers, rarer pickups and denser meteor rain. It is also worth
     * 100000 points at game over.
     */
    public int invasionsDestroyed;

    // messages
    private byte messageType;
    /**
     * Built by showMessage from the prefix, the fixed text of the message type and the suffix.
     * drawMessage centres it on the screen.
     */
    private String messageText;
    private byte messageFrames; // blink counter
    /**
     * gameTime at which the current blink phase began. drawMessage advances messageFrames once
     * more than messageDuration has passed since this time.
     */
    private long messageStartTime;
    private int messageDuration = 300; // blink interval
    private long blastTextTime; // blink time of the special missile caption
    private long levelTitleTime; // time the level title was shown

    // achievement text
    private byte achievementType;
    /**
     * startLevel sets this on every level start, so the rating text is visible for the first 3000
     * ms of the next level. An achievementType of 0 shows nothing.
     */
    private long achievementTime; // timestamp of last achievement

    // shield warning
    private byte shieldWarningActive;
    /**
     * Counts 300 ms blink phases the same way messageFrames does. Even phases draw the warning and
     * odd phases hide it.
     */
    private byte shieldWarningCount;
    /**
     * gameTime at which the current shield-warning blink phase started.
     */
    private long shieldWarningTime;
    /**
     * Length of one blink phase in ms. Seven phases make one warning cycle of roughly 2.1 s.
     */
    private int shieldWarningInterval = 300;

    // HUD sprites
    private Animation infoBarBackground;
    /**
     * Draws the life icons with frame 0. drawHud switches it to frames 1 to 3 to show the icon of
     * the alternate weapon.
     */
    private Animation lifeIcon;
    /**
     * Label image placed just below the info bar. The row of indicator dots is drawn over it.
     */
    private Animation infoBarLabel;
    /**
     * 4-pixel dots. Frame 0 counts adrenaline and frame 1 counts boss hit points. drawHud sets the
     * frame before each use.
     */
    private Animation infoBarIndicator;
    /**
     * Small star tiles. GameUtils.drawTiles repeats them over the screen at the scrolled offset.
     */
    private Animation starfield;

    // bitmap font
    private BitmapFont font;

    // pools for all object types
    private NodeList
            playerBullets,
            blastMissiles,
            homingMissiles,
            electroLines,

            bulletsType4,
            bulletsType5,
            bulletsType6,
            bulletsType7,
            bulletsType8,
            missilesType9,
            missilesType10,
            bulletsType11,
            bossBullets,
            bossMissiles,

            meteors,
            magmaEnemies,
            alienShips,
            bomberShips,

            enemyTypeOne,
            enemyTypeTwo,
            enemyTypeThree,
            enemyTypeFour,
            enemyTypeFive,
            enemyTypeSix,
            enemyTypeSeven,
            enemyTypeEight,
            miniBossOne,
            miniBossTwo,
            miniBossThree,
            bossShips, // one node per boss

            explosions,
            bulletExplosions,

            shieldPickups,
            lifePickups,
            doubleFirePickups,
            tripleFirePickups,
            quadFirePickups,
            randomPickups, // grants a random bonus
            altFirePickups,
            pointPickups,
            speedPickups,
            bonusWeaponPickups;

    // other objects
    public PlayerShip player; // the player ship
    /**
     * 48x48 frames, as loaded in preload. The 48 in drawWorld's centering relies on that size.
     */
    private Animation shieldSprite; // the player shield
    /**
     * A life pickup at 5 lives turns into 25000 points instead, so this never rises above 5
     * through pickups.
     */
    private int lives; // lives left
    private boolean newHighscore; // a highscore has been achieved
    /**
     * gameOver adds every bonus to this total. drawHud therefore shows scoreBeforeBonus while the
     * game-over pause (state 2) runs.
     */
    private int score; // total score
    private int scoreBeforeBonus; // score before adding the bonuses
    /**
     * One point per kill made with anything other than a blast missile. updateWorld grants a
     * special missile once this reaches 10, and drawHud draws one dot per point until then.
     */
    private int adrenalineScore; // kills counted towards the special missile
    /**
     * Measured in gameTime. After a respawn, updateWorld moves it to the moment the ship
     * reappears, so the short shield counts from then.
     */
    private long shieldStartTime;
    /**
     * 15000 ms for a shield pickup and 3000 ms for the respawn shield. The shield warning skips
     * the 3000 ms case.
     */
    private long shieldDuration;
    private boolean playerHasShield;
    /**
     * Ranges from 0 to 2. The ship's speed on both axes is 128 + 27 * speedLevel, which gives 128,
     * 155 or 182.
     */
    public byte speedLevel;
    /**
     * Ranges from 1 to 4, set by the double, triple and quad fire pickups. A full reset starts at
     * 1, and each death lowers it by one down to 1.
     */
    public byte fireLevel;
    /**
     * -1 means no bonus weapon and 0 means a full one. Without a shield, a hit turns 0 into 1 or 2
     * and then into -1 instead of costing a life.
     */
    public byte bonusWeaponState; // -1 = none
    private boolean respawning; // currently respawning
    private long lifeLostTime; // time of last death
    private boolean blastPending; // the blast missile's hit triggers a radial blast
    /**
     * These input flags are set by the key handlers and the public methods, and are read by code
     * outside this file. resetPlayer and showNotify clear them so that no held key carries over.
     */
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean firePressed;
    public boolean altFirePressed;
    public boolean specFirePressed;
    /**
     * 1 is the homing missile, 2 the laser gun and 3 the electro line, following the messages
     * applyPickup shows. 0 means none.
     */
    public byte altWeapon = 0; // type of alt weapon
    /**
     * Reset to 5 by each alternate-fire pickup. drawHud prints it next to the weapon icon.
     */
    public byte altFireAmmo = 5; // amount of ammo left
    /**
     * 1 is the radial blast, 2 the horizontal and 3 the vertical, following drawBlastText's
     * captions. 0 means no missile is ready.
     */
    public byte specMissileType = 0;

    /**
     * Height in pixels of one background repeat. The scroll offset wraps by this amount.
     */
    private static final int TILE_SIZE = 512;
    /**
     * Fixed-point value. FixedMath.toInt turns it into pixels for the wrap test and for the tile
     * origin.
     */
    private int backgroundOffset;
    /**
     * Fixed-point scroll speed, multiplied by each frame's delta in milliseconds.
     */
    private int scrollRate;

    /**
     * Minimum gameTime gap between two runs of the level script in spawnWave. startLevel sets it
     * per level, and some scripts (meteor storms and levels 11 and 32) change it while they run.
     */
    private int spawnInterval = 1000;
    /**
     * startLevel sets this to -9999, so the first check after the intro passes at once. spawnWave
     * sets it to gameTime after every full script tick.
     */
    private long lastSpawnCheckTime;
    /**
     * General counter of the level scripts, with a different meaning per level: which side to
     * spawn from, how many waves or units have spawned, or whether a guard exists. startLevel
     * resets it to 0.
     */
    private int spawnPhase;
    /**
     * Second per-level flag: whether enemies spawned since the last pause on level 32, or whether
     * the right guard exists on level 34. startLevel resets it to 0.
     */
    private int flagPhase;

    // pickup and extra enemy spawning
    private int pickupSpawnInterval = 10000;
    /**
     * Base time for the pickup timer. The first pickup comes pickupSpawnInterval ms after the
     * intro ends.
     */
    private long lastPickupSpawnTime;
    private int powerupSpawnDelay; // delay of the pending powerup after level start
    private byte pendingPowerupType; // powerup spawned once per level
    /**
     * 0 disables the crossing alien ship. Otherwise one is spawned whenever this many ms pass
     * after the last one.
     */
    private int bonusShipDelay;
    private long lastBonusShipTime;
    /**
     * 0 means no meteor rain. It is set only for levels 22 and 25, and becomes shorter as
     * invasions are destroyed.
     */
    private int rainSpawnDelay; // meteor rain
    private long lastRainTime;
    /**
     * Period between bomber rolls. Each time it elapses, a bomber appears when a 1-to-100 roll is
     * below specialChance.
     */
    private int specialSpawnDelay;
    private long lastSpecialTime;
    private int specialChance; // percentage
    private byte fullAchievementStreak; // levels in a row finished perfectly without a death

    // levels
    public int level;
    /**
     * startLevel sets it, and spawnWave moves it again when the intro ends. Script intervals
     * therefore count from the end of the intro.
     */
    private long levelStartTime;
    private byte deathCount; // per level
    /**
     * Counts enemies acquired this level, except meteors and magma. startLevel compares it with
     * levelEnemiesKilled to rate the level.
     */
    private short levelEnemiesSpawned;
    private short levelEnemiesKilled;
    /**
     * Only enemy types 4 to 11. Levels 17 and 31 end after 20 of them have been killed.
     */
    private short smallEnemiesSpawned;
    private short smallEnemiesKilled;
    /**
     * Public so the shooting code elsewhere can count shots. On meteor levels the rating uses
     * bonusShotsHit divided by this count.
     */
    public short bonusShotsFired;
    private short bonusShotsHit;
    /**
     * Step counter of the current level script. startLevel starts it at 1, and the scripts move it
     * through waves, pauses and end checks.
     */
    private byte stagePhase;
    private long stageStartTime;
    /**
     * True for introDuration ms after startLevel. During that time spawnWave only shows the level
     * message and spawns nothing else.
     */
    private boolean levelIntro;
    private int introDuration = 2000;
    private long introStartTime;
    /**
     * Keeps the intro message from being re-triggered on every frame of the intro.
     */
    private boolean levelMessageShown;
    private short perfectBonusCount; // completed formations
    private byte perfectStreak; // kills in the current formation
    /**
     * Set while formations of five are launched on levels 3, 13, 23 and 33. onEnemyKilled then
     * adds an extra 1000 to the formation bonus.
     */
    public boolean bonusSpawning;

    // constructor
    public GameplayCanvas() {
        // Passing false to GameCanvas keeps ordinary key events, so keyPressed and keyReleased
        // still receive the game keys.
        super(false);

        // set instance
        instance = this;

        // cache the MIDlet
        commander = SpaceFalconCommander.getMIDlet();

        // Uses the MIDlet's shared bitmap font for every text on the canvas.
        font = SpaceFalconCommander.getMIDlet().getDefaultBitmapFont();

        // initialize the background scrolling rate
        scrollRate = FixedMath.toFixed(20);
    }

    // singleton - grab instance
    public static final GameplayCanvas getInstance() {
        // Returns whatever the constructor last stored, or null if no canvas exists yet.
        return instance;
    }

    // main game loop
    public final void run() {
        // Compared with gameThread on each pass. A loop whose thread is no longer the registered
        // one ends, so after hideNotify and showNotify only the newest thread keeps running.
        Thread self = Thread.currentThread();

        while (running && (self == gameThread)) {
            long frameMark = System.currentTimeMillis();

            // Read again every pass, so layout and spawn positions follow a change in the canvas
            // size.
            updateScreenSize();

            // Idle state: the rest of the pass, including drawing and the frame wait, is skipped.
            if (gameState == 0) {
                continue;
            }

            // Game over: the GAME OVER frame keeps being drawn for 3000 ms of gameTime. Then comes
            // the bonus screen, or the demo screen when the level is -999. The state change takes
            // effect on the next pass.
            if (gameState == 2) {
                // game over: pause for 3 seconds
                if (gameTime - stateStartTime > 3000L) {
                    // Restarts the state timer so the next state measures its own duration.
                    stateStartTime = gameTime;
                    if (level == -999) {
                        gameState = 4;
                        continue;
                    }
                    gameState = 3;
                    continue;
                }
            } else if (gameState == 3) {
                // bonus screen: return to the menu after 6 seconds
                if (gameTime - stateStartTime > 6000L) {
                    // Bonus screen finished after 6000 ms. The game goes back to menu music and
                    // then to highscore entry if gameOver found a new high score, otherwise to the
                    // main menu, and the loop ends.
                    SpaceFalconCommander.getMIDlet().playMenuMusic();
                    if (newHighscore) {
                        SpaceFalconCommander.getMIDlet().OnShowNewHighscore();
                    } else {
                        SpaceFalconCommander.getMIDlet().OnShowMainMenu();
                    }
                    running = false;
                    continue;
                }
            } else if (gameState == 4 && gameTime - stateStartTime > 15000L) {
                // demo screen
                stateStartTime = gameTime;
                // After 15 s on the demo end screen, the normal bonus screen follows.
                gameState = 3;
                continue;
            }

            // Only play and game over (states 1 and 2) run updateWorld, spawnWave and drawWorld.
            // Moving and drawing during game over keeps the scene alive behind the message, and
            // spawnWave itself does nothing outside state 1.
            if (gameState == 4) {
                drawDemoScreen();
            } else if (gameState != 3) {
                // The order matters: objects spawned by spawnWave are drawn at their start
                // position this frame and move from the next updateWorld.
                updateWorld();
                spawnWave();
                drawWorld();
            } else {
                drawBonusScreen();
            }

            // user requested exit
            if (quitRequested) {
                // A quit from any state leaves the same way the bonus screen does, choosing the
                // highscore screen only when gameOver set newHighscore.
                SpaceFalconCommander.getMIDlet().playMenuMusic();
                if (newHighscore) {
                    SpaceFalconCommander.getMIDlet().OnShowNewHighscore();
                } else {
                    SpaceFalconCommander.getMIDlet().OnShowMainMenu();
                }
                running = false;
            }

            // update fps
            if (System.currentTimeMillis() - fpsWindowStart > 1000L) {
                // Starts a new one-second window. Frames before it are discarded, not averaged.
                fpsWindowStart = System.currentTimeMillis();
                framesThisSecond = 0;
            } else {
                framesThisSecond++;
            }

            // Time spent on this frame's work. It decides how long to wait so that frames start
            // about 33 ms apart.
            long cycles = System.currentTimeMillis() - frameMark;

            // wait needs this object's monitor, hence the synchronized block. For example, 12 ms
            // of work leads to a 21 ms wait. A frame of 33 ms or more still waits 10 ms before the
            // next pass.
            try {
                synchronized (this) {
                    if (cycles < 33L) {
                        wait(33L - cycles);
                    } else {
                        wait(10L);
                    }
                }
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Advances one frame of play: it takes the elapsed time, scrolls the background, lets every
     * pooled object update itself and returns expired ones to their pools. It then runs the player
     * and shield timers and the collision pass.
     */
    private void updateWorld() {
        // the first frame only sets the time mark
        if (lastFrameTime == 0L) {
            lastFrameTime = System.currentTimeMillis();
            return;
        }

        int delta;
        // Caps the step at 200 ms so that a stall does not move objects through each other. A 500
        // ms pause advances the game by only 200 ms.
        if ((delta = (int) (System.currentTimeMillis() - lastFrameTime)) > 200) {
            delta = 200;
        }
        lastFrameTime = System.currentTimeMillis();
        // gameTime only grows by these clamped deltas. Every timer in this class therefore follows
        // game time, not the wall clock.
        gameTime += delta;

        // move scrolling background tile
        backgroundOffset += FixedMath.mul(scrollRate, delta);
        // Wraps the scroll. For example, with a height of 208, an offset passing 720 pixels drops
        // by 512, so drawTiles keeps drawing from a start inside the tile pattern.
        if (FixedMath.toInt(backgroundOffset) > TILE_SIZE + screenHeight) {
            backgroundOffset = FixedMath.toFixed(FixedMath.toInt(backgroundOffset) - TILE_SIZE);
        }

        // update explosions (2 lists)
        for (int e = 0; e < 2; e++) {
            GameObject exp = null;
            switch (e) {
                case 0:
                    exp = explosions.cursor;
                    break;
                case 1:
                    exp = bulletExplosions.cursor;
                    break;
                default:
                    break;
            }
            while (exp != null) {
                if (exp.update(delta)) {
                    exp = exp.next;
                    continue;
                }
                // The successor is saved before the release, so the walk continues through the
                // live list and not from the node just returned to the pool.
                GameObject next = exp.next;
                releaseExplosion((Explosion) exp);
                exp = next;
            }
        }

        // update pickups (10 lists)
        for (int pu = 0; pu < 10; pu++) {
            GameObject pck = null;
            switch (pu) {
                case 0:
                    pck = randomPickups.cursor;
                    break;
                case 1:
                    pck = shieldPickups.cursor;
                    break;
                case 2:
                    pck = lifePickups.cursor;
                    break;
                case 3:
                    pck = doubleFirePickups.cursor;
                    break;
                case 4:
                    pck = tripleFirePickups.cursor;
                    break;
                case 5:
                    pck = quadFirePickups.cursor;
                    break;
                case 6:
                    pck = altFirePickups.cursor;
                    break;
                case 7:
                    pck = pointPickups.cursor;
                    break;
                case 8:
                    pck = speedPickups.cursor;
                    break;
                case 9:
                    pck = bonusWeaponPickups.cursor;
                    break;
                default:
                    break;
            }
            while (pck != null) {
                if (pck.update(delta)) {
                    pck = pck.next;
                    continue;
                }
                GameObject next = pck.next;
                releasePickup((Pickup) pck);
                pck = next;
            }
        }

        // update player bullets (4 lists)
        for (int db = 0; db < 4; db++) {
            GameObject bul = null;
            switch (db) {
                case 0:
                    bul = playerBullets.cursor;
                    break;
                case 1:
                    bul = blastMissiles.cursor;
                    break;
                case 2:
                    bul = homingMissiles.cursor;
                    break;
                case 3:
                    bul = electroLines.cursor;
                    break;
                default:
                    break;
            }
            while (bul != null) {
                if (bul.update(delta)) {
                    bul = bul.next;
                    continue;
                }
                GameObject next = bul.next;
                releaseBullet((Entity) bul);
                bul = next;
            }
        }

        // update enemy bullets (10 lists)
        for (int eb = 0; eb < 10; eb++) {
            GameObject bul = null;
            switch (eb) {
                case 0:
                    bul = bulletsType4.cursor;
                    break;
                case 1:
                    bul = bulletsType5.cursor;
                    break;
                case 2:
                    bul = bulletsType6.cursor;
                    break;
                case 3:
                    bul = bulletsType7.cursor;
                    break;
                case 4:
                    bul = bulletsType8.cursor;
                    break;
                case 5:
                    bul = missilesType9.cursor;
                    break;
                case 6:
                    bul = missilesType10.cursor;
                    break;
                case 7:
                    bul = bulletsType11.cursor;
                    break;
                case 8:
                    bul = bossBullets.cursor;
                    break;
                case 9:
                    bul = bossMissiles.cursor;
                    break;
                default:
                    break;
            }
            while (bul != null) {
                if (bul.update(delta)) {
                    bul = bul.next;
                    continue;
                }
                GameObject next = bul.next;
                releaseBullet((Entity) bul);
                bul = next;
            }
        }

        // update all enemies (16 lists)
        for (int en = 0; en < 16; en++) {
            GameObject enm = null;
            switch (en) {
                case 0:
                    enm = meteors.cursor;
                    break;
                case 1:
                    enm = magmaEnemies.cursor;
                    break;
                case 2:
                    enm = alienShips.cursor;
                    break;
                case 3:
                    enm = bomberShips.cursor;
                    break;
                case 4:
                    enm = enemyTypeOne.cursor;
                    break;
                case 5:
                    enm = enemyTypeTwo.cursor;
                    break;
                case 6:
                    enm = enemyTypeThree.cursor;
                    break;
                case 7:
                    enm = enemyTypeFour.cursor;
                    break;
                case 8:
                    enm = enemyTypeFive.cursor;
                    break;
                case 9:
                    enm = enemyTypeSix.cursor;
                    break;
                case 10:
                    enm = enemyTypeSeven.cursor;
                    break;
                case 11:
                    enm = enemyTypeEight.cursor;
                    break;
                case 12:
                    enm = miniBossOne.cursor;
                    break;
                case 13:
                    enm = miniBossTwo.cursor;
                    break;
                case 14:
                    enm = miniBossThree.cursor;
                    break;
                case 15:
                    enm = bossShips.cursor;
                    break;
                default:
                    break;
            }
            while (enm != null) {
                if (enm.update(delta)) {
                    enm = enm.next;
                    continue;
                }
                GameObject next = enm.next;
                releaseEnemy((Enemy) enm);
                enm = next;
            }
        }

        // update player
        if (respawning) {
            // respawn player after 2 seconds
            if (lives > 0 && gameTime - lifeLostTime > 2000L) {
                // Respawn ends 2000 ms after the death as long as lives remain. The shield timer
                // restarts here, so the 3000 ms respawn shield counts from when the ship
                // reappears.
                respawning = false;
                shieldStartTime = gameTime;
            }
        } else {
            // While respawning, the ship is neither updated nor drawn.
            player.update(delta);
            if (playerHasShield) {
                // Only the shield's animation advances here. Its position is computed at draw
                // time.
                shieldSprite.update();

                // warn during the last 3 seconds of a shield
                if (shieldDuration != 3000L && shieldDuration - 3000L < gameTime - shieldStartTime) {
                    // Starting the warning resets its blink counter. Later frames keep it running,
                    // and once drawShieldWarning ends a cycle by clearing the flag, this branch
                    // restarts it, so the warning repeats until the shield is gone.
                    if (shieldWarningActive == 0) {
                        shieldWarningCount = 0;
                        shieldWarningTime = gameTime;
                    }
                    // Any non-zero value enables drawShieldWarning. The 3000 ms respawn shield is
                    // excluded by the test above, and a 15000 ms shield starts warning after 12000
                    // ms.
                    shieldWarningActive = 23;
                } else {
                    shieldWarningActive = 0;
                }

                // disable if past duration
                if (shieldDuration < gameTime - shieldStartTime) {
                    // The shield switches off on the first frame after its duration. The warning
                    // stops the frame after that, through the else branch.
                    playerHasShield = false;
                }
            } else {
                shieldWarningActive = 0;
            }
        }
        // Skipped while respawning, so during those 2000 ms no shot hits anything and nothing can
        // hit the ship.
        if (!respawning) {
            updateCollisions(delta);
        }

        // grant a special missile after 10 kills
        if (specMissileType == 0 && adrenalineScore >= 10) {
            // The caption's blink timer starts when the missile is granted, so drawBlastText shows
            // the name straight away.
            blastTextTime = gameTime;
            // Chooses one of the three special missiles. Nothing else is granted until
            // fireSpecialMissile sets the type back to 0 and clears adrenalineScore.
            specMissileType = (byte) GameUtils.randomInt(1, 3);
        }
    }

    /**
     * Paints a complete frame into the back buffer, from background to overlays, then flushes it.
     * Later layers cover earlier ones: pickups, enemies, shield and ship, explosions, enemy shots,
     * player shots, HUD, messages, level title and rating.
     */
    private void drawWorld() {
        // redraw the background
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Tiles start TILE_SIZE minus the offset from the top. As backgroundOffset grows, the
        // pattern moves down the screen.
        GameUtils.drawTiles(graphics, starfield, 0, TILE_SIZE - FixedMath.toInt(backgroundOffset), screenWidth, screenHeight);

        // draw pickups below enemies (10 lists)
        for (int pk = 0; pk < 10; pk++) {
            // Pickups are drawn first, so enemies and shots pass over them.
            GameObject pickup = null;
            switch (pk) {
                case 0:
                    pickup = randomPickups.cursor;
                    break;
                case 1:
                    pickup = shieldPickups.cursor;
                    break;
                case 2:
                    pickup = lifePickups.cursor;
                    break;
                case 3:
                    pickup = doubleFirePickups.cursor;
                    break;
                case 4:
                    pickup = tripleFirePickups.cursor;
                    break;
                case 5:
                    pickup = quadFirePickups.cursor;
                    break;
                case 6:
                    pickup = altFirePickups.cursor;
                    break;
                case 7:
                    pickup = pointPickups.cursor;
                    break;
                case 8:
                    pickup = speedPickups.cursor;
                    break;
                case 9:
                    pickup = bonusWeaponPickups.cursor;
                    break;
                default:
                    break;
            }
            for (; pickup != null; pickup = pickup.next) {
                pickup.draw(graphics);
            }
        }

        // draw all enemies (16 lists)
        for (int e = 0; e < 16; e++) {
            // Enemies are drawn above pickups but below the ship, explosions and every shot.
            GameObject enemy = null;
            switch (e) {
                case 0:
                    enemy = meteors.cursor;
                    break;
                case 1:
                    enemy = magmaEnemies.cursor;
                    break;
                case 2:
                    enemy = alienShips.cursor;
                    break;
                case 3:
                    enemy = bomberShips.cursor;
                    break;
                case 4:
                    enemy = enemyTypeOne.cursor;
                    break;
                case 5:
                    enemy = enemyTypeTwo.cursor;
                    break;
                case 6:
                    enemy = enemyTypeThree.cursor;
                    break;
                case 7:
                    enemy = enemyTypeFour.cursor;
                    break;
                case 8:
                    enemy = enemyTypeFive.cursor;
                    break;
                case 9:
                    enemy = enemyTypeSix.cursor;
                    break;
                case 10:
                    enemy = enemyTypeSeven.cursor;
                    break;
                case 11:
                    enemy = enemyTypeEight.cursor;
                    break;
                case 12:
                    enemy = miniBossOne.cursor;
                    break;
                case 13:
                    enemy = miniBossTwo.cursor;
                    break;
                case 14:
                    enemy = miniBossThree.cursor;
                    break;
                case 15:
                    enemy = bossShips.cursor;
                    break;
                default:
                    break;
            }
            for (; enemy != null; enemy = enemy.next) {
                enemy.draw(graphics);
            }
        }

        // While respawning, neither the ship nor its shield appears.
        if (!respawning) {
            if (playerHasShield) {
                // center shield on player
                int shieldX = player.getX() - (48 - player.width) / 2;
                // Centres the 48x48 shield on the ship. A 32x24 ship puts the shield 8 pixels to
                // its left and 12 pixels above it.
                int shieldY = player.getY() - (48 - player.height) / 2;

                // tilt shield according to player movement
                if (rightPressed && !leftPressed) {
                    // Shifts the shield 4 pixels in the direction of sideways movement. With both
                    // or neither key held, it stays centred.
                    shieldX += 4;
                } else if (leftPressed && !rightPressed) {
                    shieldX -= 4;
                }
                shieldSprite.draw(graphics, shieldX, shieldY);
            }
            player.draw(graphics);
        }

        // draw all explosions (2 lists)
        for (int ex = 0; ex < 2; ex++) {
            // Explosions are drawn after the ship, so a blast on the ship covers it.
            GameObject exp = null;
            switch (ex) {
                case 0:
                    exp = explosions.cursor;
                    break;
                case 1:
                    exp = bulletExplosions.cursor;
                    break;
                default:
                    break;
            }
            for (; exp != null; exp = exp.next) {
                exp.draw(graphics);
            }
        }

        // draw enemy bullets (10 lists)
        for (int eb = 0; eb < 10; eb++) {
            // Enemy shots are drawn after explosions, so a shot never hides behind a blast.
            GameObject bul = null;
            switch (eb) {
                case 0:
                    bul = bulletsType4.cursor;
                    break;
                case 1:
                    bul = bulletsType5.cursor;
                    break;
                case 2:
                    bul = bulletsType6.cursor;
                    break;
                case 3:
                    bul = bulletsType7.cursor;
                    break;
                case 4:
                    bul = bulletsType8.cursor;
                    break;
                case 5:
                    bul = missilesType9.cursor;
                    break;
                case 6:
                    bul = missilesType10.cursor;
                    break;
                case 7:
                    bul = bulletsType11.cursor;
                    break;
                case 8:
                    bul = bossBullets.cursor;
                    break;
                case 9:
                    bul = bossMissiles.cursor;
                    break;
                default:
                    break;
            }
            for (; bul != null; bul = bul.next) {
                bul.draw(graphics);
            }
        }

        // draw player bullets (4 lists)
        for (int pb = 0; pb < 4; pb++) {
            // Player shots come last among the game objects, on top of everything but the HUD and
            // the texts.
            GameObject bul = null;
            switch (pb) {
                case 0:
                    bul = playerBullets.cursor;
                    break;
                case 1:
                    bul = blastMissiles.cursor;
                    break;
                case 2:
                    bul = homingMissiles.cursor;
                    break;
                case 3:
                    bul = electroLines.cursor;
                    break;
                default:
                    break;
            }
            for (; bul != null; bul = bul.next) {
                bul.draw(graphics);
            }
        }

        // HUD and overlays are painted last, so no game object covers them.
        drawHud();
        drawMessage();
        drawBlastText();
        drawShieldWarning();

        // level title
        if (gameTime - levelTitleTime < 3000L) {
            // levelTitleTime is the level start plus 1000, so gameTime minus it is negative at
            // first. The title therefore shows from the level start until 4000 ms later.
            String levelTitle;
            if (level == -2) {
                levelTitle = "BONUS LEVEL 1";
            } else if (level == -4) {
                levelTitle = "BONUS LEVEL 2";
            } else if (level == -6) {
                levelTitle = "BONUS LEVEL 3";
            } else if (level == -8) {
                levelTitle = "BONUS LEVEL 4";
            } else if (level == -1) {
                levelTitle = "BOSS LEVEL 1";
            } else if (level == -3) {
                levelTitle = "BOSS LEVEL 2";
            } else if (level == -5) {
                levelTitle = "BOSS LEVEL 3";
            } else if (level == -7) {
                levelTitle = "BOSS LEVEL 4";
            } else if (level == -99) {
                levelTitle = "WELL DONE COMMANDER!";
            } else {
                levelTitle = "LEVEL " + level;
            }
            // The demo-end marker level draws no title.
            if (level != -999) {
                int textX = (screenWidth - font.measureText(levelTitle)) / 2;
                int textY = screenHeight / 2 + 10;
                font.drawText(graphics, levelTitle, textX, textY);
            }
        }

        // achievement
        if (achievementType != 0 && gameTime - achievementTime < 3000L) {
            // The rating of the level just finished, set in startLevel. The second line states the
            // points that startLevel has already added.
            String firstLine = "";
            String secondLine = "";
            switch (achievementType) {
                case 1:
                    firstLine = "INSUFFICIENT ACHIEVEMENT";
                    if (lives > 0) {
                        // When no lives remain after an insufficient rating, the second line reads
                        // SORRY instead of TRY AGAIN.
                        secondLine = "TRY AGAIN";
                        break;
                    }
                    secondLine = "SORRY";
                    break;
                case 2:
                    firstLine = "GOOD ACHIEVEMENT";
                    secondLine = "+1000 POINTS";
                    break;
                case 3:
                    firstLine = "RESPECTABLE ACHIEVEMENT";
                    secondLine = "+2000 POINTS";
                    break;
                case 4:
                    firstLine = "EXCELLENT ACHIEVEMENT";
                    secondLine = "+3000 POINTS";
                    break;
                case 5:
                    firstLine = "PERFECT ACHIEVEMENT";
                    secondLine = "+4000 POINTS";
                    break;
                case 6:
                    firstLine = "COMMANDER'S ACHIEVEMENT";
                    secondLine = "+5000 POINTS";
                    break;
                case 7:
                    firstLine = "SPACEKNIGHT'S ACHIEVEMENT";
                    secondLine = "+10000 POINTS";
                    break;
                case 8:
                    firstLine = "SPACELORD'S ACHIEVEMENT";
                    secondLine = "+25000 POINTS";
                    break;
                case 9:
                    firstLine = "SPACEMASTER'S ACHIEVEMENT";
                    secondLine = "+50000 POINTS";
                    break;
                case 10:
                    firstLine = "GRANDMASTER'S ACHIEVEMENT";
                    secondLine = "+100000 POINTS";
                    break;
                default:
                    break;
            }
            // Centres each line. For example, with a 176-pixel screen and text 120 pixels wide,
            // the text starts at x 28.
            int textX = (screenWidth - font.measureText(firstLine)) / 2;
            int textY = screenHeight / 4;
            font.drawText(graphics, firstLine, textX, textY);
            int secondX = (screenWidth - font.measureText(secondLine)) / 2;
            int secondY = screenHeight / 4 + 10;
            font.drawText(graphics, secondLine, secondX, secondY);
        }

        // Shows the finished back buffer at once, so a partly drawn frame is never visible.
        flushGraphics();
    }

    // bonus points screen after game over
    private void drawBonusScreen() {
        // the first frame only sets the time mark
        if (lastFrameTime == 0L) {
            // Same first-frame rule as updateWorld: the first call only sets the time mark.
            lastFrameTime = System.currentTimeMillis();
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Unlike updateWorld, this delta is not capped at 200 ms. Only the background scroll and
        // gameTime use it.
        int delta = (int) (System.currentTimeMillis() - lastFrameTime);
        lastFrameTime = System.currentTimeMillis();
        gameTime += delta;

        backgroundOffset += FixedMath.mul(scrollRate, delta);
        if (FixedMath.toInt(backgroundOffset) > TILE_SIZE + screenHeight) {
            backgroundOffset = FixedMath.toFixed(FixedMath.toInt(backgroundOffset) - TILE_SIZE);
        }
        GameUtils.drawTiles(graphics, starfield, 0, TILE_SIZE - FixedMath.toInt(backgroundOffset), screenWidth, screenHeight);

        // upper information bar
        int adjustment = 0;
        // Draws the bar in 15-pixel tiles from x 0 until the screen width is covered. The do-while
        // draws at least one tile.
        do {
            infoBarBackground.draw(graphics, adjustment, 0);
            adjustment += 15;
        } while (adjustment < screenWidth);

        int textX = (screenWidth - font.measureText("GAME BONUSES")) / 2;
        font.drawText(graphics, "GAME BONUSES", textX, 3);

        // The table starts a quarter of the way down, with 10-pixel line spacing.
        int lowerTextLine = screenHeight / 4;
        font.drawText(graphics, "--------- BONUS POINTS --------", 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "KILL PERCENTAGE", 5, lowerTextLine);
        font.drawTextRightAligned(graphics, Integer.toString(killPercentage) + " x 100", screenWidth - 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "PERFECTS", 5, lowerTextLine);
        font.drawTextRightAligned(graphics, Integer.toString(perfects) + " x 1000", screenWidth - 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "SPECIAL ACHIEVEMENTS", 5, lowerTextLine);
        font.drawTextRightAligned(graphics, Integer.toString(specialAchievements) + " x 10000", screenWidth - 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "INVASIONS DESTROYED", 5, lowerTextLine);
        font.drawTextRightAligned(graphics, Integer.toString(invasionsDestroyed) + " x 100000", screenWidth - 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "-----------------------------", 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "SUM BONUS POINTS", 5, lowerTextLine);
        // The same formula gameOver uses. For example, 80 percent, 3 perfects, 1 special
        // achievement and no invasions give 8000 + 3000 + 10000 = 21000.
        font.drawNumberRightAligned(graphics, killPercentage * 100 + perfects * 1000 + specialAchievements * 10000 + invasionsDestroyed * 100000, screenWidth - 5, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "TOTAL SCORE", 5, lowerTextLine);
        // score already contains the bonuses added in gameOver, so this shows the final total.
        font.drawNumberRightAligned(graphics, score, screenWidth - 5, lowerTextLine);

        flushGraphics();
    }

    // end screen of the demo version
    private void drawDemoScreen() {
        // the first frame only sets the time mark
        if (lastFrameTime == 0L) {
            // First-frame rule as in the other screens: only the time mark is set.
            lastFrameTime = System.currentTimeMillis();
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        int delta = (int) (System.currentTimeMillis() - lastFrameTime);
        lastFrameTime = System.currentTimeMillis();
        gameTime += delta;

        backgroundOffset += FixedMath.mul(scrollRate, delta);
        if (FixedMath.toInt(backgroundOffset) > TILE_SIZE + screenHeight) {
            backgroundOffset = FixedMath.toFixed(FixedMath.toInt(backgroundOffset) - TILE_SIZE);
        }
        GameUtils.drawTiles(graphics, starfield, 0, TILE_SIZE - FixedMath.toInt(backgroundOffset), screenWidth, screenHeight);

        // upper information bar
        int adjustment = 0;
        do {
            infoBarBackground.draw(graphics, adjustment, 0);
            adjustment += 15;
        } while (adjustment < screenWidth);

        int textX = (screenWidth - font.measureText("DEMO")) / 2;
        font.drawText(graphics, "DEMO", textX, 3);

        // Lines are 10 pixels apart, with 20-pixel gaps between groups, starting 10 pixels above a
        // quarter of the height.
        int lowerTextLine = screenHeight / 4 - 10;
        font.drawText(graphics, "-----------------------------", 5, lowerTextLine);

        textX = (screenWidth - font.measureText("THANK YOU FOR")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "THANK YOU FOR", textX, lowerTextLine);

        textX = (screenWidth - font.measureText("PLAYING THE DEMO!")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "PLAYING THE DEMO!", textX, lowerTextLine);

        textX = (screenWidth - font.measureText("The full game contains")) / 2;
        lowerTextLine += 20;
        font.drawText(graphics, "The full game contains", textX, lowerTextLine);

        textX = (screenWidth - font.measureText("48 levels")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "48 levels", textX, lowerTextLine);

        textX = (screenWidth - font.measureText("4 bosses")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "4 bosses", textX, lowerTextLine);

        textX = (screenWidth - font.measureText("and unlimited invasions!")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "and unlimited invasions!", textX, lowerTextLine);

        lowerTextLine += 10;
        font.drawText(graphics, "-----------------------------", 5, lowerTextLine);

        textX = (screenWidth - font.measureText("GET THE FULL GAME FROM")) / 2;
        lowerTextLine += 20;
        font.drawText(graphics, "GET THE FULL GAME FROM", textX, lowerTextLine);

        textX = (getWidth() - font.measureText("www.game-studio.example")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "www.game-studio.example", textX, lowerTextLine);

        textX = (getWidth() - font.measureText("or")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "or", textX, lowerTextLine);

        textX = (getWidth() - font.measureText("wap.game-studio.example")) / 2;
        lowerTextLine += 10;
        font.drawText(graphics, "wap.game-studio.example", textX, lowerTextLine);

        flushGraphics();
    }

    /**
     * Draws the top bar with lives, score and alternate weapon. Below it, a row of dots shows
     * either the adrenaline count or, on boss levels, the boss's remaining hit points.
     */
    private void drawHud() {
        // upper information bar
        int adjustment = 0;
        do {
            infoBarBackground.draw(graphics, adjustment, 0);
            adjustment += 15;
        } while (adjustment < screenWidth);

        // draw lives
        int currentXpos = 1;
        // Frame 0 is the life icon. The same sprite is set to other frames for the weapon icon
        // further down.
        lifeIcon.frame = 0;
        for (int i = 0; i < lives; i++) {
            lifeIcon.draw(graphics, currentXpos, 0);
            // Icons sit 13 pixels apart from x 1, so 5 lives take up to about x 66.
            currentXpos += 13;
        }

        // draw score
        int scoreX = screenWidth - 2;
        // During the game-over pause the HUD shows the score before the bonuses. The full total
        // appears only on the bonus screen.
        if (gameState == 2) {
            font.drawNumberRightAligned(graphics, scoreBeforeBonus, scoreX, 3);
        } else {
            font.drawNumberRightAligned(graphics, score, scoreX, 3);
        }

        // draw alt weapon and its ammo
        if (altWeapon != 0) {
            // Weapons 1 to 3 map straight to icon frames 1 to 3. Any other value keeps the
            // previous frame.
            switch (altWeapon) {
                case 1:
                    lifeIcon.frame = 1;
                    break;
                case 2:
                    lifeIcon.frame = 2;
                    break;
                case 3:
                    lifeIcon.frame = 3;
                    break;
                default:
                    break;
            }
            // The weapon icon sits at a fixed x of 79, with its ammo count at 95.
            lifeIcon.draw(graphics, 79, 0);
            font.drawNumber(graphics, altFireAmmo, 95, 3);
        }

        // draw adrenaline bars, or boss hitpoints in boss levels
        if (level != -1 && level != -3 && level != -5 && level != -7) {
            // Adrenaline dots show only while no special missile is ready. Once one is granted,
            // drawBlastText's caption takes this spot. Non-boss levels return here.
            if (specMissileType == 0) {
                // The row sits just below the 15-pixel bar. The dots are offset by one pixel
                // inside the label.
                int lowerTextLine = infoBarHeight();
                infoBarLabel.draw(graphics, 0, lowerTextLine);
                infoBarIndicator.frame = 0;
                lowerTextLine++;
                // One dot every 5 pixels from x 2 per adrenaline point, up to 10 dots before a
                // missile is granted.
                for (int i = 0; i < adrenalineScore; i++) {
                    infoBarIndicator.draw(graphics, 2 + 5 * i, lowerTextLine);
                }
            }
            return;
        }
        // Boss levels only. Without a boss on screen, the row is left out.
        Enemy boss;
        if ((boss = (Enemy) bossShips.cursor) != null) {
            int lowerTextLine = infoBarHeight();
            infoBarLabel.draw(graphics, 0, lowerTextLine);
            infoBarIndicator.frame = 1;
            lowerTextLine++;
            // Dots are the hit-point fraction times 10, plus one, capped at 10. A boss at full hit
            // points gives 10 + 1, which is capped back to 10.
            int bars = FixedMath.toInt(FixedMath.div(FixedMath.mulLong(boss.hp, FixedMath.toFixed(10)), boss.maxHp));
            if (++bars > 10) {
                bars = 10;
            }
            for (int i = 0; i < bars; i++) {
                infoBarIndicator.draw(graphics, 2 + 5 * i, lowerTextLine);
            }
        }
    }

    /**
     * Draws the current message centred on the screen. Every message except GAME OVER blinks in
     * 300 ms phases and expires after seven phases.
     */
    private void drawMessage() {
        if (messageType == 0) {
            return;
        }

        // blinking text, except game over
        if (messageType != 1) {
            // Counts 300 ms phases. The message is visible in phases 0, 2, 4 and 6 and is cleared
            // once the count passes 6, so it lasts a little over 2.1 s.
            if (messageDuration < gameTime - messageStartTime) {
                messageFrames++;
                messageStartTime = gameTime;
            }
            if (messageFrames > 6) {
                messageType = 0;
                return;
            }
            if (messageFrames % 2 != 0) {
                return;
            }
        }

        // center text horizontally and vertically
        int textX = (screenWidth - font.measureText(messageText)) / 2;
        // Vertically the text sits at mid-height. The shield warning is drawn 30 pixels lower, so
        // both can appear at once.
        int textY = screenHeight / 2;
        font.drawText(graphics, messageText, textX, textY);
    }

    /**
     * Chooses the fixed text for the message type and restarts the blink cycle. Any new message
     * replaces the one on screen. prefix and suffix must not be null, since their lengths are
     * read.
     */
    public final void showMessage(byte messageType, String prefix, String suffix) {
        // these messages do not restart while already shown
        if (this.messageType == messageType && (messageType == 13 || messageType == 14)) {
            // Re-sending message 13 or 14 while it is shown leaves its blink cycle running, so
            // repeated presses do not restart it.
            return;
        }
        // Every other call restarts the cycle from phase 0, even with the same type and text.
        this.messageType = messageType;
        messageFrames = 0;
        messageStartTime = gameTime;

        String text = null;
        StringBuffer sb = new StringBuffer();
        switch (this.messageType) {
            case 1:
                text = "GAME OVER";
                break;
            case 2:
                text = "SHIELD";
                break;
            case 3:
                text = "BONUS LIFE";
                break;
            case 4:
                text = "DOUBLE FIRE";
                break;
            case 5:
                text = "TRIPLE FIRE";
                break;
            case 6:
                text = "QUAD FIRE";
                break;
            case 7:
                text = "BONUS POINTS";
                break;
            case 8:
                text = "BONUS SPEED";
                break;
            case 9:
                text = "BONUS WEAPON";
                break;
            case 10:
                text = "HOMING MISSILE";
                break;
            case 11:
                text = "LASER GUN";
                break;
            case 12:
                text = "ELECTRO LINE";
                break;
            case 13:
                text = "NO ALTERNATE WEAPON";
                break;
            case 14:
                text = "NO SPECIAL WEAPON";
                break;
            case 15:
                text = "WARNING! INCOMING ALIEN SHIPS!";
                break;
            case 16:
                text = "WARNING! METEORSTORM!";
                break;
            case 17:
                text = "JUST WARMING UP";
                break;
            case 18:
                text = "ARE YOU READY?";
                break;
            case 19:
                text = "GETTING A BIT WARMER";
                break;
            case 20:
                text = "KAMIKAZE";
                break;
            case 21:
                text = "SPACE INVADERS ARE BACK!";
                break;
            case 22:
                text = "DEJA VU...";
                break;
            case 24:
                text = "PREPARE FOR THE NEXT INVASION";
                break;
            default:
                break;
        }

        // Empty parts add no extra space. For example, type 7 with prefix +500 gives "+500 BONUS
        // POINTS".
        if (prefix.length() != 0) {
            sb.append(prefix);
            sb.append(" ");
        }
        sb.append(text);
        if (suffix.length() != 0) {
            sb.append(" ");
            sb.append(suffix);
        }
        // Built once here, so drawMessage only measures and draws it on each frame.
        messageText = sb.toString();
    }

    // blinking caption of the available special missile
    private void drawBlastText() {
        // Blinks the name of the ready special missile under the info bar in a 600 ms cycle.
        if (specMissileType == 0) {
            return;
        }
        // After 600 ms the cycle restarts. That frame draws nothing.
        if (messageDuration * 2 < gameTime - blastTextTime) {
            blastTextTime = gameTime;
            return;
        }
        // Visible during the first 300 ms of each cycle and hidden during the second.
        if (messageDuration >= gameTime - blastTextTime) {
            int textY = infoBarHeight() + 2;
            String caption = null;
            switch (specMissileType) {
                case 1:
                    caption = "RADIAL BLAST";
                    break;
                case 2:
                    caption = "HORIZONTAL BLAST";
                    break;
                case 3:
                    caption = "VERTICAL BLAST";
                    break;
                default:
                    break;
            }
            font.drawText(graphics, caption, 2, textY);
        }
    }

    /**
     * Draws the low-shield warning with the same seven-phase blink as drawMessage. The flag from
     * updateWorld turns it on, and updateWorld restarts it after each cycle.
     */
    private void drawShieldWarning() {
        if (shieldWarningActive == 0) {
            return;
        }

        // blinking text
        if (messageType != 1) {
            // Hidden altogether while GAME OVER is showing.
            if (shieldWarningInterval < gameTime - shieldWarningTime) {
                shieldWarningCount++;
                shieldWarningTime = gameTime;
            }
            if (shieldWarningCount > 6) {
                shieldWarningActive = 0;
                return;
            }
            if (shieldWarningCount % 2 != 0) {
                return;
            }
            // Placed 30 pixels below the message line, so the two never overlap.
            int textX = (screenWidth - font.measureText("SHIELD LEVEL LOW!")) / 2;
            int textY = screenHeight / 2 + 30;
            font.drawText(graphics, "SHIELD LEVEL LOW!", textX, textY);
        }
    }

    // level scripts: spawns pickups and enemies
    private final void spawnWave() {
        // The level scripts only run during play, not during game-over or the tally screens.
        if (gameState != 1) {
            return;
        }

        // dt limits how often the per-level script runs. interval is the time since the intro
        // ended and drives every timeline below.
        long dt = gameTime - lastSpawnCheckTime;
        long interval = gameTime - levelStartTime;

        // During the intro nothing is spawned. Its end resets the level start and the pickup,
        // bonus-ship and meteor-rain timers, so they all count from the same moment.
        if (levelIntro) {
            // intro finished, the level starts
            if (introDuration < gameTime - introStartTime) {
                levelIntro = false;
                levelStartTime = gameTime;
                lastPickupSpawnTime = levelStartTime;
                lastBonusShipTime = levelStartTime;
                lastRainTime = levelStartTime;
                return;
            }

            // display level message
            if (!levelMessageShown) {
                // Shows the level's intro message once. Level 11 instead drops a bonus-weapon
                // pickup from the top, and levels not listed show only the title.
                switch (level) {
                    case -8:
                    case -6:
                    case -4:
                    case -2:
                        showMessage((byte) 15, "", "");
                        levelMessageShown = true;
                        return;
                    case 1:
                        showMessage((byte) 17, "", "");
                        levelMessageShown = true;
                        return;
                    case 2:
                        showMessage((byte) 18, "", "");
                        levelMessageShown = true;
                        return;
                    case 3:
                    case 13:
                    case 23:
                    case 33:
                        showMessage((byte) 20, "", "");
                        // The formation levels reset the formation bonus here, so onEnemyKilled's
                        // rising bonus starts again at 1000.
                        perfectBonusCount = 0;
                        perfectStreak = 0;
                        levelMessageShown = true;
                        return;
                    case 5:
                        showMessage((byte) 19, "", "");
                        levelMessageShown = true;
                        return;
                    case 6:
                    case 16:
                    case 26:
                    case 36:
                        showMessage((byte) 16, "", "");
                        levelMessageShown = true;
                        return;
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                        showMessage((byte) 21, "", "");
                        levelMessageShown = true;
                        return;
                    case 11: {
                        Pickup reward = acquirePickup(11);
                        reward.setX(GameUtils.randomInt(0, screenWidth - reward.width));
                        reward.setY(0);
                        levelMessageShown = true;
                        return;
                    }
                    case 15:
                    case 35:
                        showMessage((byte) 22, "", "");
                        levelMessageShown = true;
                        break;
                    default:
                        break;
                }
            }
            return;
        }

        // regular pickups
        if (pickupSpawnInterval < gameTime - lastPickupSpawnTime) {
            // Regular pickups drop once per pickupSpawnInterval. They fall from a random x at the
            // top of the screen.
            lastPickupSpawnTime = gameTime;
            Pickup pickup = null;
            // The first level and the invasion levels (1, 10, 20, 30 and 40) get no regular
            // pickups.
            switch (level) {
                case 1:
                case 10:
                case 20:
                case 30:
                case 40:
                    break;
                // Level 2 chooses evenly among a shield, double fire and an alternate weapon.
                case 2: {
                    int kind;
                    if ((kind = GameUtils.randomInt(1, 3)) == 1) {
                        pickup = acquirePickup(2);
                        break;
                    }
                    if (kind == 2) {
                        pickup = acquirePickup(4);
                        break;
                    }
                    if (kind == 3) {
                        pickup = acquirePickup(7);
                    }
                    break;
                }
                case 6:
                case 16:
                case 26:
                case 36: {
                    int pointsChance;
                    // Meteor levels mostly drop bonus points, otherwise a life. The points chance
                    // is 80 plus 5 per invasion, capped at 99: after 2 invasions it is 90.
                    if ((pointsChance = 80 + invasionsDestroyed * 5) >= 100) {
                        pointsChance = 99;
                    }
                    if (GameUtils.randomInt(1, 100) < pointsChance) {
                        pickup = acquirePickup(8);
                        break;
                    }
                    pickup = acquirePickup(3);
                    break;
                }
                default: {
                    int kind;
                    // Later levels draw from a wider range of kinds, which brings in more pickup
                    // types.
                    if (level < 10) {
                        kind = GameUtils.randomInt(0, 4);
                    } else if (level < 16) {
                        kind = GameUtils.randomInt(0, 5);
                    } else if (level < 20) {
                        kind = GameUtils.randomInt(0, 6);
                    } else if (level < 26) {
                        kind = GameUtils.randomInt(0, 10);
                    } else if (level < 30) {
                        kind = GameUtils.randomInt(0, 11);
                    } else if (level < 37) {
                        kind = GameUtils.randomInt(0, 12);
                    } else {
                        kind = GameUtils.randomInt(0, 13);
                    }
                    // Maps the drawn kind to a pickup type. Kinds 0 and 3 both give the alternate
                    // weapon. On level 5 the draw runs from 0 to 4, so 0 gives an alternate
                    // weapon, 1 a shield, 2 double fire, 3 an alternate weapon and 4 bonus points.
                    if (kind == 1) {
                        pickup = acquirePickup(2);
                    } else if (kind == 2 || kind == 9) {
                        pickup = acquirePickup(4);
                    } else if (kind == 3 || kind == 0) {
                        pickup = acquirePickup(7);
                    } else if (kind == 4) {
                        pickup = acquirePickup(8);
                    } else if (kind == 5 || kind == 10) {
                        pickup = acquirePickup(5);
                    } else if (kind == 6) {
                        pickup = acquirePickup(9);
                    } else if (kind == 7) {
                        pickup = acquirePickup(1);
                    } else if (kind == 8) {
                        pickup = acquirePickup(3);
                    } else if (kind == 11 || kind == 13) {
                        pickup = acquirePickup(6);
                    } else if (kind == 12) {
                        pickup = acquirePickup(11);
                    }
                    break;
                }
            }
            // The pickup is null on levels without pickups, and then nothing is placed.
            if (pickup != null) {
                pickup.setX(GameUtils.randomInt(0, screenWidth - pickup.width));
                pickup.setY(0);
            }
        }

        // powerup granted once per level
        if (pendingPowerupType != 0 && powerupSpawnDelay < interval) {
            // The once-per-level powerup from startLevel drops after its delay and is then
            // cleared, so it appears only once.
            Pickup pickup = acquirePickup(pendingPowerupType);
            pickup.setX(GameUtils.randomInt(0, screenWidth - pickup.width));
            pickup.setY(0);
            pendingPowerupType = 0;
        }

        // alien ship crossing the screen
        if (bonusShipDelay > 0 && bonusShipDelay < gameTime - lastBonusShipTime) {
            // The crossing alien ship enters just left of the screen, in a band one to three ship
            // heights below the top of the bar area.
            Enemy ship = acquireEnemy(2);
            ship.setX(-ship.width);
            ship.setY(GameUtils.randomInt(infoBarHeight(), infoBarHeight() + ship.height * 2));
            ship.setBehavior((byte) 1);
            lastBonusShipTime = gameTime;
        }

        // meteor rain
        if (rainSpawnDelay > 0 && rainSpawnDelay < gameTime - lastRainTime) {
            // A rain meteor falls straight down at a random speed from 70 to 100.
            Enemy meteor = acquireEnemy(0);
            meteor.setX(GameUtils.randomInt(0, screenWidth - meteor.width));
            meteor.setY(0);
            meteor.setBehavior((byte) 1);
            meteor.setVelocity(0, GameUtils.randomInt(70, 100));
            lastRainTime = gameTime;
        }

        // bomber by chance
        if (specialSpawnDelay > 0 && specialSpawnDelay < gameTime - lastSpecialTime) {
            // After each period the bomber roll is made once, and the timer restarts whether or
            // not a bomber came.
            if (GameUtils.randomInt(1, 100) < specialChance) {
                Enemy bomber = acquireEnemy(3);
                bomber.maxHits = 6;
                bomber.setBehavior((byte) 3);
                // Sideways drift of 27 up to 47 plus the number of destroyed invasions, in a
                // random direction. The main-axis speed is 47.
                int drift = GameUtils.randomInt(27, 47 + invasionsDestroyed);
                if (GameUtils.randomInt(1, 100) > 50) {
                    drift = -drift;
                }
                // Chooses the entry side: from the left, from the top or from the right. The two
                // side entries keep to the upper third of the screen.
                switch (GameUtils.randomInt(1, 3)) {
                    case 1:
                        bomber.setX(-bomber.width);
                        bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                        bomber.setVelocity(47, drift);
                        break;
                    case 2:
                        bomber.setX(GameUtils.randomInt(0, screenWidth - bomber.width));
                        bomber.setY(0);
                        bomber.setVelocity(drift, 47);
                        break;
                    case 3:
                        bomber.setX(screenWidth);
                        bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                        bomber.setVelocity(-47, drift);
                        break;
                    default:
                        break;
                }
            }
            lastSpecialTime = gameTime;
        }

        // Everything above runs on every frame. The per-level script below runs only once
        // spawnInterval has passed since its last run.
        if (dt < spawnInterval) {
            return;
        }

        Enemy enemy = null;
        switch (level) {
            // Interlude after an invasion: the message shows once, and after 5 s startLevel moves
            // on to level 1.
            case -99:
                if (interval > 5000L) {
                    startLevel(false);
                    break;
                }
                if (spawnPhase == 0) {
                    showMessage((byte) 24, "", "");
                    spawnPhase = 1;
                }
                break;
            case -8:
            case -6:
            case -4:
            case -2:
                // Bonus levels send alien ships across the upper half for 35 s. Once the last ship
                // has gone, the next level starts.
                if (interval < 35000L) {
                    Enemy ship = acquireEnemy(2);
                    ship.setX(-ship.width);
                    ship.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 2));
                    ship.setBehavior((byte) 1);
                    ship.setVelocity(GameUtils.randomInt(34, 61), 0);
                    break;
                }
                if (alienShips.cursor == null) {
                    startLevel(false);
                }
                break;
            case -7:
            case -5:
            case -3:
            case -1:
                // Boss levels place their boss during the first 5 s if none is present. After
                // that, the level ends when the boss pool is empty.
                if (interval < 5000L) {
                    if (bossShips.cursor == null) {
                        int bossType;
                        if (level != -1) {
                            if (level == -3) {
                                bossType = 16;
                            } else if (level == -5) {
                                bossType = 17;
                            } else if (level == -7) {
                                bossType = 18;
                            } else {
                                bossType = 15;
                            }
                        } else {
                            bossType = 15;
                        }
                        Enemy boss = acquireEnemy(bossType);
                        boss.setX(screenWidth / 2 - boss.width / 2);
                        // The boss starts just above the bottom of the info bar, with its bottom
                        // edge at y 15, and moves down at speed 41.
                        boss.setY(infoBarHeight() - boss.height);
                        if (level == -1) {
                            boss.setBehavior((byte) 25);
                        } else if (level == -3) {
                            boss.setBehavior((byte) 26);
                        } else if (level == -5) {
                            boss.setBehavior((byte) 27);
                        } else if (level == -7) {
                            boss.setBehavior((byte) 28);
                        }
                        boss.setVelocity(0, 41);
                    }
                    break;
                }
                if (bossShips.cursor == null) {
                    startLevel(false);
                }
                break;
            case 1:
                // Level 1 sends type-4 enemies from random x positions at the top for 40 s.
                if (interval < 40000L) {
                    enemy = acquireEnemy(4);
                    enemy.setX(GameUtils.randomInt(0, screenWidth - enemy.width));
                    enemy.setY(0);
                }
                // First 10 s: straight fliers. While no invasion has been destroyed, a roll below
                // 80 leaves them unarmed.
                if (gameTime - levelStartTime < 10000L) {
                    enemy.setBehavior((byte) 1);
                    if (GameUtils.randomInt(1, 100) < 80 && invasionsDestroyed == 0) {
                        enemy.setFireInterval(0);
                    }
                    break;
                }
                // From 10 to 20 s, half fly straight and half use behaviour 5, with a lower chance
                // of being unarmed.
                if (gameTime - levelStartTime < 20000L) {
                    if (GameUtils.randomInt(1, 100) < 50) {
                        enemy.setBehavior((byte) 1);
                    } else {
                        enemy.setBehavior((byte) 5);
                    }
                    if (GameUtils.randomInt(1, 100) < 70 && invasionsDestroyed == 0) {
                        enemy.setFireInterval(0);
                    }
                    break;
                }
                if (gameTime - levelStartTime < 40000L) {
                    enemy.setBehavior((byte) 5);
                    if (GameUtils.randomInt(1, 100) < 60 && invasionsDestroyed == 0) {
                        enemy.setFireInterval(0);
                    }
                    break;
                }
                // After 40 s, no enemy is acquired here. The level ends once no type-4 enemy is
                // left.
                if (enemyTypeOne.cursor == null) {
                    startLevel(false);
                }
                break;
            case 2: {
                // Level 2 runs 29 s with pauses from 10 to 12 s and 22 to 24 s. Waves come from
                // the left, then from the right, then from both sides at once.
                if (interval > 29000L) {
                    if (enemyTypeOne.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                if (interval > 10000L && interval <= 12000L || interval > 22000L && interval <= 24000L) {
                    break;
                }
                Enemy first = acquireEnemy(4);
                first.setBehavior((byte) 1);
                first.setX(GameUtils.randomInt(0, screenWidth - first.width));
                first.setY(0);
                // Unless an invasion has been destroyed, most of these enemies do not fire. The
                // rest fire every 2500 ms.
                if (GameUtils.randomInt(1, 100) < 75 && invasionsDestroyed == 0) {
                    first.setFireInterval(0);
                } else {
                    first.setFireInterval(2500);
                }
                if (interval <= 10000L) {
                    first.setX(-22);
                    first.setVelocity(81, 95);
                    break;
                }
                if (interval > 12000L && interval <= 22000L) {
                    first.setX(screenWidth);
                    first.setVelocity(-81, 95);
                    break;
                }
                if (interval > 24000L && interval <= 29000L) {
                    first.setX(-22);
                    first.setVelocity(81, 95);
                    Enemy second = acquireEnemy(4);
                    second.setBehavior((byte) 1);
                    second.setX(GameUtils.randomInt(0, screenWidth - second.width));
                    second.setY(0);
                    // The random x above is replaced, so this enemy enters from the right edge.
                    second.setX(screenWidth);
                    second.setVelocity(-81, 95);
                }
                break;
            }
            case 3:
            case 13:
            case 23:
            case 33: {
                // formations of five diving from one column
                int waveDelay;
                // Formation levels launch one column of five per step. The delay is 6000 ms per
                // step (8000 on level 23), so step 3 waits until 12 s.
                if (level == 23) {
                    waveDelay = (stagePhase - 1) * 8000;
                } else {
                    waveDelay = (stagePhase - 1) * 6000;
                }
                int column = stagePhase;
                // Levels 13 and 33 mirror the column order, so step 1 uses column 5.
                if (level == 13 || level == 33) {
                    column = 6 - column;
                }
                // After five formations, the level ends when the pool of this level's enemy type
                // is empty.
                if (stagePhase > 5) {
                    if (level == 3 && enemyTypeOne.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 13 && enemyTypeThree.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 23 && enemyTypeFive.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 33 && enemyTypeSeven.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                if (waveDelay < interval) {
                    // Column x positions for a 176-pixel screen: 1 at 44, 2 at 88, 3 at 132, 4 at
                    // 58 and 5 at 117.
                    int columnX = 0;
                    if (column == 1) {
                        columnX = screenWidth / 4;
                    } else if (column == 2) {
                        columnX = screenWidth / 2;
                    } else if (column == 3) {
                        columnX = screenWidth - screenWidth / 4;
                    } else if (column == 4) {
                        columnX = screenWidth / 3;
                    } else if (column == 5) {
                        columnX = screenWidth / 3 * 2;
                    }
                    bonusSpawning = true;
                    // All five start at the same point and fan out only through their different x
                    // speeds.
                    for (int i = 0; i < 5; i++) {
                        if (level == 3) {
                            enemy = acquireEnemy(4);
                            if (GameUtils.randomInt(1, 100) < 60 && invasionsDestroyed == 0) {
                                enemy.setFireInterval(0);
                            }
                        } else if (level == 13) {
                            enemy = acquireEnemy(6);
                            enemy.setFireInterval(3500);
                        } else if (level == 23) {
                            enemy = acquireEnemy(8);
                        } else if (level == 33) {
                            enemy = acquireEnemy(10);
                        }
                        enemy.setX(columnX - enemy.width / 2);
                        enemy.setY(0);
                        enemy.setBehavior((byte) 7);
                        enemy.setTarget(0, screenHeight - 48);
                        // Tags each enemy with its formation number. onEnemyKilled counts only
                        // kills where this equals stagePhase minus 1, which is the formation just
                        // launched.
                        enemy.direction = stagePhase;
                        // Levels 23 and 33 fan out to the right. Levels 3 and 13 spread
                        // symmetrically around the column.
                        if (level != 3 && level != 13) {
                            if (i == 0) {
                                enemy.setVelocity(14, 135);
                            } else if (i == 1) {
                                enemy.setVelocity(7, 135);
                            } else if (i == 2) {
                                enemy.setVelocity(0, 135);
                            } else if (i == 3) {
                                enemy.setVelocity(20, 135);
                            } else if (i == 4) {
                                enemy.setVelocity(27, 135);
                            }
                        } else if (i == 0) {
                            enemy.setVelocity(0, 135);
                        } else if (i == 1) {
                            enemy.setVelocity(-7, 135);
                        } else if (i == 2) {
                            enemy.setVelocity(-14, 135);
                        } else if (i == 3) {
                            enemy.setVelocity(7, 135);
                        } else if (i == 4) {
                            enemy.setVelocity(14, 135);
                        }
                    }
                    // The next formation can only start after its delay, and the kill streak
                    // restarts for the new formation.
                    stagePhase++;
                    perfectStreak = 0;
                }
                break;
            }
            case 4: {
                if (interval > 30000L) {
                    if (enemyTypeOne.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 4 sends pairs diving at a third and two thirds of the width for 30 s,
                // aiming 72 pixels above the bottom.
                Enemy left = acquireEnemy(4);
                left.setBehavior((byte) 6);
                left.setX(screenWidth / 3);
                left.setY(0);
                left.setTarget(0, screenHeight - 72);
                if (GameUtils.randomInt(1, 100) < 70 && invasionsDestroyed == 0) {
                    left.setFireInterval(0);
                }
                Enemy right = acquireEnemy(4);
                right.setBehavior((byte) 6);
                right.setX(screenWidth / 3 * 2);
                right.setY(0);
                right.setTarget(0, screenHeight - 72);
                if (GameUtils.randomInt(1, 100) < 70 && invasionsDestroyed == 0) {
                    right.setFireInterval(0);
                }
                break;
            }
            case 5:
            case 15: {
                int enemyType;
                // Levels 5 and 15 share one script. Level 15 uses the type-6 enemy, which is
                // immune to the chance of being unarmed.
                if (level == 5) {
                    enemyType = 4;
                } else {
                    enemyType = 6;
                }
                if (interval <= 10000L) {
                    Enemy first = acquireEnemy(enemyType);
                    first.setX(41);
                    first.setY(0);
                    first.setBehavior((byte) 8);
                    first.setTarget(screenWidth / 2, screenHeight / 2);
                    first.setSecondVelocity(135, 0);
                    if (level == 5 && GameUtils.randomInt(1, 100) < 75 && invasionsDestroyed == 0) {
                        first.setFireInterval(0);
                    }
                    // Adds a single type-7 enemy when none is alive, on level 15 at once and on
                    // level 5 only after 5 s.
                    if (enemyTypeFour.cursor == null && (level == 15 || interval > 5000L)) {
                        Enemy second = acquireEnemy(7);
                        second.setX(GameUtils.randomInt(0, screenWidth - second.width));
                        second.setY(0);
                        second.setBehavior((byte) 2);
                        second.setVelocity(41, 54);
                        second.waitTime = 2000;
                    }
                    break;
                }
                // Pause from 10 to 15 s, then mirrored waves from the right until 25 s.
                if (interval > 10000L && interval <= 15000L) {
                    break;
                }
                if (interval > 15000L && interval < 25000L) {
                    Enemy first = acquireEnemy(enemyType);
                    first.setX(screenWidth - 54);
                    first.setY(0);
                    first.setBehavior((byte) 9);
                    first.setTarget(screenWidth / 2, screenHeight / 2);
                    first.setSecondVelocity(135, 0);
                    if (level == 5 && GameUtils.randomInt(1, 100) < 60 && invasionsDestroyed == 0) {
                        first.setFireInterval(0);
                    }
                    if (enemyTypeFour.cursor == null) {
                        Enemy second = acquireEnemy(7);
                        second.setX(GameUtils.randomInt(0, screenWidth - second.width));
                        second.setY(0);
                        second.setBehavior((byte) 2);
                        second.setVelocity(41, 54);
                        second.waitTime = 2000;
                    }
                    break;
                }
                // The level ends when all three pools this script uses are empty.
                if (enemyTypeFour.cursor == null && enemyTypeOne.cursor == null && enemyTypeThree.cursor == null) {
                    startLevel(false);
                }
                break;
            }
            case 6:
            case 16:
            case 26:
            case 36: {
                // meteor storm
                int phaseTime = (stagePhase - 1) * 5000;
                // The meteor storm advances one step every 5000 ms, up to step 12. Each step
                // lowers spawnInterval by 50, so level 6 goes from 900 down to 300 ms. The level
                // ends when no meteors are left.
                if (stagePhase > 12) {
                    if (meteors.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                if (interval > phaseTime) {
                    stagePhase++;
                    spawnInterval -= 50;
                }
                Enemy meteor = acquireEnemy(0);
                meteor.setX(GameUtils.randomInt(0, screenWidth - meteor.width));
                meteor.setY(0);
                meteor.setBehavior((byte) 1);
                // Chance of a second escort: 25 percent plus 5 per destroyed invasion.
                int escortChance = 25 + invasionsDestroyed * 5;
                // Meteors fall faster with each step: 95 to 122 plus the step number.
                meteor.setVelocity(0, GameUtils.randomInt(95 + stagePhase, 122 + stagePhase));
                // Level 16, and level 6 after an invasion, add a type-4 escort whenever none is
                // alive.
                if (enemyTypeOne.cursor == null && (level == 16 || level == 6 && invasionsDestroyed > 0)) {
                    Enemy escort = acquireEnemy(4);
                    escort.setX(GameUtils.randomInt(0, screenWidth - escort.width));
                    escort.setY(0);
                    escort.setBehavior((byte) 5);
                    escort.setVelocity(41, 54);
                    escort.waitTime = 2000;
                    if (invasionsDestroyed > 0 && GameUtils.randomInt(1, 100) < escortChance) {
                        Enemy extra = acquireEnemy(4);
                        extra.setX(GameUtils.randomInt(0, screenWidth - extra.width));
                        extra.setY(0);
                        extra.setBehavior((byte) 5);
                        extra.setVelocity(41, 54);
                        extra.waitTime = 2000;
                    }
                    break;
                }
                // Level 26 uses type-6 escorts and level 36 type-9 escorts, each added only when
                // its pool is empty.
                if (enemyTypeThree.cursor == null && level == 26) {
                    Enemy escort = acquireEnemy(6);
                    escort.setX(GameUtils.randomInt(0, screenWidth - escort.width));
                    escort.setY(0);
                    escort.setBehavior((byte) 5);
                    escort.setVelocity(41, 54);
                    escort.waitTime = 2000;
                    if (invasionsDestroyed > 0 && GameUtils.randomInt(1, 100) < escortChance) {
                        Enemy extra = acquireEnemy(6);
                        extra.setX(GameUtils.randomInt(0, screenWidth - extra.width));
                        extra.setY(0);
                        extra.setBehavior((byte) 5);
                        extra.setVelocity(41, 54);
                        extra.waitTime = 2000;
                    }
                    break;
                }
                if (enemyTypeSix.cursor == null && level == 36) {
                    Enemy escort = acquireEnemy(9);
                    escort.setX(GameUtils.randomInt(0, screenWidth - escort.width));
                    escort.setY(0);
                    escort.setBehavior((byte) 21);
                    escort.setVelocity(41, 54);
                    if (invasionsDestroyed > 0 && GameUtils.randomInt(1, 100) < escortChance) {
                        Enemy extra = acquireEnemy(9);
                        extra.setX(GameUtils.randomInt(0, screenWidth - extra.width));
                        extra.setY(0);
                        extra.setBehavior((byte) 5);
                        extra.setVelocity(41, 54);
                        extra.waitTime = 2000;
                    }
                }
                break;
            }
            // Level 7 sends type-5 enemies in from the left at y 41 for 30 s, each firing every
            // 3500 ms.
            case 7:
                if (interval < 30000L) {
                    Enemy first = acquireEnemy(5);
                    first.setX(-first.width);
                    first.setY(41);
                    first.setBehavior((byte) 12);
                    first.setTarget(screenWidth / 2, screenHeight / 2);
                    first.setVelocity(81, 0);
                    first.setSecondVelocity(81, 95);
                    first.setFireInterval(3500);
                    break;
                }
                if (enemyTypeTwo.cursor == null) {
                    startLevel(false);
                }
                break;
            case 8:
                if (interval < 30000L) {
                    // Level 8 chooses one of three start positions around the centre.
                    int side = GameUtils.randomInt(1, 3);
                    Enemy first = acquireEnemy(5);
                    if (side == 1) {
                        first.setX(screenWidth / 2 + first.width);
                    } else if (side == 2) {
                        first.setX(screenWidth / 2 - first.width * 2);
                    } else {
                        first.setX(screenWidth / 2 - first.width / 2);
                    }
                    first.setY(0);
                    first.setBehavior((byte) 16);
                    first.setTarget(screenWidth / 2, screenHeight / 2);
                    first.setOffset(screenWidth / 6, screenWidth / 6);
                    first.setVelocity(0, 108);
                    first.setSecondVelocity(108, 27);
                    first.setFireInterval(3000);
                    // Alternates 0 and 1 between spawns, so behaviour 16 can mirror every other
                    // enemy.
                    first.direction = spawnPhase;
                    spawnPhase++;
                    if (spawnPhase > 1) {
                        spawnPhase = 0;
                    }
                    break;
                }
                if (enemyTypeTwo.cursor == null) {
                    startLevel(false);
                }
                break;
            case 9:
            case 38: {
                int duration;
                if (level == 9) {
                    duration = 30000;
                } else {
                    duration = 45000;
                }
                // Level 9 runs 30 s and level 38 runs 45 s, with enemies entering 72 pixels above
                // the bottom.
                if (interval < duration) {
                    Enemy first;
                    if (level == 9) {
                        first = acquireEnemy(5);
                    } else {
                        first = acquireEnemy(11);
                    }
                    first.setY(screenHeight - 72);
                    first.setBehavior((byte) 17);
                    first.setSecondVelocity(0, 95);
                    // The spawn counter cycles from 0 to 4. The second and third enemies of each
                    // cycle get a special mode: mode 5 on level 9, mode 21 with its own velocity
                    // on level 38.
                    if (spawnPhase == 1 || spawnPhase == 2) {
                        if (level == 9) {
                            first.mode = 5;
                        } else {
                            first.mode = 21;
                            first.setModeVelocity(68, 14);
                        }
                    }
                    // Counts 0 and 2 enter from the left, and counts 1, 3 and 4 from the right.
                    if (spawnPhase != 0 && spawnPhase != 2) {
                        first.setX(screenWidth);
                        first.setVelocity(-81, 0);
                        first.setTarget(screenWidth - screenWidth / 5, screenHeight / 3 * 2);
                    } else {
                        first.setX(-first.width);
                        first.setVelocity(81, 0);
                        first.setTarget(screenWidth / 5, screenHeight / 3 * 2);
                    }
                    spawnPhase++;
                    if (spawnPhase > 4) {
                        spawnPhase = 0;
                    }
                    break;
                }
                if (enemyTypeTwo.cursor == null && enemyTypeEight.cursor == null) {
                    startLevel(false);
                }
                break;
            }
            case 10:
            case 20:
            case 30:
            case 40: {
                // invasion: rows of five
                int rowDelay = (stagePhase - 1) * 1000;
                // After four rows, every invader of this level's type moves to its next phase and
                // the player leaves invasion mode. This step runs once and moves stagePhase past
                // 5.
                if (stagePhase == 5) {
                    Enemy invader = null;
                    if (level == 10) {
                        invader = (Enemy) enemyTypeTwo.cursor;
                    } else if (level == 20) {
                        invader = (Enemy) enemyTypeThree.cursor;
                    } else if (level == 30) {
                        invader = (Enemy) enemyTypeFive.cursor;
                    } else if (level == 40) {
                        invader = (Enemy) enemyTypeSeven.cursor;
                    }
                    for (; invader != null; invader = (Enemy) invader.next) {
                        invader.phase++;
                    }
                    // Invasion mode stays on while the rows build up. Code outside this file reads
                    // it.
                    player.invasionMode = false;
                    stagePhase++;
                    break;
                }
                // When the invasion is over, the level ends once its enemy pool is empty.
                if (stagePhase > 5) {
                    if (level == 10 && enemyTypeTwo.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 20 && enemyTypeThree.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 30 && enemyTypeFive.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 40 && enemyTypeSeven.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                player.invasionMode = true;
                // A new row every 1000 ms, at steps 1 to 4.
                if (interval > rowDelay) {
                    // Five columns a sixth of the width apart. For a 176-pixel screen that is 29
                    // pixels, so x runs 29, 58, 87, 116 and 145.
                    int spacing = screenWidth / 6;
                    for (int i = 1; i <= 5; i++) {
                        if (level == 10) {
                            enemy = acquireEnemy(5);
                            enemy.setFireInterval(12000);
                        } else if (level == 20) {
                            enemy = acquireEnemy(6);
                            enemy.setFireInterval(10000);
                        } else if (level == 30) {
                            enemy = acquireEnemy(8);
                            enemy.setFireInterval(12000);
                        } else if (level == 40) {
                            enemy = acquireEnemy(10);
                            enemy.setFireInterval(15000);
                        }
                        enemy.setX(spacing * i);
                        enemy.setY(0);
                        enemy.setBehavior((byte) 18);
                        enemy.setVelocity(0, 135);
                        enemy.setSecondVelocity(41, 7);
                        // Each row stops one and a half enemy heights higher than the one before.
                        // With height 208 and 22-pixel enemies, the rows stop at y 104, 71, 38 and
                        // 5.
                        enemy.setTarget(spacing * i, screenHeight - (screenHeight / 2 + (enemy.height + enemy.height / 2) * (stagePhase - 1)));
                        enemy.setOffset(enemy.width, 0);
                        // The enemies cannot be hurt while they form up.
                        enemy.invincible = true;
                    }
                    stagePhase++;
                }
                break;
            }
            case 11: {
                if (interval > 26000L) {
                    if (enemyTypeThree.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 11 pauses from 8 to 10 s and 18 to 20 s. Waves come from the left, then
                // from the right, then from alternating sides.
                if (interval > 8000L && interval <= 10000L || interval > 18000L && interval <= 20000L) {
                    break;
                }
                Enemy first = acquireEnemy(6);
                first.setBehavior((byte) 19);
                first.setY(infoBarHeight());
                if (interval <= 8000L) {
                    first.setX(-22);
                    first.setVelocity(95, 68);
                    first.setSecondVelocity(95, 0);
                    break;
                }
                if (interval > 10000L && interval <= 18000L) {
                    first.setX(screenWidth);
                    first.setVelocity(-95, 68);
                    first.setSecondVelocity(95, 0);
                    break;
                }
                if (interval > 20000L && interval <= 26000L) {
                    // The final phase speeds the script up to one enemy per 600 ms.
                    spawnInterval = 600;
                    if (spawnPhase == 0) {
                        spawnPhase = 1;
                        first.setX(-22);
                        first.setVelocity(95, 68);
                    } else {
                        spawnPhase = 0;
                        first.setX(screenWidth);
                        first.setVelocity(-95, 68);
                    }
                    first.setSecondVelocity(95, 0);
                }
                break;
            }
            case 12: {
                if (interval > 27000L) {
                    if (enemyTypeThree.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 12: horizontal fliers firing every 3500 ms, with pauses from 7 to 10 s and
                // 17 to 22 s.
                if (interval > 7000L && interval <= 10000L || interval > 17000L && interval <= 22000L) {
                    break;
                }
                Enemy first = acquireEnemy(6);
                first.setBehavior((byte) 21);
                first.setY(infoBarHeight());
                first.setFireInterval(3500);
                if (interval <= 7000L) {
                    first.setX(-22);
                    first.setVelocity(108, 14);
                    break;
                }
                if (interval > 10000L && interval <= 17000L) {
                    first.setX(screenWidth);
                    first.setVelocity(-108, 14);
                    break;
                }
                // From 22 s, spawnPhase alternates the entry side on each tick.
                if (interval > 22000L && interval <= 27000L) {
                    if (spawnPhase == 0) {
                        spawnPhase = 1;
                        first.setX(-22);
                        first.setVelocity(108, 14);
                        break;
                    }
                    spawnPhase = 0;
                    first.setX(screenWidth);
                    first.setVelocity(-108, 14);
                }
                break;
            }
            case 14: {
                if (interval > 30000L) {
                    if (enemyTypeThree.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 14 pairs behaviours 22 and 23 from two entry columns. After 22 s both
                // spawn together.
                if (interval > 8000L && interval <= 10000L || interval > 18000L && interval <= 22000L) {
                    break;
                }
                Enemy first = acquireEnemy(6);
                first.setY(infoBarHeight());
                if (interval <= 8000L) {
                    first.setBehavior((byte) 22);
                    first.setX(screenWidth / 3);
                    first.setVelocity(0, 95);
                    first.setSecondVelocity(95, 0);
                    first.setTarget(0, screenHeight / 2);
                    break;
                }
                if (interval > 10000L && interval <= 18000L) {
                    first.setBehavior((byte) 23);
                    first.setX(screenWidth - 72);
                    first.setVelocity(0, 95);
                    first.setSecondVelocity(95, 0);
                    first.setTarget(0, screenHeight / 3 * 2);
                    break;
                }
                if (interval > 22000L && interval <= 30000L) {
                    first.setBehavior((byte) 22);
                    first.setX(screenWidth / 3);
                    first.setVelocity(0, 95);
                    first.setSecondVelocity(95, 0);
                    first.setTarget(0, screenHeight / 2);
                    Enemy second = acquireEnemy(6);
                    second.setY(infoBarHeight());
                    second.setBehavior((byte) 23);
                    second.setX(screenWidth - 72);
                    second.setVelocity(0, 95);
                    second.setSecondVelocity(95, 0);
                    second.setTarget(0, screenHeight / 3 * 2);
                }
                break;
            }
            case 17:
            case 31: {
                // Levels 17 and 31 end on kills, not time. After 20 small kills, the level waits
                // for the last enemy to go.
                if (smallEnemiesKilled >= 20) {
                    if (level == 17 && enemyTypeFour.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 31 && enemyTypeSeven.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Allowed number of live enemies: 2 while 4 or fewer have spawned this level, 3 up
                // to 12, then 4.
                int maxActive;
                if (levelEnemiesSpawned <= 4) {
                    maxActive = 2;
                } else if (levelEnemiesSpawned <= 12) {
                    maxActive = 3;
                } else {
                    maxActive = 4;
                }
                // Spawns only while fewer than 20 have appeared and fewer than the allowed number
                // are alive. For example, 7 spawned and 5 killed means 2 alive, which is below 3,
                // so another comes.
                if (smallEnemiesSpawned < 20 && smallEnemiesSpawned - smallEnemiesKilled < maxActive) {
                    Enemy first;
                    if (level == 17) {
                        first = acquireEnemy(7);
                    } else {
                        first = acquireEnemy(10);
                        // Only level 31's enemies get a lower bound 48 pixels above the bottom.
                        first.bottomBound = screenHeight - 48;
                    }
                    first.setX(GameUtils.randomInt(0, screenWidth - first.width));
                    first.setY(0);
                    first.setBehavior((byte) 2);
                    first.setVelocity(54, 68);
                    first.waitTime = 2000;
                }
                break;
            }
            case 18: {
                if (interval > 44000L) {
                    if (enemyTypeFour.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 18 runs 44 s with three pauses. After 22 s, pairs spawn that also fire
                // every 6000 ms.
                if (interval > 8000L && interval <= 10000L || interval > 18000L && interval <= 22000L || interval > 30000L && interval <= 32000L) {
                    break;
                }
                Enemy first = acquireEnemy(7);
                first.setY(infoBarHeight());
                if (interval <= 8000L) {
                    first.setBehavior((byte) 22);
                    first.setX(screenWidth / 3);
                    first.setVelocity(0, 95);
                    first.setSecondVelocity(95, -68);
                    first.setTarget(0, screenHeight / 2);
                    break;
                }
                if (interval > 10000L && interval <= 18000L) {
                    first.setBehavior((byte) 23);
                    first.setX(screenWidth - 72);
                    first.setVelocity(0, 95);
                    first.setSecondVelocity(95, -68);
                    first.setTarget(0, screenHeight / 3 * 2);
                    break;
                }
                if (interval > 22000L) {
                    first.setBehavior((byte) 22);
                    first.setX(screenWidth / 3);
                    first.setVelocity(0, 95);
                    first.setSecondVelocity(95, -68);
                    first.setTarget(0, screenHeight / 2);
                    first.setFireInterval(6000);
                    Enemy second = acquireEnemy(7);
                    second.setY(infoBarHeight());
                    second.setBehavior((byte) 23);
                    second.setX(screenWidth - 72);
                    second.setVelocity(0, 95);
                    second.setSecondVelocity(95, -68);
                    second.setTarget(0, screenHeight / 3 * 2);
                    second.setFireInterval(6000);
                }
                break;
            }
            case 19: {
                if (interval > 40000L) {
                    if (enemyTypeFour.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                if (interval > 10000L && interval <= 13000L || interval > 23000L && interval <= 28000L) {
                    break;
                }
                // Level 19 sends a pair up from the bottom corners each tick. The two are
                // mirrored, and each aims at a third of the width from its side.
                Enemy first = acquireEnemy(7);
                first.setX(screenWidth);
                first.setY(screenHeight - 48);
                first.setBehavior((byte) 24);
                first.setVelocity(-81, -81);
                first.setSecondVelocity(27, -81);
                first.setThirdVelocity(41, 34);
                first.setTarget(screenWidth / 3, 0);
                first.mode = 3;
                Enemy second = acquireEnemy(7);
                second.setX(-second.width);
                second.setY(screenHeight - 48);
                second.setBehavior((byte) 24);
                second.setVelocity(81, -81);
                second.setSecondVelocity(-27, -81);
                second.setThirdVelocity(41, 34);
                second.setTarget(screenWidth / 3 * 2, 0);
                second.mode = 3;
                break;
            }
            case 21:
                if (interval < 40000L) {
                    Enemy first = acquireEnemy(8);
                    first.setX(GameUtils.randomInt(0, screenWidth - first.width));
                    first.setY(0);
                    first.setBehavior((byte) 5);
                    break;
                }
                if (enemyTypeFive.cursor == null) {
                    startLevel(false);
                }
                break;
            case 22:
                if (interval > 55000L) {
                    if (enemyTypeFive.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 22: 25 s of enemies from the lower left, a 5 s pause, then 25 s from the
                // lower right.
                if (interval > 25000L && interval <= 30000L) {
                    break;
                }
                if (interval < 25000L) {
                    Enemy first = acquireEnemy(8);
                    first.setX(-first.width);
                    first.setY(screenHeight - 96);
                    first.setBehavior((byte) 14);
                    first.setTarget(screenWidth / 2, screenHeight / 3);
                    first.setVelocity(68, 0);
                    first.setSecondVelocity(68, 68);
                    first.setThirdVelocity(68, 0);
                    break;
                }
                if (interval < 55000L) {
                    Enemy first = acquireEnemy(8);
                    first.setX(screenWidth);
                    first.setY(screenHeight - 96);
                    first.setBehavior((byte) 15);
                    first.setTarget(screenWidth / 2, screenHeight / 3);
                    first.setVelocity(-68, 0);
                    first.setSecondVelocity(68, 68);
                    first.setThirdVelocity(-68, 0);
                }
                break;
            case 24:
                // Level 24 step 1 places a type-12 mini-boss, and the script then moves to wave
                // steps.
                if (stagePhase == 1) {
                    Enemy miniBoss = acquireEnemy(12);
                    miniBoss.setX(GameUtils.randomInt(0, screenWidth - miniBoss.width));
                    miniBoss.setY(0);
                    miniBoss.setBehavior((byte) 2);
                    miniBoss.setVelocity(27, 41);
                    miniBoss.waitTime = 3000;
                    // The mini-boss turns around two thirds of the way down the screen.
                    miniBoss.bottomBound = screenHeight / 3 * 2;
                    stagePhase++;
                    stageStartTime = gameTime;
                    break;
                }
                // Steps 2 to 5 each send 8 s of climbing enemies. Steps 2 and 4 come from the
                // right, steps 3 and 5 from the left, and steps 4 and 5 also use mode 3.
                if (stagePhase >= 2 && stagePhase <= 5) {
                    if (gameTime - stageStartTime < 8000L) {
                        Enemy first = acquireEnemy(8);
                        first.setY(screenHeight - 48);
                        first.setBehavior((byte) 24);
                        first.setTarget(screenWidth / 2, 0);
                        if (stagePhase == 4 || stagePhase == 5) {
                            first.mode = 3;
                        }
                        if (stagePhase != 2 && stagePhase != 4) {
                            first.setX(-first.width);
                            first.setVelocity(54, -54);
                            first.setSecondVelocity(41, 0);
                            first.setThirdVelocity(41, 34);
                            break;
                        }
                        first.setX(screenWidth);
                        first.setVelocity(-54, -54);
                        first.setSecondVelocity(-41, 0);
                        first.setThirdVelocity(41, 34);
                        break;
                    }
                    // After a wave: step 2 goes directly to 3. From step 3 on, the wave count
                    // rises and the script pauses in step 6.
                    if (stagePhase >= 3) {
                        spawnPhase++;
                        stagePhase = 6;
                    } else {
                        stagePhase++;
                    }
                    stageStartTime = gameTime;
                    break;
                }
                // Step 6 pauses 3 s, or 6 s once more than three waves have run. The following
                // wave is step 2 while the count is below 3, then step 4 or 5 depending on whether
                // the count is even or odd.
                if (stagePhase == 6) {
                    int pause = 3000;
                    if (spawnPhase > 3) {
                        pause = 6000;
                        // With more than three waves done and the mini-boss gone, the step becomes
                        // 0. The next tick then falls to the end check.
                        if (miniBossOne.cursor == null) {
                            stagePhase = 0;
                        }
                    }
                    if (gameTime - stageStartTime > pause && stagePhase != 0) {
                        if (spawnPhase < 3) {
                            stagePhase = 2;
                        } else if (spawnPhase % 2 == 0) {
                            stagePhase = 4;
                        } else {
                            stagePhase = 5;
                        }
                        stageStartTime = gameTime;
                    }
                    break;
                }
                // The level ends once no type-8 enemy is left.
                if (enemyTypeFive.cursor == null) {
                    startLevel(false);
                }
                break;
            case 25:
            case 35:
                // Levels 25 and 35 open with a mini-boss (type 12 or 14). Waves in steps 2 and 3
                // then alternate with 6 s pauses in step 4.
                if (stagePhase == 1) {
                    Enemy miniBoss;
                    if (level == 25) {
                        miniBoss = acquireEnemy(12);
                    } else {
                        miniBoss = acquireEnemy(14);
                    }
                    miniBoss.setX(GameUtils.randomInt(0, screenWidth - miniBoss.width));
                    miniBoss.setY(0);
                    miniBoss.setBehavior((byte) 2);
                    miniBoss.setVelocity(27, 41);
                    miniBoss.waitTime = 3000;
                    miniBoss.bottomBound = screenHeight / 3 * 2;
                    stagePhase++;
                    stageStartTime = gameTime;
                    break;
                }
                if (stagePhase != 2 && stagePhase != 3) {
                    // The pause ends the level cycle once more than two waves have run and the
                    // level's mini-boss is gone. Otherwise the next wave is step 2 for an even
                    // count and step 3 for an odd one.
                    if (stagePhase == 4) {
                        if (level == 25) {
                            if (spawnPhase > 2 && miniBossOne.cursor == null) {
                                stagePhase = 0;
                            }
                        } else if (spawnPhase > 2 && miniBossThree.cursor == null) {
                            stagePhase = 0;
                        }
                        if (gameTime - stageStartTime > 6000 && stagePhase != 0) {
                            if (spawnPhase % 2 == 0) {
                                stagePhase = 2;
                            } else {
                                stagePhase = 3;
                            }
                            stageStartTime = gameTime;
                        }
                        break;
                    }
                    // Step 0 waits for the level's enemy pool to be empty before the next level.
                    if (level == 25 && enemyTypeFive.cursor == null) {
                        startLevel(false);
                        break;
                    }
                    if (level == 35 && enemyTypeSeven.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Each wave lasts 8 s. Step 2 enters from the right with behaviour 11, step 3 from
                // the left with behaviour 10, both a quarter of the way down.
                if (gameTime - stageStartTime < 8000L) {
                    Enemy first;
                    if (level == 25) {
                        first = acquireEnemy(8);
                    } else {
                        first = acquireEnemy(10);
                        first.setFireInterval(6000);
                    }
                    first.setY(screenHeight / 4);
                    if (stagePhase == 2) {
                        first.setBehavior((byte) 11);
                        first.setTarget(screenWidth / 3, screenHeight / 2 - 24);
                        first.setX(screenWidth);
                        first.setVelocity(-54, 0);
                        first.setSecondVelocity(54, 54);
                        first.setThirdVelocity(54, 0);
                        break;
                    }
                    first.setBehavior((byte) 10);
                    first.setTarget(screenWidth / 3 * 2, screenHeight / 2 - 24);
                    first.setX(-first.width);
                    first.setVelocity(54, 0);
                    first.setSecondVelocity(54, 54);
                    first.setThirdVelocity(-54, 0);
                    break;
                }
                // The wave is finished: the count rises and the pause starts.
                spawnPhase++;
                stagePhase = 4;
                stageStartTime = gameTime;
                break;
            case 27: {
                if (interval > 55000L) {
                    if (enemyTypeSix.cursor == null && bomberShips.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 27 has pauses from 10 to 15, 25 to 30 and 40 to 45 s. The first tick of a
                // pause sends one bomber, because setting stagePhase to 0 stops any more bombers
                // until spawning resumes.
                if (interval > 10000L && interval <= 15000L || interval > 25000L && interval <= 30000L || interval > 40000L && interval <= 45000L) {
                    // one bomber per pause
                    if (stagePhase != 0) {
                        Enemy bomber = acquireEnemy(3);
                        bomber.maxHits = 6;
                        bomber.setBehavior((byte) 3);
                        int drift = GameUtils.randomInt(27, 47);
                        if (GameUtils.randomInt(1, 100) > 50) {
                            drift = -drift;
                        }
                        switch (GameUtils.randomInt(1, 3)) {
                            case 1:
                                bomber.setX(-bomber.width);
                                bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                bomber.setVelocity(47, drift);
                                break;
                            case 2:
                                bomber.setX(GameUtils.randomInt(0, screenWidth - bomber.width));
                                bomber.setY(0);
                                bomber.setVelocity(drift, 47);
                                break;
                            case 3:
                                bomber.setX(screenWidth);
                                bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                bomber.setVelocity(-47, drift);
                                break;
                            default:
                                break;
                        }
                    }
                    stagePhase = 0;
                    break;
                }
                // The timeline from 10 to 30 s and from 40 s on (outside the pauses) sends enemies
                // from the right with behaviour 15. From 55 s no more spawn.
                if (interval >= 10000L && (interval <= 30000L || interval >= 40000L)) {
                    if (interval < 55000L) {
                        stagePhase = 1;
                        Enemy first = acquireEnemy(9);
                        first.setX(screenWidth);
                        first.setY(screenHeight - 96);
                        first.setBehavior((byte) 15);
                        first.setTarget(screenWidth / 2, screenHeight / 3 + first.height);
                        first.setVelocity(-81, 0);
                        first.setSecondVelocity(81, 81);
                        first.setThirdVelocity(-81, 0);
                        // Applies to the type-9 enemies of this script only.
                        first.maxCount = 3;
                    }
                    break;
                }
                // Before 10 s and from 30 to 40 s, enemies enter from the left with behaviour 14.
                // Setting stagePhase to 1 arms the next pause's bomber.
                stagePhase = 1;
                Enemy first = acquireEnemy(9);
                first.setX(-first.width);
                first.setY(screenHeight - 96);
                first.setBehavior((byte) 14);
                first.setTarget(screenWidth / 2, screenHeight / 3 + first.height);
                first.setVelocity(81, 0);
                first.setSecondVelocity(81, 81);
                first.setThirdVelocity(81, 0);
                first.maxCount = 3;
                break;
            }
            case 28: {
                if (interval > 37000L) {
                    if (enemyTypeSix.cursor == null && bomberShips.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 28 has pauses from 7 to 10, 17 to 22 and 27 to 32 s. A bomber comes only
                // if stagePhase is non-zero when the pause begins.
                if (interval > 7000L && interval <= 10000L || interval > 17000L && interval <= 22000L || interval > 27000L && interval <= 32000L) {
                    // one bomber per pause
                    if (stagePhase != 0) {
                        Enemy bomber = acquireEnemy(3);
                        bomber.maxHits = 5;
                        bomber.setBehavior((byte) 3);
                        int drift = GameUtils.randomInt(27, 47);
                        if (GameUtils.randomInt(1, 100) > 50) {
                            drift = -drift;
                        }
                        switch (GameUtils.randomInt(1, 3)) {
                            case 1:
                                bomber.setX(-bomber.width);
                                bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                bomber.setVelocity(47, drift);
                                break;
                            case 2:
                                bomber.setX(GameUtils.randomInt(0, screenWidth - bomber.width));
                                bomber.setY(0);
                                bomber.setVelocity(drift, 47);
                                break;
                            case 3:
                                bomber.setX(screenWidth);
                                bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                bomber.setVelocity(-47, drift);
                                break;
                            default:
                                break;
                        }
                    }
                    stagePhase = 0;
                    break;
                }
                // Each tick sends a diver down the centre plus one horizontal flier.
                Enemy first = acquireEnemy(9);
                first.setBehavior((byte) 6);
                first.setX(screenWidth / 2 - first.width / 2);
                first.setY(0);
                first.setTarget(0, screenHeight - 72);
                Enemy second = acquireEnemy(9);
                second.setBehavior((byte) 21);
                second.setY(infoBarHeight());
                // Spawns before 7 s and from 10 to 17 s leave stagePhase at 0. Only spawns after
                // 22 s set it to 1, so of the three pauses only the one from 27 s brings a bomber.
                if (interval <= 7000L) {
                    stagePhase = 0;
                    second.setX(-22);
                    second.setVelocity(95, 14);
                    break;
                }
                if (interval > 10000L && interval <= 17000L) {
                    stagePhase = 0;
                    second.setX(screenWidth);
                    second.setVelocity(-95, 14);
                    break;
                }
                if (interval > 22000L) {
                    stagePhase = 1;
                    if (spawnPhase == 0) {
                        spawnPhase = 1;
                        second.setX(-22);
                        second.setVelocity(95, 14);
                        break;
                    }
                    spawnPhase = 0;
                    second.setX(screenWidth);
                    second.setVelocity(-95, 14);
                }
                break;
            }
            case 29:
                // Level 29: a type-13 mini-boss, then 8 s waves of type-9 enemies in steps 2 and
                // 3, with 4 s pauses in step 4.
                if (stagePhase == 1) {
                    Enemy miniBoss = acquireEnemy(13);
                    miniBoss.setX(GameUtils.randomInt(0, screenWidth - miniBoss.width));
                    miniBoss.setY(0);
                    miniBoss.setBehavior((byte) 3);
                    miniBoss.setVelocity(27, 41);
                    miniBoss.waitTime = 3000;
                    miniBoss.bottomBound = screenHeight / 3 * 2;
                    stagePhase++;
                    stageStartTime = gameTime;
                    break;
                }
                if (stagePhase != 2 && stagePhase != 3) {
                    if (stagePhase == 4) {
                        // Ends the cycle once more than four waves have run and the mini-boss is
                        // gone.
                        if (spawnPhase > 4 && miniBossTwo.cursor == null) {
                            stagePhase = 0;
                        }
                        if (gameTime - stageStartTime > 4000 && stagePhase != 0) {
                            if (spawnPhase % 2 == 0) {
                                stagePhase = 2;
                            } else {
                                stagePhase = 3;
                            }
                            stageStartTime = gameTime;
                        }
                        break;
                    }
                    if (enemyTypeSix.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                if (gameTime - stageStartTime < 8000L) {
                    Enemy first = acquireEnemy(9);
                    first.setY(screenHeight / 4);
                    first.setBehavior((byte) 24);
                    first.setTarget(screenWidth / 2, 0);
                    // These enemies use mode 19 with their own mode velocity, mirrored between the
                    // two sides.
                    first.mode = 19;
                    if (stagePhase == 2) {
                        first.setX(screenWidth);
                        first.setVelocity(-68, 41);
                        first.setSecondVelocity(54, 0);
                        first.setModeVelocity(-54, 0);
                        break;
                    }
                    first.setX(-first.width);
                    first.setVelocity(68, 47);
                    first.setSecondVelocity(-54, 0);
                    first.setModeVelocity(54, 0);
                    break;
                }
                spawnPhase++;
                stagePhase = 4;
                stageStartTime = gameTime;
                break;
            case 32: {
                if (interval > 40000L) {
                    if (enemyTypeSeven.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 32 pauses from 10 to 15 and 25 to 30 s. flagPhase records whether enemies
                // spawned since the last pause, so each pause counts once.
                if (interval > 10000L && interval <= 15000L || interval > 25000L && interval <= 30000L) {
                    // speed up after the second pause
                    if (flagPhase != 0) {
                        stagePhase++;
                        if (stagePhase == 3) {
                            // At the second pause the interval drops to three quarters, from 2000
                            // to 1500 ms.
                            spawnInterval = spawnInterval / 4 * 3;
                        }
                    }
                    flagPhase = 0;
                    break;
                }
                flagPhase = 1;
                Enemy first = acquireEnemy(10);
                first.setFireInterval(5000);
                first.setBehavior((byte) 20);
                first.setY(infoBarHeight() - first.height);
                // These divers turn 48 pixels above the bottom of the screen.
                first.bottomBound = screenHeight - 48;
                if (interval <= 10000L) {
                    first.setX(0);
                    first.setVelocity(14, 68);
                    break;
                }
                if (interval > 15000L && interval <= 25000L) {
                    first.setX(screenWidth - first.width);
                    first.setVelocity(-14, 68);
                    break;
                }
                // From 30 s on, the entry side alternates on each tick.
                if (interval > 30000L) {
                    if (spawnPhase == 0) {
                        spawnPhase = 1;
                        first.setX(0);
                        first.setVelocity(14, 68);
                        break;
                    }
                    spawnPhase = 0;
                    first.setX(screenWidth - first.width);
                    first.setVelocity(-14, 68);
                }
                break;
            }
            case 34: {
                if (interval > 40000L) {
                    if (enemyTypeSeven.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                if (interval > 10000L && interval <= 15000L || interval > 25000L && interval <= 30000L) {
                    break;
                }
                // Level 34 sends a diver from the right on each tick, outside the pauses from 10
                // to 15 and 25 to 30 s.
                Enemy first = acquireEnemy(10);
                first.setX(screenWidth);
                first.setY(infoBarHeight());
                first.setBehavior((byte) 13);
                first.setTarget(screenWidth / 2, screenHeight / 3);
                first.setVelocity(-54, 0);
                first.setSecondVelocity(54, 54);
                first.setFireInterval(5000);
                // Direction 0 marks the divers, so releasing one of them does not touch the guard
                // flags.
                first.direction = 0;
                // two guards, replaced when destroyed
                if (spawnPhase == 0) {
                    // spawnPhase 0 means the left guard is missing. clearEnemyReferences sets it
                    // back to 0 when a guard with direction 1 is released, so a new guard replaces
                    // it on the next tick.
                    Enemy guard = acquireEnemy(10);
                    guard.setFireInterval(6000);
                    guard.setX(-guard.width);
                    guard.setY(screenHeight / 3);
                    guard.setBehavior((byte) 19);
                    guard.setVelocity(68, 0);
                    guard.setSecondVelocity(68, 0);
                    guard.mode = 19;
                    // Guards cannot leave the screen, so they stay until destroyed.
                    guard.canExit = false;
                    guard.direction = 1;
                    spawnPhase = 1;
                }
                // flagPhase does the same for the right guard, tagged with direction 2.
                if (flagPhase == 0) {
                    Enemy guard = acquireEnemy(10);
                    guard.setFireInterval(6000);
                    guard.setX(screenWidth);
                    guard.setY(screenHeight / 2);
                    guard.setBehavior((byte) 19);
                    guard.setVelocity(-68, 0);
                    guard.setSecondVelocity(68, 0);
                    guard.mode = 19;
                    guard.canExit = false;
                    guard.direction = 2;
                    flagPhase = 1;
                }
                break;
            }
            case 37:
                // Level 37 runs four waves of five type-11 enemies. spawnPhase counts the enemies
                // of the current wave.
                if (stagePhase <= 4) {
                    if (spawnPhase < 5) {
                        Enemy first = acquireEnemy(11);
                        first.setFireInterval(4000);
                        first.setY(screenHeight / 2);
                        first.setBehavior((byte) 1);
                        first.mode = 4;
                        first.bottomBound = screenHeight - 48;
                        // Waves 1 and 3 enter from the right and waves 2 and 4 from the left.
                        if (stagePhase != 1 && stagePhase != 3) {
                            first.setX(-first.width);
                            first.setVelocity(68, 0);
                            first.setThirdVelocity(68, 68);
                        } else {
                            first.setX(screenWidth);
                            first.setVelocity(-68, 0);
                            first.setThirdVelocity(68, 68);
                        }
                        spawnPhase++;
                        break;
                    }
                    // The next wave starts only once every enemy of the previous one is gone. From
                    // the third wave on, a bomber with 10 hits comes along.
                    if (enemyTypeEight.cursor == null) {
                        spawnPhase = 0;
                        stagePhase++;
                        if (stagePhase > 2) {
                            Enemy bomber = acquireEnemy(3);
                            bomber.maxHits = 10;
                            bomber.setBehavior((byte) 3);
                            int drift = GameUtils.randomInt(27, 47);
                            if (GameUtils.randomInt(1, 100) > 50) {
                                drift = -drift;
                            }
                            switch (GameUtils.randomInt(1, 3)) {
                                case 1:
                                    bomber.setX(-bomber.width);
                                    bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                    bomber.setVelocity(47, drift);
                                    break;
                                case 2:
                                    bomber.setX(GameUtils.randomInt(0, screenWidth - bomber.width));
                                    bomber.setY(0);
                                    bomber.setVelocity(drift, 47);
                                    break;
                                case 3:
                                    bomber.setX(screenWidth);
                                    bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                    bomber.setVelocity(-47, drift);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                // After the fourth wave has been cleared, the step passes 4 and the level ends
                // once no type-11 enemy is left.
                if (enemyTypeEight.cursor == null) {
                    startLevel(false);
                }
                break;
            case 39: {
                if (interval > 40000L) {
                    if (enemyTypeEight.cursor == null && bomberShips.cursor == null) {
                        startLevel(false);
                    }
                    break;
                }
                // Level 39 pauses from 8 to 10, 18 to 20 and 28 to 32 s, with one bomber per pause
                // as on level 27.
                if (interval > 8000L && interval <= 10000L || interval > 18000L && interval <= 20000L || interval > 28000L && interval <= 32000L) {
                    // one bomber per pause
                    if (stagePhase != 0) {
                        Enemy bomber = acquireEnemy(3);
                        bomber.maxHits = 6;
                        bomber.setBehavior((byte) 3);
                        int drift = GameUtils.randomInt(27, 47);
                        if (GameUtils.randomInt(1, 100) > 50) {
                            drift = -drift;
                        }
                        switch (GameUtils.randomInt(1, 3)) {
                            case 1:
                                bomber.setX(-bomber.width);
                                bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                bomber.setVelocity(47, drift);
                                break;
                            case 2:
                                bomber.setX(GameUtils.randomInt(0, screenWidth - bomber.width));
                                bomber.setY(0);
                                bomber.setVelocity(drift, 47);
                                break;
                            case 3:
                                bomber.setX(screenWidth);
                                bomber.setY(GameUtils.randomInt(infoBarHeight(), screenHeight / 3));
                                bomber.setVelocity(-47, drift);
                                break;
                            default:
                                break;
                        }
                    }
                    stagePhase = 0;
                    break;
                }
                stagePhase = 1;
                Enemy first = acquireEnemy(11);
                first.setBehavior((byte) 6);
                // The diver starts one enemy width right of the centre, and the second enemy flies
                // along the top.
                first.setX(screenWidth / 2 + first.width);
                first.setY(0);
                first.setTarget(0, screenHeight - 72);
                first.setFireInterval(5000);
                Enemy second = acquireEnemy(11);
                second.setY(infoBarHeight() + 1);
                second.setFireInterval(4000);
                if (interval <= 8000L) {
                    second.setX(second.width);
                    second.setBehavior((byte) 22);
                    second.setTarget(0, screenHeight / 3 * 2);
                    second.setVelocity(41, 68);
                    second.setSecondVelocity(14, -54);
                    break;
                }
                if (interval > 10000L && interval <= 18000L) {
                    second.setX(screenWidth);
                    second.setBehavior((byte) 23);
                    second.setTarget(0, screenHeight / 3 * 2);
                    second.setVelocity(-41, 68);
                    second.setSecondVelocity(14, -54);
                    break;
                }
                // From 20 s on, the second enemy alternates sides on each tick.
                if (interval > 20000L) {
                    if (spawnPhase == 0) {
                        spawnPhase = 1;
                        second.setX(-second.width);
                        second.setBehavior((byte) 22);
                        second.setTarget(0, screenHeight / 3 * 2);
                        second.setVelocity(41, 68);
                        second.setSecondVelocity(14, -54);
                        break;
                    }
                    spawnPhase = 0;
                    second.setX(screenWidth);
                    second.setBehavior((byte) 23);
                    second.setTarget(0, screenHeight / 3 * 2);
                    second.setVelocity(-41, 68);
                    second.setSecondVelocity(14, -54);
                }
                break;
            }
            default:
                break;
        }
        // Set only after a full script tick. The early returns during the intro keep the -9999
        // start, so the first tick fires as soon as the intro ends.
        lastSpawnCheckTime = gameTime;
    }

    // finishes the current level (unless resumed from a save) and prepares the next one
    private void startLevel(boolean resumed) {
        // A resumed save skips rating and advancing and only resets the level state, because the
        // saved level has not been played yet.
        if (!resumed) {
            // A new game also passes through here with level 0, which is not rated and moves on to
            // level 1.
            levelsPlayed++;
            // 0 means no rating to show. The branches below set 1 to 10.
            achievementType = 0;

            // rate the finished level
            if (level > 0 || level == -2 || level == -4 || level == -6 || level == -8) {
                // Regular levels are rated by kills against spawns, meteor levels by shots.
                if (level != 6 && level != 16 && level != 26 && level != 36) {
                    // A level in which no enemy spawned gets no rating.
                    if (levelEnemiesSpawned > 0) {
                        // Killing every spawned enemy is perfect (rating 5).
                        if (levelEnemiesSpawned == levelEnemiesKilled) {
                            achievementType = 5;
                        } else {
                            // Kill ratio as a whole percentage. For example, 18 of 20 gives 90,
                            // which is above 85, so rating 3 and 2000 points.
                            int ratio = FixedMath.div(FixedMath.toFixed(levelEnemiesKilled), FixedMath.toFixed(levelEnemiesSpawned));
                            int percentage = FixedMath.toInt(FixedMath.mulLong(ratio, FixedMath.toFixed(100)));
                            int minimum;
                            // Pass mark: 10 plus 5 per destroyed invasion, at most 50. Two
                            // invasions give 20.
                            if ((minimum = 10 + 5 * invasionsDestroyed) > 50) {
                                minimum = 50;
                            }
                            if (percentage > 95) {
                                achievementType = 4;
                            } else if (percentage > 85) {
                                achievementType = 3;
                            } else if (percentage > 75) {
                                achievementType = 2;
                            } else if (percentage < minimum && level > 0) {
                                // Only positive levels can fail. A failed bonus level still
                                // advances.
                                achievementType = 1;
                            }
                        }
                    }
                } else if (bonusShotsFired == bonusShotsHit) {
                    // Meteor levels compare the shot counters. Equal counts, including none fired,
                    // are perfect.
                    achievementType = 5;
                } else {
                    // Hit ratio as a percentage, with the same thresholds as for kills but no
                    // failing grade.
                    int ratio = FixedMath.div(FixedMath.toFixed(bonusShotsHit), FixedMath.toFixed(bonusShotsFired));
                    int percentage;
                    if ((percentage = FixedMath.toInt(FixedMath.mulLong(ratio, FixedMath.toFixed(100)))) > 95) {
                        achievementType = 4;
                    } else if (percentage > 85) {
                        achievementType = 3;
                    } else if (percentage > 75) {
                        achievementType = 2;
                    }
                }
            }
            // Counted before the streak may turn the rating into 6 to 10, so every perfect level
            // counts here.
            if (achievementType == 5) {
                perfects++;
            }

            // perfect levels without a death in a row
            if (achievementType == 5 && deathCount == 0) {
                // A perfect level without a death raises the streak. Five in a row climb from
                // rating 6 to 10, and the streak then starts again at 0.
                specialAchievements++;
                fullAchievementStreak++;
                if (fullAchievementStreak == 1) {
                    achievementType = 6;
                } else if (fullAchievementStreak == 2) {
                    achievementType = 7;
                } else if (fullAchievementStreak == 3) {
                    achievementType = 8;
                } else if (fullAchievementStreak == 4) {
                    achievementType = 9;
                } else if (fullAchievementStreak == 5) {
                    achievementType = 10;
                    fullAchievementStreak = 0;
                }
            } else {
                // Any level that is not perfect, or that had a death, breaks the streak.
                fullAchievementStreak = 0;
            }

            // A streak rating replaces the 4000-point perfect reward with its own amount.
            switch (achievementType) {
                case 2:
                    score += 1000;
                    break;
                case 3:
                    score += 2000;
                    break;
                case 4:
                    score += 3000;
                    break;
                case 5:
                    score += 4000;
                    break;
                case 6:
                    score += 5000;
                    break;
                case 7:
                    score += 10000;
                    break;
                case 8:
                    score += 25000;
                    break;
                case 9:
                    score += 50000;
                    break;
                case 10:
                    score += 100000;
                    break;
                default:
                    break;
            }

            if (achievementType == 1) {
                // insufficient: repeat the level
                if (invasionsDestroyed > 0) {
                    // A failed level is played again. After the first invasion, it also costs a
                    // life.
                    lives--;
                }
            } else {
                // Next level: -99 goes to 1, and bonus levels -2, -4 and -6 lead on to 11, 21 and
                // 31. Bonus level -8 leads to the interlude and counts one invasion destroyed.
                if (level == -99) {
                    level = 1;
                } else if (level == -2) {
                    level = 11;
                } else if (level == -4) {
                    level = 21;
                } else if (level == -6) {
                    level = 31;
                } else if (level == -8) {
                    level = -99;
                    invasionsDestroyed++;
                } else if (level < 0) {
                    // Boss levels step down to the bonus level after them, for example -1 to -2.
                    level--;
                } else if (level == 10) {
                    // Levels 10, 20, 30 and 40 lead to bosses -1, -3, -5 and -7. All other
                    // positive levels add one.
                    level = -1;
                } else if (level == 20) {
                    level = -3;
                } else if (level == 30) {
                    level = -5;
                } else if (level == 40) {
                    level = -7;
                } else {
                    level++;
                }
                // Entering a negative level clears the adrenaline count.
                if (level < 0) {
                    adrenalineScore = 0;
                }
            }
            // Each finished level is saved, so a saved game always resumes at the start of a
            // level.
            if (level != 0) {
                saveGame();
            } else {
                commander.saveGameValid = false;
            }
        }

        // The rating shows for 3000 ms from now. The title uses levelTitleTime.
        achievementTime = gameTime;
        levelStartTime = gameTime;
        deathCount = 0;
        levelEnemiesSpawned = 0;
        levelEnemiesKilled = 0;
        smallEnemiesSpawned = 0;
        smallEnemiesKilled = 0;
        bonusShotsFired = 0;
        bonusShotsHit = 0;
        stagePhase = 1;
        // Every level, resumed or not, starts with the 2000 ms intro.
        levelIntro = true;
        introStartTime = gameTime;
        levelMessageShown = false;
        spawnPhase = 0;
        flagPhase = 0;
        // The title timer is set 1000 ms ahead so the title lasts until 4000 ms after the start.
        levelTitleTime = levelStartTime + 1000L;
        introDuration = 2000;
        // Far in the past, so the script's first tick fires right after the intro.
        lastSpawnCheckTime = -9999L;
        spawnInterval = 1000;
        // Defaults that the level switches below may override: 12000 ms pickups, 25000 ms bonus
        // ships, no rain and no bombers.
        pickupSpawnInterval = 12000;
        powerupSpawnDelay = 0;
        pendingPowerupType = 0;
        bonusShipDelay = 25000;
        lastBonusShipTime = 0L;
        rainSpawnDelay = 0;
        lastRainTime = 0L;
        specialSpawnDelay = 0;
        lastSpecialTime = 0L;
        specialChance = 0;

        // The interlude strips the weapons and upgrades back to the basics before the next
        // invasion, keeping lives and score.
        if (level == -99) {
            adrenalineScore = 0;
            playerHasShield = false;
            bonusWeaponState = -1;
            specMissileType = 0;
            altWeapon = 0;
            speedLevel = 0;
            fireLevel = 1;
            player.laserActive = false;
            player.laserTimer = 0;
            player.setVelocityX(128 + 27 * speedLevel);
            player.setVelocityY(128 + 27 * speedLevel);
        } else if (level == -999) {
            // The demo-end marker goes straight to game over. run then sends it to the demo
            // screen.
            gameOver();
        }

        // spawn intervals
        switch (level) {
            // Script tick length per level. Levels not listed keep 1000 ms.
            case -8:
            case -6:
            case -4:
            case -2:
                spawnInterval = 2500;
                pickupSpawnInterval = 15000;
                break;
            case 1:
                spawnInterval = 1400;
                break;
            case 2:
            case 5:
                spawnInterval = 500;
                break;
            case 6:
            case 16:
                spawnInterval = 900;
                pickupSpawnInterval = 3000;
                break;
            case 8:
            case 11:
            case 12:
                spawnInterval = 700;
                break;
            case 9:
                spawnInterval = 900;
                break;
            case 14:
            case 15:
                spawnInterval = 600;
                break;
            case 18:
                spawnInterval = 1300;
                pickupSpawnInterval = 10000;
                break;
            case 19:
                spawnInterval = 3500;
                pickupSpawnInterval = 10000;
                break;
            case 21:
            case 27:
            case 28:
            case 29:
            case 32:
            case 39:
                spawnInterval = 2000;
                break;
            case 22:
            case 24:
            case 25:
            case 34:
                spawnInterval = 1700;
                break;
            case 37:
            case 38:
                spawnInterval = 1500;
                pickupSpawnInterval = 10000;
                break;
            default:
                break;
        }

        // powerup granted once per level
        switch (level) {
            // The once-per-level powerup and its delay after the intro. Level 7 gives double fire
            // on a roll below 90, otherwise triple fire.
            case 2:
                powerupSpawnDelay = GameUtils.randomInt(2000, 4000);
                pendingPowerupType = 4;
                break;
            case 7:
                powerupSpawnDelay = GameUtils.randomInt(3000, 5000);
                if (GameUtils.randomInt(1, 100) < 90) {
                    pendingPowerupType = 4;
                    break;
                }
                pendingPowerupType = 5;
                break;
            case 16:
                powerupSpawnDelay = GameUtils.randomInt(5000, 9000);
                pendingPowerupType = 11;
                break;
            case 21:
            case 27:
            case 31:
                powerupSpawnDelay = GameUtils.randomInt(15000, 20000);
                pendingPowerupType = 11;
                break;
            case 37:
                powerupSpawnDelay = GameUtils.randomInt(5000, 10000);
                pendingPowerupType = 11;
                break;
            case 40:
                powerupSpawnDelay = GameUtils.randomInt(1000, 3000);
                pendingPowerupType = 5;
                break;
            default:
                break;
        }

        // alien ship crossings
        switch (level) {
            // Bonus, first and meteor levels have no crossing ship. Invasion levels 10 and 20 get
            // one every 20 s, levels 37 to 39 every 15 s, and the rest keep 25 s.
            case -8:
            case -6:
            case -4:
            case -2:
            case 1:
            case 6:
            case 16:
            case 26:
            case 36:
                bonusShipDelay = 0;
                break;
            case 10:
            case 20:
                bonusShipDelay = 20000;
                break;
            case 37:
            case 38:
            case 39:
                bonusShipDelay = 15000;
                break;
            default:
                break;
        }

        // meteor rain
        switch (level) {
            // Only levels 22 and 25 get meteor rain.
            case 22:
                rainSpawnDelay = 5000;
                break;
            case 25:
                rainSpawnDelay = 4000;
                break;
            default:
                break;
        }

        // bombers, scaled by the destroyed invasions
        int invasionsUpToThree;
        // Invasions count at most 3 toward the bomber period and at most 10 toward the bomber
        // chance.
        if ((invasionsUpToThree = invasionsDestroyed) > 3) {
            invasionsUpToThree = 3;
        }
        int invasionsUpToTen;
        if ((invasionsUpToTen = invasionsDestroyed) > 10) {
            invasionsUpToTen = 10;
        }
        // Below level 6, including the negative levels: before any invasion, a 2 percent roll
        // every 10 s (20 s on negative levels). After invasions, the period shortens by 2500 ms
        // per invasion up to 3 and the chance is 5 percent per invasion.
        if (level < 6) {
            if (invasionsDestroyed > 0) {
                if (level < 0) {
                    // For example, a boss level after 2 invasions rolls every 20000 - 5000 = 15000
                    // ms.
                    specialSpawnDelay = 20000 - 2500 * invasionsUpToThree;
                } else {
                    specialSpawnDelay = 10000 - 2500 * invasionsUpToThree;
                }
                specialChance = 5 * invasionsUpToTen;
            } else {
                if (level < 0) {
                    specialSpawnDelay = 20000;
                } else {
                    specialSpawnDelay = 10000;
                }
                specialChance = 2;
            }
        } else {
            // From level 6 up, the period is 15000 ms minus 3000 per invasion up to 3: 12000 after
            // one invasion.
            specialSpawnDelay = 15000 - 3000 * invasionsUpToThree;
        }
        // The chance rises by 2 every five levels from level 6, plus 5 per invasion. Level 12
        // after one invasion gets 4 + 5 = 9 percent.
        if (level < 6) {
            // levels below 6 keep the chance set above
        } else if (level < 11) {
            specialChance = 2 + 5 * invasionsUpToTen;
        } else if (level < 16) {
            specialChance = 4 + 5 * invasionsUpToTen;
        } else if (level < 21) {
            specialChance = 6 + 5 * invasionsUpToTen;
        } else if (level < 26) {
            specialChance = 8 + 5 * invasionsUpToTen;
        } else if (level < 31) {
            specialChance = 10 + 5 * invasionsUpToTen;
        } else if (level < 36) {
            specialChance = 12 + 5 * invasionsUpToTen;
        } else if (level < 41) {
            specialChance = 14 + 5 * invasionsUpToTen;
        }

        // fewer pickups and more meteors with each invasion
        if (invasionsDestroyed >= 5) {
            // From five invasions on, pickups come 5/8 less often and meteor rain is twice as
            // dense. For example, 12000 becomes 19500.
            if (level != 6 && level != 16 && level != 26 && level != 36) {
                pickupSpawnInterval += pickupSpawnInterval / 8 * 5;
            }
            rainSpawnDelay -= rainSpawnDelay / 10 * 5;
            return;
        }
        if (level != 6 && level != 16 && level != 26 && level != 36) {
            // Below five invasions the effect grows by one step each. After two invasions, 12000
            // ms becomes 15000 and a 5000 ms rain delay becomes 4000.
            pickupSpawnInterval += pickupSpawnInterval / 8 * invasionsDestroyed;
        }
        rainSpawnDelay -= rainSpawnDelay / 10 * invasionsDestroyed;
    }

    /**
     * Resolves every contact of one frame in a fixed order: pickups, player shots against enemies
     * and enemy shots, the laser, then enemy and enemy-shot contact with the ship. A lost life
     * returns early and skips the remaining checks.
     */
    private void updateCollisions(int delta) {
        // 9999 means no blast missile hit this frame. Otherwise the point of the last hit is
        // stored for the radial blast at the end.
        int blastX = 9999;
        int blastY = 9999;

        // player vs pickups (10 lists)
        for (int pk = 0; pk < 10; pk++) {
            GameObject pickup = null;
            switch (pk) {
                case 0:
                    pickup = randomPickups.cursor;
                    break;
                case 1:
                    pickup = shieldPickups.cursor;
                    break;
                case 2:
                    pickup = lifePickups.cursor;
                    break;
                case 3:
                    pickup = doubleFirePickups.cursor;
                    break;
                case 4:
                    pickup = tripleFirePickups.cursor;
                    break;
                case 5:
                    pickup = quadFirePickups.cursor;
                    break;
                case 6:
                    pickup = altFirePickups.cursor;
                    break;
                case 7:
                    pickup = pointPickups.cursor;
                    break;
                case 8:
                    pickup = speedPickups.cursor;
                    break;
                case 9:
                    pickup = bonusWeaponPickups.cursor;
                    break;
                default:
                    break;
            }
            while (pickup != null) {
                boolean collected = false;
                // Refreshes the hit box from the current position before testing.
                pickup.updateBounds();
                if (GameUtils.intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, pickup.hitX, pickup.hitY, pickup.hitWidth, pickup.hitHeight)) {
                    // The successor is saved before the release, so the walk stays on the live
                    // list.
                    GameObject next = pickup.next;
                    collected = true;
                    // A random pickup resolves into a concrete type when collected. Higher levels
                    // allow more kinds: kinds 1 to 4 below level 10, up to 9 from level 30.
                    if (pickup.type == 1) {
                        // random pickup
                        int kind;
                        if (level < 10) {
                            kind = GameUtils.randomInt(1, 4);
                        } else if (level < 16) {
                            kind = GameUtils.randomInt(1, 5);
                        } else if (level < 20) {
                            kind = GameUtils.randomInt(1, 6);
                        } else if (level < 26) {
                            kind = GameUtils.randomInt(1, 7);
                        } else if (level < 30) {
                            kind = GameUtils.randomInt(1, 8);
                        } else {
                            kind = GameUtils.randomInt(1, 9);
                        }
                        if (kind == 1) {
                            applyPickup(2);
                        } else if (kind == 2) {
                            applyPickup(4);
                        } else if (kind == 3) {
                            applyPickup(7);
                        } else if (kind == 4) {
                            applyPickup(8);
                        } else if (kind == 5) {
                            applyPickup(5);
                        } else if (kind == 6) {
                            applyPickup(9);
                        } else if (kind == 7) {
                            applyPickup(3);
                        } else if (kind == 8) {
                            applyPickup(6);
                        } else if (kind == 9) {
                            applyPickup(11);
                        }
                    } else {
                        // Other pickups apply their own type code directly.
                        applyPickup(pickup.type);
                    }
                    releasePickup((Pickup) pickup);
                    pickup = next;
                }
                // A collected pickup has already moved the walk on.
                if (!collected) {
                    pickup = pickup.next;
                }
            }
        }

        // player bullets (4 lists) vs enemies and enemy bullets
        for (int pb = 0; pb < 4; pb++) {
            Entity bullet = null;
            switch (pb) {
                case 0:
                    bullet = (Entity) playerBullets.cursor;
                    break;
                case 1:
                    bullet = (Entity) blastMissiles.cursor;
                    break;
                case 2:
                    bullet = (Entity) homingMissiles.cursor;
                    break;
                case 3:
                    bullet = (Entity) electroLines.cursor;
                    break;
                default:
                    break;
            }
            // Each player shot is tested against all sixteen enemy pools. Unless it is an electro
            // line, the first contact uses it up.
            while (bullet != null) {
                boolean hit = false;
                bullet.updateBounds();

                // vs enemies (16 lists)
                for (int en = 0; en < 16 && !hit; en++) {
                    GameObject enemy = null;
                    switch (en) {
                        case 0:
                            enemy = meteors.cursor;
                            break;
                        case 1:
                            enemy = magmaEnemies.cursor;
                            break;
                        case 2:
                            enemy = alienShips.cursor;
                            break;
                        case 3:
                            enemy = bomberShips.cursor;
                            break;
                        case 4:
                            enemy = enemyTypeOne.cursor;
                            break;
                        case 5:
                            enemy = enemyTypeTwo.cursor;
                            break;
                        case 6:
                            enemy = enemyTypeThree.cursor;
                            break;
                        case 7:
                            enemy = enemyTypeFour.cursor;
                            break;
                        case 8:
                            enemy = enemyTypeFive.cursor;
                            break;
                        case 9:
                            enemy = enemyTypeSix.cursor;
                            break;
                        case 10:
                            enemy = enemyTypeSeven.cursor;
                            break;
                        case 11:
                            enemy = enemyTypeEight.cursor;
                            break;
                        case 12:
                            enemy = miniBossOne.cursor;
                            break;
                        case 13:
                            enemy = miniBossTwo.cursor;
                            break;
                        case 14:
                            enemy = miniBossThree.cursor;
                            break;
                        case 15:
                            enemy = bossShips.cursor;
                            break;
                        default:
                            break;
                    }
                    while (enemy != null) {
                        enemy.updateBounds();
                        if (!GameUtils.intersects(bullet.hitX, bullet.hitY, bullet.hitWidth, bullet.hitHeight, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight)) {
                            enemy = enemy.next;
                            continue;
                        }
                        // takeHit returning false is treated as the enemy being destroyed. Score
                        // is added, and adrenaline too unless the shot was a blast missile.
                        if (!((Enemy) enemy).takeHit(bullet.damage, bullet)) {
                            score += ((Enemy) enemy).points;
                            if (bullet.type != 1) {
                                adrenalineScore++;
                            }
                            // A destroyed enemy gets the large explosion at its centre. A
                            // surviving one shows the small hit flash at the shot.
                            spawnExplosion((byte) 0, enemy.getX() + enemy.width / 2, enemy.getY() + enemy.height / 2);
                            ((Enemy) enemy).die();
                            releaseEnemy((Enemy) enemy);
                        } else {
                            spawnExplosion((byte) 1, bullet.getX() + bullet.width / 2, bullet.getY() + bullet.height / 2);
                        }

                        // electro lines pass through all but the bosses
                        if (bullet.type == 3 && en != 12 && en != 13 && en != 14 && en != 15) {
                            // Electro lines go through every regular enemy. Only mini-bosses and
                            // bosses stop them.
                            enemy = enemy.next;
                            continue;
                        }

                        // remember where a blast missile hit for the radial blast
                        if (bullet.type == 1 && !bullet.fromBlast) {
                            // Only blast missiles not created by a radial blast record a blast
                            // point, so a blast never chains into another.
                            blastX = bullet.getX() + bullet.width / 2;
                            blastY = bullet.getY() + bullet.height / 2;
                        }
                        Entity next = (Entity) bullet.next;
                        hit = true;
                        // Only basic shots count toward the meteor-level hit rate.
                        if (bullet.type == 0) {
                            bonusShotsHit++;
                        }
                        releaseBullet(bullet);
                        bullet = next;
                        // The shot is gone. hit stops the outer loop over the pools, and the while
                        // loop continues with the next shot.
                        break;
                    }
                }

                if (!hit) {
                    // vs enemy bullets (9 lists)
                    for (int eb = 0; eb < 9 && !hit; eb++) {
                        // The shot can also trade damage with enemy shots. bulletsType7 is not
                        // among these nine pools, so it cannot be shot down.
                        Entity enemyBullet = null;
                        switch (eb) {
                            case 0:
                                enemyBullet = (Entity) bulletsType4.cursor;
                                break;
                            case 1:
                                enemyBullet = (Entity) bulletsType5.cursor;
                                break;
                            case 2:
                                enemyBullet = (Entity) bulletsType6.cursor;
                                break;
                            case 3:
                                enemyBullet = (Entity) bulletsType8.cursor;
                                break;
                            case 4:
                                enemyBullet = (Entity) missilesType9.cursor;
                                break;
                            case 5:
                                enemyBullet = (Entity) missilesType10.cursor;
                                break;
                            case 6:
                                enemyBullet = (Entity) bulletsType11.cursor;
                                break;
                            case 7:
                                enemyBullet = (Entity) bossBullets.cursor;
                                break;
                            case 8:
                                enemyBullet = (Entity) bossMissiles.cursor;
                                break;
                            default:
                                break;
                        }
                        while (enemyBullet != null) {
                            enemyBullet.updateBounds();
                            if (!GameUtils.intersects(bullet.hitX, bullet.hitY, bullet.hitWidth, bullet.hitHeight, enemyBullet.hitX, enemyBullet.hitY, enemyBullet.hitWidth, enemyBullet.hitHeight)) {
                                enemyBullet = (Entity) enemyBullet.next;
                                continue;
                            }
                            // Both shots take the other's damage. Either one, both or neither may
                            // be destroyed.
                            boolean bulletDestroyed = !bullet.takeHit(enemyBullet.damage);
                            boolean enemyBulletDestroyed = !enemyBullet.takeHit(bullet.damage);
                            // Only one flash is shown. The player's shot is preferred when both
                            // are destroyed.
                            if (bulletDestroyed) {
                                spawnExplosion((byte) 1, bullet.getX() + bullet.width / 2, bullet.getY() + bullet.height / 2);
                            } else if (enemyBulletDestroyed) {
                                spawnExplosion((byte) 1, enemyBullet.getX() + enemyBullet.width / 2, enemyBullet.getY() + enemyBullet.height / 2);
                            }
                            if (bulletDestroyed) {
                                hit = true;
                                Entity next = (Entity) bullet.next;
                                releaseBullet(bullet);
                                bullet = next;
                            }
                            // Shooting down an enemy shot scores its points value.
                            if (enemyBulletDestroyed) {
                                hit = true;
                                score += enemyBullet.points;
                                releaseBullet(enemyBullet);
                            }
                            // If neither broke, testing continues along the same enemy pool.
                            if (!hit) {
                                enemyBullet = (Entity) enemyBullet.next;
                                continue;
                            }
                            break;
                        }
                    }
                    // With a hit, the loop starts again on bullet. That is the next shot if this
                    // one broke, or the same shot retested if only the enemy shot broke.
                    if (hit) {
                        continue;
                    }
                    bullet = (Entity) bullet.next;
                }
            }
        }

        // laser beam
        if (player.laserActive) {
            // The beam is 2 pixels wide and 100 tall, starting 13 pixels right of the ship's x and
            // 135 pixels above it.
            int laserX = player.getX() + 15 - 2;
            int laserY = player.getY() - 135;
            // Beam damage is in proportion to frame time, so the damage per second does not depend
            // on the frame rate.
            int laserDamage = FixedMath.mul(FixedMath.toFixed(15), delta);

            // vs enemies (16 lists)
            for (int en = 0; en < 16; en++) {
                GameObject enemy = null;
                switch (en) {
                    case 0:
                        enemy = meteors.cursor;
                        break;
                    case 1:
                        enemy = magmaEnemies.cursor;
                        break;
                    case 2:
                        enemy = alienShips.cursor;
                        break;
                    case 3:
                        enemy = bomberShips.cursor;
                        break;
                    case 4:
                        enemy = enemyTypeOne.cursor;
                        break;
                    case 5:
                        enemy = enemyTypeTwo.cursor;
                        break;
                    case 6:
                        enemy = enemyTypeThree.cursor;
                        break;
                    case 7:
                        enemy = enemyTypeFour.cursor;
                        break;
                    case 8:
                        enemy = enemyTypeFive.cursor;
                        break;
                    case 9:
                        enemy = enemyTypeSix.cursor;
                        break;
                    case 10:
                        enemy = enemyTypeSeven.cursor;
                        break;
                    case 11:
                        enemy = enemyTypeEight.cursor;
                        break;
                    case 12:
                        enemy = miniBossOne.cursor;
                        break;
                    case 13:
                        enemy = miniBossTwo.cursor;
                        break;
                    case 14:
                        enemy = miniBossThree.cursor;
                        break;
                    case 15:
                        enemy = bossShips.cursor;
                        break;
                    default:
                        break;
                }
                while (enemy != null) {
                    boolean destroyed = false;
                    enemy.updateBounds();
                    // Every enemy touching the beam takes damage each frame, with no limit of one
                    // target.
                    if (GameUtils.intersects(laserX, laserY, 2, 100, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight)) {
                        if (!((Enemy) enemy).takeDamage(laserDamage)) {
                            score += ((Enemy) enemy).points;
                            adrenalineScore++;
                            spawnExplosion((byte) 0, enemy.getX() + enemy.width / 2, enemy.getY() + enemy.height / 2);
                            ((Enemy) enemy).die();
                            destroyed = true;
                            GameObject next = enemy.next;
                            releaseEnemy((Enemy) enemy);
                            enemy = next;
                        } else if (700L < gameTime - ((Enemy) enemy).lastLaserHitTime) {
                            ((Enemy) enemy).lastLaserHitTime = gameTime;
                            // A surviving enemy shows a small flash at the beam at most every 700
                            // ms, not on every frame.
                            spawnExplosion((byte) 1, laserX + 1, enemy.getY() + enemy.height);
                        }
                    }
                    // A destroyed enemy has already moved the walk on.
                    if (!destroyed) {
                        enemy = enemy.next;
                    }
                }
            }

            // vs enemy bullets (9 lists)
            for (int eb = 0; eb < 9; eb++) {
                Entity enemyBullet = null;
                switch (eb) {
                    case 0:
                        enemyBullet = (Entity) bulletsType4.cursor;
                        break;
                    case 1:
                        enemyBullet = (Entity) bulletsType5.cursor;
                        break;
                    case 2:
                        enemyBullet = (Entity) bulletsType6.cursor;
                        break;
                    case 3:
                        enemyBullet = (Entity) bulletsType8.cursor;
                        break;
                    case 4:
                        enemyBullet = (Entity) missilesType9.cursor;
                        break;
                    case 5:
                        enemyBullet = (Entity) missilesType10.cursor;
                        break;
                    case 6:
                        enemyBullet = (Entity) bulletsType11.cursor;
                        break;
                    case 7:
                        enemyBullet = (Entity) bossBullets.cursor;
                        break;
                    case 8:
                        enemyBullet = (Entity) bossMissiles.cursor;
                        break;
                    default:
                        break;
                }
                while (enemyBullet != null) {
                    boolean destroyed = false;
                    enemyBullet.updateBounds();
                    // Enemy shots caught in the beam are worn down the same way. Each one
                    // destroyed is worth 10 points.
                    if (GameUtils.intersects(laserX, laserY, 2, 100, enemyBullet.hitX, enemyBullet.hitY, enemyBullet.hitWidth, enemyBullet.hitHeight)) {
                        if (!enemyBullet.takeDamage(laserDamage)) {
                            spawnExplosion((byte) 1, enemyBullet.getX() + enemyBullet.width / 2, enemyBullet.getY() + enemyBullet.height / 2);
                            destroyed = true;
                            score += 10;
                            Entity next = (Entity) enemyBullet.next;
                            releaseBullet(enemyBullet);
                            enemyBullet = next;
                        } else if (700L < gameTime - enemyBullet.lastLaserHitTime) {
                            enemyBullet.lastLaserHitTime = gameTime;
                            spawnExplosion((byte) 1, laserX + 1, enemyBullet.getY() + enemyBullet.height);
                        }
                    }
                    if (!destroyed) {
                        enemyBullet = (Entity) enemyBullet.next;
                    }
                }
            }
        }

        // player vs enemies (16 lists)
        for (int en = 0; en < 16; en++) {
            // Body contact between the ship and enemies. An enemy whose lower half has already
            // left the bottom of the screen does not count.
            GameObject enemy = null;
            switch (en) {
                case 0:
                    enemy = meteors.cursor;
                    break;
                case 1:
                    enemy = magmaEnemies.cursor;
                    break;
                case 2:
                    enemy = alienShips.cursor;
                    break;
                case 3:
                    enemy = bomberShips.cursor;
                    break;
                case 4:
                    enemy = enemyTypeOne.cursor;
                    break;
                case 5:
                    enemy = enemyTypeTwo.cursor;
                    break;
                case 6:
                    enemy = enemyTypeThree.cursor;
                    break;
                case 7:
                    enemy = enemyTypeFour.cursor;
                    break;
                case 8:
                    enemy = enemyTypeFive.cursor;
                    break;
                case 9:
                    enemy = enemyTypeSix.cursor;
                    break;
                case 10:
                    enemy = enemyTypeSeven.cursor;
                    break;
                case 11:
                    enemy = enemyTypeEight.cursor;
                    break;
                case 12:
                    enemy = miniBossOne.cursor;
                    break;
                case 13:
                    enemy = miniBossTwo.cursor;
                    break;
                case 14:
                    enemy = miniBossThree.cursor;
                    break;
                case 15:
                    enemy = bossShips.cursor;
                    break;
                default:
                    break;
            }
            while (enemy != null) {
                boolean destroyed = false;
                enemy.updateBounds();
                if (GameUtils.intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight) && enemy.getY() < screenHeight - enemy.height / 2) {
                    // mini bosses and bosses survive a crash
                    GameObject next;
                    // Pools 0 to 11 are destroyed on contact. Mini-bosses and bosses (12 to 15)
                    // survive and keep touching.
                    if (en < 12) {
                        next = enemy.next;
                        destroyed = true;
                    } else {
                        next = null;
                    }
                    // Without shield or bonus weapon, the ship explodes. Otherwise only a regular
                    // enemy gets the explosion.
                    if (!playerHasShield && bonusWeaponState == -1) {
                        spawnExplosion((byte) 0, player.getX() + player.width / 2, player.getY() + player.height / 2);
                    } else if (en < 12) {
                        spawnExplosion((byte) 0, enemy.getX() + enemy.width / 2, enemy.getY() + enemy.height / 2);
                    }
                    if (en < 12) {
                        ((Enemy) enemy).die();
                        releaseEnemy((Enemy) enemy);
                        enemy = next;
                    }
                    // An unshielded contact either costs a life or damages the bonus weapon. Full
                    // (0) becomes 1 or 2, and a damaged one becomes -1, so the weapon absorbs two
                    // hits.
                    if (!playerHasShield) {
                        if (bonusWeaponState == -1) {
                            // A lost life ends the collision pass for this frame. The ship is
                            // reset and respawning.
                            loseLife();
                            return;
                        }
                        if (bonusWeaponState == 0) {
                            bonusWeaponState = (byte) GameUtils.randomInt(1, 2);
                        } else {
                            bonusWeaponState = -1;
                        }
                    } else if (en < 12) {
                        // Ramming a regular enemy with the shield up scores 100.
                        score += 100;
                    }
                }
                if (destroyed) {
                    continue;
                }
                enemy = enemy.next;
            }
        }

        // player vs enemy bullets (10 lists)
        for (int eb = 0; eb < 10; eb++) {
            // All ten enemy-shot pools are tested, including bulletsType7, under the same
            // off-screen rule as for enemies.
            GameObject bul = null;
            switch (eb) {
                case 0:
                    bul = bulletsType4.cursor;
                    break;
                case 1:
                    bul = bulletsType5.cursor;
                    break;
                case 2:
                    bul = bulletsType6.cursor;
                    break;
                case 3:
                    bul = bulletsType7.cursor;
                    break;
                case 4:
                    bul = bulletsType8.cursor;
                    break;
                case 5:
                    bul = missilesType9.cursor;
                    break;
                case 6:
                    bul = missilesType10.cursor;
                    break;
                case 7:
                    bul = bulletsType11.cursor;
                    break;
                case 8:
                    bul = bossBullets.cursor;
                    break;
                case 9:
                    bul = bossMissiles.cursor;
                    break;
                default:
                    break;
            }
            while (bul != null) {
                boolean destroyed = false;
                bul.updateBounds();
                if (GameUtils.intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, bul.hitX, bul.hitY, bul.hitWidth, bul.hitHeight) && bul.getY() < screenHeight - bul.height / 2) {
                    GameObject next = bul.next;
                    destroyed = true;
                    if (!playerHasShield) {
                        spawnExplosion((byte) 0, player.getX() + player.width / 2, player.getY() + player.height / 2);
                    } else {
                        spawnExplosion((byte) 1, bul.getX() + bul.width / 2, bul.getY() + bul.height / 2);
                    }
                    releaseBullet((Entity) bul);
                    bul = next;
                    // Same cost rules as an enemy contact. A shot blocked by the shield scores 50.
                    if (!playerHasShield) {
                        if (bonusWeaponState == -1) {
                            loseLife();
                            return;
                        }
                        if (bonusWeaponState == 0) {
                            bonusWeaponState = (byte) GameUtils.randomInt(1, 2);
                        } else {
                            bonusWeaponState = -1;
                        }
                    } else {
                        score += 50;
                    }
                }
                if (destroyed) {
                    continue;
                }
                bul = bul.next;
            }
        }

        // The radial blast fires from the hit point while blastPending is set.
        if (blastX != 9999 && blastPending) {
            radialBlast(blastX, blastY, false);
        }
    }

    /**
     * Ends the loop after its current pass. The thread reference stays set.
     */
    public final void stop() {
        running = false;
    }

    // stops the game thread and drops what was loaded
    public final void freeResources() {
        // Stops the loop and drops the sprites and all pools. preload must run again before
        // another game can start.
        stop();
        gameThread = null;
        player = null;
        infoBarBackground = lifeIcon = infoBarLabel = infoBarIndicator = starfield = shieldSprite = null;
        playerBullets = blastMissiles = homingMissiles = electroLines = null;
        bulletsType4 = bulletsType5 = bulletsType6 = bulletsType7 = bulletsType8 = null;
        missilesType9 = missilesType10 = bulletsType11 = bossBullets = bossMissiles = null;
        meteors = magmaEnemies = alienShips = bomberShips = null;
        enemyTypeOne = enemyTypeTwo = enemyTypeThree = enemyTypeFour = null;
        enemyTypeFive = enemyTypeSix = enemyTypeSeven = enemyTypeEight = null;
        miniBossOne = miniBossTwo = miniBossThree = bossShips = explosions = bulletExplosions = null;
        shieldPickups = lifePickups = doubleFirePickups = tripleFirePickups = quadFirePickups = null;
        randomPickups = altFirePickups = pointPickups = speedPickups = bonusWeaponPickups = null;
    }

    /**
     * Resets all state for a fresh game, calls startLevel to move from level 0 to level 1, places
     * the ship and empties every pool.
     */
    public final void startNewGame() {
        lastFrameTime = 0L;
        backgroundOffset = 0;
        gameState = 1;
        stateStartTime = 0L;
        gameTime = 0;
        messageType = 0;
        levelsPlayed = 0;
        fullAchievementStreak = 0;
        deathCount = 0;
        levelEnemiesSpawned = 0;
        levelEnemiesKilled = 0;
        // Far enough in the past that no respawn or shield timer is running at the start.
        lifeLostTime = -9999L;
        shieldStartTime = -9999L;
        // The three starting lives count as collected.
        livesCollected = 3;
        livesLost = 0;
        enemiesTotal = 0;
        enemiesKilled = 0;
        perfects = 0;
        specialAchievements = 0;
        invasionsDestroyed = 0;
        // Called before lives and score are set, so it starts from a clean fire and speed state.
        resetPlayer(true);
        lives = 3;
        score = 0;
        altWeapon = 0;
        altFireAmmo = 0;
        newHighscore = false;
        // startLevel moves level 0 on to 1 and saves that as the resume point.
        level = 0;
        startLevel(false);
        // Centred horizontally and resting on the bottom edge.
        int startX = (screenWidth - player.width) / 2;
        int startY = screenHeight - player.height;
        player.setX(startX);
        player.setY(startY);

        // empty all pools
        GameObject node;
        // Each pool is emptied by releasing its head until the head is null, so no object of a
        // previous game survives.
        while ((node = playerBullets.cursor) != null) {
            playerBullets.release(node);
        }
        while ((node = blastMissiles.cursor) != null) {
            blastMissiles.release(node);
        }
        while ((node = homingMissiles.cursor) != null) {
            homingMissiles.release(node);
        }
        while ((node = electroLines.cursor) != null) {
            electroLines.release(node);
        }
        while ((node = bulletsType4.cursor) != null) {
            bulletsType4.release(node);
        }
        while ((node = bulletsType5.cursor) != null) {
            bulletsType5.release(node);
        }
        while ((node = bulletsType6.cursor) != null) {
            bulletsType6.release(node);
        }
        while ((node = bulletsType7.cursor) != null) {
            bulletsType7.release(node);
        }
        while ((node = bulletsType8.cursor) != null) {
            bulletsType8.release(node);
        }
        while ((node = missilesType9.cursor) != null) {
            missilesType9.release(node);
        }
        while ((node = missilesType10.cursor) != null) {
            missilesType10.release(node);
        }
        while ((node = bulletsType11.cursor) != null) {
            bulletsType11.release(node);
        }
        while ((node = bossBullets.cursor) != null) {
            bossBullets.release(node);
        }
        while ((node = bossMissiles.cursor) != null) {
            bossMissiles.release(node);
        }
        while ((node = meteors.cursor) != null) {
            meteors.release(node);
        }
        while ((node = magmaEnemies.cursor) != null) {
            magmaEnemies.release(node);
        }
        while ((node = alienShips.cursor) != null) {
            alienShips.release(node);
        }
        while ((node = bomberShips.cursor) != null) {
            bomberShips.release(node);
        }
        while ((node = enemyTypeOne.cursor) != null) {
            enemyTypeOne.release(node);
        }
        while ((node = enemyTypeTwo.cursor) != null) {
            enemyTypeTwo.release(node);
        }
        while ((node = enemyTypeThree.cursor) != null) {
            enemyTypeThree.release(node);
        }
        while ((node = enemyTypeFour.cursor) != null) {
            enemyTypeFour.release(node);
        }
        while ((node = enemyTypeFive.cursor) != null) {
            enemyTypeFive.release(node);
        }
        while ((node = enemyTypeSix.cursor) != null) {
            enemyTypeSix.release(node);
        }
        while ((node = enemyTypeSeven.cursor) != null) {
            enemyTypeSeven.release(node);
        }
        while ((node = enemyTypeEight.cursor) != null) {
            enemyTypeEight.release(node);
        }
        while ((node = miniBossOne.cursor) != null) {
            miniBossOne.release(node);
        }
        while ((node = miniBossTwo.cursor) != null) {
            miniBossTwo.release(node);
        }
        while ((node = miniBossThree.cursor) != null) {
            miniBossThree.release(node);
        }
        while ((node = bossShips.cursor) != null) {
            bossShips.release(node);
        }
        while ((node = explosions.cursor) != null) {
            explosions.release(node);
        }
        while ((node = bulletExplosions.cursor) != null) {
            bulletExplosions.release(node);
        }
        while ((node = shieldPickups.cursor) != null) {
            shieldPickups.release(node);
        }
        while ((node = lifePickups.cursor) != null) {
            lifePickups.release(node);
        }
        while ((node = doubleFirePickups.cursor) != null) {
            doubleFirePickups.release(node);
        }
        while ((node = tripleFirePickups.cursor) != null) {
            tripleFirePickups.release(node);
        }
        while ((node = quadFirePickups.cursor) != null) {
            quadFirePickups.release(node);
        }
        while ((node = randomPickups.cursor) != null) {
            randomPickups.release(node);
        }
        while ((node = altFirePickups.cursor) != null) {
            altFirePickups.release(node);
        }
        while ((node = pointPickups.cursor) != null) {
            pointPickups.release(node);
        }
        while ((node = speedPickups.cursor) != null) {
            speedPickups.release(node);
        }
        while ((node = bonusWeaponPickups.cursor) != null) {
            bonusWeaponPickups.release(node);
        }
    }

    /**
     * Enters state 2, shows GAME OVER, adds the end-of-game bonuses and records the high score and
     * play statistics. Clearing saveGameValid means a finished game cannot be resumed.
     */
    private void gameOver() {
        gameState = 2;
        stateStartTime = gameTime;
        showMessage((byte) 1, "", "");
        killPercentage = 0;
        if (enemiesKilled > 0 && enemiesTotal > 0) {
            // For example, 150 killed of 200 spawned gives 75 percent, worth 7500 points.
            killPercentage = FixedMath.toInt(FixedMath.div(enemiesKilled * 100, enemiesTotal));
        }

        // add the bonuses
        scoreBeforeBonus = score;
        // The total before the bonuses is kept so the HUD can show it during the pause.
        score += killPercentage * 100;
        score += perfects * 1000;
        score += specialAchievements * 10000;
        score += invasionsDestroyed * 100000;
        // Only a score above the stored high score counts as new.
        if (score > SpaceFalconCommander.getMIDlet().highScore) {
            commander.highScore = score;
            commander.highScoreLevel = levelsPlayed;
            newHighscore = true;
        }
        commander.statsTotalGamesPlayed++;
        commander.statsTotalTimePlayed += gameTime;
        commander.saveGameValid = false;
    }

    /**
     * Copies everything needed to restart at the current level into the MIDlet's save fields. The
     * MIDlet itself decides how they are stored.
     */
    private void saveGame() {
        commander.saveGameValid = true;
        commander.saveGameTotalTime = gameTime;
        commander.saveInvasionsDestroyed = invasionsDestroyed;
        commander.saveNumLives = lives;
        commander.saveScore = score;
        commander.saveAdrenalineScore = adrenalineScore;
        commander.savePlayerHasShield = playerHasShield;
        commander.savePlayerShieldStartTime = shieldStartTime;
        commander.savePlayerShieldDuration = shieldDuration;
        commander.savePlayerSpeedLevel = speedLevel;
        commander.savePlayerFireLevel = fireLevel;
        commander.savePlayerHasBonusWeapon = bonusWeaponState;
        commander.savePlayerAltWeapon = altWeapon;
        commander.savePlayerAltWeaponAmmo = altFireAmmo;
        commander.savePlayerSpecMissileType = specMissileType;
        commander.saveCurrentLevel = level;
        commander.saveStatsLivesCollected = livesCollected;
        commander.saveStatsLivesLost = livesLost;
        commander.saveStatsEnemiesTotal = enemiesTotal;
        commander.saveStatsEnemiesKilled = enemiesKilled;
        commander.saveStatsPerfects = perfects;
        commander.saveStatsSpecAchievements = specialAchievements;
        commander.saveLevelsFullAchievementCount = fullAchievementStreak;
        commander.saveStatsTotalLevelsPlayed = levelsPlayed;
    }

    /**
     * Restores a game from the MIDlet's save fields and restarts the saved level through
     * startLevel(true), without rating or advancing.
     */
    public final void loadGame() {
        lastFrameTime = 0L;
        backgroundOffset = 0;
        gameState = 1;
        stateStartTime = 0L;
        gameTime = 0;
        messageType = 0;
        deathCount = 0;
        levelEnemiesSpawned = 0;
        levelEnemiesKilled = 0;
        lifeLostTime = -9999L;
        newHighscore = false;
        // Resets the input flags and the ship first. The saved upgrades are then written over the
        // defaults.
        resetPlayer(true);
        int startX = (screenWidth - player.width) / 2;
        int startY = screenHeight - player.height;
        player.setX(startX);
        player.setY(startY);
        // gameTime continues from the saved value, so shield timestamps saved in game time stay
        // valid.
        gameTime = commander.saveGameTotalTime;
        invasionsDestroyed = commander.saveInvasionsDestroyed;
        lives = commander.saveNumLives;
        score = commander.saveScore;
        adrenalineScore = commander.saveAdrenalineScore;
        playerHasShield = commander.savePlayerHasShield;
        shieldStartTime = commander.savePlayerShieldStartTime;
        shieldDuration = commander.savePlayerShieldDuration;
        speedLevel = commander.savePlayerSpeedLevel;
        fireLevel = commander.savePlayerFireLevel;
        bonusWeaponState = commander.savePlayerHasBonusWeapon;
        altWeapon = commander.savePlayerAltWeapon;
        altFireAmmo = commander.savePlayerAltWeaponAmmo;
        specMissileType = commander.savePlayerSpecMissileType;
        level = commander.saveCurrentLevel;
        livesCollected = commander.saveStatsLivesCollected;
        livesLost = commander.saveStatsLivesLost;
        enemiesTotal = commander.saveStatsEnemiesTotal;
        enemiesKilled = commander.saveStatsEnemiesKilled;
        perfects = commander.saveStatsPerfects;
        specialAchievements = commander.saveStatsSpecAchievements;
        fullAchievementStreak = commander.saveLevelsFullAchievementCount;
        levelsPlayed = commander.saveStatsTotalLevelsPlayed;
        // The speed comes from the restored speedLevel, because resetPlayer ran with the default
        // level.
        player.setVelocityX(128 + 27 * speedLevel);
        player.setVelocityY(128 + 27 * speedLevel);
        startLevel(true);
    }

    /**
     * Applies one concrete pickup type. Pickups that are already at their maximum turn into points
     * and a BONUS POINTS message instead.
     */
    private void applyPickup(int pickupType) {
        switch (pickupType) {
            case 2:
                playerHasShield = true;
                shieldDuration = 15000L;
                shieldStartTime = gameTime;
                showMessage((byte) 2, "", "");
                return;
            case 3:
                livesCollected++;
                // At 5 lives a life pickup becomes 25000 points. It still counts as a collected
                // life.
                if (lives == 5) {
                    score += 25000;
                    showMessage((byte) 7, "+25000", "");
                    return;
                }
                lives++;
                showMessage((byte) 3, "", "");
                return;
            case 4:
                // Collecting the fire level already held gives points instead: 500 for double, 750
                // for triple, 1000 for quad.
                if (fireLevel == 2) {
                    score += 500;
                    showMessage((byte) 7, "+500", "");
                    return;
                }
                fireLevel = 2;
                showMessage((byte) 4, "", "");
                return;
            case 5:
                if (fireLevel == 3) {
                    score += 750;
                    showMessage((byte) 7, "+750", "");
                    return;
                }
                fireLevel = 3;
                showMessage((byte) 5, "", "");
                return;
            case 6:
                if (fireLevel == 4) {
                    score += 1000;
                    showMessage((byte) 7, "+1000", "");
                    return;
                }
                fireLevel = 4;
                showMessage((byte) 6, "", "");
                return;
            case 7: {
                // The alternate weapon is chosen at random. Leaving the laser switches its beam
                // off, so it cannot keep firing under another weapon.
                int weapon = GameUtils.randomInt(1, 3);
                if (altWeapon == 2 && weapon != 2) {
                    player.laserActive = false;
                }
                altWeapon = (byte) weapon;
                // Any alternate-weapon pickup refills the ammo to 5, even if the weapon stays the
                // same.
                altFireAmmo = 5;
                if (altWeapon == 1) {
                    showMessage((byte) 10, "", "");
                    return;
                }
                if (altWeapon == 2) {
                    showMessage((byte) 11, "", "");
                    return;
                }
                if (altWeapon == 3) {
                    showMessage((byte) 12, "", "");
                    return;
                }
                break;
            }
            case 8:
                score += 2500;
                showMessage((byte) 7, "+2500", "");
                return;
            case 9:
                // Speed rises up to level 2. At the maximum, the pickup does nothing.
                if (speedLevel < 2) {
                    speedLevel++;
                    player.setVelocityX(128 + 27 * speedLevel);
                    player.setVelocityY(128 + 27 * speedLevel);
                    showMessage((byte) 8, "", "");
                    return;
                }
                break;
            case 11:
                // A full bonus weapon gives 10000 points. A damaged one is repaired and gives
                // 2500.
                if (bonusWeaponState != -1) {
                    if (bonusWeaponState == 0) {
                        score += 10000;
                        showMessage((byte) 7, "+10000", "");
                    } else {
                        score += 2500;
                        showMessage((byte) 7, "+2500", "");
                    }
                    bonusWeaponState = 0;
                    return;
                }
                // Without a bonus weapon, the pickup grants a full one.
                bonusWeaponState = 0;
                showMessage((byte) 9, "", "");
                break;
            default:
                break;
        }
    }

    /**
     * Called from outside this file when an enemy dies. It updates the kill counters and pays the
     * formation bonus.
     */
    public final void onEnemyKilled(Enemy enemy) {
        levelEnemiesKilled++;
        enemiesKilled++;
        // Only types 4 to 11 count as small enemies, matching the spawn counter in acquireEnemy.
        if (enemy.type >= 4 && enemy.type <= 11) {
            smallEnemiesKilled++;
        }

        // bonus for destroying a complete formation
        if (enemy.behavior == 7 && enemy.direction == stagePhase - 1) {
            // Counts kills only in the formation launched most recently. Five kills in it earn a
            // rising bonus.
            perfectStreak++;
            if (perfectStreak == 5) {
                perfectBonusCount++;
                // Each complete formation pays 1000 times the number completed this level: 1000,
                // 2000, 3000 and so on.
                score += perfectBonusCount * 1000;
                // While formations are spawning, the reward is 1000 more. The second formation
                // then shows +3000.
                if (bonusSpawning) {
                    score += 1000;
                    showMessage((byte) 7, "+" + Integer.toString(perfectBonusCount * 1000 + 1000),
                            "");
                    return;
                }
                showMessage((byte) 7, "+" + Integer.toString(perfectBonusCount * 1000), "");
            }
        }
    }

    // drops homing missile targets and level 34 guards pointing at a released enemy
    private void clearEnemyReferences(Enemy enemy) {
        // Homing missiles aimed at this enemy lose their target, so they never follow an enemy
        // that is back in the pool.
        for (GameObject missile = homingMissiles.cursor; missile != null; missile = missile.next) {
            if (((Entity) missile).target == enemy) {
                ((Entity) missile).target = null;
            }
        }
        // Only on level 34 do directions 1 and 2 mark the guards. Clearing the flag has the next
        // script tick send a replacement.
        if (level == 34) {
            if (enemy.direction == 1) {
                spawnPhase = 0;
                return;
            }
            if (enemy.direction == 2) {
                flagPhase = 0;
            }
        }
    }

    /**
     * Clears the inputs, adrenaline, special missile, bonus weapon and laser. A full reset also
     * sets fire and speed to the minimum, while a death only lowers each by one.
     */
    private void resetPlayer(boolean fullReset) {
        rightPressed = false;
        leftPressed = false;
        upPressed = false;
        downPressed = false;
        firePressed = false;
        altFirePressed = false;
        specFirePressed = false;
        adrenalineScore = 0;
        bonusWeaponState = -1;
        specMissileType = 0;
        player.laserActive = false;
        player.laserTimer = 0;
        // The ship's own state is reset before the new speed is applied below.
        player.reset();
        if (fullReset) {
            speedLevel = 0;
            fireLevel = 1;
        } else {
            // After a death fire level 3 becomes 2, but level 1 stays 1.
            if (fireLevel > 1) {
                fireLevel--;
            }
            if (speedLevel > 0) {
                speedLevel--;
            }
        }
        // The speed formula shared with applyPickup: 128 + 27 per speed level.
        player.setVelocityX(128 + 27 * speedLevel);
        player.setVelocityY(128 + 27 * speedLevel);
    }

    /**
     * Takes a life, counts the death for the level rating and the statistics, and strips the
     * ship's upgrades. With lives left, respawning starts; otherwise the game is over.
     */
    private void loseLife() {
        lives--;
        respawning = true;
        lifeLostTime = gameTime;
        deathCount++;
        livesLost++;
        resetPlayer(false);
        if (lives > 0) {
            // respawn with a short shield
            respawning = true;
            lifeLostTime = gameTime;
            playerHasShield = true;
            // The respawn shield lasts 3000 ms. updateWorld starts counting it when the ship
            // reappears, and no low-shield warning is shown for it.
            shieldDuration = 3000L;
            // The ship respawns centred at the bottom edge.
            int startX = (screenWidth - player.width) / 2;
            int startY = screenHeight - player.height;
            player.setX(startX);
            player.setY(startY);
            return;
        }
        gameOver();
    }

    /**
     * Launches the ready special missile. Only type 1 arms the radial blast for the next
     * blast-missile hit, and using any missile clears it and the adrenaline count.
     */
    public final void fireSpecialMissile() {
        if (specMissileType == 0) {
            return;
        }
        if (specMissileType == 1) {
            blastPending = true;
        } else {
            blastPending = false;
        }
        specMissileType = 0;
        adrenalineScore = 0;
    }

    // fires missiles in eight directions
    public final void radialBlast(int x, int y, boolean explode) {
        // Fires eight blast missiles clockwise from straight up, taken from the blast-missile
        // pool.
        for (int dir = 0; dir < 8; dir++) {
            Entity missile = acquireBulletSprite(1);
            // Missiles from a blast are excluded from setting a new blast point, so blasts cannot
            // chain.
            missile.fromBlast = true;
            // The direction index chooses the matching one of the eight rotated sequences built in
            // preload.
            missile.sprite.setSequence(dir, true);
            switch (dir) {
                case 0:
                    missile.setVelocityX(0);
                    missile.setVelocityY(-270);
                    missile.setX(x - 4);
                    missile.setY(y - 16);
                    break;
                case 1:
                    // Diagonal missiles move at 202 on both axes and straight ones at 270. Each
                    // starts about 16 pixels from the centre in its direction.
                    missile.setVelocityX(202);
                    missile.setVelocityY(-202);
                    missile.setX(x + 16);
                    missile.setY(y - 16);
                    break;
                case 2:
                    missile.setVelocityX(270);
                    missile.setVelocityY(0);
                    missile.setX(x + 16);
                    missile.setY(y - 4);
                    break;
                case 3:
                    missile.setVelocityX(202);
                    missile.setVelocityY(202);
                    missile.setX(x + 16);
                    missile.setY(y + 16);
                    break;
                case 4:
                    missile.setVelocityX(0);
                    missile.setVelocityY(270);
                    missile.setX(x - 4);
                    missile.setY(y + 16);
                    break;
                case 5:
                    missile.setVelocityX(-202);
                    missile.setVelocityY(202);
                    missile.setX(x - 16);
                    missile.setY(y + 16);
                    break;
                case 6:
                    missile.setVelocityX(-270);
                    missile.setVelocityY(0);
                    missile.setX(x - 16);
                    missile.setY(y - 4);
                    break;
                case 7:
                    missile.setVelocityX(-202);
                    missile.setVelocityY(-202);
                    missile.setX(x - 16);
                    missile.setY(y - 16);
                    break;
                default:
                    break;
            }
        }
        // The flash at the centre is optional. The collision path passes false.
        if (explode) {
            spawnExplosion((byte) 1, x, y);
        }
    }

    public final boolean isGameInProgress() {
        if (gameState == 1) {
            return true;
        }
        return false;
    }

    /**
     * Takes a node from the pool of the given bullet type, resets it and marks it active. Type
     * codes 0 to 13 match releaseBullet. Other codes, or a pool returning null, give null.
     */
    public final Entity acquireBulletSprite(int bulletType) {
        Entity bullet = null;
        switch (bulletType) {
            case 0:
                bullet = (Entity) playerBullets.acquire();
                break;
            case 1:
                bullet = (Entity) blastMissiles.acquire();
                break;
            case 2:
                bullet = (Entity) homingMissiles.acquire();
                break;
            case 3:
                bullet = (Entity) electroLines.acquire();
                break;
            case 4:
                bullet = (Entity) bulletsType4.acquire();
                break;
            case 5:
                bullet = (Entity) bulletsType5.acquire();
                break;
            case 6:
                bullet = (Entity) bulletsType6.acquire();
                break;
            case 7:
                bullet = (Entity) bulletsType7.acquire();
                break;
            case 8:
                bullet = (Entity) bulletsType8.acquire();
                break;
            case 9:
                bullet = (Entity) missilesType9.acquire();
                break;
            case 10:
                bullet = (Entity) missilesType10.acquire();
                break;
            case 11:
                bullet = (Entity) bulletsType11.acquire();
                break;
            case 12:
                bullet = (Entity) bossBullets.acquire();
                break;
            case 13:
                bullet = (Entity) bossMissiles.acquire();
                break;
            default:
                break;
        }
        if (bullet != null) {
            bullet.reset();
            bullet.active = true;
        }
        return bullet;
    }

    /**
     * Returns a shot to the pool of its stored type. Clearing the target keeps a reused homing
     * missile from starting with a stale enemy.
     */
    private void releaseBullet(Entity bullet) {
        switch (bullet.type) {
            case 0:
                playerBullets.release(bullet);
                break;
            case 1:
                blastMissiles.release(bullet);
                break;
            case 2:
                homingMissiles.release(bullet);
                break;
            case 3:
                electroLines.release(bullet);
                break;
            case 4:
                bulletsType4.release(bullet);
                break;
            case 5:
                bulletsType5.release(bullet);
                break;
            case 6:
                bulletsType6.release(bullet);
                break;
            case 7:
                bulletsType7.release(bullet);
                break;
            case 8:
                bulletsType8.release(bullet);
                break;
            case 9:
                missilesType9.release(bullet);
                break;
            case 10:
                missilesType10.release(bullet);
                break;
            case 11:
                bulletsType11.release(bullet);
                break;
            case 12:
                bossBullets.release(bullet);
                break;
            case 13:
                bossMissiles.release(bullet);
                break;
            default:
                break;
        }
        bullet.target = null;
        bullet.active = false;
    }

    /**
     * Takes an enemy from the pool of its type code, resets it and counts the spawn for the level
     * rating and statistics.
     */
    public final Enemy acquireEnemy(int enemyType) {
        Enemy enemy = null;
        switch (enemyType) {
            case 0:
                enemy = (Enemy) meteors.acquire();
                break;
            case 1:
                enemy = (Enemy) magmaEnemies.acquire();
                break;
            case 2:
                enemy = (Enemy) alienShips.acquire();
                break;
            case 3:
                enemy = (Enemy) bomberShips.acquire();
                break;
            case 4:
                enemy = (Enemy) enemyTypeOne.acquire();
                break;
            case 5:
                enemy = (Enemy) enemyTypeTwo.acquire();
                break;
            case 6:
                enemy = (Enemy) enemyTypeThree.acquire();
                break;
            case 7:
                enemy = (Enemy) enemyTypeFour.acquire();
                break;
            case 8:
                enemy = (Enemy) enemyTypeFive.acquire();
                break;
            case 9:
                enemy = (Enemy) enemyTypeSix.acquire();
                break;
            case 10:
                enemy = (Enemy) enemyTypeSeven.acquire();
                break;
            case 11:
                enemy = (Enemy) enemyTypeEight.acquire();
                break;
            case 12:
                enemy = (Enemy) miniBossOne.acquire();
                break;
            case 13:
                enemy = (Enemy) miniBossTwo.acquire();
                break;
            case 14:
                enemy = (Enemy) miniBossThree.acquire();
                break;
            default:
                break;
        }

        // bosses share one pool: take nodes until the right one comes up
        if (enemyType >= 15 && enemyType <= 18) {
            // Bosses share one pool with one node per boss. Nodes are taken in turn, and any of
            // the wrong type is released, until the requested type comes up or the pool returns
            // null.
            for (GameObject node = bossShips.acquire(); node != null; node = bossShips.acquire()) {
                if (node.type == enemyType) {
                    enemy = (Enemy) node;
                    break;
                }
                bossShips.release(node);
            }
        }
        if (enemy != null) {
            enemy.reset();
            enemy.active = true;
            // Meteors and magma are not counted as level enemies, so they never lower the kill
            // ratio.
            if (enemyType != 0 && enemyType != 1) {
                levelEnemiesSpawned++;
                enemiesTotal++;
            }
            // Types 4 to 11 also count toward the small-enemy limit of levels 17 and 31.
            if (enemyType >= 4 && enemyType <= 11) {
                smallEnemiesSpawned++;
            }
        }
        return enemy;
    }

    private void releaseEnemy(Enemy enemy) {
        // References are dropped before the node goes back, so no homing missile or guard flag
        // points at a recycled enemy.
        clearEnemyReferences(enemy);
        switch (enemy.type) {
            case 0:
                meteors.release(enemy);
                break;
            case 1:
                magmaEnemies.release(enemy);
                break;
            case 2:
                alienShips.release(enemy);
                break;
            case 3:
                bomberShips.release(enemy);
                break;
            case 4:
                enemyTypeOne.release(enemy);
                break;
            case 5:
                enemyTypeTwo.release(enemy);
                break;
            case 6:
                enemyTypeThree.release(enemy);
                break;
            case 7:
                enemyTypeFour.release(enemy);
                break;
            case 8:
                enemyTypeFive.release(enemy);
                break;
            case 9:
                enemyTypeSix.release(enemy);
                break;
            case 10:
                enemyTypeSeven.release(enemy);
                break;
            case 11:
                enemyTypeEight.release(enemy);
                break;
            case 12:
                miniBossOne.release(enemy);
                break;
            case 13:
                miniBossTwo.release(enemy);
                break;
            case 14:
                miniBossThree.release(enemy);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                bossShips.release(enemy);
                break;
            default:
                break;
        }
        enemy.active = false;
    }

    /**
     * Takes a pickup from the pool of its type. Codes 1 to 9 and 11 are valid; 10 and anything
     * else give null.
     */
    public final Pickup acquirePickup(int pickupType) {
        Pickup pickup = null;
        switch (pickupType) {
            case 1:
                pickup = (Pickup) randomPickups.acquire();
                break;
            case 2:
                pickup = (Pickup) shieldPickups.acquire();
                break;
            case 3:
                pickup = (Pickup) lifePickups.acquire();
                break;
            case 4:
                pickup = (Pickup) doubleFirePickups.acquire();
                break;
            case 5:
                pickup = (Pickup) tripleFirePickups.acquire();
                break;
            case 6:
                pickup = (Pickup) quadFirePickups.acquire();
                break;
            case 7:
                pickup = (Pickup) altFirePickups.acquire();
                break;
            case 8:
                pickup = (Pickup) pointPickups.acquire();
                break;
            case 9:
                pickup = (Pickup) speedPickups.acquire();
                break;
            case 11:
                pickup = (Pickup) bonusWeaponPickups.acquire();
                break;
            default:
                break;
        }
        if (pickup != null) {
            pickup.reset();
            pickup.active = true;
        }
        return pickup;
    }

    /**
     * Returns the pickup to the pool of its stored type and marks it inactive.
     */
    private void releasePickup(Pickup pickup) {
        switch (pickup.type) {
            case 1:
                randomPickups.release(pickup);
                break;
            case 2:
                shieldPickups.release(pickup);
                break;
            case 3:
                lifePickups.release(pickup);
                break;
            case 4:
                doubleFirePickups.release(pickup);
                break;
            case 5:
                tripleFirePickups.release(pickup);
                break;
            case 6:
                quadFirePickups.release(pickup);
                break;
            case 7:
                altFirePickups.release(pickup);
                break;
            case 8:
                pointPickups.release(pickup);
                break;
            case 9:
                speedPickups.release(pickup);
                break;
            case 11:
                bonusWeaponPickups.release(pickup);
                break;
            default:
                break;
        }
        pickup.active = false;
    }

    // spawns an explosion centered at x, y
    private void spawnExplosion(byte explosionType, int x, int y) {
        // The acquired explosion is reset once more here before positioning.
        Explosion explosion = acquireExplosion(explosionType);
        explosion.reset();
        // Centres the explosion on the given point. A 54x54 explosion sits 27 pixels up and left
        // of it.
        explosion.setX(x - explosion.width / 2);
        explosion.setY(y - explosion.height / 2);
    }

    /**
     * Type 0 is the large explosion pool and 1 the small hit-flash pool.
     */
    private Explosion acquireExplosion(byte explosionType) {
        Explosion explosion = null;
        switch (explosionType) {
            case 0:
                explosion = (Explosion) explosions.acquire();
                break;
            case 1:
                explosion = (Explosion) bulletExplosions.acquire();
                break;
            default:
                break;
        }
        if (explosion != null) {
            explosion.reset();
            explosion.active = true;
        }
        return explosion;
    }

    /**
     * Returns the explosion to the pool of its stored type.
     */
    private void releaseExplosion(Explosion explosion) {
        switch (explosion.type) {
            case 0:
                explosions.release(explosion);
                break;
            case 1:
                bulletExplosions.release(explosion);
                break;
            default:
                break;
        }
        explosion.active = false;
    }

    /**
     * Gives other classes the pool of an enemy type. All four boss types share bossShips. Unknown
     * types give null.
     */
    public final NodeList getEnemyList(byte enemyType) {
        switch (enemyType) {
            case 0:
                return meteors;
            case 1:
                return magmaEnemies;
            case 2:
                return alienShips;
            case 3:
                return bomberShips;
            case 4:
                return enemyTypeOne;
            case 5:
                return enemyTypeTwo;
            case 6:
                return enemyTypeThree;
            case 7:
                return enemyTypeFour;
            case 8:
                return enemyTypeFive;
            case 9:
                return enemyTypeSix;
            case 10:
                return enemyTypeSeven;
            case 11:
                return enemyTypeEight;
            case 12:
                return miniBossOne;
            case 13:
                return miniBossTwo;
            case 14:
                return miniBossThree;
            case 15:
            case 16:
            case 17:
            case 18:
                return bossShips;
            default:
                return null;
        }
    }

    /**
     * Called when the canvas is hidden. Clearing gameThread makes the running loop end even if
     * running is set again before it checks.
     */
    public final void hideNotify() {
        running = false;
        gameThread = null;
    }

    /**
     * Called when the canvas is shown. It clears held inputs and any pending quit, forces a fresh
     * time mark and starts a new game-loop thread.
     */
    public final void showNotify() {
        rightPressed = false;
        leftPressed = false;
        upPressed = false;
        downPressed = false;
        firePressed = false;
        altFirePressed = false;
        quitRequested = false;
        lastFrameTime = 0L;
        running = true;
        // Each show creates a new thread. The old one has already been retired by hideNotify.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Refreshes the cached size. A reported height of 144 is replaced by 208.
     */
    private void updateScreenSize() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (screenHeight == 144) {
            screenHeight = 208;
        }
    }

    /**
     * Maps a key press to the input flags twice: first through the canvas's game actions, then
     * through the user-defined key codes stored in the MIDlet.
     */
    public final void keyPressed(int keyCode) {
        // getGameAction throws IllegalArgumentException for a code that is not a valid key. The
        // exception is ignored, so the user-defined mapping below still runs.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    upPressed = true;
                    break;
                case LEFT:
                    leftPressed = true;
                    break;
                case RIGHT:
                    rightPressed = true;
                    break;
                case DOWN:
                    downPressed = true;
                    break;
                case FIRE:
                    firePressed = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {}

        // user defined keys
        if (keyCode == commander.rightKeyCode) {
            // User-defined keys are checked in a fixed order. A code matched here is not tested
            // against the later bindings.
            rightPressed = true;
        } else if (keyCode == commander.leftKeyCode) {
            leftPressed = true;
        } else if (keyCode == commander.upKeyCode) {
            upPressed = true;
        } else if (keyCode == commander.downKeyCode) {
            downPressed = true;
        } else if (keyCode == commander.fireKeyCode) {
            firePressed = true;
        } else if (keyCode != commander.altfireKeyCode && keyCode != commander.altfireKeyCodeSec) {
            // Only reached when the key is not an alternate-fire key, so special fire is checked
            // after it.
            if (keyCode == commander.specfireKeyCode || keyCode == commander.specfireKeyCodeSec) {
                specFirePressed = true;
            }
        } else {
            altFirePressed = true;

            // the laser is toggled
            if (altWeapon == 2) {
                // Each press of alternate fire with the laser equipped switches the beam on or
                // off.
                player.laserActive = !player.laserActive;
            }
        }
    }

    /**
     * Clears the flags set by keyPressed. The user-defined checks return after the first match.
     */
    public final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                upPressed = false;
                break;
            case LEFT:
                leftPressed = false;
                break;
            case RIGHT:
                rightPressed = false;
                break;
            case DOWN:
                downPressed = false;
                break;
            case FIRE:
                firePressed = false;
                break;
            default:
                break;
        }
        if (keyCode == commander.rightKeyCode) {
            rightPressed = false;
            return;
        }
        if (keyCode == commander.leftKeyCode) {
            leftPressed = false;
            return;
        }
        if (keyCode == commander.upKeyCode) {
            upPressed = false;
            return;
        }
        if (keyCode == commander.downKeyCode) {
            downPressed = false;
            return;
        }
        if (keyCode == commander.fireKeyCode) {
            firePressed = false;
            return;
        }
        // Releasing key 0 requests quitting, but only when it is not bound to another action
        // above.
        if (keyCode != commander.altfireKeyCode && keyCode != commander.altfireKeyCodeSec) {
            if (keyCode != commander.specfireKeyCode && keyCode != commander.specfireKeyCodeSec) {
                // key 0 quits the game
                if (keyCode == KEY_NUM0) {
                    quitRequested = true;
                }
                return;
            }
            specFirePressed = false;
            return;
        }
        // Alternate fire has no toggle on release. The laser keeps the state its last press left
        // it in.
        altFirePressed = false;
    }

    // height of the upper information bar
    public static int infoBarHeight() {
        // Matches the 15-pixel bar tiles drawn by drawHud and the tally screens. Spawn and text
        // positions below the bar use it.
        return 15;
    }

    /**
     * Loads every image and builds every object pool. It must run before any game starts, because
     * startNewGame, loadGame and all drawing use what it creates.
     */
    public final synchronized void preload() {
        // The size is read first so the screen fields hold real values before any layout.
        updateScreenSize();
        // The canvas's back-buffer Graphics, shared by every draw method.
        graphics = getGraphics();
        ImageSetManager imageSetManager = SpaceFalconCommander.getMIDlet().imageSetManager;

        // HUD and background
        try {
            // Each group is loaded in its own try block, so a missing image leaves only that
            // group's fields null.
            ImageSet infoBarSet = imageSetManager.createImageSet(1, "IB");
            Image infoBarImage = Image.createImage("/infobar.png");
            infoBarSet.addFrames(ImageSet.extractFrames(infoBarImage, 0, 0, 1, 1, 15, 15, 0), 0);
            infoBarBackground = new Animation(infoBarSet, 0, 0);
            ImageSet iconSet = imageSetManager.createImageSet(1, "IBI");
            iconSet.addFrames(ImageSet.extractFrames(infoBarImage, 15, 0, 4, 1, 12, 14, 0), 0);
            lifeIcon = new Animation(iconSet, 0, 0);
            ImageSet labelSet = imageSetManager.createImageSet(1, "IBIndB");
            labelSet.addFrames(ImageSet.extractFrames(infoBarImage, 0, 15, 1, 1, 53, 7, 0), 0);
            infoBarLabel = new Animation(labelSet, 0, 0);
            ImageSet indicatorSet = imageSetManager.createImageSet(1, "IBInd");
            indicatorSet.addFrames(ImageSet.extractFrames(infoBarImage, 53, 15, 2, 1, 4, 4, 0), 0);
            infoBarIndicator = new Animation(indicatorSet, 0, 0);
            ImageSet starSet = imageSetManager.createImageSet(1, "S");
            Image starImage = Image.createImage("/stars.png");
            starSet.addFrames(ImageSet.extractFrames(starImage, 0, 0, 4, 2, 3, 3, 0), 0);
            starfield = new Animation(starSet, 0, 0);
        } catch (IOException e) {
            // A failed image load is only printed. The fields of this group stay null.
            System.out.println("unable to load image");
        }

        // player and shield
        try {
            ImageSet playerSet = imageSetManager.createImageSet(2, "Player");
            Image playerImage = Image.createImage("/player.png");
            playerSet.addFrames(ImageSet.extractFrames(playerImage, 0, 0, 3, 1, 32, 24, 0), 0);
            playerSet.addFrames(ImageSet.extractFrames(playerImage, 96, 0, 2, 1, 9, 22, 0), 0);
            // The ship gets both frame groups from the same sheet: three 32x24 frames and two 9x22
            // frames.
            player = new PlayerShip();
            player.setImageSet(playerSet);
            ImageSet shieldSet = imageSetManager.createImageSet(1, "Shield");
            Image shieldImage = Image.createImage("/shield.png");
            // Two 48x48 shield frames, matching the 48 used for centring in drawWorld.
            shieldSet.addFrames(ImageSet.extractFrames(shieldImage, 0, 0, 2, 1, 48, 48, 0), 100);
            shieldSprite = new Animation(shieldSet, 0, 0);
        } catch (IOException e) {
            System.out.println("unable to load image");
        }

        // bullets
        try {
            Image bulletImage = Image.createImage("/bullets.png");
            ImageSet bulletSet = imageSetManager.createImageSet(1, "PB");
            bulletSet.addFrames(ImageSet.extractFrames(bulletImage, 0, 0, 1, 1, 8, 8, 0), 0);
            // Player-shot pool of 20 nodes. Each node is built with type 0, the value
            // releaseBullet switches on to send it back here.
            Entity[] bullets = new Entity[20];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Entity((byte) 0);
                bullets[i].setImageSet(bulletSet);
            }
            playerBullets = new NodeList(bullets);

            // blast missiles in eight directions
            ImageSet missileSet = imageSetManager.createImageSet(8, "PM");
            // Two source frames, each rotated by 0, 90, 180 and 270 degrees, give eight sequences
            // in the clockwise order radialBlast indexes by direction.
            Image[] frames0 = ImageSet.extractFrames(bulletImage, 80, 16, 1, 1, 14, 16, 0);
            Image[] frames1 = ImageSet.extractFrames(bulletImage, 94, 16, 1, 1, 14, 16, 0);
            Image[] frames2 = ImageSet.extractFrames(bulletImage, 80, 16, 1, 1, 14, 16, Sprite.TRANS_ROT90);
            Image[] frames3 = ImageSet.extractFrames(bulletImage, 94, 16, 1, 1, 14, 16, Sprite.TRANS_ROT90);
            Image[] frames4 = ImageSet.extractFrames(bulletImage, 80, 16, 1, 1, 14, 16, Sprite.TRANS_ROT180);
            Image[] frames5 = ImageSet.extractFrames(bulletImage, 94, 16, 1, 1, 14, 16, Sprite.TRANS_ROT180);
            Image[] frames6 = ImageSet.extractFrames(bulletImage, 80, 16, 1, 1, 14, 16, Sprite.TRANS_ROT270);
            Image[] frames7 = ImageSet.extractFrames(bulletImage, 94, 16, 1, 1, 14, 16, Sprite.TRANS_ROT270);
            missileSet.addFrames(frames0, 0);
            missileSet.addFrames(frames1, 0);
            missileSet.addFrames(frames2, 0);
            missileSet.addFrames(frames3, 0);
            missileSet.addFrames(frames4, 0);
            missileSet.addFrames(frames5, 0);
            missileSet.addFrames(frames6, 0);
            missileSet.addFrames(frames7, 0);
            // 15 blast-missile nodes cover one radial blast of eight plus the missiles already in
            // flight.
            Entity[] missiles = new Entity[15];
            for (int i = 0; i < missiles.length; i++) {
                missiles[i] = new Entity((byte) 1);
                missiles[i].setImageSet(missileSet);
            }
            blastMissiles = new NodeList(missiles);

            ImageSet homingSet = imageSetManager.createImageSet(1, "PH");
            homingSet.addFrames(ImageSet.extractFrames(bulletImage, 24, 0, 2, 1, 8, 16, 0), 150);
            // Three nodes each for homing missiles and electro lines.
            Entity[] homing = new Entity[3];
            for (int i = 0; i < homing.length; i++) {
                homing[i] = new Entity((byte) 2);
                homing[i].setImageSet(homingSet);
            }
            homingMissiles = new NodeList(homing);

            Image electroImage = Image.createImage("/electro.png");
            ImageSet electroSet = imageSetManager.createImageSet(1, "PE");
            electroSet.addFrames(ImageSet.extractFrames(electroImage, 0, 0, 1, 2, 154, 25, 0), 150);
            Entity[] electro = new Entity[3];
            for (int i = 0; i < electro.length; i++) {
                electro[i] = new Entity((byte) 3);
                electro[i].setImageSet(electroSet);
            }
            electroLines = new NodeList(electro);

            ImageSet set4 = imageSetManager.createImageSet(1, "EB");
            set4.addFrames(ImageSet.extractFrames(bulletImage, 0, 8, 1, 1, 8, 8, 0), 0);
            // Enemy-shot pools of 10 nodes each, typed 4 to 8, matching acquireBulletSprite and
            // releaseBullet.
            Entity[] pool4 = new Entity[10];
            for (int i = 0; i < pool4.length; i++) {
                pool4[i] = new Entity((byte) 4);
                pool4[i].setImageSet(set4);
            }
            bulletsType4 = new NodeList(pool4);

            ImageSet set5 = imageSetManager.createImageSet(1, "EB2");
            set5.addFrames(ImageSet.extractFrames(bulletImage, 8, 0, 1, 1, 8, 8, 0), 0);
            Entity[] pool5 = new Entity[10];
            for (int i = 0; i < pool5.length; i++) {
                pool5[i] = new Entity((byte) 5);
                pool5[i].setImageSet(set5);
            }
            bulletsType5 = new NodeList(pool5);

            ImageSet set6 = imageSetManager.createImageSet(1, "EB3");
            set6.addFrames(ImageSet.extractFrames(bulletImage, 8, 8, 1, 1, 8, 8, 0), 0);
            Entity[] pool6 = new Entity[10];
            for (int i = 0; i < pool6.length; i++) {
                pool6[i] = new Entity((byte) 6);
                pool6[i].setImageSet(set6);
            }
            bulletsType6 = new NodeList(pool6);

            ImageSet set7 = imageSetManager.createImageSet(1, "EB4");
            set7.addFrames(ImageSet.extractFrames(bulletImage, 16, 0, 1, 1, 8, 8, 0), 0);
            Entity[] pool7 = new Entity[10];
            for (int i = 0; i < pool7.length; i++) {
                pool7[i] = new Entity((byte) 7);
                pool7[i].setImageSet(set7);
            }
            bulletsType7 = new NodeList(pool7);

            ImageSet set8 = imageSetManager.createImageSet(1, "EB5");
            set8.addFrames(ImageSet.extractFrames(bulletImage, 16, 8, 1, 1, 8, 8, 0), 0);
            Entity[] pool8 = new Entity[10];
            for (int i = 0; i < pool8.length; i++) {
                pool8[i] = new Entity((byte) 8);
                pool8[i].setImageSet(set8);
            }
            bulletsType8 = new NodeList(pool8);

            ImageSet set9 = imageSetManager.createImageSet(1, "EM");
            set9.addFrames(ImageSet.extractFrames(bulletImage, 56, 0, 2, 1, 8, 12, 0), 200);
            Entity[] pool9 = new Entity[10];
            for (int i = 0; i < pool9.length; i++) {
                pool9[i] = new Entity((byte) 9);
                pool9[i].setImageSet(set9);
            }
            missilesType9 = new NodeList(pool9);

            ImageSet set10 = imageSetManager.createImageSet(1, "EM2");
            set10.addFrames(ImageSet.extractFrames(bulletImage, 72, 0, 2, 1, 8, 12, 0), 200);
            Entity[] pool10 = new Entity[10];
            for (int i = 0; i < pool10.length; i++) {
                pool10[i] = new Entity((byte) 10);
                pool10[i].setImageSet(set10);
            }
            missilesType10 = new NodeList(pool10);

            ImageSet set11 = imageSetManager.createImageSet(1, "EH");
            set11.addFrames(ImageSet.extractFrames(bulletImage, 40, 0, 2, 1, 8, 16, 0), 150);
            // Type 11 enemy shots get only 5 nodes.
            Entity[] pool11 = new Entity[5];
            for (int i = 0; i < pool11.length; i++) {
                pool11[i] = new Entity((byte) 11);
                pool11[i].setImageSet(set11);
            }
            bulletsType11 = new NodeList(pool11);

            ImageSet bulletExplosionSet = imageSetManager.createImageSet(1, "BExp");
            bulletExplosionSet.addFrames(ImageSet.extractFrames(bulletImage, 32, 16, 3, 1, 16, 16, 0), 300);
            // Fifteen small hit flashes of type 1, drawn from the shared bullet sheet.
            Explosion[] smallExplosions = new Explosion[15];
            for (int i = 0; i < smallExplosions.length; i++) {
                smallExplosions[i] = new Explosion((byte) 1);
                smallExplosions[i].setImageSet(bulletExplosionSet);
            }
            bulletExplosions = new NodeList(smallExplosions);

            ImageSet magmaSet = imageSetManager.createImageSet(1, "Magma");
            magmaSet.addFrames(ImageSet.extractFrames(bulletImage, 0, 16, 2, 1, 16, 16, 0), 200);
            // Two magma enemies of type 1. Like meteors, they are left out of the level spawn
            // count.
            Enemy[] magma = new Enemy[2];
            for (int i = 0; i < magma.length; i++) {
                magma[i] = new Enemy((byte) 1);
                magma[i].setImageSet(magmaSet);
            }
            magmaEnemies = new NodeList(magma);
        } catch (IOException e) {
            System.out.println("unable to load image");
        }

        // pickups
        try {
            Image pickupImage = Image.createImage("/powerups.png");
            ImageSet shieldSet = imageSetManager.createImageSet(1, "Shield");
            shieldSet.addFrames(ImageSet.extractFrames(pickupImage, 0, 0, 1, 3, 22, 22, 0), 400);
            // Two nodes per pickup type. Each is built with the type code that releasePickup and
            // applyPickup switch on.
            Pickup[] shields = new Pickup[2];
            for (int i = 0; i < shields.length; i++) {
                shields[i] = new Pickup((byte) 2);
                shields[i].setImageSet(shieldSet);
            }
            shieldPickups = new NodeList(shields);

            ImageSet lifeSet = imageSetManager.createImageSet(1, "Life");
            lifeSet.addFrames(ImageSet.extractFrames(pickupImage, 22, 0, 1, 3, 22, 22, 0), 400);
            Pickup[] lifes = new Pickup[2];
            for (int i = 0; i < lifes.length; i++) {
                lifes[i] = new Pickup((byte) 3);
                lifes[i].setImageSet(lifeSet);
            }
            lifePickups = new NodeList(lifes);

            ImageSet doubleSet = imageSetManager.createImageSet(1, "DoubleFire");
            doubleSet.addFrames(ImageSet.extractFrames(pickupImage, 0, 66, 1, 3, 22, 22, 0), 400);
            Pickup[] doubles = new Pickup[2];
            for (int i = 0; i < doubles.length; i++) {
                doubles[i] = new Pickup((byte) 4);
                doubles[i].setImageSet(doubleSet);
            }
            doubleFirePickups = new NodeList(doubles);

            ImageSet tripleSet = imageSetManager.createImageSet(1, "TripleFire");
            tripleSet.addFrames(ImageSet.extractFrames(pickupImage, 22, 66, 1, 3, 22, 22, 0), 400);
            Pickup[] triples = new Pickup[2];
            for (int i = 0; i < triples.length; i++) {
                triples[i] = new Pickup((byte) 5);
                triples[i].setImageSet(tripleSet);
            }
            tripleFirePickups = new NodeList(triples);

            ImageSet quadSet = imageSetManager.createImageSet(1, "QuadFire");
            quadSet.addFrames(ImageSet.extractFrames(pickupImage, 44, 66, 1, 3, 22, 22, 0), 400);
            Pickup[] quads = new Pickup[2];
            for (int i = 0; i < quads.length; i++) {
                quads[i] = new Pickup((byte) 6);
                quads[i].setImageSet(quadSet);
            }
            quadFirePickups = new NodeList(quads);

            ImageSet randomSet = imageSetManager.createImageSet(1, "Random");
            randomSet.addFrames(ImageSet.extractFrames(pickupImage, 66, 0, 1, 3, 22, 22, 0), 400);
            Pickup[] randoms = new Pickup[2];
            for (int i = 0; i < randoms.length; i++) {
                randoms[i] = new Pickup((byte) 1);
                randoms[i].setImageSet(randomSet);
            }
            randomPickups = new NodeList(randoms);

            ImageSet altFireSet = imageSetManager.createImageSet(1, "AltFire");
            altFireSet.addFrames(ImageSet.extractFrames(pickupImage, 66, 66, 1, 3, 22, 22, 0), 400);
            Pickup[] altFires = new Pickup[2];
            for (int i = 0; i < altFires.length; i++) {
                altFires[i] = new Pickup((byte) 7);
                altFires[i].setImageSet(altFireSet);
            }
            altFirePickups = new NodeList(altFires);

            ImageSet pointSet = imageSetManager.createImageSet(1, "Points");
            pointSet.addFrames(ImageSet.extractFrames(pickupImage, 44, 0, 1, 3, 22, 22, 0), 400);
            Pickup[] points = new Pickup[2];
            for (int i = 0; i < points.length; i++) {
                points[i] = new Pickup((byte) 8);
                points[i].setImageSet(pointSet);
            }
            pointPickups = new NodeList(points);

            ImageSet speedSet = imageSetManager.createImageSet(1, "Speed");
            speedSet.addFrames(ImageSet.extractFrames(pickupImage, 88, 0, 1, 3, 22, 22, 0), 400);
            Pickup[] speeds = new Pickup[2];
            for (int i = 0; i < speeds.length; i++) {
                speeds[i] = new Pickup((byte) 9);
                speeds[i].setImageSet(speedSet);
            }
            speedPickups = new NodeList(speeds);

            Image bonusWeaponImage = Image.createImage("/bonusweapon.png");
            ImageSet bonusWeaponSet = imageSetManager.createImageSet(1, "BonusWeapon");
            bonusWeaponSet.addFrames(ImageSet.extractFrames(bonusWeaponImage, 0, 0, 2, 1, 32, 32, 0), 200);
            // The bonus-weapon pickup uses its own 32x32 sheet.
            Pickup[] bonusWeapons = new Pickup[2];
            for (int i = 0; i < bonusWeapons.length; i++) {
                bonusWeapons[i] = new Pickup((byte) 11);
                bonusWeapons[i].setImageSet(bonusWeaponSet);
            }
            bonusWeaponPickups = new NodeList(bonusWeapons);
        } catch (IOException e) {
            System.out.println("unable to load image");
        }

        // enemies
        try {
            Image enemyImage = Image.createImage("/enemy.png");
            Image miniBossImage = Image.createImage("/miniboss.png");
            ImageSet meteorSet = imageSetManager.createImageSet(1, "M");
            meteorSet.addFrames(ImageSet.extractFrames(miniBossImage, 108, 30, 2, 1, 27, 27, 0), 200);
            // Eight meteor nodes bound how many meteors can be on screen during a storm.
            Enemy[] meteorPool = new Enemy[8];
            for (int i = 0; i < meteorPool.length; i++) {
                meteorPool[i] = new Enemy((byte) 0);
                meteorPool[i].setImageSet(meteorSet);
            }
            meteors = new NodeList(meteorPool);

            ImageSet alienShipSet = imageSetManager.createImageSet(1, "AS");
            alienShipSet.addFrames(ImageSet.extractFrames(enemyImage, 112, 66, 1, 1, 38, 22, 0), 0);
            // Alien-ship pool of 7 for the bonus levels' stream.
            Enemy[] alienShipPool = new Enemy[7];
            for (int i = 0; i < alienShipPool.length; i++) {
                alienShipPool[i] = new Enemy((byte) 2);
                alienShipPool[i].setImageSet(alienShipSet);
            }
            alienShips = new NodeList(alienShipPool);

            ImageSet bomberSet = imageSetManager.createImageSet(1, "BC");
            bomberSet.addFrames(ImageSet.extractFrames(enemyImage, 132, 0, 1, 3, 22, 22, 0), 150);
            // Only two bombers can exist at once.
            Enemy[] bomberPool = new Enemy[2];
            for (int i = 0; i < bomberPool.length; i++) {
                bomberPool[i] = new Enemy((byte) 3);
                bomberPool[i].setImageSet(bomberSet);
            }
            bomberShips = new NodeList(bomberPool);

            ImageSet set1 = imageSetManager.createImageSet(1, "E1");
            set1.addFrames(ImageSet.extractFrames(enemyImage, 0, 0, 3, 1, 22, 22, 0), 0);
            // Regular enemy pools, typed 4 to 11 in order. Their sizes range from 10 to 25 nodes.
            Enemy[] pool1 = new Enemy[15];
            for (int i = 0; i < pool1.length; i++) {
                pool1[i] = new Enemy((byte) 4);
                pool1[i].setImageSet(set1);
            }
            enemyTypeOne = new NodeList(pool1);

            ImageSet set2 = imageSetManager.createImageSet(1, "E2");
            set2.addFrames(ImageSet.extractFrames(enemyImage, 66, 0, 3, 1, 22, 22, 0), 0);
            Enemy[] pool2 = new Enemy[20];
            for (int i = 0; i < pool2.length; i++) {
                pool2[i] = new Enemy((byte) 5);
                pool2[i].setImageSet(set2);
            }
            enemyTypeTwo = new NodeList(pool2);

            ImageSet set3 = imageSetManager.createImageSet(1, "E3");
            set3.addFrames(ImageSet.extractFrames(enemyImage, 0, 22, 3, 1, 22, 22, 0), 0);
            Enemy[] pool3 = new Enemy[25];
            for (int i = 0; i < pool3.length; i++) {
                pool3[i] = new Enemy((byte) 6);
                pool3[i].setImageSet(set3);
            }
            enemyTypeThree = new NodeList(pool3);

            ImageSet set4 = imageSetManager.createImageSet(1, "E4");
            set4.addFrames(ImageSet.extractFrames(enemyImage, 66, 22, 3, 1, 22, 22, 0), 0);
            Enemy[] pool4 = new Enemy[10];
            for (int i = 0; i < pool4.length; i++) {
                pool4[i] = new Enemy((byte) 7);
                pool4[i].setImageSet(set4);
            }
            enemyTypeFour = new NodeList(pool4);

            ImageSet set5 = imageSetManager.createImageSet(1, "E5");
            set5.addFrames(ImageSet.extractFrames(enemyImage, 0, 44, 1, 1, 22, 22, 0), 0);
            Enemy[] pool5 = new Enemy[20];
            for (int i = 0; i < pool5.length; i++) {
                pool5[i] = new Enemy((byte) 8);
                pool5[i].setImageSet(set5);
            }
            enemyTypeFive = new NodeList(pool5);

            ImageSet set6 = imageSetManager.createImageSet(1, "E6");
            set6.addFrames(ImageSet.extractFrames(enemyImage, 22, 44, 2, 1, 33, 22, 0), 200);
            Enemy[] pool6 = new Enemy[10];
            for (int i = 0; i < pool6.length; i++) {
                pool6[i] = new Enemy((byte) 9);
                pool6[i].setImageSet(set6);
            }
            enemyTypeSix = new NodeList(pool6);

            ImageSet set7 = imageSetManager.createImageSet(1, "E7");
            set7.addFrames(ImageSet.extractFrames(enemyImage, 88, 44, 2, 1, 22, 22, 0), 200);
            Enemy[] pool7 = new Enemy[20];
            for (int i = 0; i < pool7.length; i++) {
                pool7[i] = new Enemy((byte) 10);
                pool7[i].setImageSet(set7);
            }
            enemyTypeSeven = new NodeList(pool7);

            ImageSet set8 = imageSetManager.createImageSet(1, "E8");
            set8.addFrames(ImageSet.extractFrames(enemyImage, 0, 66, 4, 1, 28, 28, 0), 500);
            Enemy[] pool8 = new Enemy[10];
            for (int i = 0; i < pool8.length; i++) {
                pool8[i] = new Enemy((byte) 11);
                pool8[i].setImageSet(set8);
            }
            enemyTypeEight = new NodeList(pool8);

            ImageSet miniBossSet1 = imageSetManager.createImageSet(1, "MB1");
            miniBossSet1.addFrames(ImageSet.extractFrames(miniBossImage, 108, 0, 1, 1, 54, 30, 0), 0);
            // Two nodes for each of the three mini-boss types 12 to 14.
            Enemy[] miniBossPool1 = new Enemy[2];
            for (int i = 0; i < miniBossPool1.length; i++) {
                miniBossPool1[i] = new Enemy((byte) 12);
                miniBossPool1[i].setImageSet(miniBossSet1);
            }
            miniBossOne = new NodeList(miniBossPool1);

            ImageSet miniBossSet2 = imageSetManager.createImageSet(1, "MB2");
            miniBossSet2.addFrames(ImageSet.extractFrames(miniBossImage, 0, 0, 1, 2, 54, 30, 0), 200);
            Enemy[] miniBossPool2 = new Enemy[2];
            for (int i = 0; i < miniBossPool2.length; i++) {
                miniBossPool2[i] = new Enemy((byte) 13);
                miniBossPool2[i].setImageSet(miniBossSet2);
            }
            miniBossTwo = new NodeList(miniBossPool2);

            ImageSet miniBossSet3 = imageSetManager.createImageSet(1, "MB3");
            miniBossSet3.addFrames(ImageSet.extractFrames(miniBossImage, 54, 0, 1, 2, 54, 30, 0), 300);
            Enemy[] miniBossPool3 = new Enemy[2];
            for (int i = 0; i < miniBossPool3.length; i++) {
                miniBossPool3[i] = new Enemy((byte) 14);
                miniBossPool3[i].setImageSet(miniBossSet3);
            }
            miniBossThree = new NodeList(miniBossPool3);

            // one node per boss
            Image bossImage = Image.createImage("/boss.png");
            // One node per boss, typed 15 to 18, each with its own image set. acquireEnemy
            // searches this shared pool for the requested type.
            Enemy[] bossPool = new Enemy[4];
            ImageSet bossSet1 = imageSetManager.createImageSet(1, "B1");
            bossSet1.addFrames(ImageSet.extractFrames(bossImage, 0, 0, 1, 1, 80, 50, 0), 0);
            bossPool[0] = new Enemy((byte) 15);
            bossPool[0].setImageSet(bossSet1);
            ImageSet bossSet2 = imageSetManager.createImageSet(1, "B2");
            bossSet2.addFrames(ImageSet.extractFrames(bossImage, 0, 50, 1, 1, 80, 50, 0), 0);
            bossPool[1] = new Enemy((byte) 16);
            bossPool[1].setImageSet(bossSet2);
            ImageSet bossSet3 = imageSetManager.createImageSet(1, "B3");
            bossSet3.addFrames(ImageSet.extractFrames(bossImage, 0, 100, 1, 1, 80, 50, 0), 0);
            bossPool[2] = new Enemy((byte) 17);
            bossPool[2].setImageSet(bossSet3);
            ImageSet bossSet4 = imageSetManager.createImageSet(1, "B4");
            // The fourth boss has three frame groups, and the last is a mirrored copy of the
            // second.
            Image[] bossFrames0 = ImageSet.extractFrames(bossImage, 80, 48, 1, 1, 48, 48, 0);
            Image[] bossFrames1 = ImageSet.extractFrames(bossImage, 80, 0, 1, 1, 56, 48, 0);
            Image[] bossFrames2 = ImageSet.extractFrames(bossImage, 80, 0, 1, 1, 56, 48, Sprite.TRANS_MIRROR);
            bossSet4.addFrames(bossFrames0, 0);
            bossSet4.addFrames(bossFrames1, 0);
            bossSet4.addFrames(bossFrames2, 0);
            bossPool[3] = new Enemy((byte) 18);
            bossPool[3].setImageSet(bossSet4);
            bossShips = new NodeList(bossPool);

            ImageSet bossBulletSet = imageSetManager.createImageSet(1, "BB");
            bossBulletSet.addFrames(ImageSet.extractFrames(bossImage, 80, 96, 4, 1, 10, 10, 0), 0);
            // Boss shots (20 nodes, type 12) and boss missiles (2 nodes, type 13).
            Entity[] bossBulletPool = new Entity[20];
            for (int i = 0; i < bossBulletPool.length; i++) {
                bossBulletPool[i] = new Entity((byte) 12);
                bossBulletPool[i].setImageSet(bossBulletSet);
            }
            bossBullets = new NodeList(bossBulletPool);

            ImageSet bossMissileSet = imageSetManager.createImageSet(1, "BM");
            bossMissileSet.addFrames(ImageSet.extractFrames(bossImage, 80, 106, 2, 1, 10, 16, 0), 150);
            Entity[] bossMissilePool = new Entity[2];
            for (int i = 0; i < bossMissilePool.length; i++) {
                bossMissilePool[i] = new Entity((byte) 13);
                bossMissilePool[i].setImageSet(bossMissileSet);
            }
            bossMissiles = new NodeList(bossMissilePool);
        } catch (IOException e) {
            System.out.println("unable to load image");
        }

        // explosions
        try {
            Image explosionImage = Image.createImage("/explosion.png");
            ImageSet explosionSet = imageSetManager.createImageSet(1, "Explosion");
            explosionSet.addFrames(ImageSet.extractFrames(explosionImage, 0, 0, 3, 3, 54, 54, 0), 300);
            // Ten large explosions of type 0, each with nine 54x54 frames.
            Explosion[] explosionPool = new Explosion[10];
            for (int i = 0; i < explosionPool.length; i++) {
                explosionPool[i] = new Explosion((byte) 0);
                explosionPool[i].setImageSet(explosionSet);
            }
            explosions = new NodeList(explosionPool);
            // Either way, preload ends after the explosion group, the last one loaded.
            return;
        } catch (IOException e) {
            System.out.println("unable to load image");
            return;
        }
    }
}
