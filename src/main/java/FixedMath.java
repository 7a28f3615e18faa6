// Fixed point arithmetic with 10 fractional bits (1.0 = 1024)
public final class FixedMath {
    private static final int SHIFT = 10;

    /**
	 * Converts an integer to fixed point
	 */
    public static final int toFixed(int i) {
        return i << SHIFT;
    }

    /**
	 * Converts a fixed point value to an integer (rounds toward minus infinity)
	 */
    public static final int toInt(int f) {
        return f >> SHIFT;
    }

    /**
	 * Multiplies two fixed point values
	 */
    public static final int mul(int a, int b) {
        return (a * b) >> SHIFT;
    }

    /**
	 * Divides two fixed point values (or two integers into a fixed point ratio)
	 */
    public static final int div(int a, int b) {
        return (int) (((long) a << SHIFT) / b);
    }

    /**
	 * Multiplies two fixed point values that may overflow an int
	 */
    public static final int mulLong(long a, long b) {
        return (int) ((a * b) >> SHIFT);
    }

    /**
	 * Distance covered in the given milliseconds at a velocity in units per second
	 */
    public static final int mulDelta(int velocity, int millis) {
        return (int) ((long) velocity * millis / 1000);
    }
}
