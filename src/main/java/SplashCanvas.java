/*
 * Shows a splash image while a worker thread ticks about every 200 ms. Once more than three
 * seconds have accumulated and the MIDlet reports its game subsystem ready, the thread calls
 * OnAppInited and ends. showNotify starts the thread, and hideNotify, stop or a finished splash
 * end it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	private volatile Thread gameThread;
	private int screenHeight;
	
	private boolean splashDone = false;
	
	private long lastTickTime = 0;
	private int elapsedMillis = 0;
	
	private Animation splashSprite;
	
	/**
	 * init loads the image, and must run before the first paint, which dereferences splashSprite.
	 */
	public final synchronized void init() {
		updateScreenSize();
	
		ImageSetManager ism = SpaceFalconCommander.getMIDlet().imageSetManager;
		try {
			ImageSet is = ism.createImageSet(1,"Spl");
			Image img = Image.createImage("/splash.png");
			is.addFrames(ImageSet.extractFrames(img,0,0,1,1,img.getWidth(),img.getHeight(),0),0);
			
			splashSprite = new Animation(is,0,0);
		}
		catch(IOException e) {
			System.out.println("unable to load image");
		}	
	}
	
	public final void stop() {
		gameThread = null;
	}

	// stops the thread and drops the splash image
	public final void freeResources() {
		stop();
		splashSprite = null;
	}
	
	public final void run() {
		Thread currentThread = Thread.currentThread();
		// Clearing or replacing gameThread makes the current loop exit after its present tick.
		while(gameThread==currentThread) {
			long sleepTime = System.currentTimeMillis();
			updateScreenSize();
			accumulateTime();
			sleepTime = System.currentTimeMillis() - sleepTime;	
			// The wait pads the tick to 200 ms minus the time spent working, and returns early if
			// the canvas is notified.
			if(sleepTime < 200) try { synchronized(this) { wait(200 - sleepTime); } } catch(InterruptedException ie) { }
			if(splashDone) { SpaceFalconCommander.getMIDlet().OnAppInited(); gameThread = null; }
		}			
	}

	private void accumulateTime() {
		int tick;
		
		// The first tick only records a timestamp, so no time is counted before it.
		if(lastTickTime==0) {
			lastTickTime = System.currentTimeMillis();
			return;
		}
		
		tick = (int)(System.currentTimeMillis() - lastTickTime);
		// Capping each tick at 200 ms keeps a long stall from ending the splash early.
		if(tick > 200) tick = 200;
		lastTickTime = System.currentTimeMillis();
		elapsedMillis += tick;
		
		// Both conditions are required, so a slow subsystem keeps the splash up past three
		// seconds.
		if(elapsedMillis > 3000&&SpaceFalconCommander.getMIDlet().gameSubsystemInited) splashDone = true;
	}
	
	public final void paint(Graphics g) {
		splashSprite.draw(g,0,0);
	}
	
	public final void hideNotify() {
		gameThread = null;
	}	
	
	public final void showNotify() {
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	private void updateScreenSize() {
		screenHeight = getHeight();
		// A reported height of 144 is replaced with 208.
		if(screenHeight == 144) screenHeight = 208;
	}
}
