/*
 * Shows another Displayable and pauses the app, then checks that the idle tick counter stops. It
 * then calls startApp again and expects the ticks to advance and the game canvas to be current
 * once more.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

class PauseTest {
  @Test
  void hidingTheCanvasStopsTheLoopAndStartingAgainWakesIt() throws Exception {
    App app = MicroEmu.start(null);
    Display.getDisplay(app).setCurrent(new Form("another application"));
    app.pauseApp();
    // Gives the loop time to park before the counter is sampled.
    Thread.sleep(300);
    int ticks = GameEngine.idleTicks;
    Thread.sleep(500);
    assertEquals(ticks, GameEngine.idleTicks, "the loop is parked");
    app.startApp();
    MicroEmu.waitFor("the loop runs again", () -> GameEngine.idleTicks > ticks + 5);
    assertSame(GameScreen.instance, Display.getDisplay(app).getCurrent());
  }
}
