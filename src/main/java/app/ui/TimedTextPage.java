/*
 * Shows a full-screen typewriter text page: it blacks out a 360 by 360 area, lets TypewriterText
 * reveal and draw the text, then reports done once the text has been fully revealed and more than
 * 2000 units of elapsed time have passed since.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class TimedTextPage extends TypewriterText implements Drawable {
   private boolean textDone = false;
   private int doneTimer;

   public TimedTextPage(int x, int y, int width, int height) {
      // The y and height arguments are not used; the page is always placed at y 50 with height
      // 260.
      super(x, 50, width, 260);
      this.type = 74;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 360, 360);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 360, 360);
      super.paint(graphics);
   }

   public final void clear() {
      super.clear();
   }

   public final void setTextAndReset(String text) {
      this.setText(text);
      byte charsPerLine = (byte)(this.width / Metrics.charWidth);
      byte height = Metrics.lineHeight;
      // If Metrics reports no positive line height, the old value stays; while it is 0,
      // TypewriterText.paint falls back to plain label drawing.
      if (height > 0) {
         this.lineHeight = height;
      }

      // Resetting both fields makes a reused page wait its full 2000-unit hold again.
      this.textDone = false;
      this.doneTimer = 0;
   }

   public final void tick(int elapsed) {
      super.tick(elapsed);
      // Done once the text has been fully shown for more than 2000 time units
      if (this.finished) {
         this.doneTimer += elapsed;
         if (this.doneTimer > 2000) {
            this.textDone = true;
         }
      }
   }

   public final boolean isDone() {
      return this.textDone;
   }
}
