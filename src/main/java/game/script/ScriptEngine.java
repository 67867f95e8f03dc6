package game.script;

import java.util.Hashtable;
import java.util.Vector;

import engine.lib.core.base.script.ScriptHandler;
import main.Helper;

/**
 * Runs the /script/*.sse story scripts. A script is UTF-8 text, one statement a line: a command of
 * ScriptHandler.commandNames and its arguments (plain ints, or strings in double quotes), ":name"
 * a label, "goto name", "if [op] value goto name" (jumps when the last result is = (the default),
 * !=, &lt; or &gt; the value), or "end"; '#' starts a comment. A few scripts can be open at once,
 * so one can run while another waits inside a command.
 */
public final class ScriptEngine {
    /**
     * At most this many scripts are open at once. open() returns -1 when every slot is taken.
     */
    private static final int SLOTS = 4;
    /**
     * Flow statements are negative so they never clash with a command index, which is 0 and up.
     * execute() tells them apart by sign.
     */
    private static final int GOTO = -1;
    private static final int IF = -2;
    private static final int END = -3;
    /**
     * The position is the op code stored for an "if" and tested by test(): 0 "=", 1 "!=", 2 "<", 3
     * ">".
     */
    private static final String[] CMP = {"=", "!=", "<", ">"};

    private ScriptHandler handler;
    // Per slot: the statements (a command index or GOTO, IF, END), their arguments (for a jump:
    // target, op, value), the labels, and the running state.
    private final int[][] ops = new int[SLOTS][];
    private final Object[][][] args = new Object[SLOTS][][];
    private final Hashtable[] labels = new Hashtable[SLOTS];
    private final int[] pc = new int[SLOTS];
    private final int[] result = new int[SLOTS];
    private final boolean[] paused = new boolean[SLOTS];
    private final boolean[] moved = new boolean[SLOTS];
    /**
     * The slot whose command is running, or -1 outside a command. getIntArg, getStringArg and
     * setResult work on it.
     */
    private int current = -1;
    private Object[] currentArgs = new Object[0];

    public void load() {
        for (int h = 0; h < SLOTS; h++) {
            close(h);
        }
    }

    public void release() {
        load();
        handler = null;
    }

    public void setHandler(ScriptHandler handler) {
        this.handler = handler;
    }

    /** Reads and compiles a script into a free slot; -1 when it is missing or malformed. */
    public int open(String path) {
        // Takes the lowest free slot.
        int h = 0;
        while (h < SLOTS && ops[h] != null) {
            h++;
        }
        if (h == SLOTS) {
            return -1;
        }
        Vector code = new Vector();
        Vector data = new Vector();
        Hashtable marks = new Hashtable();
        // Holds the text named in the error message. It stays empty while the file is being read,
        // so a missing file prints nothing.
        String line = "";
        try {
            String[] lines = Helper.readLines(path);
            for (int l = 0; l < lines.length; l++) {
                line = lines[l];
                // A label names the index of the next statement, and a label at the end names
                // code.size(), so jumping there ends the script. The whole rest of the line is the
                // name, so '#' is not a comment here. A repeated label keeps its last position.
                if (line.startsWith(":")) {
                    marks.put(line.substring(1).trim(), new Integer(code.size()));
                    continue;
                }
                Vector t = tokens(line);
                if (t.isEmpty()) {
                    continue;
                }
                String word = (String) t.elementAt(0);
                int n = t.size();
                Object[] a;
                int op;
                if (word.equals("end")) {
                    op = END;
                    a = new Object[0];
                } else if (word.equals("goto")) {
                    op = GOTO;
                    // A goto with no target throws here, and the script fails to open. Extra
                    // tokens are ignored.
                    a = new Object[] {String.valueOf(t.elementAt(1))};
                } else if (word.equals("if") && (n == 4 || n == 5) && "goto".equals(t.elementAt(n - 2))) {
                    op = IF;
                    // "if value goto name" has 4 tokens and tests with "=". With 5 tokens the
                    // second token must be one of CMP.
                    int cmp = n == 5 ? CMP.length - 1 : 0;
                    while (n == 5 && cmp >= 0 && !CMP[cmp].equals(t.elementAt(1))) {
                        cmp--;
                    }
                    if (cmp < 0) {
                        throw new IllegalArgumentException();
                    }
                    // A non-integer value fails the cast and makes the script malformed. For
                    // example, "if < 3 goto done" stores {"done", 2, 3}, and the name is resolved
                    // below.
                    a = new Object[] {String.valueOf(t.elementAt(n - 1)), new Integer(cmp), (Integer) t.elementAt(n - 3)};
                } else {
                    // An unknown word makes the script malformed. The arguments are the remaining
                    // tokens, as Integer or String.
                    op = ScriptHandler.commandNames.length - 1;
                    while (op >= 0 && !ScriptHandler.commandNames[op].equals(word)) {
                        op--;
                    }
                    if (op < 0) {
                        throw new IllegalArgumentException();
                    }
                    a = new Object[n - 1];
                    for (int i = 1; i < n; i++) {
                        a[i - 1] = t.elementAt(i);
                    }
                }
                code.addElement(new Integer(op));
                data.addElement(a);
            }
            // From here on, line names the label being resolved, so an unknown label is printed.
            line = "";
            int[] o = new int[code.size()];
            Object[][] d = new Object[o.length][];
            data.copyInto(d);
            for (int i = 0; i < o.length; i++) {
                o[i] = ((Integer) code.elementAt(i)).intValue();
                if (o[i] == GOTO || o[i] == IF) {
                    line = (String) d[i][0];
                    // The label name is replaced by the index of its statement.
                    d[i][0] = marks.get(line);
                    if (d[i][0] == null) {
                        throw new IllegalArgumentException();
                    }
                }
            }
            ops[h] = o;
            args[h] = d;
            labels[h] = marks;
            pc[h] = 0;
            result[h] = 0;
            // A script opens paused, so it needs run() or resume() before execute() does anything.
            paused[h] = true;
            return h;
        } catch (Exception e) {
            if (line.length() > 0) {
                System.out.println(path + ": bad line or label: " + line);
            }
            return -1;
        }
    }

    /** Splits a line into Integer and String tokens up to a '#' outside quotes. */
    private static Vector tokens(String line) {
        Vector t = new Vector();
        int i = 0;
        int n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            // '#' starts a comment only at the start of a token. Inside a word like a#b, or inside
            // quotes, it is text.
            if (c == '#') {
                break;
            }
            int e = i + 1;
            if (c == '"') {
                // There are no escapes: a string ends at the next quote. A missing closing quote
                // makes the line malformed, and "" gives an empty string.
                e = line.indexOf('"', e);
                if (e < 0) {
                    throw new IllegalArgumentException();
                }
                t.addElement(line.substring(i + 1, e++));
            } else if (c > ' ') {
                while (e < n && line.charAt(e) > ' ') {
                    e++;
                }
                String w = line.substring(i, e);
                try {
                    // An unquoted token that parses as an int becomes an Integer, while "42" in
                    // quotes stays a String.
                    t.addElement(new Integer(Integer.parseInt(w)));
                } catch (NumberFormatException x) {
                    t.addElement(w);
                }
            }
            i = e;
        }
        return t;
    }

    /** Entry 1 is the start; another number starts at the label of that number, if there is one. */
    public void setEntry(int handle, int entry) {
        if (isOpen(handle)) {
            // Labels of other entries are written as digits, like ":2". Entry 1, or a number with
            // no label, starts at statement 0.
            Object at = entry == 1 ? null : labels[handle].get(String.valueOf(entry));
            pc[handle] = at == null ? 0 : ((Integer) at).intValue();
        }
    }

    /** Marks a script runnable again, or every open one for -1. */
    public void run(int handle) {
        for (int h = 0; h < SLOTS; h++) {
            if (handle < 0 || h == handle) {
                resume(h);
            }
        }
    }

    /** Runs the script until it ends or is paused; a paused one stops after its current command. */
    public void execute(int handle) {
        if (!isOpen(handle)) {
            return;
        }
        // Saved so that a nested execute() called from inside a command leaves the outer command's
        // arguments as they were.
        int outer = current;
        Object[] outerArgs = currentArgs;
        int[] code = ops[handle];
        // The loop stops when the slot was closed or reopened during a command, when the script is
        // paused, or when pc leaves the code. A finished script stays open until close().
        while (ops[handle] == code && !paused[handle] && pc[handle] >= 0 && pc[handle] < code.length) {
            int i = pc[handle];
            int op = code[i];
            Object[] a = args[handle][i];
            if (op >= 0) {
                // Cleared before each command so that an advance() made during it can be detected.
                moved[handle] = false;
                current = handle;
                currentArgs = a;
                handler.execute(handle, op);
                current = handle;
                currentArgs = a;
                // A nested script run inside the command pauses, resumes and advances this one:
                // then it has already been moved on.
                if (moved[handle]) {
                    // pc stays where advance() put it, without the usual step to the next
                    // statement.
                    continue;
                }
            }
            if (op == END) {
                // Ending leaves pc past the last statement and does not close the slot.
                pc[handle] = code.length;
            } else if (op == GOTO || (op == IF && test(result[handle], ((Integer) a[1]).intValue(), ((Integer) a[2]).intValue()))) {
                pc[handle] = ((Integer) a[0]).intValue();
            } else {
                // Also reached by an "if" whose test fails, which falls through to the next
                // statement.
                pc[handle] = i + 1;
            }
        }
        current = outer;
        currentArgs = outerArgs;
    }

    private static boolean test(int value, int cmp, int with) {
        switch (cmp) {
            case 0: return value == with;
            case 1: return value != with;
            case 2: return value < with;
            // Any op other than 0..2 is tested as ">".
            default: return value > with;
        }
    }

    public void close(int handle) {
        if (isOpen(handle)) {
            ops[handle] = null;
            args[handle] = null;
            labels[handle] = null;
        }
    }

    private boolean isOpen(int handle) {
        return handle >= 0 && handle < SLOTS && ops[handle] != null;
    }

    /** An argument of the command being run: an int, or 0 when it is a string or missing. */
    public int getIntArg(int index) {
        // Before any command has run, currentArgs is empty, so every index gives 0.
        Object a = index < currentArgs.length ? currentArgs[index] : null;
        return a instanceof Integer ? ((Integer) a).intValue() : 0;
    }

    /** An argument of the command being run as text, or null when missing. */
    public String getStringArg(int index) {
        // An Integer argument comes back as its digits, e.g. 5 gives "5".
        return index < currentArgs.length ? String.valueOf(currentArgs[index]) : null;
    }

    /** The value the script's next "if" tests. */
    public void setResult(int value) {
        if (isOpen(current)) {
            // Called outside a command, while current is -1, this does nothing.
            result[current] = value;
        }
    }

    public void pause(int handle) {
        if (isOpen(handle)) {
            // A running script stops only after its current command returns, because execute()
            // checks the flag before each statement.
            paused[handle] = true;
        }
    }

    public void resume(int handle) {
        if (isOpen(handle)) {
            paused[handle] = false;
        }
    }

    /** Moves the script n statements on from the one it is at. */
    public void advance(int handle, int steps) {
        if (isOpen(handle)) {
            // There is no range check: a pc outside the code stops execute(). For example,
            // advance(h, 1) at statement 5 moves to statement 6.
            pc[handle] += steps;
            moved[handle] = true;
        }
    }
}
