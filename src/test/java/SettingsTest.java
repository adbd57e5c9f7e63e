/*
 * Turns hints off and fast animations on in the settings screen, then checks that leaving it
 * writes the new flags to GameEngine.optionFlags and to record 2 of the store, and that a fresh
 * start reads them back.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

class SettingsTest {
  @Test
  void leavingStoresTheFlagsAndTheNextStartReadsThemBack() throws Exception {
    MicroEmu.start(null);
    MicroEmu.key(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(113);
    MicroEmu.keyWhenReady('2');
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(114);
    assertEquals(5, MenuPainter.items[0].params[2] & 7, "hints and sound are on");
    MicroEmu.key(MicroEmu.SELECT);                     // hints off
    MicroEmu.key(MicroEmu.DOWN);
    MicroEmu.key(MicroEmu.SELECT);                     // fast animations on
    MicroEmu.key(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(113);
    // Sound is bit 4 and hints bit 1, so 5 (101) drops hints and gains fast animations as bit 2,
    // giving 6 (110).
    assertEquals(6, GameEngine.optionFlags & 7);
    RecordStore store = RecordStore.openRecordStore(Effects.STORE, false);
    assertEquals(6, store.getRecord(2)[0] & 7);

    Class<?> engine = MicroEmu.restarted().loadClass("GameEngine");
    Class<?> app = engine.getClassLoader().loadClass("App");
    app.getMethod("startApp").invoke(app.getConstructor().newInstance());
    java.lang.reflect.Field flags = engine.getDeclaredField("optionFlags");
    flags.setAccessible(true);
    assertEquals(6, flags.getInt(null) & 7);
  }
}
