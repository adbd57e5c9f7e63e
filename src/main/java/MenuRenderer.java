/*
 * Draws the game's menu and dialog screens onto one shared MIDP Graphics and picks the layout from
 * GameConfig.screenMode and GameConfig.subState. reset clears the per-screen state. prepareLayout
 * then measures texts and menu items into the shared layout fields, and paint reads those fields
 * each frame to draw backdrops, title bars, lists, tables, edit fields, sliders and scroll bars.
 * All state is static and shared with GameConfig, GameScreen, BoardScreen and Menu, so the fields
 * describe one screen at a time. The helpers draw three-piece bars, gradients, bevels, marquee
 * text, colour blends and numbers built from digit images.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuRenderer {
  /**
   * Lookup for scaledSin. An index covers half a turn in 2-degree steps, and the second half is
   * read back negated. scaledSin multiplies an entry by its scale and shifts right by 7, so an
   * entry of 128 returns the full scale.
   */
  static final byte[] sineTable = new byte[90];
  /**
   * Proportional face, plain style, medium size in MIDP constants. The row heights and text widths
   * computed below use this font.
   */
  static final Font font = Font.getFont(64, 0, 0);
  static final int fontHeight = font.getHeight();
  /**
   * Target of all drawing, so it must be set before paint or any helper runs. Translation and clip
   * are changed freely, and paint resets both before its transition strip.
   */
  static Graphics graphics = null;
  static int screenWidth;
  /**
   * -1 means the size is not yet known. The -1 screen in paint reads both sizes from
   * GameScreen.instance while this stays negative.
   */
  static int screenHeight = -1;
  /**
   * Origin of the view on the screen. paint translates graphics to it before the per-mode drawing.
   */
  static int offsetX = 0;
  static int offsetY = 0;
  /**
   * Visible area of the current screen. prepareLayout shrinks it for a fixed title or a centred
   * popup, and reset restores the full screen.
   */
  static int viewWidth;
  static int viewHeight;
  /**
   * Scroll target that computeScrollOffset keeps between viewHeight - contentHeight and 0.
   */
  static int scrollOffset = 0;
  /**
   * computeScrollOffset returns this for overflowing content, and paint uses it to place the
   * scroll bar thumb.
   */
  static int scrollBase = 0;
  /**
   * Total height of the scrollable content. A vertical scroll bar is drawn when it exceeds
   * viewHeight.
   */
  static int contentHeight = 0;
  /**
   * Height of the title bar; 0 means the screen has no title.
   */
  static int headerHeight = 0;
  /**
   * Base index into GameConfig.flagBytes for alignment and slide flags, which are read at +1, +2
   * and +3. A value of 0 or below disables them.
   */
  static int selectedIndex = -1;
  /**
   * Shown right-aligned in the title bar instead of the title text when GameConfig.flags has bit
   * 65536.
   */
  static long valueNumber = 0L;
  static Image[] backgroundImages;
  static Image[] iconImages = null;
  static Image[] uiImages = null;
  static String[] itemTexts = null;
  static Menu[] items = null;
  static String[] helpTexts = null;
  /**
   * rowHeight, barY, contentLeft and itemWidth are layout slots whose meaning depends on
   * screenMode. On tables barY is the total width and contentLeft the horizontal scroll. On forms
   * they are the inset, field height and option row height. On -97 they hold spiral state between
   * frames.
   */
  static int rowHeight = -1;
  static int barY = 0;
  static int contentLeft = 0;
  static int itemWidth = 0;
  /**
   * Blank space in pixels between the end of a marquee text and its next repeat.
   */
  private static int marqueeGap = fontHeight;

  /**
   * Tiles backgroundImages[8] on a 94 by 95 pixel grid over the whole screen, then places
   * backgroundImages[9] flush with the bottom edge. A null tile image only skips the tiling.
   */
  private static void drawBackground() {
    if (backgroundImages[8] != null) {
      // the row past the bottom edge is drawn too
      for (int row = 0; ; row++) {
        // Columns advance while their start is on screen, so the last tile may run past the right
        // edge.
        for (int col = 0; col * 94 < screenWidth; col++) {
          graphics.drawImage(backgroundImages[8], col * 94, row * 95, 20);
        }

        if (row * 95 > screenHeight) {
          break;
        }
      }

    }

    if (backgroundImages[9] != null) {
      graphics.drawImage(backgroundImages[9], 0, screenHeight - backgroundImages[9].getHeight(), 20);
    }
  }

  /**
   * Draws a three-piece track from backgroundImages 2 to 4 and fills it with 3-pixel steps of
   * backgroundImages[6]; value runs 0 to 127. When highlighted, the fill runs from the start up to
   * the value. Otherwise a short run of seven steps is drawn starting at the value, giving a
   * moving segment.
   */
  private static void drawSlider(int x, int y, int width, int value, boolean highlighted) {
    if (GameConfig.screenMode == -48) {
      // On the -48 screen the slider sits two text lines lower.
      y += fontHeight << 1;
    }

    int filled;
    if (GameConfig.subState != 126) {
      // Scales value onto the track plus its caps. For example, width 100 not highlighted with
      // value 127 gives 127 * 134 / 127 = 134 pixels, so the moving segment can travel past the
      // track end.
      filled = value * (width + 16 + (!highlighted ? 18 : 0)) / 127;
      // On sub-state 61 the track is drawn half a screen higher.
      drawBar3(x, y - (GameConfig.subState == 61 ? screenHeight >> 1 : 0), width, backgroundImages[2], backgroundImages[3], backgroundImages[4]);
      if (highlighted && filled != 0) {
        // Confines the fill to a 3-pixel strip inside the caps. drawBar3 resets the clip, so this
        // must come after the track is drawn.
        graphics.setClip(x - 8 + 4 + 2, y + 5 - (screenHeight >> 1), width + 16 - 8 - 4, 3);
        if (backgroundImages[6] != null) {
          for (int px = 0; px <= filled; px += 3) {
            graphics.drawImage(backgroundImages[6], x - 8 + 2 + px, y + 5 - (screenHeight >> 1), 20);
          }
        }

        // Restores the full-screen clip for the rest of paint.
        graphics.setClip(0, 0, screenWidth, screenHeight);
      } else if (!highlighted) {
        graphics.setClip(x - 8 + 2, y + 5, width + 16 - 2, 3);
        if (backgroundImages[6] != null) {
          // px from 0 to 18 in steps of 3 draws seven tiles.
          for (int px = 0; px <= 18; px += 3) {
            graphics.drawImage(backgroundImages[6], x - 8 + 2 + filled + px, y + 5, 20);
          }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
      }
    } else if (backgroundImages[2] != null && backgroundImages[3] != null && backgroundImages[4] != null) {
      drawBar3(x, y, width, backgroundImages[2], backgroundImages[3], backgroundImages[4]);
      // For example, width 128 and value 64 give 64 * 127 / 127 = 64 pixels.
      filled = value * (width - 1) / 127;
      if (backgroundImages[6] != null) {
        for (int px = 0; px <= filled; px += 3) {
          graphics.drawImage(backgroundImages[6], px + x, y + 5, 20);
        }
      }
    }
  }

  /**
   * Draws one button: a bar spanning the view with margin x on both sides, with the text centred
   * on the screen over it. Style bit 8 picks the bar images 32 to 34 and a fixed text colour;
   * otherwise images 19 to 21 and color are used.
   */
  private static void drawTextBox(String text, int x, int y, int style, int color, boolean highlighted) {
    drawBar3(x, y, viewWidth - (x << 1), uiImages[(style & 8) != 0 ? 32 : 19], uiImages[(style & 8) != 0 ? 33 : 20], uiImages[(style & 8) != 0 ? 34 : 21]);
    if (text != null) {
      // The clip keeps long text inside the box, and rowHeight gives its height.
      graphics.setClip(x, y, screenWidth - x * 2, rowHeight);
      if ((style & 8) != 0) {
        graphics.setColor(254, 228, 100);
      } else {
        graphics.setColor(color);
      }

      // (24 - fontHeight) / 2 + 3 centres the text in a 24-pixel band, so fontHeight 16 gives y +
      // 7. Highlighted text scrolls when it is too wide.
      drawScrollingText(text, screenWidth >> 1, y + (24 - fontHeight >> 1) + 3, 17, screenWidth - x * 2, highlighted, highlighted);
      graphics.setClip(0, 0, viewWidth, viewHeight);
    }
  }

  /**
   * Draws the title bar at y. It uses a three-piece bar from uiImages 35 to 37 inset by the width
   * of 35, or tiles of uiImages[2] every 4 pixels when a piece is missing, then uiImages[3] at the
   * left. It then shows valueNumber when flag bit 65536 is set, otherwise itemTexts[0]
   * right-aligned and scrolling.
   */
  private static void drawTitleBar(int y) {
    int x;
    if (uiImages[35] != null && uiImages[36] != null && uiImages[37] != null) {
      drawBar3(x = uiImages[35].getWidth(), y, viewWidth - (uiImages[35].getWidth() << 1), uiImages[35], uiImages[36], uiImages[37]);
    } else {
      for (x = 0; x < viewWidth; x += 4) {
        graphics.drawImage(uiImages[2], x, y, 20);
      }
    }

    graphics.drawImage(uiImages[3], 0, y, 20);
    graphics.setColor(254, 228, 100);
    if ((GameConfig.flags & 65536) != 0) {
      // drawNumber draws leftward from x, so the number ends 2 pixels from the right screen edge.
      drawNumber(valueNumber, screenWidth - 2 - offsetX, -(headerHeight >> 1), 65536);
    } else {
      // The clip starts at x 41 and, on -33 and -35 screens, at the text row rather than at 0.
      graphics.setClip(41, GameConfig.screenMode != -33 && GameConfig.screenMode != -35 ? 0 : y + (32 - fontHeight >> 1), viewWidth - (37 + (uiImages[37].getWidth() >> 1)), viewHeight);
      drawScrollingText(itemTexts[0], viewWidth - (uiImages[37].getWidth() >> 1), y + (32 - fontHeight >> 1), 24, viewWidth - (37 + (uiImages[37].getWidth() >> 1) + 8), true, true);
      graphics.setClip(0, 0, viewWidth, viewHeight);
    }

  }

  /**
   * Mode 0 leaves headerHeight at the height of uiImages[3]. Mode 1 sets the fixed layout of the
   * -34 screen.
   */
  private static final void setupLayout(int mode) {
    headerHeight = uiImages[3].getHeight() + 10;
    if (mode == 0) {
      if (GameConfig.screenMode == -18 || GameConfig.screenMode == -19) {
        headerHeight = uiImages[2].getHeight();
      } else if (GameConfig.screenMode == -16 || GameConfig.subState == 124 || GameConfig.screenMode == -15) {
        headerHeight = uiImages[2].getHeight() + fontHeight + (fontHeight >> 1);
      } else {
        headerHeight = uiImages[2].getHeight();
      }

      headerHeight = uiImages[3].getHeight();
    } else if (mode == 1) {
      itemWidth = 74;
      // The bar row sits 37 pixels plus the bottom image height above the screen bottom.
      barY = screenHeight - (37 + GameScreen.imageHeight);
      contentLeft = 73;
      // rowHeight is the x inset of the side images on the -34 screen. For example, viewWidth 240
      // gives (240 - 146) / 3 + 36 = 67.
      rowHeight = (viewWidth - (contentLeft << 1)) / 3 + contentLeft / 2;
    }

  }

  /**
   * Draws one frame. Sub-states above 33, or the -16 screen, first get a black or tiled backdrop,
   * or the whole -1 splash screen, which returns early; lower sub-states draw the board scene.
   * Then the view is translated to offsetX and offsetY plus any slide offset, clipped and drawn by
   * screenMode. It gets a vertical scroll bar when content overflows, and is finally reset to the
   * full untranslated screen, with a widening curtain strip during a flagged transition.
   */
  public static final void paint() {
    if (GameConfig.screenMode == -2) {
      BoardScreen.drawBackground();
    } else {
      if (GameConfig.subState <= 33 && GameConfig.screenMode != -16) {
        BoardScreen.drawScene();
      } else {
        if (GameConfig.subState == 112 || GameConfig.subState == 111) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else {
          // Same tiling as drawBackground, without its bottom image.
          for (int row = 0; ; row++) {
            for (int col = 0; col * 94 < screenWidth; col++) {
              graphics.drawImage(backgroundImages[8], col * 94, row * 95, 20);
            }

            if (row * 95 > screenHeight) {
              break;
            }
          }

          if (backgroundImages[9] != null && (GameConfig.subState == 110 || GameConfig.subState == 113)) {
            // This bottom image is placed 120 pixels above the screen bottom, on sub-states 110
            // and 113 only.
            graphics.drawImage(backgroundImages[9], 0, screenHeight - 120, 20);
          }
        }

        if (GameConfig.screenMode == -1) {
          // First frame only: reads the display size while screenHeight still holds -1.
          if (screenHeight < 0) {
            screenHeight = viewHeight = ((Displayable) GameScreen.instance).getHeight();
            screenWidth = viewWidth = ((Displayable) GameScreen.instance).getWidth();
          }

          // With no layout yet (reset leaves -1), the bar goes 120 pixels above the bottom and the
          // item width is three quarters of the screen.
          if (rowHeight < 0 || rowHeight == 0) {
            barY = screenHeight - 120;
            itemWidth = screenWidth * 6 >> 3;
          }

          viewHeight = screenHeight;
          viewWidth = screenWidth;
          drawBackground();
          int sliderY = barY + 49;
          if (GameConfig.animLevel > 0) {
            // During animation the slider moves down by animLevel eighths of its y, reaching twice
            // its y at level 8.
            sliderY += sliderY * GameConfig.animLevel >> 3;
          }

          // The track starts a quarter screen in, is half a screen wide, and is filled to
          // GameConfig.sliderValue.
          drawSlider(screenWidth >> 2, sliderY, screenWidth >> 1, GameConfig.sliderValue, true);
          if (backgroundImages[0] != null) {
            int iconY = 41 + (screenHeight >> 4);
            if (GameConfig.animating) {
              // Slides the logo up. At animLevel 8, iconY becomes -20, so the bottom-anchored
              // image ends 20 pixels above the screen.
              iconY -= (iconY + 20) * GameConfig.animLevel >> 3;
            }

            graphics.drawImage(backgroundImages[0], screenWidth >> 1, iconY, 33);
          }

          if (backgroundImages[7] != null) {
            // Starting the test from i - 1 adds one more 15-pixel tile; anchor 17 centres each
            // tile on i * 15.
            for (int i = 0; (i - 1) * 15 < screenWidth; i++) {
              graphics.drawImage(backgroundImages[7], i * 15, barY, 17);
            }
          }

          if (backgroundImages[1] != null) {
            int iconX = screenWidth >> 1;
            if (GameConfig.animating) {
              int shift = iconX * GameConfig.animLevel >> 3;
              // The image moves out to the left during the first 16 phases and to the right
              // afterwards, by up to half the screen at animLevel 8.
              if (GameConfig.phase < 16) {
                iconX -= shift;
              } else {
                iconX += shift;
              }
            }

            graphics.drawImage(backgroundImages[1], iconX, barY + 24 - 13, 17);
          }

          if (backgroundImages[5] != null) {
            graphics.drawImage(backgroundImages[5], screenWidth >> 1, screenHeight, 33);
          }

          // The splash screen ends here, skipping the mode switch, scroll bar and transition
          // strip.
          return;
        }
      }

      if (offsetX != 0 || offsetY != 0) {
        // Sets an absolute translation, whatever the previous one was.
        graphics.translate(offsetX - graphics.getTranslateX(), offsetY - graphics.getTranslateY());
      }

      if (selectedIndex > 0 && GameConfig.animating) {
        // The slide flags come from one slot further on when the sub-state has changed since the
        // previous one.
        byte flagByte = GameConfig.flagBytes[selectedIndex + (GameConfig.prevSubState == GameConfig.subState ? 1 : 2)];
        // Adds the slide offset on top of the view origin; both axes read the same flag byte.
        graphics.translate(computeAlignOffset(offsetX, viewWidth, flagByte, 20, true), computeAlignOffset(offsetY, viewHeight, flagByte, 20, false));
      }

      if (GameConfig.screenMode == -15) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, viewWidth, viewHeight);
        graphics.setColor(16105250);
        // The border is drawn one pixel outside the black popup area.
        graphics.drawRect(-1, -1, viewWidth + 1, viewHeight + 1);
      }

      if (headerHeight > 0 && GameConfig.screenMode == -33) {
        // The -33 title bar is drawn above the view origin, so its clip reaches headerHeight
        // pixels up.
        graphics.setClip(0, -headerHeight, viewWidth, viewHeight + headerHeight);
      } else {
        graphics.setClip(0, 0, viewWidth, viewHeight);
      }

      switch (GameConfig.screenMode) {
        // Each frame adds spiral steps until itemWidth reaches GameConfig.cursor. rowHeight and
        // barY are the x and y of the newest tile relative to the centre, and contentLeft is the
        // eased first tile size.
        case -97: {
          // spiral of shrinking tiles around the screen centre
          int size = (screenWidth << 2) / 16;
          if (contentLeft < size) {
            // Eases the size halfway toward a quarter screen each frame. With width 240 the target
            // is 60 and contentLeft goes 0, 30, 45, 52, 56.
            size = contentLeft += size - contentLeft >> 1;
          }

          if (rowHeight != 0) {
            // Dividing the position by 3 each frame pulls the spiral back toward the screen
            // centre.
            rowHeight /= 3;
          }

          if (barY != 0) {
            barY /= 3;
          }

          while (itemWidth < GameConfig.cursor) {
            // The tile shrinks to 60 percent, and dx and dy are the half-sum and half-difference
            // of the two sizes. For example, size 60 gives next 36, dx 48, dy 12.
            int nextSize = size * 6 / 10;
            int dx = size + nextSize >> 1;
            int dy = size - nextSize >> 1;
            // itemWidth & 3 picks which way this step moves.
            switch (itemWidth & 3) {
              case 0:
                rowHeight -= dy;
                barY += dx;
                break;
              case 1:
                rowHeight -= dx;
                barY += dy;
                break;
              case 2:
                rowHeight += dy;
                barY += dx;
                break;
              case 3:
                rowHeight -= dx;
                barY += dy;
                break;
              default:
                break;
            }

            size = nextSize;
            ++itemWidth;
          }

          // From here on, coordinates are relative to the screen centre.
          graphics.translate(screenWidth >> 1, screenHeight >> 1);
          int px = rowHeight;
          int py = barY;
          contentLeft = size;
          // Draws from the newest, smallest tile back to the first, growing the size by 100/60
          // each time to undo the 6/10 shrink.
          for (int current = itemWidth; current >= 0; --current) {
            // Only tiles overlapping the screen are filled.
            if (px > -(screenWidth + size >> 1) && px < screenWidth + size >> 1 && py > -(screenHeight + size >> 1) && py < screenHeight + size >> 1) {
              int pulse = GameConfig.phase & 31;
              // shade runs 32 to 63 and then 64 to 33 as phase counts, a 64-frame pulse. Each
              // higher current adds current * 128 / 10 more of 13143808.
              int shade = (GameConfig.phase & 32) != 0 ? 64 - pulse : pulse + 32;
              setBlendedColor(0, 13143808, shade + current * 128 / 10);
              graphics.fillRect(px - (size >> 1), py - (size >> 1), size, size);
              setBlendedColor(graphics.getColor(), 13143808, shade + current * 128 / 10);
              // Draws a quarter arc of twice the tile size, whose start angle steps back 90
              // degrees with current & 3.
              graphics.fillArc(px - (size * ((current & 2) == 0 ? 3 : 1) >> 1), py - (size * ((current & 3) != 0 && (current & 3) != 3 ? 3 : 1) >> 1), size << 1, size << 1, 360 - 90 * (current & 3), 90);
            }

            int plen = size * 100 / 60;
            int dir = (current & 2) == 0 ? 1 : -1;
            if ((current & 1) != 0) {
              px += (size - plen >> 1) * dir;
              py -= (size + plen >> 1) * dir;
            } else {
              px -= (size + plen >> 1) * dir;
              py -= (size - plen >> 1) * dir;
            }

            size = plen;
          }

          graphics.setColor(16777215);
          // The block of text lines is centred vertically on the screen centre, and anchor 17
          // centres each line horizontally.
          int textY = -(itemTexts.length * fontHeight >> 1);

          for (int i = 0; i < itemTexts.length; ++i) {
            graphics.drawString(itemTexts[i], 0, textY, 17);
            textY += fontHeight;
          }

          int sliderWidth = screenWidth * 3 >> 2;
          // Cursor 0 to 11 maps to slider value 0 to 127.
          drawSlider(-(sliderWidth >> 1), textY + fontHeight + (screenHeight >> 1), sliderWidth, 127 * GameConfig.cursor / 11, true);
          break;
        }
        // A form of Menu items stacked vertically, each taking items[i].ints[1] pixels. Optional
        // text lines come first, lines[0] in white and lines[1] in a second colour. kind 1 is an
        // edit field, 2 and 3 are option lists and 4 is a button box.
        case -65: {
          int current = 0;
          int top = scrollBase;
          // A positive scrollBase is treated as 0, so the title scrolls away upward but never
          // moves down.
          if (scrollBase > 0) {
            top = 0;
          }

          // The title is drawn only while some of it is still in view.
          if (headerHeight > 0 && top > -headerHeight) {
            drawTitleBar(top);
          }

          int rowTop = top + headerHeight;
          int y = rowTop;
          // Stops at the first item that starts below the view.
          while (current < items.length && rowTop < viewHeight) {
            Menu item = items[current];
            if (GameConfig.cursor == current && items.length > 1) {
              // Gradient behind the cursor item, skipped when there is only one item.
              drawGradientRect(0, y, screenWidth, item.ints[1] - 2, 11106816, 5852184);
            }

            itemBody: {
              if (item.lines != null) {
                if (item.lines[0] != null) {
                  if (item.kind == 4) {
                    String title = item.lines[0][0];
                    int boxX = item.ints[3];
                    int color = current == GameConfig.cursor ? 16711680 : 4439332;
                    drawTextBox(title, boxX, y + 2, current == GameConfig.cursor ? 8 : 0, color, current == GameConfig.cursor);
                    // Buttons draw nothing else; the labelled break skips to the next item.
                    break itemBody;
                  }

                  graphics.setColor(16777215);

                  for (int line = 0; line < item.lines[0].length && y < viewHeight; line++, y += fontHeight) {
                    // Lines wholly above the view are skipped but still advance y.
                    if (y > -fontHeight) {
                      graphics.drawString(item.lines[0][line], 2, y, 20);
                    }
                  }

                  y += 2;
                }

                if (item.lines.length > 1 && item.lines[1] != null) {
                  graphics.setColor(16748786);

                  for (int line = 0; line < item.lines[1].length && y < viewHeight; line++, y += fontHeight) {
                    if (y > -fontHeight) {
                      graphics.drawString(item.lines[1][line], 2, y, 20);
                    }
                  }

                  y += 2;
                }
              }

              if (y > viewHeight) {
                // This unlabelled break leaves the item loop, not just this block.
                break;
              }

              switch (item.kind) {
                case 1: {
                  if (uiImages[26] == null) {
                    // framed edit box drawn without images
                    int boxX = barY - 2;
                    int boxWidth = viewWidth - (barY - 2 << 1);
                    int boxHeight = fontHeight + 4;
                    int color = 9002776;
                    int edge = 0;
                    graphics.setColor(color);
                    graphics.fillRect(boxX + 2, y + 2, boxWidth - 4 + 1, boxHeight - 4 + 1);
                    setBlendedColor(color, 0, 127);
                    graphics.fillRect(boxX + 1, y, boxWidth - 1, 2);
                    setBlendedColor(color, 16777215, 127);
                    graphics.fillRect(boxX + 1, y + boxHeight - 2 + 1, boxWidth - 1, 2);
                    setBlendedColor(color, 0, 127);

                    for (; edge < 2; ++edge) {
                      graphics.drawLine(boxX + edge, y + edge, boxX + edge, y + boxHeight - edge);
                    }

                    int right = boxX + boxWidth;
                    setBlendedColor(color, 16777215, 127);

                    // edge-- leaves 1, 0 and -1 inside the loop, so three lines are drawn at right
                    // - 1, right and right + 1.
                    while (edge-- > -1) {
                      graphics.drawLine(right - edge, y + edge, right - edge, y + boxHeight - edge);
                    }
                  } else {
                    // With images, a three-piece bar from barY + 4 using images 27, 26 and 28.
                    drawBar3(barY + 4, y, viewWidth - 8 - 43 - 12, uiImages[27], uiImages[26], uiImages[28]);
                  }

                  if (GameConfig.cursor == current) {
                    // Right-aligned marker chosen by Menu.cursorStyle: 1 gives image 29, 2 gives
                    // 30, anything else 31.
                    graphics.drawImage(uiImages[Menu.cursorStyle == 1 ? 29 : (Menu.cursorStyle == 2 ? 30 : 31)], viewWidth - 8, y, 40);
                  }

                  // contentLeft is the field height here, so this centres the text in the field
                  // and adds 3 pixels.
                  int textY = y + ((contentLeft - fontHeight >> 1) + 3);
                  int textX = barY + 2;
                  graphics.setColor(GameConfig.cursor == current ? 16777215 : 13421772);
                  // The field text is the second char array of item.data. ints[5] is the first
                  // visible character and ints[4] the caret position.
                  char[] text = ((char[][]) item.data)[1];
                  graphics.drawChars(text, item.ints[5], text.length - item.ints[5], textX, textY, 20);
                  if (GameConfig.cursor == current) {
                    if (item.ints[4] > item.ints[5]) {
                      // The caret x advances by the width of the visible characters before it.
                      textX += font.charsWidth(text, item.ints[5], item.ints[4] - item.ints[5]);
                    }

                    int caretY = textY + fontHeight;
                    // ints[2] equal to 64 hides the caret line. Without a glyph list the caret is
                    // a vertical bar before the character; with one it underlines the character.
                    if (item.ints[2] != 64) {
                      graphics.setColor(16777215);
                      graphics.drawLine(textX, caretY, Menu.glyphChars == null ? textX : textX + font.charWidth(text[item.ints[4]]) + 1, Menu.glyphChars == null ? caretY - fontHeight : caretY);
                    }

                    if (Menu.glyphChars != null) {
                      // popup listing the selectable characters, starting at the current one
                      int ch = text[item.ints[4]];
                      int start = 0;
                      int caseShift = 0;
                      int fade = 90;
                      int gx = textX + (font.charWidth(text[item.ints[4]]) + 1);
                      int gy = caretY - (Menu.glyphHeight >> 1);
                      // Upper-case letters are looked up in lower case, and caseShift turns the
                      // drawn glyphs back to upper case.
                      if (ch >= 65 && ch <= 90) {
                        caseShift = 32;
                        ch += 32;
                      }

                      // The current character must be present in Menu.glyphChars.
                      while (Menu.glyphChars[start] != ch) {
                        ++start;
                      }

                      // A solid black fill, since both gradient ends are 0.
                      drawGradientRect(gx, gy, Menu.glyphWidth, Menu.glyphHeight - 1, 0, 0);
                      graphics.setColor(16302619);
                      graphics.drawLine(gx, gy + 1, gx, gy - 1 + Menu.glyphHeight);
                      graphics.drawLine(gx + Menu.glyphWidth, gy + 1, gx + Menu.glyphWidth, gy - 1 + Menu.glyphHeight);
                      graphics.drawLine(gx + 1, gy, gx + Menu.glyphWidth - 1, gy);
                      graphics.drawLine(gx + 1, gy + Menu.glyphHeight, gx + Menu.glyphWidth - 1, gy + Menu.glyphHeight);
                      graphics.setColor(14924875);
                      graphics.drawLine(gx + 1, gy + 1, gx + 1, gy - 1 + Menu.glyphHeight);
                      graphics.drawLine(gx + 1, gy + 1, gx + Menu.glyphWidth - 1, gy + 1);
                      graphics.setColor(11567360);
                      graphics.drawLine(gx + Menu.glyphWidth - 1, gy + 1, gx + Menu.glyphWidth - 1, gy - 1 + Menu.glyphHeight);
                      graphics.drawLine(gx + 1, gy + Menu.glyphHeight - 1, gx + Menu.glyphWidth - 1, gy + Menu.glyphHeight - 1);
                      graphics.setColor(16777215);
                      gx += 4;
                      int index = start;
                      graphics.setFont(Menu.glyphFont);

                      // Draws each glyph once, starting at the current one and wrapping around.
                      // After each glyph the colour moves 100 / length further toward black; for
                      // example, 26 glyphs step by 3 from 90.
                      do {
                        char glyph = (char) (Menu.glyphChars[index] - caseShift);
                        graphics.drawChar(glyph, gx, gy + 2, 20);
                        gx += Menu.glyphFont.charWidth(glyph);
                        setBlendedColor(16777215, 0, fade += 100 / Menu.glyphChars.length);
                      } while ((index = (index + 1) % Menu.glyphChars.length) != start);

                      // Restores the shared font for the text drawn later.
                      graphics.setFont(font);
                    }
                  }
                  break;
                }
                case 2:
                case 3: {
                  String[] options = (String[]) item.data;
                  // kind 2 uses images 22 and 23 and kind 3 uses images 24 and 25; -1 draws no
                  // icons.
                  int imageBase = item.kind == 2 ? 22 : 24;
                  if (uiImages.length < imageBase + 1 || uiImages[imageBase] == null || uiImages[imageBase + 1] == null) {
                    imageBase = -1;
                  }

                  // Each option takes a row itemWidth pixels high.
                  for (int option = 0; option < options.length && y < viewHeight; option++, y += itemWidth) {
                    // GameConfig.maxIndex holds the highlighted option inside the focused list.
                    if (GameConfig.cursor == current && option == GameConfig.maxIndex) {
                      drawGradientRect(0, y, viewWidth, itemWidth, 16237083, 2758153);
                    }

                    graphics.setColor(16777215);
                    if (imageBase > -1) {
                      int state = item.ints[2];
                      // checkboxes test a bit mask, radio buttons the chosen index
                      int imageIndex = (imageBase == 24 ? (1 << option & state) != 0 : option == state) ? imageBase + 1 : imageBase;
                      graphics.drawImage(uiImages[imageIndex], itemWidth >> 1, y + (itemWidth >> 1), 3);
                    }

                    int textY = y + (itemWidth - fontHeight >> 1);
                    // The clip starts at the icon column's right edge, so scrolling text stays to
                    // the right of the icons.
                    graphics.setClip(itemWidth, textY, screenWidth, screenHeight);
                    drawScrollingText(options[option], itemWidth, textY, 20, screenWidth - itemWidth, GameConfig.cursor == current && option == GameConfig.maxIndex, true);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                  }
                  break;
                }
                default:
                  break;
              }
            }

            ++current;
            // The next item starts after this one's full height, however many lines were drawn.
            y = rowTop += item.ints[1];
          }
          break;
        }
        case -48: {
          // Below sub-state 32 the board side bar replaces this screen.
          if (GameConfig.subState < 32) {
            BoardScreen.drawSideBar();
            break;
          }

          // rowHeight indexes the text to show; prepareLayout sets it to 0 for this screen.
          int textIndex = rowHeight;
          if (backgroundImages[0] != null) {
            graphics.drawImage(backgroundImages[0], screenWidth >> 1, itemWidth + 2 >> 1, 3);
          }

          if (itemTexts != null && textIndex > -1 && itemTexts.length > textIndex && itemTexts[textIndex] != null) {
            // Folds phase & 63 into a 0 to 32 to 0 triangle, so the text pulses from white toward
            // black by up to 192/255.
            int pulse = GameConfig.phase & 63;
            if (pulse > 32) {
              pulse = 64 - pulse;
            }

            setBlendedColor(16777215, 0, pulse * 6);
            graphics.drawString(itemTexts[textIndex], screenWidth >> 1, itemWidth + 10 + 8, 17);
          }

          // Centres a barY-wide track and moves a segment along it with phase. The value advances
          // by 4 per phase and wraps every 32 phases.
          drawSlider(screenWidth - barY >> 1, itemWidth + 2, barY, GameConfig.phase << 2 & 127, false);
          break;
        }
        // A row of entries placed along a sine curve. barY shifts the phase, rowHeight is the
        // angle step in degrees, and scaledSin(angle, screenWidth) gives the x offset from the
        // screen centre. Negative entryValues are amounts drawn as icon stacks; others index
        // iconImages and are drawn over a frame.
        case -36: {
          graphics.setClip(0, -offsetY, viewWidth, screenHeight);
          int halfWidth = iconImages[40].getWidth() * 3 >> 2;
          // One step is subtracted because the loop adds rowHeight before its first use.
          int angle = -barY - 180 - rowHeight;
          int cy = BoardScreen.nextIndex;

          for (int current = 0; current < GameConfig.columns; current++) {
            int cx;
            // An entry more than three quarters of the frame width past the right edge ends the
            // loop; one that far past the left edge is skipped.
            if ((cx = scaledSin(angle += rowHeight, screenWidth) + screenWidth / 2) + halfWidth >= 0) {
              if (screenWidth < cx - halfWidth) {
                break;
              }

              if (GameConfig.cursor == current) {
                graphics.drawImage(iconImages[40], cx, cy, 3);
              }

              if (GameConfig.entryValues[current] < 0) {
                drawIconRow(-GameConfig.entryValues[current], cx, cy);
                if ((BoardScreen.clipMode & 1) == 0) {
                  // Half of measureNumber's width is added, so the right-aligned number is centred
                  // on cx.
                  drawNumber(-GameConfig.entryValues[current], cx + (measureNumber((long) (-GameConfig.entryValues[current]), 917504) >> 1), cy, 917504);
                }

                if (GameConfig.cursor == current) {
                  int halfHeight = iconImages[40].getHeight() >> 1;
                  // Bits 8 to 15 of maxIndex hold the last index that shows image 44 above the
                  // cursor.
                  if (current <= (GameConfig.maxIndex >> 8 & 255)) {
                    graphics.drawImage(iconImages[44], cx, cy - halfHeight, 3);
                  }

                  if ((GameConfig.flags & 4194304) != 0) {
                    graphics.drawImage(iconImages[45], cx, cy + halfHeight, 3);
                  }
                }
              } else {
                graphics.drawImage(iconImages[37], cx, cy, 3);
                graphics.drawImage(iconImages[GameConfig.entryValues[current]], cx, cy, 3);
              }
            }
          }
          break;
        }
        // A selector with a marker between two side images; rowHeight is the images' x inset and
        // barY their row.
        case -34: {
          drawBackground();
          int barTop = barY;
          int px = rowHeight;
          int py = rowHeight;
          if (backgroundImages[0] != null) {
            int logoY = 41 + GameScreen.imageHeight;
            if (GameConfig.animating) {
              logoY -= (logoY + 20) * GameConfig.animLevel >> 3;
            }

            graphics.drawImage(backgroundImages[0], screenWidth >> 1, logoY, 33);
          }

          if (!GameConfig.animating) {
            // entryValues[0] from 0 to 4 moves the marker across the span between the side images.
            // For example, width 240, inset 67 and value 2 give 67 + 106 * 2 / 4 = 120.
            int markerX = py + ((screenWidth - (px << 1)) * GameConfig.entryValues[0] >> 2);
            graphics.drawImage(uiImages[4], markerX, barTop, 3);
          }

          if (GameConfig.animating) {
            // Animation pushes the left image left and, through screenWidth - px, the right image
            // right.
            px -= (screenWidth >> 1) * GameConfig.animLevel >> 3;
          }

          graphics.drawImage(uiImages[0], px, barY, 3);
          graphics.drawImage(uiImages[1], screenWidth - px, barY, 3);
          break;
        }
        case -33: {
          // Nothing is drawn once the animation reaches full level.
          if (GameConfig.animating && GameConfig.animLevel >= 8) {
            break;
          }

          if (contentHeight > viewHeight) {
            // Scrolls in proportion to the cursor. For example, an overflow of 100 with cursor 2
            // of 5 entries gives -100 * 2 / 4 = -50.
            scrollOffset = (contentHeight - viewHeight) * -GameConfig.cursor / (GameConfig.columns - 1);
          }

          // computeScrollOffset clamps scrollOffset and returns the y of the first row.
          int y = computeScrollOffset();

          for (int i = 0; i < GameConfig.columns && y < viewHeight; i++, y += rowHeight) {
            if (y >= -rowHeight) {
              boolean selected = GameConfig.cursor == i;
              int color = 0;
              if (i <= GameConfig.maxIndex) {
                // Entries up to maxIndex get a colour blended toward red by their entryValues;
                // later ones are grey unless selected.
                setBlendedColor(4439332, 16711680, GameConfig.entryValues[i]);
                color = graphics.getColor();
              }

              // The text index is i + 1 because itemTexts[0] is the title.
              drawTextBox(itemTexts[i + 1], itemWidth, y, selected ? 8 : 0, !selected && i > GameConfig.maxIndex ? 11184810 : color, selected);
            }
          }

          if (headerHeight > 0) {
            // The title is drawn last, over the rows, with a clip covering the whole screen in
            // translated coordinates.
            graphics.setClip(-offsetX, -offsetY, screenWidth, screenHeight);
            drawTitleBar(-headerHeight);
          }
          break;
        }
        // A table of GameConfig.columns columns whose widths are in entryValues. The first
        // GameConfig.columns texts are the header and each later group of columns is a row. barY
        // is the total table width and contentLeft the horizontal scroll position.
        case -19:
        case -18: {
          int rowY = scrollOffset;
          // -18 with overflowing content keeps scrollOffset as it is; otherwise
          // computeScrollOffset places the rows.
          if (GameConfig.screenMode != -18 || contentHeight <= viewHeight) {
            rowY = computeScrollOffset();
          }

          int row = 1;
          int cell = GameConfig.columns;
          // For example, maxIndex 11 with 3 columns gives 4 rows, of which row 0 is the header.
          int rowCount = GameConfig.maxIndex / GameConfig.columns + 1;

          while (row < rowCount && rowY < viewHeight) {
            if (rowY >= -rowHeight) {
              // The slot after the last column width chooses between gradient row backgrounds and
              // rows drawn by BoardScreen.
              if (GameConfig.entryValues[GameConfig.columns] == 0) {
                drawGradientRect(0, rowY, barY, rowHeight - 1, row == GameConfig.cursor ? 16711680 : 11106816, row == GameConfig.cursor ? 10027008 : 5323271);
              } else {
                BoardScreen.drawCell(row, -1, contentLeft, rowY);
              }

              int column = 0;
              int cellX = contentLeft;

              while (column < GameConfig.columns && cellX < viewWidth) {
                // Cells lying wholly left of the view are skipped.
                if (cellX >= -GameConfig.entryValues[column]) {
                  // Cells without text are drawn by BoardScreen.
                  if (cell < itemTexts.length && itemTexts[cell] != null) {
                    graphics.setColor(16777215);
                    graphics.drawString(itemTexts[cell], cellX + (GameConfig.entryValues[column] >> 1), rowY + (rowHeight - fontHeight >> 1), 17);
                  } else {
                    BoardScreen.drawCell(row, column, cellX, rowY);
                  }
                }

                cellX += GameConfig.entryValues[column++];
                cell++;
              }
            }

            rowY += rowHeight;
            row++;
            // Recomputes the cell index, since the inner loop may stop early at the right edge.
            cell = row * GameConfig.columns;
          }

          // The header lies above the translated origin, so the clip reaches up by headerHeight.
          graphics.setClip(0, -headerHeight, viewWidth, screenHeight);

          for (int x = contentLeft; x < viewWidth + 3; x += 4) {
            // Anchor 36 puts the tiles' bottom on the origin line, inside the header.
            graphics.drawImage(uiImages[2], x, 0, 36);
          }

          graphics.setColor(16777215);
          int textIndex = 0;
          int headerColumn = 0;

          for (int x = contentLeft; headerColumn < GameConfig.columns && x < viewWidth && textIndex < itemTexts.length; x += GameConfig.entryValues[headerColumn++], textIndex++) {
            if (x >= -GameConfig.entryValues[headerColumn] && itemTexts[textIndex] != null) {
              // Header text is bottom-centred in its column, half the spare header height above
              // the origin.
              graphics.drawString(itemTexts[textIndex], x + (GameConfig.entryValues[headerColumn] >> 1), -(headerHeight - fontHeight >> 1), 33);
            }
          }

          // Horizontal scroll bar, drawn when the table is wider than the view. For example, track
          // 200, table 400, view 200 and contentLeft -100 give a thumb at 50 that is 100 wide.
          if (viewWidth < barY && !GameConfig.animating) {
            int trackWidth = viewWidth;
            int trackX = 0;
            if (GameScreen.topImage != null) {
              trackWidth -= trackX = GameScreen.topImage.getWidth();
            }

            if (GameScreen.bottomImage != null) {
              trackWidth -= GameScreen.bottomImage.getWidth();
            }

            drawBevelRect(trackX + trackWidth * -contentLeft / barY, viewHeight - 2, trackWidth * viewWidth / barY, 2, 15979103, -1);
          }
          break;
        }
        // A text page: itemTexts[0] is the title and each later entry is one line, bottom-anchored
        // at y and inset by contentLeft.
        case -16:
        case -15:
          if (itemTexts != null) {
            int top = computeScrollOffset();
            if (headerHeight > 0) {
              drawTitleBar(top);
            }

            // The first line's bottom lies one line plus 2 pixels below the title.
            int y = top + (2 + fontHeight + headerHeight);
            graphics.setColor(16777215);

            // Lines down to one line past the view are drawn, and those at or above the top are
            // skipped.
            for (int line = 1; line < itemTexts.length && y <= viewHeight + fontHeight; line++, y += fontHeight) {
              if (y > 0 && itemTexts[line] != null && itemTexts[line].length() >= 1) {
                // a line starting with '_' is drawn as a separator
                if (itemTexts[line].charAt(0) == '_') {
                  setBlendedColor(16777215, 0, 140);
                  graphics.drawLine(0, y - (fontHeight >> 1) - 1, viewWidth, y - (fontHeight >> 1) - 1);
                  setBlendedColor(0, 0, 180);
                  graphics.drawLine(0, y - (fontHeight >> 1), viewWidth, y - (fontHeight >> 1));
                  graphics.setColor(16777215);
                } else {
                  graphics.drawString(itemTexts[line], contentLeft, y, 36);
                }
              }
            }
          }
          break;
        default:
          BoardScreen.drawBackground();
          break;
      }

      // Vertical scroll bar. For example, track 180, content 360, view 180 and scrollBase -90 give
      // a thumb at 45 that is 90 high.
      if (viewHeight < contentHeight) {
        int trackHeight = viewHeight;
        if (GameScreen.bottomImage != null) {
          trackHeight -= GameScreen.imageHeight;
        }

        drawBevelRect(viewWidth - 3, trackHeight * -scrollBase / contentHeight, 3, trackHeight * viewHeight / contentHeight, 15979103, -1);
      }
    }

    // Removes any translation applied above before the transition strip is drawn.
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    graphics.setClip(0, 0, screenWidth, screenHeight);
    // Transition curtain: a centred strip of background widens by animLevel eighths of the screen,
    // edged by seven lines on each side.
    if (GameConfig.animating && (GameConfig.flags & 8192) != 0 && GameConfig.subState <= 32 && GameConfig.screenMode != -16) {
      int width = screenWidth * GameConfig.animLevel >> 3;
      int left = screenWidth - width >> 1;
      graphics.setColor(0);
      graphics.setClip(left, 0, width, screenHeight);
      drawBackground();
      graphics.setClip(0, 0, screenWidth, screenHeight);

      for (int px = 6; px > -1; --px) {
        setBlendedColor(0, 0, 150 - px * 50 / 2);
        graphics.drawLine(left + px, 0, left + px, screenHeight);
        graphics.drawLine(screenWidth - left - px - 1, 0, screenWidth - left - px - 1, screenHeight);
      }
    }

  }

  /**
   * Draws text with a Graphics anchor style. When it is wider than width and scrolling is set, it
   * runs as a marquee with a period of the text width plus marqueeGap, drawing a second copy to
   * fill the gap. Scrolling also sets bit 262144 of GameConfig.flags.
   */
  private static void drawScrollingText(String text, int x, int y, int style, int width, boolean scrolling, boolean wrapAround) {
    int textWidth;
    if ((textWidth = font.stringWidth(text) - width) > 0) {
      // Moves the anchor so the text's left edge lines up with the box's left edge for centred
      // (bit 1) or right (bit 8) anchors.
      x += (style & 1) != 0 ? textWidth >> 1 : ((style & 8) != 0 ? textWidth : 0);
      if (scrolling) {
        int startX = x;
        // marqueeStart is set once, to the current phase plus half the gap, while it is 0.
        if (wrapAround && GameConfig.marqueeStart == 0) {
          GameConfig.marqueeStart = GameConfig.phase + (marqueeGap >> 1);
        }

        int scrollOffset = wrapAround ? (GameConfig.marqueeStart > marqueeGap ? GameConfig.marqueeStart % (width + textWidth + marqueeGap) - (width + textWidth + marqueeGap) : GameConfig.marqueeStart) : 0;
        // For example, box 100, text 150 and gap 16 shift the text 1 pixel left per phase over a
        // 166-phase cycle.
        x -= (GameConfig.phase - scrollOffset) % (width + textWidth + marqueeGap);
        // Once the text has moved its overflow plus the gap, a repeat enters from the right.
        if (startX - x >= textWidth + marqueeGap) {
          graphics.drawString(text, x + width + textWidth + marqueeGap, y, style);
        }

        GameConfig.flags |= 262144;
      }
    }

    graphics.drawString(text, x, y, style);
  }

  /**
   * Draws height + 1 horizontal lines blending colorTop into colorBottom. step is 255 / height in
   * 8.8 fixed point, so height 10 gives amounts 0, 25, 51 and so on up to 255. Heights below 1
   * draw nothing.
   */
  static void drawGradientRect(int x, int y, int width, int height, int colorTop, int colorBottom) {
    if (height < 1) {
      return;
    }

    int step = 65280 / height;
    int fade = 0;

    for(int yEnd = height + y; y <= yEnd; fade += step) {
      int xEnd = width + x;
      setBlendedColor(colorTop, colorBottom, fade >> 8);
      graphics.drawLine(x, y, xEnd, y++);
    }

  }

  /**
   * A filled rectangle whose top and left edges are blended halfway to white and whose bottom and
   * right edges are blended a quarter toward black.
   */
  private static void drawBevelRect(int x, int y, int width, int height, int color, int shade) {
    graphics.setColor(color);
    graphics.fillRect(x, y, width, height);
    setBlendedColor(color, 16777215, 127);
    graphics.drawLine(x, y, x + width, y);
    graphics.drawLine(x, y, x, y + height);
    setBlendedColor(color, 0, 64);
    int bottom;
    graphics.drawLine(x, bottom = y + height, x + width, bottom);
    graphics.drawLine(x + width, bottom, x + width, bottom - height);
  }

  /**
   * Draws value as a stack of icons, one per unit of each GameConfig.placeValues entry from the
   * last down, each 2 pixels above the previous. In clipMode, bit 4 adds iconImages[0] under the
   * first icon, bit 2 stops after the first icon, and bits 1 and 8 draw numbers above the stack.
   */
  static final void drawIconRow(int value, int x, int y) {
    int origValue = value;
    int capFlag = (BoardScreen.clipMode & 4) != 0 ? 1 : 0;
    // Values below the first place value still draw one icon of it.
    if (value < GameConfig.placeValues[0]) {
      value = GameConfig.placeValues[0];
    }

    int place;
    // stacks one icon per place value, largest first
    stacking:
    for (place = GameConfig.placeValues.length - 1; place > -1 && value > 0; --place) {
      // For example, place values 1, 5 and 10 with value 17 give icons 3, 2, 1 and 1 (1 + place %
      // 6), and the stack rises 8 pixels.
      for (; value >= GameConfig.placeValues[place]; value -= GameConfig.placeValues[place]) {
        graphics.drawImage(iconImages[1 + place % 6], x, y, 3);
        if (capFlag != 0) {
          capFlag = 0;
          graphics.drawImage(iconImages[0], x, y + (iconImages[1].getWidth() >> 1), 33);
        }

        y -= 2;
        if ((BoardScreen.clipMode & 2) != 0) {
          break stacking;
        }
      }
    }

    if ((BoardScreen.clipMode & 1) != 0) {
      // The value passed in is drawn, not the raised one.
      drawNumber(origValue, x + (measureNumber((long) origValue, 917504) >> 1), y + 2, 917504);
    }

    if ((BoardScreen.clipMode & 8) != 0) {
      // Shows the place value at index place + 1, as the loop left place.
      drawNumber(GameConfig.placeValues[place + 1], x + (measureNumber((long) GameConfig.placeValues[place + 1], 917504) >> 1), y + 2, 917504);
    }
  }

  /**
   * Normalises angle + 90 into 0 to 359 and halves it to index the table. Entries for the second
   * half are negated, and the result is scale * entry >> 7.
   */
  static final int scaledSin(int angle, int scale) {
    angle += 90;

    while(angle < 0) {
      angle += 360;
    }

    while(angle >= 360) {
      angle -= 360;
    }

    // For example, angle 0 becomes 90 and index 45, while angle 180 becomes 270 and index 135,
    // read as -sineTable[45].
    return scale * (angle * 180 / 360 < sineTable.length ? sineTable[angle * 180 / 360] : -sineTable[angle * 180 / 360 - sineTable.length]) >> 7;
  }

  /**
   * Width in pixels that drawNumber takes for the same value and flags, at 7 pixels per digit. The
   * base of 7 + 17 covers the three digits and the 3-pixel separator drawn by default, and each
   * power of ten from 1000 up adds a digit.
   */
  protected static final int measureNumber(long value, int flags) {
    int len = 7;
    if ((flags & 65536) != 0 && uiImages[GameConfig.altIcons ? 5 : 6] != null) {
      // Adds the prefix image from uiImages 5 or 6 when flag 65536 is set.
      len = 7 + (uiImages[GameConfig.altIcons ? 5 : 6].getWidth() - 1);
    }

    long i = 1000L;
    // Flag 524288 on a multiple of 100 drops the two low digits and the separator. With flag
    // 262144 as well, multiples of 100000 add a 7-pixel suffix and count digits from 1000000.
    if ((flags & 524288) != 0 && value % 100L == 0L) {
      if (value >= 100000L && value % 100000L == 0L && (flags & 262144) != 0) {
        len += 7;
        i = 1000000L;
      }
    } else {
      len += 17;
    }

    if (value > 0L) {
      while(i <= value) {
        i *= 10L;
        len += 7;
      }
    }

    // Flag 131072 draws values 1 to 99 without a third digit.
    if ((flags & 131072) != 0 && value < 100L && value > 0L) {
      len -= 7;
    }

    if ((flags & 255) != 0) {
      // The low byte selects a trailing icon, whose width plus 2 is added.
      len += iconImages[flags & 255].getWidth() + 2;
    }

    return len;
  }

  /**
   * Draws value from right to left, ending at x, using digit images uiImages[7 + d] centred on y;
   * negative values draw nothing. 524288 hides the two low digits of a multiple of 100, 262144
   * divides qualifying values by 1000 and adds suffix uiImages[18], 65536 adds a prefix, 131072
   * stops after two digits once none remain, and the low byte adds an iconImages icon at the left.
   */
  protected static final void drawNumber(long value, int x, int y, int flags) {
    if (value < 0L) {
      return;
    }

    // digit starts at 3 when the low digits are dropped, so no separator is drawn and only the
    // needed digits appear.
    int digit = 1;
    if (value % 100L == 0L) {
      if ((flags & 524288) != 0) {
        value /= 100L;
        digit = 3;
      }

      long k = digit == 3 ? 1000L : 100000L;
      if (value > 0L && value % k == 0L && (flags & 262144) != 0) {
        value /= 1000L;
        graphics.drawImage(uiImages[18], x, y, 10);
        x -= 7;
      }
    }

    // digits are drawn right to left with a separator after the second one
    while(digit < 4 || value > 0L) {
      // For example, 12345 draws 5, 4, the separator, then 3, 2, 1, while 500 with flag 524288
      // draws only 5.
      graphics.drawImage(uiImages[7 + (int)(value % 10L)], x - 3, y, 3);
      x -= 7;
      value /= 10L;
      if (digit++ == 2) {
        graphics.drawImage(uiImages[17], x - 1, y + 4, 3);
        x -= 3;
        if ((flags & 131072) != 0 && value == 0L) {
          break;
        }
      }
    }

    if ((flags & 65536) != 0 && uiImages[GameConfig.altIcons ? 5 : 6] != null) {
      graphics.drawImage(uiImages[GameConfig.altIcons ? 5 : 6], x, y, 10);
      x -= uiImages[GameConfig.altIcons ? 5 : 6].getWidth() - 1;
    }

    int iconIndex;
    if ((iconIndex = flags & 255) != 0 && iconIndex < iconImages.length && iconImages[iconIndex] != null) {
      graphics.drawImage(iconImages[iconIndex], x - 2, y, 10);
    }

  }

  /**
   * Three-piece bar: a left cap ending at x, a right cap starting at x + width, and middle tiles
   * clipped to that span. When a middle image is drawn the clip is reset to the whole view
   * afterwards, so callers set any clip of their own after calling it.
   */
  private static void drawBar3(int x, int y, int width, Image left, Image middle, Image right) {
    if (left != null) {
      graphics.drawImage(left, x, y, 24);
    }

    if (right != null) {
      graphics.drawImage(right, x + width, y, 20);
    }

    if (middle != null) {
      graphics.setClip(x, y, width, viewHeight);
      int end = width + x;

      for(int tileW = middle.getWidth(); x < end; x += tileW) {
        graphics.drawImage(middle, x, y, 20);
      }

      // Written so that the untranslated area from 0,0 to viewWidth,viewHeight stays visible under
      // the current translation.
      graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), viewWidth + graphics.getTranslateX(), viewHeight + graphics.getTranslateY());
    }

  }

  // sets a color mixed from color toward target by amount/255
  static final void setBlendedColor(int color, int target, int amount) {
    // For example, white toward black at 127 gives 255 - 255 * 127 / 255 = 128 per channel.
    // Amounts of 1 or less keep color, and amounts above 254 use target.
    if (amount > 254) {
      color = target;
    } else if (amount > 1) {
      int fromR = color >> 16;
      int fromG = color >> 8 & 255;
      int fromB = color & 255;
      int mixR = fromR + ((target >> 16) - fromR) * amount / 255;
      int mixG = fromG + ((target >> 8 & 255) - fromG) * amount / 255;
      int mixB = fromB + ((target & 255) - fromB) * amount / 255;
      graphics.setColor(mixR, mixG, mixB);
      return;
    }

    graphics.setColor(color);
  }

  /**
   * Returns the y of the content top. Content that fits is placed by the flag byte at
   * selectedIndex + 3: bit 16 places it at the top, bit 32 at the bottom, and otherwise it is
   * centred above the bottom image. For example, view 200, content 100 and image 20 give 40.
   * Overflowing content clamps scrollOffset to between viewHeight - contentHeight and 0 and
   * returns scrollBase.
   */
  private static int computeScrollOffset() {
    int offset;
    if (contentHeight < viewHeight) {
      if (selectedIndex <= 0) {
        return 0;
      } else {
        byte flagByte;
        if (((flagByte = GameConfig.flagBytes[selectedIndex + 3]) & 16) != 0) {
          return 0;
        } else {
          return (flagByte & 32) != 0 ? viewHeight - contentHeight : viewHeight - contentHeight - GameScreen.imageHeight >> 1;
        }
      }
    } else {
      offset = viewHeight - contentHeight;
      if (scrollOffset < offset) {
        scrollOffset = offset;
      }

      if (scrollOffset > 0) {
        scrollOffset = 0;
      }

      return scrollBase;
    }
  }

  /**
   * Slide offset toward a screen edge chosen by flag bits, scaled by animLevel eighths. Horizontal
   * uses bits 4 and 8, with bit 1 meaning none; vertical uses bits 16, 32 and 64, with bit 2
   * meaning none. For example, alignment 8 with offset 20, width 240 and level 4 gives 220 * 4 >>
   * 3 = 110.
   */
  private static int computeAlignOffset(int offset, int size, int flags, int scale, boolean horizontal) {
    if (flags == 0) {
      return 0;
    } else {
      int align;
      if (horizontal) {
        if ((flags & 1) != 0) {
          return 0;
        }

        align = flags & 13;
      } else {
        if ((flags & 2) != 0) {
          return 0;
        }

        align = flags & 114;
      }

      int delta;
      switch(align) {
        case 8:
          // An alignment of exactly 8 or 32 moves by the screen size minus the offset; any other
          // moves back by the offset.
          delta = screenWidth - offset;
          break;
        case 32:
          delta = screenHeight - offset;
          break;
        default:
          delta = -offset;
          size = -size;
      }

      // With the mask 20 only the second test decides: the view size is kept when align shares bit
      // 4 or 16, and dropped otherwise.
      if ((20 & (horizontal ? 1 : 2)) != 0) {
        size /= 2;
      } else if ((20 & align) == 0) {
        size = 0;
      }

      int total = delta + size;
      return total * GameConfig.animLevel >> 3;
    }
  }

  /**
   * Clears per-screen state before a new screen. Scroll, header and offsets are zeroed, the view
   * returns to the full screen, entryValues are zeroed, the four layout slots become -1 and
   * itemTexts is dropped. selectedIndex 0 disables slide flags. prepareLayout reads itemTexts and
   * items, so they are set again after this.
   */
  static final void reset() {
    backgroundImages[1] = null;
    scrollOffset = 0;
    scrollBase = 0;
    contentHeight = 0;
    headerHeight = 0;
    offsetX = 0;
    offsetY = 0;
    viewWidth = screenWidth;
    viewHeight = screenHeight;
    selectedIndex = 0;

    for(int index = 0; index < GameConfig.entryValues.length; ++index) {
      GameConfig.entryValues[index] = 0;
    }

    itemWidth = -1;
    contentLeft = -1;
    barY = -1;
    rowHeight = -1;
    GameScreen.setSprites(-1, -1);
    itemTexts = null;
  }

  /**
   * Computes the current screenMode's layout from itemTexts, items and GameConfig values. Results
   * go into contentHeight, headerHeight, the view and the four layout slots, which paint reads
   * every frame. Screens not laid out here end in BoardScreen.updateLayout.
   */
  static final void prepareLayout() {
    if (itemTexts != null && itemTexts[0] != null && itemTexts[0].length() > 0) {
      setupLayout(0);
      if (GameConfig.screenMode == -33) {
        // The -33 title stays fixed above a shrunken view; on other screens it scrolls as part of
        // the content.
        viewHeight -= headerHeight;
        offsetY += headerHeight;
      } else {
        contentHeight = headerHeight + 2;
      }
    }

    if (GameConfig.screenMode == -33) {
      barY = GameConfig.maxIndex << 1;
      int maxWidth = 0;

      for(int index = 1; index < itemTexts.length; ++index) {
        int stringWidth;
        if ((stringWidth = font.stringWidth(itemTexts[index])) > maxWidth) {
          maxWidth = stringWidth;
        }
      }

      itemWidth = 8;
      if (maxWidth + 16 < screenWidth) {
        // Centres the widest entry; for example, width 240 and widest 150 give a margin of 45.
        // Entries too wide for that get a margin of 8.
        itemWidth = screenWidth - maxWidth >> 1;
      }

      // One more than the 24-pixel band that drawTextBox centres its text in.
      rowHeight = 25;
      if (itemTexts != null) {
        // maxIndex is limited to the last entry, since itemTexts[0] is the title.
        if (GameConfig.maxIndex > itemTexts.length - 2) {
          GameConfig.maxIndex = itemTexts.length - 2;
        }

        contentHeight = (GameConfig.maxIndex + 1) * rowHeight;
        // Room for the bottom image is added when the rows overflow or come within its height of
        // the bottom.
        if (viewHeight < contentHeight || viewHeight - contentHeight <= GameScreen.imageHeight) {
          contentHeight += GameScreen.imageHeight + 4;
        }
      }

      // Alignment flags come from the selected flag byte, or are 20 (top and left in Graphics
      // anchors). A vertical centre bit alone is replaced by top.
      barY = selectedIndex > 0 ? GameConfig.flagBytes[selectedIndex + 3] : 20;
      if ((barY & 114) == 2) {
        barY = barY & 13 | 16;
      }

      return;
    }

    if (GameConfig.screenMode == -34) {
      setupLayout(1);
      return;
    }

    if (GameConfig.screenMode == -16 || GameConfig.screenMode == -15) {
      contentLeft = 4;
      // One line per text after the title, plus 4 pixels.
      contentHeight += fontHeight * (itemTexts.length - 1) + 4;
      if (GameConfig.screenMode == -16) {
        contentHeight += GameScreen.imageHeight;
        return;
      }

      // A -15 page shorter than the view becomes a vertically centred box of its own height, then
      // continues to BoardScreen.updateLayout below.
      if (viewHeight > contentHeight) {
        offsetY += viewHeight - contentHeight >> 1;
        viewHeight = contentHeight;
      }
    }

    if (GameConfig.screenMode == -65) {
      // Option row height: the font height, raised to 19 when below 18.
      itemWidth = fontHeight;
      if (18 > itemWidth) {
        itemWidth = 19;
      }

      if (uiImages[26] != null) {
        // barY is the side inset and contentLeft the edit field height; both are fixed when the
        // field images exist.
        barY = 45;
        contentLeft = 24;
      } else {
        barY = 8;
        contentLeft = fontHeight + 4;
      }

      rowHeight = viewWidth - (barY << 1);
      scrollOffset = 0;

      for(int index = 0; index < items.length; ++index) {
        if (index == GameConfig.cursor) {
          // Top of the cursor item within the content, taken before its own height is added.
          scrollOffset = contentHeight;
          if (items[index].kind == 1) {
            // Bit 2 of ints[2] gives style 2, else bit 1 gives style 1, else style 4.
            Menu.cursorStyle = (items[index].ints[2] & 2) != 0 ? 2 : ((items[index].ints[2] & 1) != 0 ? 1 : 4);
          }
        }

        // The ints[1] read after measure is added as the item's height.
        items[index].measure();
        contentHeight += items[index].ints[1];
      }

      if (headerHeight > 0) {
        headerHeight += 2;
      }

      if (GameConfig.subState == 124 && items[0].kind == 4 && contentHeight < viewHeight - headerHeight) {
        int extra = (viewHeight - contentHeight) / 2;
        // On sub-state 124 a short form grows its leading button by half of viewHeight minus
        // contentHeight, pushing the other items down.
        items[0].ints[1] += extra;
      }

      contentHeight += GameScreen.imageHeight;
      Menu.refresh(false);
      return;
    }

    if (GameConfig.screenMode != -18 && GameConfig.screenMode != -19) {
      if (GameConfig.screenMode == -48) {
        rowHeight = 0;
        // -48 screen: text index 0, a slider three quarters of the screen wide, and an image row
        // height derived from the screen and font heights.
        barY = screenWidth * 3 >> 2;
        itemWidth = 31 - fontHeight + screenHeight >> 1;
      }

      BoardScreen.updateLayout();
      return;
    }

    if (GameConfig.columns < 1) {
      GameConfig.columns = 1;
    }

    if (itemTexts != null && GameConfig.maxIndex < itemTexts.length) {
      // maxIndex is raised to the last text index when it is below the text count.
      GameConfig.maxIndex = itemTexts.length - 1;
    }

    // One slot past the columns holds the row-background switch that paint reads.
    if (GameConfig.entryValues.length < GameConfig.columns + 1) {
      GameConfig.entryValues = new int[GameConfig.columns + 1];
    }

    GameConfig.entryValues[GameConfig.columns] = 0;
    rowHeight = fontHeight + 4;

    // widest text of each column
    for(int index = 0; index < itemTexts.length; ++index) {
      if (itemTexts[index] != null) {
        int stringWidth = font.stringWidth(itemTexts[index]);
        // Texts fill the table row by row, so index % columns is the column.
        int column = index % GameConfig.columns;
        if (stringWidth > GameConfig.entryValues[column]) {
          GameConfig.entryValues[column] = stringWidth;
        }
      }
    }

    for(int index = 0; index < GameConfig.maxIndex; ++index) {
      // A missing text cell before maxIndex hands cell layout to BoardScreen once.
      if ((GameConfig.columns == 1 ? index + GameConfig.columns >= itemTexts.length : index >= itemTexts.length) || itemTexts[index] == null) {
        BoardScreen.layoutCells();
        break;
      }
    }

    viewHeight -= headerHeight;
    offsetY += headerHeight;
    // Counts the rows after the header row; for example, maxIndex 11 and 3 columns give 3 rows.
    contentHeight = rowHeight * (GameConfig.maxIndex / GameConfig.columns);
    contentHeight += GameScreen.imageHeight;
    itemWidth = 0;
    contentLeft = 0;
    barY = 0;

    for(int index = 0; index < GameConfig.columns; ++index) {
      // Adds 4 pixels of padding to each column and sums the widths into barY.
      barY += GameConfig.entryValues[index] += 4;
    }

    // stretch the columns to fill the view width
    if (barY < viewWidth) {
      // Scale in 8.8 fixed point. For example, view 240 and total 160 give 384, so a 40-pixel
      // column becomes 60; rounding down can leave the total a few pixels short.
      int scale = (viewWidth << 8) / barY;
      barY = 0;

      for(int index = 0; index < GameConfig.columns; ++index) {
        barY += GameConfig.entryValues[index] = GameConfig.entryValues[index] * scale >> 8;
      }
    }
  }
}
