/**
 * Mutable coordinate pair; GameObject stores fixed-point values here.
 */
public final class Point {
	public int x,y;
}
