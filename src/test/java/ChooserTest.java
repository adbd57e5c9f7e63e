import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChooserTest {
  @Test
  void choiceZeroCollectsTheSeedThenLogsInAndChoiceOnePlaysForFun() throws Exception {
    MicroEmu.start(null);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);           // choice 0: no seed stored yet
    MicroEmu.reach(61);
    for (int i = 0; i < 11; i++) MicroEmu.key('1' + i % 9);
    MicroEmu.reach(124);                               // the login form
    MicroEmu.keyWhenReady(MicroEmu.RIGHT_SOFT);        // back to the chooser
    MicroEmu.reach(125);
    MicroEmu.keyWhenReady(MicroEmu.RIGHT);
    MicroEmu.keyWhenReady(MicroEmu.SELECT);           // choice 1: a game for fun
    MicroEmu.reach(19);
    assertEquals(0, Network.state & 1);
    assertFalse(GameEngine.loggedIn);
    assertEquals(200000L, GameEngine.balance);
    assertNotNull(Roulette.history[12], "the offline game starts with a filled history");
  }
}
