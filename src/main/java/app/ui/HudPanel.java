/*
 * Shows a combo panel on the right of a 360-pixel-wide screen while game.comboTimer is positive.
 * Each tick() first slides the bottom strip left by 40 pixels until it has moved its full width.
 * It then counts ticks. paint() reveals the font sprite after the third counted tick, and the
 * timer bar and the first activeCount icons after the seventh. When the timer reaches zero, the
 * count resets and the strip slides back out. resetBar() keeps the bar in step with the timer on
 * every active tick.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite.SpriteLayer;
import main.GameData;
import main.Helper;

public final class HudPanel extends Component implements app.ui.Drawable {

    private Sprite fontSprite;
    private Sprite bottomSprite;


    int count = 0;
    SpriteLayer items[];
    /**
     * Number of the four icon layers, counted from index 0, that are painted and animated.
     */
    int activeCount = 0;
    GameData game;
    private ProgressBar boxBar;
    /**
     * Shift of the bottom strip from baseX. It only moves in steps of 40 from 0, so the slide-out
     * lands exactly back on 0.
     */
    private int offset = 0;
    private int baseX = 0;
    public HudPanel(int x, int y, int w, int h, GameData game) {
        super(360 - 5, 240 / 2, 100, 100);
        anchor = 8 | 64;
        this.game = game;
        try {
            Image img = Image.createImage("/GameUIRes/Batter/font.png");
            fontSprite = new Sprite(360 - 5
                    - img.getWidth(), 240 / 2
                    - (img.getHeight() << 1), img.getWidth(), img.getHeight());
            fontSprite.image = img;

            img = Image.createImage("/GameUIRes/Batter/bottom.png");
            // 402 is past the 0–360 clip that paint sets, so the strip is hidden until offset
            // pulls it left.
            baseX = 402;
            bottomSprite = new Sprite(baseX, 240 / 2
                    - img.getHeight() * 3 + 5, img.getWidth(), img.getHeight());
            bottomSprite.image = img;

            // timer bar
            Image img1 = Image.createImage("/GameUIRes/Batter/box1.png");
            Image img2 = Image.createImage("/GameUIRes/Batter/box2.png");
            boxBar = new ProgressBar(360 - 5
                    - img1.getWidth(), 240 / 2
                    - img1.getHeight() * 5,img1.getWidth(),img1.getHeight());

            boxBar.setBackground(img1, -1);
            boxBar.setImage(img2);
            resetBar();


            items = new SpriteLayer[4];
            for(int i = 0; i < 4; i++) {
               items[i] = new SpriteLayer((byte)0, true,
                        (short)0,(short)0,(short)0,
                        (short)0,(short)0,(short)0);
               items[i].setAction((byte)0,(byte)0);
               items[i].setFrames(Helper.loadSprite((byte)0, (byte)0));
               items[i].play(0,false);

               // Icons step 23 pixels leftward: i=0 gives x 342, i=1 gives 319, down to 273 for
               // i=3.
               items[i].setPosition(360 - 5 - (i+1)* 23 + 10, 240 / 2);
            }
        } catch (IOException e) {
        }
        
    }

    @Override
    public void paint(Graphics g) {
        g.setClip(0, 0, 360, 360);
        bottomSprite.paint(g);
        // content appears only once the bottom strip has fully slid in
        if (game.comboTimer > 0 &&
            offset <= -bottomSprite.width && tick > 2) {
            fontSprite.paint(g);
            if (tick > 6) {
                boxBar.paint(g);

                // icons
                for(int i = 0; i < activeCount; i++) {
                    items[i].paint(g);
                }
            }
        }
    }
    /**
     * Counts ticks only after the strip is fully in, so every reveal threshold is measured from
     * its arrival.
     */
    int tick = 0;
    boolean exiting = false;
    public void tick(int delta) {
        if (game.comboTimer > 0) {

            // slide the bottom strip in, then count ticks
            if (offset > -bottomSprite.width) {
                // For a strip 100 wide, offset goes 0, -40, -80, -120, and counting starts on the
                // fourth active tick.
                offset -= 40;
                bottomSprite.setPosition(baseX + offset, bottomSprite.y);
               
            } else {
                tick++;
                if (tick > 7) {
                    for(int i = 0; i < activeCount; i++) {
                       items[i].update(delta);
                    }
                }
            }

            resetBar();
        } else {
            // The staged reveal starts over on the next combo.
            tick = 0;
            exiting = false;
            // slide the bottom strip back out
            if(offset < 0) {
                offset += 40;
                bottomSprite.setPosition(baseX + offset, bottomSprite.y);
            }
        }
    }

    public void release() {
        for(int i = 0; i < 4; i++) {
            items[i].release();
            items[i] = null;
        }
        items = null;
    }

    public void resetBar() {
        // Progress is the timer measured against a fixed 1500, so a timer of 750 fills half the
        // bar.
        boxBar.setMax(1500);
        boxBar.setProgress(game.comboTimer);
    }

}
