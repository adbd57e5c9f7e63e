/*
 * Plays several rounds offline. After a result, the test rebets the same chips and is charged
 * again, then picks new bets, which leave the board empty. It then starts a new game, which
 * restores 200000, and stakes the whole balance on the colour that is bound to lose. That leads to
 * screen 8 and then to a fresh round by itself.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NextRoundTest {
  /**
   * The red numbers, used to find the colour opposite to the next draw.
   */
  static final java.util.Set<Integer> RED = java.util.Set.of(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36);

  static void spinToResult() throws Exception {
    MicroEmu.key(MicroEmu.LEFT_SOFT);
    // Screen 6 follows a round with balance left to stake, and screen 8 follows a round without
    // any.
    MicroEmu.waitFor("the result", () -> (GameEngine.currentScreen == 6 || GameEngine.currentScreen == 8) && !GameEngine.inTransition);
  }

  @Test
  void rebetNewBetsBrokeAndANewGame() throws Exception {
    MicroEmu.startGame();
    MicroEmu.key('2');
    spinToResult();
    assertEquals(6, GameEngine.currentScreen);
    long balance = GameEngine.balance;
    MicroEmu.key(MicroEmu.SELECT);                     // rebet: the same chips, charged again
    MicroEmu.reach(1);
    assertEquals(100, Roulette.values[0]);
    assertEquals(balance - 100, GameEngine.balance);
    spinToResult();
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key(MicroEmu.SELECT);                     // new bets
    MicroEmu.reach(1);
    assertEquals(0, Roulette.values[0]);

    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(110);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);           // New game
    MicroEmu.reach(105);
    assertEquals(200000L, GameEngine.balance);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(1);
    // Five steps left from the starting cursor reach position 88, the black bet.
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.LEFT);
    int number = MicroEmu.nextNumber();
    // Looks at the next draw without using it up. If the number is black, DOWN moves to red, so
    // the stake loses either way; a zero loses on black too, so the cursor stays.
    if (number != 0 && !RED.contains(number)) MicroEmu.key(MicroEmu.DOWN);   // red then
    MicroEmu.key('9');                                 // all on the colour that loses
    assertEquals(0L, GameEngine.balance);
    spinToResult();
    assertEquals(8, GameEngine.currentScreen, "nothing left to stake");
    MicroEmu.reach(1);                                 // a new round follows by itself
    assertEquals(0, Roulette.values[0]);
  }
}
