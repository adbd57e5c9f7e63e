/*
 * Round-trips a head entry and seven appended entries through encode and decode, one for each
 * value type and length. It then decodes a hand-written byte array that holds a string list
 * followed by an end marker.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The record list that every request and answer travels in. */
class TlvEntryTest {
  @Test
  void eachTypeComesBackAsItWasWritten() {
    TlvEntry list = new TlvEntry(65536, -5L, null);
    list.appendLong(262914, 123456789L);
    list.appendLong(524292, 1L << 40);
    list.appendValue(786433, "  demo  ");
    list.appendValue(1114881, new byte[] {109, 0, 0, 0, 100});
    list.appendValue(1835008, new String[] {"Lobby", "News"});
    list.appendValue(1114882, new byte[300]);
    // Even a zero value must leave an entry that find returns.
    list.appendLong(8, 0L);
    // decode reads back exactly the bytes that encode(1, 1) produced, and each entry is looked up
    // again by its tag through find.
    TlvEntry read = TlvEntry.decode(list.encode(1, 1));
    assertEquals(-5L, read.number, "a byte reads back signed");
    assertEquals(123456789L, read.find(262914).number);
    assertEquals(1L << 40, read.find(524292).number);
    assertEquals("demo", read.find(786433).value, "text is trimmed");
    assertArrayEquals(new byte[] {109, 0, 0, 0, 100}, (byte[]) read.find(1114881).value);
    assertArrayEquals(new String[] {"Lobby", "News"}, (String[]) read.find(1835008).value);
    assertEquals(300, ((byte[]) read.find(1114882).value).length, "a length above 255 is kept");
    assertNotNull(read.find(8));
  }

  @Test
  void aStringListDecodesAndAnEndMarkerClosesTheList() {
    byte[] data = {28, 0, 0, 0, 2, 0, 1, 'a', 0, 2, 'b', 'c', 0, 0, (byte) 0xF3};
    TlvEntry read = TlvEntry.decode(data);
    assertArrayEquals(new String[] {"a", "bc"}, (String[]) read.value);
    assertEquals(127, read.next.tag, "an entry tagged 240 to 255 ends the list");
    // Appending after the end marker must still leave the marker last in the list.
    read.append(new TlvEntry(65536, 1L, null));
    assertNull(read.next.next, "nothing can be added after it");
  }
}
