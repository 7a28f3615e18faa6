// Pickups that drift down the screen until the player collects them
public final class Pickup extends GameObject {

    // Initializes a pickup of a specific type (see GameplayCanvas.applyPickup)
    public Pickup(byte kind) {
        this.state = kind;

        if (state == 11) {
            // bonus weapon
            hitX = 32;
            speed = 32;
        } else {
            hitX = 22;
            speed = 22;
        }

        lifetime = hitX;
        timer = speed;
    }

    // Creates the animator for the pickup
    public final void setImageSet(ImageSet seq) {
        sprite = new Animation(seq, 0, 0);
    }

    // Restarts the fall
    public final void reset() {
        setWidth(0);
        setHeight(41);
        if (sprite != null) {
            sprite.reset();
        }
    }

    // Drifts down; returns false once below the bottom of the screen
    public final boolean update(int delta) {
        position.y += FixedMath.mulDelta(height, delta);

        sprite.update();

        if (getY() > gameState.screenHeight) {
            return false;
        }
        return true;
    }
}
