import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * In-JVM MicroEmulator with the 240x320 device (the wiring of org.microemu.app.Headless), and the
 * real App started in it. Each test class runs in a JVM of its own (pom.xml), so the game's
 * static state starts fresh.
 */
final class MicroEmu {
  static final int SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
  static Common common;
  /** The last URL the MIDlet asked the phone to open. */
  static volatile String opened;

  static synchronized void init(String serverUrl) throws Exception {
    if (common != null) return;
    System.setProperty("java.awt.headless", "true");
    EmulatorContext context = new EmulatorContext() {
      private final DisplayComponent displayComponent = new NoUiDisplayComponent();
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fontManager = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return displayComponent; }
      public InputMethod getDeviceInputMethod() { return inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fontManager; }
      public InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
      }
      public boolean platformRequest(String url) { opened = url; return false; }
    };
    common = new Common(context) {
      {
        jad.getMainAttributes().putValue("MIDlet-Jar-URL", "roulette.jar");
        if (serverUrl != null) jad.getMainAttributes().putValue("M", serverUrl);
        if (serverUrl != null) jad.getMainAttributes().putValue("U", "demo");
      }
    };
    common.setRecordStoreManager(new MemoryRecordStoreManager());
    common.setDevice(DeviceImpl.create(context, MicroEmu.class.getClassLoader(), "d240/device.xml", J2SEDevice.class));
  }

  /** Starts the real App and waits until the boot has loaded everything and the first screen is up. */
  static App start(String serverUrl) throws Exception {
    init(serverUrl);
    MIDletBridge.setThreadMIDletContext(null);
    App app = new App();
    MIDletBridge.setCurrentMIDlet(app);
    app.startApp();
    waitFor("first screen", () -> GameEngine.currentScreen == 125 && !GameEngine.inTransition);
    return app;
  }

  /** From the chooser's "for fun" choice, past the first-game hints, to the board (1). */
  static App startGame() throws Exception {
    App app = start(null);
    key(RIGHT);
    keyWhenReady(SELECT);
    reach(19);
    keyWhenReady(SELECT);
    reach(1);
    return app;
  }

  /** The game server stand-in on a free port, with the account demo/secret. */
  static GameServer server() throws Exception {
    GameServer server = new GameServer(0);
    server.account("demo", "secret");
    return server;
  }

  static String url(GameServer server) {
    return "http://127.0.0.1:" + server.http.getAddress().getPort() + "/p";
  }

  /** Logged in to the stand-in as demo, on the online game's board (1). */
  static GameServer startOnline() throws Exception {
    GameServer server = server();
    startLogin(url(server));
    logIn("secret");
    reach(19);
    keyWhenReady(SELECT);
    reach(1);
    return server;
  }

  /** From the chooser past the seed screen to the login form (124). */
  static App startLogin(String serverUrl) throws Exception {
    App app = start(serverUrl);
    key(SELECT);
    reach(61);
    for (int i = 0; i < 11; i++) key('5');
    reach(124);
    return app;
  }

  /** On the login form, with the user field filled: types the password and selects the login label. */
  static void logIn(String password) throws Exception {
    type(password);
    key(DOWN);
    key(SELECT);
  }

  /** Select on the focused text field opens the phone's TextBox; the text is typed and kept with OK. */
  static void type(String text) throws Exception {
    keyWhenReady(SELECT);
    javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(App.instance);
    waitFor("the TextBox", () -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
    javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display.getCurrent();
    box.setString(text);
    GameScreen.instance.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), box);
    int ticks = GameEngine.idleTicks;
    waitFor("the form", () -> display.getCurrent() == GameScreen.instance && GameEngine.idleTicks > ticks + 2);
  }

  /** A key as the phone reports it to GameScreen (-5 select, -6/-7 soft keys, -1..-4 arrows, chars). */
  static void key(int code) throws Exception {
    if (code <= UP && code >= RIGHT) {
      code = GameScreen.instance.getKeyCode(code == UP ? GameScreen.UP : code == DOWN ? GameScreen.DOWN
          : code == LEFT ? GameScreen.LEFT : GameScreen.RIGHT);
    }
    GameScreen.instance.keyPressed(code);
    GameScreen.instance.keyReleased(code);
    Thread.sleep(120);
  }

  /** Waits until the screen is no longer in a transition, then presses the key. */
  static void keyWhenReady(int code) throws Exception {
    waitFor("no transition", () -> !GameEngine.inTransition);
    key(code);
  }

  static void waitFor(String what, BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (screen " + GameEngine.currentScreen + ")");
      }
      Thread.sleep(20);
    }
  }

  /** Waits until the screen has arrived and its transition has ended. */
  static void reach(int screen) throws Exception {
    waitFor("screen " + screen, () -> GameEngine.currentScreen == screen && !GameEngine.inTransition);
  }

  /** The number the next spin draws from Network's random source, which is left as it was. */
  static int nextNumber() throws Exception {
    java.lang.reflect.Field position = Network.class.getDeclaredField("position");
    position.setAccessible(true);
    long seed = Network.seed;
    byte[] pool = Network.randomBuffer.clone();
    int at = position.getInt(null);
    byte[] drawn = new byte[1];
    Network.fillRandom(drawn);
    Network.seed = seed;
    System.arraycopy(pool, 0, Network.randomBuffer, 0, pool.length);
    position.setInt(null, at);
    return (drawn[0] & 0xff) % 37;
  }

  /** The game's classes loaded anew, as at the next start of the program, over the same record store. */
  static ClassLoader restarted() throws Exception {
    URL classes = new File("target/classes").toURI().toURL();
    return new URLClassLoader(new URL[] {classes}, MicroEmu.class.getClassLoader()) {
      protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.indexOf('.') > 0) return super.loadClass(name, resolve);
        Class<?> c = findLoadedClass(name);
        return c != null ? c : findClass(name);
      }
    };
  }

  private MicroEmu() { }
}
