/*
 * Dispatches script commands to game actions. The engine calls execute with a command id and a
 * method id, and the switch maps each method id to a call on the game screen, the player, its bag
 * or the item factory, writing boolean answers back as 1 or 0 through setResult. Only one command
 * id runs at a time; pushCommand parks it on a small stack and pauses it, and popCommand later
 * resumes and advances the parked one. The constructor registers this object with the engine, and
 * release drops the references, after which execute, pushCommand and popCommand can no longer be
 * used.
 */
package game.screen2;

import game.factory.ItemFactory;
import game.script.ScriptEngine;
import engine.lib.core.base.script.ScriptHandler;

public final class ScriptRunner extends ScriptHandler {

    private GameScreen game;
    /**
     * Id of the command currently allowed to run, or -1 when none is; execute sets it, and case
     * 14, pushCommand and popCommand clear it.
     */
    private int pendingCommand;
    // Command ids parked by pushCommand and resumed by popCommand.
    private int[] stack;
    /**
     * Number of occupied stack slots; pushCommand writes at this index and popCommand reads the
     * slot just below it.
     */
    private int stackTop;

    public ScriptRunner(ScriptEngine host, GameScreen game) {
        super(host);
        host.setHandler(this);
        pendingCommand = -1;
        stack = new int[5];
        // Every slot starts at -1 so that popCommand's non-negative check rejects a slot that
        // never held a command id.
        for (int i = 0; i < stack.length; i++) {
            stack[i] = -1;
        }
        stackTop = 0;
        this.game = game;
    }

    public final void release() {
        // pendingCommand and stackTop keep their values; only the references are dropped.
        script = null;
        game = null;
        stack = null;
    }

    public final void execute(int commandId, int methodId) {
        // Once a command is pending, a call with any other id is ignored entirely: with pending 3,
        // execute(5, 1) does nothing, while execute(3, 1) runs again. Any id is accepted while
        // pending is negative.
        if (pendingCommand < 0 || commandId == pendingCommand) {
            pendingCommand = commandId;

            switch (methodId) {
                case 0:
                    game.slidePlayer((short) script.getIntArg(0), (short) script.getIntArg(1), (byte) script.getIntArg(2), (byte) script.getIntArg(3));
                    break;

                case 1:
                    if (script.getIntArg(0) == 0) {
                        game.showToast(script.getStringArg(1), true);
                    } else {
                        game.showNotice(script.getStringArg(1));
                    }
                    break;

                case 2: {
                    NoticeDialog sayScene = game.noticeDialog;
                    String speaker = script.getStringArg(0);
                    String text = script.getStringArg(1);
                    sayScene.messageBox.resetPage();
                    sayScene.messageBox.show(speaker, text);
                    // game.paused is false for as long as sayScene.update runs, and is set back to
                    // true once it returns.
                    game.paused = false;
                    sayScene.update();
                    game.paused = true;
                }
                break;

                case 3: {
                    int result = game.getChoiceMenu().showFiveOptions(script.getStringArg(0), script.getStringArg(1), script.getStringArg(2), script.getStringArg(3), script.getStringArg(4));
                    // The menu's int return value is passed to setResult unchanged.
                    script.setResult(result);
                }
                break;

                case 4:
                    game.startShakeTimed(script.getIntArg(0), script.getIntArg(1), script.getIntArg(2));
                    break;

                case 5:
                    game.getMap().followPlayer();
                    break;

                case 6: {
                    // addItem's boolean outcome is stored as 1 for true and 0 for false, the same
                    // encoding that every boolean-valued case here uses.
                    int result = game.getPlayer().addItem(ItemFactory.getInstance().getItem((short) script.getIntArg(0)), (short) script.getIntArg(1)) ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 7:
                    game.getPlayer().getBag().remove(ItemFactory.getInstance().getItem((short) script.getIntArg(0)), (short) script.getIntArg(1));
                    break;

                case 8:
                    game.startFlash(script.getIntArg(0), script.getIntArg(1), 0xffffff, 0);
                    break;

                case 9:
                    game.getFightMenu().enter();
                    break;

                case 10:
                    game.startFadeIn((byte) script.getIntArg(0));
                    break;

                case 11:
                    game.startFadeOut((byte) script.getIntArg(0));
                    break;

                case 12:
                    game.spawnPickup((short) script.getIntArg(0), (byte) script.getIntArg(1), (short) script.getIntArg(2), (short) script.getIntArg(3), (short) script.getIntArg(4), (short) script.getIntArg(5));
                    break;

                case 13:
                    game.removePickup((short) script.getIntArg(0));
                    break;

                case 14:
                    // pendingCommand was just set to commandId, so for any non-negative id this
                    // pauses the calling command itself and frees the slot for other commands.
                    if (pendingCommand >= 0) {
                        script.pause(pendingCommand);
                        pendingCommand = -1;
                    }
                    break;

                case 15:
                    // setCaption runs ProgressScene's frame loop, so this case returns only after
                    // the caption's page reports done.
                    game.progressScene.setCaption(script.getStringArg(0));
                    break;

                case 16:
                    break;

                case 17:
                    game.gameOver.update();
                    break;

                case 18:
                    game.useItemDefault();
                    break;

                case 19:
                    game.openShop((byte) script.getIntArg(0));
                    break;

                case 20:
                    game.useItemLeft();
                    break;

                case 21: {
                    int result = game.checkBagState();
                    script.setResult(result);
                }
                break;

                case 22:
                    game.useItemRight();
                    break;

                case 23: {
                    int result = game.checkWeaponState();
                    script.setResult(result);
                }
                break;

                case 24:
                    game.useSkill();
                    break;

                case 25:
                    game.getPlayer().addMoney(script.getIntArg(0));
                    break;

                case 26:
                    game.getPlayer().spendMoney(script.getIntArg(0));
                    break;

                case 27: {
                    int result = game.getPlayer().getBag().addWeapon(ItemFactory.getInstance().getWeapon((short) script.getIntArg(0))) ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 28:
                    break;

                case 29:
                    game.getPlayer().addExp(script.getIntArg(0));
                    break;

                case 30:
                    game.spawnEnemy((short) script.getIntArg(0), (byte) script.getIntArg(1), (short) script.getIntArg(2), (short) script.getIntArg(3), (short) script.getIntArg(4), (short) script.getIntArg(5));
                    break;

                case 31:
                    GameScreen.useItemById((short) script.getIntArg(0));
                    break;

                case 32:
                    game.useOrEquip((short) script.getIntArg(0));
                    break;

                case 33:
                    game.selectOrUse((short) script.getIntArg(0));
                    break;

                case 34:
                    game.changeMap((byte) script.getIntArg(0), (byte) script.getIntArg(1), (byte) script.getIntArg(2), (short) script.getIntArg(3), (short) script.getIntArg(4));
                    break;

                case 35:
                    game.runUntil(script.getIntArg(0));
                    break;

                case 36:
                    game.removeEnemy((short) script.getIntArg(0));
                    break;

                case 37:
                    game.moveSpriteTo((short) script.getIntArg(0), script.getIntArg(1));
                    break;

                case 38:
                    game.adjustSprite((short) script.getIntArg(0), (short) script.getIntArg(1), (short) script.getIntArg(2));
                    break;

                case 39:
                    game.setSpriteState((short) script.getIntArg(0), (short) script.getIntArg(1));
                    break;

                case 40:
                    game.triggerSprite((short) script.getIntArg(0));
                    break;

                case 41:
                    // The layer comes from the GameScreen singleton's map rather than from the
                    // game field.
                    game.spawnItem((short) script.getIntArg(0), (short) script.getIntArg(1), (short) script.getIntArg(2), GameScreen.getInstance().getMap().getLayer(), false);
                    break;

                case 42:
                    game.removeItemById((short) script.getIntArg(0));
                    break;

                case 43: {
                    byte result = game.getPlayer().getLevel();
                    script.setResult(result);
                }
                break;

                case 44: {
                    int result = game.getPlayer().hasAcceptedTask((short) script.getIntArg(0)) ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 45: {
                    // Gives 1 when the task's state is 2 or 3, while case 46 accepts only state 3;
                    // getTask is looked up twice with the same id.
                    int result = (ItemFactory.getInstance().getTask((short) script.getIntArg(0)).getState() == 2
                            || ItemFactory.getInstance().getTask((short) script.getIntArg(0)).getState() == 3) ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 46: {
                    int result = ItemFactory.getInstance().getTask((short) script.getIntArg(0)).getState() == 3 ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 47:
                    ItemFactory.getInstance().getTask((short) script.getIntArg(0)).showAwardTips();
                    break;

                case 48:
                    game.spawnBoss((short) script.getIntArg(0), (byte) script.getIntArg(1), (short) script.getIntArg(2), (short) script.getIntArg(3), (short) script.getIntArg(4), (short) script.getIntArg(5));
                    break;

                case 49:
                    game.removeBoss((short) script.getIntArg(0));
                    break;

                case 50:
                    game.spawnCursor((short) script.getIntArg(0));
                    break;

                case 51:
                    game.clearCameraTarget();
                    break;

                case 52:
                    game.runTicks(script.getIntArg(0));
                    break;

                case 53:
                    game.saveGame();
                    break;

                case 54: {
                    int result = game.askConfirm(script.getStringArg(0)) ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 55: {
                    int result = GameScreen.hasFlag((short) script.getIntArg(0)) ? 1 : 0;
                    script.setResult(result);
                }
                break;

                case 56:
                    game.hideOverlay();
                    break;

                case 57:
                    game.showOverlay();
                    break;

                case 58:
                    ItemFactory.getInstance().getTask((short) script.getIntArg(0)).addAimNum();
                    break;

                case 59:
                    game.getPlayer().setLevel((byte) script.getIntArg(0));
                    break;

                case 60:
                    game.disableInput();
                    break;

                case 61:
                    game.enableInput();
                    break;

                case 62:
                    game.sendKey(script.getStringArg(0));
                    break;

                case 63:
                    break;

                case 64:
                    game.stopGame();
                    break;

                case 65:
                    game.getPlayer().addSkillPoint(script.getIntArg(0));
                    break;

                default:
                    break;
            }
        }
    }

    public final void popCommand() {
        // Resuming needs a pending command, a non-empty stack and a non-negative id on top. Trace:
        // execute(7, …) sets pending to 7; pushCommand stores 7 in slot 0, pauses it and clears
        // pending; execute(9, …) sets pending to 9; popCommand then resumes 7, advances it by 1,
        // clears pending and leaves the stack empty.
        if (pendingCommand >= 0 && stackTop > 0 && stack[stackTop - 1] >= 0) {
            script.resume(stack[stackTop - 1]);
            script.advance(stack[stackTop - 1], 1);
            pendingCommand = -1;
            stackTop--;
        }
    }

    public final void pushCommand() {
        if (pendingCommand >= 0) {
            // The stack has five slots; a sixth push with no pop in between indexes past the array
            // and throws ArrayIndexOutOfBoundsException.
            stack[stackTop] = pendingCommand;
            script.pause(pendingCommand);
            pendingCommand = -1;
            stackTop++;
        }
    }

    static {
        // Installs 66 command names into a static ScriptHandler field, shared by every handler,
        // when this class is first initialized; the count equals the switch cases 0 to 65 in
        // execute.
        ScriptHandler.commandNames = new String[]{
            "moveCamara", "msgBox", "say", "choose", "screenShock", "CamaraFollowPlayer",
            "addItem", "deleteItem", "screenSplash", "callGameMemu", "screenFadeIn", "screenFadeOut",
            "addNpc", "delNpc", "sleep", "drama", "println", "gameOver",
            "openNpcShop", "openShop", "openNpcAcceptTask", "isHaveAcceptTask", "openNpcSubmitTask", "isHaveSubmitTask",
            "openMosaic", "addMoney", "deleteMoney", "addWeapons", "deleteWeapons", "addExp",
            "addCharacter", "openTask", "acceptTask", "submitTask", "jumpMap", "wait",
            "delCharacter", "charaterMoveX", "charaterMoveXDis", "charaterPlayAction", "charaterRefresh",
            "addItemObject", "deleteItemObject", "getPlayerLevel", "isAcceptTask", "isCompleteTask",
            "isSubmitTask", "taskAwardTips", "addBoss", "delBoss", "addBlock", "delBlock",
            "waitCanMove", "saveRecord", "confirm", "isTriggerEnvet", "toStoryMode", "outStoryMode",
            "addTaskAimNum", "setPlayerLevel", "unControl", "inControl", "inputKey",
            "toFightTeach", "toMainMenu", "addSkillPoint",
        };
    }
}
