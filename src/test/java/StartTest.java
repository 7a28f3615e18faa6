/*
 * Starts SpaceFalconCommander after Emulator.freshRecordStores, waits for a SplashCanvas, then
 * checks one screen pixel for the splash colour.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startAppShowsTheSplashWithItsImage() {
        Emulator.freshRecordStores();
        SpaceFalconCommander midlet = Emulator.start(SpaceFalconCommander.class);
        Emulator.waitFor(midlet, SplashCanvas.class, 2000);
        // the placeholder splash.png is one flat colour: 0x203060
        int rgb = Emulator.screen().getRGB(88, 110) & 0xFFFFFF;
        // On failure, the actual colour is reported in hex.
        assertTrue(Integer.toHexString(rgb), rgb == 0x203060);
    }
}
