/*
 * Shows a paged text box along the bottom of the screen over the running game world, and blocks in
 * its own frame loop until the player has paged through it. load builds the box and a one-icon
 * sprite row. Callers put text into the public messageBox and then call update. update registers
 * the box with the renderer, redraws world and HUD through GameScreen each frame, and returns only
 * when the box reports its end. release drops both widgets, so it belongs after load and the last
 * update.
 */
package game.screen2;

import game.screen.BaseScreen;

import app.ui.IconRow;
import app.ui.Metrics;
import app.ui.RankTitleBox;

import game.gfx.SpriteFrames;
import game.sprite.SpriteLayer;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

// NoticeDialog — 公告对话框
public final class NoticeDialog extends BaseScreen {
  public RankTitleBox messageBox;
  private IconRow arrowSprite;

  public NoticeDialog(GameCanvas canvas) { super(canvas); }

  public final void load() {
    super.load();

    try {
      this.messageBox = new RankTitleBox(0, 270, 360, 90);
      this.messageBox.open(null);
      this.messageBox.setText("");
      // The wrap width in characters leaves four character cells spare; with a charWidth of 12
      // that is 30 - 4 = 26 characters per line.
      this.messageBox.setWrapMetrics((byte)(360 / Metrics.charWidth - 4), Metrics.lineHeight);
      SpriteLayer layer;
      (layer = new SpriteLayer((byte)0, true, (short)0, (short)0, (short)0, (short)0, (short)0, (short)0)).setFrames(
          SpriteFrames.load("/GameUIRes/1.sprite", Image.createImage("/GameUIRes/1.png")));
      this.arrowSprite = new IconRow(330, 340, 20, 20);
      this.arrowSprite.setSprite(layer);
      this.arrowSprite.setFrame(8, true);
      this.arrowSprite.count = 1;
    } catch (IOException e) {
    }

  }

  public final void release() {
    super.release();
    this.messageBox.clear();
    this.messageBox = null;
    this.arrowSprite.clear();
    this.arrowSprite = null;
  }

  public final void update() {
    this.arrowSprite.setFrame(8, true);
    this.arrowSprite.count = 1;
    this.renderer.add(this.messageBox);

    while(true) {
      int frame = beginFrame();
      this.game.pollKeys();
      // Input counts only after the current page finished showing; the dialog closes when the box
      // reports its last page shown (hasMore), otherwise the next page opens.
      if (this.messageBox.isHidden() && (GameCanvas.isKeyPressed(262657) || this.isScreenTouched())) {
        if (this.messageBox.hasMore()) {
          resetView();
          this.renderer.remove(this.messageBox);
          resetView();
          return;
        }

        this.messageBox.nextPage();
      }

      GameScreen.getInstance().drawWorld();
      GameScreen.getInstance().drawHud(frame);
      // The icon is drawn only while the box waits for input, the same condition under which a key
      // or touch is accepted.
      if (this.messageBox.isHidden()) {
        this.arrowSprite.paint(this.graphics);
      }

      endFrame();
    }
  }
}
