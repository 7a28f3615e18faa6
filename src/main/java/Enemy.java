/*
 * Models one on-screen enemy: the constructor and reset() load per-type size, score, hit points
 * and firing period, and setBehavior with the setTarget, setOffset and setVelocity family prepares
 * a movement script before play. Each frame update() moves the enemy by its velocity, applies the
 * boundary rules of its behavior, then runs updatePhase() to advance the scripted phases and
 * playAnimation() to animate and fire through spawnBullets(). takeHit and takeDamage subtract
 * fixed-point damage and report whether the enemy survives. die() notifies gameState through
 * onEnemyKilled and spawns drops. Timing throughout compares gameState.gameTime with stored
 * millisecond stamps.
 */
import javax.microedition.lcdui.Graphics;

// Enemy types and behavior
public final class Enemy extends GameObject {
    public int points; // Points awarded when destroyed
    /**
     * Stored in FixedMath fixed-point form: reset() fills it through FixedMath.toFixed and takeHit
     * converts whole damage the same way, but takeDamage subtracts its argument unconverted, so
     * its callers must pass amounts already in fixed-point form.
     */
    public int hp; // Current hit points
    /**
     * Only reset() sets it, and only for types 15 to 18, copying their starting hp; for every
     * other type it keeps its previous value, zero on a new enemy.
     */
    public int maxHp; // Maximum hit points
    public long lastLaserHitTime; // Last time the enemy was hit
    /**
     * While true, takeHit and takeDamage return true without touching hp; behavior 18 clears it
     * when it leaves its parked phase 3.
     */
    public boolean invincible; // Whether the enemy is currently invincible
    /**
     * Behavior 16 reads 1 as a rightward sweep; behaviors 26 and 27 store the last wall touched in
     * it (1 left, 2 right, 0 none), and behavior 27 phase 4 reuses it as the number of bottom
     * bounces to make.
     */
    public int direction; // General direction/orientation value

    /**
     * Holds a behavior number: once turned is set, the next boundary contact in update() passes it
     * to setBehavior, and behavior 19 treats a mode of 19 as staying on its patrol.
     */
    public byte mode = 0; // State applied after the enemy has turned
    /**
     * When true, mode is cleared right after it is applied, so a later boundary contact takes the
     * off-screen exit path instead of switching again; when false the same mode can be applied on
     * each turn.
     */
    public boolean canExit;

    /**
     * wander() uses these three fields: moving stays false until the first leg starts, and a new
     * leg is chosen once more than moveDuration ms have passed since moveStart.
     */
    private boolean moving; // Whether the enemy is moving
    private long moveStart; // Time when movement started
    private long moveDuration; // How long movement lasts
    /**
     * Speed given to moveLeft and moveRight; types 0 to 3 leave it at zero, so wandering would not
     * move them sideways.
     */
    private int moveSpeed; // Movement speed magnitude
    private boolean canWander; // Whether wandering picks a random direction
    /**
     * Stamped on each wall bounce in behaviors 2 to 4 and on each random change in behavior 2;
     * behaviors 25 to 28 set it to 0 to mean that no pause has been stamped yet.
     */
    private long lastEventTime; // Last time an internal event occurred
    /**
     * Set by behaviors 25 to 28 to a random pause once their bounce count is reached, and read by
     * behavior 2 as the minimum gap between random velocity changes.
     */
    public int waitTime; // Current wait time in milliseconds

    /**
     * Counts wall contacts in the current phase; behaviors 3 and 4 compare it with maxHits, and
     * behaviors 25 to 28 use it as the count that moves them to the next phase.
     */
    private short hitCount; // Number of wall bounces
    public short maxHits; // Bounces before returning to behavior 1 (-1 = unlimited)
    /**
     * Behaviors 14 and 15 count finished loops in counter and exit once it reaches maxCount;
     * reset() sets maxCount to 1, giving a single loop, and only reset() clears counter.
     */
    private byte counter; // Generic counter for behavior logic
    public byte maxCount; // Maximum counter value
    /**
     * reset() sets the four bounds to the screen below the info bar; they limit the bouncing
     * behaviors and the turn checks in update().
     */
    public int leftBound; // Left movement boundary
    public int rightBound; // Right movement boundary
    public int topBound; // Top movement boundary
    public int bottomBound; // Bottom movement boundary

    /**
     * Starts at 1, a straight flight with no phase logic, until setBehavior is called.
     */
    public byte behavior = 1; // Movement behavior
    /**
     * Phases count from 1 and only go up, except where a behavior explicitly loops back to phase
     * 2.
     */
    public byte phase; // Current behavior phase
    /**
     * Set when a scripted path finishes or when a boundary is met with mode set; update() then
     * applies mode at the next boundary contact.
     */
    private boolean turned; // Whether the enemy has turned direction
    /**
     * 1 means the last alternating wander leg went right and 2 left; setBehavior resets it to 1.
     */
    private byte facing; // Current facing direction

    /**
     * Besides a target point, behavior 28 reuses targetX as its width state (0 idle, 1 growing, 2
     * shrinking) and targetY as the fixed-point growth accumulated since that state began.
     */
    private int targetX; // Target X position for movement or attack
    private int targetY; // Target Y position for movement or attack
    /**
     * Behaviors 16 and 18 read it as a horizontal pixel distance from targetX, while behavior 28
     * stores a game time in it.
     */
    private int timeoutStamp; // Timestamp used for timeout logic
    /**
     * Behavior 16 reads it as a vertical pixel offset from targetY; behavior 28 uses the value 1
     * to enable its width cycle in update().
     */
    private int flag; // Generic integer flag used by behavior logic
    /**
     * setVelocity stores these; behavior 2 draws random speeds up to them and behavior 16 leaves
     * at rangeY once its path ends.
     */
    private int rangeX; // Horizontal movement range
    private int rangeY; // Vertical movement range
    /**
     * Used by behaviors 8 to 17 and 19 to 24 as the speeds of their scripted legs, and by behavior
     * 19 as its patrol speed.
     */
    private int speedX; // Horizontal speed
    private int speedY; // Vertical speed
    /**
     * Behavior 4 picks a new speed between half of it and all of it after a bounce; behaviors 10,
     * 11, 14 and 15 take it as their exit velocity.
     */
    private int accelX; // Secondary horizontal velocity
    private int accelY; // Secondary vertical velocity
    private int modeVelocityX; // Horizontal velocity applied after turning
    private int modeVelocityY; // Vertical velocity applied after turning
    /**
     * setBehavior copies these into the velocity, so every new behavior starts at the type's own
     * speed.
     */
    private int initSpeedX; // Initial horizontal speed
    private int initSpeedY; // Initial vertical speed
    /**
     * Zero for types 0 to 3, which makes setFireInterval switch firing off.
     */
    private int maxPeriod; // Base firing period in milliseconds
    /**
     * The constructor calls reset(), which overwrites this initial value through setFireInterval.
     */
    private int delay = 3000; // Delay in milliseconds before the next event
    /**
     * A volley fires once gameTime minus this stamp exceeds delay.
     */
    private long lastSpawnTime; // Timestamp of the last spawned entity in milliseconds

    // Initializes an enemy of a specific type with default stats and sprite
    public Enemy(byte kind) {
        // kind picks the stats below; a kind outside 0 to 18 leaves points, size and speeds at
        // zero.
        this.type = kind;
        initSpeedX = 0;
        initSpeedY = 0;

        // Enemy type attributes (points, size, initial speeds, firing period)
        switch (this.type) {
        // Types 0 and 1 move only vertically at 122 and, like types 2 and 3, get no firing period.
        case 0:
            points = 1000;
            height = 27;
            width = 27;
            initSpeedY = 122;
            break;

        case 1:
            points = 1000;
            height = 16;
            width = 16;
            initSpeedY = 122;
            break;

        case 2:
            points = 1000;
            width = 38;
            height = 22;
            initSpeedX = 41;
            break;

        case 3:
            points = 500;
            width = 22;
            height = 22;
            initSpeedX = 54;
            initSpeedY = 54;
            break;

        // From type 4 on, each type gets a moveSpeed for wandering and a maxPeriod in ms that
        // setFireInterval turns into the firing delay.
        case 4:
            points = 20;
            width = 22;
            height = 22;
            moveSpeed = 41;
            initSpeedY = 95;
            maxPeriod = 3000;
            break;

        case 5:
            points = 40;
            maxPeriod = 4500;
            width = 22;
            height = 22;
            moveSpeed = 68;
            initSpeedY = 81;
            break;

        case 6:
            points = 80;
            maxPeriod = 4000;
            width = 22;
            height = 22;
            moveSpeed = 54;
            initSpeedY = 68;
            break;

        case 7:
            points = 100;
            maxPeriod = 3000;
            width = 22;
            height = 22;
            moveSpeed = 41;
            initSpeedY = 27;
            break;

        case 8:
            points = 125;
            maxPeriod = 4500;
            width = 22;
            height = 22;
            moveSpeed = 41;
            initSpeedY = 41;
            break;

        case 9:
            points = 150;
            maxPeriod = 5000;
            width = 33;
            height = 22;
            moveSpeed = 41;
            initSpeedY = 41;
            break;

        case 10:
            points = 175;
            maxPeriod = 3000;
            width = 22;
            height = 22;
            moveSpeed = 41;
            initSpeedY = 27;
            break;

        case 11:
            points = 200;
            maxPeriod = 3000;
            width = 28;
            height = 28;
            moveSpeed = 41;
            initSpeedY = 41;
            break;

        // Types 12 to 18 are the wide enemies; types 15 to 18 also get maxHp in reset() for their
        // larger hit pools.
        case 12:
            points = 500;
            maxPeriod = 5000;
            width = 54;
            height = 30;
            moveSpeed = 54;
            initSpeedX = 27;
            initSpeedY = 27;
            break;

        case 13:
            points = 750;
            maxPeriod = 4000;
            width = 54;
            height = 30;
            moveSpeed = 54;
            initSpeedX = 27;
            initSpeedY = 27;
            break;

        case 14:
            points = 1000;
            maxPeriod = 4000;
            width = 54;
            height = 30;
            moveSpeed = 54;
            initSpeedX = 14;
            initSpeedY = 14;
            break;

        case 15:
            points = 10000;
            maxPeriod = 3000;
            width = 80;
            height = 50;
            moveSpeed = 54;
            initSpeedX = 14;
            initSpeedY = 14;
            break;

        case 16:
            points = 20000;
            maxPeriod = 2500;
            width = 80;
            height = 50;
            moveSpeed = 54;
            initSpeedX = 14;
            initSpeedY = 14;
            break;

        case 17:
            points = 30000;
            maxPeriod = 2000;
            width = 80;
            height = 50;
            moveSpeed = 54;
            initSpeedX = 14;
            initSpeedY = 14;
            break;

        // Type 18 starts 112 wide; behavior 28 later stretches it to 140, which is why reset()
        // restores the width.
        case 18:
            points = 50000;
            maxPeriod = 2000;
            width = 112;
            height = 48;
            moveSpeed = 54;
            initSpeedX = 14;
            initSpeedY = 14;
            break;
        }

        // Runs after the switch because it derives hp and the firing delay from type and
        // maxPeriod; sprite is still null here, so its frame step is skipped.
        reset();

        // These three types get a hit box one pixel in from each edge: a 22 by 22 enemy collides
        // as 20 by 20 at offset 1,1. All other types collide with their full size.
        if (type == 0 || type == 3 || type == 4) {
            offsetX = 1;
            offsetY = 1;
            hitWidth = width - 2;
            hitHeight = height - 2;
        } else {
            hitWidth = width;
            hitHeight = height;
        }
    }

    // Creates the animator for the enemy with its initial frame
    public final void setImageSet(ImageSet seq) {
        // Types 4, 12, 2 and 15 to 18 start on frame 0 and every other type on frame 1.
        int frame = 1;
        if (type == 4 || type == 12 || type == 2 || type == 15 || type == 16 || type == 17 || type == 18) {
            frame = 0;
        }
        sprite = new Animation(seq, 0, frame);
    }

    /**
     * Applies stats and resets the behavior state for this enemy type.
     */
    public final void reset() {
        // hp values are written as whole damage units before conversion, so a type 4 enemy dies to
        // one unit of bullet damage while types 0 and 1 need two hundred.
        switch (type) {
        case 0:
        case 1:
            hp = FixedMath.toFixed(200);
            break;

        case 2:
            hp = FixedMath.toFixed(10);
            break;

        case 3:
            hp = FixedMath.toFixed(20);
            break;

        case 4:
            hp = FixedMath.toFixed(1);
            break;

        case 5:
            hp = FixedMath.toFixed(2);
            break;

        case 6:
            hp = FixedMath.toFixed(3);
            break;

        case 7:
            hp = FixedMath.toFixed(5);
            break;

        case 8:
            hp = FixedMath.toFixed(5);
            break;

        case 9:
            hp = FixedMath.toFixed(6);
            break;

        case 10:
            hp = FixedMath.toFixed(7);
            break;

        case 11:
            hp = FixedMath.toFixed(8);
            break;

        case 12:
            hp = FixedMath.toFixed(100);
            break;

        case 13:
            hp = FixedMath.toFixed(125);
            break;

        case 14:
            hp = FixedMath.toFixed(150);
            break;

        case 15:
            hp = FixedMath.toFixed(200);
            maxHp = hp;
            break;

        case 16:
            hp = FixedMath.toFixed(300);
            maxHp = hp;
            break;

        case 17:
            hp = FixedMath.toFixed(400);
            maxHp = hp;
            break;

        // Besides its stats, type 18 clears its width cycle: width back to 112, targetX idle and
        // flag 0, so update() will not start growing until behavior 28 arms it again.
        case 18:
            hp = FixedMath.toFixed(300);
            maxHp = hp;
            width = 112;
            targetX = 0;
            targetY = 0;
            timeoutStamp = 0;
            flag = 0;
            break;
        }

        leftBound = 0; // Left boundary for movement
        rightBound = gameState.screenWidth; // Right boundary for movement
        topBound = GameplayCanvas.infoBarHeight(); // Top boundary for movement
        bottomBound = gameState.screenHeight; // Bottom boundary for movement
        hitCount = 0; // Number of wall bounces in current phase
        maxHits = -1; // Bounces before the enemy returns to behavior 1
        counter = 0; // Generic counter for enemy AI
        maxCount = 1; // Maximum count for enemy AI
        direction = 0; // Movement direction
        invincible = false; // Whether the enemy is currently invincible
        turned = false; // Whether the enemy has turned direction since last state change
        mode = 0; // Reset secondary enemy state
        canExit = true; // Whether mode is cleared after it has been applied
        rangeY = 0; // Vertical movement range
        rangeX = 0; // Horizontal movement range
        speedY = 0; // Vertical movement speed
        speedX = 0; // Horizontal movement speed
        accelY = 0; // Secondary vertical velocity
        accelX = 0; // Secondary horizontal velocity
        modeVelocityY = 0; // Vertical velocity applied after turning
        modeVelocityX = 0; // Horizontal velocity applied after turning
        // Recomputed on every reset, so a change in gameState.speedLevel takes effect the next
        // time the enemy is reset.
        setFireInterval(maxPeriod); // Set delay before first shot in milliseconds

        // The -9999 stamps make any time comparison against them treat the last event as long
        // past.
        lastLaserHitTime = -9999; // Timestamp of the last time the enemy was hit
        lastEventTime = -9999; // Timestamp of the last internal event (used for AI timing)
        // sprite stays null until setImageSet runs, so the reset made by the constructor skips
        // this.
        if (sprite != null) {
            int frame = 1;
            if (type == 8 || type == 12 || type == 2 || type == 15 || type == 16 || type == 17 || type == 18) {
                frame = 0; // Use first frame
            }
            // Set the animation frame based on enemy type
            sprite.frame = frame;
        }
    }

    // Sets the movement behavior of the enemy
    public final void setBehavior(byte newBehavior) {
        // Every behavior change restarts at phase 1 with the type's initial speeds, discarding any
        // velocity set earlier; callers that want other speeds, such as the mode handover in
        // update(), call setVelocity afterwards.
        behavior = newBehavior; // Update internal state
        phase = 1; // Advance to first behavior phase
        facing = 1; // Reset facing direction to default
        setVelocityX(initSpeedX); // Set horizontal speed based on initial speed
        setVelocityY(initSpeedY); // Set vertical speed based on initial vertical speed
        canWander = true; // Pick wandering directions at random by default

        // behaviors 5 and 6 alternate their wandering direction instead
        if (behavior == 5 || behavior == 6) {
            canWander = false;
        }
    }

    // Stores the target position used by special movement behaviors
    public final void setTarget(int targetX, int targetY) {
        // Both are pixel positions compared with the enemy's centre or edges in updatePhase;
        // behavior 28 later overwrites both for its width cycle.
        this.targetX = targetX;
        this.targetY = targetY;
    }

    // Stores the current timeout timestamp and a generic flag.
    public final void setOffset(int timeoutStamp, int newFlag) {
        // Behaviors 16 and 18 read the first value as a horizontal pixel distance, and behavior 16
        // reads the second as a vertical pixel offset.
        this.timeoutStamp = timeoutStamp;
        flag = newFlag;
    }

    // Sets the movement velocity range along the X and Y axes.
    public final void setVelocity(int rangeX, int rangeY) {
        // Also applies both values as the current velocity at once, so behavior 2 is already
        // moving before its first random change.
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        setVelocityX(this.rangeX);
        setVelocityY(this.rangeY);
    }

    // Sets the movement speed along the X and Y axes.
    public final void setSecondVelocity(int speedX, int speedY) {
        // Only stores the speeds; they take effect when a scripted phase or behavior 19's wall
        // turn reads them.
        this.speedX = speedX;
        this.speedY = speedY;
    }

    // Sets the secondary velocity along the X and Y axes
    public final void setThirdVelocity(int accelX, int accelY) {
        // Only stored; read at bounces in behavior 4 and at the exit of behaviors 10, 11, 14 and
        // 15.
        this.accelX = accelX;
        this.accelY = accelY;
    }

    // Sets the velocity applied after turning
    public final void setModeVelocity(int modeVelocityX, int modeVelocityY) {
        // update() applies these through setVelocity right after switching to mode, and only when
        // at least one of them is non-zero.
        this.modeVelocityX = modeVelocityX;
        this.modeVelocityY = modeVelocityY;
    }

    // Sets the enemy delay timer
    public final void setFireInterval(int value) {
        // A zero or negative period sets delay to 0, which spawnBullets treats as no firing at
        // all.
        if (value <= 0) {
            delay = 0;
            return;
        }

        // At speed level 5 or more the period is halved, rounding up: 3000 gives 1500 and 4500
        // gives 2250.
        if (gameState.speedLevel >= 5) {
            delay = value - value / 2;
        } else {
            // Below level 5 each speed level removes a tenth of the period: 3000 at level 2 gives
            // 3000 - 300 * 2 = 2400.
            int speedFactor = value / 10;
            delay = value - speedFactor * gameState.speedLevel;
        }

        // Back-dates the last shot by a random amount between a tenth of delay and all of it, so
        // the first volley comes up to nine tenths of delay after a reset instead of at a fixed
        // moment: with delay 2400 it comes roughly 0 to 2160 ms later.
        lastSpawnTime = gameState.gameTime - GameUtils.randomInt(delay / 10, delay);
    }

    // Renders the enemy
    public final void draw(Graphics g) {
        // Type 18 is drawn from three sequences: 0 centred, 2 at the left edge and 1 placed 56 px
        // left of the right edge. At width 112 they sit at x+32, x and x+56; at 140 the centre
        // piece moves to x+46 and the right piece to x+84, so widening slides the right piece
        // outward.
        if (type == 18) {
            // draw the three sprite segments
            sprite.setSequence(0, false);
            sprite.draw(g, getX() + (width - 48) / 2, getY());

            sprite.setSequence(2, false);
            sprite.draw(g, getX(), getY());

            sprite.setSequence(1, false);
            sprite.draw(g, getX() + width - 56, getY());
        } else {
            // Every other type draws its current animation frame at the enemy's position.
            sprite.draw(g, getX(), getY());
        }
    }

    // Moves the enemy and updates AI, boundaries, and movement
    public final boolean update(int frameDelta) {
        // Movement comes first, so every boundary test below sees the position after this frame's
        // step; each velocity is scaled by frameDelta through FixedMath.mulDelta.
        if (velocityX != 0) {
            position.x += FixedMath.mulDelta(velocityX, frameDelta);
        }
        if (velocityY != 0) {
            position.y += FixedMath.mulDelta(velocityY, frameDelta);
        }

        // Behaviors 25 to 27 do all their boundary handling inside updatePhase, so nothing runs
        // here for them.
        if (behavior == 25 || behavior == 26 || behavior == 27) {
            // nothing
        } else if (behavior == 28) {
            // Behavior 28 animates its width only once flag is 1, which its phase 1 sets. targetX
            // selects idle, growing or shrinking, and targetY accumulates fixed-point growth at 14
            // per mulDelta step, its integer part being added to or taken from the 112 or 140
            // base.
            if (flag == 1) {
                if (targetX == 1) {
                    targetY += FixedMath.mulDelta(FixedMath.toFixed(14), frameDelta);
                    width = 112 + FixedMath.toInt(targetY);
                    // expanding
                    if (width >= 140) {
                        // Clamped at 140 and the timer restarted, so the widened state lasts a
                        // little over 5000 ms before shrinking begins; while widened, delay is one
                        // and a half times maxPeriod, so 2000 becomes 3000.
                        width = 140;
                        timeoutStamp = gameState.gameTime;
                        // cancel
                        targetX = 0;
                        // fire less often
                        delay = maxPeriod + maxPeriod / 2;
                    }
                } else if (targetX == 2) {
                    targetY += FixedMath.mulDelta(FixedMath.toFixed(14), frameDelta);
                    width = 140 - FixedMath.toInt(targetY);
                    // shrinking
                    if (width <= 112) {
                        width = 112;
                        timeoutStamp = gameState.gameTime;
                        // cancel
                        targetX = 0;
                    }
                } else {
                    // check if time to change
                    if (width == 112 && timeoutStamp + 5000 < gameState.gameTime) {
                        // Growth starts once more than 5000 ms have passed since timeoutStamp;
                        // because phase 1 of behavior 28 sets that stamp 3000 to 5000 ms ahead,
                        // the first growth begins roughly 8000 to 10000 ms after that phase.
                        targetX = 1;
                        targetY = 0;
                    } else if (width == 140 && timeoutStamp + 5000 < gameState.gameTime) {
                        // Shrinking starts more than 5000 ms after the growth finished, and delay
                        // returns to maxPeriod.
                        targetX = 2;
                        targetY = 0;
                        // back to the normal fire rate
                        delay = maxPeriod;
                    }
                }
            }

            // Bouncing states stay on screen.
        } else if (behavior == 2 || behavior == 3 || behavior == 4) {
            // Bouncing behaviors reflect the speed, clamp the position back inside the bounds,
            // stamp lastEventTime and count the bounce. Only the top test also requires upward
            // motion; the side and bottom tests fire on position alone, and the clamp is what
            // stops them repeating on the next frame.
            if (FixedMath.toInt(position.x) < leftBound) {
                velocityX = -velocityX;
                setX(leftBound);
                lastEventTime = gameState.gameTime;
                hitCount++;

                if (behavior == 4) {
                    // Behavior 4 re-rolls the other axis after each wall hit: with accelY 60 the
                    // new vertical speed is 30 to 60 with a random sign.
                    setVelocityY(randomSpread(accelY / 2, accelY, false));
                }
            } else if (FixedMath.toInt(position.x) + width > rightBound) {
                velocityX = -velocityX;
                setX(rightBound - width);
                lastEventTime = gameState.gameTime;
                hitCount++;

                if (behavior == 4) {
                    setVelocityY(randomSpread(accelY / 2, accelY, false));
                }
            }

            if (FixedMath.toInt(position.y) < topBound && velocityY < 0) {
                velocityY = -velocityY;
                setY(topBound);
                lastEventTime = gameState.gameTime;
                hitCount++;

                if (behavior == 4) {
                    setVelocityX(randomSpread(accelX / 2, accelX, false));
                }
            } else if (FixedMath.toInt(position.y) + height > bottomBound) {
                velocityY = -velocityY;
                setY(bottomBound - height);
                lastEventTime = gameState.gameTime;
                hitCount++;

                if (behavior == 4) {
                    setVelocityX(randomSpread(accelX / 2, accelX, false));
                }
            }

            // Behaviors 3 and 4 stop bouncing after maxHits contacts and drop to behavior 1 while
            // keeping their current velocity, so later frames run the turn or exit checks of the
            // normal branch; behavior 2, and any maxHits of -1, never stop.
            if ((behavior == 3 || behavior == 4) && maxHits != -1 && hitCount >= maxHits) {
                behavior = 1;
            }
        } else if (turned && mode != 0) {
            // after turned

            // -- boundaries (left-right)

            if (FixedMath.toInt(position.x) < leftBound) {
                // After a turn, touching any bound hands over to mode: setBehavior restarts it at
                // phase 1 with the type's initial speeds, then the mode velocity, if any, replaces
                // them. This branch comes before the 19, 20, 21 and normal branches, so a pending
                // turn overrides them.
                turned = false;
                setBehavior(mode);

                if (canExit) {
                    mode = 0;
                }

                if (modeVelocityX != 0 || modeVelocityY != 0) {
                    setVelocity(modeVelocityX, modeVelocityY);
                }
            } else if (FixedMath.toInt(position.x) + width > rightBound) {
                turned = false;
                setBehavior(mode);

                if (canExit) {
                    mode = 0;
                }

                if (modeVelocityX != 0 || modeVelocityY != 0) {
                    setVelocity(modeVelocityX, modeVelocityY);
                }
            }

            // -- boundaries (top-bottom)

            if (FixedMath.toInt(position.y) < topBound) {
                turned = false;
                setBehavior(mode);

                if (canExit) {
                    mode = 0;
                }

                if (modeVelocityX != 0 || modeVelocityY != 0) {
                    setVelocity(modeVelocityX, modeVelocityY);
                }
            } else if (FixedMath.toInt(position.y) + height > bottomBound) {
                turned = false;
                setBehavior(mode);

                if (canExit) {
                    mode = 0;
                }

                if (modeVelocityX != 0 || modeVelocityY != 0) {
                    setVelocity(modeVelocityX, modeVelocityY);
                }
            }
        } else if (!turned && behavior == 19) {
            // -- boundaries (left-right)

            if (FixedMath.toInt(position.x) < leftBound && getVelocityX() < 0) {
                // Behavior 19 patrols along the edges: hitting a side while moving into it stops
                // vertical motion and sends it back at the size of speedX, and top and bottom do
                // the same vertically, so after any contact it moves along one axis only.
                setVelocityY(0);
                setVelocityX(Math.abs(speedX));

                // With mode 19, turned stays false and the patrol never ends; any other mode marks
                // the turn, so later frames take the handover branch or, with mode 0, the exit
                // checks of the normal branch.
                if (mode != 19) {
                    turned = true;
                }
            } else if (FixedMath.toInt(position.x) + width > rightBound && getVelocityX() > 0) {
                setVelocityY(0);
                setVelocityX(-Math.abs(speedX));

                if (mode != 19) {
                    turned = true;
                }
            }

            // -- boundaries (top-bottom)

            if (FixedMath.toInt(position.y) < topBound && getVelocityY() < 0) {
                setVelocityY(Math.abs(speedY));
                setVelocityX(0);

                if (mode != 19) {
                    turned = true;
                }
            } else if (FixedMath.toInt(position.y) + height > bottomBound && getVelocityY() > 0) {
                setVelocityY(-Math.abs(speedY));
                setVelocityX(0);

                if (mode != 19) {
                    turned = true;
                }
            }

        } else if (behavior == 21) {
            // -- boundaries (left-right)

            if (FixedMath.toInt(position.x) < leftBound && getVelocityX() < 0) {
                // Behavior 21 bounces between the side bounds but is dropped once fully below the
                // screen or fully above it: with height 22 that means y above screenHeight or y
                // below -22.
                setVelocityX(-getVelocityX());
            } else if (FixedMath.toInt(position.x) + width > rightBound && getVelocityX() > 0) {
                setVelocityX(-getVelocityX());
            }

            // -- boundaries (bottom-top)

            if (FixedMath.toInt(position.y) > gameState.screenHeight) {
                // remove from the screen;
                return false;
            }

            if (FixedMath.toInt(position.y) < -height) {
                // remove from the screen;
                return false;
            }
        } else if (behavior == 20) {
            // -- boundaries (top-bottom)

            if (FixedMath.toInt(position.y) < topBound && getVelocityY() < 0) {
                // Behavior 20 mirrors 21 sideways: it bounces off the top and bottom bounds and is
                // dropped after leaving through either side.
                setVelocityY(-getVelocityY());
            } else if (FixedMath.toInt(position.y) + height > bottomBound && getVelocityY() > 0) {
                setVelocityY(-getVelocityY());
            }

            // -- boundaries (left-right)

            if (FixedMath.toInt(position.x) > gameState.screenWidth) {
                // remove from the screen;
                return false;
            }

            if (FixedMath.toInt(position.x) < -width) {
                // remove from the screen;
                return false;
            }
        } else {
            // normal movement
            if (mode != 0) {
                // -- boundaries (left-right)

                if (FixedMath.toInt(position.x) < leftBound && getVelocityX() < 0) {
                    // With mode set, reaching a bound while moving outward only marks the turn;
                    // the handover branch at the head of this chain then switches behavior on a
                    // later boundary contact.
                    turned = true;
                } else if (FixedMath.toInt(position.x) + width > rightBound && getVelocityX() > 0) {
                    turned = true;
                }

                // -- boundaries (top-bottom)

                if (FixedMath.toInt(position.y) < topBound && getVelocityY() < 0) {
                    turned = true;
                } else if (FixedMath.toInt(position.y) + height > bottomBound && getVelocityY() > 0) {
                    turned = true;
                }
            } else {
                // -- boundaries (bottom-top)

                if (FixedMath.toInt(position.y) > gameState.screenHeight) {
                    // remove from the screen;
                    return false;
                }

                // Without a mode the enemy is kept until it is wholly outside the screen on some
                // side; these exits and those of behaviors 20 and 21 are the only places update()
                // returns false.
                if (FixedMath.toInt(position.y) < -height) {
                    // remove from the screen;
                    return false;
                }

                // -- boundaries (left-right)

                if (FixedMath.toInt(position.x) > gameState.screenWidth) {
                    // remove from the screen;
                    return false;
                }

                if (FixedMath.toInt(position.x) < -width) {
                    // remove from the screen;
                    return false;
                }
            }
        }

        // Phase logic runs after the boundary handling so scripted transitions see the corrected
        // position, and animation and firing come last.
        updatePhase();

        playAnimation(frameDelta);

        return true;
    }

    // Applies damage to the enemy based on the bullet sprite
    public final boolean takeHit(int damage, Entity bullet) {
        // Invincible enemies report survival without losing hp.
        if (invincible) {
            return true;
        }

        // Damage arrives in whole units and is converted to fixed point before the multipliers,
        // which stack: an aimed bullet striking a type 17 off-centre deals 1 x 2 x 4 = 8 units.
        int dmg = FixedMath.toFixed(damage);

        // aimed bullets deal double damage to the large enemies
        if (bullet.aimed && (type == 15 || type == 16 || type == 17 || type == 18)) {
            dmg = FixedMath.mul(dmg, FixedMath.toFixed(2));
        }

        if (type == 16 || type == 17) {
            // Types 16 and 17 have a middle band a third of their width across: with width 80
            // marginX is 26, so bullet centres from x+26 to x+54 take normal damage and any other
            // hit is multiplied.
            int bx = bullet.getX() + bullet.width / 2;
            int marginX = width / 3;
            if (bx < getX() + marginX || bx > getX() + (width - marginX)) {
                // off-center hit
                if (type == 16) {
                    dmg = FixedMath.mul(dmg, FixedMath.toFixed(2)); // double off-center
                } else {
                    dmg = FixedMath.mul(dmg, FixedMath.toFixed(4)); // quadruple off-center
                }
            }
        } else if (type == 18) {
            // quadruple damage while not expanded, or outside the middle section
            int hx = bullet.getX() + bullet.width / 2;

            // Type 18's middle band starts 56 px in from each end and only exists while widened:
            // at width 140 centres from x+56 to x+84 take normal damage, while at 112 every hit is
            // quadrupled.
            if (width == 112 || hx < getX() + 56 || hx > getX() + (width - 56)) {
                dmg = FixedMath.mul(dmg, FixedMath.toFixed(4));
            }
        }

        hp -= dmg;

        // false means the hit was fatal because hp reached zero or below; true means the enemy
        // survives.
        if (hp <= 0) {
            return false;
        }

        return true;
    }

    // Applies damage to the enemy directly (without a bullet).
    public final boolean takeDamage(int damage) {
        // Same survival rule as takeHit, but damage is already in fixed point and no aimed or
        // position multipliers apply.
        if (invincible) {
            return true;
        }

        hp -= damage;

        if (hp <= 0) {
            return false;
        }

        return true;
    }

    // Runs enemy-specific animation logic for attacks and movement
    private void playAnimation(int frameDelta) {
        // Firing is driven from here as well: types 0, 1 and 3 only step their animation, type 2
        // does neither, types 4 to 8, 12 and 15 to 18 only fire, and types 9 to 11, 13 and 14 do
        // both. Types outside 0 to 18 do nothing.
        switch (type) {
        case 0:
        case 1:
        case 3:
            sprite.update();
            break;

        case 2:
            break;

        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 12:
        case 15:
        case 16:
        case 17:
        case 18:
            spawnBullets();
            break;

        case 9:
        case 10:
        case 11:
        case 13:
        case 14:
            sprite.update();
            spawnBullets();
            break;
        }
    }

    // Handles enemy-specific state transitions and movement patterns.
    private void updatePhase() {
        // Runs once per frame after movement; each case is a small state machine on phase.
        // Behaviors 1, 3 and 19 need no phase logic because update() handles them, and behaviors
        // 4, 20 and 21 have no case here at all.
        switch (behavior) {
        case 1:
        case 3:
        case 19:
            break;

        case 2: // random direction changes
            // Each time more than waitTime ms have passed since lastEventTime, both axes get a
            // random speed from 0 to their range with a random sign; wall bounces in update() also
            // stamp lastEventTime, so a bounce postpones the next change.
            if (waitTime < gameState.gameTime - lastEventTime) {
                int lx = GameUtils.randomInt(0, rangeX);
                int ly = GameUtils.randomInt(0, rangeY);

                if (GameUtils.randomInt(1, 100) < 50) {
                    setVelocityX(lx);
                } else {
                    setVelocityX(-lx);
                }

                if (GameUtils.randomInt(1, 100) < 50) {
                    setVelocityY(ly);
                } else {
                    setVelocityY(-ly);
                }

                lastEventTime = gameState.gameTime;
            }

            break;

        case 5:
            // Wanders left and right for as long as behavior 5 lasts; vertical speed stays as
            // setBehavior set it.
            wander();
            break;

        case 6:
            // Wanders until getY() reaches targetY, then reverses to the initial vertical speed in
            // the other direction and marks the turn, still wandering sideways.
            if (phase == 1) {
                wander();

                if (getY() >= targetY) {
                    phase++;

                    setVelocityY(-Math.abs(initSpeedY));
                    turned = true;
                }
            } else {
                wander();
            }

            break;

        case 7:
            // Behavior 7 goes until getY() reaches targetY once, then reverses at the initial
            // vertical speed, marks the turn and switches off gameState.bonusSpawning.
            if (phase == 1 && getY() >= targetY) {
                phase++;

                setVelocityY(-Math.abs(initSpeedY));
                turned = true;

                gameState.bonusSpawning = false;
            }
            break;

        case 8:
        case 9:
            // Behaviors 8 and 9 trace a dip: once y reaches targetY they add horizontal speed (8
            // rightward, 9 leftward) while still moving vertically, reverse vertical motion when
            // the centre passes targetX, and stop horizontally once y is back at targetY, marking
            // the turn.
            if (phase == 1) {
                if (getY() >= targetY) {
                    phase++;

                    if (behavior == 8) {
                        setVelocityX(speedX);
                    } else {
                        setVelocityX(-speedX);
                    }
                }
            } else if (phase == 2) {
                if (behavior == 8) {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(-getVelocityY());
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(-getVelocityY());
                    }
                }
            } else if (phase == 3) {
                if (getY() <= targetY) {
                    phase++;

                    setVelocityX(0);
                    turned = true;
                }
            }
            break;

        case 10:
        case 11:
            if (phase == 1) {
                // Behaviors 10 and 11 run sideways until the centre passes targetX (10 to the
                // right, 11 to the left), add speedY until the bottom edge passes targetY, reverse
                // horizontally, and on recrossing targetX mark the turn and take accelX and accelY
                // as exit velocity.
                if (behavior == 10) {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(speedY);
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(speedY);
                    }
                }
            } else if (phase == 2) {
                if (getY() + height > targetY) {
                    phase++;
                    setVelocityX(-getVelocityX());
                }
            } else if (phase == 3) {
                if (behavior == 10) {
                    if (getX() + width / 2 < targetX) {
                        turned = true;

                        phase++;

                        setVelocityX(accelX);
                        setVelocityY(accelY);
                    }
                } else {
                    if (getX() + width / 2 > targetX) {
                        turned = true;

                        phase++;

                        setVelocityX(accelX);
                        setVelocityY(accelY);
                    }
                }
            }
            break;

        case 12:
        case 13:
            if (phase == 1) {
                // Behaviors 12 and 13 draw a loop around the target: cross targetX, move
                // vertically until the centre passes targetY, reverse horizontally, recross
                // targetX and reverse vertically, then stop sideways motion once the centre is
                // back on the first side of targetY and mark the turn.
                if (behavior == 12) {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(speedY);
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(speedY);
                    }
                }
            } else if (phase == 2) {
                if (getY() + height / 2 > targetY) {
                    phase++;
                    setVelocityX(-getVelocityX());
                }
            } else if (phase == 3) {
                if (behavior == 12) {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                } else {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                }
            } else if (phase == 4) {
                if (getY() + height / 2 < targetY) {
                    phase++;
                    setVelocityX(0);

                    turned = true;
                }
            }
            break;

        case 14:
        case 15:
            if (phase == 1) {
                // Behaviors 14 and 15 repeat a loop: phases 2 to 5 go past targetY, back across
                // targetX, past targetY the other way and across targetX again.
                if (behavior == 14) {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                }
            } else if (phase == 2) {
                if (getY() + height / 2 < targetY) {
                    phase++;
                    setVelocityX(-getVelocityX());
                }
            } else if (phase == 3) {
                if (behavior == 14) {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(-getVelocityY());
                    }
                } else {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(-getVelocityY());
                    }
                }
            } else if (phase == 4) {
                if (getY() + height / 2 > targetY) {
                    phase++;
                    setVelocityX(-getVelocityX());
                }
            } else if (phase == 5) {
                if (behavior == 14) {
                    if (getX() + width / 2 > targetX) {
                        // Each arrival in phase 5 counts one loop; below maxCount the enemy
                        // returns to phase 2 with vertical motion reversed, otherwise it marks the
                        // turn and takes the accel exit velocity. With maxCount 3 it returns to
                        // phase 2 after the first and second loops and exits after the third.
                        counter++;

                        if (counter >= maxCount) {
                            turned = true;

                            phase++;

                            setVelocityX(accelX);
                            setVelocityY(accelY);
                        } else {
                            phase = 2;
                            setVelocityY(-getVelocityY());
                        }
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        counter++;

                        if (counter >= maxCount) {
                            turned = true;

                            phase++;

                            setVelocityX(accelX);
                            setVelocityY(accelY);
                        } else {
                            phase = 2;
                            setVelocityY(-getVelocityY());
                        }
                    }
                }
            }
            break;

        case 16:
            if (phase == 1) {
                // Behavior 16 moves until its centre passes targetY, then sweeps sideways (right
                // when direction is 1) with speedY, switches to -speedY once the centre is
                // timeoutStamp px beyond targetX, and when the centre is back under targetY plus
                // flag stops sideways, marks the turn and leaves at -rangeY. With targetX 120 and
                // timeoutStamp 40 a rightward sweep turns once the centre passes 160.
                if (getY() + height / 2 > targetY) {
                    phase++;
                    if (direction == 1) {
                        setVelocityX(speedX);
                    } else {
                        setVelocityX(-speedX);
                    }
                    setVelocityY(speedY);
                }
            } else if (phase == 2) {
                // move horizontally until timeoutStamp px past the target
                if (getVelocityX() > 0) {
                    if (getX() + width / 2 > targetX + timeoutStamp) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                } else {
                    if (getX() + width / 2 < targetX - timeoutStamp) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                }
            } else if (phase == 3) {
                if (getY() + height / 2 < targetY + flag) {
                    turned = true;
                    phase++;
                    setVelocityX(0);
                    setVelocityY(-rangeY);
                }
            }
            break;

        case 17:
            // Behavior 17 keeps its current horizontal motion until the centre crosses targetX,
            // then switches vertical speed to -speedY and, once the centre is under targetY, stops
            // sideways motion and marks the turn.
            if (phase == 1) {
                // move horizontally until crossing the target x
                if (getVelocityX() > 0) {
                    if (getX() + width / 2 > targetX) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        phase++;
                        setVelocityY(-speedY);
                    }
                }
            } else if (phase == 2) {
                if (getY() + height / 2 < targetY) {
                    turned = true;
                    phase++;
                    setVelocityX(0);
                }
            }
            break;

        case 18:
            if (phase == 1) {
                // descend until the center reaches the target y, then stop
                if (getY() + height / 2 >= targetY) {
                    setY(targetY - height / 2);
                    phase++;
                    setVelocityX(0);
                    setVelocityY(0);
                }
            } else if (phase == 3) {
                // Phase 3 clears invincible and starts moving at speedX and speedY; phase 4 then
                // swings sideways within timeoutStamp px of targetX, reversing at each end.
                invincible = false;
                phase++;
                setVelocityX(speedX);
                setVelocityY(speedY);
            } else if (phase == 4) {
                // oscillate horizontally within timeoutStamp px of the target x
                if (getVelocityX() > 0) {
                    if (getX() + width / 2 > targetX + timeoutStamp) {
                        setVelocityX(-getVelocityX());
                    }
                } else {
                    if (getX() + width / 2 < targetX - timeoutStamp) {
                        setVelocityX(-getVelocityX());
                    }
                }
            }
            break;

        case 22:
        case 23:
            if (phase == 1) {
                // Behaviors 22 and 23 move until the centre passes targetY, then mark the turn and
                // go diagonally at speedY with speedX, rightward for 22 and leftward for 23.
                if (getY() + height / 2 > targetY) {
                    phase++;
                    turned = true;
                    setVelocityY(speedY);

                    if (behavior == 22) {
                        setVelocityX(speedX);
                    } else {
                        setVelocityX(-speedX);
                    }
                }
            }
            break;

        case 24:
            if (phase == 1) {
                boolean move = false;

                // Behavior 24 crosses targetX in whichever horizontal direction it already moves,
                // then marks the turn and takes speedX and speedY as given, signs included.
                if (getVelocityX() > 0) {
                    if (getX() + width / 2 > targetX) {
                        move = true;
                    }
                } else {
                    if (getX() + width / 2 < targetX) {
                        move = true;
                    }
                }

                if (move) {
                    phase++;
                    turned = true;
                    setVelocityX(speedX);
                    setVelocityY(speedY);
                }
            }
            break;

        case 25:
            if (phase == 1) {
                // Behavior 25 enters past the info bar, parks one pixel under it and runs sideways
                // at 41 in a random direction.
                if (getY() > GameplayCanvas.infoBarHeight() + 1) {
                    phase++;
                    hitCount = 0;
                    lastEventTime = 0;
                    setY(GameplayCanvas.infoBarHeight() + 1);
                    setVelocityY(0);

                    if (GameUtils.randomInt(1, 100) < 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }
                }
            } else if (phase == 2) {
                // Phase 2 bounces between the side bounds counting contacts; after the fourth it
                // stamps the time and rolls a waitTime of 500 to 2000 ms, and on a later frame
                // whose elapsed time is still under waitTime it dives at 175.
                if (FixedMath.toInt(position.x) < leftBound) {
                    velocityX = -velocityX;
                    setX(leftBound);
                    hitCount++;
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    velocityX = -velocityX;
                    setX(rightBound - width);
                    hitCount++;
                }

                if (hitCount >= 4) {
                    if (lastEventTime == 0) {
                        lastEventTime = gameState.gameTime;

                        waitTime = GameUtils.randomInt(500, 2000);
                    } else {
                        if (waitTime > gameState.gameTime - lastEventTime) {
                            phase++;

                            setVelocityX(0);
                            setVelocityY(175);
                        }
                    }
                }
            } else if (phase == 3) {
                // Phase 3 clamps at the bottom and climbs at 41; phase 4 slows the climb to 14
                // once two heights above the bottom and picks a random sideways direction; phase 5
                // bounces sideways until back under the info bar, then restarts phase 2 with the
                // counters cleared.
                if (getY() >= gameState.screenHeight - height) {
                    phase++;
                    setY(gameState.screenHeight - height);

                    setVelocityY(-41);
                }
            } else if (phase == 4) {
                if (getY() < gameState.screenHeight - height * 2) {
                    phase++;
                    // slow down going up
                    setVelocityY(-14);

                    if (GameUtils.randomInt(1, 100) > 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }
                }
            } else if (phase == 5) {
                if (FixedMath.toInt(position.x) < leftBound) {
                    velocityX = -velocityX;
                    setX(leftBound);
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    velocityX = -velocityX;
                    setX(rightBound - width);
                }

                if (getY() <= GameplayCanvas.infoBarHeight() + 1) {
                    phase = 2;
                    hitCount = 0;
                    lastEventTime = 0;

                    setY(GameplayCanvas.infoBarHeight() + 1);

                    setVelocityY(0);

                    if (GameUtils.randomInt(1, 100) > 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }
                }
            }
            break;

        case 26:
            if (phase == 1) {
                // Behavior 26 enters like 25 but keeps a vertical speed of 27 while running
                // sideways, so its path zigzags.
                if (getY() > GameplayCanvas.infoBarHeight() + 1) {
                    phase++;
                    hitCount = 0;
                    lastEventTime = 0;

                    setY(GameplayCanvas.infoBarHeight() + 1);

                    if (GameUtils.randomInt(1, 100) < 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }

                    setVelocityY(27);
                }
            } else if (phase == 2) {
                // Phase 2 remembers the last wall touched; when the centre then reaches the screen
                // middle it is snapped there and vertical motion flips, giving a V between each
                // wall and the middle. On a 240 px screen a width of 80 snaps x to 120 - 40 = 80.
                if (FixedMath.toInt(position.x) < leftBound) {
                    direction = 1; // left side
                    velocityX = -velocityX;
                    setX(leftBound);

                    hitCount++;
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    direction = 2; // right side
                    velocityX = -velocityX;
                    setX(rightBound - width);

                    hitCount++;
                } else if (direction == 1) {
                    if (FixedMath.toInt(position.x) + width / 2 >= gameState.screenWidth / 2) {
                        setX(gameState.screenWidth / 2 - width / 2);
                        velocityY = -velocityY;
                        direction = 0;
                    }
                } else if (direction == 2) {
                    if (FixedMath.toInt(position.x) + width / 2 <= gameState.screenWidth / 2) {
                        setX(gameState.screenWidth / 2 - width / 2);
                        velocityY = -velocityY;
                        direction = 0;
                    }
                }

                // Four wall contacts plus the waitTime check start a dive at 148.
                if (hitCount >= 4) {
                    if (lastEventTime == 0) {
                        lastEventTime = gameState.gameTime;

                        waitTime = GameUtils.randomInt(500, 2500);
                    } else {
                        if (waitTime > gameState.gameTime - lastEventTime) {
                            phase++;

                            setVelocityX(0);
                            setVelocityY(148);
                        }
                    }
                }
            } else if (phase == 3) {
                // Phase 3 stops two heights above the bottom and moves sideways; phase 4 needs two
                // wall contacts, then snaps to the middle when the centre reaches it from either
                // side and climbs at 41.
                if (getY() >= gameState.screenHeight - height * 2) {
                    phase++;
                    hitCount = 0;
                    setY(gameState.screenHeight - height * 2);

                    setVelocityY(0);

                    if (GameUtils.randomInt(1, 100) > 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }
                }
            } else if (phase == 4) {
                if (FixedMath.toInt(position.x) < leftBound) {
                    velocityX = -velocityX;
                    hitCount++;
                    setX(leftBound);
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    velocityX = -velocityX;
                    hitCount++;
                    setX(rightBound - width);
                }

                if (hitCount >= 2) {
                    if (velocityX < 0) {
                        if (FixedMath.toInt(position.x) + width / 2 <= gameState.screenWidth / 2) {
                            phase++;
                            setX(gameState.screenWidth / 2 - width / 2);
                            setVelocityX(0);
                            setVelocityY(-41);
                        }
                    } else if (velocityX > 0) {
                        if (FixedMath.toInt(position.x) + width / 2 >= gameState.screenWidth / 2) {
                            phase++;
                            setX(gameState.screenWidth / 2 - width / 2);
                            setVelocityX(0);
                            setVelocityY(-41);
                        }
                    }
                }
            } else if (phase == 5) {
                // Back under the info bar it restarts phase 2 with the counters and the remembered
                // wall cleared.
                if (getY() <= GameplayCanvas.infoBarHeight() + 1) {
                    phase = 2;
                    hitCount = 0;
                    lastEventTime = 0;
                    direction = 0;

                    setY(GameplayCanvas.infoBarHeight() + 1);

                    setVelocityY(27);

                    if (GameUtils.randomInt(1, 100) < 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }
                }
            }
            break;

        case 27:
            if (phase == 1) {
                // Behavior 27 parks under the info bar and runs sideways until the first wall,
                // which sends it diagonally away from that wall at 47 across and 41 vertically.
                if (getY() > GameplayCanvas.infoBarHeight() + 1) {
                    phase++;
                    hitCount = 0;
                    lastEventTime = 0;

                    setY(GameplayCanvas.infoBarHeight() + 1);

                    setVelocityY(0);

                    if (GameUtils.randomInt(1, 100) < 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }
                }
            } else if (phase == 2) {
                if (FixedMath.toInt(position.x) < leftBound) {
                    phase++;
                    direction = 1;
                    velocityX = -velocityX;
                    setX(leftBound);

                    setVelocityX(47);
                    setVelocityY(41);
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    phase++;
                    direction = 2;
                    velocityX = -velocityX;
                    setX(rightBound - width);

                    setVelocityX(-47);
                    setVelocityY(41);
                }
            } else if (phase == 3) {
                // Phase 3 flips both axes at each wall and flips vertically at the screen middle
                // after a wall, as behavior 26 does; after four contacts and the waitTime check it
                // plunges at 148 with a 14 drift and reuses direction as a bounce count drawn by
                // randomInt(1, 3).
                if (FixedMath.toInt(position.x) < leftBound) {
                    direction = 1;
                    velocityX = -velocityX;
                    velocityY = -velocityY;
                    setX(leftBound);

                    hitCount++;
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    direction = 2;
                    velocityX = -velocityX;
                    velocityY = -velocityY;
                    setX(rightBound - width);

                    hitCount++;
                } else if (direction == 1) {
                    if (FixedMath.toInt(position.x) + width / 2 >= gameState.screenWidth / 2) {
                        setX(gameState.screenWidth / 2 - width / 2);
                        velocityY = -velocityY;
                        direction = 0;
                    }
                } else if (direction == 2) {
                    if (FixedMath.toInt(position.x) + width / 2 <= gameState.screenWidth / 2) {
                        setX(gameState.screenWidth / 2 - width / 2);
                        velocityY = -velocityY;
                        direction = 0;
                    }
                }

                if (hitCount >= 4) {
                    if (lastEventTime == 0) {
                        lastEventTime = gameState.gameTime;

                        waitTime = GameUtils.randomInt(500, 2500);
                    } else {
                        if (waitTime > gameState.gameTime - lastEventTime) {
                            phase++;
                            hitCount = 0;
                            direction = GameUtils.randomInt(1, 3);

                            setVelocityX(14);
                            setVelocityY(148);
                        }
                    }
                }
            } else if (phase == 4) {
                // Phase 4 reflects off every bound, at most one per frame through the else-if
                // chain, and counts only bottom contacts; when the count equals direction it
                // returns to sideways motion at 41.
                if (FixedMath.toInt(position.x) < leftBound) {
                    velocityX = -velocityX;
                    setX(leftBound);
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    velocityX = -velocityX;
                    setX(rightBound - width);
                } else if (FixedMath.toInt(position.y) < topBound) {
                    velocityY = -velocityY;
                    setY(GameplayCanvas.infoBarHeight());
                } else if (FixedMath.toInt(position.y) + height > bottomBound) {
                    velocityY = -velocityY;
                    setY(bottomBound - height);

                    hitCount++;

                    if (hitCount == direction) {
                        phase++;
                        hitCount = 0;
                        lastEventTime = 0;

                        setVelocityY(0);

                        if (GameUtils.randomInt(1, 100) < 50) {
                            setVelocityX(41);
                        } else {
                            setVelocityX(-41);
                        }
                    }
                }
            } else if (phase == 5) {
                // Phase 5 needs two side contacts and the waitTime check before climbing at 81.
                if (FixedMath.toInt(position.x) < leftBound) {
                    velocityX = -velocityX;
                    setX(leftBound);
                    hitCount++;
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    velocityX = -velocityX;
                    setX(rightBound - width);
                    hitCount++;
                }

                if (hitCount >= 2) {
                    if (lastEventTime == 0) {
                        lastEventTime = gameState.gameTime;

                        waitTime = GameUtils.randomInt(500, 2000);
                    } else {
                        if (waitTime > gameState.gameTime - lastEventTime) {
                            phase++;
                            direction = 0;
                            setVelocityX(0);
                            setVelocityY(-81);
                        }
                    }
                }
            } else if (phase == 6) {
                // direction is 0 on entry to phase 6, so the centring tests below do nothing until
                // the enemy first passes above the info bar; then it is pinned there and heads
                // toward the screen middle, and reaching the middle restarts phase 2.
                if (getY() < GameplayCanvas.infoBarHeight()) {
                    setY(GameplayCanvas.infoBarHeight());

                    setVelocityY(0);

                    if (getX() + width / 2 > gameState.screenWidth / 2) {
                        setVelocityX(-41);
                        direction = 2;
                    } else {
                        setVelocityX(41);
                        direction = 1;
                    }

                } else {
                    if (direction == 1) {
                        if (getX() + width / 2 >= gameState.screenWidth / 2) {
                            phase = 2;
                            hitCount = 0;
                            lastEventTime = 0;

                            if (GameUtils.randomInt(1, 100) < 50) {
                                setVelocityX(41);
                            } else {
                                setVelocityX(-41);
                            }
                        }
                    } else if (direction == 2) {
                        if (getX() + width / 2 <= gameState.screenWidth / 2) {
                            phase = 2;
                            hitCount = 0;
                            lastEventTime = 0;

                            if (GameUtils.randomInt(1, 100) < 50) {
                                setVelocityX(41);
                            } else {
                                setVelocityX(-41);
                            }
                        }
                    }
                }
            }
            break;

        case 28:
            if (phase == 1) {
                // Behavior 28 parks under the info bar with a slow vertical speed of 14 and arms
                // the width cycle run by update(): targetX idle, timeoutStamp 3000 to 5000 ms
                // ahead and flag 1.
                if (getY() > topBound + 1) {
                    phase++;
                    hitCount = 0;
                    lastEventTime = 0;

                    setY(GameplayCanvas.infoBarHeight() + 1);

                    setVelocityY(14);

                    if (GameUtils.randomInt(1, 100) < 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }

                    targetX = 0;
                    timeoutStamp = gameState.gameTime + GameUtils.randomInt(3000, 5000);
                    flag = 1;
                }
            } else if (phase == 2) {
                if (FixedMath.toInt(position.x) < leftBound) {
                    velocityX = -velocityX;
                    setX(leftBound);
                } else if (FixedMath.toInt(position.x) + width > rightBound) {
                    velocityX = -velocityX;
                    setX(rightBound - width);
                }

                // The vertical bounce range runs from topBound to two thirds of bottomBound,
                // dividing first: a bottomBound of 320 gives 106 * 2 = 212.
                if (FixedMath.toInt(position.y) < topBound) {
                    velocityY = -velocityY;
                    hitCount++;
                    setY(topBound);
                } else if (FixedMath.toInt(position.y) + height > bottomBound / 3 * 2) {
                    velocityY = -velocityY;
                    hitCount++;
                    setY(bottomBound / 3 * 2 - height);
                }

                // After two vertical bounces and the waitTime check it dives at 148, but only
                // while targetX is 0, so never while the width is growing or shrinking.
                if (hitCount >= 2) {
                    if (lastEventTime == 0) {
                        lastEventTime = gameState.gameTime;

                        waitTime = GameUtils.randomInt(500, 2500);
                    } else {
                        if (waitTime > gameState.gameTime - lastEventTime) {
                            if (targetX == 0) {
                                phase++;
                                hitCount = 0;

                                setVelocityX(0);
                                setVelocityY(148);
                            }
                        }
                    }
                }
            } else if (phase == 3) {
                // Phase 3 stops at the bottom bound and climbs at 41; phase 4 returns to phase 2
                // once above topBound.
                if (FixedMath.toInt(position.y) + height > bottomBound) {
                    phase++;
                    setY(bottomBound - height);

                    setVelocityY(-41);
                }
            } else if (phase == 4) {
                if (FixedMath.toInt(position.y) < topBound) {
                    phase = 2;

                    setY(topBound);

                    lastEventTime = 0;
                    setVelocityY(14);

                    if (GameUtils.randomInt(1, 100) < 50) {
                        setVelocityX(41);
                    } else {
                        setVelocityX(-41);
                    }

                    // The width timer is re-armed only when not fully widened, so a widened enemy
                    // keeps its running stamp and still shrinks on time.
                    if (width != 140) {
                        targetX = 0;
                        timeoutStamp = gameState.gameTime + GameUtils.randomInt(3000, 5000);
                        flag = 1;
                    }
                }
            }
            break;
        }
    }

    // Handles horizontal boundary detection and pattern decision.
    private void wander() {
        // While a leg runs, crossing either screen side forces a leg back inward and sets facing
        // to match; the full screen width is used here, not rightBound.
        if (moving) {
            int mw = gameState.screenWidth;

            if (getX() + width > mw) {
                facing = 2;
                moveLeft();
            } else if (getX() < 0) {
                facing = 1;
                moveRight();
            }

            // After more than moveDuration ms a new leg starts: random when canWander is true,
            // otherwise alternating through facing.
            if (moveDuration < gameState.gameTime - moveStart) {
                if (canWander) {
                    if (GameUtils.randomInt(0, 1) == 0) {
                        moveLeft();
                    } else {
                        moveRight();
                    }

                } else {
                    // alternate the direction
                    if (facing == 1) {
                        facing = 2;
                        moveLeft();
                    } else {
                        facing = 1;
                        moveRight();
                    }
                }
            }
        } else {
            // The first call starts a leg at once, because moving stays false until moveLeft or
            // moveRight runs.
            if (canWander) {
                if (GameUtils.randomInt(0, 1) == 0) {
                    moveLeft();
                } else {
                    moveRight();
                }
            } else {
                // alternate the direction
                if (facing == 1) {
                    facing = 2;
                    moveLeft();
                } else {
                    facing = 1;
                    moveRight();
                }
            }
        }
    }

    private void moveLeft() {
        // Type 11 uses longer legs, 1500 ms leftward against 1200 ms rightward, so when
        // alternating it covers more ground to the left; every other type uses 800 ms both ways.
        if (type == 11) {
            moveDuration = 1500;
        } else {
            moveDuration = 800;
        }

        // Restarting the stamp lets wander() time the new leg from now, including legs forced by a
        // side crossing.
        moveStart = gameState.gameTime;
        moving = true;

        setVelocityX(-moveSpeed);

        // Types 4 to 7 show frame 0 while moving left and frame 2 while moving right.
        if (type == 4 || type == 5 || type == 6 || type == 7) {
            sprite.frame = 0;
        }
    }

    private void moveRight() {
        if (type == 11) {
            moveDuration = 1200;
        } else {
            moveDuration = 800;
        }

        moveStart = gameState.gameTime;
        moving = true;

        setVelocityX(moveSpeed);

        if (type == 4 || type == 5 || type == 6 || type == 7) {
            sprite.frame = 2;
        }
    }

    // Spawns enemy bullet patterns
    private void spawnBullets() {
        if (delay <= 0) {
            return; // attack completely disabled
        }

        Entity bullet, bullet2, bullet3, bullet4, bullet5;
        int chance;

        // A volley is due once more than delay ms have passed since lastSpawnTime, which is
        // restamped after any volley at the end of this block.
        if (gameState.gameTime - lastSpawnTime > delay) {
            // chance 1 means the type's normal pattern; type 14 loses about one volley in five,
            // type 17 about three in ten, and type 18 every volley while widened to 140. A lost
            // volley is replaced below by one centred shot of kind 11, or of kind 13 for type 18.
            chance = 1;

            if (type == 14) {
                if (GameUtils.randomInt(1, 100) < 20) {
                    chance = 0;
                }

            } else if (type == 17) {
                if (GameUtils.randomInt(1, 100) < 30) {
                    chance = 0;
                }

            } else if (type == 18) {
                if (width == 140) {
                    chance = 0;
                }
            }

            if (chance == 1) {
                // Bullet kinds come from gameState.acquireBulletSprite; most shots start under the
                // enemy, centred by subtracting half the bullet's width from the enemy's centre.
                if (type == 4 || type == 5) {
                    bullet = gameState.acquireBulletSprite(4);
                    bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                    bullet.setY(FixedMath.toInt(position.y) + height);
                } else if (type == 6) {
                    bullet = gameState.acquireBulletSprite(9);
                    bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                    bullet.setY(FixedMath.toInt(position.y) + height);
                } else if (type == 7) {
                    bullet = gameState.acquireBulletSprite(5);
                    bullet2 = gameState.acquireBulletSprite(5);

                    // Type 7 fires a pair from both ends of its lower edge.
                    bullet.setX(FixedMath.toInt(position.x) - 1);
                    bullet.setY(FixedMath.toInt(position.y) + height);

                    bullet2.setX(FixedMath.toInt(position.x) + 1 + width - 8);
                    bullet2.setY(FixedMath.toInt(position.y) + height);
                } else if (type == 8) {
                    bullet = gameState.acquireBulletSprite(6);
                    bullet2 = gameState.acquireBulletSprite(6);

                    // Type 8 fires from 17 px down, the two shots drifting apart at 7 each way.
                    bullet.setX(FixedMath.toInt(position.x) + 2);
                    bullet.setY(FixedMath.toInt(position.y) + 17);
                    bullet.setVelocityX(-7);

                    bullet2.setX(FixedMath.toInt(position.x) + width - 10);
                    bullet2.setY(FixedMath.toInt(position.y) + 17);
                    bullet2.setVelocityX(7);
                } else if (type == 9) {
                    // Type 9 usually fires a pair from near its sides, and sometimes a single
                    // centred shot.
                    if (GameUtils.randomInt(1, 100) < 30) {
                        bullet = gameState.acquireBulletSprite(7);
                        bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                        bullet.setY(FixedMath.toInt(position.y) + height);
                    } else {
                        bullet = gameState.acquireBulletSprite(7);
                        bullet2 = gameState.acquireBulletSprite(7);

                        bullet.setX(FixedMath.toInt(position.x) + 4);
                        bullet.setY(FixedMath.toInt(position.y) + 12);

                        bullet2.setX(FixedMath.toInt(position.x) + width - 11);
                        bullet2.setY(FixedMath.toInt(position.y) + 12);
                    }
                } else if (type == 10) {
                    // On level 33 type 10 always fires a single straight shot; on other levels the
                    // single shot, taken about one time in four, is aimed.
                    if (GameUtils.randomInt(1, 100) < 25 || gameState.level == 33) {
                        bullet = gameState.acquireBulletSprite(10);
                        bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                        bullet.setY(FixedMath.toInt(position.y) + height);

                        if (gameState.level != 33) {
                            // aim at the player
                            int sp = bullet.getVelocityY();
                            // Aiming keeps two thirds of the default vertical speed and sets the
                            // horizontal speed to the horizontal gap times the full speed over the
                            // vertical gap: gaps 60 and 120 with speed 120 give vertical 80 and
                            // horizontal 60. Math.max(1, ...) keeps the divisor non-zero when both
                            // centres are level.
                            bullet.setVelocityY(sp / 3 * 2);

                            sp = Math.abs(sp);

                            int hx = gameState.player.getX() + gameState.player.width / 2;
                            int hy = gameState.player.getY() + gameState.player.height / 2;

                            int x1 = getX() + width / 2;
                            int y1 = getY() + height / 2;

                            int newSp = Math.abs(x1 - hx) * sp / Math.max(1, Math.abs(y1 - hy));

                            // The sign sends the shot toward the player's side.
                            if (hx > x1) {
                                bullet.setVelocityX(newSp);
                            } else {
                                bullet.setVelocityX(-newSp);
                            }
                        }
                    } else {
                        bullet = gameState.acquireBulletSprite(10);
                        bullet2 = gameState.acquireBulletSprite(10);

                        bullet.setX(FixedMath.toInt(position.x));
                        bullet.setY(FixedMath.toInt(position.y) + height);

                        bullet2.setX(FixedMath.toInt(position.x) + width - 8);
                        bullet2.setY(FixedMath.toInt(position.y) + height);
                    }
                } else if (type == 11) {
                    // Type 11 fires two shots from its centre moving apart at 14, and now and then
                    // a third with no sideways speed set.
                    bullet = gameState.acquireBulletSprite(8);
                    bullet2 = gameState.acquireBulletSprite(8);

                    bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                    bullet.setY(FixedMath.toInt(position.y) + (height / 2 - bullet.height / 2));
                    bullet.setVelocityX(-14);

                    bullet2.setX(FixedMath.toInt(position.x) + (width / 2 - bullet2.width / 2));
                    bullet2.setY(FixedMath.toInt(position.y) + (height / 2 - bullet2.height / 2));
                    bullet2.setVelocityX(14);

                    if (GameUtils.randomInt(1, 100) > 60) {
                        bullet3 = gameState.acquireBulletSprite(8);

                        bullet3.setX(FixedMath.toInt(position.x) + (width / 2 - bullet3.width / 2));
                        bullet3.setY(FixedMath.toInt(position.y) + (height / 2 - bullet3.height / 2));
                    }
                } else if (type == 12 || type == 13) {
                    // Types 12 and 13 share one pattern and differ only in bullet kind and edge
                    // margin: type 13 fires its pair from x+8 and x+54-16 = x+38.
                    int bulletType = 6;
                    int margin = 2;
                    if (type == 13) {
                        bulletType = 7;
                        margin = 8;
                    }

                    // About half the volleys are one aimed shot, using the same aiming rule as
                    // type 10.
                    if (GameUtils.randomInt(1, 100) < 50) {
                        bullet = gameState.acquireBulletSprite(bulletType);
                        bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                        bullet.setY(FixedMath.toInt(position.y) + height);

                        // aim at the player
                        int sp = bullet.getVelocityY();
                        bullet.setVelocityY(sp / 3 * 2);

                        sp = Math.abs(sp);

                        int hx = gameState.player.getX() + gameState.player.width / 2;
                        int hy = gameState.player.getY() + gameState.player.height / 2;

                        int x1 = getX() + width / 2;
                        int y1 = getY() + height / 2;

                        int newSp = Math.abs(x1 - hx) * sp / Math.max(1, Math.abs(y1 - hy));

                        if (hx > x1) {
                            bullet.setVelocityX(newSp);
                        } else {
                            bullet.setVelocityX(-newSp);
                        }
                    } else {
                        bullet = gameState.acquireBulletSprite(bulletType);
                        bullet2 = gameState.acquireBulletSprite(bulletType);

                        bullet.setX(FixedMath.toInt(position.x) + margin);
                        bullet.setY(FixedMath.toInt(position.y) + height);

                        bullet2.setX(FixedMath.toInt(position.x) + width - (margin + 8));
                        bullet2.setY(FixedMath.toInt(position.y) + height);
                    }
                } else if (type == 14) {
                    // Type 14 fires from mid-height, 15 px in from its left side and 19 px in from
                    // its right, spreading at 7.
                    bullet = gameState.acquireBulletSprite(10);
                    bullet2 = gameState.acquireBulletSprite(10);

                    bullet.setX(FixedMath.toInt(position.x) + 15);
                    bullet.setY(FixedMath.toInt(position.y) + height / 2);
                    bullet.setVelocityX(-7);

                    bullet2.setX(FixedMath.toInt(position.x) + width - 19);
                    bullet2.setY(FixedMath.toInt(position.y) + height / 2);
                    bullet2.setVelocityX(7);
                } else if (type == 15) {
                    // Type 15 fires four shots on frame 0: two from its bottom edge and two from
                    // mid-height moving outward at 14.
                    bullet = gameState.acquireBulletSprite(12);
                    bullet2 = gameState.acquireBulletSprite(12);

                    bullet.setX(FixedMath.toInt(position.x) + 26);
                    bullet.setY(FixedMath.toInt(position.y) + height);
                    bullet.sprite.frame = 0;

                    bullet2.setX(FixedMath.toInt(position.x) + width - (bullet2.width + 19));
                    bullet2.setY(FixedMath.toInt(position.y) + height);
                    bullet2.sprite.frame = 0;

                    bullet3 = gameState.acquireBulletSprite(12);
                    bullet4 = gameState.acquireBulletSprite(12);

                    bullet3.setX(FixedMath.toInt(position.x) + 20);
                    bullet3.setY(FixedMath.toInt(position.y) + height / 2);
                    bullet3.setVelocityX(-14);
                    bullet3.sprite.frame = 0;

                    bullet4.setX(FixedMath.toInt(position.x) + width - (bullet4.width + 15));
                    bullet4.setY(FixedMath.toInt(position.y) + height / 2);
                    bullet4.setVelocityX(14);
                    bullet4.sprite.frame = 0;
                } else if (type == 16) {
                    // One roll decides the third shot: above 40 it adds a centred shot, and since
                    // the roll then also exceeds 10, aiming depends only on the player being more
                    // than two heights below.
                    int roll = GameUtils.randomInt(1, 100);

                    bullet = gameState.acquireBulletSprite(12);
                    bullet.setX(FixedMath.toInt(position.x) + 2);
                    bullet.setY(FixedMath.toInt(position.y) + height);
                    bullet.sprite.frame = 1;
                    bullet.wobble = FixedMath.toFixed(4);

                    bullet2 = gameState.acquireBulletSprite(12);
                    bullet2.setX(FixedMath.toInt(position.x) + width - (bullet2.width + 2));
                    bullet2.setY(FixedMath.toInt(position.y) + height);
                    bullet2.sprite.frame = 1;
                    bullet2.wobble = FixedMath.toFixed(4);

                    if (roll > 40) {
                        bullet3 = gameState.acquireBulletSprite(12);
                        bullet3.setX(FixedMath.toInt(position.x) + width / 2 - bullet3.width / 2);
                        bullet3.setY(FixedMath.toInt(position.y) + height);
                        bullet3.sprite.frame = 1;
                        if (gameState.player.getY() > getY() + height * 2 && roll > 10) {
                            // aim at the player
                            int sp = bullet3.getVelocityY();
                            bullet3.setVelocityY(sp / 3 * 2);

                            sp = Math.abs(sp);

                            int hx = gameState.player.getX() + gameState.player.width / 2;
                            int hy = gameState.player.getY() + gameState.player.height / 2;

                            int x1 = getX() + width / 2;
                            int y1 = getY() + height / 2;

                            // The height test above makes the player's centre lie below the
                            // enemy's, so the vertical gap here is never zero.
                            int newSp = Math.abs(x1 - hx) * sp / Math.abs(y1 - hy);

                            if (hx > x1) {
                                bullet3.setVelocityX(newSp);
                            } else {
                                bullet3.setVelocityX(-newSp);
                            }
                        }
                    }
                } else if (type == 17) {
                    // Type 17 rolls again: below 40 it fires two side shots, otherwise a four-shot
                    // fan at 20 and 54 sideways, with a further roll adding an outer pair at 74
                    // about half the time.
                    chance = GameUtils.randomInt(1, 100);
                    if (chance < 40) {
                        // two bullets from the sides
                        bullet = gameState.acquireBulletSprite(12);
                        bullet.setX(FixedMath.toInt(position.x) + 7);
                        bullet.setY(FixedMath.toInt(position.y) + height);
                        bullet.sprite.frame = 2;
                        bullet.wobble = FixedMath.toFixed(5);

                        bullet2 = gameState.acquireBulletSprite(12);
                        bullet2.setX(FixedMath.toInt(position.x) + width - (bullet2.width + 7));
                        bullet2.setY(FixedMath.toInt(position.y) + height);
                        bullet2.sprite.frame = 2;
                        bullet2.wobble = FixedMath.toFixed(5);
                    } else {
                        // spread shot from the center
                        int cx = FixedMath.toInt(position.x) + width / 2;
                        bullet = gameState.acquireBulletSprite(12);
                        bullet.setX(cx - bullet.width);
                        bullet.setY(FixedMath.toInt(position.y) + height);
                        bullet.setVelocityX(-20);
                        bullet.sprite.frame = 2;
                        bullet.wobble = FixedMath.toFixed(3);

                        bullet2 = gameState.acquireBulletSprite(12);
                        bullet2.setX(cx);
                        bullet2.setY(FixedMath.toInt(position.y) + height);
                        bullet2.setVelocityX(20);
                        bullet2.sprite.frame = 2;
                        bullet2.wobble = FixedMath.toFixed(3);

                        bullet3 = gameState.acquireBulletSprite(12);
                        bullet3.setX(cx - bullet3.width * 2);
                        bullet3.setY(FixedMath.toInt(position.y) + height - bullet3.height);
                        bullet3.setVelocityX(-54);
                        bullet3.sprite.frame = 2;
                        bullet3.wobble = FixedMath.toFixed(4);

                        bullet4 = gameState.acquireBulletSprite(12);
                        bullet4.setX(cx + bullet4.width);
                        bullet4.setY(FixedMath.toInt(position.y) + height - bullet4.height);
                        bullet4.setVelocityX(54);
                        bullet4.sprite.frame = 2;
                        bullet4.wobble = FixedMath.toFixed(4);

                        // sometimes add two outer bullets at higher speed
                        chance = GameUtils.randomInt(1, 100);
                        if (chance > 50) {
                            bullet5 = gameState.acquireBulletSprite(12);
                            bullet5.setX(cx - bullet5.width * 3);
                            bullet5.setY(FixedMath.toInt(position.y) + height - bullet5.height * 2);
                            bullet5.setVelocityX(-74);
                            bullet5.sprite.frame = 2;

                            // bullet5 is reused for the second outer shot after the first has been
                            // placed.
                            bullet5 = gameState.acquireBulletSprite(12);
                            bullet5.setX(cx + bullet5.width * 2);
                            bullet5.setY(FixedMath.toInt(position.y) + height - bullet5.height * 2);
                            bullet5.setVelocityX(74);
                            bullet5.sprite.frame = 2;
                        }
                    }
                } else if (type == 18) {
                    // Type 18 fires four shots at vertical speed 135: two straight from its ends
                    // and two 20 px in moving toward the middle at 41.
                    bullet = gameState.acquireBulletSprite(12);
                    bullet.setX(getX());
                    bullet.setY(FixedMath.toInt(position.y) + height - bullet.height);
                    bullet.setVelocityX(0);
                    bullet.setVelocityY(135);
                    bullet.sprite.frame = 3;
                    bullet.wobble = FixedMath.toFixed(4);

                    bullet2 = gameState.acquireBulletSprite(12);
                    bullet2.setX(getX() + 20);
                    bullet2.setY(FixedMath.toInt(position.y) + height - bullet2.height);
                    bullet2.setVelocityX(41);
                    bullet2.setVelocityY(135);
                    bullet2.sprite.frame = 3;
                    bullet2.wobble = FixedMath.toFixed(4);

                    bullet3 = gameState.acquireBulletSprite(12);
                    bullet3.setX(getX() + width - bullet3.width);
                    bullet3.setY(FixedMath.toInt(position.y) + height - bullet3.height);
                    bullet3.setVelocityX(0);
                    bullet3.setVelocityY(135);
                    bullet3.sprite.frame = 3;
                    bullet3.wobble = FixedMath.toFixed(4);

                    bullet4 = gameState.acquireBulletSprite(12);
                    bullet4.setX(getX() + width - (bullet4.width + 20));
                    bullet4.setY(FixedMath.toInt(position.y) + height - bullet4.height);
                    bullet4.setVelocityX(-41);
                    bullet4.setVelocityY(135);
                    bullet4.sprite.frame = 3;
                    bullet4.wobble = FixedMath.toFixed(4);
                }
            } else if (type == 18) {
                // A widened type 18 fires one centred shot of kind 13 instead.
                bullet = gameState.acquireBulletSprite(13);
                bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                bullet.setY(FixedMath.toInt(position.y) + height - bullet.height);
            } else {
                bullet = gameState.acquireBulletSprite(11);
                bullet.setX(FixedMath.toInt(position.x) + (width / 2 - bullet.width / 2));
                bullet.setY(FixedMath.toInt(position.y) + height);
            }

            // Stamped after both the normal and the replacement volley, so the next one is
            // measured from now.
            lastSpawnTime = gameState.gameTime;
        }
    }

    // Spawns additional drops (pickups/extra enemies) based on enemy type
    public final void die() {
        int chance, bulletType;
        // The kill is reported to gameState before any drops are spawned.
        gameState.onEnemyKilled(this);

        // Smaller shooters may leave one extra shot of the kind they fire, centred on the wreck.
        // The base chance depends on type and, for types 8, 9 and 11, on level: type 8 gets 25 at
        // level 21 rising 5 per level to 45 at 25 and 30 beyond; type 11 gets 25 + 5 * (level -
        // 36), so 35 at level 38.
        if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9 || type == 11) {
            Entity extra;
            if (type == 8) {
                if (gameState.level <= 25) {
                    chance = 25 + 5 * (gameState.level - 21);
                } else {
                    chance = 30;
                }
            } else if (type == 9) {
                if (gameState.level <= 29) {
                    chance = 25 + 5 * (gameState.level - 26);
                } else {
                    chance = 25;
                }
            } else if (type == 11) {
                chance = 25 + 5 * (gameState.level - 36);
            } else if (type == 5) {
                chance = 20;
            } else if (type == 6) {
                chance = 5;
            } else if (type == 7) {
                chance = 10;
            } else {
                chance = 25;
            }

            // Each speed level adds 5 for types 6 and 7 and 20 for the rest: a type 4 at speed
            // level 2 has 25 + 40 = 65.
            if (type == 6 || type == 7) {
                chance += 5 * gameState.speedLevel;
            } else {
                chance += 20 * gameState.speedLevel;
            }


            // Nothing drops below level 2 at speed level 0; otherwise the roll must also come
            // under chance.
            if ((gameState.level >= 2 || gameState.speedLevel > 0) && GameUtils.randomInt(1, 100) < chance) {
                if (type == 6) {
                    extra = gameState.acquireBulletSprite(9);
                } else if (type == 7) {
                    extra = gameState.acquireBulletSprite(5);
                } else if (type == 8) {
                    extra = gameState.acquireBulletSprite(6);
                } else if (type == 9) {
                    extra = gameState.acquireBulletSprite(7);
                } else if (type == 11) {
                    extra = gameState.acquireBulletSprite(8);
                } else {
                    extra = gameState.acquireBulletSprite(4);
                }

                extra.setX(FixedMath.toInt(position.x) + (width / 2 - extra.width / 2));
                extra.setY(FixedMath.toInt(position.y) + (height / 2 - extra.height / 2));
            }
        } else if (type == 10) {
            // Type 10 leaves an extra shot with chance 30 plus 5 per level past 31 up to level 35
            // (50 at 35), 30 beyond, plus 10 per speed level; never on level 31.
            if (gameState.level != 31) {
                if (gameState.level <= 35) {
                    chance = 30 + 5 * (gameState.level - 31);
                } else {
                    chance = 30;
                }

                chance += 10 * gameState.speedLevel;

                if (GameUtils.randomInt(1, 100) < chance) {
                    Entity extra = gameState.acquireBulletSprite(10);
                    extra.setX(FixedMath.toInt(position.x) + (width / 2 - extra.width / 2));
                    extra.setY(FixedMath.toInt(position.y) + (height / 2 - extra.height / 2));
                }
            }
        } else if (type == 12 || type == 13) {
            // Types 12 and 13 always burst into three shots of their own kind: one with no
            // sideways speed set and two spreading at 27.
            Entity extra;
            if (type == 12) {
                bulletType = 6;
            } else {
                bulletType = 7;
            }

            extra = gameState.acquireBulletSprite(bulletType);
            extra.setX(FixedMath.toInt(position.x) + (width / 2 - extra.width / 2));
            extra.setY(FixedMath.toInt(position.y) + height);

            extra = gameState.acquireBulletSprite(bulletType);
            Entity extra2 = gameState.acquireBulletSprite(bulletType);

            extra.setX(FixedMath.toInt(position.x) + 2);
            extra.setY(FixedMath.toInt(position.y) + height);
            extra.setVelocityX(-27);

            extra2.setX(FixedMath.toInt(position.x) + width - 10);
            extra2.setY(FixedMath.toInt(position.y) + height);
            extra2.setVelocityX(27);
        } else if (type == 14) {
            // Type 14 releases a type 1 enemy at its centre on behavior 1, so it moves at type 1's
            // initial speed.
            Enemy extra = gameState.acquireEnemy(1);
            extra.setX(FixedMath.toInt(position.x) + (width / 2 - extra.width / 2));
            extra.setY(FixedMath.toInt(position.y) + (height / 2 - extra.height / 2));
            extra.setBehavior((byte) 1);
        }

        // Larger enemies may drop one pickup chosen by a roll whose range widens with level, so
        // more pickup kinds become possible: below level 10 the roll is 1 to 4, giving pickup 2,
        // 4, 7 or 8. chance stays 0 when no pickup is due.
        if (type == 2 || type == 12 || type == 13 || type == 14 || type == 15 || type == 16 || type == 17 || type == 18) {
            chance = 0;

            // On levels -2, -4, -6 and -8 type 2 gives pickup 8 about three times in ten and
            // nothing otherwise.
            if (type == 2 && (gameState.level == -2 || gameState.level == -4 || gameState.level == -6
                    || gameState.level == -8)) {
                if (GameUtils.randomInt(1, 100) < 30) {
                    chance = 4;
                }
            } else {
                if (gameState.level < 10) {
                    chance = GameUtils.randomInt(1, 4);
                } else if (gameState.level < 16 || gameState.level == -1) {
                    chance = GameUtils.randomInt(1, 5);
                } else if (gameState.level < 20) {
                    chance = GameUtils.randomInt(1, 6);
                } else if (gameState.level < 26 || gameState.level == -3) {
                    chance = GameUtils.randomInt(1, 8);
                } else if (gameState.level < 30 || gameState.level == -5) {
                    chance = GameUtils.randomInt(1, 9);
                } else {
                    chance = GameUtils.randomInt(1, 10);
                }
            }

            Pickup extra = null;

            // The roll maps to pickup ids; a value with no branch leaves extra null, and nothing
            // is placed.
            if (chance == 1) {
                extra = gameState.acquirePickup(2);
            } else if (chance == 2) {
                extra = gameState.acquirePickup(4);
            } else if (chance == 3) {
                extra = gameState.acquirePickup(7);
            } else if (chance == 4) {
                extra = gameState.acquirePickup(8);
            } else if (chance == 5) {
                extra = gameState.acquirePickup(5);
            } else if (chance == 6) {
                extra = gameState.acquirePickup(9);
            } else if (chance == 7) {
                extra = gameState.acquirePickup(1);
            } else if (chance == 8) {
                extra = gameState.acquirePickup(3);
            } else if (chance == 9) {
                extra = gameState.acquirePickup(6);
            } else if (chance == 10) {
                extra = gameState.acquirePickup(11);
            }

            if (extra != null) {
                extra.setX(FixedMath.toInt(position.x) + (width / 2 - extra.width / 2));
                extra.setY(FixedMath.toInt(position.y) + (height / 2 - extra.height / 2));
            }
        }
    }

    /**
     * Returns a value from GameUtils.randomInt(min, max), negated about half the time unless
     * positiveOnly is set; behavior 4 calls it with half and all of accelX or accelY.
     */
    private static int randomSpread(int min, int max, boolean positiveOnly) {
        int v = GameUtils.randomInt(min, max);

        if (!positiveOnly && GameUtils.randomInt(1, 100) > 50) {
            return -v;
        }

        return v;
    }
}
