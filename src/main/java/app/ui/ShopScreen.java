/*
 * Shop screen that draws and animates one of ten states held in state. State 0 shows the
 * three-entry menu in buyMenu; states 1 to 5 show the item list in sellMenu with a quantity dialog
 * or a result message; states 6 to 9 show the fight menu's bag panels with their own dialog and
 * messages. init must run before paint, tick, setState or clear, since it creates every
 * sub-component they use. The game-side shop supplies the title, catalogue, selected item and
 * quantity, and every paint ends with the shared colour button row.
 */
package app.ui;

import engine.ui.text.render.label.Label;
import game.screen2.GameScreen;
import item.Item;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Component implements Drawable {
    private byte state;
    /**
     * Holds the three-entry menu drawn in state 0.
     */
    private ScrollList buyMenu;
    /**
     * Holds the item list drawn in states 1 to 5, with rows and prices from setSellItems.
     */
    private ScrollList sellMenu;
    private MarqueeLabel nameLabel;
    private game.screen2.ShopScreen game;
    /**
     * Entries 2 and 3 form the total row of both dialogs; the whole array is also passed to
     * drawColorButtons in state 2.
     */
    private Label[] priceLabels;
    /**
     * Six slots of which init fills only the first two; the rest stay null.
     */
    private Label[] sellLabels;
    /**
     * Digit display for the total, set by updateMoney and placed just left of the currency label.
     */
    private ItemSlot moneyBar;

    public ShopScreen(game.screen2.ShopScreen shopScreen, int x, int y, int width, int height) {
        super(0, 0, 360, 360);
        game = shopScreen;
        type = 72;
    }

    /**
     * Builds every component; clear undoes this, and paint must not run again until init is called
     * again.
     */
    public final void init() {
        byte rowHeight = Metrics.lineHeight;
        String[] menu = new String[]{"\u8d2d\u4e70", "\u51fa\u552e", "\u53d6\u6d88"};
        Label[] itemArray = new Label[menu.length];
        int i = 0;
        while (i < menu.length) {
            itemArray[i] = UiPanels.findMenuItem(menu[i]);
            ++i;
        }
        // Centres the menu vertically on y 180 with one row per entry; e.g. lineHeight 20 gives y
        // 150 and height 60.
        buyMenu = new ScrollList(165, 180 - rowHeight * menu.length / 2, 30, rowHeight * menu.length);
        buyMenu.setRowStyle((byte)3, 16777215, false);
        // No row source exists yet, so setSelected returns early; the assignments below put the
        // list on its first row instead.
        buyMenu.setSelected((byte)0);
        ScrollList scrollList = buyMenu;
        Label[] labelArray = itemArray;
        ScrollList scrollList2 = scrollList;
        // Assigned directly rather than through a setter, so topIndex and selectedIndex are reset
        // by hand.
        scrollList.itemLabels = labelArray;
        scrollList2.topIndex = 0;
        scrollList2.selectedIndex = 0;
        sellMenu = new ScrollList(120, 98, 120, 150);
        sellMenu.setRowStyle((byte)6, 16777215, false);
        sellMenu.setSelected((byte)0);
        ScrollList scrollList3 = sellMenu;
        int style = 2;
        ScrollList scrollList4 = scrollList3;
        // Style 2 suppresses ScrollList's own frame; paintBuy draws the framed box around it.
        scrollList3.style = (byte)style;
        nameLabel = new MarqueeLabel(104, 244, 152, Metrics.lineHeight);
        nameLabel.setBackground(null, -1);
        priceLabels = new Label[4];
        priceLabels[0] = UiPanels.findMenuItem("\u786e\u8ba4\u5f69\u8272");
        priceLabels[1] = UiPanels.findMenuItem("\u53d6\u6d88\u5f69\u8272");
        priceLabels[2] = UiPanels.findMenuItem("\u603b\u4ef7");
        priceLabels[3] = UiPanels.findMenuItem("\u91d1\u5e01");
        sellLabels = new Label[6];
        sellLabels[0] = UiPanels.findMenuItem("\u5356\u51fa");
        sellLabels[1] = UiPanels.findMenuItem("\u53d6\u6d88");
        moneyBar = new ItemSlot(0, 0, 0, 0);
        moneyBar.setDigitImage(UiPanels.getNumImage(0), (byte)5);
    }

    /**
     * Every state change also resets the selection to row 0 of the list that belongs to the new
     * state.
     */
    public final void setState(byte state) {
        this.state = state;
        this.setSelection((byte)0);
    }

    public final ScrollList getSellMenu() {
        return sellMenu;
    }

    /**
     * Dereferences every component, so init must have run first.
     */
    public final void clear() {
        super.clear();
        buyMenu.clear();
        buyMenu = null;
        sellMenu.clear();
        sellMenu = null;
        game = null;
        nameLabel.clear();
        nameLabel = null;
        int i = 0;
        while (i < priceLabels.length) {
            priceLabels[i] = null;
            ++i;
        }
        priceLabels = null;
        i = 0;
        while (i < sellLabels.length) {
            sellLabels[i] = null;
            ++i;
        }
        sellLabels = null;
        moneyBar.clear();
        moneyBar = null;
    }

    public final void paint(Graphics graphics) {
        switch (state) {
            // Only the menu and the shared button row are drawn.
            case 0: {
                buyMenu.paint(graphics);
                break;
            }
            case 1: {
                this.paintBuy(graphics);
                break;
            }
            // Quantity dialog over the item list: title bar, price labels as buttons, the selected
            // item's name, the quantity control, and the total row.
            case 2: {
                this.paintBuy(graphics);
                Graphics graphics2 = graphics;
                ShopScreen shopScreen = this;
                UiPanels.drawTitleBar(graphics2, 120, 90, 120);
                UiPanels.drawColorButtons(graphics2, 124, 192, 112, shopScreen.priceLabels);
                UiPanels.drawRightAlignedText(graphics2, 86, 137, 100, false, shopScreen.game.getSelectedItem().getName(), 1, 16777215);
                UiPanels.drawAddControl(graphics2, 137, 126, shopScreen.game.getQuantity());
                UiPanels.drawItemRow(graphics2, (byte)0, (byte)1, 86, 137, 148, false, shopScreen.priceLabels[2], shopScreen.priceLabels[3]);
                // Ends the money bar 5 pixels before the currency label, whose right edge is at
                // 223, and centres it in the 20-pixel row at y 148; e.g. label width 30 and bar
                // width 40 give x 148.
                int offsetX = 223 - shopScreen.priceLabels[3].getWidth() - shopScreen.moneyBar.getWidth() - 5;
                shopScreen.moneyBar.paint(graphics2, offsetX, 148 + (20 - shopScreen.moneyBar.getHeight()) / 2);
                graphics2.setClip(0, 0, 360, 360);
                break;
            }
            // States 3, 4 and 5 each show a fixed message over the item list.
            case 3: {
                this.paintBuy(graphics);
                UiPanels.drawCenteredTitle(graphics, "\u8d2d\u4e70\u6210\u529f\uff01");
                break;
            }
            case 4: {
                this.paintBuy(graphics);
                UiPanels.drawCenteredTitle(graphics, "\u91d1\u94b1\u4e0d\u8db3\uff01");
                break;
            }
            case 5: {
                this.paintBuy(graphics);
                UiPanels.drawCenteredTitle(graphics, "\u80cc\u5305\u5bb9\u91cf\u4e0d\u8db3\uff01");
                break;
            }
            // States 6 to 9 draw the fight menu's panels. State 7 adds a dialog that uses the
            // fight menu's selected item and quantity, and a null item leaves its name blank.
            case 6: {
                this.paintSell(graphics);
                break;
            }
            case 7: {
                this.paintSell(graphics);
                Graphics graphics3 = graphics;
                ShopScreen shopScreen = this;
                UiPanels.drawTitleBar(graphics3, 120, 90, 120);
                UiPanels.drawColorButtons(graphics3, 124, 192, 112, shopScreen.sellLabels);
                Item item = GameScreen.getInstance().getFightMenu().getSelectedItem();
                int price = GameScreen.getInstance().getFightMenu().getQuantity();
                if (item != null) {
                    UiPanels.drawRightAlignedText(graphics3, 86, 137, 100, false, item.getName(), 1, 16777215);
                }
                UiPanels.drawAddControl(graphics3, 137, 125, price);
                UiPanels.drawItemRow(graphics3, (byte)0, (byte)1, 86, 137, 148, false, shopScreen.priceLabels[2], shopScreen.priceLabels[3]);
                int offsetX = 223 - shopScreen.priceLabels[3].getWidth() - shopScreen.moneyBar.getWidth() - 5;
                shopScreen.moneyBar.paint(graphics3, offsetX, 148 + (20 - shopScreen.moneyBar.getHeight()) / 2);
                graphics3.setClip(0, 0, 360, 360);
                break;
            }
            case 8: {
                this.paintSell(graphics);
                UiPanels.drawCenteredTitle(graphics, "\u5356\u51fa\u7269\u54c1\uff01");
                break;
            }
            case 9: {
                this.paintSell(graphics);
                UiPanels.drawCenteredTitle(graphics, "\u7269\u54c1\u65e0\u6cd5\u5356\u51fa\uff01");
            }
        }
        // Drawn after any state, including unlisted values, so the button row always sits on top.
        UiPanels.drawColorButtons(graphics, 1, 360, 358, UiPanels.colorButtons);
    }

    /**
     * State 0 has nothing animated. States 1 to 5 scroll the name label, and 6 to 9 advance the
     * fight menu's message and avatar; other values do nothing.
     */
    public final void tick(int delta) {
        switch (state) {
            case 0: {
                return;
            }
            case 1: {
                nameLabel.tick(delta);
                break;
            }
            case 2: {
                nameLabel.tick(delta);
                break;
            }
            case 3: {
                nameLabel.tick(delta);
                break;
            }
            case 4: {
                nameLabel.tick(delta);
                break;
            }
            case 5: {
                nameLabel.tick(delta);
                break;
            }
            case 6: {
                this.tickPanels(delta);
                break;
            }
            case 7: {
                this.tickPanels(delta);
                break;
            }
            case 8: {
                this.tickPanels(delta);
                break;
            }
            case 9: {
                this.tickPanels(delta);
            }
        }
    }

    /**
     * Only states 0 and 1 move a selection. In state 1 the label shows the chosen item's
     * description, so items must be set and the index valid. UiPanels' scroll is reset in every
     * case.
     */
    public final void setSelection(byte index) {
        switch (state) {
            case 0: {
                buyMenu.setSelected(index);
                break;
            }
            case 1: {
                sellMenu.setSelected(index);
                nameLabel.setText(sellMenu.items[index].getDescription());
            }
        }
        UiPanels.resetScroll();
    }

    /**
     * Sets rows and prices together, as ScrollList.paint reads priceTable for every item row; the
     * scroll position is not reset.
     */
    public final void setSellItems(Item[] itemArray) {
        sellMenu.items = itemArray;
        sellMenu.priceTable = game.getCatalog();
    }

    /**
     * The clip is reset before the title so it is not cut by the framed box's clip.
     */
    private void paintBuy(Graphics graphics) {
        UiPanels.drawFramedBox(graphics, 92, 76, 176, 208, (byte)0);
        graphics.setClip(0, 0, 360, 360);
        UiPanels.drawRightAlignedText(graphics, 80, 140, 54, true, game.getTitle(), 1, 16777215);
        sellMenu.paint(graphics);
        GameScreen.getInstance().getFightMenu().paintGold(graphics);
        nameLabel.paint(graphics);
    }

    private void paintSell(Graphics graphics) {
        UiPanels.drawFramedBox(graphics, 92, 156, 176, 128, (byte)0);
        GameScreen.getInstance().getFightMenu().paintMessage(graphics);
        GameScreen.getInstance().getFightMenu().paintGold(graphics);
        GameScreen.getInstance().getFightMenu().paintBag(graphics, true, 1);
        graphics.setClip(0, 0, 360, 360);
    }

    private void tickPanels(int delta) {
        GameScreen.getInstance().getFightMenu().updateMessage(delta);
        GameScreen.getInstance().getFightMenu().updateAvatar(delta);
    }

    public final void updateMoney(int amount) {
        moneyBar.setValue(amount);
    }

    public final ScrollList getBuyMenu() {
        return buyMenu;
    }
}
