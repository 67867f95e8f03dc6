/*
 * Shows a scrolling about panel as a modal sub-screen: load builds the panel, update adds it to
 * the renderer and loops frames until an exit input, then removes it, and release drops it, so
 * update needs load to have run first.
 */
package game.screen3;

import app.ui.Metrics;
import app.ui.ScrollingText;
import app.ui.UiPanels;
import game.screen.BaseScreen;
import main.GameCanvas;

public final class AboutScreen extends BaseScreen {
	private ScrollingText infoPanel;

	public AboutScreen(GameCanvas canvas) {
		super(canvas);
	}

	public final void update() {
		this.renderer.add(this.infoPanel);
		boolean running = true;

		frameLoop:
		while(true) {
			if (!running) {
				break frameLoop;
			}

			int delta = this.beginFrame();
			this.game.pollKeys();
			// Any of the three exit checks ends the loop, but this frame is still ticked, painted
			// and shown before the loop test runs.
			if (GameCanvas.isKeyPressed(262659) || this.isOkPressed() || this.isBackPressed()) {
				running = false;
			}

			this.tickLayer(delta);
			this.clearScreen();
			this.paintLayer();
			UiPanels.drawColorButtons(this.graphics, 1, 360, 358, UiPanels.colorButtons);
			this.endFrame();
		}

		this.resetView();
		this.renderer.remove(this.infoPanel);
	}

	public final void load() {
		super.load();
		String info = "关于^^游戏名称^《上古无双黄帝传奇》^厂商信息^示例游戏工作室^客服邮箱^support@studio.example^网址^www.studio.example";
		this.infoPanel = new ScrollingText(20, 40, 320, 280);
		this.infoPanel.setAlignment(1, 16);
		this.infoPanel.setText(info);
		// Characters per line are the panel width divided by the font's character width, for
		// example 320 / 16 = 20, narrowed to a byte.
		this.infoPanel.setWrapMetrics((byte)(320 / Metrics.charWidth), Metrics.lineHeight);
	}

	public final void release() {
		super.release();
		this.infoPanel.clear();
		this.infoPanel = null;
	}
}
