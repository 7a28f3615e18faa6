/*
 * Builds the splash, main menu and gameplay canvases, routes menu choices between them, and keeps
 * options, key bindings, account fields, statistics and a saved game in three RMS record stores.
 * On the first startApp it loads the font, shows the splash screen and builds the menu and game
 * canvases. OnAppInited then loads the three stores and shows the sound prompt scene. Public
 * fields hold the shared state, reachable through the static getMIDlet(). Each save method writes
 * its fields into record 1 in a fixed order that the matching load method must read back
 * identically. A single looping MIDI player is created lazily and is started, stopped and closed
 * according to soundsOn.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main MIDlet class
 */
public class SpaceFalconCommander extends MIDlet {

	/**
	 * Main MIDlet instance
	 */
	private static SpaceFalconCommander instance;

	/**
	 * Main canvas - Gameplay
	 */
	private GameplayCanvas gameScreen;

	/**
	 * Splash screen canvas
	 */
	public SplashCanvas splashScreen;

	/**
	 * Main menu canvas
	 */
	private MainMenuScreen mainMenuScreen;

	/**
	 * The image set manager responsible to cache images from resources
	 */
	public ImageSetManager imageSetManager = new ImageSetManager();

	/**
	 * Default bitmap font
	 */
	private BitmapFont defaultBitmapFont;

	/**
	 * Initialization flag - indicates whether resources are loaded and canvases
	 * are ready
	 */
	private boolean appInitialized;

	/**
	 * Indicates that game subsystem is inited and ready to use
	 */
	public boolean gameSubsystemInited;

	/**
	 * Background music player
	 * */
	private Player musicPlayer;

	/**
	 * Indicates whether the music player is created
	 * */
	private boolean musicStarted = false;

	/**
	 * Indicates current sounds state
	 * */
	public boolean soundsOn;

	// Options ----------------------------------------------------------
	/**
	 * Indicates whether automatic fire control option is activated
	 * */
	public boolean optionAutoFire;

	// High scores and statistics ---------------------------------------
	public int highScore;
	/**
	 * Together with highScore, these are written by saveStats and read by loadStats in declaration
	 * order; statsTotalTimePlayed is the only long, so the record is 4 + 4 + 4 + 8 = 20 bytes.
	 */
	public int highScoreLevel;
	public int statsTotalGamesPlayed;
	public long statsTotalTimePlayed;

	// User info --------------------------------------------------------
	/** User name */
	public String userName = "";

	/** User password */
	public String userPassword = "";

	// Key mapping ------------------------------------------------------
	public int leftKeyCode, rightKeyCode, upKeyCode, downKeyCode, fireKeyCode,
			altfireKeyCode, specfireKeyCode;
	/**
	 * Secondary codes for the alternate and special fire actions, stored in the settings record
	 * right after the seven primary codes.
	 */
	public int altfireKeyCodeSec, specfireKeyCodeSec;
	public final static int UNASSIGNED_KEYCODE = 99999;

	// Save game --------------------------------------------------------
	public boolean saveGameValid;
	/**
	 * Every save field below is serialized by saveSaveGame in declaration order, so adding one
	 * needs a matching write and read at the same position in both saveSaveGame and loadSaveGame.
	 */
	public int saveGameTotalTime;
	public int saveInvasionsDestroyed;
	public int saveNumLives;
	public int saveScore;
	public int saveAdrenalineScore;
	public boolean savePlayerHasShield;
	public long savePlayerShieldStartTime;
	public long savePlayerShieldDuration;
	public byte savePlayerSpeedLevel;
	public byte savePlayerFireLevel;
	public byte savePlayerHasBonusWeapon;
	public byte savePlayerAltWeapon;
	public byte savePlayerAltWeaponAmmo;
	public byte savePlayerSpecMissileType;
	public int saveCurrentLevel;
	public int saveStatsLivesCollected;
	public int saveStatsLivesLost;
	public int saveStatsEnemiesTotal;
	public int saveStatsEnemiesKilled;
	public int saveStatsPerfects;
	public int saveStatsSpecAchievements;
	public byte saveLevelsFullAchievementCount;
	public int saveStatsTotalLevelsPlayed;

	/**
	 * Main constructor
	 */
	public SpaceFalconCommander() {
		// Set instance variable
		instance = this;

		// Invalidate save game
		saveGameValid = false;

		// Default values
		soundsOn = true;

		// Options
		optionAutoFire = true;

		// Primary keys (numeric keypad codes)
		leftKeyCode = 52;
		// These defaults last only until loadSettings reads a stored record; if reading fails
		// partway, codes read before the failure keep their stored values and the rest keep these.
		rightKeyCode = 54;
		upKeyCode = 50;
		downKeyCode = 56;
		fireKeyCode = 53;
		altfireKeyCode = 49;
		specfireKeyCode = 55;

		// Secondary keys
		altfireKeyCodeSec = 51;
		specfireKeyCodeSec = 57;

		// startApp tests appInitialized to choose between the first-launch path and the resume
		// path.
		gameSubsystemInited = false;
		appInitialized = false;
	}

	/**
	 * Return the MIDlet instance from anywhere
	 */
	public static final SpaceFalconCommander getMIDlet() {
		// Returns null until the constructor has run, because the constructor is the only place
		// that sets it.
		return instance;
	}

	/**
	 * Return default bitmap font
	 */
	public BitmapFont getDefaultBitmapFont() {
		return defaultBitmapFont;
	}

	/**
	 * Load resources
	 */
	private void initResources() {
		defaultBitmapFont = new BitmapFont("/font.png", 9, 10);

		// Create the splash screen
		initSplashScreen();

		// Set before the menu and game canvases exist; startApp builds them right after this
		// method returns, so destroyApp can rely on all three canvases once the first startApp has
		// finished.
		appInitialized = true;
	}

	/**
	 * Saving must come before destroyApp, because destroyApp clears appInitialized. If destroyApp
	 * throws, the exception is printed and notifyDestroyed is skipped.
	 */
	public void close() {
		if (appInitialized) {
			stopMusic();

			saveSettings();
			saveStats();
			saveSaveGame();
		}

		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			System.out.println(e + " caught.");
		}
	}

	/**
	 * Builds menu 0 with seven items; their indices 0 to 6 are the values OnMenuItemAction
	 * branches on, so the item order and those branches must change together.
	 */
	private final void initMainMenu() {
		mainMenuScreen = new MainMenuScreen();
		mainMenuScreen.setFullScreenMode(true);

		mainMenuScreen.init();

		mainMenuScreen.createMenu((byte) 0);
		mainMenuScreen.setMenuStyle((byte) 0, (byte) 0);

		mainMenuScreen.setMenuPosition((byte) 0, FixedMath.div(5, 100), FixedMath.div(
				40, 100));

		mainMenuScreen.setMenuSize((byte) 0, FixedMath.div(9, 10),
				FixedMath.div(55, 100));
		mainMenuScreen.setMenuItem((byte) 0, (byte) 0, "New Game");
		mainMenuScreen.setMenuItem((byte) 0, (byte) 1, "Continue");
		mainMenuScreen.setMenuItem((byte) 0, (byte) 2, "High Score");
		mainMenuScreen.setMenuItem((byte) 0, (byte) 3, "Options");
		mainMenuScreen.setMenuItem((byte) 0, (byte) 4, "Help");
		mainMenuScreen.setMenuItem((byte) 0, (byte) 5, "About");
		mainMenuScreen.setMenuItem((byte) 0, (byte) 6, "Exit");
		mainMenuScreen.activateMenu((byte) 0);

		mainMenuScreen.updateLayout();
		// Continue starts disabled; OnShowMainMenu re-evaluates it from canContinueGame each time
		// the menu is shown.
		mainMenuScreen.setMenuItemEnabled((byte) 0, (byte) 1, false);
	}

	/**
	 * Created once in startApp; both New Game and Continue in OnMenuItemAction reuse this canvas.
	 */
	private final void initGameScreen() {
		gameScreen = new GameplayCanvas();

		gameScreen.setFullScreenMode(true);

		gameScreen.preload();
	}

	private final void initSplashScreen() {
		splashScreen = new SplashCanvas();
		splashScreen.setFullScreenMode(true);
		splashScreen.init();
	}

	/**
	 * The first call runs the full setup and shows the splash. Later calls, after a pause, restart
	 * the existing player and return to the main menu.
	 */
	public synchronized void startApp() throws MIDletStateChangeException {
		// If application wasn't initialized, do it now
		if (!appInitialized) {
			// Application resources and canvases
			initResources();

			// Launch the splash screen
			OnShowSplashScreen();

			// Main menu
			initMainMenu();

			// Game screen
			initGameScreen();

			// Set only after the game screen exists, so it becomes true at the end of the
			// first-launch path.
			gameSubsystemInited = true;
		} else {
			// Resume current music
			if (soundsOn) {
				// If no player has been created yet, the resulting exception is swallowed by the
				// catch.
				try {
					musicPlayer.start();
				} catch (Exception e) {
				}
			}

			// Resume from main menu
			OnShowMainMenu();
		}
	}

	/**
	 * Only stops the player; it stays open so the resume path in startApp can start it again.
	 */
	public void pauseApp() {
		if (soundsOn) {
			try {
				musicPlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Frees the three canvases only if the app was initialized, then clears the flag so a second
	 * call frees nothing.
	 */
	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		if (appInitialized) {
			splashScreen.freeResources();
			gameScreen.freeResources();
			mainMenuScreen.freeResources();
		}

		appInitialized = false;
	}

	/**
	 * Both fields must be non-empty; for example, name "a" with an empty password returns false.
	 */
	public boolean isAccountCreated() {
		if (userName.length() == 0 || userPassword.length() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Needs gameScreen to exist, so it is valid only after initGameScreen. Returns true for a game
	 * running in memory or for a stored save flagged valid.
	 */
	private boolean canContinueGame() {
		if (gameScreen.isGameInProgress() || (saveGameValid)) {
			// We can
			return true;
		}

		// No
		return false;
	}

	/**
	 * Return the image set manager
	 */
	public final ImageSetManager getImageSetManager() {
		return imageSetManager;
	}

	/**
	 * Loads the settings, stats and save game before showing the sound prompt, so the stored
	 * soundsOn value is in place when that scene appears.
	 */
	public void OnAppInited() {
		// Load application settings
		loadSettings();

		// Load statistics
		loadStats();

		// Load save game
		loadSaveGame();

		OnShowEnableSoundScreen();
	}

	public synchronized void OnShowSplashScreen() {
		Display.getDisplay(this).setCurrent(splashScreen);
	}

	/**
	 * highlightedItem 1 is the Continue item. Otherwise -1, which is outside the item indices 0 to
	 * 6, is used.
	 */
	public synchronized final void OnShowMainMenu() {
		// Check if we can continue game and update the menu
		if (canContinueGame()) {
			mainMenuScreen.highlightedItem = 1;
		} else {
			mainMenuScreen.highlightedItem = -1;
		}
		mainMenuScreen.setMenuItemEnabled((byte) 0, (byte) 1, canContinueGame());
		mainMenuScreen.activateMenu((byte) 0);
		Display.getDisplay(this).setCurrent(mainMenuScreen);
	}

	public final void OnShowNewHighscore() {
		mainMenuScreen.setActiveScene((byte) 7);
		Display.getDisplay(this).setCurrent(mainMenuScreen);
	}

	/**
	 * Depends on mainMenuScreen, so it can run only after initMainMenu.
	 */
	public final void OnShowEnableSoundScreen() {
		mainMenuScreen.setActiveScene((byte) 9);
		Display.getDisplay(this).setCurrent(mainMenuScreen);
	}

	/**
	 * Handle action selected from menu
	 * */
	public final void OnMenuItemAction(byte index) {
		// Index values follow the items set in initMainMenu: 0 New Game, 1 Continue, 2 High Score,
		// 3 Options, 4 Help, 5 About, 6 Exit.
		if (index == 6) {
			close();
		} else if (index == 0) {
			// Stop menu music
			if (soundsOn) {
				stopMusic();
			}

			// Start new game
			gameScreen.startNewGame();
			Display.getDisplay(this).setCurrent(gameScreen);
		} else if (index == 1) {
			// Stop menu music
			if (soundsOn) {
				// A game already in progress is shown as it is; only when none is running does
				// loadGame run before the canvas is made current.
				stopMusic();
			}

			// Resume current game
			if (gameScreen.isGameInProgress() == false) {
				// Start level
				gameScreen.loadGame();
			}
			Display.getDisplay(this).setCurrent(gameScreen);
		} else if (index == 2) {
			// The message shown in the high score scene depends on whether both account fields are
			// filled in.
			if (isAccountCreated()) {
				// Account is created
				mainMenuScreen.highScoreMessage = "You can submit your high scores "
						+ "or get the World TOP 10 scores";
			} else {
				// No online account
				mainMenuScreen.highScoreMessage = "You need an online account "
						+ "to submit the high scores";
			}
			mainMenuScreen.setActiveScene((byte) 1);
		} else if (index == 3) {
			mainMenuScreen.setActiveScene((byte) 2);
		} else if (index == 4) {
			mainMenuScreen.setActiveScene((byte) 3);
		} else if (index == 5) {
			mainMenuScreen.setActiveScene((byte) 4);
		}
	}

	public boolean saveSettings() {
		RecordStore rs = null;

		try {
			try {
				// Deleting first leaves an empty store, so the store never holds leftover records
				// or a stale record 1.
				RecordStore.deleteRecordStore("Settings");
			} catch (RecordStoreNotFoundException e) {

			}

			rs = RecordStore.openRecordStore("Settings", true);

			// Save application settings
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);
			// Layout is 2 booleans, 9 ints and 2 UTF strings. With both strings empty the record
			// is 2 + 36 + 2 + 2 = 42 bytes; loadSettings reads the fields in the same order.
			dos.writeBoolean(soundsOn);
			dos.writeBoolean(optionAutoFire);

			dos.writeInt(leftKeyCode);
			dos.writeInt(rightKeyCode);
			dos.writeInt(upKeyCode);
			dos.writeInt(downKeyCode);
			dos.writeInt(fireKeyCode);
			dos.writeInt(altfireKeyCode);
			dos.writeInt(specfireKeyCode);

			dos.writeInt(altfireKeyCodeSec);
			dos.writeInt(specfireKeyCodeSec);

			dos.writeUTF(userName);
			dos.writeUTF(userPassword);

			dos.flush();

			byte[] data = baos.toByteArray();

			try {
				// After the delete the store is empty, so setRecord(1) throws
				// InvalidRecordIDException and addRecord creates the record. As the first record
				// in a new store it gets ID 1, the ID every load reads.
				rs.setRecord(1, data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				rs.addRecord(data, 0, data.length);
			}

			dos.close();
			baos.close();

		} catch (IOException io) {
			System.out.println("IOException: " + io);
			// Any IO or record store failure returns false. The finally block still closes the
			// store, ignoring close errors.
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException rsno) {
			} catch (RecordStoreException e) {
			}
		}

		return true;
	}

	/**
	 * On first run openRecordStore creates an empty store, and getRecord(1) throws
	 * InvalidRecordIDException, a RecordStoreException. The method then returns false and the
	 * constructor defaults stay. A truncated record fails with an IOException after the fields
	 * read so far have already been overwritten.
	 */
	public boolean loadSettings() {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("Settings", true);

			// Load application settings
			ByteArrayInputStream bais = new ByteArrayInputStream(rs
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);

			soundsOn = dis.readBoolean();
			optionAutoFire = dis.readBoolean();

			leftKeyCode = dis.readInt();
			rightKeyCode = dis.readInt();
			upKeyCode = dis.readInt();
			downKeyCode = dis.readInt();
			fireKeyCode = dis.readInt();
			altfireKeyCode = dis.readInt();
			specfireKeyCode = dis.readInt();

			altfireKeyCodeSec = dis.readInt();
			specfireKeyCodeSec = dis.readInt();

			userName = dis.readUTF();
			userPassword = dis.readUTF();

			dis.close();
			bais.close();
			rs.closeRecordStore();

		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException rsno) {
			} catch (RecordStoreException e) {
			}
		}

		return true;
	}

	/**
	 * Uses the same delete, recreate and add-as-record-1 sequence as saveSettings, with a 20-byte
	 * record.
	 */
	public boolean saveStats() {
		RecordStore rs = null;

		try {
			try {
				RecordStore.deleteRecordStore("Stats");
			} catch (RecordStoreNotFoundException e) {

			}

			// Save application stats
			rs = RecordStore.openRecordStore("Stats", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(highScore);
			dos.writeInt(highScoreLevel);
			dos.writeInt(statsTotalGamesPlayed);
			dos.writeLong(statsTotalTimePlayed);
			dos.flush();

			byte[] data = baos.toByteArray();

			try {
				rs.setRecord(1, data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				rs.addRecord(data, 0, data.length);
			}

			dos.close();
			baos.close();
		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException rsno) {
			} catch (RecordStoreException e) {
			}
		}

		return true;
	}

	/**
	 * Returns false with the fields left at zero when no stats record exists yet.
	 */
	public boolean loadStats() {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("Stats", true);

			// Load application stats
			ByteArrayInputStream bais = new ByteArrayInputStream(rs
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);

			highScore = dis.readInt();
			highScoreLevel = dis.readInt();
			statsTotalGamesPlayed = dis.readInt();
			statsTotalTimePlayed = dis.readLong();

			dis.close();
			bais.close();
			rs.closeRecordStore();

		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException rsno) {
			} catch (RecordStoreException e) {
			}
		}

		return true;
	}

	/**
	 * Same delete and recreate sequence as saveSettings. The record is 1 + 20 + 1 + 16 + 6 + 28 +
	 * 1 + 4 = 77 bytes: booleans and bytes take 1 byte, ints 4 and longs 8.
	 */
	public boolean saveSaveGame() {
		RecordStore rs = null;

		try {
			try {
				RecordStore.deleteRecordStore("SaveGame");
			} catch (RecordStoreNotFoundException e) {

			}

			rs = RecordStore.openRecordStore("SaveGame", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(baos);
			// saveGameValid is written first, so loadSaveGame reads it before anything else.
			dos.writeBoolean(saveGameValid);
			dos.writeInt(saveGameTotalTime);
			dos.writeInt(saveInvasionsDestroyed);
			dos.writeInt(saveNumLives);
			dos.writeInt(saveScore);
			dos.writeInt(saveAdrenalineScore);
			dos.writeBoolean(savePlayerHasShield);
			dos.writeLong(savePlayerShieldStartTime);
			dos.writeLong(savePlayerShieldDuration);
			dos.writeByte(savePlayerSpeedLevel);
			dos.writeByte(savePlayerFireLevel);
			dos.writeByte(savePlayerHasBonusWeapon);
			dos.writeByte(savePlayerAltWeapon);
			dos.writeByte(savePlayerAltWeaponAmmo);
			dos.writeByte(savePlayerSpecMissileType);
			dos.writeInt(saveCurrentLevel);
			dos.writeInt(saveStatsLivesCollected);
			dos.writeInt(saveStatsLivesLost);
			dos.writeInt(saveStatsEnemiesTotal);
			dos.writeInt(saveStatsEnemiesKilled);
			dos.writeInt(saveStatsPerfects);
			dos.writeInt(saveStatsSpecAchievements);
			dos.writeByte(saveLevelsFullAchievementCount);
			dos.writeInt(saveStatsTotalLevelsPlayed);
			dos.flush();

			byte[] data = baos.toByteArray();

			try {
				rs.setRecord(1, data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				rs.addRecord(data, 0, data.length);
			}

			dos.close();
			baos.close();

		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException rsno) {
			} catch (RecordStoreException e) {
			}
		}

		return true;
	}

	/**
	 * With no stored record, saveGameValid stays false from the constructor and Continue stays
	 * disabled. If reading fails after the first field, saveGameValid may already hold the stored
	 * value while later fields do not.
	 */
	public boolean loadSaveGame() {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("SaveGame", true);

			ByteArrayInputStream bais = new ByteArrayInputStream(rs
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);

			// Load save game
			saveGameValid = dis.readBoolean();
			saveGameTotalTime = dis.readInt();
			saveInvasionsDestroyed = dis.readInt();
			saveNumLives = dis.readInt();
			saveScore = dis.readInt();
			saveAdrenalineScore = dis.readInt();
			savePlayerHasShield = dis.readBoolean();
			savePlayerShieldStartTime = dis.readLong();
			savePlayerShieldDuration = dis.readLong();
			savePlayerSpeedLevel = dis.readByte();
			savePlayerFireLevel = dis.readByte();
			savePlayerHasBonusWeapon = dis.readByte();
			savePlayerAltWeapon = dis.readByte();
			savePlayerAltWeaponAmmo = dis.readByte();
			savePlayerSpecMissileType = dis.readByte();
			saveCurrentLevel = dis.readInt();
			saveStatsLivesCollected = dis.readInt();
			saveStatsLivesLost = dis.readInt();
			saveStatsEnemiesTotal = dis.readInt();
			saveStatsEnemiesKilled = dis.readInt();
			saveStatsPerfects = dis.readInt();
			saveStatsSpecAchievements = dis.readInt();
			saveLevelsFullAchievementCount = dis.readByte();
			saveStatsTotalLevelsPlayed = dis.readInt();

			dis.close();
			bais.close();
			rs.closeRecordStore();

		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException rsno) {
			} catch (RecordStoreException e) {
			}
		}

		return true;
	}

	/**
	 * The musicStarted guard makes repeated calls reuse the existing player instead of creating
	 * another.
	 */
	private void startMusic() {
		if (musicStarted) {
			return;
		}

		// Create the background music player
		try {
			musicPlayer = Manager.createPlayer(this.getClass()
					.getResourceAsStream("/m.mid"), "audio/midi");

			musicPlayer.prefetch();

			// A loop count of -1 makes the player repeat indefinitely.
			musicPlayer.setLoopCount(-1);
			// Set only after creation and prefetch succeed; a failure leaves it false, so the next
			// call tries again.
			musicStarted = true;
		} catch (Exception e) {

		}
	}

	/**
	 * Does nothing unless a player exists. The player is stopped and closed only while soundsOn is
	 * true, so callers that turn sounds off must call this first.
	 */
	private void stopMusic() {
		if (musicStarted == false)
			return;

		if (soundsOn) {
			try {
				// Stop playing
				musicPlayer.stop();
			} catch (Exception e) {
			}

			// Stop background music
			musicPlayer.close();
			// Cleared after close, so the next startMusic creates a new player.
			musicStarted = false;
		}
	}

	/**
	 * Creates the player if needed, then rewinds it so menu music always starts from the
	 * beginning.
	 */
	public void playMenuMusic() {
		if (!soundsOn) {
			return;
		}

		// Start music
		startMusic();

		try {
			// Start playing
			musicPlayer.setMediaTime(0);
			musicPlayer.start();
		} catch (Exception e) {
		}
	}

	/**
	 * stopMusic runs before soundsOn is cleared, because stopMusic closes the player only while
	 * soundsOn is true.
	 */
	public void toggleSounds() {
		if (soundsOn) {
			// Disable sounds
			stopMusic();
			soundsOn = false;
		} else {
			// Enable sounds
			soundsOn = true;
			playMenuMusic();
		}
	}

	/**
	 * Changes only the flag; the player is neither started nor stopped here.
	 */
	public void enableSound(boolean b) {
		soundsOn = b;
	}
}
