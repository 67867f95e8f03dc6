/*
 * Runs the in-game pause menu as its own blocking loop: enter() resets the menu state, then
 * repeatedly polls keys, calls tick() and ends a frame until running becomes false. Each tick
 * first maps touches on the tab strip, then sends input to a handler chosen by menuState (-1 for
 * the tab strip, 1 bag, 2 skill tree, 3 tasks, 4 system), and finally repaints through
 * paintMenu(), which draws the page chosen by menuIndex. Fields such as cursor, subTab, selecting,
 * showingActions and confirming form a small state machine. Both the key handlers and the touch
 * checks inside the paint methods change that state. load() must run before enter() or paint(),
 * because it builds the widgets that release() later frees.
 */
package game.screen2;

import app.ui.Metrics;
import app.ui.ItemSlot;
import app.ui.MarqueeLabel;
import app.ui.ProgressBar;
import app.ui.ScrollList;
import app.ui.ScrollingText;
import app.ui.Toast;
import app.ui.UiPanels;
import engine.ui.text.render.label.Label;
import game.sprite.SpriteLayer;
import item.Bag;
import item.Equipment;
import item.Item;
import item.ShortcutItem;
import audio.Settings;
import quest.Goods;
import game.screen.BaseScreen;
import main.GameCanvas;
import main.GameData;
import main.Helper;
import main.Skill;
import main.Sound;
import main.Storage;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All menu state lives in instance fields, so a change made in one frame's input handling is what
 * the same frame's painting sees.
 */
public final class MenuScreen extends BaseScreen {
	/** 当前选中的选项卡 */
	public byte menuIndex;

	/** 当前进入的子菜单, -1:选项卡 */
	public byte menuState = -1;

	/** 图层 */
	private SpriteLayer spriteLayer;

	/** 三条进度条 */
	private ProgressBar[] gauges;

	/** 字体图片 */
	private Image[] fontImages;

	/** 属性数值 */
	private ItemSlot[] itemSlots;

	/** 消息栏 */
	private MarqueeLabel messageBox;

	/** 选项卡标题及选中状态 */
	private static String[] tabNames = { "属性", "背包", "技能树", "任务", "系统",
			"属性选中", "背包选中", "技能树选中", "任务选中", "系统选中" };

	/** 选项卡标题及选中状态 */
	private Label[] tabLabels;

	/** 角色名 */
	private Label titleLabel;

	/** 属性标题 */
	private static String[] statNames = { "等级", "攻击力", "智力", "暴击伤害", "运气",
			"声望值", "剩余技能点", "金币彩色" };

	/** 属性标题 */
	private Label[] statLabels;

	/** 道具类型 */
	private Label[] itemTypeLabels;

	/** 使用和销毁 */
	private Label[] useLabels;

	/** 销毁和取消 */
	private Label[] destroyLabels;

	/** 主线支线 */
	private Label[] taskLabels;

	/** 网格图片 */
	private Image gridImage;

	/** 数量预览 */
	private ItemSlot previewSlot;

	/** 任务描述文本框 */
	private ScrollingText taskDescBox;

	/** 技能描述文本框 */
	private ScrollingText descBox;

	/** 支线任务列表 */
	private ScrollList sideTaskList;

	/** 系统菜单列表 */
	private ScrollList systemMenu;

	/** 系统菜单列表项 */
	private String[] systemItems = { "查看大地图", "小地图 开", "读取游戏", "音乐 开",
			"返回主菜单" };

	/** 为false时退出菜单循环 */
	private boolean running = true;

	/** 背包每行显示格子数量 */
	private int gridColumns = 8;

	/** 背包页签, 0:道具, 1:装备, 2:特殊 */
	private byte subTab;

	/** 背包选中的物品 */
	byte cursor;

	/** 是否正在选中物品 */
	boolean selecting = false;

	/** 是否显示使用和销毁 */
	public boolean showingActions = false;

	/** 是否正在确认销毁 */
	private boolean confirming = false;

	/** 当前选中的菜单项, 0:使用, 1:销毁 */
	private byte actionIndex = 0;

	/** 要扔/用多少个 */
	int quantity;

	/** 技能小图标 */
	private Image[] skillIcons;

	/** 技能箭头 */
	private Image arrowImage;

	/** 技能未开启图标 */
	private Image lockImage;

	/** 技能树中选中的行和列 */
	private int skillRow, skillCol;

	/** 技能树滚动偏移 */
	private int scrollOffset = 0;

	/** 任务的类型, 0:主线, 1:支线 */
	private byte taskIndex = 0;

	/** 当前选中的列表项 */
	private byte selectedIndex = 0;

	/** 是否显示详细信息 */
	private boolean detailOpen;

	/** 当前列表有多少项 */
	private byte rowCount = 0;

	/** 当前所选系统菜单的项 */
	private byte systemIndex;

    /** 提示框 */
    private Toast toast;

    /**
     * Only hands the canvas to BaseScreen; no widget exists until load() runs.
     */
    public MenuScreen(GameCanvas canvas) {
        super(canvas);
    }

	 /**
	  * Builds the images, gauges, labels and lists that the rest of the class dereferences
	  * directly, so it has to run before enter(), tick() or paint().
	  */
	 public final void load() {
	     super.load();
        spriteLayer = new SpriteLayer((byte) 3, false, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
        // Frames are loaded for the player's role id, so the avatar matches the current character;
        // starting action 0 gives update() and paint() a current action and frame.
        spriteLayer.setFrames(Helper.loadSprite(game.getGame().getPlayer().getRoleId(), (byte) 0));
        spriteLayer.play(0, true);

        gauges = new ProgressBar[3];
        fontImages = new Image[3];
        try {
            // One background image is loaded once and shared by all three gauges; only the bar
            // image and the caption image differ per index.
            final Image proBgImage = Image.createImage("/GameUIRes/pro/probg.png");

            for (int i = 0; i < 3; i++) {
                // 进度条的字体和图片
                fontImages[i] = Image.createImage("/GameUIRes/pro/font" + i + ".png");
                final Image proImage = Image.createImage("/GameUIRes/pro/pro" + i + ".png");
                // Each gauge steps 10 pixels right and 15 down per index, e.g. index 2 sits at
                // (200, 138); the width comes from the background image so the bar and its frame
                // line up.
                gauges[i] = new ProgressBar(180 + i * 10, 108 + i * 15, proBgImage.getWidth(), 15);
                gauges[i].setBackground(proBgImage, -1);
                gauges[i].setImage(proImage);
            }

            gridImage = Image.createImage("/GameUIRes/grid.png");
        } catch (IOException e) {
        }

        // Ten number slots: 0 is level, 1 to 5 the five stats, 6 skill points, 7 gold, and 8 and 9
        // are filled by refreshStats(); all start with digit set 0 and are then changed where
        // needed.
        itemSlots = new ItemSlot[10];
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = new ItemSlot(0, 0, 0, 0);
            itemSlots[i].setDigitImage(UiPanels.getNumImage(0), (byte) 5);
        }
        // Level and gold use digit set 2 with a 6 argument instead of the default set 0 with 5;
        // slots 8 and 9 then switch to set 1.
        itemSlots[0].setDigitImage(UiPanels.getNumImage(2), (byte) 6); // 等级
        itemSlots[7].setDigitImage(UiPanels.getNumImage(2), (byte) 6); // 金币
        itemSlots[8].setDigitImage(UiPanels.getNumImage(1), (byte) 5);
        itemSlots[9].setDigitImage(UiPanels.getNumImage(1), (byte) 5);

		// The message strip is 151 pixels wide at (104, 244) and one text line high; it carries
		// either the player summary or the selected item's text.
		messageBox = new MarqueeLabel(104, 244, 151, Metrics.lineHeight);
        messageBox.setBackground(null, -1);

        // tabNames holds five tab titles followed by their five selected variants, so tabLabels[i
        // + 5] is the highlighted form of tab i; tick() and paintMenu() loop only over length / 2
        // for that reason.
        tabLabels = new Label[tabNames.length];
        for (int i = 0; i < tabLabels.length; i++) {
            tabLabels[i] = UiPanels.findMenuItem(tabNames[i]);
        }

        // This title label is drawn next to the level label and number in paintGauges().
        titleLabel = UiPanels.findMenuItem("黄帝");

        statLabels = new Label[statNames.length];
        for (int i = 0; i < statLabels.length; i++) {
            statLabels[i] = UiPanels.findMenuItem(statNames[i]);
        }

        itemTypeLabels = new Label[3];
        itemTypeLabels[0] = UiPanels.findMenuItem("道具");
        itemTypeLabels[1] = UiPanels.findMenuItem("装备");
        itemTypeLabels[2] = UiPanels.findMenuItem("特殊");

        useLabels = new Label[2];
        useLabels[0] = UiPanels.findMenuItem("使用");
        useLabels[1] = UiPanels.findMenuItem("销毁");

        // These two calls come after the gauges, slots and message box exist, because both write
        // into them.
        showPlayerInfo();
        refreshStats();

        destroyLabels = new Label[2];
        // The same destroy text is fetched again here so the confirmation bar can draw destroy and
        // cancel as a pair through drawColorButtons().
        destroyLabels[0] = UiPanels.findMenuItem("销毁");
        destroyLabels[1] = UiPanels.findMenuItem("取消");

        taskLabels = new Label[2];
        taskLabels[0] = UiPanels.findMenuItem("主线任务");
        taskLabels[1] = UiPanels.findMenuItem("支线任务");

        previewSlot = new ItemSlot(0, 0, 0, 0);
        // One preview slot is reused for every grid cell: paintBag() sets its value to that cell's
        // count right before painting it.
        previewSlot.setDigitImage(UiPanels.getNumImage(1), (byte) 5);

        taskDescBox = new ScrollingText(110, 222, 140, 35);
        taskDescBox.setAlignment(4, 16);
        taskDescBox.setText("");
        // The wrap width in characters is the pixel width divided by the character width; if
        // charWidth were 10, 140 / 10 would allow 14 characters per line.
        taskDescBox.setWrapMetrics((byte) (140 / Metrics.charWidth), Metrics.lineHeight);

        // Starts two lines high, but showSkillDescription() later moves and resizes this box
        // beside the selected skill.
        descBox = new ScrollingText(50, 180, 140, Metrics.lineHeight << 1);
        descBox.setAlignment(4, 16);
        descBox.setText("");
        descBox.setWrapMetrics((byte) (140 / Metrics.charWidth), Metrics.lineHeight);

        sideTaskList = new ScrollList(106, 136, 138, 82);
        sideTaskList.setStyle((byte) 3);
        sideTaskList.setRowStyle((byte) 3, 0xffffff, false);
        sideTaskList.setSelected((byte) 0);
        // The list is bound to the player's side-task array; countTasks() walks it up to the first
        // empty entry to set rowCount.
        sideTaskList.setGoods(game.getGame().getPlayer().getSideTasks());

        systemMenu = new ScrollList(120, 132, 120, 140);
        systemMenu.setStyle((byte) 5);
        systemMenu.setRowStyle((byte) 5, 0xffffff, false);
        systemMenu.setSelected((byte) 0);
        // The labels passed here are the same array that refreshSystemItems() later rewrites to
        // show the map and music toggles.
        systemMenu.setLabels(systemItems);

        // Loads the skill images and puts the tree selection on row 1, column 1 before any skill
        // page is shown.
        initSkillTree();

        toast = new Toast(60, 100, 240, 120);
	}

	 /**
	  * Releases the widgets that own resources and nulls the references load() created; after this
	  * the screen needs load() again before it can be entered or painted.
	  */
	 public final void release() {
	     super.release();
        spriteLayer.release();
        spriteLayer = null;

        // The fixed bound of 3 matches the sizes of fontImages and gauges set in load().
        for (int i = 0; i < 3; i++) {
            fontImages[i] = null;
            gauges[i].release();
            gauges[i] = null;
        }
        fontImages = null;
        gauges = null;

        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i].release();
            itemSlots[i] = null;
        }
        itemSlots = null;

        messageBox.release();
        messageBox = null;

        for (int i = 0; i < tabLabels.length; i++) {
            tabLabels[i] = null;
        }
        tabLabels = null;
        titleLabel = null;
        for (int i = 0; i < statLabels.length; i++) {
            statLabels[i] = null;
        }
        statLabels = null;
        for (int i = 0; i < itemTypeLabels.length; i++) {
            itemTypeLabels[i] = null;
        }
        itemTypeLabels = null;
        for (int i = 0; i < useLabels.length; i++) {
            useLabels[i] = null;
        }
        useLabels = null;
        for (int i = 0; i < destroyLabels.length; i++) {
            destroyLabels[i] = null;
        }
        destroyLabels = null;
        for (int i = 0; i < taskLabels.length; i++) {
            taskLabels[i] = null;
        }
        taskLabels = null;

        previewSlot.release();
        previewSlot = null;

        gridImage = null;

        taskDescBox.release();
        taskDescBox = null;

        sideTaskList.release();
        sideTaskList = null;

        systemMenu.release();
        systemMenu = null;

        descBox.release();
        descBox = null;

        for (int i = 0; i < skillIcons.length; i++) {
            skillIcons[i] = null;
        }
        skillIcons = null;

        arrowImage = null;
        lockImage = null;

        toast.release();
        toast = null;
	 }

	/** 菜单入口 */
	public final void enter() {
        // Every entry starts on the stats tab with no submenu, no bag selection and the first
        // system item, whatever state the previous visit ended in.
        running = true;
        menuState = -1;
        menuIndex = 0;
        subTab = 0;
        selecting = false;
        subTab = 0;
        cursor = 0;
        selecting = false;
        showingActions = false;
        actionIndex = 0;
        systemIndex = 0;

        // The toggle labels are rebuilt on entry because map visibility or music may have changed
        // since the last visit.
        refreshSystemItems();
        systemMenu.setFocused(false);

        // The world is drawn under the panel every frame by paintMenu(), so the map is brought
        // back to the player first.
        game.getGame().getMap().followPlayer();
        refreshStats();
        messageBox.setText("");

		// Per frame: take the elapsed time, read keys, run tick(), then end the frame; the loop
		// exits once the back key at the top level, handleSystemInput() or stop() clears running.
		while (running) {
		    final int delta = beginFrame();

			game.pollKeys();

			tick(graphics, delta);

            endFrame();
		}

        // Runs only after the loop ends, whichever path ended it.
        resetView();
	}

	/**
	 * One menu frame: tab touches first, then the handler for the current menuState, then painting
	 * unless this frame closed the menu.
	 */
	public final void tick(Graphics g, int delta) {
		// Tab hit boxes start at x 103, are 26 pixels wide except the third at 46, and have a
		// 1-pixel gap, so tab 3 starts at 103 + 27 + 27 + 47 = 204; paintMenu() draws the tabs
		// with the same numbers.
		int tabW = 0, tabX = 76 + 27, tabY = 84;

		// 根据触摸发生位置确定所选菜单
		for (int i = 0; i < tabLabels.length / 2; i++) {
            tabW = (i == 2) ? 46 : 26;
            if (isTouchIn(tabX, tabY, tabW, 20)) {
                menuIndex = (byte) i;
                // A touched tab opens at once from any state; openSelectedTab() also resets the
                // bag and system state.
                openSelectedTab();
            }

			tabX += tabW + 1;
		}

		// 根据选项来跳转到相应界面
		switch (menuState) {
		case -1: // 主菜单
			// At the top level, confirm opens the highlighted tab, back ends the menu, and left
			// and right cycle menuIndex through 0 to 4 with wrap, e.g. left from 0 goes to 4.
			if (GameCanvas.isKeyPressed(262657) || isOkPressed()) { // 确定
				openSelectedTab();
			} else if (GameCanvas.isKeyPressed(2) || isBackPressed()) { // 返回
				running = false; // 退出菜单
			} else if (GameCanvas.isKeyPressed(65792)) { // 左
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 4;
				}
                // On the bag tab the strip is cleared so item text can use it later; every other
                // tab shows the player summary.
                if (menuIndex == 1) {
                    setMessage("");
                } else {
                    showPlayerInfo();
                }
            } else if (GameCanvas.isKeyPressed(132096)) { // 右
				menuIndex++;
				if (menuIndex > 4) {
					menuIndex = 0;
				}
                if (menuIndex == 1) {
                    setMessage("");
                } else {
                    showPlayerInfo();
                }
            }
			break;
		case 1: // 背包
            // The bag uses three nested levels: selecting a cell, then the use/destroy box
            // (showingActions), then the destroy confirmation (confirming); input goes only to the
            // innermost open level.
            if (selecting) {
				if (showingActions) {
					// 道具的 使用和销毁
					if (confirming) { // 确认是否销毁
                        // Destroy is confirmed by the confirm key or a touch on the left button
                        // area at (124, 172), which lines up with the first button drawn by
                        // paintBag().
                        if (GameCanvas.isKeyPressed(262657) || isOkPressed()
								|| isTouchIn(124, 172, 40, 20)) {
							Item item = getItem(cursor);

							// With quantity 0 the confirmation does nothing and stays open, so the
							// player must first raise the count with left, right or the touch
							// controls.
							if (quantity > 0) {
								// Both outcomes close the confirmation and the action box and
								// reset quantity before the blocking toast, so the bag is back in
								// plain selection once it is dismissed.
								if (item.canDestroy()) {
									destroySelected();

									confirming = false;
									quantity = 0;
									showingActions = false;

                                    showToast("销毁成功！");
                                } else {
									confirming = false;
									quantity = 0;
									showingActions = false;

                                    showToast("此物品无法销毁！");
                                }
                            }
						} else if (GameCanvas.isKeyPressed(2) || isBackPressed()
								|| isTouchIn(204, 172, 40, 20)) {
							// Cancel closes only the confirmation; showingActions stays true, so
							// the use/destroy box is shown again.
							confirming = false;
							quantity = 0;
                        } else {
                            // Any other input goes to the quantity control; keys and touches that
                            // adjustQuantity() does not recognise are ignored.
                            adjustQuantity();
                        }
                    } else {
                        // In the action box, confirm either uses the item at once or opens the
                        // destroy confirmation, depending on actionIndex; an empty cell does
                        // nothing.
                        if (GameCanvas.isKeyPressed(262657) || isOkPressed()) {
                            Item item = getItem(cursor);

                            if (item != null) {
                                if (actionIndex == 0) { // 使用
                                    useSelected();
                                } else if (actionIndex == 1) { // 销毁
                                    confirming = true;
                                }
                            }
                        } else if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
                            showingActions = false;
                        } else if (GameCanvas.isKeyPressed(16448)) { // 上
                            // actionIndex only ever holds 0 (use) or 1 (destroy), so up and down
                            // both wrap, e.g. up from 0 goes to 1.
                            actionIndex--;
                            if (actionIndex < 0) {
                                actionIndex = 1;
                            }
                        } else if (GameCanvas.isKeyPressed(36864)) { // 下
                            actionIndex++;
                            if (actionIndex > 1) {
                                actionIndex = 0;
                            }
                        }
					}
                } else if (GameCanvas.isKeyPressed(262657) || isOkPressed()) {
                    // Confirm on a filled cell opens the action box; on an empty cell nothing
                    // happens.
                    Item item = getItem(cursor);

                    if (item != null) {
                        showingActions = true;
                    }
                } else if (GameCanvas.isKeyPressed(2048) || GameData.isShortcutTapped(0)) { // 7键
                    // Only ShortcutItem instances can be bound, and only after the blocking
                    // confirm dialog; slot 0 is the 7 key, and the next branch binds slot 1 to the
                    // 9 key.
                    final Item item = getItem(cursor);
                    if (item != null && item instanceof ShortcutItem) {
                        if (confirm("是否将" + item.getName() + "的快捷键设定为7键？")) {
                            game.getGame().getPlayer().setItemShortcut((ShortcutItem) item, 0);
                        }
                    }
                } else if (GameCanvas.isKeyPressed(8192) || GameData.isShortcutTapped(1)) { // 9键
                    final Item item = getItem(cursor);
                    if (item != null && item instanceof ShortcutItem) {
                        if (confirm("是否将" + item.getName() + "的快捷键设定为9键？")) {
                            game.getGame().getPlayer().setItemShortcut((ShortcutItem) item, 1);
                        }
                    }
                } else if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
					// Leaving cell selection goes back to switching sub-tabs; on the equipment tab
					// the strip shows the equipped item instead of staying empty.
					selecting = false;
                    setMessage("");
                    showEquipped();
                } else {
                    // Any other key goes to moveCursor(), which ignores keys it does not handle.
                    moveCursor();
                }
			} else {
				if (GameCanvas.isKeyPressed(262657) || isOkPressed()) {
					// Entering selection always starts at cell 0 and shows that cell's text.
					selecting = true;
					cursor = 0;
                    showSelectedInfo();
                } else if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
					// Back returns to the tab strip but keeps subTab, so the bag page still draws
					// the same sub-tab underneath.
					menuState = -1;
					setMessage("");
                } else {
                    // Before a cell is selected, left and right switch between the items,
                    // equipment and special sub-tabs.
                    switchSubTab();
                }
            }
            break;
        case 2: // 技能树
            handleSkillInput();
            break;
        case 3: // 任务
            handleTaskInput();
            break;
        case 4: // 系统
            // handleSystemInput() returns false after a save is loaded or a return to the main
            // menu is confirmed, and that value ends the menu loop.
            running = handleSystemInput(); // 返回false时退出菜单
            break;
        }

		// Skipping the paint on the frame that closes the menu keeps this frame from drawing the
		// panel again before the loop exits.
		if (running) {
			paintMenu(g, delta);
        }
	}

	public final void paint(Graphics g) {
		// A zero delta keeps the avatar and message animations from advancing during an external
		// repaint.
		paintMenu(g, 0);
	}

	/** 进入当前选中的选项卡 */
	private void openSelectedTab() {
		// The stats tab has no submenu, so choosing it goes back to the top level. Any other tab
		// resets bag, system and task state before entering.
		if (menuIndex == 0) { // 属性页没有子菜单
			menuState = -1;
		} else {
			// menuState takes the tab index, so tabs 1 to 4 map directly onto the cases handled in
			// tick().
			menuState = menuIndex;
			resetBag();
			systemIndex = 0;
			refreshSystemItems();
			systemMenu.setFocused(false);
			refreshStats();
			messageBox.setText("");
			// rowCount must match the current task type before the task page can take input.
			countTasks();
        }

		if (menuState == 2) {
			// The skill page draws descBox whenever menuState is 2, so the box is filled for the
			// current selection before the first paint.
			showSkillDescription();
		}
		if (menuState == 4) {
			refreshSystemItems();
			// The system list is focused only while its page is active, and the back handler
			// clears the focus again.
			systemMenu.setFocused(true);
		}
  	}

	private void paintMenu(Graphics g, int delta) {
		// The world and HUD are drawn beneath the panel every frame, so the menu sits over a live
		// view of the game.
		game.getGame().drawWorld();
		game.getGame().drawHud(delta);
		UiPanels.drawFramedBox(g, 92, 76, 176, 208, (byte) 0);

		int tabW = 0, tabX = 92, tabY = 84;

		// 92 + 11 gives 103, the same start x that tick() uses for the tab hit boxes.
		tabX += 11;
		g.setColor(0x020B19);
		g.fillRect(100, 83, 160, 20);
		// 将当前所选菜单高亮
		for (int i = 0; i < tabLabels.length / 2; i++) {
			boolean selected = false;
			if (i == menuIndex) {
				selected = true;
			}
            tabW = (i == 2) ? 46 : 26;
            UiPanels.drawButton(g, (byte) 1, (byte) 1, tabW, tabX, tabY, selected,
                    tabLabels[i + (selected ? 5 : 0)], 1);
            tabX += tabW + 1;
        }

		// 根据当前所选菜单跳转不同界面
		switch (menuIndex) {
		case 0: // 属性
            // The stats page shows the avatar, gauges, a three-by-two grid of stats, the message
            // strip and gold.
            updateAvatar(delta);
			paintAvatar(g, 124, 132);
            paintGauges(g);

			g.setClip(0, 0, 360, 360);
			for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    final int x = (103 + j * 82), y = 178 + i * 23;
                    // (i << 1) + j + 1 walks labels and slots 1 to 6 row by row, e.g. row 2,
                    // column 1 uses index 6 (skill points) at (185, 224).
                    UiPanels.drawButton(g, (byte) 0, (byte) 0, 72, x, y, false, statLabels[(i << 1) + j + 1], 4);
                    // The value is right-aligned 3 pixels inside the 72-pixel button, so its x
                    // depends on the slot's current width.
                    final int slotX = x + 72 - itemSlots[(i << 1) + j + 1].getWidth() - 3;
                    itemSlots[(i << 1) + j + 1].paint(g, slotX, y + 3);
                    // The full 360 by 360 clip is set again before the next button is drawn.
                    g.setClip(0, 0, 360, 360);
                }
			}
			updateMessage(delta);
			paintMessage(g);

            paintGold(g);
            break;
        case 1: // 背包
            updateAvatar(delta);
            paintAvatar(g, 124, 132);
            paintGauges(g);
            updateMessage(delta);
            paintMessage(g);

            paintGold(g);

			// Mode 0 is the bag itself: sub-tabs are touchable, and a second tap on a cell opens
			// the action box.
			paintBag(g, true, 0);

            break;
        case 2: // 技能树
            // Rows past 5 shift the tree up by 30 pixels per row, e.g. skillRow 7 gives -60, so
            // row 7 is drawn at 111 + 180 - 60 = 231, inside the 111 to 254 view.
            int skillTreeOffset = 0;
            if (skillRow > 5) {
                skillTreeOffset = -(skillRow - 5) * 30;
            }

            // Tree drawing is clipped to the 156 by 143 viewport at (112, 111).
            g.setClip(112, 111, 156, 143);
            final Skill[] skills = game.getGame().getPlayer().getSkills();
            for (int i = 0; i < skills.length; i++) {
                // Rows and columns are 1-based, with columns 20 pixels apart and rows 30 pixels
                // apart; scrollOffset comes from touch drags in handleSkillInput().
                int x = 112 + (skills[i].getColumn() - 1) * 20;
                int y = 111 + (skills[i].getRow() - 1) * 30 + skillTreeOffset + scrollOffset;

                // Only icons whose top edge falls inside the viewport are drawn, together with
                // their lock mark, level number and links.
                if (y >= 111 && y < 254) {
                    g.drawImage(skillIcons[i], x, y, 0);
                    if (!skills[i].isOpen()) {
                        g.drawImage(lockImage, x + 1, y + 1, 0);
                    }
                    UiPanels.drawNumberSprite(g, x + 12, y + 10, skills[i].getLevel(), 1);

                    // The viewport clip is set again before the links are drawn.
                    g.setClip(112, 111, 156, 143);
                    g.setColor(0xC8D2BC);
                    paintSkillLinks(g, skills[i], 112, 111, 20, 30, skillTreeOffset + scrollOffset);
                }

                if (x <= 268 && y <= 254 && x >= 112 && y >= 111) {
                    // A first tap selects a skill and enters the tree state; a second tap on the
                    // skill that is already selected spends a point on it through upgradeSkill().
                    if (isTouchIn(x, y, 20, 30)) {
                        if (menuState == 2) { // 再次点击
                            Skill skill = findSkill(skillRow, skillCol);
                            if (skill == skills[i]) {
                                upgradeSkill();
                            }
                        }
                        menuState = 2;
                        skillRow = skills[i].getRow();
                        skillCol = skills[i].getColumn();
                        showSkillDescription();
                    }
                }
            }

            // The selected skill gets two nested outlines, 17 and 19 pixels square, and its links
            // are drawn again on top of the others.
            if (menuState == 2) {
                g.setColor(0x6AFAFF);
                g.drawRect(112 + (skillCol - 1) * 20, 111 + (skillRow - 1) * 30 + skillTreeOffset + scrollOffset, 17, 17);
                g.drawRect(112 + (skillCol - 1) * 20 - 1, 111 + (skillRow - 1) * 30 + skillTreeOffset - 1 + scrollOffset, 19, 19);
                paintSkillLinks(g, findSkill(skillRow, skillCol), 112, 111, 20, 30, skillTreeOffset + scrollOffset);
            }
            g.setClip(0, 0, 360, 360);
            // The skill-point label and number sit below the tree, with the value right-aligned to
            // x 255.
            UiPanels.drawButton(g, (byte) 0, (byte) 0, 72, 110 + 76, 259, false, statLabels[6], 4);
            itemSlots[6].paint(g, 258 - itemSlots[6].getWidth() - 3, 262);

            if (menuState == 2) {
                // The description frame reaches 10 pixels beyond descBox on every side, and the
                // box scrolls once per painted frame.
                UiPanels.drawFramedBox(g, descBox.getX() - 10, descBox.getY() - 10, descBox.getWidth() + 20, descBox.getHeight() + 20, (byte) 1);
                descBox.scrollTick();
                descBox.paint(g);
            }
            break;
		case 3: // 任务
			UiPanels.drawMainFrame(g);

			int sy = 0, sx = 0;
			for (int i = 0; i < 2; i++) {
				// The main and side buttons sit 60 pixels apart at x 121 and 181; the selection
				// outline appears only while the task page has input.
				sx = 121 + i * 60;
				sy = 112;
				boolean selected = false;
				if (taskIndex == i && menuState == 3) {
					selected = true;
				}
                UiPanels.drawButton(g, (byte) 1, (byte) 0, 58, sx, sy, false, taskLabels[i], 1);

				if (selected) {
                    UiPanels.drawBorderLines(g, sx, sy, 57, 14);
                }

				// Touching a type button switches the list, enters the task state and recounts
				// rows, just as left and right do.
				if (isTouchIn(sx, sy, 57, 14)) {
					taskIndex = (byte) i;
					menuState = 3;
					countTasks();

					UiPanels.resetScroll();
				}
			}

			// 绘制滚动条
			UiPanels.drawScrollBar(g, 244, 132, 82, selectedIndex, rowCount);

			// Task state 1 is shown as in progress and 2 as completed; any other state or no task
			// leaves the status text empty.
			if (taskIndex == 0) { // 主线任务
				Goods task = game.getGame().getPlayer().getMainTask(); // 当前主线任务

				String taskName = "";
				String taskStatus = "";
				if (task != null) {
					taskName = task.getName();
					if (task.getState() == 1) { // 进行中
						taskStatus = "进行中";
					} else if (task.getState() == 2) { // 已完成
						taskStatus = "已完成";
					}
				}

                UiPanels.drawLabelValue(g, (byte) 1, (byte) 0, 137, 106, 136, detailOpen, taskName, taskStatus, 0xffffff);
            } else { // 支线任务(使用滚动list)
				if (detailOpen) {
					// While the detail is open, the list's selection is forced to selectedIndex
					// every frame, so the highlight follows up and down in handleTaskInput().
					sideTaskList.setSelected(selectedIndex); // 强制选中当前支线任务
					sideTaskList.setFocused(true);
				} else {
					sideTaskList.setFocused(false);
				}

				sideTaskList.paint(g);
			}

			// 绘制详细任务信息
			if (detailOpen) {
				// The description box is filled by showTaskDetail() and drawn only while the
				// detail is open.
				taskDescBox.paint(g);
			}

			g.setClip(0, 0, 360, 360);

			paintGold(g);

			break;
		case 4: // 系统
			// The system page draws only the list; its selection and focus are kept by
			// handleSystemInput() and openSelectedTab().
			systemMenu.paint(g);
			break;
		}

		// The bottom colour buttons are drawn last so they sit above whichever page was drawn.
		UiPanels.drawColorButtons(g, 1, 360, 358, UiPanels.colorButtons);
    }

	/** 更新属性值 */
	public final void refreshStats() {
		// Copies the player's current values into the gauges and number slots; it is called again
		// after anything that can change them, such as using an item, spending a skill point or
		// loading a save.
		GameData t = game.getGame().getPlayer();

		gauges[0].setMax(t.getMaxHp());
		gauges[0].setProgress(t.getHp());
		gauges[1].setMax(t.getMaxMp());
		gauges[1].setProgress(t.getMp());
		gauges[2].setMax(t.getMaxExp());
		gauges[2].setProgress(t.getExp());

		itemSlots[0].setValue(t.getLevel());
		itemSlots[1].setValue(t.getAttack());
		itemSlots[2].setValue(t.getIntelligence());
		itemSlots[3].setValue(t.getCritDamage());
		itemSlots[4].setValue(t.getLuck());
		itemSlots[5].setValue(t.getReputation()); // 声望值
		itemSlots[6].setValue(t.getSkillPoints());
		itemSlots[7].setValue(t.getGold());
		itemSlots[8].setValue(t.getHp());
		itemSlots[9].setValue(t.getMaxMp());
	}

	private void paintAvatar(final Graphics g, final int x, final int y) {
		final GameData t = game.getGame().getPlayer();
		// The avatar frame is picked by the sprite layer's current action and frame and drawn at
		// (124, 164), then the layer itself is painted at the same point.
		t.getAvatar().getFrame(spriteLayer.getAction(), spriteLayer.getFrame()).paint(g,
                124,
				164, (byte) 2);
        spriteLayer.paint(g, 124, 164);
    }

	/** 更新角色动画 */
	public final void updateAvatar(int delta) {
        spriteLayer.update(delta);
	}

	private void showPlayerInfo() {
		// The top-level strip shows the player's own text form as a summary.
		setMessage(game.getGame().getPlayer().toString());
    }

	private void paintGauges(final Graphics g) {
		for (int i = 0; i < 3; i++) {
			gauges[i].paint(g);
            // Each caption is anchored by its top-right corner 2 pixels inside the bar's left
            // edge, so it sits just to the left of the bar.
            g.drawImage(fontImages[i], gauges[i].getX() + 2,
					gauges[i].getY(), Graphics.TOP | Graphics.RIGHT);
		}

		// Title, level label and level number are laid out left to right from x 190, each advanced
		// by the previous width plus a 1-pixel gap.
		int labelX = 114 + 76, labelY = 152, labelGap = 1;
		titleLabel.paint(g, labelX, labelY, (byte) 0);
		labelX += titleLabel.getWidth() + labelGap;
		statLabels[0].paint(g, labelX, labelY, (byte) 0);
		labelX += statLabels[0].getWidth() + labelGap;
		itemSlots[0].paint(g, labelX + 1, labelY + 3);
    }

	/** 设置面板消息文本 */
	public final void setMessage(String text) {
        messageBox.setText(text);
    }

	/** 绘制面板消息 */
	public final void paintMessage(Graphics g) {
		g.setClip(0, 0, 360, 360);
        messageBox.paint(g);
    }

	/** 滚动面板消息 */
	public final void updateMessage(int delta) {
        messageBox.tick(delta);
    }

	/** 绘制金币 */
	public final void paintGold(final Graphics g) {
        // Gold is read fresh on every call, so the value is current even on pages that do not call
        // refreshStats().
        itemSlots[7].setValue(GameScreen.getInstance().getPlayer().getGold());
        g.setClip(0, 0, 360, 360);
		// The gold label is right-aligned to x 175 and the value starts at x 180.
		statLabels[7].paint(g, 175 - statLabels[7].getWidth(), 264, (byte) 0);
		itemSlots[7].paint(g, 180, 267);
	}

	/** 绘制背包 */
	public final void paintBag(Graphics g, boolean hasSubTab, int mode) {
		// Draws the bag grid for several callers: mode 0 is the bag, 1 the shop, 2 storage and 3
		// gem inlay; it also handles touches on sub-tabs and cells, so painting changes selection
		// state.
		g.setClip(0, 0, 360, 360);

		if (hasSubTab) {
			int subTabX = 129;
			int subTabY = 163 + 14 - 5;
			for (int i = 0; i < 3; i++) {
				boolean selected = false;
				if (subTab == i && menuState == 1) {
					selected = true;
				}
                UiPanels.drawButton(g, (byte) 1, (byte) 0, 33, subTabX, subTabY, selected,
						itemTypeLabels[i], 1);

                if (!showingActions) { // 不在显示销毁时才能选择页签
					// && binds tighter than ||, so this reads mode 0, or mode 1 with the shop in
					// mode 6; other modes cannot switch sub-tabs by touch.
					if (mode == 0 || mode == 1
							&& GameScreen.getInstance().getShopScreen().mode == 6) {
                        if (isTouchIn(subTabX, subTabY, 33, 18)) {
                            subTab = (byte) i;
                        }
                    }
                }
                subTabX += 34;
            }
        }

		int ix, iy;

		int startX, startY = 192;
		// The bag always holds 24 cells, so with 8 columns the grid has 3 rows, each cell p = row
		// * 8 + column.
		int row = 24 / gridColumns; // 背包固定24格

		int xsize = gridImage.getWidth() + 1;
		int ysize = gridImage.getHeight() + 1;

		// The grid is centred on the 360-pixel width; with a 20-pixel cell image, xsize is 21 and
		// startX is (360 - 168) / 2 = 96.
		startX = (360 - xsize * gridColumns) / 2;
		int itemOffsetX = 0, itemOffsetY = 0; // 在格子里显示的道具的偏移
		itemOffsetX = gridImage.getWidth() / 2 + 1;
		itemOffsetY = gridImage.getHeight() / 2 + 1;
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < gridColumns; j++) {
				ix = startX + j * xsize;
				iy = startY + i * ysize;
				g.drawImage(gridImage, ix, iy, 20);

				int p = i * gridColumns + j; // 物品存在道具栏的位置
				g.setClip(0, 0, 360, 360);

				if (selecting && cursor == p) {
					// 高亮显示选中的格子
                    if ((mode == 3 && GameScreen.getInstance().getGemInlay().getState() == 2) || mode != 3) {
						g.setColor(0xFFFFFF);
						g.drawRect(ix, iy, xsize - 2, ysize - 2);
                    }
                }

				Item item = getItem(p);
				if (item != null) {
					g.setClip(0, 0, 360, 360);
                    item.paint(g, ix + itemOffsetX, iy + itemOffsetY);

                    final int count = getCount(p);
                    // Each filled cell shows its count in the bottom-right corner; equipment
                    // always counts 1, as getCount() returns.
                    previewSlot.setValue(count);
                    previewSlot.paint(g, ix + xsize - previewSlot.getWidth() - 2, iy + ysize - previewSlot.getHeight() - 2);
				}

                // Cell touches are ignored while the action box is open; in every mode a first tap
                // only moves the cursor, and a second tap on the same cell runs that mode's
                // action.
                if (!showingActions && isTouchIn(ix, iy, xsize - 2, ysize - 2)) { // 是否单击了格子
					if (mode == 0) { // 物品
						if (selecting) {
							if (cursor == p) { // 重复点击，弹出使用/销毁动作框
								if ((item = getItem(cursor)) != null) {
									showingActions = true;
								}
                            } else {
								showingActions = false;
							}
                        }
						selecting = true;
                        cursor = (byte) p;
                    } else if (mode == 1) { // 商店
						if (selecting) {
							if (cursor == p) { // 是否重复点击
								GameScreen.getInstance().getShopScreen().startSell();
							}
                        }
						selecting = true;
                        cursor = (byte) p;
                    } else if (mode == 2) { // 仓库
						if (selecting) {
							if (cursor == p) { // 是否重复点击
								GameScreen.getInstance().getGemInlay().pickWeapon();
							}
                        }
						selecting = true;
                        cursor = (byte) p;
                    } else if (mode == 3
							&& GameScreen.getInstance().getGemInlay().getState() == 2) {
						if (selecting) {
							if (cursor == p) { // 是否重复点击
								GameScreen.getInstance().getGemInlay().inlay();
							}
                        }
						selecting = true;
                        cursor = (byte) p;
                    }
				}
            }
        }

        // 动作框显示的选项
        if (showingActions) {
            // The action box is 54 by 50 at (153, 180), with the use and destroy buttons 18 pixels
            // apart.
            final int actionsX = 96 + 57, actionsY = 120 + 60;
            UiPanels.drawFramedBox(g, actionsX, actionsY, 54, 50, (byte) 1);

            for (int i = 0; i < useLabels.length; i++) {
                UiPanels.drawButton(g, (byte) 1, (byte) 1, 46, actionsX + 4, actionsY + 7 + i * 18,
                        actionIndex == i ? true : false, useLabels[i], 1);
                // Touching use runs it at once; touching destroy only opens the confirmation, and
                // both buttons ignore touches once it is open.
                if (!confirming) {
                    if (isTouchIn(actionsX + 4, actionsY + 7 + i * 18, 46, 18)) {
                        if (i == 0) {
                            actionIndex = (byte) i;
                            useSelected();
                        } else {
                            actionIndex = (byte) i;
                            confirming = true;
                        }
                    }
                }
            }
        }

        // 在动作框中选择了销毁
        if (confirming) {
            // The confirmation shows the selected item's name and the quantity control, whose
            // minus and plus areas match the touch boxes in adjustQuantity().
            g.setClip(0, 0, 360, 360);
            UiPanels.drawTitleBar(g, 120, 90, 120);
            UiPanels.drawColorButtons(g, 124, 192, 112, destroyLabels);

            // 显示对应选中物品的名称
			UiPanels.drawRightAlignedText(g, 86, 137, 105, false, getItem(cursor).getName(), 1,
					0xFFFFFF);

			// 显示扔多少个
            UiPanels.drawAddControl(g, 137, 135, quantity);
        }
    }

	/** 设置selecting的状态 */
	public final void setSelecting(boolean isSelecting) {
		selecting = isSelecting;
    }

	/** 用键盘移动背包光标 */
	public final void moveCursor() {
		// Left and right wrap within the current row and up and down wrap across the 24 cells:
		// left from 8 goes to 15, right from 15 to 8, up from 3 to 19, and down from 20 to 4.
		if (GameCanvas.isKeyPressed(65792)) { // 左
			if (cursor % gridColumns == 0) { // 在行首左移，转到行尾
				cursor += gridColumns;
			}
			cursor--;
		} else if (GameCanvas.isKeyPressed(132096)) { // 右
			cursor++;
			if (cursor % gridColumns == 0) { // 在行尾右移，转到行首
				cursor -= gridColumns;
			}

			showSelectedInfo();
			return;
        } else if (GameCanvas.isKeyPressed(16448)) { // 上
			cursor -= gridColumns;
			if (cursor < 0) {
				cursor += 24;
			}

			showSelectedInfo();
			return;
		} else if (GameCanvas.isKeyPressed(36864)) { // 下
			cursor += gridColumns;
			if (cursor >= 24) {
				cursor -= 24;
			}
        } else {
			return;
		}

		showSelectedInfo();
    }

    /** 删除选中的物品 */
	public final void destroySelected() {

		// On the items tab, quantity units are removed from the cell; on the equipment tab the
		// whole cell is emptied; the special tab removes nothing.
		if (subTab == 0 /* 道具 */) {
			game.getGame().getPlayer().getBag().removeItems(cursor, quantity);
        }
        if (subTab == 1 /* 装备 */) {
			game.getGame().getPlayer().getBag().removeEquipment(cursor);
        }

        // The strip is refreshed for whatever is now left in the cell, and the action box cursor
        // goes back to use.
        showSelectedInfo();

        actionIndex = 0;
    }

	/** 增/减丢弃的数量 */
	public final boolean adjustQuantity() {
		// Returns true only when a key or touch changed the count; touch boxes at x 187 and 207
		// are minus and plus.
		if (GameCanvas.isKeyPressed(65792) || isTouchIn(187, 137, 10, 10)) {
			decreaseQuantity();
			return true;
		} else if (GameCanvas.isKeyPressed(132096) || isTouchIn(207, 137, 10, 10)) {
			increaseQuantity();
			return true;
		}
		return false;
    }

    /** 增加丢弃的数量 */
	public final void increaseQuantity() {
		// The count wraps past the cell's amount back to 0, e.g. with 3 in the cell: 3, then 0.
		quantity++;
		if (quantity > getCount(cursor)) {
			quantity = 0;
		}
    }

    /** 减少丢弃的数量 */
	public final void decreaseQuantity() {
		// Going below 0 wraps to the full amount, so minus from 0 selects everything in the cell.
		quantity--;
		if (quantity < 0) {
			quantity = getCount(cursor);
		}
    }

    /** 使用选中的物品 */
	private void useSelected() {
		final Item item = getItem(cursor);
		// The equipped item is read before use() runs, so it can still be placed back into the bag
		// if use() equips something new.
		final Equipment previous = game.getGame().getPlayer().getEquipped();

		if (item.use(game.getGame().getPlayer())) {
            // On the equipment tab a successful use swaps gear: the previously equipped piece goes
            // into the used cell, or the cell is emptied if nothing was worn.
            if (subTab == 1) {
                // 装备交换
                if (previous != null) {
                    game.getGame().getPlayer().getBag().putEquipment(previous, cursor);
                } else {
                    game.getGame().getPlayer().getBag().removeEquipment(cursor);
                }
            }

            refreshStats();
            showingActions = false;
            showSelectedInfo();
        } else {
            showToast("此物品无法使用！");
        }
    }

	/** 切换背包页签 */
	public final void switchSubTab() {
		// The sub-tab cycles through 0 to 2 with wrap, e.g. left from 0 goes to 2.
		if (GameCanvas.isKeyPressed(65792)) { // 左
			subTab--;
			if (subTab < 0) {
				subTab = 2;
			}

			showEquipped();
		} else if (GameCanvas.isKeyPressed(132096)) { // 右
			subTab++;
			if (subTab > 2) {
				subTab = 0;
			}

            showEquipped();
        }
	}

	/** 物品栏是装备栏的情况下, 显示当前装备 */
	private void showEquipped() {
		// Only the equipment tab with something equipped writes to the strip; otherwise the
		// current message is left unchanged.
		if (subTab == 1 && game.getGame().getPlayer().getEquipped() != null) {
            setMessage("当前装备:" + game.getGame().getPlayer().getEquipped().toString());
        }
    }

	/** 根据所选物品更新显示其信息 */
	public final void showSelectedInfo() {
		Item item = getItem(cursor);
		if (item != null) {
            setMessage(item.toString());
		} else {
			setMessage("");
        }
    }

	/** 获取所选物品的数量 */
	private int getCount(int index) {
        // Equipment cells always count 1; items and specials ask the bag for the amount in that
        // cell.
        Bag bag = game.getGame().getPlayer().getBag();
		byte num;
		if (subTab == 0) { // 道具
			num = bag.getItemCount(index);
		} else if (subTab == 1) { // 装备
			num = 1;
		} else { // 特殊
			num = bag.getSpecialCount(index);
		}
		return num;
    }

	/** 根据当前页签, 获取对应的道具 */
	public final Item getItem(int index) {
        // A null result is how every caller tells an empty cell from a filled one.
        Bag bag = game.getGame().getPlayer().getBag();
		Item item;
		if (subTab == 0) { // 道具
			item = bag.getItem(index);
		} else if (subTab == 1) { // 装备
			item = bag.getEquipment(index);
		} else { // 特殊
			item = bag.getSpecial(index);
		}
		return item;
    }

	/** 根据当前页签, 获取选中的道具 */
	public final Item getSelectedItem() {
        // The same lookup as getItem(cursor), for callers that only need the selected cell.
        Bag bag = game.getGame().getPlayer().getBag();
		Item item;
		if (subTab == 0) { // 道具
			item = bag.getItem(cursor);
		} else if (subTab == 1) { // 装备
			item = bag.getEquipment(cursor);
		} else { // 特殊
			item = bag.getSpecial(cursor);
		}
		return item;
    }

    /** 获取要丢弃的数量 */
	public final int getQuantity() {
		return quantity;
	}

	/** 重置背包的状态 */
	public final void resetBag() {
		// Clears every bag level at once, down to no selection, no action box and a zero quantity.
		subTab = 0;
		cursor = 0;
		selecting = false;
		showingActions = false;
		confirming = false;
		actionIndex = 0;
		quantity = 0;
	}

	/** 打开背包并显示指定页签(0:道具，1:装备，2:特殊) */
	public final void openBag(byte tabIndex) {
		// Jumps straight into cell selection on the given sub-tab; resetBag() runs first so its
		// subTab reset does not override the argument, and menuIndex 1 makes paintMenu() draw the
		// bag page.
		resetBag();
		subTab = tabIndex;
		menuState = 1;
		selecting = true;
		menuIndex = 1;
	}

    /** 初始化技能树数据 */
	private void initSkillTree() {
        // Icons are indexed in the same order as the player's skill array, which paintMenu() draws
        // with skillIcons[i].
        skillIcons = new Image[20];
        try {
            for (int i = 0; i < skillIcons.length; i++) {
                skillIcons[i] = Image.createImage("/GameUIRes/skill/skillimg" + i + ".png");
            }
            arrowImage = Image.createImage("/GameUIRes/skill/skillArrow.png");
            lockImage = Image.createImage("/GameUIRes/skill/skillNoOpen.png");
        } catch (IOException e) {
        }

        skillRow = 1;
        skillCol = 1;
        scrollOffset = 0;
    }

    /** 更新选中技能的描述框 */
	private void showSkillDescription() {
        // The box sits 19 pixels below the skill's top and flips left from column 5 and up from
        // row 5; e.g. column 5, row 2 gives skillX 192, so x = 192 - 120 + 18 = 90 and y = 160.
        int skillTreeOffset = 0;
        if (skillRow > 5) {
            skillTreeOffset = -(skillRow - 5) * 30;
        }

        final Skill skill = findSkill(skillRow, skillCol);
        final int skillX = 112 + (skill.getColumn() - 1) * 20;
        final int skillY = 111 + (skill.getRow() - 1) * 30 + skillTreeOffset + 19;

        final int w = 100;
        // The box is 100 wide and 130 high, and the wrap width is set again from that width.
        final int h = 30 + 100;

        int x = skillX, y = skillY;

        // 换边
		if (skillCol >= 5) {
			x = skillX - 120 + 18;
        }

        if (skillRow >= 5) {
            y = skillY - 150 - 19;
        }

        graphics.setClip(0, 0, 360, 360);
		graphics.setColor(0xffffff);
        String text = skill.toString();
        // Skills with a shortcut id get an extra line telling the player that * or # binds them.
        if (skill.getShortcutId() != -1) {
            text = text + "按*或#键可设置技能快捷键！";
        }
        // 描述使用滚动文本框显示内容
        descBox.resetScroll();
        descBox.setPosition(x + 10, y + 10);
        descBox.setSize(w, h);
        descBox.setTextArea(x + 10, y + 10, w, h);
        descBox.setText(text);
        descBox.setWrapMetrics((byte) (w / Metrics.charWidth), Metrics.lineHeight);
    }

    /**
     * 画技能与其前置技能之间的连线和箭头
     * 
     * @param owner
     *            当前技能
     * @param offset
     *            技能树的纵向偏移
     */
    private void paintSkillLinks(final Graphics g, final Skill owner, final int originX,
            final int originY, final int width, final int height, final int offset) {
        // Parents marked -1 are skipped; a parent in the same column gets a straight line, and any
        // other gets an elbow that bends 5 pixels below the parent.
        final Skill[] skills = game.getGame().getPlayer().getSkills();

        final int[] neibours = owner.getParents();
        for (int i = 0; i < neibours.length; i++) {
            if (neibours[i] != -1) {
                // The x offset of 9 and y offset of 18 start the line at the parent's lower
                // middle; it ends at the top of the child, where the arrow is drawn.
                final int x1 = 112 + (skills[neibours[i]].getColumn() - 1) * 20 + 9;
                final int y1 = 111 + (skills[neibours[i]].getRow() - 1) * 30 + 18
                        + offset;
                final int x2 = 112 + (owner.getColumn() - 1) * 20 + 9;
                final int y2 = 111 + (owner.getRow() - 1) * 30 + offset;
                if (skills[neibours[i]].getColumn() == owner.getColumn()) { // 同一列的技能
                    g.drawLine(x1, y1, x2, y2);
                } else {
                    g.drawLine(x1, y1, x1, y1 + 5);
                    g.drawLine(x1, y1 + 5, x2, y1 + 5);
                    g.drawLine(x2, y1 + 5, x2, y2);
                }
                g.drawImage(arrowImage, x2, y2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

	/** 使用技能点升级 */
    private void upgradeSkill() {
        // An upgrade needs at least one skill point and canUpgrade(); afterwards the point slot
        // and the description are refreshed to show the new level.
        if (game.getGame().getPlayer().getSkillPoints() > 0) {
            final Skill skill = findSkill(skillRow, skillCol);
            if (skill.canUpgrade()) {
                skill.upgrade();
                game.getGame().getPlayer().useSkillPoint();
                refreshStats();
                showSkillDescription();
            }
        }
    }

    /** 技能树的键盘事件处理 */
	private void handleSkillInput() {
        if (GameCanvas.isKeyPressed(262657) || isOkPressed()) { // 点确认技能
			upgradeSkill();
        } else if (GameCanvas.isKeyPressed(4) || GameData.isShortcutTapped(2)) { // *
            final Skill skill = findSkill(skillRow, skillCol);
            // Skills without a shortcut id or with level 0 cannot be bound and are silently
            // skipped; * binds slot 2 and # binds slot 3.
            if (skill.getShortcutId() == -1 || skill.getLevel() <= 0) {
                return;
            }

            if (confirm("是否将" + skill.getName() + "的快捷键设定为*键？")) {
                game.getGame().getPlayer().setSkillShortcut(skill.getShortcutId(), 2);
            }
        } else if (GameCanvas.isKeyPressed(8) || GameData.isShortcutTapped(3)) {     // #
            final Skill skill = findSkill(skillRow, skillCol);
            if (skill.getShortcutId() == -1 || skill.getLevel() <= 0) {
                return;
            }

            if (confirm("是否将" + skill.getName() + "的快捷键设定为#键？")) {
                game.getGame().getPlayer().setSkillShortcut(skill.getShortcutId(), 3);
            }
        } else if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
			// Back returns to the tab strip and puts the tree back at its first skill with no
			// scroll.
			menuState = -1;
			// 恢复此技能树的各项状态
			skillRow = 1;
			skillCol = 1;
			scrollOffset = 0;
        } else if (GameCanvas.isKeyPressed(65792)) { // 左
            // Left moves to the nearest skill further left in the same row and stays put if there
            // is none, e.g. from column 4 with skills in 1 and 3 it goes to 3.
            for (int i = 1; skillCol - i > 0; i++) {
                if (findSkill(skillRow, skillCol - i) != null) {
                    skillCol-=i;
                    break;
                }
            }
            showSkillDescription();
        } else if (GameCanvas.isKeyPressed(132096)) { // 右
            // Right searches up to column 7, the widest column the tree uses.
            for (int i = 1; skillCol + i <= 7; i++) {
                if (findSkill(skillRow, skillCol + i) != null) {
                    skillCol+=i;
                    break;
                }
            }
            showSkillDescription();
        } else if (GameCanvas.isKeyPressed(16448)) { // 上
            // Rows run from 1 to 8; after a row change the column snaps to a skill that exists in
            // the new row.
            if (skillRow > 1) {
                skillRow--;
                snapSkillColumn();
                showSkillDescription();
            }
        } else if (GameCanvas.isKeyPressed(36864)) { // 下
            if (skillRow < 8) {
                skillRow++;
                snapSkillColumn();
            }
            showSkillDescription();
		} else {  // 触屏拖动技能树
            // A touch drag moves the tree up by the drag distance, clamped to [-100, 0]; e.g. -90
            // dragged by 30 stops at -100.
            if (swipeUpIn(112, 111, 156, 143) != 0) {
                int offset = swipeUpIn(112, 111, 156, 143);
                if (scrollOffset > -100) {
                    scrollOffset -= offset;
                    if (scrollOffset < -100) {
                        scrollOffset = -100;
                    }
                }
                return;
            }
            if (swipeDownIn(112, 111, 156, 143) != 0) {
                int offset = swipeDownIn(112, 111, 156, 143);
                if (scrollOffset < 0) {
                    scrollOffset += offset;
                    if (scrollOffset > 0) {
                        scrollOffset = 0;
                    }
                }
            }
        }
    }

	/** 选中技能树中最接近的技能项 */
    private void snapSkillColumn() {
        // Tries the same column, then one to the left, one to the right, two left, two right, and
        // finally the leftmost skill in the row; e.g. from column 4 with skills only in 1 and 7 it
        // lands on 1.
        if (findSkill(skillRow, skillCol) != null) { // 当前有技能项
            return;
        }

        if (findSkill(skillRow, skillCol - 1) != null) { // 左移
            skillCol--;
            return;
        }

		// 右移
		if (findSkill(skillRow, skillCol + 1) != null) {
			skillCol++;
			return;
		}

        // 跨移
        if (findSkill(skillRow, skillCol - 2) != null) {
            skillCol -= 2;
            return;
        }

        if (findSkill(skillRow, skillCol + 2) != null) {
            skillCol += 2;
            return;
        }

        // 取该行最左边的技能
        skillCol = 1;
        for (int i = 0; skillCol + i <= 7; i++) {
            if (findSkill(skillRow, skillCol + i) != null) {
                skillCol+=i;
                return;
            }
        }
    }

	/** 返回指定的技能 */
    private Skill findSkill(int y, int x) {
        // Arguments are row then column; a linear scan returns the first matching skill or null.
        Skill target = null;
        final Skill[] allskills = game.getGame().getPlayer().getSkills();
        for (int i = 0; i < allskills.length; i++) {
            if (allskills[i].getColumn() == x && allskills[i].getRow() == y) {
                target = allskills[i];
                break;
            }
        }
        return target;
    }

	/** 任务菜单键盘事件处理 */
    private void handleTaskInput() {
        // 触摸选中支线任务列表的行
        for (int i = 0; i < sideTaskList.getItemCount(); i++) {
            // Each row's hit box is shifted up by half the gap between the row height and the font
            // height; touching a filled row selects it and opens its detail when the list is not
            // empty.
            if (isTouchIn(
                    sideTaskList.getX(),
                    sideTaskList.getY() + i
                            * sideTaskList.getRowHeight()
                            - (sideTaskList.getRowHeight() - graphics.getFont().getHeight()) / 2,
                    sideTaskList.getWidth(), sideTaskList.getRowHeight())) {
                if (sideTaskList.getGoods(i) != null) {
                    selectedIndex = (byte) i;
                    // 没有任务则不用弹出
                    if (rowCount > 0) {
                        detailOpen = true;
                        showTaskDetail();
                    }
                }
            }
        }

        // With the detail closed, keys open it, leave the page or switch task type; with it open,
        // they scroll and move between tasks.
        if (!detailOpen) {
            if (GameCanvas.isKeyPressed(262657) || isOkPressed()) { // 确定
                if (rowCount > 0) {
                    detailOpen = true;
                    showTaskDetail();
                }
            } else if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
				// Leaving the page calls showTaskDetail() with the detail closed, which clears the
				// description text.
				menuState = -1;
                setMessage("");
                showTaskDetail();
            } else if (GameCanvas.isKeyPressed(65792)) { // 左
				// Task type wraps between main (0) and side (1), and rowCount is recounted for the
				// new list.
				taskIndex--;
				if (taskIndex < 0) {
					taskIndex = 1;
				}
				countTasks();
				UiPanels.resetScroll();
			} else if (GameCanvas.isKeyPressed(132096)) { // 右
				taskIndex++;
				if (taskIndex > 1) {
					taskIndex = 0;
				}
				countTasks();
				UiPanels.resetScroll();
			}
        } else {
            // The description scrolls once per input frame, and confirm is ignored while it is
            // open.
            taskDescBox.scrollTick();
            // 详细信息打开时确定键不做处理
            if (!GameCanvas.isKeyPressed(262657) && !isOkPressed()) {
                if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
				    detailOpen = false;
				    showTaskDetail();
			    } else if (GameCanvas.isKeyPressed(16448)) { // 上
				    // Moving through tasks wraps within rowCount, e.g. up from 0 with 3 rows goes
				    // to 2.
				    selectedIndex--;
				    if (selectedIndex < 0) {
					    selectedIndex = (byte) (rowCount - 1);
				    }
				    showTaskDetail();
				    UiPanels.resetScroll();
			    } else if (GameCanvas.isKeyPressed(36864)) { // 下
				    selectedIndex++;
				    if (selectedIndex > rowCount - 1) {
					    selectedIndex = 0;
				    }
				    showTaskDetail();
				    UiPanels.resetScroll();
			    }
            }
        }
    }

	/** 统计任务列表的项数 */
	private void countTasks() {
		// The main list always counts one row even with no main task; the side list counts entries
		// only up to the first empty one, so [a, b, empty, c] gives 2.
		if (taskIndex == 0) { // 主线
			rowCount = 1;
		} else { // 支线
			int count = 0;
			for (int i = 0; i < sideTaskList.getItemCount() && sideTaskList.getGoods(i) != null; i++) {
				count++;
			}
			rowCount = (byte) count;
		}
	}

	/** 显示详细信息 */
	private void showTaskDetail() {
		// 详细任务的描述
		String text = "";
		// A closed detail sets empty text, so callers use this both to fill the box and to clear
		// it.
		if (detailOpen) {
			if (taskIndex == 0) {
				Goods task = game.getGame().getPlayer().getMainTask(); // 当前主线任务
				if (task != null) {
					text = task.getDescription();
				} else {
					text = "";
				}
			} else {
                final Goods[] tasks = game.getGame().getPlayer().getSideTasks();
				if (tasks[selectedIndex] != null) {
					text = tasks[selectedIndex].getDescription();
				} else {
					text = "";
				}
			}
		}
		taskDescBox.setText(text);
		taskDescBox.resetScroll();

		UiPanels.resetScroll();
	}

	/** 系统菜单键盘事件处理 */
	private boolean handleSystemInput() {
        // A touched row is selected on the first tap and run on a second tap of the same row; the
        // comparison reads systemIndex before it is updated.
        boolean stay = true;
        // 触摸选中菜单行, 再次点击执行
        for (int i = 0; i < systemMenu.getItemCount(); i++) {
            if (isTouchIn(
                    systemMenu.getX(),
                    systemMenu.getY() + i
                            * systemMenu.getRowHeight()
                            - (systemMenu.getRowHeight() - graphics.getFont().getHeight())
                            / 2, systemMenu.getWidth(),
                    systemMenu.getRowHeight())) {
                if (systemIndex == i) {
                    stay = runSystemItem();
                }
                menuState = 4;
                systemIndex = (byte) i;
                systemMenu.setSelected(systemIndex);
            }
        }

        // Key handling runs after the touch checks, so confirm can run the item in the same frame
        // as a touch.
        if (GameCanvas.isKeyPressed(262657) || isOkPressed()) { // 确定
            stay = runSystemItem();
        } else if (GameCanvas.isKeyPressed(2) || isBackPressed()) {
			menuState = -1;
			systemMenu.setFocused(false);

			// 恢复菜单的状态
			systemIndex = 0;
			systemMenu.setSelected(systemIndex);

            setMessage("");
        } else if (GameCanvas.isKeyPressed(16448)) { // 上
            // Five items, so the index wraps between 0 and 4.
            systemIndex--;
            if (systemIndex < 0) {
                systemIndex = 4;
            }
            systemMenu.setSelected(systemIndex);
        } else if (GameCanvas.isKeyPressed(36864)) { // 下
            systemIndex++;
            if (systemIndex > 4) {
                systemIndex = 0;
            }
            systemMenu.setSelected(systemIndex);
        }
        return stay;
    }

	/** 菜单项的选择 true:继续停留这里, false:跳出去 */
	private boolean runSystemItem() {
		// Returns false only when a save was loaded or a return to the main menu was confirmed;
		// every other item keeps the menu open.
		switch (systemIndex) {
		case 0: // 查看大地图
            GameScreen.getInstance().openBigMap();
            break;
        case 1: // 小地图 开
            // Toggles the minimap and rebuilds the labels so the list shows the new state.
            if (GameScreen.getInstance().isMapVisible()) {
                GameScreen.getInstance().setMapVisible(false);
            } else {
                GameScreen.getInstance().setMapVisible(true);
            }
            refreshSystemItems();
            break;
        case 2: // 读取
            // With no save a toast is shown; otherwise slot 0 is loaded after confirmation, the
            // game screen is rebuilt from it and the menu is closed.
            if (Storage.isEmpty()) {
                showToast("游戏没有存档！");
            } else if (confirm("是否读取存档？")) {
                Storage.load(0);
                GameScreen.getInstance().restoreFromSave();
                refreshStats();
                return false;
            }
            break;
        case 3: // 音乐 开
            // Turning music off stores the setting; turning it on asks the game screen to update
            // the music, and both paths refresh the label.
            if (Settings.musicOn) {
                Settings.musicOn = false;
                Settings.save();
            } else {
                Settings.musicOn = true;
                GameScreen.getInstance().updateMusic();
            }
            refreshSystemItems();
            break;
        case 4: // 返回主菜单
            if (confirm("是否返回主菜单？")) {
                // Stops the game screen's own loop as well as this menu's.
                GameScreen.getInstance().running = false;

                // 结束该循环
                return false;
            }
            break;
        }
        return true;
    }

	/** 刷新系统菜单的文字 */
	private void refreshSystemItems() {
        // 小地图
        if (GameScreen.getInstance().isMapVisible()) {
            // Entries 1 and 3 of the shared label array are rewritten to match the current map and
            // music state, then the list is given the array again and its selection restored.
            systemItems[1] = "小地图 开";
        } else {
            systemItems[1] = "小地图 关";
        }
        // 音乐
        if (Settings.musicOn) {
            systemItems[3] = "音乐 开";
        } else {
            systemItems[3] = "音乐 关";
        }
        systemMenu.setLabels(systemItems);
        systemMenu.setSelected(systemIndex);
    }

    private boolean confirm(final String msg) {
        // Hands the question to the game screen's blocking dialog with this screen as owner and
        // returns its yes or no.
        return GameScreen.getInstance().confirm(this, msg);
    }

    private void showToast(final String text) {
        // Blocks in its own frame loop with the menu drawn underneath; confirm or a touch closes
        // the toast only once it reports itself hidden.
        toast.setText(text);
        boolean wait = true;
        while (wait) {
            game.pollKeys();
            final int delta = beginFrame();
            if (GameCanvas.isKeyPressed(262657) || isScreenTouched()) {
                if (toast.isHidden()) {
                    wait = false;
                }
            }

            paintMenu(graphics, delta);
            toast.tick(delta);
            toast.paint(graphics);
            endFrame();
        }

        // The sound mixer is flushed and the view reset after the nested loop, as enter() does
        // after its own loop.
        Sound.mixer.flush();
        resetView();
    }

    public final void stop(final boolean running) {
        // Clearing running ends enter()'s loop after the current frame.
        this.running = false;
    }
}
