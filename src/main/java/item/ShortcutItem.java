package item;

import main.GameData;
import main.SkillItem;

/** A consumable that heals and restores magic; it can be set on the 7 or 9 shortcut. */
public final class ShortcutItem extends Item implements SkillItem {
    private final int hp;
    private final int mp;

    public ShortcutItem(short id, String name, String description, int price, int icon, int hp, int mp) {
        super(id, name, description, price, icon);
        this.hp = hp;
        this.mp = mp;
    }

    public boolean canDestroy() {
        return true;
    }

    /** Heals and restores, and takes one from the bag. */
    public boolean use(GameData player) {
        player.restore(hp, mp);
        // Each use removes exactly one, so every heal costs one item.
        player.getBag().remove(this, 1);
        return true;
    }

    /** Uses one from the bag; false when the bag has none. */
    public boolean activate(GameData player) {
        // The && skips use when the bag has none, so nothing is restored for free.
        return player.hasItem(getId()) && use(player);
    }
}
