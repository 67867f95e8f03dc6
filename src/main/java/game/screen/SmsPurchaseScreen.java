package game.screen;

import javax.microedition.lcdui.Graphics;

import billing.SmsBilling;
import game.factory.ItemFactory;
import game.screen2.GameScreen;
import main.GameCanvas;
import main.GameData;
import main.Storage;

/**
 * The purchase screen: shows a paid offer over the world, asks to confirm, pays through the SMS
 * billing service and grants the offer. Offers 0..5 are the shop's, 6 unlocks the game; the
 * flags of the lasting ones are kept in the record store "sms".
 */
public final class SmsPurchaseScreen extends BaseScreen {
    public static boolean storyUnlocked;
    public static boolean expDoubled;
    public static boolean swordUnlocked;

    private static final String[] OFFERS = {
        "购买复活罗盘：获得复活罗盘一个，信息费2元。是否购买？",
        "购买金币：获得金币10000，信息费2元。是否购买？",
        "翻倍经验：此后获得的经验翻倍，信息费4元。是否购买？",
        "购买等级：等级提升一级，信息费2元。是否购买？",
        "购买技能点：获得技能点5点，信息费2元。是否购买？",
        "购买轩辕神剑：获得轩辕神剑一把，信息费6元。是否购买？",
        "开启完整游戏：继续全部剧情，信息费6元。是否购买？"
    };
    private static final String[] GRANTS = {
        "获得复活罗盘一个！", "获得金币10000！", "此后获得的经验翻倍！", "等级提升一级！",
        "获得技能点5点！", "获得轩辕神剑！", "已开启完整游戏！"
    };

    static {
        // The flags are read once, when the class loads. A missing or shorter record leaves all
        // three false. The byte order is 0 story, 1 experience, 2 sword.
        byte[] data = Storage.read("sms");
        if (data != null && data.length >= 3) {
            storyUnlocked = data[0] != 0;
            expDoubled = data[1] != 0;
            swordUnlocked = data[2] != 0;
        }
    }

    public SmsPurchaseScreen(GameCanvas game) {
        super(game);
    }

    /**
     * Must write the bytes in the order the static block reads them.
     */
    public static void saveFlags() {
        Storage.write("sms", new byte[] {
            (byte) (storyUnlocked ? 1 : 0), (byte) (expDoubled ? 1 : 0), (byte) (swordUnlocked ? 1 : 0)
        });
    }

    /** Offers one item: confirm, pay, then grant it or say the purchase failed. */
    public void setItem(int offer) {
        GameScreen screen = GameScreen.getInstance();
        // offer indexes both OFFERS and GRANTS, so it must be 0..6.
        if (!screen.confirm(this, OFFERS[offer])) {
            return;
        }
        if (!SmsBilling.pay(offer)) {
            screen.showDialog(this, "购买失败！");
            return;
        }
        GameData player = screen.getPlayer();
        // Offers 0, 1, 3 and 4 change only the player. Only 2, 5 and 6 set flags kept in "sms",
        // although saveFlags runs after every successful purchase.
        switch (offer) {
            case 0:
                player.getBag().addItem(ItemFactory.getInstance().getItem((short) 7), 1);
                break;
            case 1:
                player.addMoney(10000);
                break;
            case 2:
                expDoubled = true;
                break;
            case 3:
                player.setLevel((byte) (player.getLevel() + 1));
                break;
            case 4:
                player.addSkillPoint(5);
                break;
            case 5:
                player.getBag().addWeapon(ItemFactory.getInstance().getWeapon((short) 11));
                swordUnlocked = true;
                break;
            case 6:
                storyUnlocked = true;
                break;
        }
        saveFlags();
        screen.showDialog(this, "购买成功，" + GRANTS[offer]);
    }

    public void paint(Graphics g) {
        GameScreen.getInstance().drawWorld();
    }
}
