/*
 * Plays two spins. The first has 100 on black and 100 on the second dozen, and its history row and
 * balance are checked against roulette payouts. The second has 100 on the drawn number alone, with
 * the draw forced to repeat.
 */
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
    // The first spin may lose, so either screen 6 or screen 8 ends the wait; the rigged second
    // spin waits for 6 alone.
    MicroEmu.waitFor("the result", () -> (GameEngine.currentScreen == 6 || GameEngine.currentScreen == 8) && !GameEngine.inTransition);
    // Black pays twice its stake and a dozen three times: for 15, which is black and lies in 13 to
    // 24, win is 200 + 300 = 500 and the balance is 200000 - 200 + 500 = 200300.
    int win = (number != 0 && !RED.contains(number) ? 2 * 100 : 0) + (number >= 13 && number <= 24 ? 3 * 100 : 0);
    assertArrayEquals(new int[] {number, 200, win}, Roulette.history[0]);
    assertEquals(200000L - 200 + win, GameEngine.balance);

    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key(MicroEmu.SELECT);                     // new bets: the cursor is on the number drawn
    MicroEmu.reach(1);
    MicroEmu.key('2');                                 // 100 on that number alone
    while (MicroEmu.nextNumber() != number) Network.fillRandom(new byte[1]);
    long balance = GameEngine.balance;
    MicroEmu.key(MicroEmu.LEFT_SOFT);
    MicroEmu.reach(3);
    MicroEmu.waitFor("the result", () -> GameEngine.currentScreen == 6 && !GameEngine.inTransition);
    assertArrayEquals(new int[] {number, 100, 36 * 100}, Roulette.history[0], "a number pays 35 to 1");
    // The stake was taken when it was placed, before balance was read, so the win adds the full
    // 3600.
    assertEquals(balance + 3600, GameEngine.balance);
  }
}
