/*
 * Covers the login form: the user name prefilled from the JAD, key movement around a blocked
 * label, cancelling and confirming the TextBox, and the login request sent to the server. It ends
 * with the online game, an empty history and the user name saved in the record store.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

class LoginTest {
  @Test
  void aRightNameAndPasswordLogInAndStartTheOnlineGame() throws Exception {
    GameServer server = MicroEmu.server();
    MicroEmu.startLogin(MicroEmu.url(server));
    assertEquals("demo", MenuPainter.items[1].value, "the user field comes from the JAD's U");
    assertEquals(2, GameEngine.selectedIndex, "on the password field");
    MicroEmu.key(MicroEmu.DOWN);
    // With the password still empty, the login label at index 3 is skipped, so DOWN from 2 wraps
    // to 0.
    assertEquals(0, GameEngine.selectedIndex, "the login label is out of reach while a field is empty");
    // Two steps up from 0 pass index 2 and reach the user field at 1.
    MicroEmu.key(MicroEmu.UP);
    MicroEmu.key(MicroEmu.UP);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);            // "<" drops what was typed
    Display display = Display.getDisplay(App.instance);
    MicroEmu.waitFor("the TextBox", () -> display.getCurrent() instanceof TextBox);
    ((TextBox) display.getCurrent()).setString("nobody");
    // A CANCEL command drops the text typed into the box, so the field keeps "demo".
    GameScreen.instance.commandAction(new Command("<", Command.CANCEL, 2), display.getCurrent());
    int ticks = GameEngine.idleTicks;
    // Waits a few loop passes so that the form is back before the field is read.
    MicroEmu.waitFor("the form", () -> GameEngine.idleTicks > ticks + 2);
    assertEquals("demo", MenuPainter.items[1].value);
    MicroEmu.key(MicroEmu.DOWN);
    MicroEmu.type("secret");
    assertNotEquals(0, MenuPainter.items[2].params[6], "a password field");
    MicroEmu.key(MicroEmu.DOWN);
    assertEquals(3, GameEngine.selectedIndex);
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.waitFor("the online game", () -> GameEngine.currentScreen == 19 && !GameEngine.inTransition);
    // The first request carries tag 65536 and number 0, with the name and password in fields
    // 786433 and 786434.
    TlvEntry sent = server.received.get(0);
    assertEquals(65536, sent.tag);
    assertEquals(0L, sent.number);
    assertEquals("demo", sent.find(786433).value);
    assertEquals("secret", sent.find(786434).value);
    assertEquals(1, Network.state & 1);
    assertTrue(GameEngine.loggedIn);
    assertNull(Roulette.history[0], "the online history starts empty");
    // The user name is saved as record 1 of the store.
    assertEquals("demo", new String(RecordStore.openRecordStore(Effects.STORE, false).getRecord(1)));
    server.http.stop(0);
  }
}
