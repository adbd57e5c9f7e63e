import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The random source and the link to the game server. A request is queued by submit() or send()
 * and goes out when a wait screen arrives (connect()); the answer becomes currentRecord().
 *
 * An answer is a record list whose head number is its status (0, or negative for an error such
 * as -69, a name that is taken). Tag 65537 (byte) names the command the client goes on to,
 * 65538 (byte) the new state bits, 524291 (long) the clock, 524292 (long) the balance and
 * 1835011 (String[]) the lobby labels.
 */
final class Network {
  /** Bit 1: logged in and playing online. Bit 4: the server keeps the user on its own screens. */
  static int state = 0;
  static long clock = 0L;
  static String[] serverUrls = null;
  static int[] keyTable = new int[32];
  static long seed = 0L;
  /** The random pool; "/e" fills it and the stored seed is this array. */
  static byte[] randomBuffer = new byte[16];
  static byte[] seedRecord = randomBuffer;
  /** Read from "/e" after the pool; nothing here encrypts, so it holds no bytes. */
  static byte[] keys = new byte[0];

  private static TlvEntry current = null, queued = null;
  private static boolean connecting = false;
  private static int position = 0;

  /** Stirs a value (a time, a key) into the random state. */
  static synchronized void mix(long value) {
    seed = next(seed ^ value ^ keyTable[(int) value & 31]);
    randomBuffer[position] ^= (byte) seed;
    position = (position + 1) % randomBuffer.length;
  }

  static synchronized void fillRandom(byte[] target) {
    for (int i = 0; i < target.length; i++) {
      seed = next(seed ^ randomBuffer[position]);
      randomBuffer[position] = (byte) (seed >>> 32);
      position = (position + 1) % randomBuffer.length;
      target[i] = (byte) (seed >>> 24);
    }
  }

  /** One SplitMix64 step. */
  private static long next(long value) {
    value += 0x9E3779B97F4A7C15L;
    value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
    value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
    return value ^ (value >>> 31);
  }

  static void submit(TlvEntry record) {
    queued = record;
  }

  static void send(TlvEntry record) {
    queued = record;
  }

  /** A result made on the phone (the offline spin) stands as the answer. */
  static void query(TlvEntry record) {
    current = record;
  }

  static TlvEntry currentRecord() {
    return current;
  }

  /** Called when a wait screen has arrived: the worker sends the queued request. */
  static void connect() {
    if (queued != null) {
      connecting = true;
      App.signal();
    }
  }

  /** Sends the queued request again. */
  static void flush() {
    connect();
  }

  /** Drops the queued request; with error set the wait screen ends on the error path. */
  static void reset(boolean error) {
    queued = null;
    connecting = false;
    if (error) {
      current = new TlvEntry(65536, -1L, null);
      GameEngine.pendingScreen = -122;
    }
  }

  /** Entries tagged 240 to 255 (whatever the type) end a list. */
  static boolean isEndMarker(TlvEntry entry) {
    return (entry.tag & 0xfff0) == 240;
  }

  /** Run by the worker thread: one HTTP POST of the queued request, and its answer. */
  static void exchange() {
    TlvEntry request = queued;
    if (!connecting || request == null) {
      return;
    }
    connecting = false;
    HttpConnection http = null;
    try {
      http = (HttpConnection) Connector.open(serverUrls[0]);
      http.setRequestMethod(HttpConnection.POST);
      byte[] body = request.encode(1, 1);
      http.setRequestProperty("Content-Type", "application/octet-stream");
      OutputStream out = http.openOutputStream();
      out.write(body);
      out.close();
      if (http.getResponseCode() != HttpConnection.HTTP_OK) {
        throw new Exception();
      }
      InputStream in = http.openInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      for (int b; (b = in.read()) > -1; ) {
        data.write(b);
      }
      in.close();
      TlvEntry answer = TlvEntry.decode(data.toByteArray()), entry;
      if (answer.tag < 0 || (entry = answer.find(65537)) == null) {
        throw new Exception();
      }
      if (queued == request) {
        queued = null;
      }
      TlvEntry value;
      if ((value = answer.find(65538)) != null) {
        state = (int) value.number;
      }
      if ((value = answer.find(524291)) != null) {
        clock = value.number;
      }
      if ((value = answer.find(524292)) != null) {
        GameEngine.balance = value.number;
      }
      if ((value = answer.find(1835011)) != null) {
        MenuPainter.labels = (String[]) value.value;
      }
      current = answer;
      GameEngine.pendingScreen = (int) entry.number;
    } catch (Exception e) {
      reset(true);
    } finally {
      try {
        http.close();
      } catch (Exception e) {
      }
    }
  }
}
