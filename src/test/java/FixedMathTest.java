import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void convertsWithATenBitScaleAndKeepsNegativesNegative() {
        // 10 fractional bits: 1 becomes 1024.
        assertEquals(1024, FixedMath.toFixed(1));
        assertEquals(176, FixedMath.toInt(FixedMath.toFixed(176)));
        assertEquals(-3, FixedMath.toInt(FixedMath.toFixed(-3)));
        // a position half a pixel left of the screen is still left of it
        assertEquals(-1, FixedMath.toInt(-512));
    }

    @Test
    public void mulTakesMillisecondsAsAboutThousandths() {
        // the background scrolls 20 pixels a second: 1024 ms give 20 pixels
        assertEquals(20, FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(20), 1024)));
        assertEquals(FixedMath.toFixed(6), FixedMath.mul(FixedMath.toFixed(2), FixedMath.toFixed(3)));
    }

    @Test
    public void mulDeltaAppliesPixelsPerSecondForTheFrameTime() {
        assertEquals(FixedMath.toFixed(135), FixedMath.mulDelta(FixedMath.toFixed(135), 1000));
        // -270 pixels a second over 100 ms moves -27 pixels.
        assertEquals(FixedMath.toFixed(-27), FixedMath.mulDelta(FixedMath.toFixed(-270), 100));
    }

    @Test
    public void divAndMulLongDoNotOverflowLargeValues() {
        // the boss bar: hp x 10 / max hp, with 400 hit points in fixed point
        int hp = FixedMath.toFixed(400);
        // 400 hit points are 409600 in fixed point. Times 10240 that is about 4.2 billion, which
        // is beyond int.
        int bars = FixedMath.toInt(FixedMath.div(FixedMath.mulLong((long) hp, (long) FixedMath.toFixed(10)), hp));
        assertEquals(10, bars);
        // the kill percentage: killed x 100 / total
        assertEquals(75, FixedMath.toInt(FixedMath.div(3000 * 100, 4000)));
        // 102400000 x 1024 overflows int, yet the result is exact: 1024 / 3 = 341.
        assertEquals(FixedMath.toFixed(1) / 3, FixedMath.div(FixedMath.toFixed(100000), FixedMath.toFixed(300000)));
    }
}
