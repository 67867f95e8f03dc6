package main;

/** Something the player can set on a shortcut slot (7, 9, * or #) and use from it. */
public interface SkillItem {
    /** Uses it from its shortcut; false when it cannot be used now. */
    boolean activate(GameData player);
}
