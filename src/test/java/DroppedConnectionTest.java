/*
 * Checks that a login ends on error screen 122 in two cases. In the first, no server listens on
 * the port; in the second, the server answers with bytes that are no record list. After each
 * error, the test returns to the chooser.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DroppedConnectionTest {
  @Test
  void noServerOrAnUnreadableAnswerEndsOnTheErrorScreen() throws Exception {
    GameServer server = MicroEmu.server();
    // Keeps the port so that a second server can later be bound on the same address that the JAD
    // points to.
    int port = server.http.getAddress().getPort();
    server.http.stop(0);                               // nothing listens there any more
    MicroEmu.startLogin(MicroEmu.url(server));
    MicroEmu.logIn("secret");
    // Screen 58 shows while the request is under way, then error screen 122 follows.
    MicroEmu.reach(58);
    MicroEmu.reach(122);
    assertEquals("The server cannot be reached.", MenuPainter.lines[2]);
    assertEquals(0, Network.state & 1);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);            // back where the login came from
    MicroEmu.reach(125);

    // Answers every request with the five bytes "hello".
    com.sun.net.httpserver.HttpServer junk = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
    junk.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 5);
      exchange.getResponseBody().write("hello".getBytes());
      exchange.close();
    });
    junk.start();
    // This time choice 0 leads straight to the login form, without the seed screen.
    MicroEmu.keyWhenReady(MicroEmu.SELECT);
    MicroEmu.reach(124);
    MicroEmu.logIn("secret");
    MicroEmu.reach(58);
    MicroEmu.reach(122);                               // an answer that is no record list
    junk.stop(0);
  }
}
