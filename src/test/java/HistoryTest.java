/*
 * Spins once with a 100 stake and opens the history table from the menu. The newest spin is in
 * history row 0.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HistoryTest {
  @Test
  void theTableHasThreeColumnsAndARowForEachSpin() throws Exception {
    MicroEmu.startGame();
    MicroEmu.key('2');                                 // 100 on the cursor's position
    MicroEmu.key(MicroEmu.LEFT_SOFT);                  // spin
    MicroEmu.waitFor("the result", () -> GameEngine.currentScreen == 6 && !GameEngine.inTransition);
    assertEquals(100, Roulette.history[0][1]);
    MicroEmu.key(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(110);
    // A digit key picks the menu option by its number, here the third.
    MicroEmu.keyWhenReady('3');
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(111);
    assertArrayEquals(new String[] {"No.", "Stake", "Win"}, MenuPainter.lines);
    assertEquals(3, GameEngine.itemCount);
    // The value 41 is 2 plus 3 columns times 13 rows.
    assertEquals(2 + 3 * 13, GameEngine.itemPacked, "13 rows: the newest spin and the history before it");
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(110);
  }
}
