/*
 * Shows a scrollable overview map of the current stage's levels, drawn over the running game
 * world, until a key or tap closes it. load() must run first: it fills the image arrays and sets
 * the static cell sizes that update(), paint() and drawPanel() read, and release() drops them
 * again. update() runs its own blocking frame loop, which adjusts scrollX from keys or swipes and
 * calls paint() each frame. paint() places one box per levelLayout entry, draws an arrow from each
 * box's predecessor, and sets the marker sprite over the level that GameScreen reports as current.
 */
package game.screen2;

import app.ui.Metrics;
import app.ui.UiPanels;
import game.gfx.SpriteFrames;
import game.sprite.SpriteLayer;
import game.screen.BaseScreen;
import main.GameCanvas;
import main.ImageUtil;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BigMapScreen extends BaseScreen {
	/**
	 * Fill tiles for a level box, indexed by the box type in levelLayout (0 to 2).
	 */
	private Image[] bgImages;
	/**
	 * Border pieces for drawPanel: index 0 is the side edge, 1 and 2 are the top and bottom
	 * corners, and 3 and 4 are the top and bottom edges.
	 */
	private Image[] boxImages;
	private Image bigBg;
	private Image[] arrowImages;

	private SpriteLayer spriteLayer;

	/**
	 * Static and only set in load(), so the layout maths is wrong until load() has run at least
	 * once.
	 */
	private static int cellWidth;
	private static int cellHeight;
	private static int columnStep;
	private static int rowStep;
	// 每个关卡：列、行、框类型、前一关卡序号（从1起，0为无）
	private static short[][][] levelLayout;

	static {
		// The outer index is the stage id and the middle index is stage level minus one. For
		// example, stage 1 entry {3, 4, 1, 2} is a type 1 box in column 3, row 4, and its
		// predecessor is entry 2, {2, 5, 2, 1}.
		levelLayout = new short[][][]{{{2, 3, 0, 0}
				, {3, 4, 0, 1}
				, {1, 3, 0, 1}
				, {3, 3, 0, 1}
				, {1, 2, 0, 1}
				, {3, 2, 0, 1}}
				, {{1, 5, 0, 0}
				, {2, 5, 2, 1}
				, {3, 4, 1, 2}
				, {3, 6, 0, 2}
				, {4, 3, 0, 3}
				, {4, 5, 0, 3}
				, {5, 2, 2, 5}
				, {5, 4, 0, 5}
				, {5, 5, 0, 6}
				, {6, 2, 1, 7}
				, {6, 4, 0, 8}
				, {7, 1, 0, 10}
				, {7, 3, 0, 10}
				, {8, 3, 2, 13}}
				, {{1, 3, 0, 0}
				, {2, 3, 2, 1}
				, {3, 2, 0, 2}
				, {3, 4, 1, 2}
				, {4, 3, 0, 4}
				, {4, 5, 0, 4}
				, {5, 2, 2, 5}
				, {5, 4, 0, 5}
				, {5, 5, 0, 6}
				, {6, 2, 1, 7}
				, {6, 4, 0, 8}
				, {7, 1, 0, 10}
				, {7, 3, 0, 10}
				, {8, 3, 2, 13}}
				, {{1, 3, 0, 0}
				, {2, 2, 2, 1}
				, {2, 4, 0, 1}
				, {3, 2, 1, 2}
				, {3, 4, 0, 3}
				, {4, 1, 0, 4}
				, {4, 3, 2, 4}
				, {5, 1, 0, 6}
				, {5, 2, 0, 7}
				, {5, 4, 1, 7}
				, {6, 3, 0, 10}
				, {6, 5, 0, 10}
				, {7, 3, 0, 11}
				, {8, 3, 2, 13}}
				, {{1, 3, 0, 0}
				, {2, 3, 0, 1}
				, {3, 3, 2, 2}
				, {4, 2, 1, 3}
				, {4, 4, 0, 3}
				, {5, 1, 0, 4}
				, {5, 3, 0, 4}
				, {5, 4, 0, 5}
				, {6, 1, 0, 6}
				, {6, 3, 2, 7}
				, {7, 1, 0, 9}
				, {7, 3, 1, 10}
				, {8, 2, 0, 12}
				, {8, 4, 0, 12}
				, {9, 4, 2, 14}}
				, {{1, 3, 0, 0}
				, {2, 3, 2, 1}
				, {3, 2, 1, 2}
				, {3, 4, 0, 2}
				, {4, 2, 0, 3}
				, {4, 4, 0, 4}
				, {5, 4, 0, 6}
				, {5, 1, 0, 5}
				, {5, 3, 2, 5}
				, {6, 1, 0, 8}
				, {6, 3, 1, 9}
				, {7, 2, 0, 11}
				, {7, 4, 0, 11}
				, {8, 4, 0, 13}
				, {9, 4, 2, 14}}};
	}

	/**
	 * Pixel offset added to every box's x position; more negative values show columns further to
	 * the right.
	 */
	private int scrollX;
	public BigMapScreen(GameCanvas canvas) {
		super(canvas);
	}

	public final void load() {
		super.load();
		this.bgImages = new Image[3];
		this.boxImages = new Image[5];
		this.arrowImages = new Image[2];

		int i = 0;
		try {
			for (; i < this.bgImages.length; ++i)
			{
				this.bgImages[i] = Image.createImage(new StringBuffer().append("/GameUIRes/bigMap/bg").append(i).append(".png").toString());
			}

			for (i = 0; i < this.boxImages.length; ++i)
			{
				this.boxImages[i] = Image.createImage(new StringBuffer().append("/GameUIRes/bigMap/box").append(i).append(".png").toString());
			}

			for (i = 0; i < this.arrowImages.length; ++i)
			{
				this.arrowImages[i] = Image.createImage(new StringBuffer().append("/GameUIRes/bigMap/arrow").append(i).append(".png").toString());
			}

			this.bigBg = Image.createImage("/GameUIRes/bigMap/bigBg.png");

			this.spriteLayer = new SpriteLayer((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 240, (short) 320, (short) 0);
			SpriteFrames frames = SpriteFrames.load("/GameUIRes/3.sprite", Image.createImage("/GameUIRes/3.png"));
			this.spriteLayer.setFrames(frames);
			this.spriteLayer.play(0, true);
		} catch (IOException ignored) {
		}

		// The cell is as wide as a five-character label plus 4. If that text is 60 px wide,
		// cellWidth is 64 and columnStep is 94; rowStep is always 40.
		cellWidth = Metrics.font.stringWidth("绿之深林一") + 4;
		cellHeight = 30;
		columnStep = cellWidth + 30;
		BigMapScreen.rowStep = cellHeight + 10;
	}

	public final void release() {
		super.release();

		int i;
		for (i = 0; i < this.bgImages.length; ++i) {
			this.bgImages[i] = null;
		}

		for (i = 0; i < this.boxImages.length; ++i) {
			this.boxImages[i] = null;
		}

		for (i = 0; i < this.arrowImages.length; ++i) {
			this.arrowImages[i] = null;
		}

		this.bgImages = null;
		this.boxImages = null;
		this.arrowImages = null;
		this.bigBg = null;
		spriteLayer.release();
		this.spriteLayer = null;
	}

	/**
	 * While this loop runs, GameScreen's paused flag is cleared so that drawWorld() can keep
	 * drawing behind the map; it is set again on exit.
	 */
	public final void update() {
		byte stageId = GameScreen.getInstance().getStageId();
		int level = GameScreen.getInstance().getStageLevel() - 1;
		// This puts the current level's column at x = columnStep. For column 5, scrollX = -3 *
		// columnStep, and (5 - 1) * columnStep + scrollX = columnStep.
		this.scrollX = -(levelLayout[stageId][level][0] - 2) * columnStep;
		GameScreen.getInstance().paused = false;

		while(true) {
			int frame = this.beginFrame();
			this.game.pollKeys();
			int maxScroll;
			// Each of the three exit checks calls resetView() before leaving the loop.
			if (GameCanvas.isKeyPressed(262657) || this.isOkPressed()) {
				this.resetView();
				break;
			}

			if (GameCanvas.isKeyPressed(2) || this.isBackPressed()) {
				this.resetView();
				break;
			}

			if (GameCanvas.isKeyPressed(16)) {
				this.resetView();
				break;
			}

			int swipe;
			// Left scrolling only happens while scrollX is negative. A swipe adds its own
			// distance, and a held key adds 5 per frame.
			if (GameCanvas.isKeyDown(65792) || this.swipeXAt(0, 20, 360, 320) != 0) {
				swipe = this.swipeXAt(0, 20, 360, 320);
				if (this.scrollX < 0) {
					if (swipe != 0) {
						this.scrollX += swipe;
					} else {
						this.scrollX += 5;
					}
				}
			} else if (GameCanvas.isKeyDown(132096) || this.swipeX(0, 20, 360, 320) != 0) {
				// The right-hand limit comes from the last entry's column: the map can scroll
				// until that column, times columnStep, minus the 360 px view width, has been
				// shifted off.
				maxScroll = levelLayout[GameScreen.getInstance().getStageId()][levelLayout[GameScreen.getInstance().getStageId()].length - 1][0] * columnStep - 360;
				swipe = this.swipeX(0, 20, 360, 320);
				if (this.scrollX > -maxScroll) {
					this.scrollX -= 5;
					if (swipe != 0) {
						this.scrollX += swipe;
					} else {
						this.scrollX -= 5;
					}
				}
			}

			// Draw order matters: the world goes first, then the layer, then this map on top.
			spriteLayer.update(frame);
			GameScreen.getInstance().drawWorld();
			this.tickLayer(frame);
			this.paintLayer();
			this.paint(this.graphics);
			this.endFrame();
		}

		this.resetView();
		GameScreen.getInstance().paused = true;
	}

	public final void paint(Graphics g) {
		// 保存初始y坐标
		int row = (360 - rowStep *6) / 2;
		// 设置颜色，绘制地图边框范围
		g.setColor(16777215);

		// With rowStep at 40, row = (360 - 240) / 2 = 60. The frame starts 30 px above that,
		// leaving room for the legend line, and the clip keeps the background tiles inside the
		// frame.
		g.drawRect(0, row - 1 - 30, 360, 360 - (row<<1) + 1 + 30);
		g.setClip(0, row - 30, 360, 360 - (row<<1) + 30);

		int tileX = 0;
		while (tileX < 3) {
			for (int tileY = 0; tileY < 4; tileY++) {
				g.drawImage(bigBg, tileX * bigBg.getWidth(), tileY * bigBg.getHeight(), 20);
			}
			tileX++;
		}

		g.setColor(16777215);
		// 第一个图例：x坐标 10；y坐标：row - 20；
		drawPanel(g, 10, row - 20, 20, Metrics.lineHeight, 2);
		g.drawString("为存储关", 30, row - 20, 20);
		// 第二个图例：x坐标 110；y坐标：row - 20；
		drawPanel(g, 110, row - 20, 20, Metrics.lineHeight, 1);
		g.drawString("为传送关", 130, row - 20, 20);
		g.setClip(0, 0, 360, 360);

		byte stageId = GameScreen.getInstance().getStageId();
		int index = 0;

		while (index < levelLayout[stageId].length) {
			// Columns and rows in the table are 1-based, hence the -1. Row 1 lands at y = 65 and
			// row 6 at y = 265.
			int x = (levelLayout[stageId][index][0] - 1) * columnStep + this.scrollX;
			int y = (levelLayout[stageId][index][1] - 1) * rowStep + row + 5;
			drawPanel(g, x, y, cellWidth, cellHeight, levelLayout[stageId][index][2]);
			g.setColor(16777215);
			if (stageId == 0) {
				g.drawString(GameScreen.mapNames[index], x + cellWidth / 2, y + (cellHeight - Metrics.lineHeight) / 2, 17);
			} else {
				g.drawString(new StringBuffer().append(GameScreen.mapNames[stageId]).append("").append(index + 1).toString(), x + cellWidth / 2, y + (cellHeight - Metrics.lineHeight) / 2, 17);
			}

			int prevX;
			int prevY;
			// A predecessor of 0 means no arrow. Otherwise the arrow is drawn at the predecessor's
			// box, on its right edge when this box lies further right and on its left edge
			// otherwise.
			if (levelLayout[stageId][index][3] > 0) {
				prevX = (levelLayout[stageId][levelLayout[stageId][index][3] - 1][0] - 1) * columnStep + this.scrollX;
				prevY = (levelLayout[stageId][levelLayout[stageId][index][3] - 1][1] - 1) * rowStep + row + 5;
				// Image 1 is used when the row changes, anchored at the predecessor's top corner
				// if this box is lower and at its bottom corner if it is higher. The transform
				// argument turns the image to match the direction.
				if (y > prevY) {
					if (x >= prevX) {
						g.drawImage(arrowImages[1], prevX + cellWidth + 2, prevY, 36);
					} else {
						ImageUtil.drawRegion(g, arrowImages[1], 0, 0, arrowImages[1].getWidth(), arrowImages[1].getHeight(), 2, prevX - 2, prevY, 40);
					}
				} else if (y < prevY) {
					if (x > prevX) {
						ImageUtil.drawRegion(g, arrowImages[1], 0, 0, arrowImages[1].getWidth(), arrowImages[1].getHeight(), 1, prevX + cellWidth + 2, prevY + cellHeight, 20);
					} else {
						ImageUtil.drawRegion(g, arrowImages[1], 0, 0, arrowImages[1].getWidth(), arrowImages[1].getHeight(), 3, prevX - 2, prevY + cellHeight, 24);
					}
				} else if (x > prevX) {
					g.drawImage(arrowImages[0], prevX + cellWidth + 2, prevY + cellHeight / 2, 6);
				} else {
					ImageUtil.drawRegion(g, arrowImages[0], 0, 0, arrowImages[0].getWidth(), arrowImages[0].getHeight(), 2, prevX - 2, prevY + cellHeight / 2, 10);
				}
			}

			++index;
		}

		// The marker is drawn after all boxes and arrows so it stays on top, centred over the
		// current box and 8 px above it.
		index = GameScreen.getInstance().getStageLevel() - 1;
		int currentX = (levelLayout[stageId][index][0] - 1) * columnStep + this.scrollX;
		int currentY = (levelLayout[stageId][index][1] - 1) * rowStep + row + 5;
		spriteLayer.paint(g, currentX + cellWidth / 2, currentY - 8);

		UiPanels.drawColorButtons(g, 1, 360, 358, UiPanels.colorButtons);
	}

	/**
	 * Builds a framed box out of separate pieces. The corners go first, then the fill, then the
	 * edges, and each pass uses its own clip so that repeated tiles do not spill past the frame.
	 */
	private void drawPanel(Graphics g, int x, int y, int w, int h, int type) {
		g.drawImage(this.boxImages[1], x, y, 20);
		g.drawImage(this.boxImages[2], x, y + h, 36);
		ImageUtil.drawRegion(g, this.boxImages[1], 0, 0, this.boxImages[1].getWidth(), this.boxImages[1].getHeight(), 2, x + w, y, 24);
		ImageUtil.drawRegion(g, this.boxImages[2], 0, 0, this.boxImages[2].getWidth(), this.boxImages[2].getHeight(), 2, x + w, y + h, 40);
		// Counts how many edge tiles fit between the two border thicknesses, plus one to cover the
		// remainder. For example, w = 64, a side width of 4 and an edge tile of 10 give (64 - 8) /
		// 10 + 1 = 6.
		int columns = (w - (this.boxImages[0].getWidth() << 1)) / this.boxImages[3].getWidth() + 1;
		int rows = (h - (this.boxImages[1].getHeight() << 1)) / this.boxImages[0].getHeight() + 1;
		// The fill is inset by 4 px on each side and 3 px top and bottom so it stays under the
		// frame.
		g.setClip(x + 4, y + 3, w - 8, h - 6);

		int col;
		for (col = 0; col < columns; ++col) {
			for (int r = 0; r < rows; ++r) {
				g.drawImage(this.bgImages[type], x + col * this.bgImages[type].getWidth(), y + r * this.bgImages[type].getHeight(), 20);
			}
		}

		// This clip stops the last top and bottom edge tiles from running into the right-hand
		// corners.
		g.setClip(x, y, w - this.boxImages[0].getWidth(), h);

		for (col = 0; col < columns; ++col) {
			g.drawImage(this.boxImages[3], x + this.boxImages[0].getWidth() + col * this.boxImages[3].getWidth(), y, 20);
			g.drawImage(this.boxImages[4], x + this.boxImages[0].getWidth() + col * this.boxImages[4].getWidth(), y + h, 36);
		}

		// The side edges are clipped above the bottom corner height.
		g.setClip(x, y, w, h - this.boxImages[1].getHeight());

		for (col = 0; col < rows; ++col) {
			g.drawImage(this.boxImages[0], x, y + this.boxImages[1].getHeight() + col * this.boxImages[0].getHeight(), 20);
			g.drawImage(this.boxImages[0], x + w, y + this.boxImages[1].getHeight() + col * this.boxImages[0].getHeight(), 24);
		}

		// The clip always ends at the full 360 by 360 area, so callers start from an unclipped
		// state after each panel.
		g.setClip(0, 0, 360, 360);
	}
}
