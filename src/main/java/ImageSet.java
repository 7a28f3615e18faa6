/*
 * Holds animation sequences, each an array of frame images with a total duration and the size of
 * its first frame. Sequences are appended by addFrames, and extractFrames slices a sheet into
 * frames row by row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSet {
	private Image[][] frames;
	private int sequenceCount;
	private int[] durations; // time required to iterate through all frames (in ms)
	private int[] widths,heights;

	/**
	 * The capacity only presizes the arrays; the name argument is not stored.
	 */
	public ImageSet(int capacity,String name) {
		durations = new int[capacity];	
		widths = new int[capacity];
		heights = new int[capacity];
		frames = new Image[capacity][];
	}
	
	public final void addFrames(Image[] images,int duration) {
		int index = sequenceCount++;
		// Past the capacity, each array grows by exactly one slot per added sequence.
		if(index>=frames.length) {
			durations = GameUtils.growIntArray(durations,1);
			widths = GameUtils.growIntArray(widths,1);
			heights = GameUtils.growIntArray(heights,1);
			frames = GameUtils.growImageRows(frames,1);
		}
		
		durations[index] = duration;	
		// The sequence size comes from the first image, so images must have at least one element.
		widths[index] = images[0].getWidth();
		heights[index] = images[0].getHeight();
		frames[index] = images;
	}
	
	public final int getFrameCount(int sequence) {
		return frames[sequence].length;
	}
	
	public final int getDuration(int sequence) {
		return durations[sequence];
	}

	public final int getFrameDuration(int sequence) {
		// This uses integer division, so a duration shorter than the frame count yields zero.
		return durations[sequence] / frames[sequence].length;
	}
	
	public final void drawFrame(Graphics g,int sequence,int frame,int x,int y) {
		// Null frames are skipped silently.
		if(frames[sequence][frame] == null) return;
		else g.drawImage(frames[sequence][frame],x,y,Graphics.TOP | Graphics.LEFT);
	}
	
	// static utility methods
	private static Image cropImage(Image image,int x,int y,int w,int h,int transform) {
		return Image.createImage(image,x,y,w,h,transform);
	}
	
	// cuts the image into a grid of frames, row by row
	public static final Image[] extractFrames(Image image,int x,int y,int cols,int rows,int frameWidth,int frameHeight,int trans) {
		// For example, 16 columns and 6 rows give 96 frames, where frame index equals row times
		// columns plus column.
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
