package engine.lib.core.base.script;

import game.script.ScriptEngine;

/** Receives each script command the engine runs, by its index in commandNames. */
public abstract class ScriptHandler {
    /**
     * Static, so every handler shares one name table.
     */
    public static String[] commandNames;
    protected ScriptEngine script;

    public ScriptHandler(ScriptEngine script) {
        this.script = script;
    }

    public abstract void execute(int commandId, int methodId);
}
