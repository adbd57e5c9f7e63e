import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LocalScreensTest {
  @Test
  void explore() throws Exception {
    MicroEmu.start(null);
    MicroEmu.key(-7);                 // right soft: the menu 113
    MicroEmu.reach(113);
    System.out.println("113 lines " + java.util.Arrays.toString(MenuPainter.lines) + " count " + GameEngine.itemCount);
    MicroEmu.keyWhenReady(-5);        // Help
    MicroEmu.reach(106);
    System.out.println("106 lines " + MenuPainter.lines.length + " " + MenuPainter.lines[0] + " / " + MenuPainter.lines[1] + " content " + MenuPainter.contentHeight);
    MicroEmu.keyWhenReady(-2);
    Thread.sleep(300);
    System.out.println("scroll " + MenuPainter.scrollOffset);
    MicroEmu.keyWhenReady(-7);
    MicroEmu.reach(113);
    MicroEmu.keyWhenReady(-2);
    MicroEmu.keyWhenReady(-5);
    MicroEmu.reach(114);
    System.out.println("114 items " + MenuPainter.items.length + " sel " + GameEngine.selectedIndex + " flags " + GameEngine.optionFlags);
    MicroEmu.keyWhenReady(-2);
    MicroEmu.keyWhenReady(-5);
    System.out.println("114 bitmask " + MenuPainter.items[0].params[2] + " choice " + GameEngine.itemPacked);
    MicroEmu.keyWhenReady(-7);
    MicroEmu.reach(113);
    System.out.println("flags " + GameEngine.optionFlags);
    MicroEmu.keyWhenReady(-7);
    MicroEmu.reach(125);
    MicroEmu.keyWhenReady(-4);
    Thread.sleep(300);
    MicroEmu.keyWhenReady(-5);
    MicroEmu.waitFor("board", () -> GameEngine.currentScreen < 32 && !GameEngine.screenReady);
    System.out.println("board screen " + GameEngine.currentScreen + " lines " + java.util.Arrays.toString(MenuPainter.lines));
    MicroEmu.keyWhenReady(-5);
    MicroEmu.reach(1);
    System.out.println("on 1, balance " + GameEngine.lastSaveTime + " current " + DialLock.current);
    MicroEmu.key('5');
    Thread.sleep(300);
    System.out.println("on 1, balance " + GameEngine.lastSaveTime + " sum " + DialLock.values[0]);
    MicroEmu.keyWhenReady(-6);  // spin
    MicroEmu.waitFor("result", () -> GameEngine.currentScreen == 6 || GameEngine.currentScreen == 8);
    System.out.println("after spin " + GameEngine.currentScreen + " balance " + GameEngine.lastSaveTime + " history " + java.util.Arrays.toString(DialLock.history[0]));
  }
}
