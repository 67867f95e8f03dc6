/*
 * Runs the in-game screen. load builds the sub-screens and the current stage's map, and update
 * then runs a blocking frame loop: each frame polls keys, handles death and revival, reads the
 * shop and menu keys, updates and draws the world, and draws the HUD, flash and black-screen
 * layers. Script commands call the public methods here for fades, camera slides, dialogs,
 * confirmations, sprite moves and stage changes, and many of them run their own nested frame loops
 * built from beginFrame, advanceFrame, drawHud and endFrame. stageId and stageLevel choose the map
 * files, ambient effects, music and stage-specific drawing. changeMap and enterStage swap these
 * and rebuild the map around the same player object.
 */
package game.screen2;

import app.ui.FightScreen;
import app.ui.Metrics;
import app.ui.Toast;
import app.ui.UiPanels;
import game.factory.ItemFactory;
import game.gfx.SpriteFrames;
import item.ConditionItem;
import item.Item;
import game.map.MapBase;
import game.map.MapSink;
import game.map.TileMap;
import game.screen.BaseScreen;
import game.screen.SmsPurchaseScreen;
import game.script.ScriptEngine;
import game.sprite.Effect;
import game.sprite.Sprite;
import game.sprite.SpriteLayer;
import main.Boss;
import main.Effects;
import main.Enemy;
import main.GameCanvas;
import main.GameData;
import main.GameSprite;
import main.Helper;
import main.MapLoader;
import main.Pickup;
import main.SaveManager;
import main.Sound;
import main.SpriteManager;
import main.Storage;
import audio.Settings;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画面。管理地图、精灵、战斗、菜单和剧情脚本。
 */
public final class GameScreen extends BaseScreen {

    /**
     * Each constructor call overwrites this, so getInstance and the instance.setProgress calls in
     * load always refer to the most recently built screen.
     */
    private static GameScreen instance;

    /**
     * Controls the loop in update. The first paint clears it when the story stays locked, and
     * stopGame clears it on request.
     */
    public boolean running = false;

    /**
     * The map for the current stage and level. loadMap replaces it on every stage change, and the
     * player, enemies, pickups and the cursor are all attached to its sprite layer.
     */
    private TileMap map;
    /**
     * Used as an index into mapNames by drawHud, so it must stay within 0 to 5; it also selects
     * map files, effects, music and drawing branches.
     */
    private byte stageId;
    private byte stageLevel;
    /**
     * The player actor, created once in load from factory actor 0 and re-attached to each new map
     * layer by enterStage.
     */
    private GameData player;
    /**
     * Set whenever a spawned enemy is a Boss. While it is set and not GONE, drawHud shows its HP
     * bar, and handleShop blocks the shop unless its state is 11.
     */
    private Boss boss;
    
    /**
     * An invisible effect sprite placed by spawnCursor and removed by clearCameraTarget.
     */
    private Effect cursor;
    private SpriteManager actors;
    private ItemFactory itemFactory;
    private ShopScreen shopScreen;
    private TaskPanel taskPanel;
    private GemInlayScreen gemInlay;
    private BigMapScreen bigMap;
    private SmsPurchaseScreen shopMenu;

    /**
     * True until the first paint, which then runs the startGame script. load clears it after
     * restoring a save so that script is skipped.
     */
    private boolean firstFrame = true;
    /**
     * When set, HUD sprites are removed, black bars cover the top and bottom 40 pixels, the boss
     * bar is skipped, and changeMap leaves the screen black.
     */
    private boolean overlayHidden = false;
    /**
     * Callers set this before load to have load restore save slot 0 and re-enter the saved stage.
     */
    public boolean loadRequested = false;

    /**
     * Indexed by stageId; its six entries bound the valid stage ids.
     */
    public static final String[] mapNames = {"山陵之丘", "绿之深林", "岩之域", "雪宜山", "迷雾岭", "诡异涿鹿"};

    /**
     * When false, drawWorld skips map.paintLayer but still paints the background pass and the
     * player.
     */
    private boolean mapVisible = true;
    private SpriteLayer uiOverlay;
    private TeachScene messageBox;
    private MenuScreen fightMenu;

    ProgressScene progressScene;
    NoticeDialog noticeDialog;
    GameOverScene gameOver;
    private FightScreen hud;
    private Toast dialogBox;
    private OptionMenu choiceMenu;

    private ScriptEngine scriptEngine;
    private ScriptRunner scriptRunner;

    /**
     * Stays true outside the blocking helper loops. Each helper sets it false while its loop runs
     * and back to true afterwards.
     */
    public boolean paused = true;

    /**
     * Shake state. shakeX and shakeY are public offsets whose sign flips on every world update;
     * shakeDuration 0 means the shake ends after three updates, otherwise it ends once shakeTimer
     * reaches shakeDuration.
     */
    private boolean shaking = false;
    private int shakeCounter = 0;
    private int shakeDuration = 0;
    private int shakeTimer = 0;
    public int shakeX = 0;
    public int shakeY = 0;

    /**
     * Flash state. While flashing, drawFlash fills the screen with colorA or colorB depending on
     * flashToggle, until flashTimer reaches flashLimit.
     */
    private boolean flashing;
    private int flashTimer = 0;
    private int flashLimit = 0;
    private int flashStep = 0;
    private int flashPhase = 0;
    private int flashColorA = 0;
    private int flashColorB = 0;
    private boolean flashToggle;

    /**
     * Fade state shared by startFadeOut, startFadeIn, updateFade and drawFade. tickLimit acts as
     * the fade counter and sets the square size, fadeFrames counts the steps taken, fadeForward
     * chooses the column order, and fadeType picks the pattern.
     */
    private int fadeAccumulator = 0;
    private boolean fadingOut = false;
    private boolean fadingIn = false;
    private boolean blackScreen = false;
    private int fadeFrames = 0;
    /**
     * A fade-out starts this at 10 and counts down; a fade-in starts it at -18 and counts up.
     */
    private int tickLimit = 20;
    private boolean fadeForward = false;
    private byte fadeType = 0;

    /**
     * While positive, paint spends the frame time on this countdown and gives the world a delta of
     * 0, so the world stays frozen until it runs out.
     */
    private int hintTimer = 0;
    /**
     * When set, paint advances only the player's motion and state with the real delta and passes 0
     * to everything else.
     */
    private boolean cameraFollow;

    static {
        // 构造后即被丢弃的数组
        int[][][] stageColors = {{{65792, 132096}, {65792, 132096}, {65792, 132096}, {16448, 132096}},
                {{132096, 102656}, {132096, 65792}, {132096, 65792}, {16448, 65792}, {82240, 36864}},
                {{65792, 168960}, {65792, 132096}, {65792, 132096}, {65792, 132096}, {65792, 132096}, {16448, 132096}},
                {{148544, 102656}, {148544, 102656}, {148544, 102656}, {132096, 102656}, {132096, 65792},
                {132096, 65792}, {132096, 65792}}};
    }

    /**
     * Registers this object as the static instance so that code reached from load and from scripts
     * can find it through getInstance.
     */
    public GameScreen(GameCanvas game) {
        super(game);
        instance = this;
    }

    public static GameScreen getInstance() { return instance; }

    // 初始化

    @Override
    public final void load() {
        // Builds the parts in dependency order. The factory comes first because the player,
        // spawners and tasks come from it, the script engine comes before its runner, the map
        // comes before the player that is attached to its layer, and the HUD comes after the
        // player.
        super.load();
        setProgress((byte) 10);

        setProgress((byte) 15);
        itemFactory = new ItemFactory();
        itemFactory.init();

        setProgress((byte) 20);
        shopScreen = new ShopScreen(game);
        shopScreen.load();

        setProgress((byte) 25);
        scriptEngine = new ScriptEngine();
        scriptEngine.load();
        scriptRunner = new ScriptRunner(scriptEngine, this);

        setProgress((byte) 26);
        noticeDialog = new NoticeDialog(game);
        noticeDialog.load();

        progressScene = new ProgressScene(game);
        progressScene.load();

        gameOver = new GameOverScene(game);
        gameOver.load();

        setProgress((byte) 30);
        // loadMap reads stageId and stageLevel, so both must be set before load runs; a failed map
        // load is printed and swallowed.
        loadMap();

        setProgress((byte) 70);
        // The cast requires factory actor 0 to be a GameData.
        player = (GameData) itemFactory.createActor((short) 0);

        instance.setProgress((byte) 75);
        player.attach(map.getLayer());
        map.getLayer().addSprite(player);

        instance.setProgress((byte) 76);
        // Starting placement: facing 4, x 60, y 100, size 32 by 64. resetMapView then frames the
        // camera on this spot.
        player.setPosition((byte) 4, (short) 60, (short) 100, (short) 32, (short) 64);

        instance.setProgress((byte) 80);
        player.reset();
        // Hooks the player to spawner 0 from the factory singleton, after reset so the reset does
        // not undo it.
        ItemFactory.getInstance().getSpawner((short) 0).attach(player);

        resetMapView();

        instance.setProgress((byte) 85);
        hud = new FightScreen(this);

        instance.setProgress((byte) 86);
        hud.load();
        showStatusPanel();

        instance.setProgress((byte) 95);
        actors = new SpriteManager(this);
        actors.load();

        instance.setProgress((byte) 96);
        fightMenu = new MenuScreen(game);
        fightMenu.load();

        instance.setProgress((byte) 97);
        choiceMenu = new OptionMenu(game);
        choiceMenu.load();

        instance.setProgress((byte) 98);
        dialogBox = new Toast(60, 100, 240, 120);
        taskPanel = new TaskPanel(game);
        taskPanel.load();

        instance.setProgress((byte) 99);
        gemInlay = new GemInlayScreen(game);
        gemInlay.load();

        shopMenu = new SmsPurchaseScreen(game);
        shopMenu.load();

        bigMap = new BigMapScreen(game);
        bigMap.load();

        // Ambient effect per stage: stages 2, 3 and 5 each start an effect with their own
        // arguments, and other stages start none. enterStage repeats this table, so the two must
        // be changed together.
        if (stageId == 2) {
            Effects.startEffect(10, 2);
        } else if (stageId == 3) {
            Effects.startEffect(100, 0);
        } else if (stageId == 5) {
            Effects.startEffect(30, 1);
        }

        initGameUi();
        messageBox = new TeachScene(game);
        messageBox.load();

        instance.setProgress((byte) 100);
        // Restoring reads slot 0 into the stored state, then restoreFromSave moves the player to
        // the saved stage and position. Clearing firstFrame here keeps the startGame script from
        // running on top of the restored game.
        if (loadRequested) {
            Storage.load(0);
            instance.restoreFromSave();
            loadRequested = false;
            firstFrame = false;
        }
        // Starts the track for whichever stage is active after a possible restore.
        updateMusic();
    }

    @Override
    public final void release() {
        // Releases every part and drops its reference, so the screen needs load again before
        // update or paint. Every part is released without a null check, so this is only valid
        // after a full load.
        itemFactory.release();
        itemFactory = null;
        shopScreen.release();
        shopScreen = null;
        taskPanel.release();
        taskPanel = null;
        gemInlay.release();
        gemInlay = null;
        shopMenu.release();
        shopMenu = null;
        bigMap.release();
        bigMap = null;
        scriptEngine.release();
        scriptEngine = null;
        scriptRunner.release();
        scriptRunner = null;
        renderer.clear();
        noticeDialog.release();
        noticeDialog = null;
        progressScene.release();
        progressScene = null;

        Helper.clear();
        gameOver.release();
        gameOver = null;
        map.release();
        map = null;
        player.release();
        player = null;
        hud.release();
        hud = null;
        actors.release();
        actors = null;
        fightMenu.release();
        fightMenu = null;
        choiceMenu.release();
        choiceMenu = null;
        dialogBox.clear();
        dialogBox = null;
        boss = null;
        messageBox.release();
        messageBox = null;
        uiOverlay.release();
        uiOverlay = null;

        Effects.clearEffects();
        super.release();
    }

    public final GameData getPlayer() { return player; }
    public final Boss getBoss() { return boss; }
    public final MapBase getMap() { return map; }

    // 主循环

    @Override
    public final void update() {
        // Blocks the calling thread until running becomes false. Each pass polls keys, takes the
        // frame delta from beginFrame, runs one paint and ends the frame.
        running = true;
        while (running) {
            game.pollKeys();
            int dt = beginFrame();
            paint(graphics, dt);
            endFrame();
        }
    }

    public final void paint(Graphics g, int dt) {
        // On the first frame, a locked story opens purchase item 6. The unlock flag is read again
        // right after that call: if it is still locked the loop stops, and otherwise the startGame
        // script runs.
        if (firstFrame) {
            firstFrame = false;
            if (!SmsPurchaseScreen.storyUnlocked) {
                shopMenu.setItem(6);
                if (!SmsPurchaseScreen.storyUnlocked) {
                    running = false;
                } else {
                    runScript("startGame");
                }
            } else {
                runScript("startGame");
            }
        }
        if (running) {
            // Example: hintTimer 100 and a 40 ms frame leave 60 and pass delta 0 to the world.
            // Once the timer reaches zero or below it is clamped to 0, and that frame's delta is
            // still discarded.
            if (hintTimer > 0) {
                hintTimer -= dt;
                dt = 0;
                if (hintTimer <= 0) {
                    hintTimer = 0;
                }
            }
            // The player advances alone here, and the rest of the frame then runs with delta 0.
            if (cameraFollow) {
                player.updateMotion(dt);
                player.updateState(dt);
                dt = 0;
            }
            // On death with item 7 in the bag, the player is asked about the revival compass.
            // Accepting consumes one and revives the player; declining, or having no compass,
            // updates the game-over scene and drops the boss reference.
            if (player.getState() == GameSprite.DEAD) {
                if (player.hasItem((short) 7)) {
                    if (confirm(this, "是否使用复活罗盘？")) {
                        player.triggerAction();
                        // The revival uses up one compass; revive and the slot 4 attach
                        // then bring the player back.
                        player.getBag().remove(ItemFactory.getInstance().getItem((short) 7), 1);
                        player.revive();
                        player.slot(4).attach(player);
                        instance.hud.restartShake();
                    } else {
                        gameOver.update();
                        boss = null;
                    }
                } else {
                    gameOver.update();
                    boss = null;
                }
            }
            // Shop and menu keys are handled before the world update and drawing, so a menu opened
            // this frame runs to completion before the world advances.
            handleShop();
            advanceFrame(dt);
            drawHud(dt);
        }
    }

    /**
     * Used as the backdrop by dialog loops. It draws the world without updating it and the HUD
     * with delta 0, and it draws to the screen's own graphics rather than g.
     */
    public final void paint(Graphics g) {
        drawWorld();
        drawHud(0);
    }

    /**
     * Updates the stage effect (stage 2 only), the HUD from the player, the map frame and tick,
     * the overlay, the HUD and the actors, then the shake and flash timers.
     */
    private void updateWorld(int dt) {
        if (stageId == 2) {
            Effects.updateEffect(dt);
        }
        hud.refreshFromPlayer();
        map.updateFrame(dt);
        map.tick();
        uiOverlay.update(dt);
        hud.update(dt);
        actors.update(dt);

        // Each update flips the sign of any non-zero offset. Example with startShake(4, 0): after
        // three updates the offsets have gone 4, -4, 4, -4, and then the shake resets to 0. A
        // timed shake of 300 with 50 ms frames stops after six updates.
        if (shaking) {
            if (shakeX != 0) shakeX = -shakeX;
            if (shakeY != 0) shakeY = -shakeY;
            if (shakeDuration == 0) {
                ++shakeCounter;
                if (shakeCounter >= 3) {
                    shakeCounter = 0;
                    shakeY = shakeX = 0;
                    shaking = false;
                    shakeTimer = shakeDuration = 0;
                }
            } else {
                shakeTimer += dt;
                if (shakeTimer >= shakeDuration) {
                    shakeCounter = 0;
                    shakeY = shakeX = 0;
                    shaking = false;
                    shakeTimer = shakeDuration = 0;
                }
            }
        }
        // When the flash reaches its limit it is reset and the method returns, so that update does
        // not toggle the colour.
        if (flashing) {
            flashTimer += dt;
            if (flashTimer >= flashLimit) {
                resetFlash();
                return;
            }
            // flashStep starts at the step given to startFlash, so a negative step delays the
            // first toggle. Example: step -100 with 50 ms frames toggles on the second update.
            // After a toggle the step restarts at 0, so with non-negative deltas it toggles on
            // every later update.
            flashStep += dt;
            if (flashStep >= 0) {
                flashToggle = !flashToggle;
                flashStep = 0;
            }
        }
    }

    public final FightScreen getHud() { return hud; }

    private void advanceFrame(int dt) {
        // Updates and draws the world only. Callers draw the HUD themselves, which lets
        // runTimedLoop update without drawing.
        updateWorld(dt);
        drawWorld();
    }

    public final void drawWorld() {
        // Drawing order: map background, then the stage layer (the overlay at x 360 on stage 1,
        // effects on stages 2, 3 and 5), then the map layer if visible, then the player on top.
        map.paint(graphics);
        if (stageId == 1) {
            uiOverlay.paint(graphics, 360, 0);
        } else if (stageId == 3) {
            Effects.drawEffect(graphics);
        } else if (stageId == 2) {
            Effects.drawEffectOverlay(graphics);
        } else if (stageId == 5) {
            Effects.drawEffect(graphics);
        }
        if (mapVisible) {
            map.paintLayer(graphics);
        }
        player.paint(graphics);
        Graphics g = graphics;
        // Letterbox bars: rows 0 to 40 and 320 to 360 of the 360 by 360 screen.
        if (overlayHidden) {
            g.setColor(0);
            g.fillRect(0, 0, 360, 40);
            g.fillRect(0, 320, 360, 40);
        }
    }

    public final void drawHud(int dt) {
        // Draws and ticks the base screen's layer first, then the stage title, boss bar, flash and
        // black screen, so each later layer covers the earlier ones.
        paintLayer();
        tickLayer(dt);
        Graphics g = graphics;
        g.setClip(0, 0, 360, 360);
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = sb.append(mapNames[stageId]).append(" ");
        // The title is the stage name, a space and the level; stageId 1 with level 2 gives the
        // second name followed by " 2".
        Metrics.drawOutlinedText(g, sb2.append(stageLevel).toString(), 16777215, 0, 350, Metrics.lineHeight / 2, 24);
        Graphics g2 = graphics;
        // The boss bar is skipped while the overlay is hidden and once the boss is GONE.
        if (!overlayHidden && this.boss != null && this.boss.getState() != GameSprite.GONE) {
            g2.setClip(0, 0, 360, 360);
            g2.setColor(14889017);
            // The width is computed in long so a large HP cannot overflow. Example: HP 500 of 2000
            // gives 360 * 500 / 2000 = 90 pixels.
            g2.fillRect(0, 72, (int) (360L * this.boss.getHp() / this.boss.getMaxHp()), 8);
            g2.setColor(0);
            g2.drawRect(0, 72, 359, 8);
            g2.drawRect(1, 73, 358, 6);
        }
        // The flash is drawn after the HUD, so it covers the HUD while it lasts.
        drawFlash(g2);
        // The black screen is drawn last and covers everything; changeMap sets it and fades or
        // showOverlay paths clear it.
        if (blackScreen) {
            graphics.setClip(0, 0, 360, 360);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 360);
        }
    }

    // 地图和舞台加载

    private void loadMap() {
        // A fresh map gets the shared small background, plus the imgbg overlay on stage 0 only; a
        // missing overlay image is ignored.
        map = new TileMap();
        try {
            Image image = Image.createImage("/Map/smallMapBg.png");
            map.setBackground(image);
            if (stageId == 0) {
                try {
                    Image image2 = Image.createImage("/Map/imgbg.png");
                    map.setOverlay(image2);
                } catch (IOException ex) {
                }
            }
            setProgress((byte) 31);
            map.setMapId(stageId);
            // The map data and tile image paths come from the stage and level. Stage 2 level 1
            // reads "/Map/2_1.gb" with tiles from "/Map/2.png".
            MapLoader.load(map, "/Map/" + stageId + "_" + stageLevel + ".gb", "/Map/" + stageId + ".png");
        } catch (Exception ex2) {
            System.out.println("Map load error !");
            ex2.printStackTrace();
        }
    }

    private void enterStage(byte facing, int x, int y) {
        // Clears the renderer, resets the actors and the player's animation, and then replaces the
        // map. The old map is released before loadMap builds the new one, and the player is
        // attached to the new layer afterwards.
        setProgress((byte) 0);
        renderer.clear();
        actors.reset();
        player.resetAnim();
        map.updateFrame(0);
        setProgress((byte) 10);
        Helper.reset();
        setProgress((byte) 30);
        map.release();
        loadMap();
        setProgress((byte) 90);
        // 出生点离地图左右边缘太近时向内挪
        if (Math.abs(x - map.getViewX()) < 50) {
            x = 80;
        }
        // Example of the inward nudge: with a view right edge of 1000 and x 960, the gap of 40 is
        // under 50, so x becomes 920. On the left, x 30 with viewX 0 becomes the fixed value 80.
        if (Math.abs(map.getViewRight() - x) < 50) {
            x = map.getViewRight() - 80;
        }
        // Clears shield, animation frame, grounded and jump count so none of them carries over
        // from the previous stage.
        player.setPosition((short) x, (short) y, (short) 0);
        player.setFacing(facing);
        player.attach(map.getLayer());
        map.getLayer().addSprite(player);
        resetMapView();
        player.resetMovement();
        player.shielded = false;
        player.animFrame = 0;
        player.grounded = false;
        player.jumpCount = 0;
        setProgress((byte) 100);

        // Pickup 1 on stage 0 is removed unless task 1 is in state 3 and task 36 is not in state
        // 1. Stage 0 frames the camera with anchor y 247, and all other stages use 120.
        if (stageId == 0) {
            if (ItemFactory.getInstance().getTask((short) 1).getState() != 3 || ItemFactory.getInstance().getTask((short) 36).getState() == 1) {
                removePickup((short) 1);
            }
            map.panMap(player, (short) 130, (short) 247, (short) 130, (short) 247);
        } else {
            map.panMap(player, (short) 130, (short) 120, (short) 130, (short) 120);
        }
        // On stage 1 level 2, pickup 1 is removed unless task 0 is in state 1.
        if (stageId == 1) {
            if (stageLevel == 2 && ItemFactory.getInstance().getTask((short) 0).getState() != 1) {
                removePickup((short) 1);
            }
        }
        if (stageId == 2) {
            Effects.startEffect(10, 2);
        } else if (stageId == 3) {
            Effects.startEffect(100, 0);
        } else if (stageId == 5) {
            Effects.startEffect(30, 1);
        }
        // Re-adds the HUD sprites or keeps them off depending on the overlay flag, so a stage
        // change preserves that choice.
        if (!overlayHidden) {
            showStatusPanel();
        } else {
            hud.removeSprites();
        }
        updateMusic();
        resetView();
    }

    private void resetMapView() {
        // Full 360 by 360 viewport with zero offset, framed with the stage-0 anchors 130 and 247
        // whatever the stage.
        map.setViewport(0, 0, 360, 360);
        map.setOffset(0, 0);
        map.panMap(player, (short) 130, (short) 247, (short) 130, (short) 247);
    }

    // 事件处理

    private void handleShop() {
        // Key checks in priority order: key bit 1 or OK opens the fight menu; key bit 2 or back
        // opens the purchase menu; key bit 16 opens the big map.
        int leftSoftKey = 1;
        if (!GameCanvas.isKeyDown(leftSoftKey) && !isOkPressed()) {
            int keyHash = 2;
            if (GameCanvas.isKeyDown(keyHash) || isBackPressed()) {
                // The purchase menu is allowed only with no boss present, or with the boss in
                // state 11.
                if (this.boss == null || this.boss.getState() == 11) {
                    int n13;
                    // A negative or out-of-range choice does nothing. Choice 2 is refused once
                    // experience is already doubled, choice 3 at level 99 or above, and choice 5
                    // once the sword is unlocked.
                    if ((n13 = this.choiceMenu.showSixOptions("购买复活罗盘", "购买金币", "翻倍经验", "购买等级", "购买技能点", "购买轩辕神剑")) >= 0 && n13 < 6) {
                        if (n13 == 2 && SmsPurchaseScreen.expDoubled) {
                            showDialog(this, "已购买翻倍经验！");
                            return;
                        }
                        if (n13 == 3 && player.getLevel() >= 99) {
                            showDialog(this, "等级已达上限！");
                            return;
                        }
                        if (n13 == 5 && SmsPurchaseScreen.swordUnlocked) {
                            showDialog(this, "轩辕神剑只可购买一次！");
                            return;
                        }
                        // The valid menu index is passed unchanged as the purchase item number.
                        this.shopMenu.setItem(n13);
                    }
                    return;
                }
                showDialog(this, "BOSS战无法使用商店！");
                return;
            }
            int key0 = 16;
            if (GameCanvas.isKeyDown(key0)) {
                bigMap.update();
            }
            return;
        }
        fightMenu.enter();
    }

    public final void startShake(int n, int n2) {
        // Ignored while a shake is running. With no duration set, the shake ends after three world
        // updates.
        if (!shaking) {
            shaking = true;
            shakeX = n;
            shakeY = n2;
        }
    }

    public final void startShakeTimed(int n, int n2, int n3) {
        // The duration is in the same units as the frame delta, and 0 behaves like startShake.
        if (!shaking) {
            shaking = true;
            shakeX = n;
            shakeY = n2;
            shakeDuration = n3;
        }
    }

    public final void resetFlash() {
        flashTimer = flashLimit = flashPhase = flashStep = 0;
        flashing = false;
    }

    public final void startFlash(int limit, int step, int colorA, int colorB) {
        // Starts on colorA because the toggle begins true. flashTimer is not cleared here, so
        // restarting during a running flash counts the time already spent toward the new limit.
        flashing = true;
        flashToggle = true;
        flashLimit = limit;
        flashStep = step;
        flashColorA = colorA;
        flashColorB = colorB;
    }

    public final void drawFlash(Graphics g) {
        // Draws an opaque full-screen fill, so the two colours alternate over the whole view.
        if (flashing) {
            if (flashToggle) {
                g.setColor(flashColorA);
                g.fillRect(0, 0, 360, 360);
            } else {
                g.setColor(flashColorB);
                g.fillRect(0, 0, 360, 360);
            }
        }
    }

    /**
     * Fills the whole 360 by 360 screen with one colour.
     */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 360, 360);
    }

    // Getter 和 setter

    public final byte getStageId() { return stageId; }
    public final byte getStageLevel() { return stageLevel; }
    public final void setStageId(byte stage) { this.stageId = stage; }
    public final void setStageLevel(byte level) { stageLevel = level; }

    // 脚本和 sprite 操作

    public final void runScript(String s) {
        // Forces the player to IDLE and brackets the run with pushCommand and popCommand. The name
        // maps to a path, so "startGame" opens "/script/startGame.sse".
        player.setState(GameSprite.IDLE);
        scriptRunner.pushCommand();
        int n;
        // A negative handle means the open failed. Nothing runs then, but the push and pop stay
        // paired.
        if ((n = scriptEngine.open("/script/" + s + ".sse")) >= 0) {
            scriptEngine.setEntry(n, 1);
            scriptEngine.run(-1);
            scriptEngine.execute(n);
            scriptEngine.close(n);
        }
        scriptRunner.popCommand();
    }

    public final void addSprite(Sprite sprite) {
        map.addSprite(sprite);
    }

    public final SpriteManager getActors() { return actors; }

    public final void showPanel() {
        hud.restartShake();
    }

    public final void hidePanel() {
        hud.updateGold();
    }

    public final void openShop(byte b) {
        // The first call only sets flag 199. The shopScreen filter is applied from the second call
        // on.
        if (SaveManager.isSet((short) 199)) {
            shopScreen.open(b);
        } else {
            SaveManager.set((short) 199);
        }
    }

    public final ShopScreen getShopScreen() {
        return shopScreen;
    }

    // 物品和装备检查

    public final int checkBagState() {
        // Returns 1 if the player holds the equipment's task and the main task is in state 0, or
        // if any listed main task is visible; otherwise it returns 0. setPlayer runs first so
        // these checks see the current player.
        int itemCheck = 0;
        player.getEquipment().setPlayer(player);
        if (player.hasTask(player.getEquipment()) && player.getMainTask().getState() == 0) {
            itemCheck = 1;
        }
        if (player.getEquipment().getMainTasks() != null && player.getEquipment().getMainTasks().length != 0) {
            for (int i = 0; i < player.getEquipment().getMainTasks().length; ++i) {
                if (player.getEquipment().getMainTasks()[i].isVisible()) {
                    itemCheck = 1;
                }
            }
        }
        return itemCheck;
    }

    public final int checkWeaponState() {
        // Returns 1 if the main task is in state 2 or if any side tasks are listed at all;
        // otherwise it returns 0.
        int n = 0;
        player.getEquipment().setPlayer(player);
        if (player.hasTask(player.getEquipment()) && player.getMainTask().getState() == 2) {
            n = 1;
        }
        if (player.getEquipment().getSideTasks() != null && player.getEquipment().getSideTasks().length != 0) {
            n = 1;
        }
        return n;
    }

    public final void useItemLeft() {
        if (player.getEquipment() != null) {
            taskPanel.show(player.getEquipment(), (byte) 0);
        }
    }

    public final void useItemRight() {
        if (player.getEquipment() != null) {
            taskPanel.show(player.getEquipment(), (byte) 1);
        }
    }

    public final void useItemDefault() {
        // Index -1 means nothing is selected. Any other index is cast to a byte and handed to
        // openShop, which shows the shop only once flag 199 is set.
        if (player.getEquipment() != null && player.getEquipment().getSelectedIndex() != -1) {
            openShop((byte) player.getEquipment().getSelectedIndex());
        }
    }

    public final void showStatusPanel() {
        // Removes the sprites before adding them so they are never added twice; nothing changes
        // while the overlay is hidden.
        if (!overlayHidden) {
            hud.removeSprites();
            hud.addSprites();
        }
    }

    public final void refreshStatusPanel() {
        hud.removeSprites();
    }

    public final MenuScreen getFightMenu() {
        return fightMenu;
    }

    public final OptionMenu getChoiceMenu() {
        return choiceMenu;
    }

    public final void useSkill() {
        // Same first-call pattern as openShop, using flag 198: the first call only sets the flag,
        // and later calls open the gem inlay screen.
        if (SaveManager.isSet((short) 198)) {
            gemInlay.enter();
        } else {
            SaveManager.set((short) 198);
        }
    }

    // 提示文本

    public final void showToast(String text, boolean even) {
        // Removes the box before adding it so the renderer never holds it twice.
        renderer.remove(dialogBox);
        dialogBox.setText(text);
        renderer.add(dialogBox);
        dialogBox.resetTimer();
        // Blocks for 3000 ms of full frames while the text shows.
        runUntil(3000);
    }

    public final void addChatLine(String s) {
        hud.addChatMessage(s);
    }

    public final GemInlayScreen getGemInlay() {
        return gemInlay;
    }

    public final void openBigMap() {
        bigMap.update();
    }

    // 存档、场景和游戏流程

    public final void restoreFromSave() {
        // Re-enters the saved stage at the saved facing and position.
        enterStage(player.getSavedDir(), player.getSavedX(), player.getSavedY());
        map.refreshView();
        // Runs 1000 ms of world updates without drawing behind the black screen, then fades the
        // view in with type 1.
        runTimedLoop(1000);
        startFadeOut((byte) 1);
    }

    public final void slidePlayer(short targetX, short targetY, byte speedX, byte speedY) {
        // Moves the map view rather than the player. Each axis steps toward its target at the
        // absolute speed given, whatever the sign passed. Example: target 300 with viewX 100 and
        // speedX -5 gives a step of +5.
        if (player.getState() == GameSprite.WALK) {
            player.setState(GameSprite.IDLE);
        }
        paused = false;
        byte b3;
        if (targetX > map.viewX) {
            b3 = (byte) Math.abs(speedX);
        } else if (targetX < map.viewX) {
            b3 = (byte) (-Math.abs(speedX));
        } else {
            b3 = 0;
        }
        byte b2;
        if (targetY > map.viewY) {
            b2 = (byte) Math.abs(speedY);
        } else if (targetY < map.viewY) {
            b2 = (byte) (-Math.abs(speedY));
        } else {
            b2 = 0;
        }
        map.moveBy(b3, b2);
        boolean moving = true;
        // The loop ends only when clampX and clampY both report their targets reached in the same
        // frame. An axis that reports reached has its step set to 0 so only the other axis keeps
        // moving.
        while (moving) {
            int n3 = beginFrame();
            boolean bl3 = true;
            if (map.clampX(targetX, b3)) {
                b3 = 0;
                map.moveBy((byte) 0, b2);
            } else {
                bl3 = false;
            }
            if (map.clampY(targetY, b2)) {
                b2 = 0;
                map.moveBy(b3, (byte) 0);
            } else {
                bl3 = false;
            }
            if (bl3) {
                moving = false;
            }
            advanceFrame(n3);
            drawHud(n3);
            endFrame();
        }
        // Afterwards sound is flushed, the view reset and the map's view applied before pausing
        // again.
        Sound.mixer.flush();
        resetView();
        map.applyView();
        paused = true;
    }

    // 生成和移除实体

    public final GameSprite spawnEnemy(short id, byte facing, short x, short y, short width, short height) {
        // The cast requires the factory actor for id to be an Enemy. It is attached to and added
        // on the current layer, and a Boss also becomes the tracked boss.
        Enemy enemy;
        (enemy = (Enemy) ItemFactory.getInstance().createActor(id)).attach(map.getLayer());
        map.getLayer().addSprite(enemy);
        // The y passed in is a foot position. The sprite is placed half its width above it; for
        // example y 200 with width 64 gives 168.
        enemy.setPosition(facing, x, (short) (y - width / 2), width, height);
        if (enemy instanceof Boss) {
            boss = (Boss) enemy;
        }
        return enemy;
    }

    public final void removeEnemy(short id) {
        // Marks the sprite as removed rather than taking it out of the layer, and drops the boss
        // reference if that sprite was the boss.
        Sprite sprite = findSpriteById(id);
        if (sprite != null) {
            sprite.setRemoved(true);
        }
        if (sprite instanceof Boss) {
            boss = null;
        }
    }

    public final void spawnPickup(short id, byte facing, short x, short y, short width, short height) {
        // Placement uses the same foot-position rule as spawnEnemy: the sprite sits half its width
        // above y.
        Pickup pickup;
        (pickup = ItemFactory.getInstance().getPickup(id)).attach(map.getLayer());
        map.getLayer().addSprite(pickup);
        pickup.setPosition(facing, x, (short) (y - width / 2), width, height);
    }

    public final void removePickup(short id) {
        // Linear search that marks only the first pickup with the id; if none matches, nothing
        // changes.
        Sprite obj = null;
        Sprite[] sprites;
        int i = (sprites = map.getLayer().getSprites()).length;
        int j = 0;
        while (true) {
            if (j < i) {
                if (sprites[j] instanceof Pickup) {
                    Pickup pu;
                    if ((pu = (Pickup) sprites[j]).getId() == id) {
                        obj = pu;
                        break;
                    }
                }
            } else {
                obj = null;
                break;
            }
            ++j;
        }
        if (obj != null) {
            obj.setRemoved(true);
        }
    }

    /**
     * Returns the first GameSprite with the id, skipping pickups, or null when there is none.
     */
    private GameSprite findSpriteById(int n) {
        Sprite[] layerSprites = map.getLayer().getSprites();
        for (int i = 0; i < layerSprites.length; ++i) {
            if (layerSprites[i] instanceof GameSprite && !(layerSprites[i] instanceof Pickup)) {
                GameSprite gameSprite;
                if ((gameSprite = (GameSprite) layerSprites[i]).getId() == n) {
                    return gameSprite;
                }
            }
        }
        return null;
    }

    public final void spawnItem(short id, short x, short y, MapSink mapSink, boolean value) {
        // A ConditionItem the player has no access to is collected at once instead of placed.
        // Other items go to mapSink, not to the layer.
        Item item;
        (item = ItemFactory.getInstance().createItem(id)).setActive(value);
        if (item instanceof ConditionItem && !player.hasAccess(item.getId())) {
            item.collect();
            return;
        }
        item.setPosition(x, y);
        item.setActive(value);
        mapSink.addItem(item);
    }

    public final void removeItemById(short id) {
        // Marks every item with the id, where removePickup marks only the first match.
        Sprite[] layerSprites = map.getLayer().getSprites();
        for (int i = 0; i < layerSprites.length; ++i) {
            if (layerSprites[i] instanceof Item && ((Item) layerSprites[i]).getId() == id) {
                layerSprites[i].setRemoved(true);
            }
        }
    }

    public static void useItemById(short id) {
        ItemFactory.getInstance().getTask(id).use();
    }

    public final void useOrEquip(short id) {
        // A key item is accepted as the main task, and any other item is accepted as an ordinary
        // task by id.
        if (ItemFactory.getInstance().getTask(id).isKeyItem()) {
            player.acceptMainTask(id);
        } else {
            player.acceptTask(id);
        }
    }

    public final void selectOrUse(short n) {
        // A key item submits the current main task; any other item submits the task with this id.
        if (ItemFactory.getInstance().getTask(n).isKeyItem()) {
            player.submitMainTask();
        } else {
            player.submitTask(n);
        }
    }

    public final void changeMap(int stage, int level, byte facing, int x, int y) {
        // Going black first keeps the reload hidden until the fade at the end.
        blackScreen = true;
        // Converts the foot position to the sprite position: y 300 with a height of 64 gives 268.
        int spriteY = y - player.getHeight() / 2;
        // Same stage and level only moves the player. The black screen is cleared at once unless
        // the overlay is hidden, in which case it stays black.
        if (stage == stageId) {
            if (level == stageLevel) {
                player.setFacing(facing);
                player.setPosition((short) x, (short) spriteY, (short) 0);
                map.refreshView();
                if (!overlayHidden) {
                    blackScreen = false;
                    return;
                }
                return;
            }
        }
        // The old boss belongs to the map being left, so its reference is dropped before the
        // switch.
        boss = null;

        stageId = (byte) stage;
        stageLevel = (byte) level;

        // enterStage reloads the map for the new stageId and stageLevel set just above.
        enterStage(facing, x, spriteY);
        map.refreshView();
        // 1000 ms of updates behind the black screen, then a fade-in, which is skipped while the
        // overlay is hidden so the screen stays black.
        runTimedLoop(1000);
        if (!overlayHidden) {
            startFadeOut((byte) 1);
        }
    }

    private void runTimedLoop(int n) {
        // Updates the world without drawing until the frame deltas add up to 1000. With 50 ms
        // frames that is 20 updates.
        paused = false;
        int n2 = 0;
        boolean b = true;
        while (b) {
            int n3 = beginFrame();
            if ((n2 += n3) >= 1000) {
                b = false;
            }
            updateWorld(n3);
            endFrame();
        }
        paused = true;
        Sound.mixer.flush();
        resetView();
    }

    // 游戏循环帧

    public final void runUntil(int duration) {
        // The last frame still advances even once the duration is reached. Example: 3000 ms with
        // 40 ms frames runs 75 frames.
        paused = false;
        int elapsed = 0;
        boolean waiting = true;
        while (waiting) {
            game.pollKeys();
            int dt = beginFrame();
            if ((elapsed += dt) >= duration) {
                waiting = false;
            }
            advanceFrame(dt);
            drawHud(dt);
            endFrame();
        }
        paused = true;
        Sound.mixer.flush();
        resetView();
    }

    public final void runTicks(int duration) {
        // Like runUntil, but it also handles shop keys and leaves paused and the view untouched.
        int elapsed = 0;
        boolean waiting = true;
        while (waiting) {
            game.pollKeys();
            int dt = beginFrame();
            if ((elapsed += dt) >= duration) {
                waiting = false;
            }
            handleShop();
            advanceFrame(dt);
            drawHud(dt);
            endFrame();
        }
    }

    public final void showDialog(BaseScreen parent, String text) {
        dialogBox.setText(text);
        // The world is frozen while the dialog shows: each frame only repaints parent as the
        // backdrop and ticks the box.
        paused = false;
        resetView();
        boolean waiting = true;
        while (waiting) {
            game.pollKeys();
            int dt = beginFrame();
            // A key or touch closes the dialog only when the box reports itself hidden; until then
            // input is ignored.
            if (GameCanvas.isKeyDown(262657) || isScreenTouched()) {
                if (dialogBox.isHidden()) {
                    waiting = false;
                    resetView();
                }
            }
            parent.paint(graphics);
            dialogBox.tick(dt);
            dialogBox.paint(graphics);
            endFrame();
        }
        Sound.mixer.flush();
        resetView();
        paused = true;
    }

    public final void showNotice(String text) {
        showDialog(this, text);
    }

    public final void adjustSprite(int id, int mode, int distance) {
        // An unknown id returns without running any frames.
        Sprite byId = findSpriteById(id);
        if (byId == null) return;
        if (mode == 3) {
            // Modes 3 and 4 move the sprite back or forward by distance, and other modes do nothing.
            moveSpriteTo(id, byId.getPosition() - distance);
        } else if (mode == 4) {
            moveSpriteTo(id, byId.getPosition() + distance);
        }
    }

    public final void moveSpriteTo(int id, int target) {
        GameSprite spr;
        // Runs full frames until the sprite reports it has reached target, and the frame on which
        // it reports this still advances.
        if ((spr = findSpriteById(id)) == null) return;
        paused = false;
        boolean moving = true;
        while (moving) {
            game.pollKeys();
            int dt = beginFrame();
            if (spr.reachedTarget(target)) {
                moving = false;
            }
            advanceFrame(dt);
            drawHud(dt);
            endFrame();
        }
        paused = true;
        Sound.mixer.flush();
        resetView();
    }

    public final void setSpriteState(int n, int state) {
        GameSprite sprite;
        if ((sprite = findSpriteById(n)) == null) return;
        // Sets the state, then runs frames until the sprite is back in IDLE. Passing IDLE itself
        // ends after one frame.
        paused = false;
        sprite.setState((byte) state);
        boolean waiting = true;
        while (waiting) {
            game.pollKeys();
            int dt = beginFrame();
            // Setting IDLE again here restarts that state on the sprite as the wait ends.
            if (sprite.getState() == GameSprite.IDLE) {
                sprite.setState(GameSprite.IDLE);
                waiting = false;
            }
            advanceFrame(dt);
            drawHud(dt);
            endFrame();
        }
        paused = true;
        Sound.mixer.flush();
        resetView();
    }

    public final void triggerSprite(int id) {
        GameSprite gs;
        if ((gs = findSpriteById(id)) == null) return;
        gs.triggerAction();
    }

    // 过场渐变

    public final void startFadeOut(byte type) {
        // Counts down from 10 with the columns in forward order. Each frame updates the world and
        // HUD first, then steps the fade and draws the squares on top.
        fadingOut = true;
        tickLimit = 10;
        fadeFrames = 0;
        fadeAccumulator = 0;
        fadeForward = true;
        blackScreen = false;
        fadingIn = false;
        fadeType = type;
        paused = false;
        boolean b = true;
        while (b) {
            int dt = beginFrame();
            advanceFrame(dt);
            drawHud(dt);
            // Type 1 ends when the counter passes below 0, after 11 steps from 10 to -1, so the
            // squares shrink from 18 pixels to nothing and uncover the view. Type 0 ends below
            // -10, after 21 steps.
            if (updateFade(dt)) {
                b = false;
            }
            drawFade(graphics);
            endFrame();
        }
        paused = true;
        Sound.mixer.flush();
        resetView();
    }

    public final void startFadeIn(byte type) {
        fadingIn = true;
        // Counts up from -18 with the columns mirrored, and when it passes 10 it leaves the screen
        // fully black.
        tickLimit = -18;
        fadeFrames = 18;
        fadeAccumulator = 0;
        // Starting fadeFrames at 18 means every column already counts as reached for the type 0
        // pattern.
        fadeForward = false;
        blackScreen = false;
        fadingOut = false;
        fadeType = type;
        paused = false;
        boolean b = true;
        while (b) {
            int dt = beginFrame();
            advanceFrame(dt);
            drawHud(dt);
            if (updateFade(dt)) {
                b = false;
            }
            drawFade(graphics);
            endFrame();
        }
        paused = true;
        Sound.mixer.flush();
        resetView();
    }

    private boolean updateFade(int dt) {
        // The accumulator is zeroed at each step, so with non-negative deltas every call advances
        // one step. The call returns true only on the step that ends the fade.
        boolean done = false;
        if (fadingOut) {
            fadeAccumulator += dt;
            if (fadeAccumulator >= 0) {
                fadeAccumulator = 0;
                --tickLimit;
                ++fadeFrames;
                if (fadeType == 0) {
                    if (tickLimit < -10) {
                        fadingOut = false;
                        done = true;
                    }
                } else if (tickLimit < 0) {
                    fadingOut = false;
                    done = true;
                }
            }
        }
        if (fadingIn) {
            fadeAccumulator += dt;
            if (fadeAccumulator >= 0) {
                fadeAccumulator = 0;
                // A fade-in sets blackScreen when it ends, so the view stays covered until
                // something clears it.
                ++tickLimit;
                ++fadeFrames;
                if (tickLimit > 10) {
                    fadingIn = false;
                    blackScreen = true;
                    done = true;
                }
            }
        }
        return done;
    }

    // 按 18x18 的方格绘制渐变遮罩
    private void drawFade(Graphics g) {
        // Covers the 360 by 360 screen with an 18 by 18 grid of 20-pixel cells, each holding one
        // black square centred in its cell.
        if (fadingOut || fadingIn) {
            g.setClip(0, 0, 360, 360);
            g.setColor(0);
            for (int cols = 0; cols < 18; ++cols) {
                for (int rows = 0; rows < 18; ++rows) {
                    // A size of 40 is twice the cell, so the square spills 10 pixels into each
                    // neighbour and fully covers the area. Type 0 columns not yet reached, and any
                    // fadeType other than 0 or 1, keep this size.
                    int size = 40;
                    // A backward fade mirrors the column order, so cols 0 gives col 17 and cols 17
                    // gives col 0.
                    int col = fadeForward ? cols : (17 - cols);
                    if (fadeType == 0) {
                        if (col < fadeFrames) {
                            // The shift binds after the addition, so this is (tickLimit + col) *
                            // 2. Example: tickLimit 9 with col 0 gives 18, and tickLimit -5 with
                            // col 10 gives 10. A result of zero or less fills nothing, which
                            // clears that column.
                            size = tickLimit + col << 1;
                        }
                    } else if (fadeType == 1) {
                        // Type 1 uses the same size in every cell: 2 * tickLimit.
                        size = tickLimit << 1;
                    }
                    // Centres the square: a size of 18 in cell 0 starts at pixel 1.
                    g.fillRect(cols * 20 + (20 - size) / 2, rows * 20 + (20 - size) / 2, size, size);
                }
            }
        }
        // Drawn after the squares so a finished fade-in leaves the screen solid black.
        if (blackScreen) {
            g.setClip(0, 0, 360, 360);
            g.setColor(0);
            g.fillRect(0, 0, 360, 360);
        }
    }

    public final void setHintTimer(int n) {
        hintTimer = n;
    }

    public final int getHintTimer() {
        return hintTimer;
    }

    public final void enableCameraFollow() {
        cameraFollow = true;
    }

    public final void disableCameraFollow() {
        cameraFollow = false;
    }

    public final boolean isCameraFollow() {
        return cameraFollow;
    }

    private void panMap(int n, int y) {
        // Scrolls horizontally to x, with vertical scroll held at 0.
        map.scrollTo((short) n, (short) 0);
    }

    public final void spawnCursor(int x) {
        panMap(x, 0);
        // Centres the 100-wide invisible effect on x: x 500 gives a left edge of 450.
        int left = x - 100 / 2;
        (cursor = new Effect((byte) 0, false, (short) left, (short) 0, (short) 0, (short) 100, (short) 1000, (short) 0)).setSlot((short) -1);
        cursor.setVisible(false);
        map.getLayer().addSprite(cursor);
    }

    public final void clearCameraTarget() {
        // Scrolls back to 0, removes the cursor if present, and marks the boss removed and forgets
        // it.
        panMap(0, 0);
        if (cursor != null) {
            map.getLayer().removeSprite(cursor);
            cursor = null;
        }
        if (boss != null) {
            boss.setRemoved(true);
            boss = null;
        }
    }

    public final void spawnBoss(short id, byte facing, short x, short y, short width, short height) {
        // The cast requires the spawned actor to be a Boss. spawnEnemy has already set boss, and
        // this assigns it again.
        boss = (Boss) spawnEnemy(id, facing, x, y, width, height);
    }

    public final void removeBoss(short n) {
        removeEnemy(n);
    }

    public final void setMapVisible(boolean bl) {
        mapVisible = bl;
    }

    public final boolean isMapVisible() {
        return mapVisible;
    }

    // 确认对话框

    public final boolean confirm(BaseScreen parent, String msg) {
        // Blocks until the left soft key or yes area, or the right soft key or no area, is used.
        // Each frame repaints parent and draws the title bar, buttons and wrapped message over it.
        boolean confirmed = false;
        boolean waiting = true;
        paused = false;
        resetView();
        while (waiting) {
            beginFrame();
            game.pollKeys();
            int leftSoftKey = 1;
            // The left soft key or a touch on the left button means yes, and the right soft key or
            // the right button means no. The loop blocks until one is given.
            if (GameCanvas.isKeyDown(leftSoftKey) || isTouchIn(124, 172, 40, 20)) {
                confirmed = true;
                waiting = false;
            } else {
                int rightSoftKey = 2;
                if (GameCanvas.isKeyDown(rightSoftKey) || isTouchIn(204, 172, 40, 20)) {
                    confirmed = false;
                    waiting = false;
                }
            }
            parent.paint(graphics);
            UiPanels.drawTitleBar(graphics, 120, 90, 120);
            UiPanels.drawColorButtons(graphics, 124, 192, 112, UiPanels.colorButtons);
            graphics.setColor(16777215);
            GameCanvas.drawWrappedText(graphics, msg, 123, 100, 114, Metrics.lineHeight, 1, true);
            endFrame();
        }
        paused = true;
        resetView();
        return confirmed;
    }

    public final boolean askConfirm(String s) {
        return confirm(this, s);
    }

    public final void saveGame() {
        // With no save the plain prompt is shown, and an existing save gets the warning that it
        // will be overwritten. Both paths save to slot 0.
        if (Storage.isEmpty()) {
            if (confirm(this, "是否存档？")) {
                Storage.save(0);
                showDialog(this, "存储成功！");
            }
        } else if (confirm(this, "是否存档，将覆盖原有存档？")) {
            Storage.save(0);
            showDialog(this, "存储成功！");
        }
    }

    public final void collectPickups() {
        // Reads the sprite count again on every pass, so changes to the layer made by collect are
        // seen. Every pickup found on the layer is collected.
        int n = 0;
        do {
            if (n >= map.getLayer().getSprites().length) {
                break;
            }
            if (map.getLayer().getSprite(n) instanceof Pickup) {
                Pickup pickup;
                (pickup = (Pickup) map.getLayer().getSprite(n)).collect();
            }
            ++n;
        } while (true);
    }

    public static boolean hasFlag(short flag) {
        return SaveManager.isSet(flag);
    }

    public final void hideOverlay() {
        overlayHidden = true;
        hud.removeSprites();
    }

    public final void showOverlay() {
        overlayHidden = false;
        showStatusPanel();
    }

    private void initGameUi() {
        // A 240 by 320 animated layer built from "/GameUIRes/2.sprite" and its image. A missing
        // image is ignored and null is passed to the frame loader. Animation 0 loops, and
        // drawWorld shows it only on stage 1.
        uiOverlay = new SpriteLayer((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 240, (short) 320, (short) 0);
        Image image = null;
        try {
            image = Image.createImage("/GameUIRes/2.png");
        } catch (IOException ex) {
        }
        SpriteFrames frames = SpriteFrames.load("/GameUIRes/2.sprite", image);
        uiOverlay.setFrames(frames);
        uiOverlay.play(0, true);
    }

    public final void clearSprites() {
        // Every GameSprite still alive (not GONE, HP above 0) is set to IDLE and unshielded, and
        // the player is included since it sits on the same layer.
        Sprite[] layerSprites = map.getLayer().getSprites();
        for (int i = 0; i < layerSprites.length; ++i) {
            if (layerSprites[i] instanceof GameSprite) {
                GameSprite gs;
                if ((gs = (GameSprite) layerSprites[i]).getState() != GameSprite.GONE && gs.getHp() > 0L) {
                    gs.setState(GameSprite.IDLE);
                    gs.shielded = false;
                }
            }
        }
    }

    // 输入和音乐

    public final void disableInput() {
        game.inputEnabled = false;
    }

    public final void enableInput() {
        game.inputEnabled = true;
    }

    // 把脚本里的按键字符转换成按键码并模拟按下
    public final void sendKey(String arg) {
        GameCanvas canvas = game;
        // arg must be non-empty, since only its first character is read. Digits, '#' and '*' map
        // to their own character codes, and the letters map to fixed negative codes.
        char ch = arg.charAt(0);
        int code = 0;
        switch (ch) {
            case '#':
                code = 35;
                break;
            case '*':
                code = 42;
                break;
            case '0':
                code = 48;
                break;
            case '1':
                code = 49;
                break;
            case '2':
                code = 50;
                break;
            case '3':
                code = 51;
                break;
            case '4':
                code = 52;
                break;
            case '5':
                code = 53;
                break;
            case '6':
                code = 54;
                break;
            case '7':
                code = 55;
                break;
            case '8':
                code = 56;
                break;
            case '9':
                code = 57;
                break;
            case 'D':
                code = -2;
                break;
            case 'F':
                code = -5;
                break;
            case 'L':
                code = -3;
                break;
            case 'R':
                code = -4;
                break;
            case 'U':
                code = -1;
                break;
            case 'l':
                code = -6;
                break;
            case 'r':
                code = -7;
                break;
            default:
                break;
        }
        // A character outside the table leaves code 0, and that code is still sent.
        canvas.pressKey(code);
    }

    public final void updateMusic() {
        int track;
        // Stage 0 plays track 1, stages 1 and 2 play track 2, and all other stages play track 3.
        if (stageId == 0) {
            track = 1;
        } else {
            if (stageId != 1) {
                if (stageId != 2) {
                    track = 3;
                } else {
                    track = 2;
                }
            } else {
                track = 2;
            }
        }
        // With music on, the current track is stopped before the new one starts looping; with
        // music off nothing changes.
        if (Settings.musicOn) {
            Settings.stop();
            Settings.play(track, true);
        }
    }

    public final void stopGame() {
        running = false;
    }

    public final boolean isEnemyInRange() {
        Sprite[] sprites;
        // Returns true on the first enemy that is not GONE, passes collides for its box, and
        // overlaps the zone around the player.
        int n = (sprites = map.getLayer().getSprites()).length;
        for (int i = 0; i < n; ++i) {
            if (sprites[i] instanceof Enemy) {
                Enemy enemy;
                // The enemy's box starts half its width left of getLeft and half its height above
                // getTop.
                if ((enemy = (Enemy) sprites[i]).getState() != GameSprite.GONE && collides(enemy.getLeft() - enemy.getWidth() / 2, enemy.getTop() - enemy.getHeight() / 2, enemy.getWidth(), enemy.getHeight())) {
                    // The player zone is four widths wide and two heights tall, centred on the
                    // player. Example: x 100, y 200, width 32 and height 64 give x 36 to 164 and y
                    // 136 to 264.
                    if (FightScreen.overlaps(player.getX() - (player.getWidth() << 1), player.getY() - player.getHeight(), player.getWidth() << 2, player.getHeight() << 1, enemy.getX(), enemy.getY(), enemy.getWidth(), enemy.getHeight())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
