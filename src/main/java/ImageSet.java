import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSet {
	private Image[][] frames;
	private int frameCount;
	private int[] durations; // time required to iterate through all frames (in ms)
	private int[] widths,heights;

	public ImageSet(int iBufferCount,String path) {
		durations = new int[iBufferCount];	
		widths = new int[iBufferCount];
		heights = new int[iBufferCount];
		frames = new Image[iBufferCount][];
	}
	
	public final void addFrames(Image[] iFrames,int iDuration) {
		int iNum = frameCount++;
		if(iNum>=frames.length) {
			durations = GameUtils.growIntArray(durations,1);
			widths = GameUtils.growIntArray(widths,1);
			heights = GameUtils.growIntArray(heights,1);
			frames = GameUtils.growImageRows(frames,1);
		}
		
		durations[iNum] = iDuration;	
		widths[iNum] = iFrames[0].getWidth();
		heights[iNum] = iFrames[0].getHeight();
		frames[iNum] = iFrames;
	}
	
	public final int getFrameCount(int sequence) {
		return frames[sequence].length;
	}
	
	public final int getDuration(int sequence) {
		return durations[sequence];
	}

	public final int getFrameDuration(int sequence) {
		return durations[sequence] / frames[sequence].length;
	}
	
	public final void drawFrame(Graphics g,int sequence,int frame,int x,int y) {
		if(frames[sequence][frame] == null) return;
		else g.drawImage(frames[sequence][frame],x,y,20);
	}
	
	// static utility methods
	private static Image cropImage(Image image,int x,int y,int w,int h,int transform) {
		Image crop = Image.createImage(image,x,y,w,h,transform);
		return crop;
	}
	
	// cuts the image into a grid of frames, row by row
	public static final Image[] extractFrames(Image image,int x,int y,int cols,int rows,int frameWidth,int frameHeight,int trans) {
		Image frames[] = new Image[cols*rows];
		int frame = 0;
		for(int r=0;r<rows;r++) {
			for(int c=0;c<cols;c++) {
				frames[frame++] = cropImage(image,x+(c*frameWidth),y+(r*frameHeight),frameWidth,frameHeight,trans);
			}
		}
		return frames;
	}
}
