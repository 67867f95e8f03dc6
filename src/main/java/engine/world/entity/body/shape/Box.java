package engine.world.entity.body.shape;

/**
 * An axis-aligned body for collisions; x and y are its top-left corner. A blocking box is a
 * platform: it only stops a body that comes down on its top and is not dropping through.
 */
public class Box {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public boolean passThrough;
    /**
     * Set only by the five-argument constructor, so a Box made with no arguments never blocks.
     */
    private boolean platform;

    public Box() {
    }

    public Box(int x, int y, int width, int height, boolean platform) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.platform = platform;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isBlocking() {
        // TileMap sets this true only for PLATFORM runs, so its SOLID runs report false.
        return platform;
    }
}
