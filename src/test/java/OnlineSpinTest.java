/*
 * Stakes 100 on black and 100 on red online and spins. The test checks the bets in the spin
 * request and waits for the result, then expects the game to show the server's balance. The
 * history should hold only this spin.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OnlineSpinTest {
  @Test
  void theServerDrawsAndPaysAndItsBalanceStands() throws Exception {
    GameServer server = MicroEmu.startOnline();
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.LEFT);
    MicroEmu.key('2');                                 // black
    MicroEmu.key(MicroEmu.DOWN);
    MicroEmu.key('2');                                 // red: one of the two wins unless zero comes
    MicroEmu.key(MicroEmu.LEFT_SOFT);
    MicroEmu.reach(4);                                 // waits for the server
    TlvEntry spin = server.received.get(server.received.size() - 1);
    assertEquals(66304, spin.tag);
    // Each bet is sent as 5 bytes: the position, then the stake as four big-endian bytes,
    // 0,0,0,100 = 100.
    assertArrayEquals(new byte[] {88, 0, 0, 0, 100}, (byte[]) spin.find(1114881).value);
    // The second bet is on position 120, reached with DOWN from 88.
    assertArrayEquals(new byte[] {120, 0, 0, 0, 100}, (byte[]) spin.find(1114881).next.value);
    MicroEmu.waitFor("the result", () -> (GameEngine.currentScreen == 6 || GameEngine.currentScreen == 8) && !GameEngine.inTransition);
    long balance = server.balances.get("demo");
    assertEquals(balance, GameEngine.balance, "the server's balance, with no local credit");
    assertEquals(200, Roulette.history[0][1]);
    // 199800 is 200000 less the two 100 stakes, so the difference is what the spin paid.
    assertEquals(balance - 199800, Roulette.history[0][2]);
    assertNull(Roulette.history[1], "only this spin");
    server.http.stop(0);
  }
}
