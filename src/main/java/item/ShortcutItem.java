package item;

import main.GameData;
import main.SkillItem;

/** TODO(helper): a consumable that can be set on the 7 or 9 shortcut. */
public final class ShortcutItem extends Item implements SkillItem {
    public boolean activate(GameData player) { return false; }
}
