/*
 * Sets bit 2 of the option flags, then stakes and spins. The test then expects to move from the
 * board straight to result screen 6 or 8, with the stake recorded in the history.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FastSpinTest {
  @Test
  void fastAnimationsSkipTheWheelAndTheBall() throws Exception {
    MicroEmu.startGame();
    GameEngine.optionFlags |= 2;
    MicroEmu.key('2');
    MicroEmu.key(MicroEmu.LEFT_SOFT);
    MicroEmu.waitFor("the result", () -> GameEngine.currentScreen != 1);
    assertTrue(GameEngine.currentScreen == 6 || GameEngine.currentScreen == 8, "screen " + GameEngine.currentScreen);
    assertNotEquals(0, Roulette.history[0][1]);
  }
}
