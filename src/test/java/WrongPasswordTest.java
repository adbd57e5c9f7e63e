/*
 * Sends a wrong password and checks the server's error lines, then checks that leaving the message
 * screen returns to screen 124.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WrongPasswordTest {
  @Test
  void aWrongPasswordShowsTheServersMessageAndLeadsBackToTheLogin() throws Exception {
    GameServer server = MicroEmu.server();
    MicroEmu.startLogin(MicroEmu.url(server));
    MicroEmu.logIn("wrong");
    MicroEmu.reach(115);
    assertArrayEquals(new String[] {"Log in", "", "Wrong name or password."}, MenuPainter.lines);
    assertEquals(0, Network.state & 1);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(124);
    // GameServer's default case answers 115 with command 124, the screen reached above.
    assertEquals(115L, server.received.get(1).number, "the message was acknowledged");
    server.http.stop(0);
  }
}
