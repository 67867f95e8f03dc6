package game.script;

import engine.lib.core.base.script.ScriptHandler;

/** TODO(helper): runs /script/*.sse files command by command. */
public final class ScriptEngine {
    public void load() { }
    public void release() { }
    public void setHandler(ScriptHandler handler) { }
    public int open(String path) { return -1; }
    public void setEntry(int handle, int entry) { }
    public void run(int handle) { }
    public void execute(int handle) { }
    public void close(int handle) { }
    public int getIntArg(int index) { return 0; }
    public String getStringArg(int index) { return null; }
    public void setResult(int value) { }
    public void pause(int handle) { }
    public void resume(int handle) { }
    public void advance(int handle, int steps) { }
}
