package main;

/**
 * A skill of the player's tree: its place (row, column), the skills it needs first, its level
 * and, for one set on a shortcut, the magic, damage, range and cooldown of a cast.
 */
public final class Skill extends TimedSkill {
    private final Skill[] tree;
    private final String name;
    private final String description;
    private final int row;
    private final int column;
    private final int maxLevel;
    private final int shortcutId;
    private final int mpCost;
    private final int damage;
    private final int range;
    private final int[] parents;
    private int level;

    /**
     * v holds row, column, level, max level, shortcut id (-1 for a passive skill), mp cost,
     * damage, range, cooldown ms and the parents' indices in tree (-1 for none).
     */
    public Skill(Skill[] tree, int[] v, String name, String description) {
        this.tree = tree;
        this.name = name;
        this.description = description;
        row = v[0];
        column = v[1];
        level = v[2];
        maxLevel = v[3];
        shortcutId = v[4];
        mpCost = v[5];
        damage = v[6];
        range = v[7];
        cooldownMax = v[8];
        // Every entry from index 9 on is a parent. v needs at least 9 entries, and a length of 11
        // gives two parents.
        parents = new int[v.length - 9];
        System.arraycopy(v, 9, parents, 0, parents.length);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** True when every parent has been learnt. */
    public boolean isOpen() {
        for (int i = 0; i < parents.length; i++) {
            // -1 slots are skipped, so a skill with no parents is always open.
            if (parents[i] != -1 && tree[parents[i]].level <= 0) {
                return false;
            }
        }
        return true;
    }

    public int getLevel() {
        return level;
    }

    public int[] getParents() {
        return parents;
    }

    public int getShortcutId() {
        return shortcutId;
    }

    public boolean canUpgrade() {
        return isOpen() && level < maxLevel;
    }

    public void upgrade() {
        // No check here. Callers test canUpgrade first.
        level++;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return description;
    }

    /** Casts it when learnt, cooled down and not passive. */
    public boolean activate(GameData player) {
        // cast is asked last, so magic is spent only when the skill is learnt, cooled down and
        // active. Damage grows with level: 20 at level 3 deals 60.
        if (level > 0 && cooldown == 0 && shortcutId >= 0 && player.cast(mpCost, damage * level, range)) {
            // The cooldown restarts only when the cast went through.
            cooldown = cooldownMax;
            return true;
        }
        return false;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
