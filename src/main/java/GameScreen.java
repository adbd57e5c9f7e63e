/*
 * Runs the game on a full-screen canvas. launch() creates the one instance and starts a thread
 * whose run() loop ticks GameEngine in 40 ms steps, repaints through MenuPainter and draws two
 * soft-key images along the bottom edge. Key and command callbacks arrive on the UI thread and
 * only record presses in pendingKey and pendingHeld; the loop copies these into GameEngine at the
 * start of each tick, so game logic stays on one thread. The loop sleeps and wakes on
 * MenuPainter.loopLock, which launch() sets before the thread starts. Sounds are loaded into
 * soundData and soundMimes, and playSound() only queues a request that playRequested() later turns
 * into a Player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas
implements Runnable, CommandListener, PlayerListener {

  static final int[] chipValues = {100, 500, 1000, 2500, 10000, 50000};

  static int imageHeight = -1;
  static Image leftSoftImage = null, rightSoftImage = null;

  /**
   * Bit 1 of soundFlags is set while the current player loops. Bit 2 guards the listener removal
   * in playRequested() and is cleared before each new Player is built.
   */
  private static int soundIndex = Integer.MIN_VALUE;
  private static int soundFlags = 0;
  /**
   * Integer.MIN_VALUE means no request is waiting. A value of 0 or more plays that id once, and
   * -(1 + id) loops it, so a looping request for id 3 is stored as -4.
   */
  private static int requestedSound = Integer.MIN_VALUE;
  private static Player player = null;
  private static int playingSound = Integer.MIN_VALUE;
  private static String[] soundMimes = null;
  private static byte[][] soundData = null;

  /**
   * Due time of the next 40 ms tick; run() moves it forward by whole ticks, or resets it to the
   * current time when far behind.
   */
  public static long nextFrameTime = System.currentTimeMillis();
  /**
   * When visible is false the loop waits on loopLock with no timeout. When running is false the
   * loop exits and the app is destroyed.
   */
  private static boolean visible = true, running = true;
  static GameScreen instance = null;
  private static Display display = null;

  static boolean needsRedraw = false;
  /**
   * Integer.MIN_VALUE means no key is waiting for the next tick.
   */
  private static int pendingKey = Integer.MIN_VALUE;
  // Presses of the keysHeld slots wait here for the next tick, as pendingKey does for the key code.
  private static final boolean[] pendingHeld = new boolean[7];

  private GameScreen() {
    // Passing false leaves key events enabled, so keyPressed(), keyRepeated() and keyReleased()
    // still fire.
    super(false);
  }

  /**
   * A second call only wakes and reshows the existing canvas. The first call makes the object read
   * from resource "/a" into loopLock, the monitor that every pause() and wakeLoop() uses. The
   * thread is created before the sleep but started only after MenuPainter.graphics and its font
   * are set, because run() paints through them.
   */
  static final void launch(Display display) {
    GameScreen.display = display;
    //Launch: get resources, etc.
    Thread t = null;
    if (instance != null) {
      resume();
      display.setCurrent(instance);
      return;
    }
    MenuPainter.loopLock = App.readResource("/a", 0);
    instance = new GameScreen();
    instance.setFullScreenMode(true);
    display.setCurrent(instance);
    t = new Thread(instance);
    try {
      Thread.sleep(100);
    } catch (Exception e) {
    }
    MenuPainter.graphics = instance.getGraphics();
    MenuPainter.graphics.setFont(MenuPainter.font);
    t.start();
  }

  public final void run() {
    mainLoop:
    while (running) {
      // Parked with no timeout until resume() or stop() calls notifyAll on loopLock.
      if (!visible) {
        pause(-1);
        continue;
      }
      // While another Displayable is current, the loop polls every 500 ms instead of ticking.
      if (!isShown()) {
        Thread.yield();
        pause(500);
        continue;
      }
      long curTime = System.currentTimeMillis(), sleepTime;
      if (curTime < nextFrameTime) {
        sleepTime = (int) (nextFrameTime - curTime);
        // The loop wakes 5 ms before the tick is due. If less than 5 ms remains, it goes on and
        // runs the tick a little early.
        sleepTime -= 5;
        if (sleepTime > 0) {
          pause((int) sleepTime);
          continue;
        }
      }
      //Catch up on at most 5 frames of 40 ms each
      int frameCount = 1 + ((int) (curTime - nextFrameTime) - 1) / 40;
      // frameCount is 1 + (lateness - 1) / 40. At 100 ms late that gives 1 + 99/40 = 3 ticks and
      // moves nextFrameTime on by 120. At 0 to 5 ms early Java division rounds toward zero, so it
      // gives 1. From 5 ticks late onward the backlog is dropped: 5 ticks run and the schedule
      // restarts from now.
      if (frameCount < 5) {
        nextFrameTime += frameCount * 40;
      } else {
        frameCount = 5;
        nextFrameTime = curTime;
      }
      do {
        Thread.yield();
        //Process input and game logic:
        GameEngine.keyCode = pendingKey;
        pendingKey = Integer.MIN_VALUE;
        for (int i = 0; i < pendingHeld.length; i++) {
          GameEngine.keysHeld[i] |= pendingHeld[i];
          pendingHeld[i] = false;
        }
        GameEngine.idleTicks++;
        // Unless option bit 0x800 is set, the shown score chases the balance by half the gap each
        // tick and snaps once the gap is under 10. From 0 toward 1000 it reads 500, 750, 875, 937,
        // 968, 984, 992 and then 1000. Option bit 2 makes it jump at once.
        if (((GameEngine.optionFlags & 0x800) == 0) && (MenuPainter.score != GameEngine.balance)) {
          long d;
          if ((GameEngine.optionFlags & 2) == 0) {
            if ((d = GameEngine.balance - MenuPainter.score) > -10 && d < 10) {
              MenuPainter.score = GameEngine.balance;
            }
            else MenuPainter.score += d / 2;
          }
          else MenuPainter.score = GameEngine.balance;
          needsRedraw = true;
        }
        GameEngine.update();
        // keysHeld entries are one-tick press events. Only keysDown, set and cleared by key
        // callbacks, reports a key held across ticks.
        for (int i = 0; i < GameEngine.keysHeld.length; i++) {
          GameEngine.keysHeld[i] = false;
        } //set to FALSE after processing key pushes

        //Check to make sure keys aren't "stuck"
        GameEngine.keysDown[5] = GameEngine.keysDown[4] = GameEngine.keysDown[6] = false;

        // GameEngine.currentScreen 127 leaves the whole loop without painting and leads to
        // destroyApp and notifyDestroyed.
        if (GameEngine.inTransition) {
          GameEngine.advanceScreen();
          if (GameEngine.currentScreen == 127) {
            break mainLoop;
          }
          needsRedraw = true;
        }
      } while (--frameCount > 0);
      // Ticks that marked nothing dirty skip both painting and flushGraphics().
      if (!needsRedraw) {
        continue;
      }
      MenuPainter.paint();

      // The soft-key images sit on the bottom edge, the left one anchored to the left side and the
      // right one to the right side.
      if (imageHeight > -1) {
        Graphics g = MenuPainter.graphics;
        int dy = MenuPainter.screenHeight;
        if (GameEngine.inTransition) {
          // transitionTimer is in eighths. Step 4 with a 40 px image moves the images down 20 px
          // while the left one slides left and the right one right.
          dy += GameEngine.transitionTimer * imageHeight >> 3;
        }
        if (leftSoftImage != null) {
          g.drawImage(leftSoftImage, GameEngine.inTransition ?
              -(leftSoftImage.getWidth() * GameEngine.transitionTimer) >> 3 : 0, dy, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightSoftImage != null) {
          // During a transition the right image slides right by width * transitionTimer / 8,
          // mirroring the left image.
          g.drawImage(rightSoftImage, (GameEngine.inTransition ? MenuPainter.screenWidth + (rightSoftImage.getWidth() * GameEngine.transitionTimer >> 3) : MenuPainter.screenWidth), dy, Graphics.RIGHT | Graphics.BOTTOM);
        }
      }
      flushGraphics();
    }
    //Stuff to do before exit, like destroyApp(), notify of exit
    try {
      // Failures in destroyApp are ignored so that notifyDestroyed is still reached.
      App.instance.destroyApp(true);
    } catch (Exception e) {
    }
    App.instance.notifyDestroyed();
  }

  /**
   * A time below 1 waits until notified. Otherwise it waits at most that many ms. Interruptions
   * are swallowed and the caller just loops again.
   */
  private static final void pause(int time) {
    synchronized (MenuPainter.loopLock) {
      try {
        if (time < 1) {
          MenuPainter.loopLock.wait();
        } else {
          MenuPainter.loopLock.wait(time);
        }
      } catch ( Exception e ) {
      }
    }
  }

  private static final void wakeLoop() {
    synchronized (MenuPainter.loopLock) {
      try {
        MenuPainter.loopLock.notifyAll();
      } catch ( Exception e ) {
      }
    }
  }

  public final void showNotify() {
    // Before launch() has set loopLock there is no loop to wake, so only a redraw is requested.
    if (MenuPainter.loopLock != null) {
      resume();
    }
    needsRedraw = true;
  }

  public final void hideNotify() {
    // Once stop() has cleared running, a hide must not set visible to false. Otherwise the loop
    // would park again instead of reaching its exit check.
    if (running) {
      visible = false;
    }
  }

  private static void resume() {
    visible = running = true;
    wakeLoop();
  }

  /**
   * The loop parks at its next visibility check and stays parked until resume(), reached through
   * showNotify() or launch(), wakes it.
   */
  public static final void suspend() {
    visible = false;
  }

  public static final void stop() {
    // visible is set back to true so a parked loop does not wait again, and the notify wakes it to
    // see running as false.
    visible = true;
    running = false;
    wakeLoop();
  }

  /**
   * Opens the phone's TextBox for the selected item. Kind 8 or 64 in params[2] gives a
   * phone-number field, 16 or 4 gives a numeric one, and anything else gives free text. A non-zero
   * params[6] adds PASSWORD. The title comes from lines[0][0], the text from value and the maximum
   * length from params[3]. commandAction() handles the result.
   */
  static final void showTextBox() {
    int constraints;
    switch (MenuPainter.items[GameEngine.selectedIndex].params[2]) {
      case 8:
      case 64:
        constraints = TextField.PHONENUMBER;
        break;
      case 16:
      case 4:
        constraints = TextField.NUMERIC;
        break;
      default:
        constraints = TextField.ANY;
        break;
    }
    if (MenuPainter.items[GameEngine.selectedIndex].params[6] != 0) {
      constraints |= TextField.PASSWORD;
    }
    TextBox tb = new TextBox((MenuPainter.items[GameEngine.selectedIndex].lines == null || MenuPainter.items[GameEngine.selectedIndex].lines[0] == null ? "" : MenuPainter.items[GameEngine.selectedIndex].lines[0][0]), (String) MenuPainter.items[GameEngine.selectedIndex].value, MenuPainter.items[GameEngine.selectedIndex].params[3], constraints);
    tb.addCommand(new Command("OK", Command.OK, 1));
    tb.addCommand(new Command("<", Command.CANCEL, 2));
    tb.setCommandListener(instance);
    display.setCurrent(tb);
  }

  protected final void keyPressed(int key) {
    if (GameEngine.currentScreen == 124 || GameEngine.currentScreen == 126 || GameEngine.currentScreen == 125) {
      // On GameEngine screens 124 to 126 each key code is shifted into the high bits and XORed
      // with the clock before it goes to Network.mix.
      Network.mix((((long) key) << 50) ^ System.currentTimeMillis());
    }
    switch (key) {
      // Codes -5 to -8 are handled before anything else. -8 queues key 10, while -7, -6 and -5
      // mark held slots 5, 4 and 6.
      case -8:
        pendingKey = 10;
        return;
      case -7:
        pendingHeld[5] = true;
        return;
      case -6:
        pendingHeld[4] = true;
        return;
      case -5:
        pendingHeld[6] = true;
        return;
    }
    if (key > 31 && key < 128) { //printable ASCII
      pendingKey = key;
      return;
    }
    // Other keys go through their game action: UP, DOWN, LEFT and RIGHT queue 0, 1, 2 and 3, and
    // FIRE marks held slot 4 like -6 does.
    switch (getGameAction(key)) {
      case UP:
        pendingKey = 0;
        break;
      case DOWN:
        pendingKey = 1;
        break;
      case RIGHT:
        pendingKey = 3;
        break;
      case LEFT:
        pendingKey = 2;
        break;
      case FIRE:
        pendingHeld[4] = true;
        return;
      default:
        return;
    }
    // The direction index is reused as a slot in both arrays. keysDown stays set until
    // keyReleased(), while pendingHeld lasts for one tick.
    GameEngine.keysDown[pendingKey] = pendingHeld[pendingKey] = true;
  }

  protected final void keyRepeated(int key) {
    // currentOp -65 turns off auto-repeat.
    if (GameEngine.currentOp != -65) {
      keyPressed(key);
    }
  }

  protected final void keyReleased(int key) {
    // Only the four direction slots are cleared here. run() clears slots 4 to 6 of keysDown every
    // tick.
    switch (getGameAction(key)) {
      case UP:
        GameEngine.keysDown[0] = false;
        return;
      case DOWN:
        GameEngine.keysDown[1] = false;
        return;
      case RIGHT:
        GameEngine.keysDown[3] = false;
        return;
      case LEFT:
        GameEngine.keysDown[2] = false;
        return;
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // OK copies the typed text into the selected item, and cancel keeps its old value. Both cases
    // remeasure the item, since params[5] depends on the text, and then return to the canvas.
    if (d instanceof TextBox) {
      if (c.getCommandType() == Command.OK) {
        MenuPainter.items[GameEngine.selectedIndex].value = ((TextBox) d).getString();
      }
      MenuPainter.items[GameEngine.selectedIndex].measure();
      display.setCurrent(this);
      needsRedraw = true;
    } else {
      // Commands on other screens become held presses: priority 1 marks slot 4 and any other
      // priority marks slot 5.
      pendingHeld[c.getPriority() == 1 ? 4 : 5] = true;
    }
  }

  /**
   * An index of 0 or more picks MenuPainter.hudImages[index + 38], -2 keeps the current image, and other
   * negatives clear it. imageHeight stays -1 when there is no image, and run() then skips image
   * drawing.
   */
  static final void setImages(int left, int right) {
    imageHeight = -1;
    leftSoftImage = (left > -1 ? MenuPainter.hudImages[left + 38] : (left == -2 ? leftSoftImage : null));
    rightSoftImage = (right > -1 ? MenuPainter.hudImages[right + 38] : (right == -2 ? rightSoftImage : null));
    if (leftSoftImage != null) {
      imageHeight = leftSoftImage.getHeight();
    } else if (rightSoftImage != null) {
      imageHeight = rightSoftImage.getHeight();
    }
    needsRedraw = true;
  }

  public static final void loadSounds(int offset) {
    // Loading progress moves GameEngine.pendingCommand from its starting value toward 127.
    // Starting at 27 with 10 sounds, entry 3 sets it to 27 + 100 * 3 / 10 = 57.
    int loadPos = GameEngine.pendingCommand, loadAmount = 127 - loadPos;
    ResourceReader res = null;
    try {
      res = new ResourceReader();
      soundData = new byte[res.count][];
      soundMimes = new String[res.count];
      Object sound; //This can be a mime string or byte[]
      for (int i = 0; i < soundData.length; i++) {
        //Skip whatever is left of the previous entry
        while (res.remaining > 0) {
          res.remaining = (int) (res.remaining - res.in.skip(res.remaining));
        }
        res.remaining = 0;
        // Each entry starts with a type byte. End of stream or 254 means no sound. 255 is followed
        // by 4 raw bytes kept without a mime, which play as a tone. Any other type is followed by
        // a 2-byte big-endian length and that many bytes, with the mime taken from res.types.
        res.type = res.in.read();
        if (res.type < 0 || res.type == 254) {
          sound = null;
        } else if (res.type != 255) {
          res.remaining = res.in.read() << 8 | res.in.read();
          sound = res.remaining < 1 ? null : res.types[res.type];
        } else {
          sound = new byte[4];
          for (int j = 0; j < ((byte[]) sound).length; j++) {
            ((byte[]) sound)[j] = (byte) res.in.read();
          }
        }
        GameEngine.pendingCommand = loadPos + (loadAmount * i / soundData.length);
        if (sound instanceof byte[]) {
          soundData[i] = (byte[]) sound;
          sound = null;
        }
        if (sound == null) {
          continue;
        }
        soundMimes[i] = (String) sound;
        byte[] data = new byte[res.remaining];
        int read = 0;
        // read() may return fewer bytes than asked, so the loop continues until the buffer is
        // full.
        while ((read += res.in.read(data, read, data.length - read)) < data.length) {
        }
        res.remaining = 0;
        soundData[i] = data;
      }
    } catch (Exception e) {
    } finally {
      try {
        res.in.close();
      } catch (Exception e) {
      }
      if (soundData == null) {
        soundData = new byte[0][0];
      }
    }
  }

  public static final void playSound(int id, boolean repeat) {
    // Option bit 4 switches sound on. A looping request for the sound already looping is dropped,
    // so a looped track does not restart.
    if ((GameEngine.optionFlags & 4) == 0) {
      return; //Sound turned off
    }
    if (repeat && (soundFlags & 1) != 0 && (playingSound == id)) {
      return;
    }
    // Requests are also dropped while one is still waiting, or when the id has no data.
    if (requestedSound != Integer.MIN_VALUE ||
      id >= soundData.length || id < 0 || soundData[id] == null) {
      return;
    }
    if (soundMimes[id] == null) {
      try {
        // Entries without a mime play as a tone: the first byte is the note and the second the
        // duration in ms, each read as 0 to 255, at volume 100.
        Manager.playTone(soundData[id][0] & 0xff,
            soundData[id][1] & 0xff, 100);
      } catch (Exception e) {
      }
      return;
    }
    //Queue the sound for playRequested(); negative ids mean looping
    requestedSound = repeat ? -(1 + id) : id;
    // The Player is not built here; App.signal() comes before playRequested() does that work.
    App.signal();
  }

  /**
   * Decodes requestedSound, so -4 becomes sound 3 set to loop. It closes any previous player, then
   * builds, realizes and starts a new one from the stored bytes. For mimes containing "mid" it
   * also prefetches. A loop count of -1 repeats without end. Any exception clears the loop flag
   * and soundIndex. The request is cleared at the end either way so playSound() accepts the next
   * one.
   */
  public static void playRequested() {
    if ((soundIndex = requestedSound) == Integer.MIN_VALUE) {
      return;
    }
    boolean repeat = false;
    if (soundIndex < 0) {
      repeat = true;
      soundIndex = -(1 + soundIndex);
    }
    try {
      Player _player = player;
      player = null;
      if (_player != null && _player.getState() != Player.CLOSED) {
        if (_player != null && _player.getState() != Player.CLOSED && (soundFlags & 2) != 0) {
          _player.removePlayerListener(instance);
        }
        if (_player.getState() == Player.CLOSED) {
          _player.stop();
        }
        if (_player.getState() == Player.CLOSED) {
          _player.deallocate();
        }
        if (_player.getState() == Player.CLOSED) {
          _player.deallocate();
        }
        _player.close();
      }
      soundFlags &= ~2;
      player = Manager.createPlayer(new ByteArrayInputStream(soundData[soundIndex]), soundMimes[soundIndex]);
      player.realize();
      if (soundMimes[soundIndex].indexOf("mid") != -1) {
        player.prefetch();
      }
      playingSound = soundIndex;
      if (repeat) {
        player.setLoopCount(-1);
      }
      if (soundMimes[soundIndex].indexOf("mid") == -1 ||
          player.getState() != Player.CLOSED) {
        player.start();
      }
      if (repeat) {
        soundFlags |= 1;
      } else {
        soundFlags &= ~1;
      }
    } catch (Exception e) {
      soundFlags &= ~1;
      soundIndex = Integer.MIN_VALUE;
    }
    requestedSound = Integer.MIN_VALUE;
  }

  public static final void stopSound() {
    // The player is stopped, but closed only when it was looping. soundIndex and the loop flag are
    // cleared either way.
    Player _player;
    if ((_player = player) != null) {
      try {
        if (_player.getState() != Player.CLOSED) {
          _player.stop();
        }
        if ((soundFlags & 1) != 0) {
          _player.close();
        }
      } catch (Exception e) {
      }
    }
    soundIndex = Integer.MIN_VALUE;
    soundFlags &= ~1;
  }

  public final void playerUpdate(Player pl, String ev, Object obj) {
    // Events other than end of media are ignored. At the end, the finished player is closed and
    // soundIndex cleared.
    if (!PlayerListener.END_OF_MEDIA.equals(ev)) {
      return;
    }
    soundIndex = Integer.MIN_VALUE;
    pl.close();
  }
}
