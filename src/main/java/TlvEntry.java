/*
 * Builds, serializes and parses a singly linked chain of tagged entries. Bits 16 to 23 of each tag
 * choose the payload: a signed number of 1, 2, 4 or 8 bytes, a UTF string, a length-prefixed byte
 * array or a string array. encode walks the chain from this entry, writing a 3-byte header and
 * then the payload, and pads the result to a block layout. decode reverses this and stops at tag
 * 127 or at the end of the data. Tag 127 ends a chain, so append links nothing after it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TlvEntry {
   int tag = -1;
   Object value = null; // byte[], String or String[] payload
   long number = 0L;
   TlvEntry next = null;

   /**
    * Used by decode, which fills in the tag and payload after creating the blank entry.
    */
   private TlvEntry() {
   }

   public TlvEntry(int tag, long number, Object value) {
      this.tag = tag;
      this.number = number;
      this.value = value;
   }

   public final void appendLong(int tag, long number) {
      this.append(new TlvEntry(tag, number, null));
   }

   public final void appendValue(int tag, Object value) {
      if (value instanceof String) {
         // Strings are stored trimmed, so a value of "  ab " is stored and encoded as "ab".
         value = ((String)value).trim();
      }

      this.append(new TlvEntry(tag, 0L, value));
   }

   public final void append(TlvEntry entry) {
      TlvEntry last;
      for(last = this; last.next != null; last = last.next) {
      }

      // If the tail is a 127 terminator, the new entry is dropped without any signal to the
      // caller.
      if (last.tag != 127) {
         last.next = entry;
      }
   }

   /**
    * Returns the first entry whose whole tag matches, searching from this entry onward, or null if
    * none matches.
    */
   public final TlvEntry find(int tag) {
      TlvEntry entry;
      for(entry = this; entry != null && entry.tag != tag; entry = entry.next) {
      }

      return entry;
   }

   public final boolean hasMarker() {
      for(TlvEntry entry = this; entry != null; entry = entry.next) {
         // Matches any entry whose low 16 bits fall between 0x00F0 and 0x00FF, whatever its type
         // byte.
         if ((entry.tag & 0xfff0) == 240) {
            return true;
         }
      }

      return false;
   }

   final byte[] encode(int blockSize, int paddedBlockSize) {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      try {
         DataOutputStream out = new DataOutputStream(buffer);
         TlvEntry entry = this;

         while(true) {
            // The header is the low byte of the type followed by the low 16 bits of the tag, which
            // decode joins back into one 24-bit value.
            out.write(entry.tag >> 16);
            out.writeShort((short)entry.tag);
            switch(entry.tag >> 16) {
            case 1:
               // Numbers are cut to the width of their type and read back signed, so 200 stored as
               // type 1 decodes as -56.
               out.write((byte)entry.number);
               break;
            case 2:
               out.writeShort((short)entry.number);
               break;
            case 4:
               out.writeInt((int)entry.number);
               break;
            case 8:
               out.writeLong(entry.number);
               break;
            case 12:
               out.writeUTF(entry.value == null ? "" : (String)entry.value);
               break;
            case 17:
               if (entry.value == null) {
                  out.writeShort(0);
               } else {
                  // The length prefix keeps 16 bits, and decode masks it as unsigned, so arrays up
                  // to 65535 bytes round-trip.
                  out.writeShort((short)((byte[])entry.value).length);
                  out.write((byte[])entry.value);
               }
               break;
            case 28:
               out.writeShort(((String[])entry.value).length);

               for(int i = 0; i < ((String[])entry.value).length; ++i) {
                  out.writeUTF(((String[])entry.value)[i]);
               }
            }

            if ((entry = entry.next) == null) {
               int size;
               // Worked example: 20 bytes, blockSize 16 and paddedBlockSize 24 round up to 32,
               // grow by 2 blocks times 8 to 48, and get 28 padding bytes.
               if ((size = buffer.size()) % blockSize != 0) {
                  size += blockSize - size % blockSize;
               }

               int padding;
               if ((padding = (size += size / blockSize * (paddedBlockSize - blockSize)) - buffer.size()) > 0) {
                  // 16-byte blocks are padded with random bytes, others with zeros
                  if (blockSize == 16) {
                     byte[] randomPadding;
                     Network.fillRandom(randomPadding = new byte[padding]);
                     out.write(randomPadding);
                  } else {
                     while(padding-- > 0) {
                        out.write(0);
                     }
                  }
               }

               // Closing flushes the DataOutputStream into the buffer before its bytes are taken.
               out.close();
               break;
            }
         }
      } catch (Exception e) {
      }

      // If any write throws, the bytes written so far are returned.
      return buffer.toByteArray();
   }

   public static final TlvEntry decode(byte[] data) {
      TlvEntry first = new TlvEntry();
      TlvEntry current = null;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

      try {
         int header;
         int type;
         // At the end of the data, read returns -1 and the combined header goes negative, which
         // ends the loop. A 127 header also ends it, and that entry is not stored.
         while((header = in.read() << 16 | in.read() << 8 | in.read()) != 127 && header > -1) {
            if (current != null) {
               if (current.tag != 127) {
                  current.next = new TlvEntry();
                  current = current.next;
               }
            } else {
               current = first;
            }

            current.tag = header;
            if ((type = current.tag >> 16) == 1) {
               current.number = in.readByte();
            }

            if (type == 2) {
               current.number = in.readShort();
            }

            if (type == 4) {
               current.number = in.readInt();
            }

            if (type == 8) {
               current.number = in.readLong();
            }

            if (type == 12) {
               current.value = in.readUTF();
            }

            if (type == 17) {
               // The length is the 16-bit prefix, unsigned, as encode writes it.
               in.readFully((byte[])(current.value = new byte[in.readShort() & 0xffff]));
            }

            if (type == 28) {
               short count;
               current.value = new String[count = in.readShort()];

               // the header variable doubles as the loop counter here
               for(header = 0; header < count; ++header) {
                  ((String[])current.value)[header] = in.readUTF();
               }
            }

            // For type 28 the header variable holds the string count by this point, not the tag. A
            // matching entry becomes a terminator, and its payload is dropped.
            if ((header >> 8 & 255) == 0 && Network.isEndMarker(current)) {
               current.tag = 127;
               current.value = null;
            }
         }
      } catch (Exception e) {
      }

      // With empty input, this is a blank entry with tag -1.
      return first;
   }

   /**
    * Writes the low length bytes of value into target starting at offset, most significant byte
    * first, so 0x1234 with length 2 gives 0x12, then 0x34.
    */
   public static final void writeBigEndian(int offset, long value, int length, byte[] target) {
      while(--length >= 0) {
         target[offset + length] = (byte)value;
         value >>>= 8;
      }

   }
}
