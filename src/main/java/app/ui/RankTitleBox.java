/*
 * Dialogue box on a fixed bottom strip of the screen that shows a speaker name, wrapped text paged
 * a few lines at a time, and a portrait chosen from the speaker name. open and show set
 * slideRemaining to the full width, and tick narrows it by 50 per call. Until slideRemaining
 * reaches zero, paint draws only the frame; after that it draws the name, the text and the
 * portrait.
 */
package app.ui;

import game.factory.ItemFactory;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankTitleBox extends ScrollingText implements Drawable {
	private String title;
	private static String[] TITLES = {"黄帝", "装备商贩", "镶嵌大师", "外交官", "大丘长", "商贩", "螺祖", "宝石商贩"};
	private Image[] titleImages;
	private int titleIndex;
	private int slideRemaining;

	public RankTitleBox(int nPositionX, int nPositionY, int width, int height) {
		// The arguments are ignored: the box always spans y 270 to 360 across the full 360 width.
		// One title image is loaded for each TITLES entry, by index.
		super(0, 270, 360, 90);
		this.gravity = 78;
		this.titleImages = new Image[TITLES.length];
		try {
			for (int i = 0; i < this.titleImages.length; i++)
				this.titleImages[i] = Image.createImage("/GameUIRes/title/" + i + ".png");
		} catch (IOException e) {
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 360, 360);
		int titleWidth = Metrics.font.stringWidth(this.title) + 4;
		int titleX = this.x + this.width - titleWidth - 2;
		// Only a speaker name ending in the first title stays right-aligned; any other name is
		// drawn from x 2.
		if (!this.title.endsWith(TITLES[0])) {
			titleX = 2;
		}

		// the frame opens from the centre while slideRemaining shrinks to zero
		UiPanels.drawFramedBox(g, this.x + this.slideRemaining / 2, this.y, this.width - this.slideRemaining, this.height, (byte) 1);
		if (this.slideRemaining > 0)
			return;
		UiPanels.drawRightAlignedText(g, titleWidth, titleX, this.y - 20, true, this.title, 1, 0xFFFFFF);
		super.paint(g);
		if (this.titleIndex >= 0) {
			g.setClip(0, 0, 360, 360);
			// Graphics anchor 36 is bottom-left and 40 is bottom-right, so portrait 0 rests on the
			// box's top at the left edge and the others at the right edge.
			if (this.titleIndex == 0)
				g.drawImage(this.titleImages[this.titleIndex], 0, this.y, 36);
			else
				g.drawImage(this.titleImages[this.titleIndex], 360, this.y, 40);
		}
	}

	public final void release() {
		super.release();
		this.title = null;
		for (int i = 0; i < this.titleImages.length; i++)
			this.titleImages[i] = null;
		this.titleImages = null;
	}

	public final void open(Image image) {
		setBackground(null, -1);
		setTextArea(this.x + 20, this.y + 20, this.width - 40, Metrics.lineHeight << 1);
		this.slideRemaining = this.width;
	}

	public final void show(String speaker, String text) {
		this.title = speaker;
		int portraitIndex = -1;
		if (this.title.endsWith(TITLES[0]))
			portraitIndex = 0;
		// A later match overrides an earlier one, so portrait index 1 to 7 follows NPC names 0 to
		// 6; -1 means no portrait.
		for (int i = 0; i < 7; i++) {
			if (this.title.endsWith(ItemFactory.getInstance().getNpcName((short) i)))
				portraitIndex = i + 1;
		}
		this.titleIndex = portraitIndex;
		super.setText(text);
		this.slideRemaining = this.width;
	}

	public final boolean hasMore() {
		boolean lastPage = false;
		// Returns true once the current page reaches the last line. With two visible lines and
		// five lines in total, firstLine 4 is the last page.
		if (this.firstLine + this.textHeight / this.lineHeight < this.lines.length)
			lastPage = false;
		else
			lastPage = true;
		return lastPage;
	}

	public final void nextPage() {
		this.firstLine += this.textHeight / this.lineHeight;
	}

	public final void resetPage() {
		this.firstLine = 0;
	}

	/**
	 * Each call narrows the closed width by 50 pixels; 360 wide takes 8 calls to fully open. delta is
	 * unused.
	 */
	public final void tick(int delta) {
		this.slideRemaining -= 50;
		if (this.slideRemaining < 0)
			this.slideRemaining = 0;
	}

	public final boolean isHidden() {
		boolean fullyOpen = false;
		if (this.slideRemaining <= 0)
			fullyOpen = true;
		else
			fullyOpen = false;
		return fullyOpen;
	}

}
