package main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import engine.ui.text.render.label.Label;
import game.gfx.SpriteFrames;

/** Loads and caches the sprite sheets and the menu labels, and reads the text data files. */
public final class Helper {
    /**
     * Keyed by path without extension. Entries stay until reset or clear.
     */
    private static final Hashtable sheets = new Hashtable();

    private Helper() {
    }

    /** The menu labels, one a line of /data/labels.txt, in the order of UiPanels' names. */
    public static Label[] loadLabels() {
        String[] lines;
        try {
            lines = readLines("/data/labels.txt");
        } catch (IOException e) {
            // A missing or unreadable file gives an empty array rather than an error.
            lines = new String[0];
        }
        Label[] all = new Label[lines.length];
        for (int i = 0; i < all.length; i++) {
            all[i] = new Label(lines[i]);
        }
        return all;
    }

    /** The animations of sheet /sprite/role_kind.sprite over /sprite/role_kind.png. */
    public static SpriteFrames loadSprite(byte role, byte kind) {
        // Role 2 and kind 3 give "/sprite/2_3".
        String name = "/sprite/" + role + "_" + kind;
        SpriteFrames frames = (SpriteFrames) sheets.get(name);
        if (frames == null) {
            Image image = null;
            try {
                image = Image.createImage(name + ".png");
            } catch (IOException e) {
            }
            frames = SpriteFrames.load(name + ".sprite", image);
            // Later calls for the same role and kind return this same instance.
            sheets.put(name, frames);
        }
        return frames;
    }

    /** A new stage: sheets are read again when next needed. */
    public static void reset() {
        sheets.clear();
    }

    public static void clear() {
        sheets.clear();
    }

    /** The lines of a UTF-8 text resource, trimmed, without empty lines and '#' comment lines. */
    public static String[] readLines(String path) throws IOException {
        InputStream in = Helper.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing " + path);
        }
        StringBuffer sb = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        char[] buf = new char[512];
        int n;
        // read returns -1 at the end, which stops the loop.
        while ((n = reader.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        reader.close();
        String text = sb.toString();
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            // Splits on '\n' only. A trailing '\r' is removed by trim.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
                lines.addElement(line);
            }
            start = end + 1;
        }
        String[] all = new String[lines.size()];
        lines.copyInto(all);
        return all;
    }

    /** The first count numbers of a line, separated by spaces or tabs. */
    public static int[] parseInts(String line, int count) {
        int[] v = new int[count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            // The line must hold at least count numbers, or charAt or parseInt throws. "3 4 24"
            // with count 3 gives {3, 4, 24}, and extra numbers are ignored.
            while (line.charAt(pos) == ' ' || line.charAt(pos) == '\t') {
                pos++;
            }
            int end = pos;
            while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
                end++;
            }
            v[i] = Integer.parseInt(line.substring(pos, end));
            pos = end;
        }
        return v;
    }
}
