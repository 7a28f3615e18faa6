// Pickups that drift down the screen until the player collects them
public final class Pickup extends GameObject {

    // Initializes a pickup of a specific type (see GameplayCanvas.applyPickup)
    public Pickup(byte kind) {
        this.type = kind;

        // Type 11 is larger than the others: 32 pixels square instead of 22.
        if (type == 11) {
            // bonus weapon
            width = 32;
            height = 32;
        } else {
            width = 22;
            height = 22;
        }

        hitWidth = width;
        hitHeight = height;
    }

    // Creates the animator for the pickup
    public final void setImageSet(ImageSet seq) {
        sprite = new Animation(seq, 0, 0);
    }

    // Restarts the fall
    public final void reset() {
        setVelocityX(0);
        // The pickup falls straight down. update() ignores the x velocity.
        setVelocityY(41);
        if (sprite != null) {
            sprite.reset();
        }
    }

    // Drifts down; returns false once below the bottom of the screen
    public final boolean update(int delta) {
        position.y += FixedMath.mulDelta(velocityY, delta);

        sprite.update();

        // Only the bottom edge ends it, so a pickup placed above the screen keeps falling into
        // view.
        if (getY() > gameState.screenHeight) {
            return false;
        }
        return true;
    }
}
