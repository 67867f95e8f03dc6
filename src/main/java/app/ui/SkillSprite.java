package app.ui;

import javax.microedition.lcdui.Graphics;

import main.SkillItem;

/** A shortcut slot of the HUD: the cooldown of the skill set on it rises over the slot. */
public final class SkillSprite extends ProgressBar {
    public SkillItem item;

    public SkillSprite(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void paint(Graphics g) {
        // With max at zero or less, nothing at all is drawn for the slot.
        if (max > 0) {
            super.paint(g);
        }
    }
}
