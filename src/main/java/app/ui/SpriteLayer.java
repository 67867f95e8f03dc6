/*
 * Holds the components in zOrder, each once, and steps and paints them over a copy of the list, so
 * a component may add or remove others during tick or paint without disturbing the loop.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The display list shared by every screen: its components are stepped by tick and painted in
 * order of zOrder, then of addition.
 */
public final class SpriteLayer {
    private final Vector items = new Vector();

    public void add(Component c) {
        if (items.contains(c)) {
            return;
        }
        int i = items.size();
        // Steps back past every item with a larger zOrder, so a newcomer goes after its equals and
        // order of addition breaks ties.
        while (i > 0 && ((Component) items.elementAt(i - 1)).zOrder > c.zOrder) {
            i--;
        }
        items.insertElementAt(c, i);
    }

    public void remove(Component c) {
        items.removeElement(c);
    }

    public void clear() {
        items.removeAllElements();
    }

    public void tick(int delta) {
        Component[] copy = snapshot();
        for (int i = 0; i < copy.length; i++) {
            copy[i].tick(delta);
        }
    }

    public void paint(Graphics g) {
        Component[] copy = snapshot();
        for (int i = 0; i < copy.length; i++) {
            // The clip is reset before each component, since one may narrow it.
            g.setClip(0, 0, 360, 360);
            copy[i].paint(g);
        }
        g.setClip(0, 0, 360, 360);
    }

    private Component[] snapshot() {
        Component[] copy = new Component[items.size()];
        items.copyInto(copy);
        return copy;
    }
}
