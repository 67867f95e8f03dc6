package game.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.FightScreen;
import engine.world.entity.body.shape.Box;
import game.screen2.GameScreen;
import game.sprite.Sprite;
import main.Enemy;
import main.GameData;
import main.GameSprite;
import main.Pickup;

/**
 * A stage map: a grid of tiles (empty, solid ground, or a platform the player can drop through),
 * the sprite layer, the exits to other levels, and the view that follows the player.
 */
public final class TileMap implements MapBase {
    public static final byte SOLID = 1;
    public static final byte PLATFORM = 2;
    private static final int[] SKY = {0x87CEEB, 0x6B8E5A, 0x8B7D6B, 0xDDE6F0, 0x9A9AA8, 0x4A3A5A};

    public int viewX;
    public int viewY;
    private final MapSink layer = new MapSink(this);
    private Image background;
    private Image overlay;
    private Image tiles;
    private byte mapId;
    private int cols;
    private int rows;
    private int tileSize = 24;
    private byte[] cells = new byte[0];
    private Box[] bodies = new Box[0];
    private int[][] exits = new int[0][];
    private int viewWidth = 360;
    private int viewHeight = 360;
    private GameData target;
    private int anchorX;
    private int anchorY;
    private boolean manual;
    private int speedX;
    private int speedY;
    private int lockX;

    public void setBackground(Image image) {
        background = image;
    }

    public void setOverlay(Image image) {
        overlay = image;
    }

    public void setMapId(byte id) {
        mapId = id;
    }

    /** Sets the grid; each run of solid or platform tiles in a row becomes one body. */
    public void setTiles(Image sheet, int cols, int rows, int tileSize, byte[] cells) {
        this.tiles = sheet;
        this.cols = cols;
        this.rows = rows;
        this.tileSize = tileSize;
        // cells is row by row and must hold at least rows * cols entries.
        this.cells = cells;
        java.util.Vector runs = new java.util.Vector();
        for (int r = 0; r < rows; r++) {
            int c = 0;
            while (c < cols) {
                // A row splits into runs of equal values: with tileSize 24, a row 1 1 0 2 2 gives
                // a 48-pixel solid body at column 0 and a platform at column 3.
                byte t = cells[r * cols + c];
                int start = c;
                while (c < cols && cells[r * cols + c] == t) {
                    c++;
                }
                if (t == SOLID || t == PLATFORM) {
                    // Runs never span rows, so a tall wall becomes a stack of one-tile bodies.
                    runs.addElement(new Box(start * tileSize, r * tileSize, (c - start) * tileSize, tileSize, t == PLATFORM));
                }
            }
        }
        bodies = new Box[runs.size()];
        runs.copyInto(bodies);
    }

    /** An exit: x, y, width, height, then the stage, level, facing and foot position it leads to. */
    public void addExit(int[] exit) {
        // Grows by one on each call; exits are checked in the order they were added.
        int[][] more = new int[exits.length + 1][];
        System.arraycopy(exits, 0, more, 0, exits.length);
        more[exits.length] = exit;
        exits = more;
    }

    public Box[] getBodies() {
        return bodies;
    }

    public int getWidth() {
        return cols * tileSize;
    }

    public int getHeight() {
        return rows * tileSize;
    }

    public MapSink getLayer() {
        return layer;
    }

    public void addSprite(Sprite sprite) {
        layer.addSprite(sprite);
    }

    public void release() {
        // Only the sprites, target and images go; cells, bodies and exits stay.
        layer.clear();
        target = null;
        tiles = null;
        background = null;
        overlay = null;
    }

    public void updateFrame(int delta) {
        layer.update(delta);
        if (manual) {
            viewX += speedX;
            viewY += speedY;
            // The manual view stops at the map edges but keeps its speed until followPlayer or
            // applyView.
            viewX = clamp(viewX, getWidth() - viewWidth);
            viewY = clamp(viewY, getHeight() - viewHeight);
        } else {
            follow();
        }
    }

    /** Drops removed sprites and takes the player through an exit he stands in. */
    public void tick() {
        // Removed sprites go here, after update and paint have skipped them.
        layer.removeDead();
        GameScreen game = GameScreen.getInstance();
        // No exit is taken without a target, or once it is DEAD.
        if (target == null || !game.paused || target.getState() == GameSprite.DEAD) {
            return;
        }
        // The first exit the player overlaps wins.
        for (int i = 0; i < exits.length; i++) {
            int[] e = exits[i];
            if (FightScreen.overlaps(target.getX(), target.getY(), target.getWidth(), target.getHeight(), e[0], e[1], e[2], e[3])) {
                game.changeMap(e[4], e[5], (byte) e[6], e[7], e[8]);
                return;
            }
        }
    }

    int getDrawX() {
        // Shake is added only for drawing; viewX and viewY stay unshaken for following and
        // clamping.
        return viewX + GameScreen.getInstance().shakeX;
    }

    int getDrawY() {
        return viewY + GameScreen.getInstance().shakeY;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 360, 360);
        int dx = getDrawX();
        int dy = getDrawY();
        if (overlay != null) {
            int w = overlay.getWidth();
            // The overlay moves at half the view's speed and is tiled only across: with dx 300 and
            // width 256, it starts at x -150.
            for (int x = -((dx / 2) % w); x < 360; x += w) {
                g.drawImage(overlay, x, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // The colour is picked by mapId modulo the table's length.
            g.setColor(SKY[mapId % SKY.length]);
            g.fillRect(0, 0, 360, 360);
        }
        if (tiles != null) {
            // Starts at the first tile in view and stops past the 360-pixel screen: with dx 50 and
            // tileSize 24, column 2 is drawn at x -2.
            int c0 = Math.max(0, dx / tileSize);
            int r0 = Math.max(0, dy / tileSize);
            for (int r = r0; r < rows && r * tileSize - dy < 360; r++) {
                for (int c = c0; c < cols && c * tileSize - dx < 360; c++) {
                    int t = cells[r * cols + c];
                    // Value t uses the sheet's column t - 1; values beyond the sheet's width, and
                    // 0, draw nothing.
                    if (t > 0 && t * tileSize <= tiles.getWidth()) {
                        g.drawRegion(tiles, (t - 1) * tileSize, 0, tileSize, tileSize, 0, c * tileSize - dx, r * tileSize - dy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        layer.paint(g);
    }

    /** The minimap: the whole level in small at the top of the screen, with dots for who is where. */
    public void paintLayer(Graphics g) {
        if (background == null || getWidth() == 0) {
            return;
        }
        int w = background.getWidth();
        int h = background.getHeight();
        // Centred on x 180, the middle of the 360-pixel screen, 4 pixels from the top.
        int left = 180 - w / 2;
        g.setClip(0, 0, 360, 360);
        g.drawImage(background, left, 4, Graphics.TOP | Graphics.LEFT);
        Sprite[] all = layer.getSprites();
        for (int i = 0; i < all.length; i++) {
            Sprite s = all[i];
            // White for the player, red for enemies, green for pickups; other sprites get no dot.
            int color = s instanceof GameData ? 0xFFFFFF : s instanceof Enemy ? 0xFF3030 : s instanceof Pickup ? 0x30FF30 : -1;
            if (color >= 0 && !s.isRemoved()) {
                g.setColor(color);
                // Scaled to the minimap: with map width 2400, minimap width 120 and position 600,
                // the dot lands 30 pixels in. It is 3 by 3, centred across and just above the
                // feet.
                g.fillRect(left + s.getPosition() * w / getWidth() - 1, 4 + (s.getY() + s.getHeight()) * h / Math.max(1, getHeight()) - 3, 3, 3);
            }
        }
    }

    /** The left end of the map, where the view can start. */
    public int getViewX() {
        return 0;
    }

    public int getViewRight() {
        return getWidth();
    }

    /** Follows the player, keeping him at a point of the screen. */
    public void panMap(GameData player, short x, short y, short x2, short y2) {
        // anchorX is the player's distance from the view's left edge: with anchor 120 and the
        // player at 500, the view starts at 380 before clamping.
        target = player;
        anchorX = x;
        anchorY = y;
        manual = false;
        follow();
    }

    public void setViewport(int x, int y, int width, int height) {
        // The view size sets the clamp limits at the map's right and bottom edges.
        viewWidth = width;
        viewHeight = height;
    }

    public void setOffset(int x, int y) {
        // No clamping here; the next follow or manual step clamps the view.
        viewX = x;
        viewY = y;
    }

    public void refreshView() {
        manual = false;
        follow();
    }

    public void followPlayer() {
        // The view does not move at once; the next updateFrame follows. refreshView follows
        // straight away.
        manual = false;
    }

    /** Scrolls the view by itself, a step each frame, until followPlayer. */
    public void moveBy(byte stepX, byte stepY) {
        manual = true;
        speedX = stepX;
        speedY = stepY;
    }

    /** True when the view is within one step of x, which is then where it stops. */
    public boolean clampX(short x, byte step) {
        // The target is clamped first, so a target beyond the map's end counts as reached at the
        // edge.
        int to = clamp(x, getWidth() - viewWidth);
        // Step 0 snaps at once. Otherwise, with viewX 100, step 8 and target 105, 108 passes 105
        // and the view snaps there.
        if (step == 0 || (step > 0 && viewX + step >= to) || (step < 0 && viewX + step <= to)) {
            viewX = to;
            return true;
        }
        return false;
    }

    public boolean clampY(short y, byte step) {
        int to = clamp(y, getHeight() - viewHeight);
        if (step == 0 || (step > 0 && viewY + step >= to) || (step < 0 && viewY + step <= to)) {
            viewY = to;
            return true;
        }
        return false;
    }

    /** Keeps the view where a scripted slide left it. */
    public void applyView() {
        // Manual with zero speed, so following stops and the view stays put.
        manual = true;
        speedX = 0;
        speedY = 0;
    }

    /** Keeps the view on the player's side of a wall at x; 0 lets it go. */
    public void scrollTo(short x, short y) {
        // A lock of 0 or less is off.
        lockX = x;
    }

    private void follow() {
        if (target == null) {
            return;
        }
        int vx = clamp(target.getPosition() - anchorX, getWidth() - viewWidth);
        if (lockX > 0) {
            if (target.getPosition() < lockX) {
                // Left of the wall, the view's right edge goes at most 50 pixels past it: with
                // lockX 1000 and width 360, vx stays at or below 690.
                vx = Math.min(vx, Math.max(0, lockX + 50 - viewWidth));
            } else {
                // Right of the wall, the view's left edge stays at least 50 pixels before it.
                vx = Math.max(vx, lockX - 50);
            }
        }
        viewX = vx;
        // The player's middle sits anchorY below the view's top.
        viewY = clamp(target.getY() + target.getHeight() / 2 - anchorY, getHeight() - viewHeight);
    }

    private static int clamp(int v, int max) {
        // The inner max keeps a map smaller than the view at 0: with map width 300 and view 360,
        // the limit would be -60, so the view stays at 0.
        return Math.max(0, Math.min(v, Math.max(0, max)));
    }
}
