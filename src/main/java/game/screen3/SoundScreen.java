/*
 * Lets the player switch music on or off from a two-row list. In update's frame loop, the up and
 * down keys or a touch on a row move the selection. Confirming applies the choice to the shared
 * Settings and leaves, while back leaves without change. The list is built in load, added to the
 * renderer only while update runs, and cleared in release.
 */
package game.screen3;

import app.ui.Metrics;
import app.ui.ScrollList;
import app.ui.UiPanels;
import audio.Settings;
import game.screen.BaseScreen;
import main.GameCanvas;

public final class SoundScreen extends BaseScreen {
	private ScrollList optionList;
	/**
	 * Index of the highlighted row, kept in 0..1 and mirrored into the list with setSelected after
	 * every change.
	 */
	private byte selectedOption = 0;

	public SoundScreen(GameCanvas canvas) {
		super(canvas);
	}

	public final void update() {
		this.optionList.setBackground(null, 10066329);
		this.optionList.textColor = 16777215;
		this.renderer.add(this.optionList);
		// Touch rows use the same height as the list rows, so the hit boxes below line up with the
		// drawn labels.
		int rowHeight = Metrics.lineHeight + 10;
		// Both labels get a hit box as wide as the first label, centred on x = 180.
		int textWidth = Metrics.font.stringWidth("开启音乐");
		boolean running = true;

		frameLoop:
		while(true) {
			while(true) {
				if (!running) {
					break frameLoop;
				}

				int delta = this.beginFrame();
				this.game.pollKeys();
				// Confirming on row 0 switches music on and starts playback at the stored level.
				// Confirming on row 1 switches it off and saves the settings. Either way the
				// screen closes, and nothing changes if the setting already matches.
				if (GameCanvas.isKeyPressed(262657) || this.isOkPressed()) {
					if (this.selectedOption == 0) {
						if (!Settings.musicOn) {
							Settings.musicOn = true;
							Settings.play(Settings.soundLevel, true);
						}
					} else if (Settings.musicOn) {
						Settings.musicOn = false;
						Settings.save();
					}

					running = false;
				} else if (GameCanvas.isKeyPressed(2) || this.isBackPressed()) {
					running = false;
				} else if (GameCanvas.isKeyPressed(16448)) {
					// Moving past the last row wraps to the first: 1 + 1 = 2, which resets to 0.
					++this.selectedOption;
					if (this.selectedOption >= 2) {
						this.selectedOption = 0;
					}

					this.optionList.setSelected(this.selectedOption);
				} else if (GameCanvas.isKeyPressed(36864)) {
					// The field is a signed byte, so 0 - 1 gives -1 and wraps to row 1.
					--this.selectedOption;
					if (this.selectedOption < 0) {
						this.selectedOption = 1;
					}

					this.optionList.setSelected(this.selectedOption);
				} else if (this.isTouchIn(180 - textWidth / 2, 180 - rowHeight / 2 - rowHeight, textWidth, rowHeight)) {
					this.selectedOption = 0;
					this.optionList.setSelected(this.selectedOption);
				} else if (this.isTouchIn(180 - textWidth / 2, 180 - rowHeight / 2, textWidth, rowHeight)) {
					this.selectedOption = 1;
					this.optionList.setSelected(this.selectedOption);
				}

				this.tickLayer(delta);
				this.clearScreen();
				this.paintLayer();
				UiPanels.drawColorButtons(this.graphics, 1, 360, 358, UiPanels.colorButtons);
				this.endFrame();
			}
		}

		this.resetView();
		this.renderer.remove(this.optionList);
	}

	public final void load() {
		super.load();
		int rowHeight = Metrics.lineHeight + 10;
		String[] items = new String[]{"开启音乐", "关闭音乐"};
		// The list is two rows tall (rowHeight shifted left by one) and starts one row above the
		// screen centre line y = 180.
		this.optionList = new ScrollList(0, 180 - rowHeight, 240, rowHeight << 1);
		this.optionList.setSelected((byte)0);
		this.optionList.setLabels(items);
		this.optionList.setRowStyle((byte)3, 16777215, false);
		this.optionList.setFocused(true);
	}

	public final void release() {
		super.release();
		this.optionList.clear();
		this.optionList = null;
	}
}
