package main;

/** A shortcut use that must cool down before it can be used again. */
public abstract class TimedSkill implements SkillItem {
    protected int cooldown;
    protected int cooldownMax;

    public int getCooldownMax() {
        return cooldownMax;
    }

    public int getCooldown() {
        return cooldown;
    }

    /** Counts the cooldown down by the elapsed milliseconds. */
    public void cool(int delta) {
        // Never below zero. 0 means ready, as Skill.activate requires.
        cooldown = Math.max(0, cooldown - delta);
    }
}
