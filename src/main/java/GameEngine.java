/*
 * Runs a menu-driven screen state machine from key state and a byte script. update() handles one
 * step of input for the current screen, choosing its branch from currentOp. It eases scroll
 * positions and calls requestScreen to start a transition. advanceScreen() counts transitionTimer
 * up while leaving a screen. Past 8 it resolves negative pending ids (network requests, login, URL
 * handling) until a real screen id remains, then loads that screen's script entries and counts the
 * timer back down. All state is static and shared with MenuPainter, GameScreen, Network and
 * Roulette, and loadResources must fill scriptData before advanceScreen switches screens.
 */
import java.io.DataInputStream;
import java.util.Random;


public class GameEngine {
  /**
   * Offset used by list screens (op -33): set to 0 whenever the selection moves, raised by 20 on
   * key 2 and lowered by 10 on key 3.
   */
  static int scrollOffset = 0;

  /**
   * Integer.MIN_VALUE means no key this step; clearKeys restores it. update subtracts 48 or 49
   * from it in place, so after a list or paging step it no longer holds the raw code.
   */
  static int keyCode = Integer.MIN_VALUE;

  /**
   * Seven logical keys: index 0 moves the selection back and 1 forward, 2 and 3 are the sideways
   * keys, 4 fires leftSoftAction, 5 fires rightSoftAction, and 6 fires either (see fireSoftKeys).
   */
  static boolean[] keysHeld = new boolean[7];

  /**
   * Cleared together with keysHeld in clearKeys; requestScreen clears only slots 4 to 6.
   */
  static boolean[] keysDown = new boolean[7];

  /**
   * Four packed bytes filled from the reply entry read for -74. Bytes 0 and 2 are mode bytes for
   * -75 and -77: 2 sends a request and 0 hides a soft key on the settings screens. Bytes 1 and 3
   * hold the matching request value or screen id.
   */
  private static int settingsBits = 0;

  /**
   * Reset to 0 on each screen entry; ops -48 and -1 compare it against thresholds.
   */
  static int idleTicks = 0;

  /**
   * Screen id, or negative command id, taken from the screen's type-0 script entry. 0 means no
   * action, and requestScreen ignores 0.
   */
  static int leftSoftAction = 0;

  static int rightSoftAction = 0;

  /**
   * Bound or bit field, depending on the op. In plain lists it is the last valid index. After
   * setItems it packs the split position in bits 16-23, the chip level in bits 8-15 and the last
   * index in bits 0-7. adjustScroll reads bits 24-31 as its lower bound.
   */
  static int itemPacked = 0;

  static int selectedIndex = 0;

  static int itemCount = 0;

  /**
   * In list screens each slot holds a highlight offset from 0 to 256. After setItems the slots
   * hold icon indices, with negated chip values for chip slots. The array only grows, so it can be
   * longer than itemCount.
   */
  static int[] itemOffsets = new int[5];

  /**
   * Starts with a table of 3-byte rows (screen id, big-endian script offset) sorted by id. Each
   * screen's script is its op byte followed by entries of the form [total length, type,
   * arguments].
   */
  static byte[] scriptData = null;

  /**
   * -1 means the current screen has no script; the type-1 entry search in the list branch checks
   * for it before reading.
   */
  private static int scriptStart = -1;

  private static int scriptEnd = -1;

  /**
   * First byte of the current screen's script; it selects the branch taken by update. -1 until the
   * first screen loads, 0 when a screen has no script row.
   */
  static int currentOp = -1;

  static {
      new Random();
   }

  /**
   * Screen 126 is entered first; finishing the transition into it starts App.instance on a new
   * thread.
   */
  static int currentScreen = 126;

  static int pendingScreen = 126;

  static int previousScreen = 0;

  /**
   * Counts toward 8 while leaving a screen and down to 0 while entering. It starts at 8 with
   * inTransition set, so the first advanceScreen call already passes the switch threshold.
   */
  static byte transitionTimer = 8;

  static boolean inTransition = true;

  /**
   * Set from bit 0 (clear means skip) of a type-3 script entry.
   */
  private static boolean skipExitDelay = false;

  private static boolean skipEntryDelay = false;

  /**
   * Used as a memory slot: -127 resolves to it, values of 127 and above unlock op -1, and several
   * commands store their own id here while waiting on screen 58.
   */
  static int pendingCommand = Integer.MIN_VALUE;

  static boolean loggedIn = false;

  /**
   * Reset to 200000 on -50 while logged out; -71 sends Network.clock minus this value.
   */
  static long balance = 200000L;

  /**
   * Same array object as GameScreen.chipValues, so changes to either are seen by both.
   * adjustScroll assumes ascending order.
   */
  static int[] chipValues = GameScreen.chipValues;

  static int defaultChip = 0;

  static int minStake = 100;

  static int stakeLimit = 30000;

  /**
   * Bit field. Bit 2 turns off animation (instant scroll, no transition delay). Bit 8192 marks
   * some transitions until they finish, 262144 is a one-shot redraw request, and the low byte is
   * the choice stored by screen 114.
   */
  static int optionFlags = 5;

  static String pendingUrl = null;

  /**
   * Starts a transition unless one is already running, the target is the current screen, or the
   * target is 0. Soft and fire keys are cleared first, so the press that caused the request cannot
   * fire again on the next screen.
   */
  static public final void requestScreen(int screen) {
      for(int i = 4; i < keysDown.length; ++i) {
         keysDown[i] = keysHeld[i] = false;
      }

      if (!inTransition && screen != currentScreen && screen != 0) {
         pendingScreen = screen;
         inTransition = true;
         // Ids -49 and -48 always flag 8192 unless the wheel op -15 is active; otherwise the flag
         // marks a move from an id of 32 or below to one above 32.
         if (pendingScreen == -49 || pendingScreen == -48) {
            if (currentOp != -15) {
               optionFlags |= 8192;
            }
         } else if (pendingScreen > 32 && currentScreen <= 32) {
            optionFlags |= 8192;
         }

         // advanceScreen counts up from here and performs the switch once the timer passes 8.
         transitionTimer = 0;
      }
   }

   static public final void update() {
      // Before any screen has loaded, the frame time is mixed into Network and the step stops
      // unless pendingCommand has reached 127, which lets op -1 below run.
      if (currentOp == -1) {
         Network.mix(GameScreen.nextFrameTime);
         if (pendingCommand < 127) {
            GameScreen.needsRedraw = true;
            return;
         }
      }

      if ((optionFlags & 262144) != 0) {
         GameScreen.needsRedraw = true;
         // -262145 is the complement of 262144, so this clears just that bit after honouring it.
         optionFlags &= -262145;
      }

      // scrollPos eases toward scrollOffset: it moves by a third of the gap when the gap exceeds
      // 3, otherwise by 1. Example: pos 0, offset 30 gives 10, then 16, then 20. Bit 2 jumps
      // straight there, and ops -2 and -3 are left alone.
      if (currentOp != -2 && currentOp != -3 && MenuPainter.scrollPos != MenuPainter.scrollOffset) {
         if ((optionFlags & 2) != 0) {
            MenuPainter.scrollPos = MenuPainter.scrollOffset;
         } else {
            int delta = MenuPainter.scrollOffset - MenuPainter.scrollPos;
            if (delta < 0) {
               if (delta < -3) {
                  MenuPainter.scrollPos -= (MenuPainter.scrollPos - MenuPainter.scrollOffset) / 3;
               } else {
                  --MenuPainter.scrollPos;
               }
            } else if (delta > 3) {
               MenuPainter.scrollPos += delta / 3;
            } else {
               ++MenuPainter.scrollPos;
            }
         }

         GameScreen.needsRedraw = true;
      }

      switch(currentOp) {
      // Each key press mixes time and key into Network and adds one to selectedIndex; once it
      // exceeds 10 the left soft action is requested.
      case -97:
         GameScreen.needsRedraw = true;
         if (keyCode != Integer.MIN_VALUE) {
            Network.mix(System.currentTimeMillis() << 8 ^ keyCode);
            ++selectedIndex;
         }

         if (selectedIndex > 10) {
            requestScreen(leftSoftAction);
         }
         return;
      case -65:
         // A form screen: the right soft key leaves when an action exists, and any other key goes
         // to the selected MenuItem.
         if (keysHeld[5] && rightSoftAction != 0) {
            requestScreen(rightSoftAction);
            return;
         }

         MenuPainter.items[selectedIndex].handleKey(keyCode);
         return;
      case -48:
         if (currentScreen < 32) {
            Roulette.updateBoard();
         }

         GameScreen.needsRedraw = true;
         if (inTransition) {
            return;
         }

         // A screen set while the transition was still running is requested once it ends.
         if (pendingScreen != 0) {
            requestScreen(pendingScreen);
            return;
         }

         if (idleTicks == selectedIndex) {
            Network.flush();
         }

         // Network calls are tied to idleTicks matching selectedIndex and half of selectedIndex
         // plus 3750.
         if (idleTicks == (selectedIndex + 3750 >> 1)) {
            Network.reset(true);
         }
         return;
      case -36:
         Roulette.handleInput();
         return;
      // Two-choice screen. With key code 49 only key 0 picks choice 0; otherwise key 2 does. Code
      // 50, key 1 and key 3 do the same for choice 1.
      case -34:
         if (!inTransition) {
            previousScreen = 0;
         }

         GameScreen.needsRedraw = true;
         if (keyCode == 49) {
            if (keysHeld[0]) {
               selectedIndex = 0;
            }
         } else if (keysHeld[2]) {
            selectedIndex = 0;
         }

         if (keyCode == 50) {
            if (keysHeld[1]) {
               selectedIndex = 1;
            }
         } else if (keysHeld[3]) {
            selectedIndex = 1;
         }

         // The choice decides where the left soft key goes: -62 for choice 0, -48 for choice 1.
         leftSoftAction = selectedIndex == 0 ? -62 : -48;
         fireSoftKeys();
         // The first offset moves one step per update toward 4 times the choice. Example:
         // switching to choice 1 from 0 takes four updates to reach 4.
         if (itemOffsets[0] > selectedIndex << 2) {
            --itemOffsets[0];
         } else if (itemOffsets[0] < selectedIndex << 2) {
            ++itemOffsets[0];
         }
         return;
      case -33:
         if (keysHeld[0]) {
            --selectedIndex;
            scrollOffset = 0;
         }

         if (keysHeld[1]) {
            ++selectedIndex;
            scrollOffset = 0;
         }

         if (keysHeld[2]) {
            scrollOffset += 20;
         } else if (keysHeld[3]) {
            scrollOffset -= 10;
         }

         // Moving past either end wraps around between 0 and itemPacked.
         if (selectedIndex > itemPacked) {
            selectedIndex = 0;
         } else if (selectedIndex < 0) {
            selectedIndex = itemPacked;
         }

         // Turns key codes '1' to '9' into 1 to 9. Lists of eight or more entries jump by letter;
         // shorter lists select entry key minus one directly.
         if ((keyCode -= 48) > 0 && keyCode <= 9) {
            if (itemPacked >= 7) {
               // jump to the first entry whose initial letter is below the key's letters
               for(selectedIndex = itemPacked; selectedIndex > 0; --selectedIndex) {
                  char first;
                  // Characters below 'a' get 32 added, so ASCII capitals compare as lower case;
                  // for example 'M' becomes 'm'.
                  if ((first = MenuPainter.lines[selectedIndex].charAt(0)) < 'a') {
                     first = (char)(first + 32);
                  }

                  // Scanning downward, it stops at the highest index whose initial is below the
                  // key's first letter; if none is found the loop ends at 0.
                  if (first < MenuItem.keyLetters[keyCode][0]) {
                     break;
                  }
               }
            } else {
               selectedIndex = keyCode - 1;
            }
         }

         // The selected slot grows by 32 per update up to 256 and the others shrink by 16 to 0.
         // From 0 the selected slot needs 8 updates, and a deselected one falls from 256 in 16.
         // Bit 2 snaps both at once.
         if (itemOffsets != null) {
            for(int i = 0; i < itemOffsets.length; ++i) {
               int previous = itemOffsets[i];
               if (selectedIndex == i && !inTransition) {
                  if (itemOffsets[i] < 256 && (optionFlags & 2) == 0) {
                     itemOffsets[i] += 32;
                  } else {
                     itemOffsets[i] = 256;
                  }
               } else if (itemOffsets[i] > 0 && (optionFlags & 2) == 0) {
                  itemOffsets[i] -= 16;
               } else {
                  itemOffsets[i] = 0;
               }

               // Redraws only when some offset actually changed, so an idle list costs no repaint.
               if (previous != itemOffsets[i]) {
                  GameScreen.needsRedraw = true;
               }
            }
         }

         // Confirm condition: key 4 when there is no left action (or always on screen 54), key 5
         // when there is no right action, or key 6.
         if ((leftSoftAction == 0 || currentScreen == 54) && keysHeld[4] || rightSoftAction == 0 && keysHeld[5] || keysHeld[6]) {
            if (currentScreen == 54) {
               // On screen 54 each entry has a parallel string at selectedIndex + lines.length/2 +
               // 1. If it is longer than one character it is opened through platformRequest; a
               // thrown exception falls through to sending a request instead.
               if (MenuPainter.lines[selectedIndex + (MenuPainter.lines.length >> 1) + 1] != null && MenuPainter.lines[selectedIndex + (MenuPainter.lines.length >> 1) + 1].length() > 1) {
                  try {
                     App.instance.platformRequest(MenuPainter.lines[selectedIndex + (MenuPainter.lines.length >> 1) + 1]);
                     return;
                  } catch (Exception e) {
                  }
               }

               // Request value is byte 3 of settingsBits, with the chosen index under 262210;
               // screen 58 is shown while waiting.
               TlvEntry record = new TlvEntry(65536, (byte)(settingsBits >>> 24), null);
               record.appendLong(262210, selectedIndex);
               Network.submit(record);
               requestScreen(58);
               return;
            }

            // find the script entry of type 1 for the current screen
            int entry = -1;
            int pos = scriptStart;
            int end = scriptEnd;
            // An end outside the data or before the start is clamped to the data length; entries
            // are walked by their length byte.
            if (pos >= 0 && pos <= scriptData.length) {
               if (end < pos || end > scriptData.length) {
                  end = scriptData.length;
               }

               for(; pos < end; pos += scriptData[pos] & 255) {
                  if (scriptData[pos + 1] == 1) {
                     entry = pos;
                     break;
                  }
               }
            }

            // Entry layout is [length, 1, selected, target0, target1, ...], so length - 3 targets
            // exist. The choice is written back into the selected byte and its target requested;
            // for example, length 6 gives three targets.
            if (entry > 0) {
               if (selectedIndex < scriptData[entry] - 3) {
                  scriptData[entry + 2] = (byte)selectedIndex;
                  requestScreen(scriptData[entry + 3 + selectedIndex]);
               }
            } else if (leftSoftAction != 0) {
               requestScreen(leftSoftAction);
            }
            return;
         }

         // Soft keys that did not count as confirm still move to their own actions.
         if (keysHeld[4]) {
            requestScreen(leftSoftAction);
         } else if (keysHeld[5]) {
            requestScreen(rightSoftAction);
         }
         return;
      case -19:
      case -18:
         // When content is wider than the view, keys 2 and 3 pan itemWidth by a quarter of the
         // view width, kept within [viewWidth - boxTop, 0]. Example: view 100, content 250 gives
         // steps of 25 and a range of -150 to 0.
         if (MenuPainter.boxTop > MenuPainter.viewWidth) {
            if (keysHeld[2]) {
               MenuPainter.itemWidth += MenuPainter.viewWidth >> 2;
               if (MenuPainter.itemWidth > 0) {
                  MenuPainter.itemWidth = 0;
               }

               GameScreen.needsRedraw = true;
            }

            if (keysHeld[3]) {
               MenuPainter.itemWidth -= MenuPainter.viewWidth >> 2;
               if (MenuPainter.itemWidth < MenuPainter.viewWidth - MenuPainter.boxTop) {
                  MenuPainter.itemWidth = MenuPainter.viewWidth - MenuPainter.boxTop;
               }

               GameScreen.needsRedraw = true;
            }
         }

         if (currentOp == -18) {
            fireSoftKeys();
            if (keysHeld[0] && selectedIndex > 1) {
               --selectedIndex;
               GameScreen.needsRedraw = true;
            }

            // The -18 selection stays in 1 to itemPacked / itemCount.
            if (keysHeld[1] && selectedIndex < itemPacked / itemCount) {
               ++selectedIndex;
               GameScreen.needsRedraw = true;
            }

            // Content that fits above the image area needs no scrolling.
            if (MenuPainter.contentHeight < MenuPainter.viewHeight - GameScreen.imageHeight) {
               return;
            }

            // scrollOffset is zero or negative. The selected row is first pulled into view, then
            // the final two clamps keep the offset within [viewHeight - contentHeight, 0], so the
            // range wins over visibility.
            int offset = selectedIndex * MenuPainter.itemHeight;
            if (MenuPainter.scrollOffset + offset < MenuPainter.itemHeight) {
               MenuPainter.scrollOffset = MenuPainter.itemHeight - offset;
            }

            if (MenuPainter.scrollOffset + offset > MenuPainter.viewHeight - GameScreen.imageHeight) {
               MenuPainter.scrollOffset = MenuPainter.viewHeight - GameScreen.imageHeight - offset;
            }

            if (MenuPainter.scrollOffset > 0) {
               MenuPainter.scrollOffset = 0;
            }

            if (MenuPainter.scrollOffset < MenuPainter.viewHeight - MenuPainter.contentHeight) {
               MenuPainter.scrollOffset = MenuPainter.viewHeight - MenuPainter.contentHeight;
            }
            return;
         }
      // -19 arrives here by falling through from the branch above, so it also calls turnWheel
      // before the shared paging code.
      case -15:
         Roulette.turnWheel();
         break;
      case -16:
         break;
      case -1:
         // After pendingCommand reaches 127 this screen waits; more than 80 idle ticks take the
         // left soft action automatically.
         if (pendingCommand >= 127 && !inTransition) {
            if (idleTicks > 80) {
               requestScreen(leftSoftAction);
               return;
            }

            fireSoftKeys();
            GameScreen.needsRedraw = true;
         }
         return;
      default:
         Roulette.updateBoard();
         return;
      }

      // Shared paging for ops -15, -16 and -19: keys 0 and 1 move by a page, which is the view
      // height less the font height, and key 1 also subtracts the image height.
      int target = MenuPainter.scrollOffset;
      if (keysHeld[0]) {
         target += MenuPainter.viewHeight - MenuPainter.fontHeight;
      }

      if (keysHeld[1]) {
         target -= MenuPainter.viewHeight - MenuPainter.fontHeight - GameScreen.imageHeight;
      }

      if (currentOp == -16) {
         if (keysHeld[3]) {
            target -= MenuPainter.viewHeight - MenuPainter.fontHeight;
         }

         if (keysHeld[2]) {
            target += MenuPainter.viewHeight - MenuPainter.fontHeight;
         }
      }

      // keyCode is decremented by 49 in place, and only when the content is taller than the view,
      // because the && short-circuits.
      if (MenuPainter.viewHeight < MenuPainter.contentHeight && (keyCode -= 49) > -1 && keyCode < 9) {
         target = (MenuPainter.contentHeight - MenuPainter.viewHeight) * keyCode / 8;
      }

      // The new offset is kept within [viewHeight - contentHeight, 0], and redraw is flagged only
      // when a change was applied.
      if (MenuPainter.contentHeight > MenuPainter.viewHeight && target != MenuPainter.scrollOffset) {
         MenuPainter.scrollOffset = target;
         GameScreen.needsRedraw = MenuPainter.contentHeight > MenuPainter.viewHeight;
         if (MenuPainter.scrollOffset > 0) {
            MenuPainter.scrollOffset = 0;
         }

         if (MenuPainter.scrollOffset < MenuPainter.viewHeight - MenuPainter.contentHeight) {
            MenuPainter.scrollOffset = MenuPainter.viewHeight - MenuPainter.contentHeight;
         }
      }

      fireSoftKeys();
   }

   static final void advanceScreen() {
      // The timer counts down on the target screen (entry) and up elsewhere (exit). A skipped exit
      // delay, or bit 2 outside op -1, jumps it to 8, so this step's increment passes the
      // threshold.
      if (currentScreen == pendingScreen) {
         --transitionTimer;
      } else {
         if (skipExitDelay || (optionFlags & 2) != 0 && currentOp != -1) {
            transitionTimer = 8;
         }

         ++transitionTimer;
      }

      // Keys are cleared on every transition step, so input made during a transition is dropped.
      clearKeys();
      if (transitionTimer > 8) {
         MenuPainter.resetState();
         Roulette.recordMode();
         TlvEntry record = Network.currentRecord();
         // Leaving op -97 sets bit 4096, which later sends -62 to 124, and writes the seed record
         // to store slot 3.
         if (currentOp == -97) {
            optionFlags |= 4096;
            Effects.writeRecord(3, Network.seedRecord);
         }

         // Leaving -48 loads items from the record and takes lines from the first of three keys
         // found. A pending -73 becomes 63 only when the first key matched, otherwise 73.
         if (currentOp == -48 && record != null) {
            MenuItem.readItems(record);
            int key = 1835008;
            TlvEntry entry;
            if ((entry = record.find(key)) == null) {
               key = 1835009;
               entry = record.find(1835009);
            }

            if (entry == null) {
               key = 1835010;
               entry = record.find(1835010);
            }

            if (entry != null && entry.value instanceof String[]) {
               MenuPainter.lines = (String[])entry.value;
            }

            if (pendingScreen == -73) {
               pendingScreen = key == 1835008 ? 63 : 73;
            }
         }

         if (currentOp == -65 && MenuPainter.items != null) {
            if (currentScreen == 114) {
               // Copies the low byte of the first item's third parameter into optionFlags and
               // saves it only when it differs. Example: flags 0x105 and stored 0x03 give 0x103.
               int stored = MenuPainter.items[0].params[2];
               if ((optionFlags & 255) != (stored & 255)) {
                  optionFlags = optionFlags & -256 | stored & 255;
                  Effects.writeRecord(2, new byte[]{(byte)optionFlags});
               }
            }

            MenuPainter.items = null;
         }

         if (currentScreen == 115) {
            // Leaving 115 sends 115 when heading to the left soft action, otherwise 114.
            Network.submit(new TlvEntry(65536, pendingScreen == leftSoftAction ? 115L : 114L, null));
         }

         if (currentScreen == 118 && (Network.state & 4) != 0) {
            pendingCommand = 124;
         }

         // Bit 32768 redirects a single exit from 124 to command -120 and is then cleared.
         if (currentScreen == 124 && (optionFlags & 32768) != 0) {
            pendingScreen = -120;
            optionFlags &= -32769;
         }

         // resolve negative (command) screens until a real screen is reached
         while(true) {
            // Each pass tests the command ids in a fixed order, so one pass can chain several
            // (such as -110 to -62 to 124). The loop ends only on a break or once pendingScreen is
            // non-negative.
            if (pendingScreen >= 0) {
               // Leaving -48 from a screen below 32, when the record number is 0 and key 1835008
               // is present, sets the destination aside in pendingCommand and shows 32 first; -127
               // can return to it later.
               if (currentOp == -48 && currentScreen < 32 && record != null && record.number == 0L && record.find(1835008) != null) {
                  pendingCommand = pendingScreen;
                  pendingScreen = 32;
               }
               break;
            }

            if (pendingScreen == -110) {
               pendingCommand = 110;
               // Logged in, it shows 55 with labels as lines (flag 65536), or -71 when there are
               // no labels; logged out it goes through -62.
               if ((pendingScreen = loggedIn ? 55 : -62) == 55) {
                  if (MenuPainter.labels != null && MenuPainter.labels.length != 0) {
                     optionFlags |= 65536;
                     MenuPainter.lines = MenuPainter.labels;
                  } else {
                     pendingScreen = -71;
                  }
               }
            }

            if (pendingScreen == -62) {
               pendingScreen = (optionFlags & 4096) != 0 ? 124 : 61;
            }

            if (pendingScreen == -115) {
               if (record.find(8) == null) {
                  // Without entry 8 the screen depends on what content exists: items give 120,
                  // lines give 115, otherwise 122.
                  pendingScreen = MenuPainter.items != null ? 120 : (MenuPainter.lines != null ? 115 : 122);
                  break;
               }

               pendingScreen = (Network.state & 1) == 0 ? 124 : -123;
            }

            if (pendingScreen == -121) {
               pendingScreen = previousScreen;
               break;
            }

            if (pendingScreen == -122) {
               pendingScreen = record.number == -69L ? ((Network.state & 4) == 0 ? 76 : 77) : 122;
               break;
            }

            if (pendingScreen == -123) {
               // With state bit 1 set, a known URL is saved to store slot 1 and flag 524288 marks
               // it as stored, which later drops the label slot from the 124 form.
               if (pendingUrl != null && (Network.state & 1) != 0) {
                  Effects.writeRecord(1, pendingUrl.getBytes());
                  optionFlags |= 524288;
               }

               TlvEntry link;
               // A link entry in the reply replaces the stored URL and shows screen 33.
               if ((link = record.find(786437)) != null) {
                  pendingUrl = (String)link.value;
                  pendingScreen = 33;
                  break;
               }

               if ((Network.state & 1) == 0) {
                  pendingScreen = 122;
                  pendingCommand = 127;
               } else {
                  loggedIn = true;
               }

               if (MenuPainter.items != null) {
                  pendingCommand = 127;
                  pendingScreen = 120;
                  break;
               }

               if (record.find(65605) != null) {
                  pendingScreen = 109;
                  break;
               }

               pendingScreen = MenuPainter.lines != null ? 62 : -48;
            }

            // Opening the URL ends at 127, which returns below before any script loads. Failure
            // clears the URL, stops effects and sends 116.
            if (pendingScreen == -116) {
               if (pendingUrl != null && pendingUrl.length() > 0) {
                  try {
                     App.instance.platformRequest(pendingUrl);
                     pendingScreen = 127;
                     break;
                  } catch (Exception e) {
                  }
               }

               pendingUrl = null;
               Effects.stop();
               pendingScreen = 116;
               Network.submit(new TlvEntry(65536, 116L, null));
               pendingCommand = 127;
            }

            if (pendingScreen == -117) {
               pendingScreen = (Network.state & 1) != 0 ? -48 : 127;
               if ((Network.state & 1) != 0) {
                  pendingUrl = null;
                  Effects.stop();
               }
            }

            if (pendingScreen == -74 && record != null) {
               TlvEntry info;
               // settingsBits comes from entry 262209 only when its tag's top 16 bits equal 4;
               // otherwise it is 0.
               settingsBits = (info = record.find(262209)).tag >> 16 == 4 ? (int)info.number : 0;
               pendingScreen = (int)record.find(65602).number;
               // Maps the reply number: 0 to 56, 1 to 65, 2 to 64, 3 to 59, 4 to 60, 5 to 54,
               // anything else to 110.
               pendingScreen = pendingScreen == 4 ? 60 : (pendingScreen == 0 ? 56 : (pendingScreen == 1 ? 65 : (pendingScreen == 2 ? 64 : (pendingScreen == 3 ? 59 : (pendingScreen == 5 ? 54 : 110)))));
            }

            if (pendingScreen == -75 || pendingScreen == -77) {
               // -75 uses bytes 0 and 1, -77 bytes 2 and 3. Mode 2 sends a request valued by the
               // second byte; any other mode treats that byte as a signed screen id, so a negative
               // byte is resolved again by the loop.
               if ((settingsBits >>> (pendingScreen == -75 ? 0 : 16) & 255) == 2) {
                  record = new TlvEntry(65536, (byte)(settingsBits >>> (pendingScreen == -75 ? 8 : 24)), null);
                  if (pendingScreen == -77 && (currentOp == -33 || currentScreen == 60)) {
                     // Screen 60 sends selectedIndex minus one; list op -33 sends it unchanged.
                     record.appendLong(262210, currentScreen == 60 ? (selectedIndex - 1) : selectedIndex);
                  }

                  pendingScreen = 58;
                  Network.submit(record);
               } else {
                  pendingScreen = (byte)(settingsBits >>> (pendingScreen == -75 ? 8 : 24));
                  pendingCommand = 0;
                  optionFlags &= -65537;
               }
            }

            // Sends request 79 carrying Network.clock minus balance under 262208, with 67 added
            // when bit 1024 is set and the list choice when on a list.
            if (pendingScreen == -71) {
               pendingCommand = -71;
               pendingScreen = 58;
               (record = new TlvEntry(65536, 79L, null)).appendLong(262208, (int)(Network.clock - balance));
               if ((optionFlags & 1024) != 0) {
                  record.appendLong(67, 0L);
               }

               if (currentOp == -33) {
                  record.appendLong(262210, selectedIndex);
               }

               Network.submit(record);
            }

            // Each of these commands sends a fixed request code, keeps its own id in
            // pendingCommand and waits on screen 58.
            if (pendingScreen == -51) {
               pendingCommand = -51;
               pendingScreen = 58;
               Network.submit(record = new TlvEntry(65536, 81L, null));
            }

            if (pendingScreen == -52) {
               pendingCommand = -52;
               pendingScreen = 58;
               Network.submit(record = new TlvEntry(65536, 85L, null));
            }

            if (pendingScreen == -119) {
               pendingCommand = -119;
               pendingScreen = 58;
               Network.submit(record = new TlvEntry(65536, 92L, null));
            }

            if (pendingScreen == -120) {
               pendingCommand = -120;
               pendingScreen = 58;
               Network.submit(record = new TlvEntry(65536, 76L, null));
            }

            if (pendingScreen == -127) {
               pendingScreen = pendingCommand;
            }

            // Still negative afterwards, so -48 also reaches runPendingAction below after updating
            // loggedIn and dropping both HUD images.
            if (pendingScreen == -48) {
               loggedIn = (Network.state & 1) != 0;
               MenuPainter.hudImages[0] = MenuPainter.hudImages[1] = null;
            }

            if (pendingScreen == -50) {
               if (loggedIn) {
                  pendingScreen = -110;
               } else {
                  pendingScreen = 105;
                  balance = 200000L;
               }
            }

            // Any id still negative after these tests goes to runPendingAction with the current
            // record, and the loop runs again.
            if (pendingScreen < 0) {
               Roulette.runPendingAction(record);
            }
         }

         previousScreen = currentScreen;
         System.gc();
         currentScreen = pendingScreen;
         // 127 becomes the current screen without loading a script or resetting the timer.
         if (pendingScreen == 127) {
            return;
         }

         // Per-screen state is reset before the script reapplies its own values.
         currentOp = 0;
         idleTicks = 0;
         rightSoftAction = 0;
         leftSoftAction = 0;
         clearKeys();
         skipExitDelay = false;
         skipEntryDelay = false;

         // screen table: 3-byte rows of screen id and big-endian script offset
         int index;
         // Linear scan stopping at the first row with an id not below the target, so rows must be
         // sorted ascending. A row's script ends where the next row's begins; for example, rows
         // (54, 120) and (55, 140) give screen 54 the bytes 120 to 139.
         for(index = 0; index < scriptData.length && scriptData[index] < currentScreen; index += 3) {
         }

         if (index < scriptData.length - 2 && scriptData[index] == currentScreen && (scriptStart = readBigEndian(index + 1, 2)) >= 0) {
            scriptEnd = readBigEndian(index + 4, 2);
            // The first script byte is the op, and entries start right after it.
            currentOp = scriptData[scriptStart++];
            if (scriptStart < scriptEnd && scriptEnd <= scriptData.length) {
               int next;
               for(int pos = scriptStart; pos < scriptEnd; pos = next) {
                  // The length byte includes itself and the type byte, so arguments start at pos +
                  // 2.
                  next = pos + (scriptData[pos] & 255);
                  byte type = scriptData[pos + 1];
                  int arg = pos + 2;
                  switch(type) {
                  case -18:
                     itemCount = scriptData[arg];
                     itemPacked = -1;
                     break;
                  case 0:
                     // Arguments are [left action, left image, right action, right image].
                     leftSoftAction = scriptData[arg];
                     rightSoftAction = scriptData[arg + 2];
                     GameScreen.setImages(scriptData[arg + 1], scriptData[arg + 3]);
                     break;
                  case 1:
                     // Same layout the list search reads: a selected byte followed by one target
                     // per entry, so the count is the entry length minus 3.
                     setBounds(scriptData[arg], next - arg - 1);
                     break;
                  case 3:
                     // A cleared bit means skip: bit 0 for the exit delay, bit 1 for the entry
                     // delay.
                     skipExitDelay = (scriptData[arg] & 1) == 0;
                     skipEntryDelay = (scriptData[arg] & 2) == 0;
                     break;
                  case 32:
                     // Four levels give x, y, width and height as fractions of the screen; see
                     // scaleLevel.
                     MenuPainter.offsetX = scaleLevel(MenuPainter.screenWidth, scriptData[arg++]);
                     MenuPainter.offsetY = scaleLevel(MenuPainter.screenHeight, scriptData[arg++]);
                     MenuPainter.viewWidth = scaleLevel(MenuPainter.screenWidth, scriptData[arg++]);
                     MenuPainter.viewHeight = scaleLevel(MenuPainter.screenHeight, scriptData[arg]);
                     break;
                  case 35:
                     MenuPainter.layoutEntry = arg;
                     break;
                  case 12:
                     // The remaining entry bytes become text using the platform default charset
                     // before being split into lines.
                     MenuPainter.lines = App.splitLines(new String(scriptData, arg, next - arg), null);
                     break;
                  case 64:
                     if (MenuPainter.lines == null) {
                        Effects.playTone(scriptData[arg]);
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
         } else {
            scriptStart = -1;
         }

         if (currentScreen == 110) {
            pendingCommand = 0;
         }

         // For these ops, a lines array of exactly two strings is replaced by what loadStrings
         // returns for them.
         if ((currentOp == -16 || currentOp == -15 || currentOp == -97) && MenuPainter.lines != null && MenuPainter.lines.length == 2) {
            MenuPainter.lines = Effects.loadStrings(MenuPainter.lines[1], MenuPainter.lines[0]);
         }

         if (currentOp == -48) {
            selectedIndex = Integer.MAX_VALUE;
         }

         if (currentOp == -34) {
            selectedIndex = 0;
         }

         if (currentOp == -18) {
            selectedIndex = 1;
            itemPacked = 0;
         }

         if (currentOp == -19) {
            selectedIndex = -1;
            itemPacked = 0;
         }

         if (currentOp == -33 && leftSoftAction != 0) {
            // Screen 54 lists only half its lines, the other half being the parallel strings used
            // on confirm; other lists have one fewer entry than lines.
            setBounds(0, currentScreen == 54 ? MenuPainter.lines.length >> 1 : MenuPainter.lines.length - 1);
         }

         if (currentOp == -65) {
            selectedIndex = 0;
            if (currentScreen == 124) {
               if ((Network.state & 4) != 0) {
                  rightSoftAction = 0;
                  GameScreen.setImages(-1, -1);
               } else {
                  pendingCommand = MenuPainter.hudImages[0] == null ? 110 : 125;
               }

               if (MenuPainter.items == null) {
                  // An empty stored URL falls back to the application property, and an empty
                  // result becomes null.
                  if (pendingUrl == null || (pendingUrl = pendingUrl.trim()).length() == 0) {
                     if ((pendingUrl = App.instance.getAppProperty("U")) != null) {
                        pendingUrl = pendingUrl.trim();
                     }
                  }

                  if (pendingUrl != null && pendingUrl.length() == 0) {
                     pendingUrl = null;
                  }

                  // Four slots normally, or three once flag 524288 shows the URL is stored, in
                  // which case the leading label is left out.
                  MenuPainter.items = new MenuItem[(optionFlags & 524288) == 0 ? 4 : 3];
                  int slot = 0;
                  if ((optionFlags & 524288) == 0) {
                     MenuPainter.items[slot++] = MenuItem.createLabel(65536, 76, MenuPainter.lines[1]);
                     selectedIndex = 1;
                  }

                  MenuPainter.items[slot++] = MenuItem.createTextField(786433, MenuPainter.lines[2], pendingUrl, null, 20, 7, '\0');
                  MenuPainter.items[slot++] = MenuItem.createTextField(786434, MenuPainter.lines[3], null, null, 20, 7, '*');
                  MenuPainter.items[slot] = MenuItem.createLabel(65536, 0, MenuPainter.lines[5]);
                  // A prefilled URL moves the start to the next field. Example: four slots and a
                  // known URL give selectedIndex 1, then 2.
                  if (pendingUrl != null) {
                     ++selectedIndex;
                  }
               } else if ((Network.state & 4) == 0) {
                  pendingUrl = null;
                  Effects.stop();
               }
            }

            if (currentScreen == 114) {
               MenuPainter.items = new MenuItem[]{MenuItem.createChoice(-1, null, new String[]{MenuPainter.lines[1], MenuPainter.lines[2], MenuPainter.lines[3]}, true, optionFlags)};
            }

            if (MenuPainter.items != null) {
               int i = MenuPainter.items.length;
               // Walks from the last slot to the first, so the lowest-index item holding more than
               // one string wins.
               while(--i > -1) {
                  if (MenuPainter.items[i].value instanceof String[] && ((String[]) MenuPainter.items[i].value).length > 1) {
                     selectedIndex = i;
                  }
               }
            }
         }

         if (currentScreen == 125) {
            pendingCommand = 125;
         }

         if (currentScreen == 122 && pendingCommand == 127) {
            GameScreen.setImages(-2, 2);
         }

         if (currentScreen == 110) {
            optionFlags &= -65537;
            if (!loggedIn) {
               MenuPainter.lines[1] = MenuPainter.lines[MenuPainter.lines.length - 1];
            }

            if ((optionFlags & 1024) != 0) {
               --itemPacked;
            }
         }

         if (currentScreen == 113 && (optionFlags & 1048576) == 0) {
            --itemCount;
            --itemPacked;
         }

         if (currentScreen == 33 && (Network.state & 1) != 0) {
            GameScreen.setImages(-2, 0);
         }

         // On the settings screens a zero byte 0 hides the right soft key and a zero byte 2 hides
         // the left one.
         if (currentScreen == 65 || currentScreen == 64 || currentScreen == 60 || currentScreen == 56 || currentScreen == 59 || currentScreen == 54) {
            if ((settingsBits & 255) == 0) {
               GameScreen.setImages(-2, -1);
               rightSoftAction = 0;
            }

            if ((settingsBits >>> 16 & 255) == 0) {
               GameScreen.setImages(-1, -2);
               leftSoftAction = 0;
            }
         }

         if (currentScreen == 58) {
            optionFlags &= -65537;
            if (pendingCommand == -120) {
               rightSoftAction = 118;
            }
         }

         Roulette.onStateChange();
         MenuPainter.prepareContent();
         GameScreen.nextFrameTime = System.currentTimeMillis();
         // The entry delay is 8 steps unless the script skips it or bit 2 is set.
         transitionTimer = !skipEntryDelay && (optionFlags & 2) == 0 ? (byte)8 : (byte)0;
      }

      // A finished entry clears the pending id, so requestScreen accepts new requests again.
      if (transitionTimer <= 0) {
         pendingScreen = 0;
         inTransition = false;
         GameScreen.needsRedraw = true;
         if (currentScreen == 126) {
            (new Thread(App.instance)).start();
         }

         if (currentOp == -48) {
            Network.connect();
         }

         optionFlags &= -8193;
      }

   }

   private static void fireSoftKeys() {
      // The right action wins: key 5 fires it, and key 6 counts as right only when there is no
      // left action. Otherwise keys 4 and 6 fire the left action.
      if (rightSoftAction != 0 && (keysHeld[5] || keysHeld[6] && leftSoftAction == 0)) {
         requestScreen(rightSoftAction);
      } else if (keysHeld[4] || keysHeld[6]) {
         requestScreen(leftSoftAction);
      }

   }

   static final void adjustScroll(int value) {
      // Finds the highest index whose chip value does not exceed value, or -1 if none does.
      // Example: values {100, 500, 1000} and 700 give 1.
      int level = chipValues.length;
      int base = itemPacked >> 16 & 255;

      int previous;
      do {
         previous = level--;
      } while(previous > 0 && value < chipValues[level]);

      // -65281 clears bits 8-15, which then receive the level plus the base read from bits 16-23.
      itemPacked = itemPacked & -65281 | (level + base << 8);
      // Keys 2 and 3 move the selection within bits 24-31 and bits 0-7 of itemPacked.
      if (keysHeld[2] && selectedIndex > itemPacked >>> 24) {
         --selectedIndex;
      }

      if (keysHeld[3] && selectedIndex < (itemPacked & 255)) {
         ++selectedIndex;
      }

      // boxTop eases toward the selected row by a quarter of the item height per call (at least 2)
      // and snaps once within a step. Example: height 40 and target 80 go 10, 20 ... 70, then 80.
      // Bit 2 uses 10000, which snaps at once.
      int target = selectedIndex * MenuPainter.itemHeight;
      if (MenuPainter.boxTop == target) {
         return;
      } else {
         int step;
         if ((optionFlags & 2) != 0) {
            step = 10000;
         } else {
            step = MenuPainter.itemHeight >> 2;
         }

         if (step < 2) {
            step = 2;
         }

         if (MenuPainter.boxTop < target - step) {
            MenuPainter.boxTop += step;
         } else if (MenuPainter.boxTop > target + step) {
            MenuPainter.boxTop -= step;
         } else {
            MenuPainter.boxTop = target;
         }

         GameScreen.needsRedraw = true;
      }
   }

   static final void setItems(byte[] values, int split) {
      // Chip slots are added only when split is not negative.
      itemCount = values == null ? 0 : values.length;
      if (split > -1) {
         itemCount += chipValues.length;
      }

      if (itemOffsets.length < itemCount) {
         itemOffsets = new int[itemCount];
      }

      if (split > -1) {
         if (values != null) {
            for(int i = 0; i < values.length; ++i) {
               // Values before split keep their index and later ones shift past the chip slots.
               // Example: values {3, 4, 5}, split 1 and two chips fill [3, -c0, -c1, 4, 5].
               itemOffsets[i < split ? i : i + chipValues.length] = values[i];
            }
         }

         for(int i = 0; i < chipValues.length; ++i) {
            itemOffsets[split++] = -chipValues[i];
         }

         // split returns to its original value for packing.
         split -= chipValues.length;
      } else {
         for(int i = 0; i < values.length; ++i) {
            itemOffsets[i] = values[i];
         }
      }

      // Packs split (or 255) into bits 16-23, split plus chip count into bits 8-15 and the last
      // index into bits 0-7. For the example above that is 1, 3 and 4.
      itemPacked = (split > -1 ? split : 255) << 16 | split + chipValues.length << 8 | itemCount - 1;
      MenuPainter.boxTop = MenuPainter.iconImages[40].getWidth() << 3 >> 3;

      for(int i = 0; i < itemCount; ++i) {
         int width;
         // boxTop grows to the widest value of half the sum of adjacent icon widths plus 2; chip
         // slots, which are negative, are skipped.
         if (itemOffsets[i] > -1 && MenuPainter.boxTop < (width = (MenuPainter.iconImages[itemOffsets[i]].getWidth() + (i > 0 && itemOffsets[i - 1] > -1 ? MenuPainter.iconImages[itemOffsets[i - 1]].getWidth() : MenuPainter.boxTop) >> 1) + 2)) {
            MenuPainter.boxTop = width;
         }
      }

      // itemHeight keeps growing by sinTable.length / 90 until sinScaled at 180 plus itemHeight
      // reaches boxTop.
      while(MenuPainter.sinScaled(180 + (MenuPainter.itemHeight += MenuPainter.sinTable.length / 90), MenuPainter.screenWidth) < MenuPainter.boxTop) {
      }

      // Places the chip level for the current stake limit.
      adjustScroll(stakeLimit);
   }

   static final void clampSelection(int first, int reserved) {
      // A negative reserved count reuses the current last index.
      if (reserved < 0) {
         reserved = itemPacked & 255;
      }

      // 16776960 keeps bits 8-23, drops bits 24-31 and writes the new last index to the low byte.
      // Example: 10 items with 2 reserved give 7.
      itemPacked = 0 | itemPacked & 16776960 | itemCount - reserved - 1 & 255;
      if (selectedIndex < 0) {
         selectedIndex = 0;
      }

      if (selectedIndex >= itemCount - reserved) {
         selectedIndex = itemCount - reserved - 1;
      }

   }

   private static void clearKeys() {
      // Clears all seven slots and the key code, unlike requestScreen, which clears only the soft
      // and fire keys.
      for(int i = 0; i < keysDown.length; ++i) {
         keysDown[i] = keysHeld[i] = false;
      }

      keyCode = Integer.MIN_VALUE;
   }

   static final void loadResources() {
      DataInputStream stream = null;

      // Fields are read in a fixed order that must match the resource layout. Any exception,
      // including a missing resource leaving stream null, ends reading silently and leaves the
      // remaining fields as they were.
      try {
         leftSoftAction = (stream = new DataInputStream(App.instance.getClass().getResourceAsStream("/e"))).readByte();
         // A short gives the script length and the following short is skipped.
         scriptData = new byte[stream.readShort()];
         stream.readShort();
         stream.readFully(scriptData);
         Network.serverUrls = new String[1];

         for(int i = 0; i < 32; ++i) {
            Network.keyTable[i] = stream.readInt();
         }

         Network.seed = stream.readLong();
         stream.readFully(Network.randomBuffer);
         stream.readFully(Network.keys);
         stream.readFully(MenuPainter.sinTable);
         Roulette.loadData(stream);
         Network.serverUrls[0] = App.instance.getAppProperty("MIDlet-Jar-URL");
         if (Network.serverUrls[0] != null) {
            // Keeps the jar URL up to and including its last '/' (character 47) and appends "p",
            // so .../dir/x.jar becomes .../dir/p.
            Network.serverUrls[0] = Network.serverUrls[0].substring(0, Network.serverUrls[0].lastIndexOf(47) + 1) + "p";
         }
         // When this property is present it replaces the derived URL.
         if (App.instance.getAppProperty("M") != null) {
            Network.serverUrls[0] = App.instance.getAppProperty("M");
         }
      } catch (Exception e) {
      }

      try {
         // A null stream from a failed open throws here and is ignored.
         stream.close();
      } catch (Exception e) {
      }

   }

   private static void setBounds(int selected, int count) {
      selectedIndex = selected;
      itemCount = count;
      // A list of count entries runs from index 0 to count - 1; itemOffsets grows when too short.
      itemPacked = count - 1;
      if (itemOffsets == null || itemOffsets.length < count) {
         itemOffsets = new int[count];
      }

   }

   private static final int scaleLevel(int full, byte level) {
      if (level == 127) {
         return full;
      } else {
         // 127 stands for the full size, values below 1 give 0, and others give full * level /
         // 128. Example: 240 at level 64 gives 120.
         return level < 1 ? 0 : full * level >> 7;
      }
   }

   // reads a two-byte big-endian value from the script data
   private static final int readBigEndian(int offset, int length) {
      // Reads exactly two bytes whatever length is passed. Example: bytes 0x01 0x2C give 300.
      int result = 0;
      int end = offset + 2;

      while(offset < end) {
         result = result << 8 | scriptData[offset++] & 255;
      }

      return result;
   }
}
