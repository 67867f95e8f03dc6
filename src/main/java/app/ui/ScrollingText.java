/*
 * Text label that draws its own wrapped lines when they don't fit the text area. It shifts them by
 * firstLine whole lines and by scrollOffset pixels, so a subclass can page through them and
 * scrollTick can crawl them upward. When the lines fit, drawing is left to WrapLabel.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class ScrollingText extends WrapLabel {
	int firstLine;
	private int scrollOffset;

	/**
	 * 构造函数。
	 *
	 * @param nPositionX 位置X
	 * @param nPositionY 位置Y
	 * @param nWidth     宽
	 * @param nHeight    高
	 */
	public ScrollingText(int nPositionX, int nPositionY, int nWidth, int nHeight) {
		super(nPositionX, nPositionY, nWidth, nHeight);
		scrollOffset = 0;
		this.gravity = 7;
	}

	/**
	 * 绘制滚动列表。
	 */
	public void paint(Graphics g) {
		// No lines, a zero line height, or lines that fit within textHeight all go to WrapLabel
		// unchanged.
		if (this.lines == null || this.lineHeight <= 0 || this.lines.length <= this.textHeight / this.lineHeight) {
			super.paint(g);
			return;
		} else {
			g.setClip(this.x, this.y, this.width, this.height);
			if (this.bgColor >= 0) {
				g.setColor(this.bgColor);
				g.fillRect(this.x, this.y, this.width, this.height);
			}

			if (this.image != null) {
				g.drawImage(this.image, this.x, this.y, 20);
			}

			g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
			g.setColor(this.textColor);
			int offsetY;
			if (this.lineHeight * this.lines.length > this.textHeight) {
				offsetY = 0;
			} else if (this.anchor == 16) {
				offsetY = 0;
			} else {
				offsetY = (this.textHeight - this.lineHeight * this.lines.length) / 2;
			}

			int offsetX;
			if (this.alignment == 8) {
				offsetX = this.textWidth;
			} else if (this.alignment == 1) {
				offsetX = this.textWidth / 2;
			} else {
				offsetX = 0;
			}

			// Each line is drawn its index minus firstLine lines down, plus scrollOffset, and the
			// clip hides lines outside the text area.
			for (int i = 0; i < this.lines.length; ++i) {
				if (this.lines[i] != null) {
					if (this.highlightColor >= 0) {
						Metrics.drawOutlinedText(g, this.lines[i], this.textColor, this.highlightColor, this.textX + offsetX, this.textY + offsetY + (i - firstLine) * this.lineHeight + scrollOffset, this.alignment | 16);
					} else {
						g.drawString(this.lines[i], this.textX + offsetX, this.textY + offsetY + (i - firstLine) * this.lineHeight + scrollOffset, this.alignment | 16);
					}
				}
			}
			return;
		}
	}

	/**
	 * 跑字滚动
	 */
	public final void scrollTick() {
		// Moves the text up one pixel per call. With 6 lines of 12 pixels, the offset wraps after
		// it passes -72 to textHeight, so the text enters again from just below the area.
		if (this.lines != null && this.lines.length > this.textHeight / this.lineHeight) {
			scrollOffset--;
			if (scrollOffset < -this.lineHeight * this.lines.length)
				scrollOffset = this.textHeight;
		}
	}

	public final void resetScroll() {
		scrollOffset = 0;
	}
}
