/*
 * Shows the control help text in a scrolling panel as a modal sub-screen, with the same order as
 * the about screen: build in load, add to the renderer only while update's frame loop runs, then
 * remove, and drop it in release.
 */
package game.screen3;

import app.ui.Metrics;
import app.ui.ScrollingText;
import app.ui.UiPanels;
import game.screen.BaseScreen;
import main.GameCanvas;

public final class HelpScreen extends BaseScreen {
	private ScrollingText textPanel;
	private String helpText = "方向键上/数字键2：跳跃^方向键下 / 数字键8 ：下跳^方向键左 / 数字键4 ：角色向左移动^方向键右 / 数字键6 ：角色向右移动^导航中间键 / 数字键5 ：选定方块^* #79：使用技能和道具^0：查看大地图^左软键 ：游戏菜单 / 确定^右软键 ：商城 / 返回";

	public HelpScreen(GameCanvas canvas) {
		super(canvas);
	}

	public final void update() {
		this.renderer.add(this.textPanel);

		boolean running = true;

		frameLoop: {
			while(true) {
				if (!running) {
					break frameLoop;
				}

				int delta = this.beginFrame();
				this.game.pollKeys();
				// Seeing an exit input only clears the flag, so the current frame is still drawn
				// and the loop ends at the next test.
				if (GameCanvas.isKeyPressed(262659) || this.isOkPressed() || this.isBackPressed()) {
					running = false;
				}

				this.tickLayer(delta);
				this.clearScreen();
				this.paintLayer();
				UiPanels.drawColorButtons(this.graphics, 1, 360, 358, UiPanels.colorButtons);
				this.endFrame();
			}
		}

		// Removing the panel here keeps it from being painted by whatever screen uses the renderer
		// next.
		this.resetView();
		this.renderer.remove(this.textPanel);
	}

	public final void load() {
		super.load();
		this.textPanel = new ScrollingText(20, 30, 320, 300);
		this.textPanel.setAlignment(4, 16);
		this.textPanel.setText(this.helpText);
		// Wrap width in characters is 320 divided by the character width, for example 320 / 20 =
		// 16.
		this.textPanel.setWrapMetrics((byte)(320 / Metrics.charWidth), Metrics.lineHeight);
	}

	public final void release() {
		super.release();
		this.textPanel.clear();
		this.textPanel = null;
	}
}
