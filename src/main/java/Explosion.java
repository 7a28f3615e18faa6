// Explosions: big ones for ships, small ones for hits
public final class Explosion extends GameObject {

    // Initializes an explosion of a specific type (0 big, 1 small)
    public Explosion(byte kind) {
        this.type = kind;

        // Type 0 is 54 pixels square. Every other value gives the small 16 pixel size.
        if (type == 0) {
            width = 54;
            height = 54;
        } else {
            width = 16;
            height = 16;
        }
    }

    // Creates the animator for the explosion
    public final void setImageSet(ImageSet seq) {
        sprite = new Animation(seq, 0, 0);
    }

    // Restarts the animation
    public final void reset() {
        sprite.reset();
    }

    // Plays the animation once; returns false when it has been shown
    public final boolean update(int delta) {
        sprite.update();

        // The explosion is released after its first full pass, so the animation never loops on
        // screen.
        if (sprite.loopCount > 0) {
            return false;
        }
        return true;
    }
}
