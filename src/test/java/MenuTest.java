/*
 * Runs the whole MIDlet in the emulator and drives it only with key presses, as a user would. The
 * test then reads the menu's scene, highlighted item and the MIDlet's saved settings. Record
 * stores are emptied before each test only, so a second startToMenu() within a test sees what the
 * first run saved. That is how saving and loading are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The MIDlet as the emulator runs it, driven by key presses as a user would.
public class MenuTest {
    /**
     * The keypad codes of 5, 2, 8 and 0; in MIDP a digit key's code is the character's value.
     */
    private static final int FIRE = 53, UP = 50, DOWN = 56, ZERO = 48;

    private SpaceFalconCommander midlet;
    private MainMenuScreen menu;

    @Before
    public void freshPhone() {
        Emulator.freshRecordStores();
    }

    // starts the MIDlet and answers the sound question with no
    private void startToMenu() {
        midlet = Emulator.start(SpaceFalconCommander.class);
        // Start-up may load for a while, so the menu gets up to 8 s; it opens on scene 9, and
        // after the answer it is at scene 0.
        menu = Emulator.waitFor(midlet, MainMenuScreen.class, 8000);
        assertEquals(9, scene());
        Emulator.press(midlet, DOWN);
        Emulator.press(midlet, FIRE);
        assertEquals(0, scene());
    }

    private int scene() {
        return ((Number) Emulator.get(menu, "activeScene")).intValue();
    }

    private void choose(int item) {
        // Each press moves the highlight down by one selectable item, so this only ends if the
        // item can be highlighted.
        while (menu.highlightedItem != item) {
            Emulator.press(midlet, DOWN);
        }
        Emulator.press(midlet, FIRE);
    }

    private GameplayCanvas waitForScene(int scene, long millis) {
        // Polls every 50 ms and fails, naming the scene it is in, after millis.
        for (long end = System.currentTimeMillis() + millis; scene() != scene; Emulator.sleep(50)) {
            assertTrue("scene " + scene(), System.currentTimeMillis() < end);
        }
        return GameplayCanvas.getInstance();
    }

    @Test
    public void startShowsTheSoundQuestionThenTheMenu() {
        startToMenu();
        assertFalse(midlet.soundsOn);
        assertEquals(0, menu.highlightedItem);
    }

    @Test
    public void upAndDownSkipTheDisabledContinue() {
        startToMenu();
        // With no saved game, Continue (item 1) is skipped in both directions: 0 to 2 and back.
        Emulator.press(midlet, DOWN);
        assertEquals(2, menu.highlightedItem);
        Emulator.press(midlet, UP);
        assertEquals(0, menu.highlightedItem);
    }

    @Test
    public void newGameThenZeroBackToTheMenuAndContinueResumes() {
        startToMenu();
        choose(0);
        GameplayCanvas game = Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        // Half a second lets the game thread draw frames before the pixel is read; alpha is masked
        // off before comparing.
        Emulator.sleep(500);
        // the ship (placeholder player.png: 0x40C040) is drawn on the screen
        int rgb = Emulator.screen().getRGB(game.player.getX() + 16, game.player.getY() + 12) & 0xFFFFFF;
        assertEquals(Integer.toHexString(rgb), 0x40C040, rgb);
        Emulator.press(midlet, ZERO);
        Emulator.waitFor(midlet, MainMenuScreen.class, 2000);
        // Leaving a running game highlights Continue, so FIRE resumes the same canvas without
        // resetting its gameTime.
        assertEquals(1, menu.highlightedItem);
        int gameTime = game.gameTime;
        Emulator.press(midlet, FIRE);
        Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        assertTrue(game.isGameInProgress());
        assertTrue(game.gameTime >= gameTime);
    }

    @Test
    public void exitSavesTheGameAndContinueLoadsItAfterANewStart() {
        startToMenu();
        choose(0);
        Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        Emulator.press(midlet, ZERO);
        Emulator.waitFor(midlet, MainMenuScreen.class, 2000);
        // Item 6 exits: the MIDlet is destroyed, and the saved game is kept in the record stores
        // for the next start.
        choose(6);
        assertTrue(Emulator.destroyed(midlet));

        startToMenu();
        assertEquals(1, menu.highlightedItem);
        Emulator.press(midlet, FIRE);
        GameplayCanvas game = Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        assertTrue(game.isGameInProgress());
        assertEquals(1, game.level);
    }

    @Test
    public void newGameLeftWhileAnInvasionFormsFiresWhenFireIsHeld() {
        startToMenu();
        midlet.optionAutoFire = false;
        // Sets the saved-game fields directly and calls the menu action for item 1, so the game
        // continues at level 10 without a real save.
        midlet.saveCurrentLevel = 10;
        midlet.saveNumLives = 3;
        midlet.OnMenuItemAction((byte) 1); // Continue the saved game
        GameplayCanvas game = Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        for (long end = System.currentTimeMillis() + 5000; !game.player.invasionMode; Emulator.sleep(20)) {
            assertTrue("the invader rows never formed", System.currentTimeMillis() < end);
        }
        Emulator.press(midlet, ZERO);
        Emulator.waitFor(midlet, MainMenuScreen.class, 2000);
        choose(0);
        Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        // A tap would release at once; holding FIRE for 500 ms lets the game loop see it, and the
        // new game must be at level 1 and firing.
        Emulator.hold(midlet, FIRE, 500);
        assertEquals(1, game.level);
        assertTrue(game.bonusShotsFired > 0);
    }

    @Test
    public void optionsChangesAreSavedAndLoadedAgain() {
        startToMenu();
        choose(3);
        assertEquals(2, scene());
        Emulator.press(midlet, DOWN);
        // Each press below moves one row and toggles or selects it.
        Emulator.press(midlet, FIRE); // auto fire off
        Emulator.press(midlet, DOWN);
        Emulator.press(midlet, FIRE); // left: waits for a key
        Emulator.press(midlet, UP); // the key of up
        Emulator.press(midlet, ZERO); // leave
        assertEquals(0, scene());

        startToMenu();
        assertFalse(midlet.optionAutoFire);
        assertEquals(UP, midlet.leftKeyCode);
        // Once up's key code is given to left, up is left unassigned, and both survive a restart.
        assertEquals(SpaceFalconCommander.UNASSIGNED_KEYCODE, midlet.upKeyCode);
    }

    @Test
    public void gameOverWithANewHighScoreShowsItAndKeepsIt() {
        startToMenu();
        choose(0);
        GameplayCanvas game = Emulator.waitFor(midlet, GameplayCanvas.class, 2000);
        // stop the game thread as the display does, set up the last life, and resume
        game.hideNotify();
        // Gives the game thread time to stop before the fields change under it.
        Emulator.sleep(200);
        Emulator.set(game, "lives", Integer.valueOf(1));
        Emulator.set(game, "score", Integer.valueOf(4321));
        Entity shot = game.acquireBulletSprite(4);
        shot.setX(game.player.getX() + 12);
        shot.setY(game.player.getY());
        game.showNotify();

        // Losing the last life leads through the game-over path to scene 7, which may take several
        // seconds, hence 15 s.
        waitForScene(7, 15000);
        assertEquals(MainMenuScreen.class, Emulator.current(midlet).getClass());
        assertEquals(4321, midlet.highScore);
        assertEquals(1, midlet.statsTotalGamesPlayed);
        Emulator.press(midlet, FIRE);
        assertEquals(0, scene());
        // Item 2 opens scene 1; FIRE returns and item 6 exits, so the next start shows whether the
        // high score and its level were stored.
        choose(2);
        assertEquals(1, scene());
        Emulator.press(midlet, FIRE);
        choose(6);

        startToMenu();
        assertEquals(4321, midlet.highScore);
        assertEquals(1, midlet.highScoreLevel);
    }
}
