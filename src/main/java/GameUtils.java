/*
 * Static helpers for rectangle overlap, array growth, bounded random numbers, drawing a scattered
 * tile field, and encoding text. toCode builds its output from randomInt and mapChar, so the same
 * input yields different codes on each call.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
    private static final Random random = new Random();
    
    /**
	 * Checks whether two rectangles overlap
	 */
    public static final boolean intersects(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH) {
        // The edge tests are inclusive, so touching rectangles count as overlapping: a at x 0
        // width 10 and b at x 10 both pass the x test.
        return (bY + bH >= aY) && (bY <= aY + aH) && (bX + bW >= aX) && (bX <= aX + aW);
    }
    
    /**
	 * Increases the size of the given array
	 */
    public static final int[] growIntArray(int[] arr, int dif) {
        // Added slots stay zero, and the old length is copied unchanged.
        int[] result = new int[arr.length + dif];
        System.arraycopy(arr, 0, result, 0, arr.length);
        return result;
    }
    
    /**
	 * Increases the number of rows in a 2D Image array
	 */
    public static final Image[][] growImageRows(Image[][] arr, int dif) {
        // Added rows are null until a caller assigns them.
        Image[][] result = new Image[arr.length + dif][];
        System.arraycopy(arr, 0, result, 0, arr.length);
        return result;
    }
    
	/**
	 * Returns a random integer between two numbers (inclusive)
	 */
    public static final int randomInt(int min, int max) {
        // The remainder maps r into 0..max-min before the shift. For randomInt(1,3), r 7 gives 7 %
        // 3 = 1, then 2.
        int r = Math.abs(random.nextInt());
        r = (r % (max - min + 1)) + min;
        return r;
    }
    
	/**
	 * Draws a scattered pattern of animated tiles over a field that wraps
	 * vertically every 512 pixels, offset by the scroll position. The wrapped
	 * part is drawn again when the view crosses the bottom or top edge.
	 */
    public static final void drawTiles(Graphics g, Animation anim, int sX, int sY, int sW, int sH) {
        int vX;
        int vY;
        int vInc = 160;
        // The step grows by 33 on each iteration, giving irregular but fixed positions: i runs 0,
        // 160, 353, 579, and 579 lands at x 2, y 67 with frame 3.
        for(int i=0;i<128*128*8;i+=vInc) {
            // Dividing by 256 spreads the pattern across about 512 columns, while i % 512 wraps
            // rows.
            vX = (i/256)-sX;
    	    vY = (i%512)-sY;
    	    // The -3 margin keeps tiles that start slightly off the top or left edge.
    	    if(vX > -3&&vX < sW&&vY > -3&&vY < sH) {
    	        anim.frame = i % 8;
    	        anim.draw(g,vX,vY);
    	    }
    	    vInc += 33;
        }
        // This pass draws the field again one period lower, so the strip past world row 512 is
        // filled.
        if (sY > 512-GameplayCanvas.getInstance().screenHeight) {
            int vOff = 512 - sY;
            vInc = 160;
            for(int i=0;i<128*128*8;i+=vInc) {
                vX = (i/256)-sX;
    		    vY = i%512;
    		    if(vX > -3&&vX < sW&&vY > -3&&vY < sH) {
    		        anim.frame = i % 8;
    		        anim.draw(g,vX,vY+vOff);
    		    }
    		    vInc += 33;
            }	
        }
        
        // With a negative scroll, this pass draws the field one period higher, limited to the
        // Math.abs(sY) rows above world row zero.
        if (sY < 0) {
            int vY2 = 512+sY;
            int sY2 = Math.abs(sY);
            vInc = 160;
            for(int i=0;i<128*128*8;i+=vInc) {
                vX = (i/256)-sX;
    		    vY = (i%512)-vY2;
    		    if(vX > -3&&vX < sW&&vY > -3&&vY < sY2) {
    		        anim.frame = i % 8;
    		        anim.draw(g,vX,vY);
    		    }
    		    vInc += 33;
            }	
        }
    }
    
    /**
	 * Maps a character to its code in the given cipher (1 to 3); characters
	 * without a code map to an empty string.
	 */
    private static String mapChar(char c, int s) {
        // Each of the three tables returns a one- or two-character code, so output length varies
        // with the input.
        if (s == 1) {
            switch (c) {
                case '0': return "A";
                case '1': return "Z";
                case '2': return "DD";
    		    case '3': return "Q";
    		    case '4': return "C";
    		    case '5': return "O";
    		    case '6': return "7";
    		    case '8': return "I";
    		    case '9': return "2";
    		    case 'A': return "E1";
    		    case 'B': return "EX";
    		    case 'C': return "S";
    		    case 'D': return "B";
    		    case 'E': return "0";
    		    case 'F': return "R";
    		    case 'G': return "M9";
    		    case 'H': return "Y";
    		    case 'I': return "9";
    		    case 'J': return "P";
    		    case 'K': return "D2";
    		    case 'L': return "8";
    		    case 'M': return "F";
    		    case 'N': return "N";
    		    case 'O': return "M3";
    		    case 'P': return "G";
    		    case 'Q': return "6";
    		    case 'R': return "DR";
    		    case 'S': return "5";
    		    case 'T': return "H";
    		    case 'U': return "4";
    		    case 'V': return "MA";
    		    case 'W': return "3";
    		    case 'X': return "D7";
    		    case 'Y': return "M6";
    		    case 'Z': return "J";
    		    case '7': return "E4";
    		    case '=': return "1";
    		    case ' ': return "W";
    		    case '_': return "K";
    		    case '&': return "L";
                default:  break;
            }
        }
        else if (s == 2) {
            switch (c) {
                case '0': return "Q";
                case '1': return "9";
                case '2': return "DW";
    		    case '3': return "MI";
    		    case '4': return "J";
    		    case '5': return "Y";
    		    case '6': return "G";
    		    case '7': return "T";
    		    case '8': return "E3";
    		    case '9': return "R";
    		    case 'A': return "O";
    		    case 'B': return "8";
    		    case 'C': return "N";
    		    case 'D': return "M8";
    		    case 'E': return "7";
    		    case 'F': return "L";
    		    case 'G': return "6";
    		    case 'H': return "K";
    		    case 'I': return "M0";
    		    case 'J': return "5";
    		    case 'K': return "4";
    		    case 'L': return "I";
    		    case 'M': return "H";
    		    case 'N': return "DP";
    		    case 'O': return "3";
    		    case 'P': return "Z";
    		    case 'Q': return "F";
    		    case 'R': return "2";
    		    case 'S': return "E2";
    		    case 'T': return "1";
    		    case 'U': return "D9";
    		    case 'V': return "S";
    		    case 'W': return "C";
    		    case 'X': return "0";
    		    case 'Y': return "B";
    		    case 'Z': return "E7";
    		    case '=': return "A";
    		    case ' ': return "P";
    		    case '_': return "DT";
    		    case '&': return "W";
                default:  break;
            }
        }
        else if (s == 3) {
            switch (c) {
                case '0': return "R";
                case '1': return "Y";
                case '2': return "T";
    		    case '3': return "W";
    		    case '4': return "Q";
    		    case '5': return "P";
    		    case '6': return "O";
    		    case '7': return "L";
    		    case '8': return "DI";
    		    case '9': return "I";
    		    case 'A': return "S";
    		    case 'B': return "Z";
    		    case 'C': return "1";
    		    case 'D': return "MK";
    		    case 'E': return "M8";
    		    case 'F': return "G";
    		    case 'G': return "F";
    		    case 'H': return "4";
    		    case 'I': return "C";
    		    case 'J': return "5";
    		    case 'K': return "B";
    		    case 'L': return "8";
    		    case 'M': return "M5";
    		    case 'N': return "A";
    		    case 'O': return "7";
    		    case 'P': return "N";
    		    case 'Q': return "EQ";
    		    case 'R': return "6";
    		    case 'S': return "DY";
    		    case 'T': return "3";
    		    case 'U': return "EG";
    		    case 'V': return "K";
    		    case 'W': return "J";
    		    case 'X': return "ER";
    		    case 'Y': return "2";
    		    case 'Z': return "D3";
    		    case '=': return "0";
    		    case ' ': return "9";
    		    case '_': return "E4";
    		    case '&': return "H";
                default:  break;
            }
        }
        // An unlisted character, or any cipher number other than 1 to 3, contributes nothing to
        // the output.
        return "";
    }
    
    /**
	 * Encodes a string into a code string.
	 * 
	 * The text is split into chunks of up to five characters. Each chunk is
	 * preceded by a randomly chosen marker (1-3 or A-C) naming the cipher used
	 * for that chunk, and the result ends with "X".
	 */
    public static String toCode(String s) {
        StringBuffer s2 = new StringBuffer();
    	String s3 = s.toUpperCase();
    	int r = 0;
    	int x = 0;
    	// r counts five-character chunks. The loop ends once a chunk runs past the input, with r
    	// set to -1.
    	while (r != -1) {
    	    x = randomInt(1,3);
    		int n = randomInt(1,100);
    		// The digit and the letter forms of the marker name the same cipher x, and roughly
    		// half of markers take each form.
    		if (n < 50) {
    			switch (x) {
    			    case 1: {
    			        s2.append("1");
						break;
					}
					case 2: {
					    s2.append("2");
						break;
					}
					case 3: {
					    s2.append("3");
						break;
					}
    			}
    		}
    		else {
    			switch (x) {
    			    case 1: {
    			        s2.append("A");
						break;
					}
					case 2: {
					    s2.append("B");
						break;
					}
					case 3: {
					    s2.append("C");
						break;
					}
    			}
    		}
    		for (int i=0;i<5;i++) {
    		    int m = r * 5 + i;
    		    // A 7-character input gives a marker with five codes, then a marker with two
    		    // codes. A 5-character input gets a trailing marker with no codes, and an empty
    		    // input gives a single marker before X.
    		    if (m >= s3.length()) {
    		        r = -1;
    		        break;
    		    }
    		    char c = s3.charAt(r * 5 + i);
    		    String s4 = mapChar(c,x);
    		    s2.append(s4);
    		}
    		// r advances only after a full chunk, so the next pass starts at index r*5.
    		if (r != -1) r++;
    	}
    	s2.append("X");
    	return s2.toString();
    }
}
