// Bullets and missiles of the player and of the enemies
public final class Entity extends GameObject {
    /**
     * Whole hit points; takeHit converts them to fixed point before subtracting.
     */
    public int damage; // Hit points taken off what it hits
    public int points; // Points awarded when shot down by the player
    public Enemy target; // Enemy followed by a homing missile
    public boolean fromBlast; // Missile of a radial blast
    public boolean aimed; // Deals double damage to the bosses
    public int wobble; // Sway amplitude of boss shots (fixed point)
    public long lastLaserHitTime; // Last time the laser hit it

    /**
     * Kept in fixed point so that takeDamage can remove fractions of a hit point. reset() sets it
     * from the whole number maxHp.
     */
    private int hp; // Hit points left (fixed point)
    private int maxHp; // Hit points of this type
    private int flySpeed; // Speed along its path in pixels per second
    private int swayOffset; // Current sway offset (fixed point)
    private int swayDirection; // Current sway direction (1 or -1)

    // Initializes a bullet of a specific type with its size and stats
    public Entity(byte kind) {
        this.type = kind;

        switch (this.type) {
        case 0: // player shot
            width = 8;
            height = 8;
            damage = 1;
            maxHp = 1;
            // Negative speeds move up the screen, which is the player's direction. Enemy types
            // below use positive speeds and fall.
            flySpeed = -270;
            break;

        case 1: // blast missile
            width = 14;
            height = 16;
            damage = 10;
            maxHp = 10;
            flySpeed = -270;
            break;

        case 2: // homing missile
            width = 8;
            height = 16;
            damage = 5;
            maxHp = 3;
            flySpeed = -202;
            aimed = true;
            break;

        case 3: // electro line
            width = 154;
            height = 25;
            damage = 1;
            maxHp = 99;
            flySpeed = -148;
            break;

        case 4:
        case 5:
        case 6:
        case 7:
        case 8: // enemy shots
            width = 8;
            height = 8;
            damage = 1;
            maxHp = 1;
            points = 10;
            // Types 4 to 8 speed up by 14 each: 95, 109, 123, 137 and 151.
            flySpeed = 95 + 14 * (type - 4);
            break;

        case 9:
        case 10: // enemy missiles
            width = 8;
            height = 12;
            damage = 2;
            maxHp = 2;
            points = 25;
            flySpeed = 81;
            break;

        case 11: // enemy homing shot
            width = 8;
            height = 16;
            damage = 2;
            maxHp = 2;
            points = 50;
            flySpeed = 68;
            break;

        case 12: // boss shot
            width = 10;
            height = 10;
            damage = 2;
            maxHp = 3;
            points = 50;
            flySpeed = 108;
            break;

        case 13: // boss missile
            width = 10;
            height = 16;
            damage = 3;
            maxHp = 4;
            points = 100;
            flySpeed = 81;
            break;
        }

        // The collision box is the full sprite size for every type.
        hitWidth = width;
        hitHeight = height;
    }

    // Creates the animator for the bullet
    public final void setImageSet(ImageSet seq) {
        sprite = new Animation(seq, 0, 0);
    }

    // Restores the stats and the straight path of this type before the caller positions it
    public final void reset() {
        // Pooled bullets are reused, so every field a previous flight changed is set back here.
        hp = FixedMath.toFixed(maxHp);
        target = null;
        fromBlast = false;
        wobble = 0;
        swayOffset = 0;
        swayDirection = 1;
        // A time far before any game time, so the last laser hit of a previous use does not carry
        // over.
        lastLaserHitTime = -9999;
        setVelocityX(0);
        // The flight starts straight along the path of the type. Callers that want another
        // direction set the velocity after reset().
        setVelocityY(flySpeed);
        if (sprite != null) {
            sprite.setSequence(0, true);
        }
    }

    // Moves the bullet; returns false once it has left the screen
    public final boolean update(int delta) {
        // A homing missile looks for a target only while it has none. With none found it keeps its
        // current velocity.
        if (type == 2) {
            if (target == null) {
                target = findTarget();
            }
            if (target != null) {
                steer(target, true);
            }
        } else if (type == 11 || type == 13) {
            steer(gameState.player, false);
        }

        position.x += FixedMath.mulDelta(velocityX, delta);
        position.y += FixedMath.mulDelta(velocityY, delta);

        // boss shots sway around their path
        if (wobble != 0) {
            // The offset moves by 4 x wobble per second. It sweeps from -wobble to +wobble in half
            // a second, so a full sway takes one second.
            int step = FixedMath.mulDelta(wobble * 4, delta) * swayDirection;
            swayOffset += step;
            position.x += step;
            // The offset can pass the limit by up to one step before it turns back.
            if (swayOffset >= wobble) {
                swayDirection = -1;
            } else if (swayOffset <= -wobble) {
                swayDirection = 1;
            }
        }

        sprite.update();

        // The bullet counts as gone only once it is fully past an edge. The test uses the sprite
        // size, not the collision box.
        if (getX() + width < 0 || getX() > gameState.screenWidth || getY() + height < 0 || getY() > gameState.screenHeight) {
            return false;
        }
        return true;
    }

    // Takes whole hit points; returns false once destroyed
    public final boolean takeHit(int damage) {
        return takeDamage(FixedMath.toFixed(damage));
    }

    // Takes fixed point hit points; returns false once destroyed
    public final boolean takeDamage(int damage) {
        // A destroyed bullet can still be hit again, which pushes hp further below zero.
        hp -= damage;

        if (hp <= 0) {
            return false;
        }

        return true;
    }

    // Turns toward the center of the given object
    private void steer(GameObject goal, boolean freely) {
        int dx = goal.getX() + goal.width / 2 - (getX() + width / 2);
        int dy = goal.getY() + goal.height / 2 - (getY() + height / 2);
        int sp = Math.abs(flySpeed);

        // The speed is split by the Manhattan length, so |vx| + |vy| is about sp. For example dx
        // 30, dy -40 and sp 202 give 86 and -115. With sum 0 the velocity is left unchanged.
        if (freely) {
            // the player's missile flies straight at its target
            int sum = Math.abs(dx) + Math.abs(dy);
            if (sum > 0) {
                setVelocityX(sp * dx / sum);
                setVelocityY(sp * dy / sum);
            }
        } else if (dy > 0) {
            // enemy missiles keep falling and drift toward the player above him
            int side = dx * 2;
            if (side > sp) {
                side = sp;
            } else if (side < -sp) {
                side = -sp;
            }
            setVelocityX(side);
        }
    }

    // Picks the first live enemy on the screen
    private Enemy findTarget() {
        // Lists are searched in kind order 0 to 15, and the first enemy at least partly between
        // the information bar and the screen bottom wins. The x position is not checked.
        for (byte t = 0; t <= 15; t++) {
            for (GameObject node = gameState.getEnemyList(t).cursor; node != null; node = node.next) {
                if (node.getY() + node.height > GameplayCanvas.infoBarHeight() && node.getY() < gameState.screenHeight) {
                    return (Enemy) node;
                }
            }
        }
        return null;
    }
}
