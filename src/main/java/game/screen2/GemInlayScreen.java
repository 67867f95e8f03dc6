/*
 * Runs the gem inlay screen as a blocking loop over three states: 0 picks a weapon from the bag, 1
 * moves a cursor over the weapon's upper and lower slots, and 2 picks a gem for that slot. enter
 * opens the bag and calls update, which repeats paint(Graphics, int) every frame until the back
 * key in state 0 clears running. Input handling, drawing and the slot lookups share the cursor and
 * weapon fields, and getSelectedGem also records the slot kind that inlay checks. An inlay charges
 * gold and rolls against a success rate, and either outcome removes one gem from the bag.
 */
package game.screen2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import item.Equipment;
import item.Gem;
import item.Item;
import engine.ui.text.render.label.Label;
import lib.engine.core.common.util.Random;
import main.GameCanvas;
import game.screen.BaseScreen;
import app.ui.UiPanels;

public final class GemInlayScreen extends BaseScreen {

	/** 当前场景状态 */
	private byte state = 0;

	/** 武器 */
	private Equipment weapon;

	/** 镶嵌功能名称 */
	private Label title;

	/** 插槽图片 */
	private Image[] slotImages;

	/** 武器图片 */
	private Image swordImage;

	/** 当前操作槽 */
	private byte cursor;

	/** 插槽类型 */
	private byte slotKind;

	/** 初始化标记 */
	private boolean loaded = false;

	/** 主循环控制标志 */
	private boolean running = true;

	static {
		long[] baseCosts = { 3900L, 10866L, 18000L, 46800L, 87733L };
	}

	public GemInlayScreen(GameCanvas game) {
		super(game);
	}

	public final void load() {
		super.load();
		title = UiPanels.findMenuItem("镶嵌彩色");
		slotImages = new Image[2];
		// An IOException is caught and ignored, so images that fail to load stay null.
		try {
			for (int i = 0; i < slotImages.length; ++i) {
				// 插槽图片
				slotImages[i] = Image.createImage("/GameUIRes/mosaic/slot" + i
						+ ".png");
			}
			swordImage = Image.createImage("/GameUIRes/mosaic/sword.png");
		} catch (IOException ex) {
		}
		loaded = false;
	}

	public final void release() {
		// Needs a prior load, since title and slotImages are used without null checks.
		super.release();
		if (weapon != null) {
			weapon = null;
		}
		title.release();
		title = null;
		for (int i = 0; i < slotImages.length; ++i) {
			slotImages[i] = null;
		}
		slotImages = null;
		swordImage = null;
	}

	public final void update() {
		loaded = false;
		GameScreen.getInstance().paused = false;
		running = true;
		while (running) {
			final int delta = beginFrame();
			game.pollKeys();
			paint(graphics, delta);
			endFrame();
		}
		resetView();
		GameScreen.getInstance().paused = true;
	}

	/**
	 * Only the back key in state 0 sets keepRunning false; in states 1 and 2 back steps one state
	 * down instead of closing.
	 */
	public final void paint(Graphics g, int elapsed) {
		// 镶嵌界面
		MenuScreen fightMenu = game.getGame().getFightMenu();
		boolean keepRunning = true;
		fightMenu.updateMessage(elapsed);
		switch (state) {
		case 0: {
			// 确认键
			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed()) {
				pickWeapon();
				break;
			}
			// 返回键
			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed()) {
				keepRunning = false;
				break;
			}
			fightMenu.moveCursor();
			break;
		}
		case 1: {
			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed()) {
				chooseGem();
				break;
			}
			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed()) {
				setState((byte) 0);
				break;
			}
			// 上一个插槽
			if (GameCanvas.isKeyPressed(16448)) {
				// Up wraps from slot 0 to the last slot, slotCount() - 1; down wraps from the last
				// slot back to 0.
				--cursor;
				if (cursor < 0) {
					cursor = (byte) (slotCount() - 1);
				}
				break;
			}
			// 下一个插槽
			if (GameCanvas.isKeyPressed(36864)) {
				++cursor;
				if (cursor >= slotCount()) {
					cursor = 0;
				}
			}
			break;
		}
		case 2: {
			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed()) {
				inlay();
				break;
			}
			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed()) {
				setState((byte) 1);
				break;
			}
			fightMenu.moveCursor();
			break;
		}
		default: {
			break;
		}
		}
		running = keepRunning;
		tickLayer(elapsed);
		paint(g);
	}

	/** 打开镶嵌界面 */
	public final void enter() {
		// After update returns, the bag is reset and setState(0) reopens the weapon view for the
		// next visit.
		GameScreen.getInstance().getFightMenu().openBag((byte) 1);
		GameScreen.getInstance().getFightMenu().showSelectedInfo();
		update();
		GameScreen.getInstance().getFightMenu().resetBag();
		setState((byte) 0);
	}

	/** 绘制镶嵌界面 */
	public final void paint(Graphics g) {
		GameScreen.getInstance().drawWorld();
		paintLayer();
		UiPanels.drawColorButtons(g, 1, 360, 358,
				UiPanels.colorButtons);
		switch (state) {
		case 0: {
			UiPanels.drawFramedBox(g, 92, 136, 176, 148, (byte) 0);
			UiPanels.drawRightAlignedText(g, 120, 120, 156, true, "请选择一个武器", 1,
					0xFFFFFF);
			game.getGame().getFightMenu().paintMessage(g);
			game.getGame().getFightMenu().paintGold(g);
			game.getGame().getFightMenu().paintBag(g, false, 2);
			g.setClip(0, 0, 360, 360);
			break;
		}
		case 1: {
			drawSlots(g);
			break;
		}
		case 2: {
			drawSlots(g);
			break;
		}
		}
	}

	/** 检索武器 */
	public final void pickWeapon() {
		weapon = (Equipment) game.getGame().getFightMenu().getSelectedItem();
		if (weapon != null) {
			cursor = 0;
			setState((byte) 1);
		}
	}

	/** 选择宝石 */
	private void chooseGem() {
		// Only an empty slot moves on to gem choice; getSelectedGem also refreshes slotKind here.
		if (getSelectedGem() == null) {
			setState((byte) 2);
			return;
		}
		// 已经镶嵌有宝石
		GameScreen.getInstance().showDialog(this, "已镶嵌宝石！");
	}

	/** 镶嵌宝石 */
	public final void inlay() {
		Gem gem;
		MenuScreen fightMenu = game.getGame().getFightMenu();
		Item item = fightMenu.getSelectedItem();
		if (item != null) {
			if (item instanceof Gem) {
				gem = (Gem) item;
				// getSelectedGem is evaluated first, so slotKind matches the cursor before it is
				// compared with the gem's slot type.
				if (getSelectedGem() != null || slotKind != gem.getSlotType()) {
					// 宝石与槽类型不合
					GameScreen.getInstance().showDialog(this, "宝石与槽类型不合！");
				} else {
					// For an upper gem whose (level - 54) % 3 is 1 on a level 2 weapon, the prompt
					// shows cost 534 and rate 60.
					StringBuffer text = new StringBuffer();
					text.append(weapon.getName()).append("+")
							.append(getHeldGem().getName()).append("，需金钱");
					text.append(getInlayCost(
							getHeldGem(), weapon.getLevel()));
					String message = text.append("概率")
							.append(getSuccessRate(getHeldGem(), weapon.getLevel()))
							.append("%,是否镶嵌？").toString();
					if (GameScreen.getInstance().confirm(this, message)) {
						final long cost = getInlayCost(getHeldGem(),
								weapon.getLevel());

						// Gold is checked and spent only after the player confirms; too little
						// gold leaves the bag and weapon unchanged.
						if (game.getGame().getPlayer().getGold() < cost) {
							// 金钱不足
							GameScreen.getInstance().showDialog(this, "金钱不足！");
							return;
						} else {
							game.getGame().getPlayer().spendMoney(cost);
						}
						// Success needs result <= rate, so a rate of 90 succeeds on results 1 to 90.
						int result = Random.range(1, 100);
						int success = result > 0 ? (result <= getSuccessRate(
								getHeldGem(), weapon.getLevel()) ? 1 : 0) : 0;
						if (success > 0) {
							// 镶嵌成功
							placeGem();
							setState((byte) 1);
							GameScreen.getInstance().showDialog(this, "镶嵌成功！");
						} else {
							// 镶嵌失败
							game.getGame().getPlayer().getBag()
									.remove(getHeldGem(), 1);
							// After a failed roll the gold and one gem are gone, and the screen
							// stays in gem choice.
							setState((byte) 2);
							GameScreen.getInstance().showDialog(this, "镶嵌失败！");
						}
					}
				}
			} else {
				// 此物品不可镶嵌
				GameScreen.getInstance().showDialog(this, "此物品不可镶嵌！");
			}
		}
	}

	/** 所有插槽数量 */
	private int slotCount() {
		return weapon.getUpperSlots().length + weapon.getLowerSlots().length;
	}

	/** 绘制插槽 */
	private void drawSlots(Graphics g) {

		// 插槽界面
		UiPanels.drawFramedBox(g, 92, 76, 176, 208, (byte) 0);

		// 绘制按钮
		UiPanels.drawButton(g, (byte) 0, (byte) 1, 80, 140, 86, false, title, 1);
		UiPanels.drawInfoPanel(g, 134, 111, 92, 74);
		g.drawImage(swordImage, 180, 148, Graphics.HCENTER | Graphics.VCENTER);
		Gem gem;
		// Slots run diagonally from (189, 138), each one 14 pixels left and 14 down, upper slots
		// first so positions follow cursor indices; the third slot sits at (161, 166).
		int x = 189;
		int y = 138;
		int index = 0;
		// 上面插槽
		for (int i = 0; i < weapon.getUpperSlots().length; ++i) {
			g.drawImage(slotImages[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (index == cursor) {
				gem = getSelectedGem();
				// In the upper row the diamond cursor appears only when the slot holds a gem of
				// slot type 1; otherwise a circle marks it.
				if (gem != null && gem.getSlotType() == 1) {
					drawCursor(g, x, y);
				} else {
					g.setColor(0xF8F8A8);
					g.drawArc(x - 10, y - 10, 18, 18, 0, 360);
				}
			}
			gem = weapon.getUpperGem(i);
			if (gem != null) {
				gem.paint(g, x, y);
			}
			// A touch on an upper slot in state 1 or 2 sets state 1 without setState and opens gem
			// choice only for the slot already under the cursor; touches never move the cursor.
			if ((state == 1 || state == 2)
					&& isTouchIn(x - 10, y - 10, 18, 18)) {
				state = 1;
				if (cursor == index) {
					chooseGem();
				}
			}
			x -= 14;
			y += 14;
			++index;
		}

		// 下面插槽
		for (int i = 0; i < weapon.getLowerSlots().length; ++i) {
			g.drawImage(slotImages[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (index == cursor) {
				drawCursor(g, x, y);
			}
			gem = weapon.getLowerGem(i);
			if (gem != null) {
				gem.paint(g, x, y);
			}
			if (state == 1 && isTouchIn(x - 10, y - 10, 18, 18)
					&& cursor == index) {
				chooseGem();
			}
			x -= 14;
			y += 14;
			++index;
		}
		MenuScreen fightMenu = game.getGame().getFightMenu();
		fightMenu.paintMessage(g);
		fightMenu.paintGold(g);
		fightMenu.paintBag(g, false, 3);
	}

	/** 绘制交叉光标 */
	private static void drawCursor(Graphics g, int x, int y) {
		g.setColor(0xF8F8A8);
		g.drawLine(x - 10, y, x, y - 10);
		g.drawLine(x - 10, y, x, y + 10);
		g.drawLine(x, y - 10, x + 10, y);
		g.drawLine(x, y + 10, x + 10, y);
	}

	/** 获得插槽宝石 */
	public final Gem getSelectedGem() {

		// Returns null for an empty slot, and also for a cursor past the last slot, which leaves
		// slotKind unchanged.
		Gem gem = null;
		int index = 0;

		// 光标按插槽顺序从0开始编号，同时记下插槽类型

		// 上面插槽
		for (int i = 0; i < weapon.getUpperSlots().length; ++i) {
			if (cursor == index) {
				gem = weapon.getUpperGem(i);
				slotKind = 0;
			}
			++index;
		}
		// 下面插槽
		for (int i = 0; i < weapon.getLowerSlots().length; ++i) {
			if (cursor == index) {
				gem = weapon.getLowerGem(i);
				slotKind = 1;
			}
			++index;
		}
		return gem;
	}

	/** 放置宝石 */
	private void placeGem() {
		// The gem under selection is written into the slot before one copy is removed from the
		// bag.
		int index = 0;
		// 上面插槽
		for (int i = 0; i < weapon.getUpperSlots().length; ++i) {
			if (cursor == index) {
				weapon.setUpperGem(i, getHeldGem());
			}
			++index;
		}
		// 下面插槽
		for (int i = 0; i < weapon.getLowerSlots().length; ++i) {
			if (cursor == index) {
				weapon.setLowerGem(i, getHeldGem());
			}
			++index;
		}
		game.getGame().getPlayer().getBag()
				.remove(getHeldGem(), 1);
	}

	/** 获得状态 */
	public final byte getState() {
		return state;
	}

	/** 修改状态 */
	public final void setState(byte state) {
		this.state = state;
		// Each state sets the bag tab and item selection: 0 uses tab 1 with selection, 1 tab 0
		// without, 2 tab 0 with; other values change only the field.
		if (this.state == 0) {
			game.getGame().getFightMenu().openBag(
					(byte) 1);
			game.getGame().getFightMenu().setSelecting(true);
		} else if (this.state == 1) {
			game.getGame().getFightMenu().openBag(
					(byte) 0);
			game.getGame().getFightMenu().setSelecting(false);
		} else if (this.state == 2) {
			game.getGame().getFightMenu().openBag(
					(byte) 0);
			game.getGame().getFightMenu().setSelecting(true);
		}
	}

	/** 获得正在镶嵌的宝石 */
	private Gem getHeldGem() {
		// The cast needs the selected bag item to be a Gem, which inlay checks before calling.
		return (Gem) game.getGame().getFightMenu().getSelectedItem();
	}

	/** 镶嵌费用取决于宝石等级、宝石种类和武器参数 */
	private static long getInlayCost(Gem gem, int weaponLevel) {
		// The remainder picks one of three tiers; a gem level below 54 can give a negative
		// remainder that matches none and leaves cost 0.
		int level = (gem.getLevel() - 54) % 3;
		long cost = 0;
		if (gem.getSlotType() == 0) {
			// 上面插槽
			if (level == 0) {
				cost = 70;
			} else if (level == 1) {
				cost = 273;
			} else if (level == 2) {
				cost = 1400;
			}
		} else {
			// 下面插槽
			if (gem.getType() == 7 || gem.getType() == 9) {
				if (level == 0) {
					cost = 300;
				} else if (level == 1) {
					cost = 2000;
				} else if (level == 2) {
					cost = 5850;
				}
			} else {
				if (level == 0) {
					cost = 100;
				} else if (level == 1) {
					cost = 1207;
				} else if (level == 2) {
					cost = 10966;
				}
			}
		}

		// 每次乘以1.4
		for (int i = 0; i < weaponLevel; ++i) {
			// Each step truncates: base 273 at weapon level 2 becomes 382, then 534.
			cost = cost * 14 / 10;
		}

		return cost;
	}

	/** 成功率 */
	private static int getSuccessRate(Gem gem, int weaponLevel) {
		// Same tiers as the cost; a remainder outside 0 to 2 keeps 100 percent.
		int level = (gem.getLevel() - 54) % 3;
		int percent = 100;
		if (gem.getSlotType() == 0) {
			// 上面插槽
			if (level == 0) {
				percent = 90;
			} else if (level == 1) {
				percent = 70;
			} else if (level == 2) {
				percent = 50;
			}
		} else {
			// 下面插槽
			if (level == 0) {
				percent = 70;
			} else if (level == 1) {
				percent = 50;
			} else if (level == 2) {
				percent = 30;
			}
		}

		// 每次降低5%
		for (int i = 0; i < weaponLevel; ++i) {
			// No lower bound: a tier 2 upper gem, 50 percent, on a level 4 weapon gives 30.
			percent -= 5;
		}

		return percent;
	}
}
