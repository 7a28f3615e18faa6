import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//bitmap font class with per-character widths

public final class BitmapFont {
    private Animation glyphs;
    public int spacing = 0; // space between displayed chars
    /**
     * Indexed by character code 0 to 127. Index 32 (space) is 6 wide; '0', '1' and '2' are 7, 5
     * and 7.
     */
    public int charWidth[] = { 9,9,9,9,9,9,9,9,9,9,
    					       9,9,9,9,9,9,9,9,9,9,
    					       9,9,9,9,9,9,9,9,9,9,
    					       9,9,6,5,6,9,9,8,9,5,
    					       6,6,7,8,5,8,5,10,7,5,
    					       7,7,7,7,7,7,7,7,5,5,
    					       7,7,7,7,10,7,7,7,7,7,
    					       7,7,7,5,7,7,7,10,7,7,
    					       7,7,7,7,8,7,7,10,7,7,
    					       7,6,10,6,5,7,5,7,7,7,
    					       7,7,7,7,7,5,5,7,5,10,
    					       7,7,7,7,7,7,7,7,7,10,
    					       7,7,7,6,5,6,5,10};    
      
    public boolean nativeText = false; // set to 'true' to use native GUI API to draw strings
    
    public int lineHeight = 10; // height of each line with this font
    public int ascent = 9;
    public int lineGap = 2; // number of pixels to insert between each line
    
    public BitmapFont(String path, int glyphWidth, int glyphHeight) { 
		ImageSetManager ism = SpaceFalconCommander.getMIDlet().imageSetManager;
		try {
			ImageSet is = ism.createImageSet(1,"Font");
			Image img = Image.createImage(path);
			is.addFrames(ImageSet.extractFrames(img,0,0,16,6,glyphWidth,glyphHeight,0),0);
				
			glyphs = new Animation(is,0,0);
		}
		catch(IOException e) {
			System.out.println("unable to load image");
			// Fall back to native drawing so text still shows when the font image is missing.
			nativeText = true;
		}
    }
    
    //width of a character; one past the width table is as wide as a space
    private int widthOf(int c) {
        return charWidth[c < charWidth.length ? c : ' '];
    }

    //draws a printable character from '!' to '~'
    private void drawChar(Graphics g,int c,int x,int y) {
        if(c < 33) return; 
		else if(c > 126) return;
		
		// '!' maps to frame 0 and '~' to frame 93. Space and control codes draw nothing but still
		// advance x in the callers.
		int offset = c - 33;
		glyphs.frame = offset;
		glyphs.draw(g,x,y);
    }

	//draws a character beyond '~' using the same frame offset
	public final void drawExtendedChar(Graphics g,int c,int x,int y) {
		if(c <= 126) return;
		
		// 127 maps to frame 94 and 128 to 95. Each higher code needs a matching frame in the
		// sheet.
		int offset = c - 33;
		glyphs.frame = offset;
		glyphs.draw(g,x,y);
	}

    public final void drawNumber(Graphics g,int n,int x,int y) {
        String s = Integer.toString(n);
		drawText(g,s,x,y);
    }
	
	public final void drawNumberRightAligned(Graphics g,int n,int x,int y) {
        String s = Integer.toString(n);
		drawTextRightAligned(g,s,x,y);
	}
    
    //draw a string starting at position x, y in our font
    public final void drawText(Graphics g,String s,int x,int y) {
        int c;
        int len = s.length();
        int n = x;
		if(len == 0) return;

        //call native drawString() if requested
        if(nativeText) {
            g.drawString(s,x,y,Graphics.TOP | Graphics.LEFT);
            return;
        }
        
        for(int i=0;i<len;i++) {
            c = s.charAt(i);
            drawChar(g,c,n,y);
            n += widthOf(c);
            n += spacing;
        }
    }

	//draw a string ending at position x, y in our font
	public final void drawTextRightAligned(Graphics g,String s,int x,int y) {
        int c;
        int len = s.length();
        int n = x;
		if(len == 0) return;
		
		//call native drawString() if requested
        if(nativeText) {
            g.drawString(s,x,y,Graphics.TOP | Graphics.RIGHT);
            return;
        }

        // Walks backwards so the last character ends at x. With spacing 0, "12" puts '2' at x-7
        // and '1' at x-12.
        for(int i=len-1;i>=0;i--) {
            c=s.charAt(i);
            n-=widthOf(c)+spacing;
            drawChar(g,c,n,y);
        }
	}
    
    //draw a string starting at position x, y in our font
    //wrapping the string when it reaches xmax
    public final void drawWrappedText(Graphics g,String s,int x,int y,int xmax) {
    	int c;
		int xl=0;
		int xp=x;
		int yp=y;
		String s0="";
        int len = s.length();

        for(int i=0;i<len;i++) {
            c=s.charAt(i);
			int w=widthOf(c)+spacing;

			// Runs of printable non-space characters form words. Any other character ends a word,
			// is never drawn, and only advances x by its own width.
			if((c > 32) && (c < 127)) {
				s0+=(char)c;
				xl+=w;
			}
			else {
				if(xl>0) {
					// Wrap before drawing a word that would pass xmax. A word wider than the line
					// still goes on its own line unbroken, and y has no limit.
					if(xp+xl>xmax) {
						xp=x;
						yp+=lineHeight+lineGap;
					}
					drawText(g,s0,xp,yp);
				}
				xp+=xl+w;
				s0="";
				xl=0;	
			}
        }
		// Flush the last word, which has no separator after it.
		if(xl>0) {
			if(xp+xl>xmax) {
				xp=x;
				yp+=lineHeight+lineGap;
			}
			drawText(g,s0,xp,yp);
		}
    }
    
    //measure the width of a string in our font
    public final int measureText(String s) {
        int n=0;
        int i;
        int c;
		int len=s.length();

        // Spacing is added after the last character too, matching the offset drawTextRightAligned
        // uses; "12" with spacing 1 measures 5+1+7+1 = 14.
        i=len-1;
        while(i>=0) {
            c=s.charAt(i);
            n+=widthOf(c)+spacing;
            --i;
        }
        return n;
    }
}
