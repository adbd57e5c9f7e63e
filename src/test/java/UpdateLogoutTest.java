/*
 * Logs in against a local GameServer that offers an update link, then leaves to an offline game
 * and checks that the session is gone. It logs in again and opens the link, which must reach
 * MicroEmu.opened and end the MIDlet.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class UpdateLogoutTest {
  @Test
  void anUpdateLinkIsShownOpenedAndLeavingLogsOut() throws Exception {
    GameServer server = MicroEmu.server();
    server.update = "http://localhost/roulette.jad";
    App app = MicroEmu.startLogin(MicroEmu.url(server));
    MicroEmu.logIn("secret");
    MicroEmu.reach(33);
    // When update is set, GameServer sends the link under tag 786437 along with the lines Update,
    // a blank line, and the notice.
    assertEquals(server.update, GameEngine.pendingUrl);
    assertEquals("A new version is out.", MenuPainter.lines[2]);
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);        // -117: logs out, a game for fun starts
    MicroEmu.reach(19);                                // the first game's hints
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(1);
    assertEquals(0, Network.state);
    assertFalse(GameEngine.loggedIn);
    assertNotNull(Roulette.history[12], "the offline history");
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(110);
    MicroEmu.keyWhenReady('2');                        // play online: the login again
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(124);
    MicroEmu.logIn("secret");
    MicroEmu.reach(33);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);            // -116: opens the link and quits
    MicroEmu.waitFor("quit", () -> GameEngine.currentScreen == 127);
    assertEquals(server.update, MicroEmu.opened);
    MicroEmu.waitFor("notifyDestroyed", () -> MIDletBridge.getMIDletContext(app) == null);
    // stop(0) closes the server at once, without waiting for open exchanges.
    server.http.stop(0);
  }
}
