/*
 * Records which sound ids the game sets during one bet round by sampling GameScreen.playingSound
 * from a second thread. It expects ids 0, 4, 5, 6 and 7 while option bit 4 is set, and none once
 * the bit is cleared.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.jupiter.api.Test;

class SoundTest {
  static final Set<Integer> RED = Set.of(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36);

  /** The sounds that reach the player while a bet is placed, taken back, placed again and spun. */
  static Set<Integer> played() throws Exception {
    Field playing = GameScreen.class.getDeclaredField("playingSound");
    playing.setAccessible(true);
    // Integer.MIN_VALUE marks "no sound": it is set before sampling starts and removed from the
    // result, so only ids the game wrote remain.
    playing.setInt(null, Integer.MIN_VALUE);
    // A concurrent set, because the listener thread adds to it while the test thread drives the
    // game.
    Set<Integer> heard = new ConcurrentSkipListSet<>();
    Thread listener = new Thread(() -> {
      while (!Thread.interrupted()) {
        try {
          heard.add(playing.getInt(null));
          Thread.sleep(2);
        } catch (Exception e) {
          return;
        }
      }
    });
    listener.start();
    Field queued = GameScreen.class.getDeclaredField("requestedSound");
    queued.setAccessible(true);
    MicroEmu.key('2');
    // Waits until requestedSound holds the marker again, so the chip sound request has been taken
    // before '8' takes the bet back.
    MicroEmu.waitFor("the chip sound", () -> { try { return queued.getInt(null) == Integer.MIN_VALUE; } catch (Exception e) { return false; } });
    MicroEmu.key('8');
    while (MicroEmu.nextNumber() == 0) Network.fillRandom(new byte[1]);
    if (RED.contains(MicroEmu.nextNumber())) MicroEmu.key(MicroEmu.DOWN);   // stake on the colour that wins
    MicroEmu.key('2');
    MicroEmu.key(MicroEmu.LEFT_SOFT);
    MicroEmu.waitFor("the result", () -> GameEngine.currentScreen == 6 && !GameEngine.inTransition);
    // Gives the listener, which samples every 2 ms, time to see the last sound.
    Thread.sleep(300);
    listener.interrupt();
    heard.remove(Integer.MIN_VALUE);
    return heard;
  }

  @Test
  void theGameSoundsPlayOnlyWithTheSoundFlag() throws Exception {
    MicroEmu.startGame();
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.LEFT);
    assertEquals(Set.of(0, 4, 5, 6, 7), played(), "remove, chip, win, spin and drop");
    MicroEmu.key(MicroEmu.RIGHT);
    MicroEmu.key(MicroEmu.SELECT);                     // new bets
    MicroEmu.reach(1);
    for (int i = 0; i < 5; i++) MicroEmu.key(MicroEmu.LEFT);
    GameEngine.optionFlags &= ~4;
    assertEquals(Set.of(), played());
  }
}
