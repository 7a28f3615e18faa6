import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu canvas: the main menu and the other menu scenes (high score,
 * options, help, about, new high score and the enable sound question)
 */
public final class MainMenuScreen extends Canvas {

	/** Number of menus that can be created */
	private static final int MAX_MENUS = 2;

	/** Number of items a menu can hold */
	private static final int MAX_ITEMS = 8;

	/** Number of rows of the options scene */
	private static final int OPTION_ROWS = 12;

	/** Index of the first key row of the options scene */
	private static final int OPTION_FIRST_KEY = 2;

	/** Index of the Back row of the options scene */
	private static final int OPTION_BACK = 11;

	/** Labels of the options rows */
	private static final String[] OPTION_LABELS = { "Sound", "Auto fire",
			"Left", "Right", "Up", "Down", "Fire", "Alt fire", "Special",
			"Alt fire 2", "Special 2", "Back" };

	/** Background colour */
	private static final int COLOR_BACKGROUND = 0x000000;

	/** Colour of the bar behind the highlighted row */
	private static final int COLOR_BAR = 0x1E3C96;

	/** Colour of the line through disabled items */
	private static final int COLOR_DISABLED = 0xD03030;

	/** Margin around the text, in pixels */
	private static final int MARGIN = 4;

	/** Highlighted item of the active menu (-1: none) */
	public byte highlightedItem = -1;

	/** Message shown in the high score scene */
	public String highScoreMessage = "";

	/** Font used for all the text */
	private BitmapFont font;

	/** Menus, indexed by menu id: item labels, enabled flags, item count, style */
	private String[][] menuItems;
	private boolean[][] menuEnabled;
	private byte[] menuItemCount;
	private byte[] menuStyle;

	/** Menu position and size as fixed point fractions of the screen */
	private int[] menuFx, menuFy, menuFw, menuFh;

	/** Menu position and size in pixels */
	private int[] menuX, menuY, menuW, menuH;

	/** Menu shown in scene 0 */
	private byte activeMenu;

	/** Current scene */
	private byte activeScene;

	/** Screen size the layout was computed for */
	private int layoutWidth, layoutHeight;

	/** Highlighted row of the options scene */
	private int optionsCursor;

	/** Indicates that the options scene waits for a key to assign */
	private boolean waitingForKey;

	/** Current choice of the enable sound scene */
	private boolean soundChoiceYes = true;

	/**
	 * Takes the resources the scenes need
	 */
	public void init() {
		font = SpaceFalconCommander.getMIDlet().getDefaultBitmapFont();
	}

	/**
	 * Drops the resources and the menus
	 */
	public void freeResources() {
		font = null;
		menuItems = null;
		menuEnabled = null;
		menuItemCount = null;
		menuStyle = null;
		menuFx = menuFy = menuFw = menuFh = null;
		menuX = menuY = menuW = menuH = null;
	}

	/**
	 * Creates an empty menu with the given id
	 */
	public void createMenu(byte menu) {
		if (menuItems == null) {
			menuItems = new String[MAX_MENUS][];
			menuEnabled = new boolean[MAX_MENUS][];
			menuItemCount = new byte[MAX_MENUS];
			menuStyle = new byte[MAX_MENUS];
			menuFx = new int[MAX_MENUS];
			menuFy = new int[MAX_MENUS];
			menuFw = new int[MAX_MENUS];
			menuFh = new int[MAX_MENUS];
			menuX = new int[MAX_MENUS];
			menuY = new int[MAX_MENUS];
			menuW = new int[MAX_MENUS];
			menuH = new int[MAX_MENUS];
		}
		menuItems[menu] = new String[MAX_ITEMS];
		menuEnabled[menu] = new boolean[MAX_ITEMS];
		menuItemCount[menu] = 0;
	}

	/**
	 * Sets the style of a menu (0 = plain list)
	 */
	public void setMenuStyle(byte menu, byte style) {
		menuStyle[menu] = style;
	}

	/**
	 * Sets the position of a menu as fixed point fractions of the screen
	 */
	public void setMenuPosition(byte menu, int fx, int fy) {
		menuFx[menu] = fx;
		menuFy[menu] = fy;
	}

	/**
	 * Sets the size of a menu as fixed point fractions of the screen
	 */
	public void setMenuSize(byte menu, int fw, int fh) {
		menuFw[menu] = fw;
		menuFh[menu] = fh;
	}

	/**
	 * Sets the label of a menu item; the item is enabled
	 */
	public void setMenuItem(byte menu, byte index, String label) {
		menuItems[menu][index] = label;
		menuEnabled[menu][index] = true;
		if (index >= menuItemCount[menu]) {
			menuItemCount[menu] = (byte) (index + 1);
		}
	}

	/**
	 * Enables or disables a menu item
	 */
	public void setMenuItemEnabled(byte menu, byte index, boolean enabled) {
		menuEnabled[menu][index] = enabled && menuItems[menu][index] != null;
		if (!enabled && menu == activeMenu && index == highlightedItem) {
			fixHighlight();
		}
		repaint();
	}

	/**
	 * Shows the given menu (scene 0) and applies highlightedItem
	 */
	public void activateMenu(byte menu) {
		activeMenu = menu;
		setActiveScene((byte) 0);
		fixHighlight();
	}

	/**
	 * Computes the pixel position and size of the menus for the screen
	 */
	public void updateLayout() {
		layoutWidth = getWidth();
		layoutHeight = getHeight();
		if (menuItems == null) {
			return;
		}
		int sw = FixedMath.toFixed(layoutWidth);
		int sh = FixedMath.toFixed(layoutHeight);
		for (int m = 0; m < MAX_MENUS; m++) {
			if (menuItems[m] != null) {
				menuX[m] = FixedMath.toInt(FixedMath.mul(menuFx[m], sw));
				menuY[m] = FixedMath.toInt(FixedMath.mul(menuFy[m], sh));
				menuW[m] = FixedMath.toInt(FixedMath.mul(menuFw[m], sw));
				menuH[m] = FixedMath.toInt(FixedMath.mul(menuFh[m], sh));
			}
		}
		repaint();
	}

	/**
	 * Switches to a scene (0 menu, 1 high score, 2 options, 3 help, 4 about,
	 * 7 new high score, 9 enable sound)
	 */
	public void setActiveScene(byte scene) {
		activeScene = scene;
		optionsCursor = 0;
		waitingForKey = false;
		soundChoiceYes = true;
		repaint();
	}

	/**
	 * Makes highlightedItem an enabled item of the active menu (or -1)
	 */
	private void fixHighlight() {
		if (menuItems == null || menuItems[activeMenu] == null) {
			return;
		}
		boolean[] enabled = menuEnabled[activeMenu];
		if (highlightedItem >= 0 && highlightedItem < menuItemCount[activeMenu]
				&& enabled[highlightedItem]) {
			return;
		}
		highlightedItem = -1;
		for (int i = 0; i < menuItemCount[activeMenu]; i++) {
			if (enabled[i]) {
				highlightedItem = (byte) i;
				return;
			}
		}
	}

	/**
	 * Moves the highlight to the next enabled item (dir 1 down, -1 up),
	 * wrapping around at the ends
	 */
	private void moveHighlight(int dir) {
		int count = menuItemCount[activeMenu];
		int start = highlightedItem;
		if (start < 0) {
			start = (dir > 0) ? -1 : count;
		}
		for (int step = 1; step <= count; step++) {
			int i = ((start + dir * step) % count + count) % count;
			if (menuEnabled[activeMenu][i]) {
				highlightedItem = (byte) i;
				return;
			}
		}
	}

	/**
	 * Returns UP, DOWN, LEFT, RIGHT or FIRE for a key code (the MIDlet's key
	 * codes first, then the device game action), or 0
	 */
	private int getAction(int keyCode) {
		SpaceFalconCommander midlet = SpaceFalconCommander.getMIDlet();
		if (keyCode == midlet.upKeyCode) {
			return UP;
		} else if (keyCode == midlet.downKeyCode) {
			return DOWN;
		} else if (keyCode == midlet.leftKeyCode) {
			return LEFT;
		} else if (keyCode == midlet.rightKeyCode) {
			return RIGHT;
		} else if (keyCode == midlet.fireKeyCode) {
			return FIRE;
		}
		try {
			int action = getGameAction(keyCode);
			if (action == UP || action == DOWN || action == LEFT
					|| action == RIGHT || action == FIRE) {
				return action;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Handles a key press in the current scene
	 */
	protected void keyPressed(int keyCode) {
		if (font == null || menuItems == null) {
			return;
		}
		SpaceFalconCommander midlet = SpaceFalconCommander.getMIDlet();
		int action = getAction(keyCode);
		if (activeScene == 0) {
			if (menuItems[activeMenu] == null) {
				return;
			} else if (action == UP) {
				moveHighlight(-1);
			} else if (action == DOWN) {
				moveHighlight(1);
			} else if (action == FIRE && highlightedItem >= 0
					&& menuEnabled[activeMenu][highlightedItem]) {
				midlet.OnMenuItemAction(highlightedItem);
			}
		} else if (activeScene == 2) {
			keyOptions(keyCode, action);
		} else if (activeScene == 9) {
			if (action == FIRE) {
				midlet.enableSound(soundChoiceYes);
				if (soundChoiceYes) {
					midlet.playMenuMusic();
				}
				midlet.OnShowMainMenu();
			} else if (action != 0) {
				soundChoiceYes = !soundChoiceYes;
			}
		} else {
			midlet.OnShowMainMenu();
		}
		repaint();
	}

	/**
	 * Handles a key press in the options scene
	 */
	private void keyOptions(int keyCode, int action) {
		SpaceFalconCommander midlet = SpaceFalconCommander.getMIDlet();
		if (waitingForKey) {
			waitingForKey = false;
			if (keyCode == KEY_NUM0) {
				return;
			}
			int[] keys = readKeys();
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] == keyCode) {
					keys[i] = SpaceFalconCommander.UNASSIGNED_KEYCODE;
				}
			}
			keys[optionsCursor - OPTION_FIRST_KEY] = keyCode;
			writeKeys(keys);
		} else if (keyCode == KEY_NUM0) {
			leaveOptions();
		} else if (action == UP) {
			optionsCursor = (optionsCursor + OPTION_ROWS - 1) % OPTION_ROWS;
		} else if (action == DOWN) {
			optionsCursor = (optionsCursor + 1) % OPTION_ROWS;
		} else if (action == FIRE) {
			if (optionsCursor == 0) {
				midlet.toggleSounds();
			} else if (optionsCursor == 1) {
				midlet.optionAutoFire = !midlet.optionAutoFire;
			} else if (optionsCursor == OPTION_BACK) {
				leaveOptions();
			} else {
				waitingForKey = true;
			}
		}
	}

	/**
	 * Saves the settings and returns to the main menu
	 */
	private void leaveOptions() {
		SpaceFalconCommander midlet = SpaceFalconCommander.getMIDlet();
		midlet.saveSettings();
		midlet.OnShowMainMenu();
	}

	/**
	 * Returns the key codes of the nine actions (left, right, up, down, fire,
	 * alt fire, special, alt fire 2, special 2)
	 */
	private int[] readKeys() {
		SpaceFalconCommander m = SpaceFalconCommander.getMIDlet();
		return new int[] { m.leftKeyCode, m.rightKeyCode, m.upKeyCode,
				m.downKeyCode, m.fireKeyCode, m.altfireKeyCode,
				m.specfireKeyCode, m.altfireKeyCodeSec, m.specfireKeyCodeSec };
	}

	/**
	 * Stores the key codes of the nine actions (same order as readKeys)
	 */
	private void writeKeys(int[] k) {
		SpaceFalconCommander m = SpaceFalconCommander.getMIDlet();
		m.leftKeyCode = k[0];
		m.rightKeyCode = k[1];
		m.upKeyCode = k[2];
		m.downKeyCode = k[3];
		m.fireKeyCode = k[4];
		m.altfireKeyCode = k[5];
		m.specfireKeyCode = k[6];
		m.altfireKeyCodeSec = k[7];
		m.specfireKeyCodeSec = k[8];
	}

	/**
	 * Returns a printable (ASCII) name for a key code, "-" when unassigned
	 */
	private String keyName(int code) {
		if (code == SpaceFalconCommander.UNASSIGNED_KEYCODE) {
			return "-";
		}
		String name = null;
		try {
			name = getKeyName(code);
		} catch (Exception e) {
		}
		if (name == null || name.length() == 0) {
			return Integer.toString(code);
		}
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append((c >= 32 && c <= 126) ? c : '?');
		}
		return sb.toString();
	}

	/**
	 * Returns the help text with the current keys
	 */
	private String helpText() {
		SpaceFalconCommander m = SpaceFalconCommander.getMIDlet();
		return "Shoot the aliens and collect the pickups. Keys: left "
				+ keyName(m.leftKeyCode) + ", right " + keyName(m.rightKeyCode)
				+ ", up " + keyName(m.upKeyCode) + ", down "
				+ keyName(m.downKeyCode) + ", fire " + keyName(m.fireKeyCode)
				+ ", alt weapon " + keyName(m.altfireKeyCode) + " or "
				+ keyName(m.altfireKeyCodeSec) + ", special "
				+ keyName(m.specfireKeyCode) + " or "
				+ keyName(m.specfireKeyCodeSec) + ", menu 0. Pickups: shield, "
				+ "life, double, triple or quad fire, alt weapon (homing "
				+ "missile, laser, electro line), points, speed, side pods, "
				+ "mystery. 10 kills earn a special missile.";
	}

	/**
	 * Draws a text centred horizontally
	 */
	private void drawCentered(Graphics g, String s, int y) {
		font.drawText(g, s, (getWidth() - font.measureText(s)) / 2, y);
	}

	/**
	 * Draws the highlight bar
	 */
	private void drawBar(Graphics g, int x, int y, int w, int h) {
		g.setColor(COLOR_BAR);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Formats milliseconds as hours:minutes:seconds
	 */
	private static String formatTime(long millis) {
		long secs = millis / 1000;
		long min = (secs / 60) % 60;
		long sec = secs % 60;
		StringBuffer sb = new StringBuffer();
		sb.append(secs / 3600).append(':');
		sb.append(min < 10 ? "0" : "").append(min).append(':');
		sb.append(sec < 10 ? "0" : "").append(sec);
		return sb.toString();
	}

	/**
	 * Draws the current scene
	 */
	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		if (w != layoutWidth || h != layoutHeight) {
			updateLayout();
		}
		g.setClip(0, 0, w, h);
		g.setColor(COLOR_BACKGROUND);
		g.fillRect(0, 0, w, h);
		if (font == null || menuItems == null) {
			return;
		}
		SpaceFalconCommander m = SpaceFalconCommander.getMIDlet();
		int step = font.lineHeight + font.lineGap;
		int top = MARGIN * 2 + font.lineHeight + font.lineGap;
		int bottom = h - MARGIN - font.lineHeight;
		if (activeScene == 0) {
			paintMenu(g, step);
		} else if (activeScene == 1) {
			drawCentered(g, "HIGH SCORE", MARGIN);
			font.drawText(g, "Score: " + m.highScore, MARGIN, top);
			font.drawText(g, "Level: " + m.highScoreLevel, MARGIN, top + step);
			font.drawText(g, "Games played: " + m.statsTotalGamesPlayed,
					MARGIN, top + step * 2);
			font.drawText(g, "Time played: " + formatTime(m.statsTotalTimePlayed),
					MARGIN, top + step * 3);
			if (highScoreMessage != null) {
				font.drawWrappedText(g, highScoreMessage, MARGIN, top + step * 5,
						w - MARGIN);
			}
			drawCentered(g, "Press any key", bottom);
		} else if (activeScene == 2) {
			paintOptions(g, w, h, top);
		} else if (activeScene == 3) {
			drawCentered(g, "HELP", MARGIN);
			font.drawWrappedText(g, helpText(), MARGIN, top, w - MARGIN);
		} else if (activeScene == 4) {
			drawCentered(g, "SPACE FALCON", h / 4);
			drawCentered(g, "COMMANDER", h / 4 + step);
			drawCentered(g, "Version " + m.getAppProperty("MIDlet-Version"),
					h / 4 + step * 3);
			drawCentered(g, "Press any key", bottom);
		} else if (activeScene == 7) {
			drawCentered(g, "NEW HIGH SCORE", h / 4);
			drawCentered(g, "Score: " + m.highScore, h / 4 + step * 2);
			drawCentered(g, "Level: " + m.highScoreLevel, h / 4 + step * 3);
			drawCentered(g, "Press any key", bottom);
		} else if (activeScene == 9) {
			drawCentered(g, "Enable sound?", h / 3);
			int y = h / 3 + step * 2;
			drawBar(g, w / 4, (soundChoiceYes ? y : y + step) - 1, w / 2, step);
			drawCentered(g, "Yes", y);
			drawCentered(g, "No", y + step);
		}
	}

	/**
	 * Draws the active menu (scene 0)
	 */
	private void paintMenu(Graphics g, int step) {
		int h = getHeight();
		drawCentered(g, "SPACE FALCON", h / 8);
		drawCentered(g, "COMMANDER", h / 8 + step);
		int m = activeMenu;
		int count = menuItemCount[m];
		if (menuItems[m] == null || count == 0) {
			return;
		}
		int rowH = menuH[m] / count;
		for (int i = 0; i < count; i++) {
			String label = menuItems[m][i];
			if (label == null) {
				continue;
			}
			int y = menuY[m] + i * rowH;
			int ty = y + (rowH - font.lineHeight) / 2;
			int tw = font.measureText(label);
			int tx = menuX[m] + (menuW[m] - tw) / 2;
			if (i == highlightedItem) {
				drawBar(g, menuX[m], y + 1, menuW[m], rowH - 2);
			}
			font.drawText(g, label, tx, ty);
			if (!menuEnabled[m][i]) {
				g.setColor(COLOR_DISABLED);
				g.drawLine(tx - 2, ty + font.lineHeight / 2, tx + tw + 1,
						ty + font.lineHeight / 2);
			}
		}
	}

	/**
	 * Draws the options scene
	 */
	private void paintOptions(Graphics g, int w, int h, int top) {
		SpaceFalconCommander m = SpaceFalconCommander.getMIDlet();
		int rowH = font.lineHeight + 4;
		drawCentered(g, "OPTIONS", MARGIN);
		int visible = Math.max(1, (h - top) / rowH);
		int first = Math.max(0, optionsCursor - visible + 1);
		int[] keys = readKeys();
		int y = top;
		for (int i = first; i < OPTION_ROWS && y + rowH <= h; i++) {
			String value = null;
			if (i == 0) {
				value = m.soundsOn ? "On" : "Off";
			} else if (i == 1) {
				value = m.optionAutoFire ? "On" : "Off";
			} else if (i < OPTION_BACK) {
				value = (waitingForKey && i == optionsCursor) ? "?"
						: keyName(keys[i - OPTION_FIRST_KEY]);
			}
			if (i == optionsCursor) {
				drawBar(g, 0, y, w, rowH);
			}
			int ty = y + 2;
			font.drawText(g, OPTION_LABELS[i], MARGIN, ty);
			if (value != null) {
				int room = w - MARGIN * 3 - font.measureText(OPTION_LABELS[i]);
				while (value.length() > 1 && font.measureText(value) > room) {
					value = value.substring(0, value.length() - 1);
				}
				font.drawTextRightAligned(g, value, w - MARGIN, ty);
			}
			y += rowH;
		}
		if (waitingForKey && y + font.lineHeight + MARGIN <= h) {
			drawCentered(g, "Press a key (0 cancels)", h - MARGIN - font.lineHeight);
		}
	}
}
