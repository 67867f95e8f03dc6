package main;

import java.util.Vector;

import game.factory.ItemFactory;
import quest.Goods;

/** An NPC's shop (-1 for none) and the tasks it gives, split into those to hand out and to hand in. */
public final class TaskSource {
    /**
     * -1 when it has no shop.
     */
    private final int shop;
    private final short[] taskIds;
    private Goods[] open = new Goods[0];
    private Goods[] done = new Goods[0];

    public TaskSource(int shop, short[] taskIds) {
        this.shop = shop;
        this.taskIds = taskIds;
    }

    /** Sorts its side tasks for the player: the visible new ones, and the finished ones he holds. */
    public void setPlayer(GameData player) {
        Vector toGive = new Vector();
        Vector toTake = new Vector();
        Goods[] held = player.getSideTasks();
        for (int i = 0; i < taskIds.length; i++) {
            Goods task = ItemFactory.getInstance().getTask(taskIds[i]);
            // Main tasks are never sorted here.
            if (task.isKeyItem()) {
                continue;
            }
            if (task.getState() == 0 && task.isVisible()) {
                toGive.addElement(task);
            }
            for (int j = 0; j < held.length; j++) {
                // Matched by identity, so the held task must be the same instance ItemFactory
                // returns. State 2 means done.
                if (held[j] == task && task.getState() == 2) {
                    toTake.addElement(task);
                }
            }
        }
        // Both lists stay as they are until setPlayer runs again.
        open = new Goods[toGive.size()];
        toGive.copyInto(open);
        done = new Goods[toTake.size()];
        toTake.copyInto(done);
    }

    /** The side tasks it can hand out. */
    public Goods[] getMainTasks() {
        return open;
    }

    /** The side tasks the player can hand in to it. */
    public Goods[] getSideTasks() {
        return done;
    }

    /** Its shop id. */
    public int getSelectedIndex() {
        return shop;
    }

    /**
     * Counts main tasks too.
     */
    public boolean gives(short taskId) {
        for (int i = 0; i < taskIds.length; i++) {
            if (taskIds[i] == taskId) {
                return true;
            }
        }
        return false;
    }
}
