/*
 * Models one entry of a form-like menu held in MenuPainter.items. readItems() builds the items
 * from a chain of TlvEntry records, measure() stores each item's pixel height in params[1], and
 * handleKey() moves focus, scrolls and edits values from GameEngine key state. params is a slot
 * array whose use depends on type: params[0] is an id, params[2] a selection, bit mask, input kind
 * or request number, and params[3] a maximum length or an x offset; text boxes also use params[5]
 * for the visible character count and params[6] as a password flag. Pressing a label with no value
 * chains the items into TlvEntry records for Network.submit().
 */
import java.util.Vector;


public final class MenuItem {

  /**
   * handleKey() turns a select press into key 4 + type: 4 does nothing for TEXT, 5 opens the text
   * box, 6 picks an option, 7 toggles one and 8 activates a label.
   */
  static final byte TEXT = 0, TEXTBOX = 1, CHOICE = 2, CHOICEMULTI = 3, LABEL = 4;

  static final char[][] keyLetters = new char[][] {
    new char[] {' ', '+'}, new char[] {'.', '@', ',', '-', '_', '\''},
    new char[] {'a', 'b', 'c'}, new char[] {'d', 'e', 'f'},
    new char[] {'g', 'h', 'i'}, new char[] {'j', 'k', 'l'},
    new char[] {'m', 'n', 'o'}, new char[] {'p', 'q', 'r', 's'},
    new char[] {'t', 'u', 'v'}, new char[] {'w', 'x', 'y', 'z'}
  };

  private static int ticks = -1;

  // This version edits text in the phone's TextBox, so keyChars stays null and the painter's letter strip never draws.
  static char[] keyChars = null;
  static int keyWidth, keyHeight, iconMode;
  static javax.microedition.lcdui.Font keyFont;

  byte type;
  /**
   * lines[0] holds the title lines, and lines[1], when set, holds further lines. measure() skips
   * null rows.
   */
  String[][] lines = null;
  /**
   * Holds the text of a TEXTBOX, the String[] options of CHOICE and CHOICEMULTI, and for a LABEL
   * the string passed to platformRequest.
   */
  Object value = null;
  int[] params;

  private MenuItem(byte type) {
    // The slot count depends on type: 7 for TEXTBOX, 4 for choices and labels, 2 for TEXT.
    this(type, new int[type == TEXTBOX ? 7 : (type == CHOICE || type == CHOICEMULTI ? 4 : (type == LABEL ? 4 : 2))]);
  }

  private MenuItem(byte type, int[] params) {
    this.type = type;
    this.params = params;
  }

  public final void handleKey(int key) {
    ticks--;
    // Held slot 4 always becomes the item's select action. Held slot 6 does the same except on
    // TEXT items, where it becomes Integer.MIN_VALUE and is ignored.
    if (GameEngine.keysHeld[4]) {
      key = 4 + type;
    }
    if (GameEngine.keysHeld[6]) {
      key = ((type >= CHOICE && type <= LABEL) || type == TEXTBOX) ? 4 + type : (type == TEXTBOX ? 1 : Integer.MIN_VALUE);
    }
    // Digits, '*' and '#' on a text box open the TextBox, since editing happens there.
    if (type == TEXTBOX && (key >= '0' && key <= '9' || key == '*' || key == '#')) {
      key = 5;
    }
    switch (key) {
      case Integer.MIN_VALUE:
      case 4:
        return;
      case 0:
      case 1:
        boolean decr = (key == 0);
        MenuItem item = this;
        ticks = -1;
        GameScreen.needsRedraw = true;
        // curY is the screen y of the focused item: the scroll offset, plus one font line, plus
        // the heights of the items above it.
        int curY = MenuPainter.scrollOffset + MenuPainter.fontHeight;
        for (int i = 0; i < GameEngine.selectedIndex; i++) {
          curY += MenuPainter.items[i].params[1];
        }
        if (item.type == CHOICE || item.type == CHOICEMULTI) {
          // In a choice list, up and down first move the highlighted option, and focus leaves the
          // item only from the first or last option.
          boolean scrolled = decr && GameEngine.itemPacked > 0 || !decr && GameEngine.itemPacked < ((String[]) item.value).length - 1;
          if (scrolled) {
            GameEngine.scrollOffset = 0;
            GameEngine.itemPacked = (GameEngine.itemPacked + (decr ? -1 : 1)) < 0 ? ((String[]) item.value).length - 1 : GameEngine.itemPacked + (decr ? -1 : 1);
            for (int i = 0; item.lines != null && i < item.lines.length; i++) {
              if (item.lines[i] != null) {
                curY += MenuPainter.fontHeight * item.lines[i].length;
              }
            }
            int selY = curY + (MenuPainter.step * GameEngine.itemPacked);
            // A highlighted row that ends up off screen is brought to mid-view. With viewHeight
            // 200, imageHeight 40 and step 20, a row at selY 190 is past 140, so scrollOffset
            // drops by 190 - 100 = 90.
            if (selY < MenuPainter.step) {
              MenuPainter.scrollOffset += (MenuPainter.viewHeight >> 1) - selY;
            }
            if (selY > MenuPainter.viewHeight - GameScreen.imageHeight - MenuPainter.step) {
              MenuPainter.scrollOffset -= selY - (MenuPainter.viewHeight >> 1);
            }
            return;
          }
        }
        // An item taller than the space above the soft-key image scrolls one font line at a time
        // until its far edge is visible, before focus moves on.
        if (item.params[1] > MenuPainter.viewHeight - GameScreen.imageHeight) {
          if (decr && curY < 0) {
            MenuPainter.scrollOffset += MenuPainter.fontHeight;
            return;
          } else if (!decr && curY + item.params[1] > MenuPainter.viewHeight - GameScreen.imageHeight) {
            MenuPainter.scrollOffset -= MenuPainter.fontHeight;
            return;
          }
        }
        if (decr) {
          GameEngine.selectedIndex--;
          if (GameEngine.selectedIndex < 0) {
            GameEngine.selectedIndex += MenuPainter.items.length;
          }
        } else {
          GameEngine.selectedIndex = (GameEngine.selectedIndex + 1) % MenuPainter.items.length;
        }
        // Landing on a LABEL whose params[2] is 0 while any text box is empty sends focus back.
        // Moving up goes to the item before it, so with 5 items index 4 becomes (4 + 5 - 1) % 5 =
        // 3, and moving down goes to item 0.
        if (MenuPainter.items[GameEngine.selectedIndex].type == LABEL && MenuPainter.items[GameEngine.selectedIndex].params[2] == 0) {
          for (int i = 0; i < MenuPainter.items.length; i++) {
            if (MenuPainter.items[i].type == TEXTBOX && ((String) MenuPainter.items[i].value).length() <= 0) {
              GameEngine.selectedIndex = decr ? (GameEngine.selectedIndex + MenuPainter.items.length - 1) % MenuPainter.items.length : 0;
              break;
            }
          }
        }
        scrollToFocus(decr);
        return;
      case 2:
      case 3:
        if (type == CHOICE || type == CHOICEMULTI || type == LABEL) {
          // Right shifts GameEngine.scrollOffset by -10 and left by +20, only on choice and label
          // items.
          GameEngine.scrollOffset += (key == 3 ? -10 : 20);
        }
        return;
      case 5://OK
        GameScreen.showTextBox();
        return;
      case 6:
        params[2] = GameEngine.itemPacked;
        GameScreen.needsRedraw = true;
        return;
      case 7:
        // Flips the bit for the highlighted option, so option 2 toggles 4 in the mask.
        params[2] ^= 1 << GameEngine.itemPacked;
        GameScreen.needsRedraw = true;
        return;
      case 8:
        //Launch a URL
        boolean success = (value != null);
        if (success) {
          try {
            App.instance.platformRequest((String) value);
          } catch (Exception x) {
            success = false;
          }
        }
        if (!success) {
          // Without a usable value the form is submitted instead. Each non-label item, then this
          // item, is prepended, so the chain runs from this item back to the first item.
          TlvEntry config = null;
          for (int i = 0; i < MenuPainter.items.length; i++) {
            if (MenuPainter.items[i].type != LABEL) {
              config = MenuPainter.items[i].toRecord(config);
            }
          }
          config = toRecord(config);
          Network.submit(config);
          // After submit, a result number of 76 sets option bit 0x8000. An entry with tag 786433
          // supplies pendingUrl, an empty one counts as none, and then the left soft action's
          // screen is requested.
          if (config.number == 76L) {
            GameEngine.optionFlags |= 0x8000;
          }
          TlvEntry found;
          if ((found = config.find(786433)) != null) {
            GameEngine.pendingUrl = (String) found.value;
          }
          if (GameEngine.pendingUrl != null && GameEngine.pendingUrl.length() < 1) {
            GameEngine.pendingUrl = null;
          }
          GameEngine.requestScreen(GameEngine.leftSoftAction);
        }
        return;
    }
  }

  /**
   * curY is the top of the focused item in content coordinates, including the title height when
   * the item is not first. The scroll offset is changed only as much as needed to fit it above the
   * soft-key image. With viewHeight 200, imageHeight 40 and an item at 300 that is 50 high,
   * scrollOffset becomes 200 - 300 - 50 - 40 = -190, putting its bottom at 160.
   */
  static final void scrollToFocus(boolean decr) {
    int curY = (GameEngine.selectedIndex > 0 ? MenuPainter.titleHeight : 0);
    for (int i = GameEngine.selectedIndex - 1; i >= 0; i--) {
      curY += MenuPainter.items[i].params[1];
    }
    if (curY < -MenuPainter.scrollOffset) {
      MenuPainter.scrollOffset = -curY;
    }
    if (curY + MenuPainter.items[GameEngine.selectedIndex].params[1] > MenuPainter.viewHeight - MenuPainter.scrollOffset - GameScreen.imageHeight) {
      MenuPainter.scrollOffset = MenuPainter.viewHeight - curY - MenuPainter.items[GameEngine.selectedIndex].params[1] - GameScreen.imageHeight;
    }
    // When moving down, an item taller than the view keeps its top half a font line below the top
    // edge.
    if (!decr && curY < -MenuPainter.scrollOffset) {
      MenuPainter.scrollOffset = (MenuPainter.fontHeight >> 1) - curY;
    }
    switch (MenuPainter.items[GameEngine.selectedIndex].type) {
      case CHOICE:
      case CHOICEMULTI:
        // Entering a list from below highlights its last option, and from above its first.
        GameEngine.itemPacked = decr ? ((String[]) MenuPainter.items[GameEngine.selectedIndex].value).length - 1 : 0;
        break;
    }
    if (MenuPainter.items[GameEngine.selectedIndex].type == TEXTBOX) {
      // Editable items show soft image 5 on the left, plain text clears it, and -2 keeps the right
      // image.
      GameScreen.setImages(5, -2);
    }
    if (MenuPainter.items[GameEngine.selectedIndex].type == CHOICE ||
        MenuPainter.items[GameEngine.selectedIndex].type == CHOICEMULTI ||
        MenuPainter.items[GameEngine.selectedIndex].type == LABEL) {
      GameScreen.setImages(5, -2);
      GameEngine.scrollOffset = 0;
    }
    if (MenuPainter.items[GameEngine.selectedIndex].type == TEXT) {
      GameScreen.setImages(-1, -2);
    }
  }

  final void measure() {
    // Every item gets 6 px of padding. A label is a fixed 34 px high, and params[3] becomes the x
    // that centres its text, or 9 when the text is wider than the screen. Width 100 on a 176 px
    // screen gives 38.
    params[1] = 6;
    if (type == LABEL) {
      params[1] += 32 - 4;
      params[3] = (MenuPainter.font.stringWidth(lines[0][0]) > MenuPainter.screenWidth) ? 9 : ((MenuPainter.screenWidth - MenuPainter.font.stringWidth(lines[0][0]) >> 1));
    } else {
      if (lines != null) {
        for (int i = 0; i < lines.length; i++) {
          if (lines[i] == null) {
            continue;
          }
          // Each non-null row of lines adds its line count times fontHeight, plus 2 px.
          params[1] += lines[i].length * MenuPainter.fontHeight + 2;
        }
      }
      if (type == TEXTBOX) {
        params[1] += MenuPainter.itemWidth;
        if (value == null) {
          value = "";
        }
        // params[5] is the length of the longest prefix of the text that fits in itemHeight - 4
        // px.
        params[5] = ((String) value).length();
        while (MenuPainter.font.substringWidth((String) value, 0, params[5]) > MenuPainter.itemHeight - 4) {
          params[5]--;
        }
      } else if (type != TEXT) {
        // Choice items add one step per option.
        params[1] += ((String[]) value).length * MenuPainter.step;
      }
    }
  }

  private TlvEntry toRecord(TlvEntry config) {
    // TEXT items add nothing. Other items prepend an entry holding id, params[2], and for a
    // TEXTBOX its text, so the chain is built in reverse order.
    if (type == TEXT) {
      return config;
    }
    TlvEntry oldConfig = config;
    config = new TlvEntry(params[0], params[2], type == TEXTBOX ? (String) value : null);
    config.next = oldConfig;
    return config;
  }

  private void setText(String str) {
    lines = new String[][] {(App.splitLines(str, null))};
  }

  public static final MenuItem createLabel(int id, int requestNumber, String text) {
    // The height stays -1 until measure() runs.
    MenuItem item = new MenuItem(LABEL, new int[] {id, -1, requestNumber, 0});
    item.lines = new String[][] {{text}};
    return item;
  }

  public static final MenuItem createChoice(int type, String title, String[] choices, boolean multi, int value) {
    MenuItem item = new MenuItem(multi ? CHOICEMULTI : CHOICE);
    item.params[2] = value;
    item.setText(title);
    item.value = choices;
    item.params[0] = -1;
    return item;
  }

  static final MenuItem createTextField(int id, String labelText, String value, String empty, int size, int flags, char password) {
    if (value == null) {
      value = "";
    }
    // The maximum length is at least 20 and never below the initial value's length, since TextBox
    // rejects longer text. password lands in params[6], where any non-zero value means password.
    MenuItem item = new MenuItem(TEXTBOX, new int[] {id, -1, 7, (value.length() > 20 ? value.length() : 20), 0, 0, password});
    item.value = value;
    item.setText(labelText);
    return item;
  }

  public static void readItems(TlvEntry record) {
    Vector items = new Vector();
    MenuItem item;
    // A header record has tag 131168. Its number holds the type in the low byte and, in the next
    // byte, how many following records belong to the item: 0x0302 gives a CHOICE with 3 field
    // records. Records past that count are scanned for the next header.
    while (record != null) { //Each loop is a single menu item
      //Skip to the next item header
      for (; record != null && record.tag != 131168; record = record.next) {
      }
      if (record == null) {
        break;
      }
      String text = null;
      items.addElement(item = new MenuItem((byte) record.number));
      int fields = (int) (record.number >> 8) & 0xff;
      for (record = record.next; record != null && fields > 0; record = record.next) {
        fields--;
        switch (record.tag) {
          case 65632:
            if (item.type == TEXTBOX) {
              item.params[3] = (int) record.number & 0xff;
            } else if (item.type == LABEL) {
              item.params[2] = (int) record.number;
            }
            break;
          case 65633:
          case 786531:
            item.params[6] = (int) record.number;
            break;
          case 65634:
            item.params[2] = (int) record.number;
            // Kinds 64 and 8 both map to PHONENUMBER in showTextBox().
            if (item.params[2] == 64) {
              item.params[2] = 8;
            }
            break;
          case 262240:
            item.params[0] = (int) record.number;
            break;
          case 262241:
            item.params[2] = (int) record.number;
            break;
          case 786528:
            text = (String) record.value;
            break;
          case 786529:
            item.lines = new String[2][];
            item.lines[1] = App.splitLines((String) record.value, null);
            break;
          case 786530:
            item.value = record.value;
            // Preset text raises the maximum length so the TextBox can hold it.
            if (item.params[3] < ((String) item.value).length()) {
              item.params[3] = ((String) item.value).length();
            }
            break;
          case 786532:
            item.value = record.value;
            item.params[2] = -1;
            break;
          case 1835104:
            item.value = record.value;
            break;
        }
      }
      // The title is applied after all fields, so it lands in lines[0] even when tag 786529
      // rebuilt the array later in the block. Labels keep it as one unsplit line.
      if (text != null) {
        if (item.lines == null) {
          item.lines = new String[1][];
        }
        item.lines[0] = (item.type == LABEL) ? new String[] {text} : App.splitLines(text, null);
      }
    }
    // With no headers found, MenuPainter.items keeps its previous contents.
    if (items.size() < 1) {
      return;
    }
    MenuPainter.items = new MenuItem[items.size()];
    items.copyInto(MenuPainter.items);
  }
}
