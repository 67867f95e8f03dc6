package main;

import static main.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void anyKeyPlaysTheIntroThenTheRingMenuOpensHelp() {
        press('1');
        pause(2500);
        press(DOWN);
        pause(900);
        press(DOWN);
        pause(900);
        press(DOWN);
        pause(900);
        press(FIRE);
        waitFor("help", new Check() {
            public boolean ok() {
                return inLoop("game.screen3.HelpScreen.update");
            }
        });
        press(SOFT_RIGHT);
        waitFor("the title again", new Check() {
            public boolean ok() {
                return !inLoop("game.screen3.HelpScreen.update") && inLoop("game.screen3.TitleScreen.update");
            }
        });
    }
}
