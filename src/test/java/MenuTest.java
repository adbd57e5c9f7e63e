/*
 * Opens the menu (113) from the chooser and checks that UP and DOWN move the selection and that a
 * digit key jumps to an option. SELECT opens Help, and the third option quits. The test ends on
 * screen 127 once the MIDlet context is gone.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class MenuTest {
  @Test
  void keysMoveTheSelectionSelectOpensTheTargetAndExitCloses() throws Exception {
    App app = MicroEmu.start(null);
    MicroEmu.key(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(113);
    assertEquals(3, GameEngine.itemCount, "the last option stays hidden");
    MicroEmu.keyWhenReady(MicroEmu.DOWN);
    assertEquals(1, GameEngine.selectedIndex);
    // Two steps up from index 1 go past 0 to 2, the last visible option.
    MicroEmu.key(MicroEmu.UP);
    MicroEmu.key(MicroEmu.UP);
    assertEquals(2, GameEngine.selectedIndex, "the selection wraps");
    MicroEmu.key('1');
    assertEquals(0, GameEngine.selectedIndex);
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(106);                               // Help
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(113);
    MicroEmu.keyWhenReady('3');
    MicroEmu.key(MicroEmu.SELECT);                     // Exit
    MicroEmu.waitFor("quit", () -> GameEngine.currentScreen == 127);
    // A null context shows the app was destroyed.
    MicroEmu.waitFor("notifyDestroyed", () -> MIDletBridge.getMIDletContext(app) == null);
  }
}
