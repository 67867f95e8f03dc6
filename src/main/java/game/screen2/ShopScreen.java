/*
 * Runs a shop as a blocking loop driven by a byte mode: 0 chooses buy, sell or leave, 1 lists the
 * catalog, 2 sets a purchase quantity, 6 browses the shared bag for selling, 7 sets a sale
 * quantity, and 3 to 5 and 8 and 9 wait a second before returning to 1 or 6. open loads a store's
 * catalog and calls update, which repeats paint(Graphics, int) until running is cleared. setMode
 * keeps the app.ui.ShopScreen panel in step and resets selection and quantity. showMessage runs
 * its own nested loop until its toast is dismissed.
 */
package game.screen2;

import javax.microedition.lcdui.Graphics;

import game.factory.ItemFactory;
import item.Item;
import item.PriceTable;
import main.GameCanvas;
import main.Sound;
import game.screen.BaseScreen;
import app.ui.Toast;

/**
 * 商店
 */
public final class ShopScreen extends BaseScreen {

	/** 交易模式 */
	/* pp */byte mode;

	/** 商店界面 */
	private app.ui.ShopScreen menu;

	/** 出售的物品组 */
	private PriceTable shopCatalog;
	/**
	 * Catalog items in display order; in mode 1 selectedIndex indexes both this array and the
	 * catalog's fame requirements.
	 */
	private Item[] items;

	/** 当前行为选项 */
	private byte selectedIndex = 0;
	/** 当前交易物品 */
	private Item selectedItem;
	/** 当前交易数量 */
	private int quantity = 1;

	/** 显示选项个数 */
	private byte itemCount = 3;

	/** 消息框显示时间 */
	private int elapsed = 0;

	/** 主循环标记 */
	private boolean running = true;

	/** 消息框 */
	private Toast dialog;

	public ShopScreen(GameCanvas game) {
		super(game);
	}

	public final void load() {
		super.load();
		menu = new app.ui.ShopScreen(this, 0, 0, 360, 360);
		menu.init();
		dialog = new Toast(60, 100, 240, 120);
	}

	public final void release() {
		super.release();
		menu.clear();
		menu = null;
		selectedItem = null;
		dialog.clear();
		dialog = null;
	}

	/** 执行所选的操作 */
	private void selectAction() {
		// Index 0 opens buying, 1 switches the shared fight menu to its bag for selling, 2 ends
		// the loop.
		if (selectedIndex == 0) {
			setMode((byte) 1);
			return;
		}
		if (selectedIndex == 1) {
			GameScreen.getInstance().getFightMenu().menuIndex = 1;
			GameScreen.getInstance().getFightMenu().resetBag();
			GameScreen.getInstance().getFightMenu().menuState = 1;
			setMode((byte) 6);
			return;
		}
		if (selectedIndex == 2) {
			running = false;
			resetView();
		}
	}

	/** 选择购买物品 */
	private void buyItem() {
		// selectedItem is set before setMode(2) because setMode reads its price for the total.
		if (GameScreen.getInstance().getPlayer().getReputation() >= shopCatalog.getRequiredFame(selectedIndex)) {
			selectedItem = items[selectedIndex];
			setMode((byte) 2);
			menu.updateMoney(selectedItem.getPrice() * quantity);
			return;
		}
		showMessage("声望不足！需" + shopCatalog.getRequiredFame(selectedIndex) + "声望开启。");
	}

	public final void paint(Graphics g, int elapsed) {
		switch (mode) {
		case 0: {
			// Each row's hit box starts at the menu Y plus index row heights, raised by half the
			// spare space above the font: rows 30 high with a 20 pixel font put row 2 at Y + 55.
			// Tapping the selected row again acts on it.
			for (int index = 0; index < menu.getBuyMenu().getItemCount(); ++index) {
				if (isTouchIn(
						menu.getBuyMenu().getX(),
						menu.getBuyMenu().getY()
								+ index
								* menu.getBuyMenu().getRowHeight()
								- ((menu.getBuyMenu().getRowHeight() - g.getFont()
										.getHeight()) / 2),
						menu.getBuyMenu().getWidth(),
						menu.getBuyMenu().getRowHeight())) {
					if (selectedIndex == index) {
						selectAction();
					}
					selectedIndex = (byte) index;
					menu.setSelection(selectedIndex);
				}
			}
			// 确认键
			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed()) {
				selectAction();
				break;
			}
			// 返回键
			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed()) {
				running = false;
				resetView();
				break;
			}
			// 上
			if (GameCanvas.isKeyPressed(16448)) {
				--selectedIndex;
				if (selectedIndex < 0) {
					// Mode 0 wraps between the first and last of itemCount rows.
					selectedIndex = (byte) (itemCount - 1);
				}
				menu.setSelection(selectedIndex);
				break;
			}
			// 下
			if (GameCanvas.isKeyPressed(36864)) {
				++selectedIndex;
				if (selectedIndex >= itemCount) {
					selectedIndex = 0;
				}
				menu.setSelection(selectedIndex);
				break;
			}
			break;
		}
		case 1: {
			// 滚动
			if (swipeDownIn(92, 76, 176, 208) != 0) {
				menu.getSellMenu().setTopIndex(
						menu.getSellMenu().getTopIndex() - 1);
			} else if (swipeUpIn(92, 76, 176, 208) != 0) {
				menu.getSellMenu().setTopIndex(
						menu.getSellMenu().getTopIndex() + 1);
			} else {
				// 点击选项
				int end = menu.getSellMenu().getItemCount() > menu.getSellMenu()
						.getVisibleRows() ? menu.getSellMenu().getVisibleRows()
						: menu.getSellMenu().getItemCount();
				for (int index = 0; index < end; ++index) {
					if (isTouchIn(
							menu.getSellMenu().getX(),
							menu.getSellMenu().getY()
									+ index
									* menu.getSellMenu().getRowHeight()
									- ((menu.getSellMenu().getRowHeight() - g.getFont()
											.getHeight()) / 2),
							menu.getSellMenu().getWidth(),
							menu.getSellMenu().getRowHeight())) {
						if (selectedIndex == (menu.getSellMenu().getTopIndex() + index)) {
							buyItem();
						}
						selectedIndex = (byte) (menu.getSellMenu().getTopIndex() + index);
						menu.setSelection(selectedIndex);
					}
				}
			}
			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed()) {
				buyItem();
				break;
			}
			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed()) {
				running = false;
				resetView();
				break;
			}
			if (GameCanvas.isKeyPressed(16448)) {
				--selectedIndex;
				// Mode 1 clamps at both ends of the catalog instead of wrapping.
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				menu.setSelection(selectedIndex);
				break;
			}
			if (GameCanvas.isKeyPressed(36864)) {
				++selectedIndex;
				if (selectedIndex >= items.length) {
					selectedIndex = (byte) (items.length - 1);
				}
				menu.setSelection(selectedIndex);
				break;
			}
			break;
		}
		case 2: {

			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed() || isTouchIn(124, 172, 40, 20)) {
				// 玩家金钱够时尝试放入背包
				if (game.getGame().getPlayer().getGold() >= (quantity * selectedItem
						.getPrice())) {
					boolean success = game.getGame().getPlayer().addItem(selectedItem, quantity);
					// 扣除金钱
					if (success) {
						game.getGame().getPlayer().spendMoney(
								(quantity * selectedItem.getPrice()));
					}

					if (success) {
						// 刷新背包
						game.getGame().getFightMenu().refreshStats();
						showMessage("购买成功！");
						setMode((byte) 1);
					} else {
						showMessage("背包已满！");
						setMode((byte) 1);
					}
					break;
				}
				showMessage("金钱不足！");
				setMode((byte) 1);
				break;
			}

			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed() || isTouchIn(204, 172, 40, 20)) {
				setMode((byte) 1);
				break;
			}

			// -
			if (GameCanvas.isKeyPressed(65792) || isTouchIn(187, 132, 10, 10)) {
				// Quantity wraps within 1 to 99 in both directions.
				if (quantity > 1) {
					--quantity;
				} else {
					quantity = 99;
				}
				menu.updateMoney(selectedItem.getPrice() * quantity);
				break;
			}

			// +
			if (GameCanvas.isKeyPressed(132096) || isTouchIn(207, 132, 10, 10)) {
				if (quantity < 99) {
					++quantity;
				} else {
					quantity = 1;
				}
				menu.updateMoney(selectedItem.getPrice() * quantity);
				break;
			}
			break;
		}
		case 3:
		case 4:
		case 5: {
			this.elapsed += elapsed;
			if (this.elapsed >= 1000) {
				this.elapsed = 0;
				setMode((byte) 1);
			}
			break;
		}
		case 6: {
			boolean keepRunning = true;
			MenuScreen fightMenu = GameScreen.getInstance().getFightMenu();
			// While the bag is not selecting, confirm enters selection at cursor 0, back ends the
			// whole shop loop and other keys change sub-tab; while selecting, confirm starts a
			// sale and back returns a level.
			if (!fightMenu.selecting) {
				if (GameCanvas.isKeyPressed(262657)
						|| isOkPressed()) {
					fightMenu.selecting = true;
					fightMenu.cursor = 0;
					fightMenu.showSelectedInfo();
				} else if (GameCanvas.isKeyPressed(2)
						|| isBackPressed()) {
					keepRunning = false;
					fightMenu.setMessage("");
				} else {
					fightMenu.switchSubTab();
				}
			} else {
				if (GameCanvas.isKeyPressed(262657)
						|| isOkPressed()) {
					startSell();
				} else if (GameCanvas.isKeyPressed(2)
						|| isBackPressed()) {
					fightMenu.selecting = false;
				} else {
					fightMenu.moveCursor();
				}
			}
			running = keepRunning;
			break;
		}
		case 7: {
			Item item;
			MenuScreen fightMenu = GameScreen.getInstance().getFightMenu();
			if (GameCanvas.isKeyPressed(262657)
					|| isOkPressed() || isTouchIn(124, 172, 40, 20)) {
				item = fightMenu.getItem(fightMenu.cursor);
				// 数量不为零
				if (fightMenu.quantity > 0) {
					// 物品可以出售
					if (item.isSellable()) {
						// 售出物品
						fightMenu.destroySelected();
						// A sale pays half the unit price truncated before multiplying: price 75
						// sold 4 at a time pays 37 × 4 = 148; item was fetched before
						// destroySelected, so its price is still readable.
						game.getGame().getPlayer().addMoney((item.getPrice() / 2 * fightMenu.quantity));
						fightMenu.refreshStats();
						showMessage("卖出成功！");
						// 修改总显示
						if (fightMenu.getSelectedItem() != null) {
							menu.updateMoney(fightMenu.getSelectedItem().getPrice()
									/ 2 * fightMenu.quantity);
						} else {
							menu.updateMoney(0);
						}
						setMode((byte) 6);
					} else {
						showMessage("物品无法卖出！");
						setMode((byte) 6);
					}
					// Quantity is cleared whether or not the item could be sold; with quantity 0
					// confirm does nothing.
					fightMenu.quantity = 0;
				}
				break;
			}
			if (GameCanvas.isKeyPressed(2)
					|| isBackPressed() || isTouchIn(204, 172, 40, 20)) {
				// 恢复显示
				setMode((byte) 6);
				fightMenu.quantity = 0;
				break;
			}
			// -
			if (isTouchIn(187, 122, 10, 10)) {
				fightMenu.decreaseQuantity();
				menu.updateMoney(fightMenu.getSelectedItem().getPrice()
						/ 2 * fightMenu.quantity);
				break;
			}
			// +
			if (isTouchIn(207, 122, 10, 10)) {
				fightMenu.increaseQuantity();
				menu.updateMoney(fightMenu.getSelectedItem().getPrice()
						/ 2 * fightMenu.quantity);
				break;
			}

			// Other input goes to adjustQuantity, and the total is refreshed when it returns true.
			if (fightMenu.adjustQuantity()) {
				menu.updateMoney(fightMenu.getSelectedItem().getPrice()
						/ 2 * fightMenu.quantity);
				break;
			}
			break;
		}
		case 8:
		case 9: {
			this.elapsed += elapsed;
			if (this.elapsed >= 1000) {
				this.elapsed = 0;
				setMode((byte) 6);
			}
			break;
		}
		default: {
			break;
		}
		}

		// 显示商店界面
		GameScreen.getInstance().drawWorld();
		tickLayer(elapsed);
		paintLayer();
	}

	/** 商店主循环 */
	public final void update() {
		GameScreen.getInstance().paused = false;
		// The panel stays in the renderer only while the loop runs; GameScreen is unpaused during
		// it and paused after.
		renderer.add(menu);
		running = true;
		while (running) {
			final int delta = beginFrame();
			game.pollKeys();
			paint(graphics, delta);
			endFrame();
		}
		renderer.remove(menu);
		resetView();
		GameScreen.getInstance().paused = true;
	}

	/** 进入商店购买状态 */
	public final void open(byte storeID) {
		// The catalog is set before setMode(0) and update, since rows and getTitle read it;
		// afterwards it is dropped, so getTitle and getCatalog only serve while the shop is open.
		shopCatalog = ItemFactory.getInstance().getShop(storeID);
		items = shopCatalog.getItems();
		menu.setSellItems(items);
		setMode((byte) 0);
		for (int i = 0; i < items.length; ++i) {
			System.out.println(items[i].getName());
		}
		update();
		for (int i = 0; i < items.length; ++i) {
			items[i] = null;
		}
		items = null;
		shopCatalog = null;
	}

	/** 设置交易模式 */
	public final void setMode(byte mode) {
		this.mode = mode;
		// Every mode change resets selection to row 0 and quantity to 1, so mode 1 reopens at the
		// top after each purchase.
		selectedIndex = 0;
		quantity = 1;
		menu.setState(this.mode);
		if (this.mode == 2) {
			menu.updateMoney(selectedItem.getPrice() * quantity);
		}
	}

	/** 获得商店名称 */
	public final String getTitle() {
		return shopCatalog.getName();
	}

	/** 选择的购买物品 */
	public final Item getSelectedItem() {
		return selectedItem;
	}

	/** 当前交易的数量 */
	public final int getQuantity() {
		return quantity;
	}

	/** 开始出售 */
	public final void startSell() {
		Item item;
		MenuScreen fightMenu = GameScreen.getInstance().getFightMenu();
		item = fightMenu.getItem(fightMenu.cursor);
		// The sale view opens only when the bag cursor is on an item, showing half price times the
		// bag's quantity.
		if (item != null) {
			setMode((byte) 7);
			menu.updateMoney(fightMenu.getSelectedItem().getPrice() / 2
					* fightMenu.quantity);
		}
	}

	/** 显示消息 */
	private void showMessage(String text) {
		dialog.setText(text);
		// Loops on its own frames with the shop drawn behind the toast, closing on confirm or
		// touch only once the toast reports hidden.
		boolean displaying = true;
		while (displaying) {
			game.pollKeys();
			final int delta = beginFrame();
			if ((GameCanvas.isKeyPressed(262657) || isScreenTouched())
					&& dialog.isHidden()) {
				displaying = false;
			}
			// 显示商店
			GameScreen.getInstance().drawWorld();
			tickLayer(delta);
			paintLayer();
			dialog.tick(delta);
			dialog.paint(graphics);
			endFrame();
		}
		Sound.mixer.flush();
		resetView();
	}

	public final PriceTable getCatalog() {
		return shopCatalog;
	}
}
