/*
 * Builds and runs the fight HUD on a 360 by 360 area. load creates the bar sprites, progress bars,
 * skill and key slots, and the quest and chat lists from images and player data. addSprites and
 * removeSprites put these on the shared render layer or take them off, and release frees them.
 * refreshFromPlayer copies player stats into the bars whenever it is called, and update slides the
 * bottom bars off and back on screen and expires chat lines. The methods that touch sprites need a
 * completed load first. The static helpers test box overlap and clip a move against another box.
 */
package app.ui;

import engine.world.entity.body.shape.Box;
import game.screen2.GameScreen;
import quest.Goods;
import main.GameData;
import main.SkillItem;
import main.TimedSkill;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class FightScreen {
	private GameScreen game;
	private SpriteLayer layer;
	private Sprite leftBar, rightBar, expBarLeft, expBarRight, levelBar, menuBar, shopBar;
	private ProgressBar hpBar, mpBar, expFill;
	private SkillSprite[] skillBar;
	private Sprite[] keyBar;
	private ScrollList menuList, itemList, chatList;
	/**
	 * Gold panel that updateGold writes into, and the only sprite here built with the player data.
	 */
	private HudPanel session;
	private ItemSlot levelText;
	private Image skillEmpty;
	/**
	 * True while the bars are held in view and shakeTimeout counts toward 5000; false while they
	 * slide down out of view.
	 */
	private boolean isShake;
	/**
	 * shakeOffset is how far the bottom bars are currently pushed down from their loaded
	 * positions; shakeStep is the pixels moved per update call.
	 */
	private int shakeOffset, shakeTimeout, shakeStep;

	/**
	 * Starts with the bars in view and the timer at zero, so update only begins hiding them after
	 * 5000 units of delta have passed.
	 */
	public FightScreen(GameScreen game) {
		shakeOffset = 0;
		shakeTimeout = 0;
		shakeStep = 2;
		isShake = true;
		this.game = game;
		this.layer = game.renderer;
	}

	/**
	 * Every position comes from image sizes measured against the 360-pixel area, so changing an
	 * image moves its widget. An IOException from any image ends loading quietly and leaves the
	 * fields after that point unset.
	 */
	public final void load() {
		try {
			Image image = Image.createImage("/GameUIRes/Fight/bg.png");
			// The left half ends exactly at x 180, and the same image drawn from 180 forms the
			// right half: a 120-wide image puts leftBar at 60 and rightBar at 180.
			int middleX = 360 / 2 - image.getWidth();
			leftBar = new Sprite(middleX, 360 - image.getHeight(), image.getWidth(), image.getHeight());
			leftBar.image = image;
			rightBar = new Sprite(360 / 2, 360 - image.getHeight(), image.getWidth(), image.getHeight());
			rightBar.image = image;
			rightBar.zOrder = 2;
			// Loading progress is reported in steps from 87 to 94 as each group of widgets is
			// built.
			GameScreen.getInstance().setProgress((byte) 87);
			Image image2 = Image.createImage("/GameUIRes/Fight/exp.png");
			expFill = new ProgressBar(360 / 2 - image2.getWidth() / 2, 360 - image2.getHeight() - 2, image2
					.getWidth(), image2.getHeight());
			expFill.image = image2;
			GameScreen.getInstance().setProgress((byte) 88);
			Image image3 = Image.createImage("/GameUIRes/Fight/expbg.png");
			expBarLeft = new Sprite(360 / 2 - image3.getWidth(), 360 - image3.getHeight() - 1, image3.getWidth(),
					image3.getHeight());
			expBarLeft.image = image3;
			this.expBarRight = new Sprite(360 / 2, 360 - image3.getHeight() - 1, image3.getWidth(), image3.getHeight());
			this.expBarRight.image = image3;
			this.expBarRight.zOrder = 2;
			Image image4 = Image.createImage("/GameUIRes/Fight/hp.png");
			hpBar = new ProgressBar(360 / 2 - image4.getWidth() - 3, 360 - image.getHeight() + image4.getHeight() + 2,
					image4.getWidth(), image4.getHeight());
			hpBar.image = image4;
			hpBar.direction = 1;
			GameScreen.getInstance().setProgress((byte) 89);
			Image image5 = Image.createImage("/GameUIRes/Fight/mp.png");
			mpBar = new ProgressBar(360 / 2 + 3, 360 - image.getHeight() + image5.getHeight() + 2, image5.getWidth(),
					image5.getHeight());
			mpBar.image = image5;
			mpBar.direction = 0;
			GameScreen.getInstance().setProgress((byte) 90);
			skillEmpty = Image.createImage("/GameUIRes/skill/skillNoOpen.png");
			skillBar = new SkillSprite[4];
			for (int i = 0; i < skillBar.length; ++i) {
				// This first position is replaced just below. Each slot shows the not-open image
				// until refreshFromPlayer gives it a skill item.
				skillBar[i] = new SkillSprite(360 / 2 + 3, 360 - image.getHeight() + image5.getHeight() + 2, 16, 16);
				skillBar[i].direction = 2;
				skillBar[i].image = skillEmpty;
			}
			// Slots 0 and 1 sit on the left half and slots 2 and 3 on the right, all at y 336.
			// keyBar uses the same points, so each key icon lies over its skill slot.
			skillBar[0].setPosition(middleX + 23, 336);
			skillBar[1].setPosition(middleX + 45, 336);
			skillBar[2].setPosition(middleX + 125, 336);
			skillBar[3].setPosition(middleX + 147, 336);
			GameScreen.getInstance().setProgress((byte) 91);
			Image image6 = Image.createImage("/GameUIRes/Fight/level.png");
			levelBar = new Sprite(360 / 2 - image6.getWidth() + 2, 360 - image.getHeight() + (image6.getHeight() << 1)
					+ 3, image6.getWidth(), image6.getHeight());
			levelBar.image = image6;
			levelText = new ItemSlot(360 / 2 - image6.getWidth() + 20, 360 - image.getHeight()
					+ (image6.getHeight() << 1) + 3, image6.getWidth(), image6.getHeight());
			levelText.setDigitImage(UiPanels.getNumImage(2), (byte) 6);
			GameScreen.getInstance().setProgress((byte) 92);
			Image image7 = Image.createImage("/GameUIRes/Fight/menu.png");
			menuBar = new Sprite(1, 360 - image7.getHeight(), image7.getWidth(), image7.getHeight());
			menuBar.image = image7;
			Image image8 = Image.createImage("/GameUIRes/Fight/shop.png");
			shopBar = new Sprite(360 - image8.getWidth() - 1, 360 - image8.getHeight(), image8.getWidth(),
					image8.getHeight());
			shopBar.image = image8;
			GameScreen.getInstance().setProgress((byte) 93);
			Image[] aimage = new Image[4];
			keyBar = new Sprite[4];
			for (int i = 0; i < 4; ++i) {
				aimage[i] = Image.createImage("/GameUIRes/Fight/key" + i + ".png");
				keyBar[i] = new Sprite(0, 0, 10, 10);
				keyBar[i].image = aimage[i];
			}
			keyBar[0].setPosition(middleX + 23, 336);
			keyBar[1].setPosition(middleX + 45, 336);
			keyBar[2].setPosition(middleX + 125, 336);
			keyBar[3].setPosition(middleX + 147, 336);
			menuList = new ScrollList(10, 10, 100, 200);
			menuList.style = 4;
			menuList.setRowStyle((byte) 1, 16711680, false);
			menuList.setSelected((byte) 0);
			// The main-task list holds one entry, and refreshFromPlayer rebuilds it each time it
			// runs.
			menuList.goods = new Goods[] { this.game.getPlayer().getMainTask() };
			session = new HudPanel(355, 120, 100, 100, this.game.getPlayer());
			itemList = new ScrollList(10, 40, 100, Metrics.lineHeight * 5 * 2);
			itemList.style = 4;
			itemList.setRowStyle((byte) 5, 16711680, false);
			itemList.setSelected((byte) 0);
			itemList.goods = this.game.getPlayer().getSideTasks();
			chatList = new ScrollList(350, 230, 200, Metrics.lineHeight * 5);
			chatList.style = 4;
			chatList.setRowStyle((byte) 5, 16777215, false);
			chatList.setSelected((byte) 0);
			// Five blank labels make the chat log five rows deep. addChatMessage and update index
			// values and flags with labels' length, so those arrays must be at least as long.
			String[] astring = new String[5];
			for (int i = 0; i < astring.length; ++i) {
				astring[i] = "";
			}
			chatList.setLabels(astring);
			GameScreen.getInstance().setProgress((byte) 94);
		} catch (IOException ioexception) {
		}
	}

	/**
	 * Returns the live array, so a caller that changes a slot changes what is drawn.
	 */
	public final SkillSprite[] getSkillBar() {
		return skillBar;
	}

	/**
	 * Releases each sprite before dropping its reference. Every field is dereferenced, so a
	 * completed load must come first.
	 */
	public final void release() {
		game = null;
		layer = null;
		leftBar.release();
		leftBar = null;
		rightBar.release();
		rightBar = null;
		expFill.release();
		expFill = null;
		expBarLeft.release();
		expBarLeft = null;
		expBarRight.release();
		expBarRight = null;
		hpBar.release();
		hpBar = null;
		mpBar.release();
		mpBar = null;
		levelBar.release();
		levelBar = null;
		menuBar.release();
		menuBar = null;
		shopBar.release();
		shopBar = null;
		for (int i = 0; i < 4; ++i) {
			keyBar[i].release();
			keyBar[i] = null;
		}
		keyBar = null;
		session.release();
		session = null;
		itemList.release();
		itemList = null;
		menuList.release();
		menuList = null;
		chatList.release();
		chatList = null;
		for (int i = 0; i < skillBar.length; ++i) {
			skillBar[i].release();
			skillBar[i] = null;
		}
		skillBar = null;
		skillEmpty = null;
	}

	public final void addSprites() {
		layer.add(leftBar);
		layer.add(rightBar);
		layer.add(expFill);
		layer.add(expBarLeft);
		layer.add(expBarRight);
		layer.add(hpBar);
		layer.add(mpBar);
		layer.add(levelBar);
		layer.add(menuBar);
		layer.add(shopBar);
		layer.add(session);
		layer.add(itemList);
		layer.add(menuList);
		layer.add(chatList);
		layer.add(levelText);
		// only skills the player has learned get a slot on screen
		for (int i = 0; i < skillBar.length; ++i) {
			if (game.getPlayer().getSkill(i) != null) {
				layer.add(skillBar[i]);
			}
		}
		for (int i = 0; i < 4; ++i) {
			layer.add(keyBar[i]);
		}
	}

	/**
	 * Repeats the learned-skill check from addSprites. The player's skills must be the same as
	 * they were at add time for exactly the added slots to be removed.
	 */
	public final void removeSprites() {
		layer.remove(leftBar);
		layer.remove(rightBar);
		layer.remove(expFill);
		layer.remove(expBarLeft);
		layer.remove(expBarRight);
		layer.remove(hpBar);
		layer.remove(mpBar);
		layer.remove(levelBar);
		layer.remove(menuBar);
		layer.remove(shopBar);
		layer.remove(session);
		layer.remove(itemList);
		layer.remove(menuList);
		layer.remove(chatList);
		layer.remove(levelText);
		for (int i = 0; i < skillBar.length; ++i) {
			if (game.getPlayer().getSkill(i) != null) {
				layer.remove(skillBar[i]);
			}
		}
		for (int i = 0; i < 4; ++i) {
			layer.remove(keyBar[i]);
		}
	}

	/**
	 * Only values change here, not positions or images. A slot whose skill is null keeps the item
	 * it had before, and only TimedSkill items set the slot's max and progress from the cooldown.
	 */
	public final void refreshFromPlayer() {
		GameData gameData = game.getPlayer();
		expFill.max = gameData.getMaxExp();
		expFill.progress = gameData.getExp();
		hpBar.max = gameData.getMaxHp();
		hpBar.progress = gameData.getHp();
		mpBar.max = gameData.getMaxMp();
		mpBar.progress = gameData.getMp();
		levelText.setValue(gameData.getLevel());
		menuList.goods = new Goods[] { game.getPlayer().getMainTask() };
		for (int i = 0; i < skillBar.length; ++i) {
			SkillItem skillItem;
			if ((skillItem = gameData.getSkill(i)) != null) {
				skillBar[i].item = skillItem;
				if (skillItem instanceof TimedSkill) {
					TimedSkill timedSkill = (TimedSkill) skillItem;
					skillBar[i].max = timedSkill.getCooldownMax();
					skillBar[i].progress = timedSkill.getCooldown();
				}
			}
		}
	}

	/**
	 * Undoes any slide by moving each bottom sprite up by the current shakeOffset, so an offset of
	 * 30 raises each one by 30. It then clears the offset and holds the bars in view again.
	 * menuBar, shopBar, the lists and the gold panel never slide, so they are left alone.
	 */
	public final void resetShake() {
		leftBar.setPosition(leftBar.x, leftBar.y - shakeOffset);
		rightBar.setPosition(rightBar.x, rightBar.y - shakeOffset);
		expFill.setPosition(expFill.x, expFill.y - shakeOffset);
		hpBar.setPosition(hpBar.x, hpBar.y - shakeOffset);
		mpBar.setPosition(mpBar.x, mpBar.y - shakeOffset);
		expBarLeft.setPosition(expBarLeft.x, expBarLeft.y - shakeOffset);
		expBarRight.setPosition(expBarRight.x, expBarRight.y - shakeOffset);
		levelBar.setPosition(levelBar.x, levelBar.y - shakeOffset);
		levelText.setPosition(levelText.x, levelText.y - shakeOffset);
		for (int i = 0; i < 4; ++i) {
			keyBar[i].setPosition(keyBar[i].x, keyBar[i].y - shakeOffset);
		}
		for (int i = 0; i < skillBar.length; ++i) {
			skillBar[i].setPosition(skillBar[i].x, skillBar[i].y - shakeOffset);
		}
		isShake = true;
		shakeOffset = 0;
	}

	/**
	 * Restarts the 5000-unit visible period. update then raises the bars by shakeStep per call
	 * while shakeOffset is above zero.
	 */
	public final void restartShake() {
		isShake = true;
		shakeTimeout = 0;
	}

	public final void updateGold() {
		// the display has four digits, so larger amounts are capped
		int gold;
		if ((gold = this.session.game.gold) > 9999) {
			gold = 9999;
		}
		this.session.count = gold;
		this.session.activeCount = 0;
		int amount;
		// Counts the decimal digits of gold. For 305 the loop runs twice and the increment after
		// it gives 3. For 0 the loop does not run, so the count is 1.
		for (amount = gold; amount / 10 > 0; amount /= 10) {
			this.session.activeCount++;
		}
		this.session.activeCount++;
		int gold2 = this.session.count;
		// Sets the four digit frames from the lowest digit up, each to 40 plus that digit, so 305
		// gives frames 45, 40, 43 and 40 for items 0 to 3.
		for (int i = 0; i < 4; ++i) {
			this.session.items[i].play(40 + gold2 % 10, false);
			gold2 /= 10;
		}
		// The panel's tick is reset only when the panel is not already exiting, so a change during
		// an active display keeps its tick count.
		if (!this.session.exiting) {
			this.session.tick = 0;
		}
		this.session.exiting = true;
		this.session.resetBar();
	}

	/**
	 * Shifts every row up by one and drops the oldest line at index 0. The new message goes in the
	 * last row with its timer at 0 and its flag set, so update will later clear it.
	 */
	public final void addChatMessage(String message) {
		ScrollList scrollList;
		for (int i = 0; i < (scrollList = chatList).labels.length - 1; ++i) {
			scrollList.labels[i] = scrollList.labels[i + 1];
			scrollList.values[i] = scrollList.values[i + 1];
			scrollList.flags[i] = scrollList.flags[i + 1];
		}
		scrollList.labels[scrollList.labels.length - 1] = message;
		scrollList.values[scrollList.labels.length - 1] = 0;
		scrollList.flags[scrollList.labels.length - 1] = true;
	}

	/**
	 * delta is the elapsed time. While shaking, the bar counts toward 5000 and slides back up step by
	 * step; after that it slides down until it is offset by leftBar's height. shakeOffset changes
	 * by shakeStep per call, so with a height that is not a multiple of 2 it ends up to one step
	 * past the height.
	 */
	public final void update(int delta) {
		if (isShake) {
			shakeTimeout += delta;
			// After 5000 units the bars stop being held, and the next calls take the else branch
			// and slide them down.
			if (shakeTimeout >= 5000) {
				isShake = false;
			}
			// While a slide is still in effect, the bars rise by one step per call until the
			// offset is back at zero.
			if (shakeOffset > 0) {
				shakeOffset -= shakeStep;
				leftBar.setPosition(leftBar.x, leftBar.y - shakeStep);
				rightBar.setPosition(rightBar.x, rightBar.y - shakeStep);
				expFill.setPosition(expFill.x, expFill.y - shakeStep);
				hpBar.setPosition(hpBar.x, hpBar.y - shakeStep);
				mpBar.setPosition(mpBar.x, mpBar.y - shakeStep);
				expBarLeft.setPosition(expBarLeft.x, expBarLeft.y - shakeStep);
				expBarRight.setPosition(expBarRight.x, expBarRight.y - shakeStep);
				levelBar.setPosition(levelBar.x, levelBar.y - shakeStep);
				levelText.setPosition(levelText.x, levelText.y - shakeStep);
				for (int i = 0; i < 4; ++i) {
					keyBar[i].setPosition(keyBar[i].x, keyBar[i].y - shakeStep);
				}
				for (int i = 0; i < skillBar.length; ++i) {
					skillBar[i].setPosition(skillBar[i].x, skillBar[i].y - shakeStep);
				}
			}
		} else if (shakeOffset < leftBar.height) {
			shakeOffset += shakeStep;
			leftBar.setPosition(leftBar.x, leftBar.y + shakeStep);
			rightBar.setPosition(rightBar.x, rightBar.y + shakeStep);
			expFill.setPosition(expFill.x, expFill.y + shakeStep);
			hpBar.setPosition(hpBar.x, hpBar.y + shakeStep);
			mpBar.setPosition(mpBar.x, mpBar.y + shakeStep);
			expBarLeft.setPosition(expBarLeft.x, expBarLeft.y + shakeStep);
			expBarRight.setPosition(expBarRight.x, expBarRight.y + shakeStep);
			levelBar.setPosition(levelBar.x, levelBar.y + shakeStep);
			levelText.setPosition(levelText.x, levelText.y + shakeStep);
			for (int i = 0; i < 4; ++i) {
				keyBar[i].setPosition(keyBar[i].x, keyBar[i].y + shakeStep);
			}
			for (int i = 0; i < skillBar.length; ++i) {
				skillBar[i].setPosition(skillBar[i].x, skillBar[i].y + shakeStep);
			}
		}
		// chat lines are cleared after they have been shown for 5000 time units
		ScrollList scrollList;
		for (int i = 0; i < (scrollList = chatList).labels.length; ++i) {
			if (scrollList.flags[i]) {
				scrollList.values[i] += delta;
				if (scrollList.values[i] >= 5000) {
					scrollList.values[i] = 0;
					scrollList.flags[i] = false;
					scrollList.labels[i] = "";
				}
			}
		}
	}

	/**
	 * Sets no fields: game and layer stay null and shakeStep stays 0, so load and addSprites need
	 * the other constructor.
	 */
	public FightScreen() {
	}

	// rectangle overlap test with inclusive edges
	public static boolean overlaps(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
		// A box at x 0 with width 10 covers 0 to 9, so it overlaps a box at x 9 but not one at x
		// 10.
		return x1 + w1 - 1 >= x2 && y1 + h1 - 1 >= y2 && x2 + w2 - 1 >= x1 && y2 + h2 - 1 >= y1;
	}

	public static boolean collides(final Box box, final Box box2) {
		return overlaps(box.getX(), box.getY(), box.getWidth(), box.getHeight(), box2.getX(), box2.getY(), box2.getWidth(), box2.getHeight());
	}

	// limits a horizontal move of box so that it stops at the edge of box2
	public static short pushX(final Box box, final Box box2, final short dx) {
		// Tests the box at its moved position, not its current one.
		if (overlaps(box.getX() + dx, box.getY(), box.getWidth(), box.getHeight(), box2.getX(), box2.getY(),
				box2.getWidth(), box2.getHeight())) {
			// A blocking box2 lets the move through unchanged when box has passThrough set or its
			// bottom is below box2's top.
			if (box2.isBlocking() && (box.passThrough || box.getY() + box.getHeight() > box2.getY())) {
				return dx;
			}
			if (dx > 0) {
				// A move to the right stops flush against box2's left edge: a box at x 0 with
				// width 10 and a box2 at x 15 turn dx 8 into 5.
				return (short) (box2.getX() - box.getX() - box.getWidth());
			}
			if (dx < 0) {
				return (short) (box2.getX() + box2.getWidth() - box.getX());
			}
			// With dx 0 and the boxes already overlapping, the box is pushed out on the side where
			// it sticks past box2. If it sticks out on neither side, dx 0 is returned.
			if (box.getX() < box2.getX()) {
				return (short) (box2.getX() - box.getX() - box.getWidth());
			}
			if (box.getX() + box.getWidth() > box2.getX() + box2.getWidth()) {
				return (short) (box2.getX() + box2.getWidth() - box.getX());
			}
		}
		return dx;
	}

	// limits a vertical move of box so that it stops at the edge of box2
	public static short pushY(final Box box, final Box box2, final short dy) {
		if (overlaps(box.getX(), box.getY() + dy, box.getWidth(), box.getHeight(), box2.getX(), box2.getY(),
				box2.getWidth(), box2.getHeight())) {
			if (box2.isBlocking() && (box.passThrough || box.getY() + box.getHeight() > box2.getY())) {
				return dy;
			}
			// A move down stops on box2's top. Any other dy, including 0, puts the box just below
			// box2's bottom.
			if (dy > 0) {
				return (short) (box2.getY() - box.getY() - box.getHeight());
			}
			return (short) (box2.getY() + box2.getHeight() - box.getY());
		}
		else {
			return dy;
		}
	}
}
