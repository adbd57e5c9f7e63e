import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DroppedConnectionTest {
  @Test
  void noServerEndsOnTheErrorScreen() throws Exception {
    GameServer server = new GameServer(0);
    int port = server.http.getAddress().getPort();
    server.http.stop(0);                               // nothing listens there any more
    MicroEmu.startLogin("http://127.0.0.1:" + port + "/p");
    MicroEmu.type("secret");
    MicroEmu.key(MicroEmu.DOWN);
    MicroEmu.key(MicroEmu.SELECT);
    MicroEmu.reach(58);
    MicroEmu.reach(122);
    assertEquals("The server cannot be reached.", MenuPainter.lines[2]);
    assertEquals(0, Network.state & 1);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);            // back where the login came from
    MicroEmu.reach(125);
  }
}
