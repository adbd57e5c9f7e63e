/*
 * Opens the menu from the chooser with the right soft key and selects its first option, Help
 * (screen 106). The test checks the title and the first line loaded from the resource, then checks
 * that the text is taller than the view and that DOWN and UP page through it.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HelpTest {
  @Test
  void theHelpTextComesFromItsResourceAndScrolls() throws Exception {
    MicroEmu.start(null);
    MicroEmu.key(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(113);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(106);
    assertEquals("Help", MenuPainter.lines[0]);
    assertEquals("Place your chips on the board, then", MenuPainter.lines[1]);
    assertTrue(MenuPainter.contentHeight > MenuPainter.viewHeight);
    MicroEmu.key(MicroEmu.DOWN);
    // Paging down moves the text upward, which makes the offset negative.
    int down = MenuPainter.scrollOffset;
    assertTrue(down < 0, "down pages the text");
    MicroEmu.key(MicroEmu.UP);
    assertTrue(MenuPainter.scrollOffset > down, "up pages back");
  }
}
