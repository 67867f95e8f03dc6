/*
 * Reveals a string one character at a time. Each tick adds a character every charDelay calls and
 * sets finished at the end. paint draws characters 0 through visibleChars, wrapping at the text
 * box edge or at '^'. While the reveal is running, paint scrolls earlier lines away when the next
 * line would not fit. setText restarts the reveal. Until lineHeight is set above zero, TextLabel
 * does the drawing instead.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TypewriterText extends TextLabel implements Drawable {
   private byte charDelay;
   private int visibleChars;
   private byte tickCounter;
   /**
    * Package-visible so TimedTextPage can set it; 0 switches typewriter painting off.
    */
   byte lineHeight;
   /**
    * TimedTextPage reads this to start its hold timer.
    */
   boolean finished;
   /**
    * Count of leading wrapped lines that paint walks but does not draw.
    */
   private byte scrollLines;

   public TypewriterText(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.type = 69;
      this.charDelay = 1;
      // paint draws indices 0 through visibleChars inclusive, so 1 shows the first character plus
      // the fading second one.
      this.visibleChars = 1;
      this.tickCounter = 0;
      this.lineHeight = 0;
      this.finished = false;
   }

   public final void setText(String text) {
      this.text = text;
      this.visibleChars = 1;
      this.finished = false;
      this.scrollLines = 0;
   }

   public final void setSpeed(byte speed) {
      this.charDelay = 3;
   }

   public void paint(Graphics graphics) {
      if (this.lineHeight > 0 && this.charDelay != 0) {
         if (this.text != null) {
            graphics.setClip(this.x, this.y, this.width, this.height);
            if (this.bgColor >= 0) {
               graphics.setColor(this.bgColor);
               graphics.fillRect(this.x, this.y, this.width, this.height);
            }

            if (this.image != null) {
               graphics.drawImage(this.image, this.x, this.y, 20);
            }

            graphics.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
            graphics.setColor(this.textColor);
            int drawX = this.textX;
            int drawY = this.textY;
            int index = 0;
            int lineChars = 0;
            int line = 0;
            Font font = graphics.getFont();
            // The text must not be empty, because its first character is measured before the loop.
            int charWidth = font.charWidth(this.text.charAt(0));

            while (index <= this.visibleChars) {
               char ch = ' ';
               // Past the end of the text a space is drawn, so the fading position after the last
               // character shows nothing.
               if (index < this.text.length()) {
                  ch = this.text.charAt(index);
               }

               // Hidden lines are still walked so that wrap positions match those of the full
               // text.
               if (line >= this.scrollLines) {
                  // The newest character fades in with the tick counter
                  if (index == this.visibleChars) {
                     graphics.setColor(this.textColor / this.charDelay * this.tickCounter);
                  }

                  if (ch != '^') {
                     graphics.drawChar(ch, drawX, drawY, this.alignment | 16);
                  }
               }

               drawX += charWidth;
               charWidth = lineChars++;
               ++index;
               if (index <= this.visibleChars && index < this.text.length()) {
                  charWidth = font.charWidth(this.text.charAt(index));
               }

               // Wrap on overflow or on the '^' line-break marker
               if (drawX + charWidth > this.textX + this.textWidth || ch == '^') {
                  lineChars = 0;
                  drawX = this.textX;
                  if (line >= this.scrollLines) {
                     drawY += this.lineHeight;
                     // The scroll only grows during the reveal, so a finished text keeps its last
                     // scroll position.
                     if (!this.finished && drawY + this.lineHeight > this.textY + this.textHeight) {
                        ++this.scrollLines;
                     }
                  }

                  ++line;
               }
            }
         }
      } else {
         super.paint(graphics);
      }
   }

   public void tick(int elapsed) {
      if (this.text != null) {
         int length = this.text.length();
         // Each call adds at most one character; with charDelay 3, one character is added every
         // third tick.
         if (this.visibleChars < length) {
            ++this.tickCounter;
            if (this.tickCounter >= this.charDelay) {
               ++this.visibleChars;
               this.tickCounter = 0;
               if (this.visibleChars >= length) {
                  this.finished = true;
               }
            }
         } else {
            // Text that is already fully visible, such as a one-character string, is marked
            // finished on the next tick.
            this.finished = true;
         }
      }
   }
}
