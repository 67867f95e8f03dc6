package main;

import quest.Goods;

/** TODO(helper): the tasks and shop of the NPC the player talks to. */
public final class TaskSource {
    public void setPlayer(GameData player) { }
    public Goods[] getMainTasks() { return null; }
    public Goods[] getSideTasks() { return null; }
    public int getSelectedIndex() { return -1; }
    public boolean gives(short taskId) { return false; }
}
