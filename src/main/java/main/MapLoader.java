package main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.map.TileMap;
import game.screen2.GameScreen;

/**
 * Reads a map (.gb). It is text, a command a line: "size cols rows tile", then one "row" line of
 * tiles per row ('.' empty, '#' solid, '=' platform), "npc", "enemy" and "boss" lines
 * (id x footY size) and "exit" lines (x y w h stage level facing x footY).
 */
public final class MapLoader {
    private MapLoader() {
    }

    public static void load(TileMap map, String path, String tilesPath) throws IOException {
        String[] lines = Helper.readLines(path);
        int cols = 0;
        int rows = 0;
        // 24 is used only until a size line sets it.
        int tile = 24;
        byte[] cells = null;
        int row = 0;
        GameScreen game = GameScreen.getInstance();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int space = line.indexOf(' ');
            // The first word is the command, and the rest are its numbers.
            String cmd = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            if (cmd.equals("size")) {
                int[] v = Helper.parseInts(rest, 3);
                cols = v[0];
                rows = v[1];
                tile = v[2];
                // Size must come before any row line, because rows write into this array.
                cells = new byte[cols * rows];
            } else if (cmd.equals("row")) {
                // Characters past cols are ignored, short rows leave the rest empty, and any
                // character but '#' or '=' is empty.
                for (int c = 0; c < cols && c < rest.length(); c++) {
                    char ch = rest.charAt(c);
                    cells[row * cols + c] = ch == '#' ? TileMap.SOLID : ch == '=' ? TileMap.PLATFORM : 0;
                }
                // There must be no more row lines than rows.
                row++;
            } else if (cmd.equals("exit")) {
                map.addExit(Helper.parseInts(rest, 9));
            } else {
                // Any other command must also carry four numbers. Commands other than npc, enemy
                // and boss are then ignored.
                int[] v = Helper.parseInts(rest, 4);
                short size = (short) v[3];
                if (cmd.equals("npc")) {
                    game.spawnPickup((short) v[0], (byte) 0, (short) v[1], (short) v[2], size, size);
                } else if (cmd.equals("enemy")) {
                    game.spawnEnemy((short) v[0], (byte) 1, (short) v[1], (short) v[2], size, size);
                } else if (cmd.equals("boss")) {
                    game.spawnBoss((short) v[0], (byte) 1, (short) v[1], (short) v[2], size, size);
                }
            }
        }
        // Sprites from lines already read have been spawned by the time this throws.
        if (cells == null) {
            throw new IOException("no size in " + path);
        }
        map.setTiles(Image.createImage(tilesPath), cols, rows, tile, cells);
    }
}
