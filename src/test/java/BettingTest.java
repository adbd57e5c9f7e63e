/*
 * Drives the roulette board through key presses and checks the cursor, the chosen chip, the stakes
 * and the balance after each step. The board is reached once for the whole class, so every test
 * shares the same game state. Each test clears what it staked and puts the cursor back, so the
 * next test finds the state it expects.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The board (1): each test starts and ends with no stakes and the full balance. */
class BettingTest {
  /**
   * Runs once before all tests, so the board is not reached again between tests.
   */
  @BeforeAll
  static void board() throws Exception {
    MicroEmu.startGame();
  }

  @Test
  void arrowsMoveChipKeysPickAndStakesComeOffTheBalance() throws Exception {
    // The cursor starts on position 109, and RIGHT moves it one position up, to 110.
    assertEquals(109, Roulette.current);
    MicroEmu.key(MicroEmu.RIGHT);
    assertEquals(110, Roulette.current);
    MicroEmu.key(MicroEmu.LEFT);
    MicroEmu.key('6');
    assertEquals(1, Roulette.chipIndex);
    // A stake of 1000 takes 200000 down to 199000.
    MicroEmu.key('5');
    MicroEmu.key('2');
    assertEquals(199000L, GameEngine.balance);
    assertEquals(1000, Roulette.matchedValue);
    // Taking off a 100 chip leaves 900 on the position and puts the balance back to 199100.
    MicroEmu.key('4');
    MicroEmu.key('8');                                 // the removed chip is refunded
    assertEquals(199100L, GameEngine.balance);
    assertEquals(900, Roulette.values[0]);
    // Clearing the position refunds the remaining 900, which restores the full 200000.
    MicroEmu.key('0');
    assertEquals(200000L, GameEngine.balance);
    assertEquals(0, Roulette.values[0]);
  }

  @Test
  void nineStakesThePositionMaximumAndMoreShowsTheLimit() throws Exception {
    // 109 is a split (column 13, row 5): 2 x 30000 at most.
    assertEquals(60000, Roulette.maxValue);
    // Staking the maximum of 60000 takes 200000 down to 140000.
    MicroEmu.key('9');
    assertEquals(60000, Roulette.matchedValue);
    assertEquals(140000L, GameEngine.balance);
    // One more chip would go over the maximum, so screen 16 shows the limit.
    MicroEmu.key('2');
    MicroEmu.reach(16);
    assertTrue(String.join(" ", MenuPainter.lines).contains("60000"), "the message names the maximum");
    // Dismissing the message returns to the board and leaves the stake at 60000.
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(1);
    assertEquals(60000, Roulette.matchedValue);
    MicroEmu.key('0');
    assertEquals(200000L, GameEngine.balance);
  }

  @Test
  void aStakeOverTheBalanceShowsItsMessage() throws Exception {
    // Five steps left from 109 reach position 88.
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.LEFT);
    assertEquals(88, Roulette.current, "black");
    MicroEmu.key('9');                                 // the whole balance: even money takes 600000
    assertEquals(0L, GameEngine.balance);
    // With the balance at 0, the next stake on the neighbouring position cannot be paid, so screen
    // 17 opens.
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key('2');
    MicroEmu.reach(17);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(1);
    MicroEmu.key(MicroEmu.LEFT);
    MicroEmu.key('0');
    assertEquals(200000L, GameEngine.balance);
    // Puts the cursor back on 109 for the tests that follow.
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.RIGHT);
  }
}
