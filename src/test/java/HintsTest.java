/*
 * Starts a game for fun, in which hints screen 19 comes before the board. The test then starts a
 * new game from the menu (110), through screen 105, and expects the board (1) to follow with no
 * hints.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HintsTest {
  @Test
  void theHintsShowForTheFirstGameOnly() throws Exception {
    MicroEmu.start(null);
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(19);
    assertEquals("How to play", MenuPainter.lines[0]);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(1);
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(110);
    assertEquals("New game", MenuPainter.lines[1], "offline the first option starts a new game");
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(105);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(1);                                 // no hints this time
  }
}
