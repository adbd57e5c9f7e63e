/*
 * Starts the app with no server address and checks what the boot loaded: the op the script gives
 * the chooser, the sine table, the wheel order and the HUD images.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BootTest {
  @Test
  void theWorkerLoadsTheScriptAndTheFirstScreenArrives() throws Exception {
    MicroEmu.start(null);
    assertEquals(-34, GameEngine.currentOp, "the chooser's op comes from the script");
    assertEquals(127, MenuPainter.sinTable[0]);
    assertEquals(-127, MenuPainter.sinTable[89]);
    // Marks each number that appears on the wheel, so any number missing from 0 to 36 fails the
    // loop below.
    boolean[] seen = new boolean[37];
    for (byte digit : WheelScreen.wheelDigits) seen[digit] = true;
    for (boolean s : seen) assertTrue(s, "the wheel holds each number once");
    assertNotNull(MenuPainter.hudImages[0], "the worker loaded the images");
  }
}
