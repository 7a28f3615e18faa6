/*
 * Steps one sequence of an ImageSet through its frames over wall-clock time and draws the current
 * frame. setSequence or reset restart it, and update, called repeatedly, advances the frame and
 * counts wraps.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation {
	public int frame;
	private int sequence;
	private ImageSet sheet;
	
	private long lastFrameTime;
	public int loopCount;
	private byte playMode; // 1: play once, 2: ping pong, otherwise loop
	private boolean forward;
	
	public Animation(ImageSet sheet,int sequence,int frame) {
		this.sheet = sheet;
		setSequence(sequence,true);
		this.frame = frame;
		forward = true;	
	}
	
	public final void setSequence(int i,boolean force) {
		if(sequence==i&&!force) return;
		sequence = i;	
		frame = 0;	
		loopCount = 0;
		lastFrameTime = System.currentTimeMillis();
	}
	
	public final void reset() {
		frame = 0;
		loopCount = 0;
		lastFrameTime = 0;
	}
	
	public final void draw(Graphics g,int x,int y) {
		sheet.drawFrame(g,sequence,frame,x,y);
	}
	
	public final void update() {
		// In play-once mode, the animation freezes after its first wrap past the last frame.
		if(playMode==1&&loopCount>0) return;
		
		if(sheet.getFrameCount(sequence) > 1&&sheet.getDuration(sequence) > 0) {
		    long elapsed = System.currentTimeMillis() - lastFrameTime;
		    // The interval is the duration divided by the frame count, so 800 ms over 8 frames
		    // advances after more than 100 ms. After reset zeroes the timestamp, the next call
		    // advances at once.
		    if(elapsed > sheet.getFrameDuration(sequence)) {
				if(forward) ++frame;
				else --frame;
        		lastFrameTime = System.currentTimeMillis();
				
        		if(frame >= sheet.getFrameCount(sequence)) {
				    // In ping-pong mode, running past the end shows the last frame again and turns
				    // back.
				    if(playMode==2) {
						forward = false;
				        frame = sheet.getFrameCount(sequence) - 1;
				    }
				    else frame = 0;
				    ++loopCount;
				}
				else if(frame < 0) {
					forward = true;
					frame = 1;
				}
        	}
		}
	}
}
