/*
 * Holds static UI images, labels and digit sprites, and draws panels, buttons, bars and number
 * widgets from them onto a Graphics buffer. loadResources must run before any draw method, because
 * every draw method indexes the arrays it fills. Several methods draw at fixed screen coordinates
 * and do not use some of their position parameters. Most methods reset the clip to 360 by 360 when
 * they finish. The marquee methods share one scroll offset.
 */
package app.ui;

import java.io.IOException;

import engine.ui.text.render.label.Label;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.Helper;
import main.ImageUtil;

public final class UiPanels {
   /**
    * Filled from Helper.loadLabels and matched to menuLabels by index.
    */
   private static Label[] menuItems;
   private static Image[] bgImages;
   /**
    * Indexed as [style*3+type][piece]: piece 0 is the end cap and piece 1 the middle tile; piece 2
    * is loaded only for rows 3 to 5.
    */
   private static Image[][] boxImages;
   private static Image[] numImages;
   private static Image[] rollBoxImages;
   private static Image addButtonImage;
   private static Image addButtonImage2;
   private static Image subButtonImage;
   public static Label[] colorButtons;
   // Lookup keys for menuItems, index for index
   private static String[] menuLabels = new String[]{
      "属性", "背包", "技能树", "任务", "系统", "主线任务", "支线任务", "攻击力", "智力", "暴击伤害", "运气", "声望值", "剩余技能点",
      "金币", "物品", "卖出", "购买", "购买成功", "出售成功", "总价", "镶嵌", "取消", "确认彩色", "返回", "取消彩色",
      "道具", "装备", "特殊", "读取游戏", "存储游戏", "设置", "帮助", "返回", "主菜单", "镶嵌彩色", "商店",
      "金币彩色", "商城", "黄帝", "等级", "菜单", "使用", "销毁", "数量", "出售", "属性选中", "背包选中",
      "技能树选中", "任务选中", "系统选中"
   };
   /**
    * A single offset shared by drawLabelValue and drawRightAlignedText, so only one scrolling text
    * animates correctly at a time; resetScroll clears it.
    */
   private static int scrollOffset = 0;
   private static Image addImage;
   private static ItemSlot[] numberSprites;
   private static Label quantityLabel;

   /**
    * An IOException ends the image loading silently and leaves later images null. The labels and
    * sprites are still set up after the try block.
    */
   public static void loadResources() {
      boxImages = new Image[6][3];

      try {
         for (int i = 0; i < 6; i++) {
            boxImages[i][0] = Image.createImage("/GameUIRes/Box/box" + i + "0.png");
            boxImages[i][1] = Image.createImage("/GameUIRes/Box/box" + i + "1.png");
            if (i > 2) {
               boxImages[i][2] = Image.createImage("/GameUIRes/Box/box" + i + "2.png");
            }
         }

         bgImages = new Image[12];

         for (int i = 0; i < bgImages.length; i++) {
            bgImages[i] = Image.createImage("/GameUIRes/bg/bg" + i + ".png");
         }

         Image.createImage("/GameUIRes/Box/box43.png");
         numImages = new Image[6];

         for (int i = 0; i < numImages.length; i++) {
            numImages[i] = Image.createImage("/GameUIRes/num/num" + i + ".png");
         }

         addImage = Image.createImage("/GameUIRes/add.png");
         rollBoxImages = new Image[2];

         for (int i = 0; i < rollBoxImages.length; i++) {
            rollBoxImages[i] = Image.createImage("/GameUIRes/Box/rollbox" + i + ".png");
         }

         // The null checks stop these three images from being reloaded on a later call, while the
         // arrays are rebuilt on every call.
         if (addButtonImage == null) {
            addButtonImage = Image.createImage("/GameUIRes/num/add.png");
         }

         if (addButtonImage2 == null) {
            addButtonImage2 = Image.createImage("/GameUIRes/num/add2.png");
         }

         if (subButtonImage == null) {
            subButtonImage = Image.createImage("/GameUIRes/num/sub.png");
         }
      } catch (IOException ignored) {
      }

      menuItems = Helper.loadLabels();
      quantityLabel = findMenuItem("数量");
      numberSprites = new ItemSlot[6];
      numberSprites[0] = new ItemSlot(0, 0, 0, 0);
      numberSprites[0].setDigitImage(numImages[0], (byte)5);
      numberSprites[1] = new ItemSlot(0, 0, 0, 0);
      numberSprites[1].setDigitImage(numImages[1], (byte)5);
      numberSprites[2] = new ItemSlot(0, 0, 0, 0);
      numberSprites[2].setDigitImage(numImages[2], (byte)5);
      numberSprites[3] = new ItemSlot(0, 0, 0, 0);
      numberSprites[3].setDigitImage(numImages[3], (byte)8);
      numberSprites[4] = new ItemSlot(0, 0, 0, 0);
      numberSprites[4].setDigitImage(numImages[4], (byte)8);
      numberSprites[5] = new ItemSlot(0, 0, 0, 0);
      numberSprites[5].setDigitImage(numImages[5], (byte)8);
      // Public so that callers can pass the pair to drawColorButtons.
      colorButtons = new Label[2];
      colorButtons[0] = findMenuItem("确认彩色");
      colorButtons[1] = findMenuItem("取消彩色");
   }

   public static Image getNumImage(int index) {
      return numImages[index];
   }

   /**
    * Draws at the fixed bar from (120,90), 120 pixels wide; the x, y and width parameters are not
    * used. startX is the point just past the left cap, and goTo is the width left after two caps.
    * Example: a cap 10 wide gives startX 130 and goTo 100. A tile 16 wide gives 100/16+1 = 7
    * tiles, and the right cap is placed at 230.
    */
   public static void drawTitleBar(Graphics buffer, int x, int y, int width) {
      int startX = 120 + bgImages[5].getWidth();
      int goTo = 120 - (bgImages[5].getWidth() << 1);
      int height = bgImages[5].getHeight();
      int tiles = goTo / bgImages[6].getWidth() + 1;
      // The clip cuts off the part of the rounded-up tile count that runs past x 240.
      buffer.setClip(120, 90, 120, height);

      for (int i = 0; i < tiles; i++) {
         buffer.drawImage(bgImages[6], startX + i * bgImages[6].getWidth(), 90, 20);
      }

      buffer.drawImage(bgImages[5], 120, 90, 20);
      buffer.drawImage(bgImages[5], startX + goTo, 90, 20);
      ImageUtil.drawRegion(buffer, bgImages[5], 0, 0, bgImages[5].getWidth(), bgImages[5].getHeight(), 2, startX + goTo, 90, 20);
   }

   /**
    * Uses the fixed rectangle at (134,111), 92 by 74, and ignores its parameters. It tiles
    * bgImages[11], then draws a bgImages[10] cap at each end; the right cap is right-aligned to x
    * 226.
    */
   public static void drawInfoPanel(Graphics buffer, int x, int y, int width, int height) {
      buffer.setClip(134, 111, 92, 74);
      int tiles = 92 / bgImages[11].getWidth() + 1;

      for (int i = 0; i < tiles; i++) {
         buffer.drawImage(bgImages[11], 134 + i * bgImages[11].getWidth(), 111, 20);
      }

      buffer.drawImage(bgImages[10], 134, 111, 20);
      buffer.drawImage(bgImages[10], 226 - bgImages[10].getWidth(), 111, 20);
   }

   /**
    * Type 0 or 1 picks a corner image and an inset (2,4 for type 0, none for type 1). Any other
    * type, such as the 2 that drawMainFrame passes, draws only the fill and the edges, with no
    * inset.
    */
   public static void drawFramedBox(Graphics buffer, int x, int y, int width, int height, byte type) {
      int tileOffsetX = 0;
      int tileOffsetY = 0;
      Image image = null;
      if (type == 0) {
         tileOffsetX = 2;
         tileOffsetY = 4;
         image = bgImages[0];
      } else if (type == 1) {
         tileOffsetX = 0;
         tileOffsetY = 0;
         image = bgImages[4];
      }

      int tileX = x + tileOffsetX;
      int tileY = y + tileOffsetY;
      // Example: type 0 with width 100 and height 50 gives an inset area of 96 by 42 at (x+2,
      // y+4).
      int tileWidth = width - (tileOffsetX << 1);
      int tileHeight = height - (tileOffsetY << 1);
      buffer.setClip(tileX, tileY, tileWidth, tileHeight);
      int columns = tileWidth / bgImages[1].getWidth() + 1;
      int rows = tileHeight / bgImages[1].getHeight() + 1;

      for (int col = 0; col < columns; col++) {
         for (int row = 0; row < rows; row++) {
            // The fill tiles start at x and y rather than at the inset origin; the clip trims them
            // to the inset area.
            buffer.drawImage(bgImages[1], x + col * bgImages[1].getWidth(), y + row * bgImages[1].getHeight(), 20);
         }
      }

      int edgeColumns = tileWidth / bgImages[2].getWidth() + 1;
      int edgeRows = tileHeight / bgImages[3].getHeight() + 1;

      for (int i = 0; i < edgeColumns; i++) {
         buffer.drawImage(bgImages[2], tileX + i * bgImages[2].getWidth(), tileY, 20);
         buffer.drawImage(bgImages[2], tileX + i * bgImages[2].getWidth(), tileY + tileHeight - bgImages[2].getHeight(), 20);
      }

      for (int i = 0; i < edgeRows; i++) {
         buffer.drawImage(bgImages[3], tileX, tileY + i * bgImages[3].getHeight(), 20);
         buffer.drawImage(bgImages[3], tileX + tileWidth - bgImages[3].getWidth(), tileY + i * bgImages[3].getHeight(), 20);
      }

      // With no corner image, the clip stays at the inset area after return, so callers reset it.
      // The corners use anchors top-left, top-right, bottom-right and bottom-left, so each one
      // sits inside the box.
      if (image != null) {
         buffer.setClip(0, 0, 360, 360);
         buffer.drawImage(image, x, y, 20);
         ImageUtil.drawRegion(buffer, image, 0, 0, image.getWidth(), image.getHeight(), 2, x + width, y, 24);
         ImageUtil.drawRegion(buffer, image, 0, 0, image.getWidth(), image.getHeight(), 3, x + width, y + height, 40);
         ImageUtil.drawRegion(buffer, image, 0, 0, image.getWidth(), image.getHeight(), 1, x, y + height, 36);
      }
   }

   /**
    * Draws a bordered row lineHeight+2 tall, with the label 4 pixels in from the left and the
    * value right-aligned 4 pixels from the edge; style and type are not used. Example: width 100,
    * a value 30 wide and a label 80 wide. Since 80 > 66, the label is clipped to 56 pixels. If
    * scroll is set, it moves one pixel left per call and jumps back to 56 once the offset falls
    * below -80.
    */
   public static void drawLabelValue(Graphics buffer, byte style, byte type, int width, int x, int y, boolean scroll, String label, String value, int color) {
      int valueWidth = Metrics.font.stringWidth(value);
      int labelWidth = Metrics.font.stringWidth(label);
      int boxHeight = Metrics.lineHeight + 2;
      int labelX = x + 4;
      int labelY = y + 1;
      drawPanelBorder(buffer, x, y, width, boxHeight, scroll);
      if (labelWidth > width - valueWidth - 4) {
         buffer.setClip(x, y, width - valueWidth - 14, boxHeight);
      }

      buffer.setColor(color);
      if (labelWidth > width - valueWidth - 4) {
         // Label too long for the space left of the value: marquee it
         if (scroll) {
            if (--scrollOffset < -labelWidth) {
               scrollOffset = width - valueWidth - 14;
            }

            buffer.drawString(label, labelX + scrollOffset, labelY, 20);
         } else {
            buffer.drawString(label, labelX, labelY, 20);
         }
      } else {
         buffer.drawString(label, labelX, labelY, 20);
      }

      // The clip is reset before the value is drawn, so the label clip never cuts into the value.
      buffer.setClip(0, 0, 360, 360);
      int valueX = x + (width - 4 - Metrics.font.stringWidth(value));
      int valueY = y + 1;
      buffer.drawString(value, valueX, valueY, 20);
   }

   /**
    * Always draws the name button at the fixed point (137,148), 86 wide and left-aligned. The
    * value is right-aligned within 82 pixels and centred on the height of box row 1. Only the name
    * and value parameters are used.
    */
   public static void drawItemRow(Graphics buffer, byte style, byte type, int width, int x, int y, boolean focused, Label name, Label value) {
      int itemHeight = boxImages[1][1].getHeight();
      drawButton(buffer, (byte)0, (byte)1, 86, 137, 148, false, name, 4);
      int valueX = 137 + (82 - value.getWidth());
      int valueY = 148 + (itemHeight - value.getHeight()) / 2;
      value.paint(buffer, valueX, valueY, (byte)0);
   }

   public static void resetScroll() {
      scrollOffset = 0;
   }

   /**
    * Centres the text horizontally, putting the odd pixel on the left: width 50 with text 21 wide
    * gives offset 29, so the text starts at x+15. Text wider than width-4 is clipped and, if
    * scroll is set, marquees like in drawLabelValue. r is not read.
    */
   public static void drawRightAlignedText(Graphics buffer, int width, int x, int y, boolean scroll, String text, int r, int color) {
      int textWidth = Metrics.font.stringWidth(text);
      int textHeight = Metrics.lineHeight + 2;
      drawPanelBorder(buffer, x, y, width, textHeight, scroll);
      if (textWidth > width - 4) {
         buffer.setClip(x, y, width - 4, textHeight);
      }

      int textOffset = width - Metrics.font.stringWidth(text);
      int textXPos = x + (textOffset / 2 + textOffset % 2);
      int textYPos = y + 1;
      buffer.setColor(color);
      if (textWidth > width - 4) {
         if (scroll) {
            if (--scrollOffset < -textWidth) {
               scrollOffset = width - 4;
            }

            buffer.drawString(text, textXPos + scrollOffset, textYPos, 20);
         } else {
            buffer.drawString(text, textXPos, textYPos, 20);
         }
      } else {
         buffer.drawString(text, textXPos, textYPos, 20);
      }
      buffer.setClip(0, 0, 360, 360);
   }

   public static void drawButton(Graphics buffer, byte style, byte type, int width, int x, int y, boolean focused, Label lable, int align) {
      // Style 0 uses rows 0 to 2 and style 1 uses rows 3 to 5; style*3+type must stay below 6.
      int index = style * 3 + type;
      Image leftPiece = boxImages[index][0];
      Image middlePiece = boxImages[index][1];
      int middleHeight = middlePiece.getHeight();
      int middleWidth = middlePiece.getWidth();
      // The +1 covers the last partial tile; the clip between the two caps cuts off the overflow.
      // Example: width 86 with a middle tile 10 wide gives 9 tiles.
      int tiles = width / middleWidth + 1;
      int srcWidth = leftPiece.getWidth();
      buffer.drawImage(leftPiece, x, y, 20);
      buffer.setClip(x + srcWidth, y, width - (srcWidth << 1), middleHeight);

      for (int i = 0; i < tiles; i++) {
         buffer.drawImage(middlePiece, x + srcWidth + i * middleWidth, y, 20);
      }

      buffer.setClip(0, 0, 360, 360);
      // The right end is drawn from the left cap through ImageUtil.drawRegion, placed srcWidth in
      // from the right edge.
      ImageUtil.drawRegion(buffer, leftPiece, 0, 0, leftPiece.getWidth(), leftPiece.getHeight(), 2, x + width - srcWidth, y, 20);
      if (focused) {
         drawBorderLines(buffer, x, y, width - 1, middleHeight - 2);
      }

      middlePiece = boxImages[style * 3 + type][1];
      int labelYOffset = middlePiece.getHeight();
      int labelX;
      // 4: left, 8: right, otherwise centred
      if (align == 4) {
         labelX = x + 4;
      } else if (align == 8) {
         labelX = x + width - 4 - lable.getWidth();
      } else {
         int textWidthPixels = width - lable.getWidth();
         labelX = x + (textWidthPixels / 2 + textWidthPixels % 2);
      }

      lable.paint(buffer, labelX, y + (labelYOffset - lable.getHeight()) / 2, (byte)0);
   }

   /**
    * Returns the label whose key matches first, or null if none matches; name must not be null.
    * "返回" appears twice in menuLabels, so the label at the second index is never returned.
    */
   public static Label findMenuItem(String name) {
      for (int i = 0; i < menuLabels.length; i++) {
         if (name.equals(menuLabels[i])) {
            return menuItems[i];
         }
      }

      return null;
   }

   public static void drawAddControl(Graphics buffer, int x, int y, int value) {
      // The button sits at fixed x 137; the x argument is overwritten with y+2 and then used as
      // the draw y for the row.
      drawButton(buffer, (byte)0, (byte)0, 42, 137, y, false, quantityLabel, 1);
      x = y + 2;
      buffer.drawImage(addImage, 187, x, 20);
      numberSprites[0].setValue(value);
      int nominalX = 187 + addImage.getWidth() + 2;
      // Right-aligns the number in a two-digit slot. Example: with a digit 6 wide, one digit
      // starts 6 pixels past nominalX and two digits start at nominalX.
      int numberX = nominalX + (numberSprites[0].getDigitWidth() << 1) - numberSprites[0].getWidth();
      numberSprites[0].paint(buffer, numberX, x);
      buffer.setClip(0, 0, 360, 360);
      int numberEndX = numberX + numberSprites[0].getWidth() + 2;
      // A second add image is drawn 2 pixels after the number, through ImageUtil.drawRegion.
      ImageUtil.drawRegion(buffer, addImage, 0, 0, addImage.getWidth(), addImage.getHeight(), 2, numberEndX, x, 20);
   }

   /**
    * Draws two 38-pixel buttons 18 pixels above y, one at x and one right-aligned to x+width.
    * Align 1 is neither 4 nor 8, so both labels are centred.
    */
   public static void drawColorButtons(Graphics buffer, int x, int y, int width, Label[] lable) {
      buffer.setClip(0, 0, 360, 360);
      drawButton(buffer, (byte)0, (byte)0, 38, x, y - 18, false, lable[0], 1);
      drawButton(buffer, (byte)0, (byte)0, 38, x + width - 38, y - 18, false, lable[1], 1);
   }

   /**
    * Draws a type 1 framed box, 180 by 90, at (90,90), with the text centred in it. Example: text
    * 60 wide starts at x 150.
    */
   public static void drawCenteredTitle(Graphics buffer, String text) {
      int lw = 180;
      int lh = 90;
      int lx = 90;
      int ly = 90;
      drawFramedBox(buffer, lx, ly, lw, lh, (byte)1);
      int textX = lx + (lw - Metrics.font.stringWidth(text)) / 2;
      int textY = ly + (lh - Metrics.lineHeight) / 2;
      buffer.setColor(16777215);
      buffer.drawString(text, textX, textY, 20);
   }

   /**
    * All three boxes use type 2, so no corner images are drawn and drawFramedBox leaves a narrow
    * clip; the second setClip undoes that before the bgImages[7] and bgImages[8] corner pieces are
    * drawn.
    */
   public static void drawMainFrame(Graphics buffer) {
      buffer.setClip(0, 0, 360, 360);
      drawFramedBox(buffer, 116, 108, 128, 23, (byte)2);
      drawFramedBox(buffer, 102, 128, 156, 136, (byte)2);
      drawFramedBox(buffer, 102, 216, 156, 46, (byte)2);
      buffer.setClip(0, 0, 360, 360);
      buffer.drawImage(bgImages[7], 102, 108, 20);
      ImageUtil.drawRegion(buffer, bgImages[7], 0, 0, bgImages[7].getWidth(), bgImages[7].getHeight(), 2, 258 - bgImages[7].getWidth(), 108, 20);
      int bottomY = 266 - bgImages[8].getHeight();
      buffer.drawImage(bgImages[8], 100, bottomY, 20);
      ImageUtil.drawRegion(buffer, bgImages[8], 0, 0, bgImages[8].getWidth(), bgImages[8].getHeight(), 2, 256 - bgImages[8].getWidth() + 4, bottomY, 20);
   }

   public static void drawPanelBorder(Graphics buffer, int x, int y, int width, int height, boolean isSelected) {
      // Callers pass lineHeight+2, so the outline spans rows y to y+lineHeight. Example: 16
      // becomes 14, midY is 7, and the bottom line is at y+14.
      height -= 2;

      {
      	// The clip is one pixel wider and taller because the right and bottom lines sit at x+width
      	// and y+height.
      	buffer.setClip(x, y, width + 1, height + 1);
      	int highlightTopColor;
      	int highlightBottomColor;
      	int shadowColor;
      	if (isSelected) {
      	 highlightTopColor = 16316584;
      	 highlightBottomColor = 16298024;
      	 shadowColor = 16298024;
      	} else {
      	 highlightTopColor = 13161148;
      	 highlightBottomColor = 5924441;
      	 shadowColor = 10068380;
      	}

      	int midY = height / 2;
      	buffer.setColor(highlightTopColor);
      	buffer.drawLine(x + 1, y, x + width - 1, y);
      	buffer.drawLine(x, y + 1, x, y + midY);
      	buffer.drawLine(x + width, y + 1, x + width, y + midY);
      	buffer.setColor(highlightBottomColor);
      	int bottomY = y + height;
      	buffer.drawLine(x + 1, bottomY, x + width - 1, bottomY);
      	buffer.drawLine(x, y + 1 + midY, x, bottomY - 1);
      	buffer.drawLine(x + width, y + 1 + midY, x + width, bottomY - 1);
      	buffer.setColor(shadowColor);
      	buffer.drawLine(x, y + midY - 1, x, y + midY);
      	buffer.drawLine(x + width, y + midY - 1, x + width, y + midY);
      	buffer.setColor(3426420);
      	// The fill has three bands: top rows y+1 to y+midY-1, a one-pixel line that overlaps the
      	// last top row, and the bottom rows from y+midY.
      	buffer.fillRect(x + 1, y + 1, width - 1, midY - 1);
      	buffer.setColor(3095401);
      	buffer.fillRect(x + 1, y + midY - 1, width - 1, 1);
      	buffer.setColor(2305627);
      	buffer.fillRect(x + 1, y + midY, width - 1, height - midY);
      	buffer.setClip(0, 0, 360, 360);
      }
   }

   /**
    * Draws the same outline colours as a selected drawPanelBorder, but with no fill and no clip
    * change; drawButton passes width-1 and middleHeight-2.
    */
   public static void drawBorderLines(Graphics buffer, int x, int y, int width, int height) {
      int highlightTopColor = 16316584;
      int highlightBottomColor = 16298024;
      buffer.setColor(highlightTopColor);
      buffer.drawLine(x + 1, y, x + width - 1, y);
      buffer.drawLine(x, y + 1, x, y + height / 2);
      buffer.drawLine(x + width, y + 1, x + width, y + height / 2);
      buffer.setColor(highlightBottomColor);
      buffer.drawLine(x + 1, y + height, x + width - 1, y + height);
      buffer.drawLine(x, y + 1 + height / 2, x, y + height - 1);
      buffer.drawLine(x + width, y + 1 + height / 2, x + width, y + height - 1);
   }

   /**
    * Draws the fixed track at x 244 from y 132 to 214 (82 pixels) and ignores x, y and width.
    * Example: caps 8 tall leave a 66-pixel range; pos 5 of maxPos 10 gives 33, so the thumb is
    * drawn at y 132+8+33 = 173. A maxPos of 0 or less puts the thumb at the top.
    */
   public static void drawScrollBar(Graphics buffer, int x, int y, int width, int pos, int maxPos) {
      buffer.drawImage(rollBoxImages[0], 244, 132, 20);
      ImageUtil.drawRegion(buffer, rollBoxImages[0], 0, 0, rollBoxImages[0].getWidth(), rollBoxImages[0].getHeight(), 3, 244, 214 - rollBoxImages[0].getHeight(), 20);
      int trackWidth = rollBoxImages[0].getWidth();
      int tileHeight = bgImages[3].getHeight();
      int tiles = 82 / tileHeight + 1;
      buffer.setClip(244, 132 + rollBoxImages[0].getHeight(), trackWidth, 82 - (rollBoxImages[0].getHeight() << 1));

      for (int i = 0; i < tiles; i++) {
         buffer.drawImage(bgImages[3], 244, 132 + tileHeight * i, 20);
         // The right anchor puts the right edge of the second copy at 244+trackWidth.
         buffer.drawImage(bgImages[3], 244 + trackWidth, 132 + tileHeight * i, 24);
      }

      buffer.setClip(0, 0, 360, 360);
      int thumbY;
      if (maxPos > 0) {
         int pixels = pos * (82 - (rollBoxImages[0].getHeight() << 1)) / maxPos;
         thumbY = rollBoxImages[0].getHeight() + pixels;
      } else {
         thumbY = rollBoxImages[0].getHeight();
      }

      buffer.drawImage(rollBoxImages[1], 247, 132 + thumbY, 20);
   }

   public static void drawNumberButton(Graphics buffer, int x, int y, int value, int spriteIndex, int buttonType) {
      // setValue runs first so that getWidth reflects the new number when it is centred on x.
      numberSprites[spriteIndex].setValue(value);
      int drawX = x - numberSprites[spriteIndex].getWidth() / 2;
      // 0: minus, 1: plus, 2: alternate plus
      if (buttonType == 0) {
         buffer.drawImage(subButtonImage, drawX, y, 24);
      } else if (buttonType == 1) {
         buffer.drawImage(addButtonImage, drawX, y, 24);
      } else if (buttonType == 2) {
         buffer.drawImage(addButtonImage2, drawX, y, 24);
      }

      numberSprites[spriteIndex].paint(buffer, drawX, y);
   }

   /**
    * Always uses sprite 1; the last parameter is not read.
    */
   public static void drawNumberSprite(Graphics buffer, int x, int y, int value, int unused) {
      numberSprites[1].setValue(value);
      numberSprites[1].paint(buffer, x, y);
   }
}
