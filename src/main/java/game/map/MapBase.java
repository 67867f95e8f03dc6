package game.map;

/** A stage map as the scripts see it. */
public interface MapBase {
    /** Returns the view to following the player. */
    void followPlayer();

    /**
     * TileMap returns the same layer on every call.
     */
    MapSink getLayer();
}
