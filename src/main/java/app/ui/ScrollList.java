/*
 * Scrolling list that renders one of several row sources: quest goods, shop items with prices,
 * button-style Label rows with a string fallback, or plain strings. topIndex is the first row
 * drawn and visibleRows the number drawn, and rowHeight is listHeight divided by visibleRows. The
 * constructor and setArea leave visibleRows at zero, so no rows are painted until setRowStyle
 * runs. setSelected and setTopIndex keep the window and selection in range. Row count for
 * selection follows a fixed priority: labels, itemLabels, items, then goods.
 */
package app.ui;

import engine.ui.text.render.label.Label;
import item.Gem;
import item.Item;
import item.PriceTable;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Component {
    /**
     * Styles 0 and 1 get a frame drawn 10 pixels outside the list; style 4 switches goods and
     * plain label rows to outlined text.
     */
    byte style;
    /**
     * Goods and plain label rows show the selection highlight only while this is true; item and
     * itemLabels rows ignore it.
     */
    private boolean focused;
    boolean[] flags;
    int[] values;
    String[] labels;
    Label[] itemLabels;
    Item[] items;
    /**
     * Indexed like items: priceAt(i) is compared with the player's gold to colour row i.
     */
    PriceTable priceTable;
    quest.Goods[] goods;
    private byte visibleRows;
    byte topIndex;
    byte selectedIndex;
    public int textColor;
    private int rowHeight;
    /**
     * Height recorded by layoutRows so setRowStyle can divide it by a new row count.
     */
    private int listHeight;

    public ScrollList(int x, int y, int width, int height) {
        super(x, y, width, height);
        style = 1;
        focused = false;
        flags = new boolean[5];
        values = new int[5];
        type = 4;
        layoutRows(x, y, width, height, 1);
        visibleRows = 0;
        topIndex = 0;
    }

    /**
     * Nulls each element before dropping every array, then drops the price table; paint then draws
     * no rows until new data is set.
     */
    public final void clear() {
        super.clear();
        if (labels != null) {
            int i = 0;
            while (i < labels.length) {
                labels[i] = null;
                ++i;
            }
            labels = null;
        }
        if (itemLabels != null) {
            int i = 0;
            while (i < itemLabels.length) {
                itemLabels[i] = null;
                ++i;
            }
            itemLabels = null;
        }
        if (items != null) {
            int i = 0;
            while (i < items.length) {
                items[i] = null;
                ++i;
            }
            items = null;
        }
        if (goods != null) {
            int i = 0;
            while (i < goods.length) {
                goods[i] = null;
                ++i;
            }
            goods = null;
        }
        priceTable = null;
    }

    public final void setStyle(byte style) {
        this.style = style;
    }

    public final void paint(Graphics graphics) {
        // Higher styles draw no frame, leaving the surrounding screen to provide one.
        if (style <= 1) {
            UiPanels.drawFramedBox(graphics, x - 10, y - 10, width + 20, height + 20, style);
        }
        graphics.setClip(x, y, width, height);
        if (bgColor >= 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, width, height);
        }
        if (image != null) {
            graphics.drawImage(image, x, y, 20);
        }
        int row = 0;
        if (goods != null) {
            // Stops at the visible row count or the end of the array, whichever comes first; a
            // null entry leaves its row blank.
            for (row = 0; row < visibleRows && row + topIndex < goods.length; ++row) {
                int fg;
                if (goods[topIndex + row] == null) {
                    continue;
                }
                boolean selected = row + topIndex == selectedIndex && focused;
                // Style 4 draws two lines per entry, the heading and below it the summary one font
                // height lower; state 2 uses a fixed colour on a black outline, other states
                // textColor on white.
                if (style == 4) {
                    int bg;
                    if (goods[topIndex + row].getState() == 2) {
                        fg = 16313383;
                        bg = 0;
                    } else {
                        fg = textColor;
                        bg = 16777215;
                    }
                    String heading = goods[topIndex + row].getHeading();
                    // The clip is narrowed to the heading's width plus 4 so it cannot spill over,
                    // then restored before the summary.
                    graphics.setClip(x, y, Metrics.font.stringWidth(heading) + 4, height);
                    Metrics.drawOutlinedText(graphics, heading, fg, bg, x + 2, y + row * rowHeight, 20);
                    graphics.setClip(x, y, width, height);
                    Metrics.drawOutlinedText(graphics, goods[topIndex + row].getSummary(), fg, bg, x, y + graphics.getFont().getHeight() + row * rowHeight, 20);
                    continue;
                }
                // States 1, 2 and 3 pick a status string, and state 3 also swaps to a fixed
                // colour; any other state leaves the status empty.
                String status = "";
                fg = textColor;
                if (goods[topIndex + row].getState() == 1) {
                    status = "\u8fdb\u884c\u4e2d";
                } else if (goods[topIndex + row].getState() == 2) {
                    status = "\u5df2\u5b8c\u6210";
                } else if (goods[topIndex + row].getState() == 3) {
                    status = "\u5df2\u5b8c\u6210";
                    fg = 5592405;
                }
                // Entries that are not visible show a fixed placeholder name and no status.
                if (!goods[topIndex + row].isVisible()) {
                    // Rows are lifted by half the gap between row and font height; e.g. rowHeight
                    // 25 and font height 15 give y + row*25 - 5.
                    UiPanels.drawLabelValue(graphics, (byte) 1, (byte) 0, width, x, y + row * rowHeight - (rowHeight - graphics.getFont().getHeight()) / 2, selected, "\u672a\u5f00\u542f", "", fg);
                    continue;
                }
                UiPanels.drawLabelValue(graphics, (byte) 1, (byte) 0, width, x, y + row * rowHeight - (rowHeight - graphics.getFont().getHeight()) / 2, selected, goods[topIndex + row].getName(), status, fg);
            }
        }
        if (items != null) {
            for (row = 0; row < visibleRows && row + topIndex < items.length; ++row) {
                // Item rows mark the selection regardless of focus, and their colour needs
                // priceTable to be set whenever items is; ShopScreen.setSellItems assigns both
                // together.
                boolean selected = row + topIndex == selectedIndex;
                // Items the player cannot afford are greyed out.
                int color = game.screen2.GameScreen.getInstance().getPlayer().getGold() >= priceTable.priceAt(topIndex + row) ? 0xFFFFFF: 0x888888;
                String suffix = "";
                // Gems get a suffix chosen by slot type: type 1 one string, every other type the
                // other.
                if (items[topIndex + row] instanceof Gem) {
                    if (((Gem)items[topIndex + row]).getSlotType() == 1) {
                        suffix = "(\u83f1\u5f62)";
                    } else {
                        suffix = "(\u5706\u5f62)";
                    }
                }
                UiPanels.drawLabelValue(graphics, (byte) 1, (byte) 1, width, x, y + row * rowHeight - (rowHeight - graphics.getFont().getHeight()) / 2, selected, String.valueOf(items[topIndex + row].getName()) + suffix, String.valueOf(items[topIndex + row].getPrice()) + "\u91d1", color);
            }
        }
        // itemLabels takes precedence over labels here: a row uses its Label if present and
        // otherwise falls back to the string at the same index in labels.
        if (itemLabels != null) {
            for (row = 0; row < visibleRows && row + topIndex < itemLabels.length; ++row) {
                boolean selected = row + topIndex == selectedIndex;
                if (itemLabels[topIndex + row] != null) {
                    UiPanels.drawButton(graphics, (byte) 1, (byte) 1, width, x, y + row * rowHeight - (rowHeight - graphics.getFont().getHeight()) / 2, selected, itemLabels[topIndex + row], 1);
                    continue;
                }
                if (labels[topIndex + row] == null) continue;
                UiPanels.drawRightAlignedText(graphics, width, x, y + row * rowHeight - (rowHeight - graphics.getFont().getHeight()) / 2, selected, labels[topIndex + row], 1, textColor);
            }
        } else if (labels != null) {
            for (row = 0; row < visibleRows && row + topIndex < labels.length; ++row) {
                boolean selected = row + topIndex == selectedIndex && focused;
                if (style == 4) {
                    graphics.setColor(textColor);
                    // Anchor 24 is TOP|RIGHT, so each string ends at x and the clip reaches width
                    // pixels to the left of x.
                    graphics.setClip(x - width, y, width, height);
                    Metrics.drawOutlinedText(graphics, labels[topIndex + row], textColor, 0, x, y + row * rowHeight, 24);
                    continue;
                }
                UiPanels.drawRightAlignedText(graphics, width, x, y + row * rowHeight - (rowHeight - graphics.getFont().getHeight()) / 2, selected, labels[topIndex + row], 1, textColor);
            }
        }
    }

    /**
     * Integer division; e.g. listHeight 150 and 6 rows give rowHeight 25, leaving any remainder
     * unused at the bottom.
     */
    public final void setRowStyle(byte visibleRows, int textColor, boolean highlight) {
        this.visibleRows = visibleRows;
        this.textColor = textColor;
        if (this.visibleRows > 0) {
            rowHeight = listHeight / this.visibleRows;
        } else {
            rowHeight = 0;
        }
    }

    /**
     * Only height is used: it is stored for setRowStyle and, with the current visibleRows, yields
     * rowHeight, or zero when no rows are set.
     */
    private void layoutRows(int x, int y, int width, int height, int gap) {
        this.listHeight = height;
        if (visibleRows > 0) {
            rowHeight = height / visibleRows;
        } else {
            rowHeight = 0;
        }
    }

    public final void setLabels(String[] labels) {
        if (labels == null) {
            return;
        }
        // Copies into a fresh array, so later edits to the caller's array do not show; a null
        // element throws on toString. Scroll and selection restart at the top.
        this.labels = new String[labels.length];
        int i = 0;
        while (i < labels.length) {
            this.labels[i] = labels[i].toString();
            ++i;
        }
        topIndex = 0;
        selectedIndex = 0;
    }

    public final quest.Goods getGoods(int index) {
        return goods[index];
    }

    /**
     * Stores the array as given, without resetting topIndex or selectedIndex.
     */
    public final void setGoods(quest.Goods[] goodsArray) {
        goods = goodsArray;
    }

    // Selects an entry and scrolls so that it stays visible.
    public final void setSelected(byte selectedIndex) {
        int length = 0;
        if (labels != null) {
            length = labels.length;
        } else if (itemLabels != null) {
            length = itemLabels.length;
        } else if (items != null) {
            length = items.length;
        } else if (goods != null) {
            length = goods.length;
        } else {
            return;
        }
        // Out-of-range indices, and lists with no row source (returned above), leave the selection
        // unchanged.
        if (selectedIndex < 0 || selectedIndex >= length) {
            return;
        }
        this.selectedIndex = selectedIndex;
        // An index below the window makes it the last visible row; e.g. 6 visible rows, topIndex
        // 0, selecting 8 gives topIndex 3. An index above the window becomes the top row.
        if (selectedIndex > topIndex + visibleRows - 1) {
            topIndex = (byte)(selectedIndex - visibleRows + 1);
        }
        if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
        }
    }

    public final int getVisibleRows() {
        return visibleRows;
    }

    /**
     * Uses the same priority as setSelected, so with both labels and itemLabels set the count
     * comes from labels; no source gives 0.
     */
    public final int getItemCount() {
        int count = 0;
        if (labels != null) {
            count = labels.length;
        } else if (itemLabels != null) {
            count = itemLabels.length;
        } else if (items != null) {
            count = items.length;
        } else if (goods != null) {
            count = goods.length;
        }
        return count;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Resets visibleRows and topIndex after storing the new height, so setRowStyle must follow for
     * rows to be drawn.
     */
    public final void setArea(int x, int y, int width, int height) {
        setPosition(x, y);
        setSize(width, height);
        layoutRows(x, y, width, height, 1);
        visibleRows = 0;
        topIndex = 0;
    }

    public final int getTopIndex() {
        return topIndex;
    }

    /**
     * Clamps to the range 0 to count minus visibleRows; e.g. 10 rows with 6 visible turns 7 into
     * 4. When count is below visibleRows the upper bound is negative and the lower clamp gives 0.
     */
    public final void setTopIndex(int index) {
        if (index > this.getItemCount() - visibleRows) {
            index = this.getItemCount() - visibleRows;
        }
        if (index < 0) {
            index = 0;
        }
        topIndex = (byte)index;
    }

    public final int getRowHeight() {
        return rowHeight;
    }
}
