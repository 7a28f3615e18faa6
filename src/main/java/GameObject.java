/*
 * Base for moving objects, holding a position and velocity in fixed point with int-pixel
 * accessors, a sprite drawn at the integer position, and a hit box derived from position plus
 * offset.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameObject {
	public Point position;
	public int width;
	public int height;
	public int velocityX,velocityY;
	public Animation sprite;
	public GameplayCanvas gameState;
	public byte type;
	public int offsetX,offsetY; // added to the position to get the hit box position
	public boolean active = false;
	/**
	 * These are stale until updateBounds is called after the position changes.
	 */
	public int hitX,hitY;
	
	public int hitWidth,hitHeight;
	
	/**
	 * These links are rewired by NodeList when objects move between its free and in-use chains.
	 */
	public GameObject next,prev;
	
	public GameObject() {
		position = new Point();
		gameState = GameplayCanvas.getInstance();
	}
	
	public abstract boolean update(int delta);
	
	public void draw(Graphics g) {
		sprite.draw(g,getX(),getY());
	}
	
	public void reset() { }
	
	public final int getX() { return FixedMath.toInt(position.x); }
	public final void setX(int i) { position.x = FixedMath.toFixed(i); }
	public final int getY() { return FixedMath.toInt(position.y); }
	public final void setY(int i) { position.y = FixedMath.toFixed(i); }
	
	public final void setVelocityX(int i) { velocityX = FixedMath.toFixed(i); }
	public final int getVelocityX() { return FixedMath.toInt(velocityX); }
	public final void setVelocityY(int i) { velocityY = FixedMath.toFixed(i); }
	public final int getVelocityY() { return FixedMath.toInt(velocityY); }
	
	/**
	 * For example, position 20 with offsetX 3 gives hitX 23.
	 */
	public final void updateBounds() {
		hitX = getX()+offsetX;
		hitY = getY()+offsetY;
	}
}
