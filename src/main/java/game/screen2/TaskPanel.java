/*
 * Runs a modal task window with a main-task tab and a side-task tab, where the player reads task
 * descriptions and accepts or submits tasks. show loads main or side tasks from a TaskSource into
 * the list, counts them and enters update's frame loop, then clears the selection fields. update
 * is a small state machine: state 0 browses and moves focus between tabs and list, and openPrompt
 * moves to state 1 (accept) or 2 (submit) from the chosen task's state. States 1 and 2 call into
 * the player before leaving. paint follows the same states, layering a confirmation box over
 * drawContent.
 */
package game.screen2;

import game.screen.BaseScreen;

import app.ui.Metrics;
import app.ui.ScrollList;
import app.ui.ScrollingText;
import app.ui.Toast;
import app.ui.UiPanels;

import engine.ui.text.render.label.Label;

import quest.Goods;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.Sound;
import main.TaskSource;

// TaskPanel — 任务面板
public final class TaskPanel extends BaseScreen {
  /**
   * In show, 0 loads main tasks and 1 side tasks; any other value leaves tasks as it was.
   */
  private byte mode = 0;
  private TaskSource taskSource;
  /**
   * 0 is browsing, 1 the accept prompt and 2 the submit prompt; update only returns once this is
   * back at 0.
   */
  private byte state = 0;
  private ScrollingText descriptionBox;
  private ScrollList taskList;
  private Label[] tabs;
  private Goods[] tasks;
  private byte selectedTab = 0;
  private byte selectedIndex = 0;
  /**
   * True while focus is inside the task list rather than on the tab row; the description box is
   * shown and scrolled only then.
   */
  private boolean selectionActive;
  /**
   * Number of selectable entries on the current tab, used as the wrap bound for the selection and
   * by the scroll bar.
   */
  private byte taskCount = 0;
  private Toast popup;

  public TaskPanel(GameCanvas canvas) { super(canvas); }

  public final void load() {
    super.load();
    this.descriptionBox = new ScrollingText(110, 222, 140, 35);
    this.descriptionBox.setAlignment(4, 16);
    this.descriptionBox.setText("");
    this.descriptionBox.setWrapMetrics((byte)(140 / Metrics.charWidth), Metrics.lineHeight);
    this.taskList = new ScrollList(106, 142, 138, 76);
    this.taskList.setStyle((byte)3);
    this.taskList.setRowStyle((byte)3, 16777215, false);
    this.taskList.setSelected((byte)0);
    // Starts with the player's own side tasks; show replaces them with the source's list.
    this.taskList.setGoods(GameScreen.getInstance().getPlayer().getSideTasks());
    this.tabs = new Label[2];
    this.tabs[0] = UiPanels.findMenuItem("主线任务");
    this.tabs[1] = UiPanels.findMenuItem("支线任务");
    this.popup = new Toast(106, 142, 138, 76);
  }

  public final void release() {
    super.release();
    this.descriptionBox.clear();
    this.descriptionBox = null;
    this.taskList.clear();
    this.taskList = null;

    for(int i = 0; i < this.tabs.length; ++i) {
      this.tabs[i] = null;
    }

    this.tabs = null;
    if (this.tasks != null) {
      for(int i = 0; i < this.tasks.length; ++i) {
        this.tasks[i] = null;
      }
    }

    this.tasks = null;
    this.popup.clear();
    this.popup = null;
  }

  public final void update() {
    GameScreen.getInstance().paused = false;

    boolean running = true;
    while (running) {
      int frame = beginFrame();
      this.game.pollKeys();
      switch(this.state) {
        case 0:
          if (this.selectedTab == 0) {
            // On the main tab the single task row is one line high at y 136; touching it again
            // while it is already selected opens the prompt.
            if (isTouchIn(106, 136, 138, Metrics.lineHeight + 4)) {
              if (this.selectedIndex == 0 && this.selectionActive) {
                this.openPrompt();
              }

              this.selectedIndex = 0;
              if (this.taskCount > 0) {
                this.selectionActive = true;
                this.refreshDescription();
              }

              this.taskList.setSelected(this.selectedIndex);
            }
          } else if (this.swipeDownIn(92, 76, 176, 208) != 0) {
            this.taskList.setTopIndex(this.taskList.getTopIndex() - 1);
          } else if (this.swipeUpIn(92, 76, 176, 208) != 0) {
            this.taskList.setTopIndex(this.taskList.getTopIndex() + 1);
          } else {
            // Only rows actually on screen are hit-tested: the smaller of the item count and the
            // visible rows.
            int visible = this.taskList.getItemCount() > this.taskList.getVisibleRows() ? this.taskList.getVisibleRows() : this.taskList.getItemCount();

            for(int row = 0; row < visible; ++row) {
              if (isTouchIn(
								this.taskList.getX(),
								this.taskList.getY()
										+ row * this.taskList.getRowHeight()
										- (this.taskList.getRowHeight() - this.graphics.getFont().getHeight()) / 2,
								this.taskList.getWidth(),
								this.taskList.getRowHeight())
									&& this.taskList.getGoods(this.taskList.getTopIndex() + row) != null) {
                if (this.selectedIndex == this.taskList.getTopIndex() + row && this.selectionActive) {
                  this.openPrompt();
                }

                // Stored as an absolute index, so a touch on the second visible row with the list
                // scrolled to 4 selects 5.
                this.selectedIndex = (byte)(this.taskList.getTopIndex() + row);
                if (this.taskCount > 0) {
                  this.selectionActive = true;
                  this.refreshDescription();
                }

                this.taskList.setSelected(this.selectedIndex);
              }
            }
          }

          // With focus on the tabs, 262657 enters the list when it has entries, key 2 or back
          // closes the panel, and 65792 or 132096 flip between the two tabs.
          if (!this.selectionActive) {
            if (GameCanvas.isKeyPressed(262657)) {
              if (this.taskCount > 0) {
                this.selectionActive = true;
                this.refreshDescription();
              }
            } else if (GameCanvas.isKeyPressed(2) || this.isBackPressed()) {
              this.refreshDescription();
              running = false;
            } else if (GameCanvas.isKeyPressed(65792)) {
              --this.selectedTab;
              if (this.selectedTab < 0) {
                this.selectedTab = 1;
              }

              this.countTasks();
            } else if (GameCanvas.isKeyPressed(132096)) {
              ++this.selectedTab;
              if (this.selectedTab > 1) {
                this.selectedTab = 0;
              }

              this.countTasks();
            }
          } else {
            // Inside the list the description scrolls every frame; confirm opens the prompt, back
            // returns focus to the tabs, and 16448 or 36864 move through taskCount entries with
            // wraparound, so three entries take index 0 back to 2.
            this.descriptionBox.scrollTick();
            if (!GameCanvas.isKeyPressed(262657) && !this.isOkPressed()) {
              if (!GameCanvas.isKeyPressed(2) && !this.isBackPressed()) {
                if (GameCanvas.isKeyPressed(16448)) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte)(this.taskCount - 1);
                  }

                  this.refreshDescription();
                } else if (GameCanvas.isKeyPressed(36864)) {
                  ++this.selectedIndex;
                  if (this.selectedIndex > this.taskCount - 1) {
                    this.selectedIndex = 0;
                  }

                  this.refreshDescription();
                }
              } else {
                this.selectionActive = false;
                this.refreshDescription();
              }
            } else {
              this.openPrompt();
            }
          }
          break;
        case 1:
          // The confirm box's two touch areas sit on y 172 at x 124 and x 204; the first confirms
          // and the second cancels.
          if (!GameCanvas.isKeyPressed(262657) && !this.isOkPressed() && !this.isTouchIn(124, 172, 40, 20)) {
            if (GameCanvas.isKeyPressed(2) || this.isBackPressed() || this.isTouchIn(204, 172, 40, 20)) {
              this.state = 0;
            }
          } else if (this.selectedTab == 0) {
            // The main task is taken as the player's main task; side tasks go to the task list.
            GameScreen.getInstance().getPlayer().acceptMainTask(GameScreen.getInstance().getPlayer().getMainTask().getId());
            this.state = 0;
            running = false;
          } else if (!this.tasks[this.selectedIndex].isAccepted()) {
            if (GameScreen.getInstance().getPlayer().acceptTask(this.tasks[this.selectedIndex].getId())) {
              this.state = 0;
              running = false;
            } else {
              // A refused accept shows a notice and runs a nested loop until 262657 is pressed
              // after the notice has finished; state stays 1, so the prompt remains afterwards.
              this.popup.setText("任务栏已满！");

              boolean waiting = true;
              while (waiting) {
                this.game.pollKeys();
                int popupFrame = beginFrame();
                if (GameCanvas.isKeyPressed(262657) && this.popup.isHidden()) {
                  waiting = false;
                }

                this.paint(this.graphics);
                this.popup.tick(popupFrame);
                this.popup.paint(this.graphics);
                this.endFrame();
              }

              // The sound flush and view reset run before the main loop resumes.
              Sound.mixer.flush();
              this.resetView();
            }
          }
          break;
        case 2:
          if (!GameCanvas.isKeyPressed(262657) && !this.isOkPressed() && !this.isTouchIn(124, 172, 40, 20)) {
            if (GameCanvas.isKeyPressed(2) || this.isBackPressed() || this.isTouchIn(204, 172, 40, 20)) {
              this.state = 0;
            }
          } else if (this.selectedTab == 0) {
            GameScreen.getInstance().getPlayer().submitMainTask();
            this.state = 0;
            running = false;
          } else {
            GameScreen.getInstance().getPlayer().submitTask(this.tasks[this.selectedIndex].getId());
            this.state = 0;
            running = false;
          }
      }

      // The frame in which the panel closes is not drawn.
      if (running) {
        GameScreen.getInstance().drawWorld();
        this.tickLayer(frame);
        this.paintLayer();
        this.paint(this.graphics);
        this.endFrame();
      }
    }

    this.resetView();
    GameScreen.getInstance().paused = true;
  }

  public final void show(TaskSource taskSource, byte mode) {
    this.taskSource = taskSource;
    this.mode = mode;
    this.taskSource.setPlayer(GameScreen.getInstance().getPlayer());
    if (this.mode == 0) {
      this.tasks = this.taskSource.getMainTasks();
    } else if (this.mode == 1) {
      this.tasks = this.taskSource.getSideTasks();
    }

    this.taskList.setGoods(this.tasks);
    this.countTasks();
    this.update();
    // Runs after update returns, so a later show starts on the main tab with nothing selected;
    // state needs no reset because update leaves it at 0.
    this.taskSource = null;
    this.selectedTab = 0;
    this.selectedIndex = 0;
    this.selectionActive = false;
    this.taskCount = 0;
  }

  public final void paint(Graphics graphics) {
    switch(this.state) {
      case 0:
        this.drawContent(graphics);
        break;
      case 1:
        this.drawContent(graphics);
        this.drawConfirm(graphics, "是否接受任务");
        break;
      case 2:
        this.drawContent(graphics);
        this.drawConfirm(graphics, "是否提交任务");
    }

  }

  // state 1 asks to accept the task, state 2 asks to submit it
  private void openPrompt() {
    // Task state 0 leads to the accept prompt and 2 to the submit prompt; state 1, which
    // drawContent labels as in progress, opens nothing. The main tab also needs hasTask to be
    // true, and the side tab needs a visible task.
    if (this.selectedTab == 0) {
      if (GameScreen.getInstance().getPlayer().hasTask(this.taskSource)) {
        Goods task;
        if ((task = GameScreen.getInstance().getPlayer().getMainTask()).getState() != 2) {
          if (task.getState() == 0) {
            this.state = 1;
          }

          return;
        }

        this.state = 2;
      }
    } else if (this.selectedTab == 1) {
      if (this.tasks[this.selectedIndex].isVisible()) {
        if (this.tasks[this.selectedIndex].getState() == 2) {
          this.state = 2;
          return;
        }

        if (this.tasks[this.selectedIndex].getState() == 0) {
          this.state = 1;
        }
      }
    }

  }

  private void countTasks() {
    int i;
    if (this.selectedTab == 0) {
      if (GameScreen.getInstance().getPlayer().hasTask(this.taskSource)) {
        this.taskCount = 1;
      } else {
        this.taskCount = 0;
      }
    } else {
      byte count = 0;
      // Counts leading non-null entries and stops at the first gap, so goods [a, b, null, c] give
      // 2.
      for(i = 0; i < this.taskList.getItemCount() && this.taskList.getGoods(i) != null; ++i) {
        ++count;
      }
      this.taskCount = count;
    }

  }

  private void drawContent(Graphics graphics) {
    UiPanels.drawMainFrame(graphics);

    for(int i = 0; i < 2; ++i) {
      boolean focused = false;
      if (this.selectedTab == i) {
        focused = true;
      }

      UiPanels.drawButton(graphics, (byte)1, (byte)0, 58, 121 + i * 60, 112, focused, this.tabs[i], 1);
      // Tab touches are handled while painting, so a touch here changes the tab and count that the
      // next frame's input sees.
      if (isTouchIn(121 + i * 60, 112, 57, 14)) {
        this.selectedTab = (byte)i;
        this.countTasks();
      }
    }

    // The scroll bar shows selectedIndex out of taskCount.
    UiPanels.drawScrollBar(graphics, 244, 132, 82, this.selectedIndex, this.taskCount);
    String status = "";
    if (this.selectedTab == 0) {
      if (GameScreen.getInstance().getPlayer().hasTask(this.taskSource)) {
        Goods task;
        String name;
        if ((task = GameScreen.getInstance().getPlayer().getMainTask()) != null) {
          name = task.getName();
          // Task state 1 is labelled as in progress and 2 as completed; any other state shows no
          // status.
          if (task.getState() == 1) {
            status = "进行中";
          } else if (task.getState() == 2) {
            status = "已完成";
          }
        } else {
          name = "";
        }

        UiPanels.drawLabelValue(graphics, (byte)1, (byte)0,
						138, 106,
						136, this.selectionActive, name, status, 16777215);
      }
    } else {
      // The list's highlight follows selectedIndex only while focus is in the list.
      if (this.selectionActive) {
        this.taskList.setSelected(this.selectedIndex);
        this.taskList.setFocused(true);
      } else {
        this.taskList.setFocused(false);
      }

      this.taskList.paint(graphics);
    }

    if (this.selectionActive) {
      this.descriptionBox.paint(graphics);
    }

    UiPanels.drawColorButtons(graphics, 1, 360, 358, UiPanels.colorButtons);
    // Restores the full 360 by 360 clip so later drawing in this frame is not cut off.
    graphics.setClip(0, 0, 360, 360);
  }

  private void refreshDescription() {
    String description = "";
    if (this.selectionActive) {
      if (this.selectedTab == 0) {
        if (GameScreen.getInstance().getPlayer().hasTask(this.taskSource)) {
          Goods task;
          if ((task = GameScreen.getInstance().getPlayer().getMainTask()) != null) {
            description = task.getDescription();
          } else {
            description = "";
          }
        }
      } else if (this.taskList.getGoods(this.selectedIndex) == null || !this.tasks[this.selectedIndex].isVisible()) {
        description = "";
      } else {
        description = this.taskList.getGoods(this.selectedIndex).getDescription();
      }
    }

    this.descriptionBox.setText(description);
    // Both the box and the shared UiPanels scroll are reset so new text starts from its beginning.
    this.descriptionBox.resetScroll();
    UiPanels.resetScroll();
  }

  private void drawConfirm(Graphics graphics, String prompt) {
    graphics.setClip(0, 0, 360, 360);
    UiPanels.drawTitleBar(graphics, 120, 90, 120);
    UiPanels.drawColorButtons(graphics, 124, 192, 112, UiPanels.colorButtons);
    String name;
    if (this.selectedTab == 0) {
      // The name comes from the main task on the main tab and from the selected list entry
      // otherwise.
      name = GameScreen.getInstance().getPlayer().getMainTask().getName();
    } else {
      name = this.taskList.getGoods(this.selectedIndex).getName();
    }

    // Builds the question from the prompt and the task name in angle brackets, wrapped into a
    // 114-pixel-wide area.
    GameCanvas.drawWrappedText(
			graphics,
			prompt + "<" + name + ">？",
			123, 100,
			114, Metrics.lineHeight, 1, true);
  }
}
