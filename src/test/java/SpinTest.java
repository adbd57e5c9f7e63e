import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SpinTest {
  static final java.util.Set<Integer> RED = java.util.Set.of(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36);

  @Test
  void theSpinDrawsANumberPaysByTheRulesAndKeepsTheRow() throws Exception {
    MicroEmu.startGame();
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.LEFT);
    MicroEmu.key('2');                                 // 100 on black
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key('2');                                 // 100 on the second dozen
    int number = MicroEmu.nextNumber();
    MicroEmu.key(MicroEmu.LEFT_SOFT);
    MicroEmu.reach(3);                                 // the wheel turns
    MicroEmu.reach(5);                                 // the ball drops
    MicroEmu.waitFor("the result", () -> (GameEngine.currentScreen == 6 || GameEngine.currentScreen == 8) && !GameEngine.screenReady);
    int win = (number != 0 && !RED.contains(number) ? 2 * 100 : 0) + (number >= 13 && number <= 24 ? 3 * 100 : 0);
    assertArrayEquals(new int[] {number, 200, win}, DialLock.history[0]);
    assertEquals(200000L - 200 + win, GameEngine.lastSaveTime);
  }
}
