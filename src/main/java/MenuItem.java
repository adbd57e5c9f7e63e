import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * One form entry. params: [0] id, [1] measured height, [2] kind, selection or bitmask, [3] maximum
 * length or label x offset, [5] characters that fit, [6] password flag.
 */
public final class MenuItem {

  static final byte TEXT = 0, TEXTBOX = 1, CHOICE = 2, CHOICEMULTI = 3, LABEL = 4;

  static final char[][] keyLetters = new char[][] {
    new char[] {' ', '+'}, new char[] {'.', '@', ',', '-', '_', '\''},
    new char[] {'a', 'b', 'c'}, new char[] {'d', 'e', 'f'},
    new char[] {'g', 'h', 'i'}, new char[] {'j', 'k', 'l'},
    new char[] {'m', 'n', 'o'}, new char[] {'p', 'q', 'r', 's'},
    new char[] {'t', 'u', 'v'}, new char[] {'w', 'x', 'y', 'z'}
  };

  private static int ticks = -1;

  byte type;
  String[][] lines = null;
  Object value = null;
  int[] params;

  private MenuItem(byte type) {
    // Text boxes need 7 params, choices and labels 4, plain text 2.
    this(type, new int[type == TEXTBOX ? 7 : (type == CHOICE || type == CHOICEMULTI ? 4 : (type == LABEL ? 4 : 2))]);
  }

  private MenuItem(byte type, int[] params) {
    this.type = type;
    this.params = params;
  }

  public final void handleKey(int key) {
    ticks--;
    // Select becomes 4 + type: plain text 4 (ignored), text box 5 (edit), choice 6 (pick),
    // multi-choice 7 (toggle), label 8 (activate).
    if (Game.pressed[4]) {
      key = 4 + type;
    }
    if (Game.pressed[6]) {
      key = ((type >= CHOICE && type <= LABEL) || type == TEXTBOX) ? 4 + type : (type == TEXTBOX ? 1 : Integer.MIN_VALUE);
    }
    // Digits, * and # on a text box open the editor.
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
        int curY = Screen.scrollY + Screen.lineHeight;
        for (int i = 0; i < Game.focus; i++) {
          curY += Screen.items[i].params[1];
        }
        if (item.type == CHOICE || item.type == CHOICEMULTI) {
          // Up and down move inside a choice list first. Focus leaves the item only at the list's
          // ends.
          boolean scrolled = decr && Game.choice > 0 || !decr && Game.choice < ((String[]) item.value).length - 1;
          if (scrolled) {
            Game.scrollX = 0;
            Game.choice = (Game.choice + (decr ? -1 : 1)) < 0 ? ((String[]) item.value).length - 1 : Game.choice + (decr ? -1 : 1);
            for (int i = 0; i < item.lines.length; i++) {
              if (item.lines != null) {
                curY += Screen.lineHeight * item.lines.length;
              }
            }
            int selY = curY + (Screen.choiceHeight * Game.choice);
            if (selY < Screen.choiceHeight) {
              Screen.scrollY += (Screen.height >> 1) - selY;
            }
            if (selY > Screen.height - GameScreen.imageHeight - Screen.choiceHeight) {
              Screen.scrollY -= selY - (Screen.height >> 1);
            }
            return;
          }
        }
        // An item taller than the visible area scrolls one line per press before focus leaves it.
        if (item.params[1] > Screen.height - GameScreen.imageHeight) {
          if (decr && curY < 0) {
            Screen.scrollY += Screen.lineHeight;
            return;
          } else if (!decr && curY + item.params[1] > Screen.height - GameScreen.imageHeight) {
            Screen.scrollY -= Screen.lineHeight;
            return;
          }
        }
        if (decr) {
          Game.focus--;
          if (Game.focus < 0) {
            Game.focus += Screen.items.length;
          }
        } else {
          Game.focus = (Game.focus + 1) % Screen.items.length;
        }
        // A label with kind 0 cannot be reached while any text box is empty. Focus moves back one,
        // or to the first item when moving down.
        if (Screen.items[Game.focus].type == LABEL && Screen.items[Game.focus].params[2] == 0) {
          for (int i = 0; i < Screen.items.length; i++) {
            if (Screen.items[i].type == TEXTBOX && ((String) Screen.items[i].value).length() <= 0) {
              Game.focus = decr ? Game.focus - 1 : 0;
              break;
            }
          }
        }
        scrollToFocus(decr);
        return;
      case 2:
      case 3:
        if (type == CHOICE || type == CHOICEMULTI || type == LABEL) {
          // Right scrolls long text by 10 px and left moves it back 20 px.
          Game.scrollX += (key == 3 ? -10 : 20);
        }
        return;
      case 5://OK
        GameScreen.showTextBox();
        return;
      case 6:
        params[2] = Game.choice;
        GameScreen.needsRedraw = true;
        return;
      case 7:
        // Example: choice 3 flips bit 8.
        params[2] ^= 1 << Game.choice;
        GameScreen.needsRedraw = true;
        return;
      case 8:
        //Launch a URL
        boolean success = (value != null);
        if (success) {
          try {
            ((MIDlet) App.instance).platformRequest((String) value);
          } catch (Exception x) {
            success = false;
          }
        }
        if (!success) {
          // Builds a record list from every non-label item, then puts this label at its head. Each
          // toRecord() prepends, so items appear in reverse order.
          Record config = null;
          for (int i = 0; i < Screen.items.length; i++) {
            if (Screen.items[i].type != LABEL) {
              config = Screen.items[i].toRecord(config);
            }
          }
          config = toRecord(config);
          Util.submit(config);
          if (config.number == 76L) {
            Game.flags |= 0x8000;
          }
          Record found;
          if ((found = config.find(786433)) != null) {
            Game.message = (String) found.data;
          }
          if (Game.message != null && Game.message.length() < 1) {
            Game.message = null;
          }
          Game.setState(Game.previousState);
        }
        return;
    }
  }

  /**
   * curY is the focused item's offset from the content top. The bottom check runs after the top
   * check and wins for an item taller than the view. When moving down, the final check then
   * re-shows its top with half a line of margin.
   */
  static final void scrollToFocus(boolean decr) {
    int curY = (Game.focus > 0 ? Screen.topMargin : 0);
    for (int i = Game.focus - 1; i >= 0; i--) {
      curY += Screen.items[i].params[1];
    }
    if (curY < -Screen.scrollY) {
      Screen.scrollY = -curY;
    }
    if (curY + Screen.items[Game.focus].params[1] > Screen.height - Screen.scrollY - GameScreen.imageHeight) {
      Screen.scrollY = Screen.height - curY - Screen.items[Game.focus].params[1] - GameScreen.imageHeight;
    }
    if (!decr && curY < -Screen.scrollY) {
      Screen.scrollY = (Screen.lineHeight >> 1) - curY;
    }
    switch (Screen.items[Game.focus].type) {
      case CHOICE:
      case CHOICEMULTI:
        // Entering a list from below selects its last option, from above its first.
        Game.choice = decr ? ((String[]) Screen.items[Game.focus].value).length - 1 : 0;
        break;
    }
    if (Screen.items[Game.focus].type == TEXTBOX) {
      GameScreen.setImages(5, -2);
    }
    if (Screen.items[Game.focus].type == CHOICE ||
        Screen.items[Game.focus].type == CHOICEMULTI ||
        Screen.items[Game.focus].type == LABEL) {
      GameScreen.setImages(5, -2);
      Game.scrollX = 0;
    }
    if (Screen.items[Game.focus].type == TEXT) {
      GameScreen.setImages(-1, -2);
    }
  }

  /**
   * Height is 6 px of padding plus content. A label is a fixed 34 px and its text is centred: a
   * 100 px text on a 176 px screen gets x = 38, or 9 when wider than the screen.
   */
  final void measure() {
    params[1] = 6;
    if (type == LABEL) {
      params[1] += 32 - 4;
      params[3] = (Screen.font.stringWidth(lines[0][0]) > Screen.width) ? 9 : ((Screen.width - Screen.font.stringWidth(lines[0][0]) >> 1));
    } else {
      if (lines != null) {
        for (int i = 0; i < lines.length; i++) {
          if (lines[i] == null) {
            continue;
          }
          params[1] += lines[i].length * Screen.lineHeight + 2;
        }
      }
      if (type == TEXTBOX) {
        params[1] += Screen.fieldHeight;
        if (value == null) {
          value = "";
        }
        params[5] = ((String) value).length();
        // Finds the longest prefix that fits inside the field minus padding on both sides.
        while (Screen.font.substringWidth((String) value, 0, params[5]) > Screen.fieldWidth - (Screen.padding << 1)) {
          params[5]--;
        }
      } else if (type != TEXT) {
        params[1] += ((String[]) value).length * Screen.choiceHeight;
      }
    }
  }

  private Record toRecord(Record config) {
    if (type == TEXT) {
      return config;
    }
    Record oldConfig = config;
    // Plain-text items add nothing. Others prepend (id, params[2]) and, for text boxes, their
    // text.
    config = new Record(params[0], params[2], type == TEXTBOX ? (String) value : null);
    config.next = oldConfig;
    return config;
  }

  private void setText(String str) {
    lines = new String[][] {(App.splitLines(str, null))};
  }

  public static final MenuItem createLabel(int id, int layout, String text) {
    MenuItem item = new MenuItem(LABEL, new int[] {id, -1, layout, 0});
    item.lines = new String[][] {{text}};
    return item;
  }

  public static final MenuItem createChoice(int type, String title, String[] choices, boolean multi, int value) {
    MenuItem item = new MenuItem((byte) CHOICEMULTI);
    item.params[2] = value;
    item.setText((String) null);
    item.value = choices;
    item.params[0] = -1;
    return item;
  }

  static final MenuItem createTextField(int id, String labelText, String value, String empty, int size, int flags, char beginPage) {
    if (value == null) {
      value = "";
    }
    // The maximum length is at least 20 and never below the initial value's length, since TextBox
    // rejects longer text. beginPage lands in params[6], where any non-zero value means password.
    MenuItem item = new MenuItem(TEXTBOX, new int[] {id, -1, 7, (value.length() > 20 ? value.length() : 20), 0, 0, beginPage});
    item.value = value;
    item.setText(labelText);
    return item;
  }

  /**
   * A header record (tag 131168) starts an item: the number's low byte is the type and the next
   * byte is how many records follow. Example: 0x0301 is a text box with 3 fields. Unknown tags
   * still use up a field.
   */
  public static void readItems(Record record) {
    Vector items = new Vector();
    MenuItem item;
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
            // 64 and 8 both mean a phone-number box.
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
            text = (String) record.data;
            break;
          case 786529:
            item.lines = new String[2][];
            item.lines[1] = App.splitLines((String) record.data, null);
            break;
          case 786530:
            item.value = record.data;
            // The maximum length grows to fit the value so the editor accepts it.
            if (item.params[3] < ((String) item.value).length()) {
              item.params[3] = ((String) item.value).length();
            }
            break;
          case 786532:
            item.value = record.data;
            item.params[2] = -1;
            break;
          case 1835104:
            item.value = record.data;
            break;
        }
      }
      if (text != null) {
        if (item.lines == null) {
          item.lines = new String[1][];
        }
        // Labels keep the title as one unsplit line, because measure() centres lines[0][0].
        item.lines[0] = (item.type == LABEL) ? new String[] {text} : App.splitLines(text, null);
      }
    }
    // With no headers found, Screen.items keeps its previous contents.
    if (items.size() < 1) {
      return;
    }
    Screen.items = new MenuItem[items.size()];
    items.copyInto(Screen.items);
  }
}
