import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Stored records, texts from resources, the script's tones and the end of an online session.
 */
final class Effects {
  /** The record store: record 1 user name, 2 settings, 3 random seed. */
  static final String STORE = "s";

  static void writeRecord(int id, byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      while (store.getNextRecordID() <= id) {
        store.addRecord(null, 0, 0);
      }
      store.setRecord(id, data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /** Ends the online session. */
  static void stop() {
    Network.reset(false);
    Network.state = 0;
  }

  static void playTone(byte tone) {
    if ((GameEngine.optionFlags & 4) == 0) {
      return;
    }
    try {
      Manager.playTone(tone & 127, 150, 100);
    } catch (Exception e) {
    }
  }

  /** The title followed by the lines of the text resource name. */
  static String[] loadStrings(String name, String title) {
    String[] text = App.splitLines(text(name), null);
    String[] lines = new String[text.length + 1];
    lines[0] = title;
    System.arraycopy(text, 0, lines, 1, text.length);
    return lines;
  }

  /**
   * Shows message index (screen 16 + index): its resource "/m" + index holds the title on the
   * first line and the text after it, with '%' where the value goes. A value of -1 inserts none.
   */
  static void show(int index, int value) {
    String text = text("/m" + index);
    int at = text.indexOf('%');
    if (value != -1 && at > -1) {
      text = text.substring(0, at) + value + text.substring(at + 1);
    }
    MenuPainter.lines = App.splitLines(text, null);
  }

  private static String text(String name) {
    try {
      return new String((byte[]) App.readResource(name, 0), "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }
}
