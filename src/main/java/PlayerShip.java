import javax.microedition.lcdui.Graphics;

// The player's ship, its movement and its weapons
public final class PlayerShip extends GameObject {
    public boolean laserActive; // Whether the laser beam is on
    public int laserTimer; // Milliseconds of laser use not yet paid in ammo
    public boolean invasionMode; // Holds the fire while an invasion forms up

    private static final int FIRE_INTERVAL = 250; // Milliseconds between two volleys

    private Animation podSprite; // Side pods of the bonus weapon
    private int lastFireTime; // Game time of the last volley

    // Initializes the ship with its size and collision box
    public PlayerShip() {
        width = 32;
        height = 24;
        offsetX = 4;
        offsetY = 4;
        // The collision box is 24 x 16, inset 4 pixels on each side by the offsets.
        hitWidth = width - 8;
        hitHeight = height - 8;
    }

    // Creates the animators for the ship (level frame) and the side pods
    public final void setImageSet(ImageSet seq) {
        // The ship uses sequence 0 starting on frame 1, the level frame. The pods use sequence 1.
        sprite = new Animation(seq, 0, 1);
        podSprite = new Animation(seq, 1, 0);
    }

    // Clears what a lost life clears
    public final void reset() {
        // Far enough in the past that the first volley after a lost life fires at once.
        lastFireTime = -9999;
        sprite.frame = 1;
        invasionMode = false;
    }

    // Moves the ship by the pressed keys and fires its weapons
    public final boolean update(int delta) {
        int vx = 0;
        int vy = 0;

        // velocityX and velocityY hold the ship's speed, not its motion. Opposite keys held
        // together cancel out.
        if (gameState.leftPressed && !gameState.rightPressed) {
            vx = -velocityX;
        } else if (gameState.rightPressed && !gameState.leftPressed) {
            vx = velocityX;
        }
        if (gameState.upPressed && !gameState.downPressed) {
            vy = -velocityY;
        } else if (gameState.downPressed && !gameState.upPressed) {
            vy = velocityY;
        }

        position.x += FixedMath.mulDelta(vx, delta);
        position.y += FixedMath.mulDelta(vy, delta);

        // stay on the screen below the information bar
        if (getX() < 0) {
            setX(0);
        } else if (getX() > gameState.screenWidth - width) {
            setX(gameState.screenWidth - width);
        }
        if (getY() < GameplayCanvas.infoBarHeight()) {
            setY(GameplayCanvas.infoBarHeight());
        } else if (getY() > gameState.screenHeight - height) {
            setY(gameState.screenHeight - height);
        }

        // banking frame: left, level, right
        if (vx < 0) {
            sprite.frame = 0;
        } else if (vx > 0) {
            sprite.frame = 2;
        } else {
            sprite.frame = 1;
        }

        updateBounds();

        // the laser uses up one ammo a second
        if (laserActive) {
            // The remainder above 1000 ms carries over, so drain does not drift with frame length.
            // Only one ammo is taken per frame, however long the frame.
            laserTimer += delta;
            if (laserTimer >= 1000) {
                laserTimer -= 1000;
                useAmmo();
            }
        }

        // Movement and laser drain go on during an invasion. Pending alternate and special presses
        // are not cleared, so they fire once the mode ends.
        if (invasionMode) {
            return true;
        }

        // main gun and side pods
        if ((gameState.firePressed || SpaceFalconCommander.getMIDlet().optionAutoFire) && gameState.gameTime - lastFireTime >= FIRE_INTERVAL) {
            lastFireTime = gameState.gameTime;
            fireVolley();
        }

        // alternate weapon, once a press
        if (gameState.altFirePressed) {
            // The flag is cleared before firing, so one press fires one weapon.
            gameState.altFirePressed = false;
            fireAlternate();
        }

        // special missile, once a press
        if (gameState.specFirePressed) {
            gameState.specFirePressed = false;
            fireSpecial();
        }

        return true;
    }

    // Renders the ship, its side pods and the laser beam
    public final void draw(Graphics g) {
        if (laserActive) {
            // where GameplayCanvas.updateCollisions tests the beam
            g.setColor(0xFF4040);
            // The beam is 2 pixels wide at x + 13. It runs from 135 to 35 pixels above the ship's
            // top.
            g.fillRect(getX() + 15 - 2, getY() - 135, 2, 100);
        }

        // bonusWeaponState 0 shows both pods, 1 only the left, 2 only the right. Any other value
        // shows none.
        if (gameState.bonusWeaponState == 0 || gameState.bonusWeaponState == 1) {
            podSprite.frame = 0;
            podSprite.draw(g, getX() - 9, getY() + 2);
        }
        if (gameState.bonusWeaponState == 0 || gameState.bonusWeaponState == 2) {
            podSprite.frame = 1;
            podSprite.draw(g, getX() + width, getY() + 2);
        }

        sprite.draw(g, getX(), getY());
    }

    // Fires the shots of the fire level and of the side pods
    private void fireVolley() {
        // Half of the 8 pixel shot width is taken off, so a shot at cx is centred on the ship.
        int cx = getX() + width / 2 - 4;

        // A fire level outside 1 to 4 fires no main gun shot, only the pods.
        switch (gameState.fireLevel) {
        case 1:
            shoot(cx, 0);
            break;

        case 2:
            shoot(cx - 6, 0);
            shoot(cx + 6, 0);
            break;

        case 3:
            shoot(cx, 0);
            // The outer shots spread sideways at 54 to each side.
            shoot(cx - 8, -54);
            shoot(cx + 8, 54);
            break;

        case 4:
            shoot(cx - 5, 0);
            shoot(cx + 5, 0);
            shoot(cx - 10, -54);
            shoot(cx + 10, 54);
            break;
        }

        if (gameState.bonusWeaponState == 0 || gameState.bonusWeaponState == 1) {
            shoot(getX() - 9, 0);
        }
        if (gameState.bonusWeaponState == 0 || gameState.bonusWeaponState == 2) {
            shoot(getX() + width + 1, 0);
        }
    }

    // Fires one player shot from the nose line with the given sideways speed
    private void shoot(int x, int sideSpeed) {
        Entity bullet = gameState.acquireBulletSprite(0);
        bullet.setX(x);
        bullet.setY(getY() - bullet.height);
        bullet.setVelocityX(sideSpeed);
        // The counter includes main gun shots, not only pod shots.
        gameState.bonusShotsFired++;
    }

    // Fires the alternate weapon: homing missile, or electro line (the laser is toggled by GameplayCanvas)
    private void fireAlternate() {
        // Without a weapon only the message shows, and no ammo is used.
        if (gameState.altWeapon == 0) {
            gameState.showMessage((byte) 13, "", "");
            return;
        }

        if (gameState.altWeapon == 1) {
            Entity missile = gameState.acquireBulletSprite(2);
            missile.setX(getX() + width / 2 - missile.width / 2);
            missile.setY(getY() - missile.height);
        } else if (gameState.altWeapon == 3) {
            Entity line = gameState.acquireBulletSprite(3);
            line.setX(getX() + width / 2 - line.width / 2);
            line.setY(getY() - line.height);
        } else {
            // Any other weapon fires nothing here and costs no ammo.
            return;
        }

        useAmmo();
    }

    // Uses one ammo of the alternate weapon; with none left the weapon is gone
    private void useAmmo() {
        gameState.altFireAmmo--;
        // At zero or below the weapon is removed and the laser goes off with it.
        if (gameState.altFireAmmo <= 0) {
            gameState.altWeapon = 0;
            laserActive = false;
        }
    }

    // Launches the special missile that has been earned
    private void fireSpecial() {
        Entity missile;

        switch (gameState.specMissileType) {
        case 0:
            gameState.showMessage((byte) 14, "", "");
            return;

        case 1:
            // radial blast: one missile that bursts where it hits
            missile = gameState.acquireBulletSprite(1);
            missile.setX(getX() + width / 2 - missile.width / 2);
            missile.setY(getY() - missile.height);
            break;

        case 2:
            // horizontal blast: missiles sweeping sideways, rows up to the information bar
            int rowHeight = (getY() - GameplayCanvas.infoBarHeight()) / 7;
            for (int i = 0; i < 7; i++) {
                for (int side = 0; side < 2; side++) {
                    missile = gameState.acquireBulletSprite(1);
                    // Left-flying missiles use sequence 6, right-flying ones sequence 2.
                    missile.sprite.setSequence(side == 0 ? 6 : 2, true);
                    missile.setX(getX() + width / 2 - missile.width / 2);
                    missile.setY(getY() - rowHeight * i);
                    missile.setVelocityX(side == 0 ? -270 : 270);
                    // This clears the upward speed reset() gave, so the row missiles move only
                    // sideways.
                    missile.setVelocityY(0);
                }
            }
            break;

        case 3:
            // vertical blast: missiles straight up across the screen
            int columnWidth = gameState.screenWidth / 8;
            for (int i = 0; i < 8; i++) {
                missile = gameState.acquireBulletSprite(1);
                missile.setX(columnWidth * i + (columnWidth - missile.width) / 2);
                // They start level with the ship's top and keep the upward speed from reset().
                missile.setY(getY());
            }
            break;
        }

        // Only reached after a launch; type 0 has already returned above.
        gameState.fireSpecialMissile();
    }
}
