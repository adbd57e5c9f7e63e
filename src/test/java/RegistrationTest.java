/*
 * Opens the server's registration form from the login form and cancels it. The test then registers
 * a name that is already in use, which the server refuses, and then a new name. It expects the
 * account to be created with password "pw" and the game to continue online.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegistrationTest {
  @Test
  void theServersFormCreatesTheAccountAndATakenNameIsRefused() throws Exception {
    GameServer server = MicroEmu.server();
    server.account("taken", "x");
    MicroEmu.startLogin(MicroEmu.url(server));
    // Two steps up from the password field reach index 0, "New account".
    MicroEmu.key(MicroEmu.UP);
    MicroEmu.key(MicroEmu.UP);
    assertEquals(0, GameEngine.selectedIndex);
    MicroEmu.key(MicroEmu.SELECT);                     // "New account"
    MicroEmu.reach(120);
    // The request that fetches the form has number 76.
    assertEquals(76L, server.received.get(0).number);
    assertEquals(3, MenuPainter.items.length, "name, password and the register label");
    // Cancelling leads to screen 118, and SELECT there returns to the login form.
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);        // cancel
    MicroEmu.reach(118);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(124);
    MicroEmu.keyWhenReady(MicroEmu.UP);
    MicroEmu.key(MicroEmu.UP);
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(120);
    register("taken");
    // The refusal may land on screen 76 or 77, so both count.
    MicroEmu.waitFor("the refusal", () -> GameEngine.currentScreen == 76 || GameEngine.currentScreen == 77);
    assertEquals("The name taken is taken.", MenuPainter.lines[2]);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);            // try again
    MicroEmu.reach(120);
    register("newcomer");
    MicroEmu.waitFor("the online game", () -> (GameEngine.currentScreen == 19 || GameEngine.currentScreen == 1) && !GameEngine.inTransition);
    assertEquals("pw", server.passwords.get("newcomer"));
    assertEquals(1, Network.state & 1);
    server.http.stop(0);
  }

  /** On the registration form: types the name and the password "pw", then selects the register label. */
  private static void register(String name) throws Exception {
    // Each field is filled through the phone's TextBox, and DOWN moves to the next item.
    MicroEmu.type(name);
    MicroEmu.key(MicroEmu.DOWN);
    MicroEmu.type("pw");
    MicroEmu.key(MicroEmu.DOWN);
    MicroEmu.key(MicroEmu.SELECT);
  }
}
