/*
 * Walks the chip bar (screen 2) from the board. It adds and removes chips, clears one position and
 * then all stakes, and finally spins. The balance is checked after each change.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChipBarTest {
  @Test
  void theBarAddsAndRemovesChipsClearsAndSpins() throws Exception {
    MicroEmu.startGame();
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(2);
    assertEquals(1, GameEngine.selectedIndex, "on the first chip, 100");
    // Adds 100, moves to the 500 chip and adds it, which leaves 200000 - 600 = 199400.
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key(MicroEmu.SELECT);
    assertEquals(199400L, GameEngine.balance);
    MicroEmu.key(MicroEmu.DOWN);                      // takes a 500 chip off
    assertEquals(199900L, GameEngine.balance);
    // Five steps right reach the item at offset 36, which clears the position and refunds the
    // remaining 100.
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.RIGHT);
    assertEquals(36, GameEngine.itemOffsets[GameEngine.selectedIndex]);
    MicroEmu.key(MicroEmu.SELECT);                     // clears the position, stays on the bar
    assertEquals(200000L, GameEngine.balance);
    assertEquals(2, GameEngine.currentScreen);
    // Returns to the board, stakes on two positions and reopens the bar.
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(1);
    MicroEmu.key('2');
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key('2');
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(2);
    // Eight steps right reach the item at offset 33, which clears every position with a refund and
    // returns to the board.
    for (int i = 0; i < 8; i++) MicroEmu.key(MicroEmu.RIGHT);
    assertEquals(33, GameEngine.itemOffsets[GameEngine.selectedIndex]);
    MicroEmu.key(MicroEmu.SELECT);                     // clears all with refund
    MicroEmu.reach(1);
    assertEquals(200000L, GameEngine.balance);
    MicroEmu.key('2');
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(2);
    // Eight steps left reach the item at offset 35, which starts the spin on screen 3.
    for (int i = 0; i < 8; i++) MicroEmu.key(MicroEmu.LEFT);
    assertEquals(35, GameEngine.itemOffsets[GameEngine.selectedIndex]);
    MicroEmu.key(MicroEmu.SELECT);                     // spin
    MicroEmu.reach(3);
  }
}
