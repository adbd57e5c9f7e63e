import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It starts the canvas, and its worker thread loads the script, images and sounds,
 * then runs the network exchanges and plays the queued sounds.
 */
public final class App extends MIDlet implements Runnable {

  static App instance = null;

  private static boolean signalled = false, destroyed = false;

  /** The seed record (3) read at start; the worker stirs it in once "/e" is loaded. */
  private static byte[] storedSeed = null;

  public void startApp() {
    if (instance == null) {
      instance = this;
      readRecords();
      // The boot screen draws these before the worker exists.
      MenuPainter.images = loadImages("/b", 10);
    }
    GameScreen.launch(Display.getDisplay(this));
  }

  public void pauseApp() {
    GameScreen.suspend();
  }

  public void destroyApp(boolean unconditional) {
    destroyed = true;
    signal();
    GameScreen.stop();
  }

  /**
   * Started by GameEngine when the boot slide-in ends. Loading moves the boot progress from 0 to
   * 127; after that the thread serves signal().
   */
  public void run() {
    GameEngine.pendingCommand = 0;
    GameEngine.loadResources();
    // The script fixes the random state; the stored seed and the start time make it this run's.
    if (storedSeed != null) {
      for (int i = 0; i < storedSeed.length && i < Network.randomBuffer.length; i++) {
        Network.randomBuffer[i] ^= storedSeed[i];
      }
    }
    Network.mix(System.currentTimeMillis());
    GameEngine.pendingCommand = 20;
    MenuPainter.hudImages = loadImages("/h", 46);
    GameEngine.pendingCommand = 50;
    MenuPainter.iconImages = loadImages("/i", 57);
    GameEngine.pendingCommand = 90;
    GameScreen.loadSounds(0);
    GameEngine.pendingCommand = 127;
    while (!destroyed) {
      synchronized (App.class) {
        while (!signalled) {
          try {
            App.class.wait();
          } catch (InterruptedException e) {
          }
        }
        signalled = false;
      }
      Network.exchange();
      GameScreen.playRequested();
    }
  }

  /**
   * The whole content of a resource from offset on; empty when it is missing, never null.
   */
  static Object readResource(String name, int offset) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      InputStream in = App.class.getResourceAsStream(name);
      in.skip(offset);
      byte[] buffer = new byte[512];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      in.close();
    } catch (Exception e) {
    }
    return out.toByteArray();
  }

  static void signal() {
    synchronized (App.class) {
      signalled = true;
      App.class.notifyAll();
    }
  }

  /**
   * Breaks text at '\n' and between words so that each line fits the screen in MenuPainter.font.
   */
  static String[] splitLines(String text, String[] unused) {
    Vector lines = new Vector();
    int width = (MenuPainter.viewWidth > 0 ? MenuPainter.viewWidth : 240) - 8;
    for (int start = 0; text != null && start <= text.length(); ) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      String line = text.substring(start, end);
      while (MenuPainter.font.stringWidth(line) > width && line.lastIndexOf(' ') > 0) {
        int cut = line.length();
        while (MenuPainter.font.substringWidth(line, 0, cut) > width && line.lastIndexOf(' ', cut - 1) > 0) {
          cut = line.lastIndexOf(' ', cut - 1);
        }
        lines.addElement(line.substring(0, cut));
        line = line.substring(cut + 1);
      }
      lines.addElement(line);
      start = end + 1;
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** Reads back what Effects.writeRecord stored: 1 user name, 2 settings, 3 random seed. */
  private static void readRecords() {
    try {
      RecordStore store = RecordStore.openRecordStore(Effects.STORE, true);
      int next = store.getNextRecordID();
      byte[] data;
      if (next > 1 && (data = store.getRecord(1)) != null && data.length > 0) {
        GameEngine.pendingUrl = new String(data);
        GameEngine.optionFlags |= 524288;
      }
      if (next > 2 && (data = store.getRecord(2)) != null && data.length > 0) {
        GameEngine.optionFlags = GameEngine.optionFlags & -256 | data[0] & 255;
      }
      if (next > 3 && (data = store.getRecord(3)) != null && data.length > 0) {
        storedSeed = data;
        GameEngine.optionFlags |= 4096;
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /** Loads prefix + index + ".png" for each index; a missing image stays null. */
  private static Image[] loadImages(String prefix, int count) {
    Image[] images = new Image[count];
    for (int i = 0; i < count; i++) {
      try {
        images[i] = Image.createImage(prefix + i + ".png");
      } catch (Exception e) {
      }
    }
    return images;
  }
}
