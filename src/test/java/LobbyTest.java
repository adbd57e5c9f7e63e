/*
 * Follows the online menus that the server's answers build. The test checks the lobby labels, the
 * record that each pick sends, and the soft-key modes. It also checks that a row with a link opens
 * it through platformRequest, while a row without a link sends its number.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LobbyTest {
  @Test
  void theLobbyAndTheServerScreensFollowTheServersAnswers() throws Exception {
    GameServer server = MicroEmu.startOnline();
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);
    MicroEmu.reach(110);
    // Online, the menu's second option is the Lobby, where offline it is New game.
    assertEquals("Lobby", MenuPainter.lines[1]);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(55);                                // MenuPainter.labels from the login answer
    assertArrayEquals(new String[] {"Lobby", "News", "Top players", "Links"}, MenuPainter.lines);
    MicroEmu.keyWhenReady(MicroEmu.DOWN);
    MicroEmu.key(MicroEmu.SELECT);                     // -71 sends the pick
    MicroEmu.reach(60);                                // -74: tag 65602 = 4
    // The request sent last; its number 79 and field 262210 = 1 reflect the row moved to with
    // DOWN.
    TlvEntry pick = server.received.get(server.received.size() - 1);
    assertEquals(79L, pick.number);
    assertEquals(1L, pick.find(262210).number);
    assertEquals("demo", MenuPainter.lines[2]);
    MicroEmu.keyWhenReady(MicroEmu.DOWN);
    MicroEmu.key(MicroEmu.LEFT_SOFT);                  // -77, mode 2: sends 93 and the row
    MicroEmu.reach(56);
    TlvEntry row = server.received.get(server.received.size() - 1);
    assertEquals(93L, row.number);
    // LEFT_SOFT sends record 93 with row 0.
    assertEquals(0L, row.find(262210).number);
    assertEquals(0, GameEngine.leftSoftAction, "mode 0 turns the left soft key off");
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);        // -75, mode 1: goes to screen 110
    MicroEmu.reach(110);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(55);
    // A digit key picks the third label.
    MicroEmu.keyWhenReady('3');
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(54);
    MicroEmu.keyWhenReady(MicroEmu.DOWN);
    MicroEmu.key(MicroEmu.SELECT);
    // The link goes to MicroEmu.opened through platformRequest, and the screen stays where it is.
    MicroEmu.waitFor("the link", () -> "http://localhost/".equals(MicroEmu.opened));
    MicroEmu.keyWhenReady(MicroEmu.DOWN);              // a row with no link sends its number
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(56);
    assertEquals(2L, server.received.get(server.received.size() - 1).find(262210).number);
    server.http.stop(0);
  }
}
