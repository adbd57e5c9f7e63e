/*
 * Checks that ten digit keys on screen 61 are not enough, that '#' mixes them into
 * Network.randomBuffer, sets option bit 4096 and stores the buffer as record 3, and that a fresh
 * start of the app reads the bit back.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

class SeedTest {
  @Test
  void elevenKeysMakeTheSeedWhichIsStoredAndReadBack() throws Exception {
    MicroEmu.start(null);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(61);
    // A copy, so the comparison below still sees the old bytes even if the buffer is changed in
    // place.
    byte[] before = Network.randomBuffer.clone();
    for (int i = 0; i < 10; i++) MicroEmu.key('0' + i);
    assertEquals(61, GameEngine.currentScreen, "ten keys are not enough");
    MicroEmu.key('#');
    MicroEmu.reach(124);
    assertNotEquals(0, GameEngine.optionFlags & 4096);
    assertFalse(java.util.Arrays.equals(before, Network.randomBuffer), "the keys were mixed in");
    byte[] stored = RecordStore.openRecordStore(Effects.STORE, false).getRecord(3);
    assertArrayEquals(Network.randomBuffer, stored);

    Class<?> engine = MicroEmu.restarted().loadClass("GameEngine");
    Class<?> app = engine.getClassLoader().loadClass("App");
    app.getMethod("startApp").invoke(app.getConstructor().newInstance());
    java.lang.reflect.Field flags = engine.getDeclaredField("optionFlags");
    flags.setAccessible(true);
    assertNotEquals(0, flags.getInt(null) & 4096, "the next start goes straight to the login");
  }
}
