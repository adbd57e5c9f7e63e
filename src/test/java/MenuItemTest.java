import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Keys on the form items that the server's forms and the settings are built from. */
class MenuItemTest {
  @BeforeAll
  static void emulator() throws Exception {
    MicroEmu.init(null);
    MenuPainter.hudImages = new javax.microedition.lcdui.Image[46];   // no soft-key art
  }

  @Test
  void upAndDownSkipABlockedLabelAndMoveInAListWithNoTitle() {
    TlvEntry form = new TlvEntry(131168, MenuItem.LABEL, null);  // a label that waits for the text box
    form.appendLong(131168, MenuItem.TEXTBOX | 1 << 8);  // an empty text box
    form.appendValue(786530, "");
    form.appendLong(131168, MenuItem.CHOICEMULTI | 1 << 8);  // a list with no title
    form.appendValue(1835104, new String[] {"a", "b", "c"});
    MenuItem.readItems(form);
    GameEngine.selectedIndex = 1;
    MenuPainter.items[1].handleKey(0);
    assertEquals(2, GameEngine.selectedIndex, "up from the text box passes over the label to the last item");
    GameEngine.itemPacked = 0;
    MenuPainter.items[2].handleKey(1);
    assertEquals(1, GameEngine.itemPacked);
  }

  @Test
  void aSingleChoiceKeepsItsTitleAndPicksOneOption() {
    MenuItem choice = MenuItem.createChoice(-1, "Table", new String[] {"a", "b", "c"}, false, 0);
    assertEquals("Table", choice.lines[0][0]);
    GameEngine.itemPacked = 2;
    GameEngine.keysHeld[6] = true;                      // select
    choice.handleKey(Integer.MIN_VALUE);
    GameEngine.keysHeld[6] = false;
    assertEquals(2, choice.params[2]);
  }
}
