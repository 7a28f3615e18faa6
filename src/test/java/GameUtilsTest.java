/*
 * Checks two GameUtils helpers: toCode, which turns text into a coded string, and the rectangle
 * overlap test intersects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameUtilsTest {

    // 'A' in the ciphers 1, 2 and 3, each behind its two markers
    private static final String CHUNK = "([1A](E1){5}|[2B]O{5}|[3C]S{5})";

    @Test
    public void toCodeWritesEachChunkOfFiveInTheCipherOfItsMarkerAndEndsInX() {
        // Each chunk's pattern accepts any of the three markers, so one call would check only the
        // marker it happened to get; repeating 50 times runs the match against many outputs.
        for (int i = 0; i < 50; i++) {
            String code = GameUtils.toCode("aaaaaAAAAA");
            assertTrue(code, code.matches(CHUNK + CHUNK + "[123ABC]X"));
            String shortCode = GameUtils.toCode("AA");
            assertTrue(shortCode, shortCode.matches("([1A](E1){2}|[2B]O{2}|[3C]S{2})X"));
        }
    }

    @Test
    public void toCodeSkipsCharactersWithoutACode() {
        // Both characters are skipped, so only two characters of output are left.
        assertEquals(2, GameUtils.toCode("!?").length());
    }

    @Test
    public void intersectsCountsTouchingEdgesAsOverlap() {
        // The second rectangle starts exactly at the first one's far corner (0+10), and that touch
        // counts as overlap; at x = 11, one past the edge, it does not.
        assertTrue(GameUtils.intersects(0, 0, 10, 10, 10, 10, 5, 5));
        assertTrue(!GameUtils.intersects(0, 0, 10, 10, 11, 0, 5, 5));
    }
}
