package main;

import game.gfx.SpriteFrames;

/** An NPC: talking to it with the centre key runs its script. */
public final class Pickup extends GameSprite {
    private final String script;
    private final TaskSource source;

    public Pickup(short id, SpriteFrames frames, int width, int height, String script, TaskSource source) {
        // An NPC is given 1 hit point.
        super(id, frames, width, height, 1);
        this.script = script;
        this.source = source;
    }

    public String getScript() {
        return script;
    }

    public TaskSource getTaskSource() {
        return source;
    }

    /** Takes the NPC off the map. */
    public void collect() {
        // Only marks it removed.
        setRemoved(true);
    }
}
