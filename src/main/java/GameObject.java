import javax.microedition.lcdui.Graphics;

public abstract class GameObject {
	public Point position;
	public int hitX;
	public int speed;
	public int width,height;
	public Animation sprite;
	public GameplayCanvas gameState;
	public byte state;
	public int offsetX,offsetY; // added to the position to get the draw position
	public boolean active = false;
	public int drawX,drawY;
	
	public int lifetime,timer;
	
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
	
	public final void setWidth(int i) { width = FixedMath.toFixed(i); }
	public final int getWidth() { return FixedMath.toInt(width); }
	public final void setHeight(int i) { height = FixedMath.toFixed(i); }
	public final int getHeight() { return FixedMath.toInt(height); }
	
	public final void updateDrawPosition() {
		drawX = getX()+offsetX;
		drawY = getY()+offsetY;
	}
}
