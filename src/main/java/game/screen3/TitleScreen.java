/*
 * Runs the title menu: a blinking prompt, then an intro in which two sprite layers slide in from
 * the left, then a six-entry wheel menu (new game, load, sound, help, about, exit). load reads all
 * images and sprites, reports progress, and preloads the three sub-screens. update is the blocking
 * main loop; it switches on state and hands control to a GameScreen or to a sub-screen's own
 * update. paintScene draws every state and also serves as the backdrop for the modal loops in
 * confirm and the empty-save notice. Starting or loading a game releases this screen first and
 * calls load again when the game returns.
 */
package game.screen3;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.Metrics;
import app.ui.Toast;
import app.ui.UiPanels;
import game.gfx.SpriteFrames;
import game.sprite.SpriteLayer;
import game.screen.BaseScreen;
import game.screen2.GameScreen;
import main.GameCanvas;
import main.MainMidlet;
import main.SaveManager;
import main.Sound;
import main.Storage;

public final class TitleScreen extends BaseScreen {
	private SpriteLayer bgLayer;
	private SpriteLayer fgLayer;
	private HelpScreen helpScreen;
	private AboutScreen aboutScreen;
	private SoundScreen soundScreen;
	/**
	 * Set by startFade and cleared once the background layer's one-shot animation finishes; while
	 * set, menu input is ignored and the option labels are hidden.
	 */
	private boolean transitioning;
	private Image backgroundImage;
	private Image font1Image;// 选中文字
	private Image font2Image;// 未选中文字
	private byte state = 0;// 0:等待任意键后弹起 1:动画 2:真正进入程序
	/**
	 * Menu entry in 0..5, wrapping in both directions; the entries around it are drawn as the
	 * previous and next labels.
	 */
	private byte selectedIndex;
	/**
	 * The offsets are horizontal slide positions that count up to 0 during the intro; the wobble
	 * values add a short bounce once a layer lands.
	 */
	private int bgOffset = 0, fgOffset = 0, bgWobble = 0, fgWobble = 0;
	private int blinkTimer = 0;// 按任意键进入的状态
	/**
	 * Toggled by blinkTimer to flash the prompt on and off.
	 */
	private boolean blinkOn;
	private Toast dialog;

	public TitleScreen(GameCanvas canvas) {
		super(canvas);
	}

	public final void load() {
		super.load();
		UiPanels.loadResources();

		// An IOException from any resource stops loading at that point and is not rethrown, so the
		// later steps, including the offset setup, are skipped.
		try {
			this.backgroundImage = Image.createImage("/GameUIRes/fm/mainbg.png");// 背景
			this.game.setProgress((byte) 45);
			this.font1Image = Image.createImage("/GameUIRes/fm/font1.png");// 选中文字
			this.font2Image = Image.createImage("/GameUIRes/fm/font2.png");// 未选中文字
			this.game.setProgress((byte) 50);
			bgLayer = new SpriteLayer((byte) 0, true, (short) 0, (short) 0,
					(short) 0, (short) 240, (short) 320, (short) 0);
			SpriteFrames frames = SpriteFrames.load("/GameUIRes/fm/0.sprite",
					Image.createImage("/GameUIRes/fm/0.png"));
			bgLayer.setFrames(frames);
			fgLayer = new SpriteLayer((byte) 0, true, (short) 0, (short) 0,
					(short) 0, (short) 240, (short) 320, (short) 0);
			frames = SpriteFrames.load("/GameUIRes/fm/1.sprite",
					Image.createImage("/GameUIRes/fm/1.png"));
			this.fgLayer.setFrames(frames);

			this.game.setProgress((byte) 55);

			this.game.setProgress((byte) 60);
			// Sub-screens are loaded here once, so opening them from the menu only runs their
			// update loops.
			this.soundScreen = new SoundScreen(this.game);//游戏音效
			this.soundScreen.load();
			this.game.setProgress((byte) 70);
			this.helpScreen = new HelpScreen(this.game);//帮助
			this.helpScreen.load();
			this.game.setProgress((byte) 80);

			this.aboutScreen = new AboutScreen(this.game);//关于
			this.aboutScreen.load();
			this.game.setProgress((byte) 90);
			this.game.setProgress((byte) 100);
			this.dialog = new Toast(60, 100, 240, 120);

			// Each layer starts shifted left by frame 0's bottom-minus-top extent, and the
			// foreground by 50 more, so both begin off their resting position.
			this.bgOffset = -(this.bgLayer.getFrames().getFrame(0, 0).getBottom() - this.bgLayer
					.getFrames().getFrame(0, 0).getTop());
			this.fgOffset = -(this.fgLayer.getFrames().getFrame(0, 0)
					.getBottom() - this.fgLayer.getFrames().getFrame(0, 0)
					.getTop()) - 50;
			// Resetting state here means that after load is called again on return from a game,
			// the prompt shows once more.
			this.state = 0;
		} catch (IOException e) {

		}
	}

	public final void release() {
		// Every field released here is rebuilt by load, which update relies on after a game run
		// ends.
		super.release();
		this.backgroundImage = null;
		this.font1Image = null;
		this.font2Image = null;
		this.soundScreen.release();
		this.soundScreen = null;
		this.helpScreen.release();
		this.helpScreen = null;
		this.aboutScreen.release();
		this.aboutScreen = null;
		this.fgLayer.release();
		this.fgLayer = null;
		this.bgLayer.release();
		this.bgLayer = null;
		this.dialog.clear();
		this.dialog = null;
	}

    public final void update() {
    	//游戏数据不为空
    	if (!Storage.isEmpty()) {
    	      // When a save exists the wheel starts on the load entry; otherwise selectedIndex
    	      // keeps its current value.
    	      this.selectedIndex = 1;// 读档
    	}
    	
    	boolean running = true;// 主菜单运行

		//外层循环
		while(running) {
			int delta = this.beginFrame();
			this.game.pollKeys();
			//点击任一键后
			if (this.state == 0) {
				this.blinkTimer += delta;
				// The prompt flips after more than 500 ms have built up, so it blinks about once
				// per second.
				if (this.blinkTimer > 500) {
					this.blinkOn = !this.blinkOn;
					this.blinkTimer = 0;
				}
				//返回true表示被按下了
				if (GameCanvas.isKeyPressed(-1) || this.isTouchIn(0, 0, 360, 360)) {
					this.state = 1;
				}
			} else if (this.state == 1) {
				// A wobble of 5 becomes -4 on the next frame and 0 on the one after, giving a
				// two-frame bounce.
				if (this.bgWobble == 5) {
					this.bgWobble = -4;
				} else {
					this.bgWobble = 0;
				}

				if (this.fgWobble == 5) {
					this.fgWobble = -4;
				} else {
					this.fgWobble = 0;
				}

				// The background slides 20 px per frame. The bounce only fires when a step
				// overshoots 0: from -290 the steps end at -10, then 10, which is clamped to 0
				// with a wobble of 5. From -300 the layer lands exactly on 0 and does not bounce.
				if (this.bgOffset < 0) {
					this.bgOffset += 20;
					if (this.bgOffset > 0) {
						this.bgOffset = 0;
						this.bgWobble = 5;
					}
				} else {
					this.bgOffset = 0;
					// The foreground only starts moving after the background is at rest, then
					// slides the same way.
					if (this.fgOffset < 0) {
						this.fgOffset += 20;
						if (this.fgOffset > 0) {
							this.fgOffset = 0;
							this.fgWobble = 5;
						}
					} else if (this.fgWobble == 0) {
						this.fgOffset = 0;
						this.state = 2;
						this.startFade();
					}
				}
			} else if (!this.transitioning) {//主界面六个选项循环选择
				// The three hit boxes match where drawFontFrame draws the middle, previous and
				// next labels, each one frame of the strip tall.
				if (!GameCanvas.isKeyPressed(262657) && !this.isTouchIn(94, 300, this.font1Image.getWidth(), this.font1Image.getHeight() / 6)) {
					if (!GameCanvas.isKeyPressed(16448) && !this.isTouchIn(79, 274, this.font2Image.getWidth(), this.font2Image.getHeight() / 6)) {
						if (GameCanvas.isKeyPressed(36864) || this.isTouchIn(88, 332, this.font2Image.getWidth(), this.font2Image.getHeight() / 6)) {
							this.startFade();
							++this.selectedIndex;
							if (this.selectedIndex >= 6) {
								this.selectedIndex = 0;
							}
						}
					} else {
						this.startFade();
						--this.selectedIndex;
						if (this.selectedIndex < 0) {
							this.selectedIndex = 5;
						}
					}
				} else {
					//实现选中并执行对应的画面
					switch(this.selectedIndex) {
					case 0:
						if (!Storage.isEmpty()) {
							// Overwriting a save needs two confirmations in a row; declining
							// either one leaves the menu unchanged.
							if (this.confirm("游戏有存档，是否重新开始游戏？") && this.confirm("您之前购买的付费功能除开启游戏功能其他均将被删除，是否继续？")) {
								SaveManager.reset();
								// The title screen's resources are freed while the game runs and
								// rebuilt by load afterwards.
								this.release();
								this.game.currentScreen = new GameScreen(this.game);
								this.game.currentScreen.setStageId((byte)0);
								this.game.currentScreen.setStageLevel((byte)1);
								this.game.currentScreen.run();
								this.game.currentScreen = null;
								this.load();
								break;
							}
						} else {
							SaveManager.reset();
							this.release();
							this.game.currentScreen = new GameScreen(this.game);
							this.game.currentScreen.setStageId((byte)0);
							this.game.currentScreen.setStageLevel((byte)1);
							this.game.currentScreen.run();
							this.game.currentScreen = null;
							this.load();
						}
						break;
					case 1:
						if (!Storage.isEmpty()) {
							if (this.confirm("是否读取存档？")) {
								this.release();
								this.game.currentScreen = new GameScreen(this.game);
								this.game.currentScreen.setStageId((byte)0);
								this.game.currentScreen.setStageLevel((byte)1);
								// Same start as a new game, but the flag asks the game screen to
								// restore from the save.
								this.game.currentScreen.loadRequested = true;
								this.game.currentScreen.run();
								this.game.currentScreen = null;
								this.load();
							}
						} else {
							this.dialog.setText("没有存档！");
							boolean waiting = true;
							//内层循环
							while(waiting) {
								this.game.pollKeys();
								int dialogDelta = this.beginFrame();
								// The notice closes only on the confirm key, and only after the
								// toast has hidden itself.
								if (GameCanvas.isKeyPressed(262657) && this.dialog.isHidden()) {
									waiting = false;
								}

								this.paintScene(this.graphics);
								this.dialog.tick(dialogDelta);
								this.dialog.paint(this.graphics);
								this.endFrame();
							}

							Sound.mixer.flush();
							this.resetView();
						}
						break;
					case 2:
						this.soundScreen.update();
						break;
					case 3:
						this.helpScreen.update();
						break;
					case 4:
						this.aboutScreen.update();
						break;
					case 5:
						Sound.stopAll();
						MainMidlet.midlet.destroyApp(true);
						running = false;
						break;
					}
				}
			}
			//绘制当前画面
			this.paintScene(this.graphics);
			this.endFrame();
			if (this.transitioning) {
				this.fgLayer.update(delta);
				this.bgLayer.update(delta);
				if (this.bgLayer.isFinished()) {
					this.bgLayer.play(0, true);
					this.fgLayer.play(0, true);
					this.transitioning = false;
				}
			}
		}
	}

	//绘制画面函数
	private void paintScene(Graphics g) {
		// Anchor 20 is TOP | LEFT in the MIDP Graphics constants.
		g.drawImage(this.backgroundImage, 0, 0, 20);
		//开头界面
		if (this.state == 0) {
			if (this.blinkOn) {
				Metrics.drawOutlinedText(g, "按任意键继续！", 16777215, 0, 180, 315, 17);
			}
		}else{
			//其他画面
			this.fgLayer.paint(g, 65 + this.fgOffset + this.fgWobble, 360);
			if (!this.transitioning && this.state != 1) {
				//按钮
				this.drawFontFrame(this.selectedIndex - 1 < 0 ? 5 : this.selectedIndex - 1, 79, 274, 1);
				this.drawFontFrame(this.selectedIndex, 94, 300, 0);
				this.drawFontFrame(this.selectedIndex + 1 >= 6 ? 0 : this.selectedIndex + 1, 88, 332, 1);
			}
			this.bgLayer.paint(g, this.bgOffset + this.bgWobble, 360);
		}
	}

	private void startFade() {
		this.transitioning = true;
		this.fgLayer.play(1, false);
		this.bgLayer.play(1, false);
	}

	/**
	 * Each font image is a vertical strip of six equal frames. With a height of 180 each frame is
	 * 30 px, so frame 2 is drawn 60 px higher and clipped to show rows 60 to 89. The clip is then
	 * reset to the full 360 x 360 view.
	 */
	private void drawFontFrame(int frame, int x, int y, int style) {
		Image image;
		if (style == 0) {
			image = this.font1Image;
		} else {
			image = this.font2Image;
		}

		int width = image.getWidth();
		int frameHeight = image.getHeight() / 6;
		this.graphics.setClip(x, y, width, frameHeight);
		this.graphics.drawImage(image, x, y - frameHeight * frame, 20);
		this.graphics.setClip(0, 0, 360, 360);
	}

	public final void paint(Graphics g) {
		// Redraws go through the same scene painter as the loops.
		this.paintScene(g);
	}

	private boolean confirm(String message) {
		boolean result = false;

		// endFrame is the loop's step, so it also runs after the deciding iteration and the final
		// dialog frame is shown before returning.
		for(boolean waiting = true; waiting; this.endFrame()) {
			this.beginFrame();
			this.game.pollKeys();
			// Yes and no can be chosen by key or by touching the left or right button area below
			// the message.
			if (GameCanvas.isKeyPressed(262657) || this.isTouchIn(124, 172, 40, 20)) {
				waiting = false;
				result = true;
			} else if (GameCanvas.isKeyPressed(2) || this.isTouchIn(204, 172, 40, 20)) {
				waiting = false;
				result = false;
			}

			this.paintScene(this.graphics);
			UiPanels.drawTitleBar(this.graphics, 120, 90, 120);
			UiPanels.drawColorButtons(this.graphics, 124, 192, 112, UiPanels.colorButtons);
			// MIDP setColor takes 0xRRGGBB, so 16777215 is white text for the message.
			this.graphics.setColor(16777215);
			GameCanvas.drawWrappedText(this.graphics, message, 125, 110, 110, Metrics.lineHeight, 1, true);
		}

		this.resetView();
		return result;
	}
}
