/*
 * Tests the script engine by running small script resources and checking what a recording handler
 * logs for each command and its arguments. setUp loads the engine and installs the handler; run
 * opens a script, sets its entry, starts and executes it, and hands back the handle so a test can
 * keep driving the same script after it pauses.
 */
package game.script;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import engine.lib.core.base.script.ScriptHandler;

/** The script engine's own rules, run with a recording handler (no display needed). */
public class ScriptEngineTest {
    private final ScriptEngine engine = new ScriptEngine();
    /**
     * One entry per command executed, in order; ints and strings hold that command's arguments at
     * the same index.
     */
    private final List<String> log = new ArrayList<String>();
    private final List<int[]> ints = new ArrayList<int[]>();
    private final List<String[]> strings = new ArrayList<String[]>();

    /** Logs "name first-string"; isTriggerEnvet n sets result n, sleep pauses, callGameMemu nests like GameScreen.runScript. */
    private class Recorder extends ScriptHandler {
        Recorder() {
            super(engine);
        }

        public void execute(int handle, int command) {
            String name = commandNames[command];
            int[] n = new int[7];
            String[] t = new String[7];
            // All seven argument slots are read for every command; a slot the command lacks reads
            // as a null string, as the arguments test checks.
            for (int i = 0; i < 7; i++) {
                n[i] = script.getIntArg(i);
                t[i] = script.getStringArg(i);
            }
            ints.add(n);
            strings.add(t);
            log.add(name + (t[0] == null ? "" : " " + t[0]));
            if (name.equals("isTriggerEnvet")) {
                script.setResult(n[0]);
            } else if (name.equals("sleep")) {
                script.pause(handle);
            } else if (name.equals("callGameMemu")) {
                // The caller is paused while the inner script runs to its end on its own handle,
                // then resumed and advanced one command; the logged second int argument must still
                // be the caller's 7, not the inner script's.
                script.pause(handle);
                int inner = script.open("/script/" + t[0] + ".sse");
                script.setEntry(inner, 1);
                script.run(-1);
                script.execute(inner);
                script.close(inner);
                script.resume(handle);
                script.advance(handle, 1);
                log.add("back with " + script.getIntArg(1));
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Class.forName("game.screen2.ScriptRunner"); // its name table
        engine.load();
        engine.setHandler(new Recorder());
    }

    private int run(String name) {
        int h = engine.open("/script/" + name + ".sse");
        engine.setEntry(h, 1);
        engine.run(h);
        engine.execute(h);
        return h;
    }

    @Test
    public void argumentsAreIntsOrQuotedStrings() {
        run("t_args");
        assertEquals(Arrays.asList("say 黄帝", "addBoss 2"), log);
        assertEquals("一句 # 不是注释", strings.get(0)[1]);
        assertEquals("a string reads as int 0", 0, ints.get(0)[0]);
        assertNull("a missing argument", strings.get(0)[2]);
        // Negative and multi-digit numbers parse as ints in the addBoss arguments.
        assertArrayEquals(new int[] {2, -1, 1300, 312, 64, 64, 0}, ints.get(1));
    }

    @Test
    public void resultsDriveIfAndGotoUntilEnd() {
        run("t_branch");
        assertEquals(Arrays.asList("isTriggerEnvet 1", "isTriggerEnvet 3", "say big"), log);
    }

    @Test
    public void sleepPausesResumeGoesOnAdvanceSkips() {
        int h = run("t_sleep");
        assertEquals(Arrays.asList("say a", "sleep"), log);
        engine.execute(h);
        assertEquals("paused: nothing runs", 2, log.size());
        // run resumes the paused script after its sleep command.
        engine.run(h);
        engine.execute(h);
        assertEquals(Arrays.asList("say a", "sleep", "say b", "say c", "sleep"), log);
        // advance skips one command before the script is resumed, so only say e runs and then the
        // script ends, leaving six entries.
        engine.advance(h, 1);
        engine.run(h);
        engine.execute(h);
        assertEquals("say e", log.get(log.size() - 1));
        assertEquals(6, log.size());
    }

    @Test
    public void aNestedScriptRunsThenItsCallerGoesOnWithItsOwnArgsAndResult() {
        run("t_outer");
        assertEquals(Arrays.asList("say outer 1", "callGameMemu t_inner", "say inner", "isTriggerEnvet 5",
                "back with 7", "say outer 2"), log);
    }

    @Test
    public void aMissingOrBrokenScriptOpensAsMinusOneAndRunsNothing() {
        // Repeated failed opens must each return -1 without keeping an engine slot, which the
        // final open of a real script confirms.
        for (int i = 0; i < 5; i++) {
            assertEquals(-1, engine.open("/script/t_none.sse"));
            assertEquals(-1, engine.open("/script/t_bad.sse"));
        }
        engine.run(-1);
        engine.execute(-1);
        assertTrue(log.isEmpty());
        assertTrue("no slot is used up", run("t_branch") >= 0);
    }
}
