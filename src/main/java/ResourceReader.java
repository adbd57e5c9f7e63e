import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Opens the sound resource "/s" and reads its header: the entry count, then the number of MIME
 * names and the names (UTF). in is left at the first entry, which GameScreen.loadSounds reads;
 * type and remaining are its cursor.
 */
final class ResourceReader {
  int count, remaining, type;
  InputStream in;
  String[] types;

  ResourceReader() throws Exception {
    DataInputStream data = new DataInputStream(App.class.getResourceAsStream("/s"));
    in = data;
    count = data.readUnsignedByte();
    types = new String[data.readUnsignedByte()];
    for (int i = 0; i < types.length; i++) {
      types[i] = data.readUTF();
    }
  }
}
