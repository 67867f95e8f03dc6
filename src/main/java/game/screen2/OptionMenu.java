/*
 * Presents up to five (or six) text choices as a centered vertical list and returns the index the
 * player confirms. showFiveOptions or showSixOptions drops empty entries, sizes the list to the
 * rows that remain and runs update. update's frame loop handles touches and keys, repaints the
 * world behind the list and stores the answer in result. GameScreen's paused flag is cleared while
 * the menu runs and set again afterwards. load must run first, because it creates the list and the
 * five-slot options array.
 */
package game.screen2;

import game.screen.BaseScreen;

import app.ui.Metrics;
import app.ui.ScrollList;
import app.ui.UiPanels;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

// OptionMenu — 选项菜单
public final class OptionMenu extends BaseScreen {
  private byte optionCount = 0;
  private byte selectedIndex = 0;
  private ScrollList optionList;
  private String[] options;
  /**
   * Holds the index of the confirmed row among the shown options, or 100 when the menu was backed
   * out of or had nothing to show.
   */
  private int result;

  public OptionMenu(GameCanvas canvas) { super(canvas); }

  public final void load() {
    super.load();
    this.optionCount = 0;
    byte rowHeight;
    // The initial list spans five rows centered vertically on y 180; the show methods resize it to
    // the real count.
    int listHeight = (rowHeight = Metrics.lineHeight) * 5;
    this.options = new String[5];

    for(int i = 0; i < this.options.length; ++i) {
      this.options[i] = "";
    }

    this.optionList = new ScrollList(180 - Metrics.charWidth * 3, 180 - listHeight / 2, Metrics.charWidth * 6, rowHeight * 5);
    this.optionList.setRowStyle((byte)5, 16777215, false);
    this.optionList.setSelected((byte)0);
  }

  public final void release() {
    super.release();
    this.optionList.clear();
    this.optionList = null;

    for(int i = 0; i < this.options.length; ++i) {
      this.options[i] = null;
    }

    this.options = null;
  }

  public final void update() {
    GameScreen.getInstance().paused = false;

    boolean running = true;
    frames:
    while(running) {
      int frame = beginFrame();
      this.game.pollKeys();

      int row = 0;
      while (true) {
        if (row < this.optionCount) {
          // Each row's hit box is shifted up by half the gap between row height and font height so
          // it covers the drawn text; with a row height of 20 and a 14-pixel font it starts 3
          // pixels above the row origin.
          if (!isTouchIn(
					this.optionList.getX(),
					this.optionList.getY()
							+ row * this.optionList.getRowHeight()
							- (this.optionList.getRowHeight() - this.graphics.getFont().getHeight()) / 2,
					this.optionList.getWidth(),
					this.optionList.getRowHeight())) {
            ++row;
            continue;
          }

          // a first touch selects the row, a second touch on it confirms
          if (this.selectedIndex != row) {
            this.selectedIndex = (byte)row;
            this.optionList.setSelected(this.selectedIndex);
            ++row;
            continue;
          }

          // A touch confirmation falls through to the key checks below; with no key held the frame
          // is still drawn, and the cleared running flag then ends the outer loop.
          running = false;
          this.result = this.selectedIndex;
          this.resetView();
        }

        // Key 262657 or the OK check confirms the current row, key 2 or back yields 100, and 16448
        // and 36864 step the selection backwards and forwards, wrapping at both ends (three
        // options take index 0 back to 2).
        if (!GameCanvas.isKeyPressed(262657) && !this.isOkPressed()) {
          if (!GameCanvas.isKeyPressed(2) && !this.isBackPressed()) {
            if (GameCanvas.isKeyPressed(16448)) {
              --this.selectedIndex;
              if (this.selectedIndex < 0) {
                this.selectedIndex = (byte)(this.optionCount - 1);
              }

              this.optionList.setSelected(this.selectedIndex);
            } else if (GameCanvas.isKeyPressed(36864)) {
              ++this.selectedIndex;
              if (this.selectedIndex >= this.optionCount) {
                this.selectedIndex = 0;
              }

              this.optionList.setSelected(this.selectedIndex);
            }

            GameScreen.getInstance().drawWorld();
            this.tickLayer(frame);
            this.paintLayer();
            UiPanels.drawColorButtons(this.graphics, 1, 360, 358, UiPanels.colorButtons);
            this.optionList.paint(this.graphics);
            this.endFrame();
            continue frames;
          }

          this.result = 100;
          this.resetView();
          break;
        }

        this.result = this.selectedIndex;
        this.resetView();
        break;
      }

      break;
    }

    this.resetView();
    GameScreen.getInstance().paused = true;
  }

  public final void paint(Graphics graphics) {
  }

  public final int showFiveOptions(String opt0, String opt1, String opt2, String opt3, String opt4) {
    this.result = 100;
    this.optionCount = 0;
    this.selectedIndex = 0;
    String[] items = new String[]{opt0, opt1, opt2, opt3, opt4};

    for(int i = 0; i < items.length; ++i) {
      // Null, empty and "0" entries are skipped and the rest compacted, so the returned index
      // counts shown rows: for ("Yes", null, "No"), choosing "No" returns 1.
      if (items[i] != null && !items[i].equals("") && !items[i].equals("0")) {
        this.options[this.optionCount] = items[i];
        ++this.optionCount;
      }
    }

    // With nothing to show, the menu loop never runs and 100 is returned.
    if (this.optionCount == 0) {
      return this.result;
		}
    int rowHeight = Metrics.lineHeight + 4;
    // Height grows with the row count and the list stays centered on y 180; with lineHeight 12 and
    // three options, rows are 16 high, the list is 48 high and its top is at 180 - 24 = 156.
    this.optionList.setArea(
		 		180 - Metrics.charWidth * 3,
		 		180 - rowHeight * this.optionCount / 2,
		 		Metrics.charWidth * 6, rowHeight * this.optionCount);
    this.optionList.setRowStyle(this.optionCount, 16777215, false);
    this.optionList.setLabels(this.options);
    this.optionList.setFocused(true);
    this.optionList.setSelected(this.selectedIndex);
    this.update();

    return this.result;
  }

  public final int showSixOptions(String opt0, String opt1, String opt2, String opt3, String opt4, String opt5) {
    // Replaces the five-slot array from load with a six-slot one, which stays in place for later
    // calls.
    this.options = new String[6];
    this.result = 100;
    this.optionCount = 0;
    this.selectedIndex = 0;
    String[] items = new String[]{opt0, opt1, opt2, opt3, opt4, opt5};

    for(int i = 0; i < items.length; ++i) {
      if (items[i] != null && !items[i].equals("") && !items[i].equals("0")) {
        this.options[this.optionCount] = items[i];
        ++this.optionCount;
      }
    }

    if (this.optionCount == 0) {
      return this.result;
		}
    int rowHeight = Metrics.lineHeight + 4;
    // Same layout as the five-option form, but eight character cells wide instead of six.
    this.optionList.setArea(
		 		180 - (Metrics.charWidth << 2),
		 		180 - rowHeight * this.optionCount / 2,
		 		Metrics.charWidth << 3, rowHeight * this.optionCount);
    this.optionList.setRowStyle(this.optionCount, 16777215, false);
    this.optionList.setLabels(this.options);
    this.optionList.setFocused(true);
    this.optionList.setSelected(this.selectedIndex);
    this.update();

    return this.result;
  }
}
