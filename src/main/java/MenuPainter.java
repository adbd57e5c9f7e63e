/*
 * Lays out and paints menu, list, table and text screens from static state shared with GameEngine,
 * GameScreen and WheelScreen. prepareContent measures lines or MenuItems for the current
 * GameEngine.currentOp and writes titleHeight, contentHeight, the view rectangle and four reused
 * layout fields (itemHeight, itemWidth, boxTop, step). The meaning of those four fields depends on
 * that op. paint reads them, translates and clips the shared Graphics, and draws through a switch
 * on the same op. resetState clears the layout before new content, and the remaining helpers draw
 * colour blends, gradients, bevelled boxes, tiled bars, scrolling text, image-based numbers and
 * chip stacks.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so there is one active layout at a time, and the layout fields only make
 * sense for the op that prepareContent saw when it wrote them.
 */
public class MenuPainter {
    /**
     * Gap in pixels between the end of a scrolling string and its repeated copy; the static block
     * sets it to the font height.
     */
    static private int textGap;
    /**
     * Every drawing helper draws through this; it starts null and no method here assigns it, so it
     * has to be set before any drawing method runs.
     */
    static Graphics graphics;
    /**
     * Full canvas width; on the first op -1 paint, paint copies it from GameScreen.instance into
     * this field and the view width.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Origin of the view on the screen; paint translates the graphics to (offsetX, offsetY) before
     * drawing per-op content.
     */
    static int offsetX;
    /**
     * prepareContent moves this down by the title height, or by half the spare height when a short
     * -15 page is centred.
     */
    static int offsetY;
    static int viewWidth;
    /**
     * Height of the content area; it shrinks when a title or header strip is carved out of it or
     * when a short -15 page is centred.
     */
    static int viewHeight;
    /**
     * Scroll value in pixels; getScrollOffset clamps it to [viewHeight - contentHeight, 0] for
     * tall content, op -33 derives it from the selection, and the op -65 layout stores the
     * selected item's top in it.
     */
    static int scrollOffset;
    /**
     * Slot 8 is the tile of the 115-pixel background grid and slot 9 sits on the bottom edge.
     * Slots 2 to 4 and 6 build sliders, and slots 0, 1, 5 and 7 are placed by op -1 and related
     * layouts.
     */
    static Image[] images;
    /**
     * Entries 1 to 6 are chip images picked by value level modulo 6, and entry 0 sits under a
     * stack. Op -36 uses entries 37, 40, 44 and 45, and drawNumber reads the entry named by the
     * low byte of its flags.
     */
    static Image[] iconImages;
    /**
     * Entries 7 to 16 are digit images indexed 7 + digit, 17 is drawNumber's separator, 18 its
     * suffix, and 5 or 6 its prefix. Other slots hold bar caps, tiles and field icons.
     */
    static Image[] hudImages;
    /**
     * lines[0] is the title text; which later entries are read depends on the op: rows from index
     * 1, table cells row by row, or one message picked by itemHeight.
     */
    static String[] lines;
    /**
     * Form items for op -65; prepareContent measures each one so that params[1] holds its height
     * in pixels.
     */
    static MenuItem[] items;
    static String[] labels;
    /**
     * Read only by sinScaled, where each signed entry is multiplied by a radius and shifted right
     * by 7, so an entry of 64 yields half the radius.
     */
    static final byte[] sinTable;
    /**
     * Current scroll position, negative when content is scrolled up; it places the op -65 title,
     * is what getScrollOffset returns for tall content, and positions the scrollbar thumb.
     */
    static int scrollPos;
    /**
     * Total height of the laid-out content; paint adds a vertical scrollbar only when this exceeds
     * viewHeight.
     */
    static int contentHeight;
    static int titleHeight;
    /**
     * Index into GameEngine.scriptData whose bytes at +1, +2 and +3 supply anchors; 0 and -1 both
     * count as no entry, because every read first checks for a positive index.
     */
    static int layoutEntry;
    /**
     * Shown in the title bar instead of the title text when option bit 0x10000 is set.
     */
    static long score;
    static final Font font;
    /**
     * Meaning follows the op: row height for tables and -33 lists, message index in -48, angle
     * step in -36, spiral centre x in -97, side-image inset in -34; -1 or 0 makes op -1 recompute
     * its layout.
     */
    static int itemHeight;
    static final int fontHeight;
    /**
     * Meaning follows the op: text inset on pages, field height in -65, horizontal scroll for
     * tables, square size in -97.
     */
    static int itemWidth;
    /**
     * Meaning follows the op: total column width of a table, field inset in -65, slider width in
     * -48, a y position in -1 and -34, the anchor byte in -33.
     */
    static int boxTop;
    /**
     * Meaning follows the op: option row height in -65, left margin in -33, vertical position in
     * -48, and the spiral step reached in -97.
     */
    static int step;
    // the monitor GameScreen's loop waits on (App.readResource("/a", 0)); non-null once launched.
    static Object loopLock;

    static {
        // Holds 90 signed entries; sinScaled reads indices 0 to 89 directly and reads indices 90
        // to 179 through a negation.
        sinTable = new byte[90];
        // MIDP constants 64, 0, 0 request the proportional face, plain style and medium size; its
        // height feeds fontHeight and the scroll gap.
        font = Font.getFont(64, 0, 0);
        fontHeight = font.getHeight();
        MenuPainter.textGap = MenuPainter.fontHeight;
        MenuPainter.graphics = null;
        MenuPainter.screenWidth = 0;
        // -1 rather than 0 lets paint tell a canvas size that has not been read yet from a real
        // one.
        MenuPainter.screenHeight = -1;
        MenuPainter.offsetX = 0;
        MenuPainter.offsetY = 0;
        MenuPainter.scrollOffset = 0;
        MenuPainter.iconImages = null;
        MenuPainter.hudImages = null;
        MenuPainter.lines = null;
        MenuPainter.items = null;
        MenuPainter.labels = null;
        MenuPainter.scrollPos = 0;
        MenuPainter.contentHeight = 0;
        MenuPainter.titleHeight = 0;
        // -1 counts as no script entry, like the 0 that resetState stores.
        MenuPainter.layoutEntry = -1;
        MenuPainter.score = 0L;
        // -1 makes the first op -1 paint compute boxTop and step.
        MenuPainter.itemHeight = -1;
        MenuPainter.itemWidth = 0;
        MenuPainter.boxTop = 0;
        MenuPainter.step = 0;
    }

    /**
     * Tiles images[8] over the screen in a 115-pixel grid with anchor 20 (top-left), then draws
     * images[9] with its bottom on the screen bottom; each step is skipped when its image is null.
     */
    private static void drawBackground() {
        if (MenuPainter.images[8] != null) {
            // tiles rows until one starts below the screen edge
            int y = 0;
            while (true) {
                for (int x = 0; x * 115 < MenuPainter.screenWidth; ++x) {
                    MenuPainter.graphics.drawImage(MenuPainter.images[8], x * 115, y * 115, 20);
                }
                // The test comes after a row is drawn, so one extra row is drawn: height 320 gives
                // rows at 0, 115, 230 and 345, while width 240 gives columns at 0, 115 and 230.
                if (y * 115 > MenuPainter.screenHeight) {
                    break;
                }
                ++y;
            }
        }
        if (MenuPainter.images[9] != null) {
            MenuPainter.graphics.drawImage(MenuPainter.images[9], 0, MenuPainter.screenHeight - MenuPainter.images[9].getHeight(), 20);
        }
    }

    /**
     * Draws a track from images[2], [3] and [4] with drawHorizontalBar and fills it with copies of
     * images[6] every 3 pixels; value is on a 0 to 127 scale and is rescaled to pixels before
     * filling.
     */
    private static void drawSlider(int x, int y, int w, int value, final boolean highlighted) {
        // Op -48 pushes the whole slider two font heights lower.
        if (GameEngine.currentOp == -48) {
            y += MenuPainter.fontHeight << 1;
        }
        // On screen 126 the fill runs from the track's left end up to the scaled value.
        if (GameEngine.currentScreen == 126) {
            if (MenuPainter.images[2] != null && MenuPainter.images[3] != null && MenuPainter.images[4] != null) {
                drawHorizontalBar(x, y, w, MenuPainter.images[2], MenuPainter.images[3], MenuPainter.images[4]);
                // 127 maps to w - 1: w 128 and value 64 give 64, so copies land at 0, 3, and so on
                // up to 63, which is 22 copies.
                value = value * (w - 1) / 127;
                if (MenuPainter.images[6] != null) {
                    for (int i = 0; i <= value; i += 3) {
                        MenuPainter.graphics.drawImage(MenuPainter.images[6], x + i, y + 6, 20);
                    }
                }
            }
        } else {
            // Elsewhere the scale reaches past the track, to w + 8 when highlighted and w + 26
            // otherwise, so with w 96 a full value becomes 104 or 122.
            value = value * (w + 8 + (highlighted ? 0 : 18)) / 127;
            // On screen 61 the track is lifted by half the screen height.
            drawHorizontalBar(x, y - ((GameEngine.currentScreen == 61) ? (MenuPainter.screenHeight >> 1) : 0), w, MenuPainter.images[2], MenuPainter.images[3], MenuPainter.images[4]);
            // Highlighted with a nonzero value: a growing fill clipped to a 3-pixel strip that
            // starts 5 pixels left of x.
            if (highlighted && value != 0) {
                MenuPainter.graphics.setClip(x - 11 + 4 + 2, y + 6 - (MenuPainter.screenHeight >> 1), w + 22 - 8 - 4, 3);
                if (MenuPainter.images[6] != null) {
                    for (int i = 0; i <= value; i += 3) {
                        MenuPainter.graphics.drawImage(MenuPainter.images[6], x + 2 - 6 - 5 + i, y + 6 - (MenuPainter.screenHeight >> 1), 20);
                    }
                }
                MenuPainter.graphics.setClip(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
            } else if (!highlighted) {
                MenuPainter.graphics.setClip(x + 2 - 6 - 5, y + 6, w + 22 - 2, 3);
                if (MenuPainter.images[6] != null) {
                    for (int i = 0; i <= 18; i += 3) {
                        MenuPainter.graphics.drawImage(MenuPainter.images[6], x + 2 - 6 - 5 + value + i, y + 6, 20);
                    }
                }
                MenuPainter.graphics.setClip(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
            }
        }
    }

    /**
     * Draws a bar spanning viewWidth minus x on both sides, then the text centred on the screen
     * middle inside it. Style bit 8 picks the hudImages 32 to 34 bar over 19 to 21, and a fixed
     * text colour over color.
     */
    private static void drawTextBox(final String text, final int x, final int y, final int style, final int color, final boolean scroll) {
        drawHorizontalBar(x, y, MenuPainter.viewWidth - (x << 1), MenuPainter.hudImages[((style & 0x8) != 0x0) ? 32 : 19], MenuPainter.hudImages[((style & 0x8) != 0x0) ? 33 : 20], MenuPainter.hudImages[((style & 0x8) != 0x0) ? 34 : 21]);
        if (text != null) {
            // The clip is one itemHeight tall, so long or scrolling text stays inside the box.
            MenuPainter.graphics.setClip(x, y, MenuPainter.screenWidth - x * 2, MenuPainter.itemHeight);
            if ((style & 0x8) != 0x0) {
                MenuPainter.graphics.setColor(254, 228, 100);
            } else {
                MenuPainter.graphics.setColor(color);
            }
            // Anchor 17 is top with horizontal centre; the y centres the font in a 28-pixel bar
            // plus 3, so font height 16 gives y + 9 (the subtraction binds before the shift).
            drawScrollingText(text, MenuPainter.screenWidth >> 1, y + (28 - MenuPainter.fontHeight >> 1) + 3, 17, MenuPainter.screenWidth - x * 2, scroll, scroll);
            MenuPainter.graphics.setClip(0, 0, MenuPainter.viewWidth, MenuPainter.viewHeight);
        }
    }

    /**
     * Draws the title strip at y. It uses a capped bar inset by the width of hudImages[35] on both
     * sides when all three caps exist, or hudImages[2] tiled every 5 pixels otherwise, and then
     * puts hudImages[3] at the left.
     */
    private static final void drawTitleBar(final int y) {
        if (MenuPainter.hudImages[35] != null && MenuPainter.hudImages[36] != null && MenuPainter.hudImages[37] != null) {
            drawHorizontalBar(MenuPainter.hudImages[35].getWidth(), y, MenuPainter.viewWidth - (MenuPainter.hudImages[35].getWidth() << 1), MenuPainter.hudImages[35], MenuPainter.hudImages[36], MenuPainter.hudImages[37]);
        } else {
            for (int i = 0; i < MenuPainter.viewWidth; i += 5) {
                MenuPainter.graphics.drawImage(MenuPainter.hudImages[2], i, y, 20);
            }
        }
        MenuPainter.graphics.drawImage(MenuPainter.hudImages[3], 0, y, 20);
        MenuPainter.graphics.setColor(254, 228, 100);
        if ((GameEngine.optionFlags & 0x10000) != 0x0) {
            // 65536 is flag 0x10000, which makes drawNumber add its prefix image; the score is
            // right-aligned at the screen edge minus offsetX and centred at minus half the title
            // height, whatever y is.
            drawNumber(MenuPainter.score, MenuPainter.screenWidth - 2 - MenuPainter.offsetX, -(MenuPainter.titleHeight >> 1), 65536);
        } else {
            // The clip starts 49 pixels in; for ops -33 and -35 its top is the text's y, otherwise
            // 0.
            MenuPainter.graphics.setClip(49, (GameEngine.currentOp == -33 || GameEngine.currentOp == -35) ? (y + (41 - MenuPainter.fontHeight >> 1)) : 0, MenuPainter.viewWidth - (45 + (MenuPainter.hudImages[37].getWidth() >> 1)), MenuPainter.viewHeight);
            // lines[0] is right-anchored (24 is top and right) at half of hudImages[37]'s width
            // inside the view's right edge. It scrolls when wider than the space left after the
            // 45-pixel left part and an 8-pixel margin.
            drawScrollingText(MenuPainter.lines[0], MenuPainter.viewWidth - (MenuPainter.hudImages[37].getWidth() >> 1), y + (41 - MenuPainter.fontHeight >> 1), 24, MenuPainter.viewWidth - (45 + (MenuPainter.hudImages[37].getWidth() >> 1) + 8), true, true);
            MenuPainter.graphics.setClip(0, 0, MenuPainter.viewWidth, MenuPainter.viewHeight);
        }
    }

    /**
     * Sets titleHeight and, for mode 1, the fixed layout op -34 draws with; a mode other than 0
     * keeps the first value, the height of hudImages[3] plus 10.
     */
    private static final void setupLayout(final int mode) {
        MenuPainter.titleHeight = MenuPainter.hudImages[3].getHeight() + 10;
        if (mode == 0) {
            if (GameEngine.currentOp == -18 || GameEngine.currentOp == -19) {
                MenuPainter.titleHeight = MenuPainter.hudImages[2].getHeight();
            } else if (GameEngine.currentOp == -16 || GameEngine.currentScreen == 124 || GameEngine.currentOp == -15) {
                MenuPainter.titleHeight = MenuPainter.hudImages[2].getHeight() + MenuPainter.fontHeight + (MenuPainter.fontHeight >> 1);
            } else {
                MenuPainter.titleHeight = MenuPainter.hudImages[2].getHeight();
            }
            // Mode 0 ends with titleHeight equal to the height of hudImages[3].
            MenuPainter.titleHeight = MenuPainter.hudImages[3].getHeight();
        } else if (mode == 1) {
            // Mode 1 sets step to 97 and puts boxTop 48 pixels plus the soft-key height above the
            // bottom. itemWidth becomes 94, and itemHeight becomes the side-image inset: viewWidth
            // 240 gives (240 - 188) / 3 + 47 = 64.
            MenuPainter.step = 97;
            MenuPainter.boxTop = MenuPainter.screenHeight - (48 + GameScreen.imageHeight);
            MenuPainter.itemWidth = 94;
            MenuPainter.itemHeight = (MenuPainter.viewWidth - (MenuPainter.itemWidth << 1)) / 3 + MenuPainter.itemWidth / 2;
        }
    }

    /**
     * Draws one frame. Op -2 draws WheelScreen's background only, and screens up to 33 (except
     * under op -16) start from WheelScreen's bottom bar. Other screens get a background, and op -1
     * draws its own fixed layout and returns. Every other case translates to the view, adds any
     * transition slide, clips, draws through the op switch, adds a scrollbar, resets translation
     * and clip, and overlays the opening transition.
     */
    public static final void paint() {
        if (GameEngine.currentOp == -2) {
            WheelScreen.drawBackground();
        } else {
            if (GameEngine.currentScreen <= 33 && GameEngine.currentOp != -16) {
                WheelScreen.drawBottomBar();
            } else {
                // Screens 111 and 112 are filled with colour 0 instead of the tile grid.
                if (GameEngine.currentScreen != 112 && GameEngine.currentScreen != 111) {
                    int row = 0;
                    while (true) {
                        for (int column = 0; column * 115 < MenuPainter.screenWidth; ++column) {
                            MenuPainter.graphics.drawImage(MenuPainter.images[8], column * 115, row * 115, 20);
                        }
                        if (row * 115 > MenuPainter.screenHeight) {
                            break;
                        }
                        ++row;
                    }
                    // Same 115-pixel grid as drawBackground, but images[9] is placed 174 pixels
                    // above the bottom and only on screens 110 and 113.
                    if (MenuPainter.images[9] != null && (GameEngine.currentScreen == 110 || GameEngine.currentScreen == 113)) {
                        MenuPainter.graphics.drawImage(MenuPainter.images[9], 0, MenuPainter.screenHeight - 174, 20);
                    }
                } else {
                    MenuPainter.graphics.setColor(0);
                    MenuPainter.graphics.fillRect(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
                }
                // Op -1 draws everything itself and returns, so the translation reset and the
                // opening overlay at the end of paint do not run for it.
                if (GameEngine.currentOp == -1) {
                    // First use: the canvas size is copied into both the screen and the view
                    // sizes.
                    if (MenuPainter.screenHeight < 0) {
                        final int height = GameScreen.instance.getHeight();
                        MenuPainter.viewHeight = height;
                        MenuPainter.screenHeight = height;
                        final int width = GameScreen.instance.getWidth();
                        MenuPainter.viewWidth = width;
                        MenuPainter.screenWidth = width;
                    }
                    // With no layout yet (itemHeight -1 after reset or static init, or 0), boxTop
                    // goes 174 pixels above the bottom, and step to three quarters of the width,
                    // 180 for a 240-pixel screen.
                    if (MenuPainter.itemHeight < 0 || MenuPainter.itemHeight == 0) {
                        MenuPainter.boxTop = MenuPainter.screenHeight - 174;
                        MenuPainter.step = MenuPainter.screenWidth * 6 >> 3;
                    }
                    MenuPainter.viewHeight = MenuPainter.screenHeight;
                    MenuPainter.viewWidth = MenuPainter.screenWidth;
                    drawBackground();
                    // 58 pixels below boxTop; during a transition it moves down by sliderY * timer
                    // / 8, so boxTop 146 gives 204 and timer 4 pushes that to 306.
                    int sliderY = MenuPainter.boxTop + 58;
                    if (GameEngine.transitionTimer > 0) {
                        sliderY += sliderY * GameEngine.transitionTimer >> 3;
                    }
                    // Starts a quarter in and spans half the width, filled from
                    // GameEngine.pendingCommand on the 0 to 127 scale.
                    drawSlider(MenuPainter.screenWidth >> 2, sliderY, MenuPainter.screenWidth >> 1, GameEngine.pendingCommand, true);
                    if (MenuPainter.images[0] != null) {
                        // Bottom-anchored (33) at 52 + screenHeight / 16, which is 72 on a
                        // 320-pixel screen; at timer 8 it rises by 98 to -26, fully above the top.
                        int logoY = 52 + (MenuPainter.screenHeight >> 4);
                        if (GameEngine.inTransition) {
                            logoY -= (logoY + 26) * GameEngine.transitionTimer >> 3;
                        }
                        MenuPainter.graphics.drawImage(MenuPainter.images[0], MenuPainter.screenWidth >> 1, logoY, 33);
                    }
                    if (MenuPainter.images[7] != null) {
                        // Tiles images[7] every 11 pixels centred on i * 11 (anchor 17); the (i -
                        // 1) test lets the last tile centre fall past the right edge, 242 on a
                        // 240-pixel screen.
                        for (int i = 0; (i - 1) * 11 < MenuPainter.screenWidth; ++i) {
                            MenuPainter.graphics.drawImage(MenuPainter.images[7], i * 11, MenuPainter.boxTop, 17);
                        }
                    }
                    if (MenuPainter.images[1] != null) {
                        // Centred; during a transition it slides by x * timer / 8, left while
                        // idleTicks is under 16 and right after, so at timer 8 its centre reaches
                        // 0 or the screen width.
                        int x = MenuPainter.screenWidth >> 1;
                        if (GameEngine.inTransition) {
                            final int shift = x * GameEngine.transitionTimer >> 3;
                            if (GameEngine.idleTicks < 16) {
                                x -= shift;
                            } else {
                                x += shift;
                            }
                        }
                        MenuPainter.graphics.drawImage(MenuPainter.images[1], x, MenuPainter.boxTop + 29 - 18, 17);
                    }
                    if (MenuPainter.images[5] != null) {
                        // Bottom-centred on the screen's bottom edge.
                        MenuPainter.graphics.drawImage(MenuPainter.images[5], MenuPainter.screenWidth >> 1, MenuPainter.screenHeight, 33);
                    }
                    return;
                }
            }
            // MIDP translate is relative, so the current translation is subtracted to land exactly
            // on (offsetX, offsetY).
            if (MenuPainter.offsetX != 0 || MenuPainter.offsetY != 0) {
                MenuPainter.graphics.translate(MenuPainter.offsetX - MenuPainter.graphics.getTranslateX(), MenuPainter.offsetY - MenuPainter.graphics.getTranslateY());
            }
            if (MenuPainter.layoutEntry > 0 && GameEngine.inTransition) {
                // the anchor byte is read one past layoutEntry when the pending screen is the
                // current one, and two past otherwise.
                final byte anchor = GameEngine.scriptData[MenuPainter.layoutEntry + ((GameEngine.pendingScreen == GameEngine.currentScreen) ? 1 : 2)];
                // Added on top of the view origin: the slide is 0 at timer 0 and grows linearly
                // with transitionTimer up to 8.
                MenuPainter.graphics.translate(computeSlideOffset(MenuPainter.offsetX, MenuPainter.viewWidth, anchor, 20, true), computeSlideOffset(MenuPainter.offsetY, MenuPainter.viewHeight, anchor, 20, false));
            }
            // Op -15 fills the view and frames it one pixel outside on every side.
            if (GameEngine.currentOp == -15) {
                MenuPainter.graphics.setColor(0);
                MenuPainter.graphics.fillRect(0, 0, MenuPainter.viewWidth, MenuPainter.viewHeight);
                MenuPainter.graphics.setColor(16105250);
                MenuPainter.graphics.drawRect(-1, -1, MenuPainter.viewWidth + 1, MenuPainter.viewHeight + 1);
            }
            // Op -33 draws its title at -titleHeight, above the view origin, so the clip is
            // extended upward to include it.
            if (MenuPainter.titleHeight > 0 && GameEngine.currentOp == -33) {
                MenuPainter.graphics.setClip(0, -MenuPainter.titleHeight, MenuPainter.viewWidth, MenuPainter.viewHeight + MenuPainter.titleHeight);
            } else {
                MenuPainter.graphics.setClip(0, 0, MenuPainter.viewWidth, MenuPainter.viewHeight);
            }
            switch (GameEngine.currentOp) {
                // Case -65 draws the form: an optional title, then each item's label lines and its
                // field, moving down by each item's params[1].
                case -65: {
                    int i = 0;
                    // titleY follows scrollPos but never goes below 0, so the title scrolls away
                    // with the content and stays at the top when scrollPos is positive; it is
                    // drawn while any part of it shows.
                    int titleY = MenuPainter.scrollPos;
                    if (MenuPainter.scrollPos > 0) {
                        titleY = 0;
                    }
                    if (MenuPainter.titleHeight > 0 && titleY > -MenuPainter.titleHeight) {
                        drawTitleBar(titleY);
                    }
                    int itemTop = titleY + MenuPainter.titleHeight;
                    int y = itemTop;
                    // Items are drawn until the list ends or the next item's top reaches the view
                    // bottom.
                    while (i < MenuPainter.items.length && itemTop < MenuPainter.viewHeight) {
                        final MenuItem menuItem = MenuPainter.items[i];
                        // The selection gradient covers params[1] - 2 pixels and is skipped when
                        // the form holds a single item.
                        if (GameEngine.selectedIndex == i && MenuPainter.items.length > 1) {
                            fillGradient(0, y, MenuPainter.screenWidth, menuItem.params[1] - 2, 11106816, 5852184);
                        }
                        content: {
                            if (menuItem.lines != null) {
                                if (menuItem.lines[0] != null) {
                                    // A LABEL item shows lines[0][0] in a text box, highlighted
                                    // and scrolling when selected, and the labelled break skips
                                    // the field switch.
                                    if (menuItem.type == MenuItem.LABEL) {
                                        drawTextBox(menuItem.lines[0][0], menuItem.params[3], y + 2, (i == GameEngine.selectedIndex) ? 8 : 0, (i == GameEngine.selectedIndex) ? 16711680 : 4439332, i == GameEngine.selectedIndex);
                                        break content;
                                    }
                                    // Other items draw each label line one font height apart,
                                    // skipping lines fully above the view; lines[1], if present,
                                    // follows in a second colour, and each group ends with a
                                    // 2-pixel gap.
                                    MenuPainter.graphics.setColor(16777215);
                                    for (int j = 0; j < menuItem.lines[0].length && y < MenuPainter.viewHeight; ++j, y += MenuPainter.fontHeight) {
                                        if (y > -MenuPainter.fontHeight) {
                                            MenuPainter.graphics.drawString(menuItem.lines[0][j], 2, y, 20);
                                        }
                                    }
                                    y += 2;
                                }
                                if (menuItem.lines.length > 1 && menuItem.lines[1] != null) {
                                    MenuPainter.graphics.setColor(16748786);
                                    for (int j = 0; j < menuItem.lines[1].length && y < MenuPainter.viewHeight; ++j, y += MenuPainter.fontHeight) {
                                        if (y > -MenuPainter.fontHeight) {
                                            MenuPainter.graphics.drawString(menuItem.lines[1][j], 2, y, 20);
                                        }
                                    }
                                    y += 2;
                                }
                            }
                            // This unlabelled break leaves the whole item loop, not just the
                            // block, once the label text has run past the view bottom.
                            if (y > MenuPainter.viewHeight) {
                                break;
                            }
                            switch (menuItem.type) {
                                case MenuItem.TEXTBOX: {
                                    // Without hudImages[26] the field is drawn by hand with boxTop
                                    // (8 in this layout) as inset: viewWidth 240 gives left 6 and
                                    // width 228.
                                    if (MenuPainter.hudImages[26] == null) {
                                        // bevelled input field drawn by hand
                                        final int left = MenuPainter.boxTop - 2;
                                        final int width = MenuPainter.viewWidth - (MenuPainter.boxTop - 2 << 1);
                                        final int height = MenuPainter.fontHeight + 4;
                                        final int color = 9002776;
                                        int edge = 0;
                                        MenuPainter.graphics.setColor(color);
                                        MenuPainter.graphics.fillRect(left + 2, y + 2, width - 4 + 1, height - 4 + 1);
                                        // Blending halfway toward 0 darkens the top rows and left
                                        // columns; blending toward 16777215 lightens the bottom
                                        // rows and right columns.
                                        setBlendedColor(color, 0, 127);
                                        MenuPainter.graphics.fillRect(left + 1, y, width - 1, 2);
                                        setBlendedColor(color, 16777215, 127);
                                        MenuPainter.graphics.fillRect(left + 1, y + height - 2 + 1, width - 1, 2);
                                        setBlendedColor(color, 0, 127);
                                        for (; edge < 2; ++edge) {
                                            MenuPainter.graphics.drawLine(left + edge, y + edge, left + edge, y + height - edge);
                                        }
                                        final int right = left + width;
                                        setBlendedColor(color, 16777215, 127);
                                        // The post-decrement runs this three times, with edge 1, 0
                                        // and -1, so the right side gets columns at right - 1,
                                        // right and right + 1.
                                        while (edge-- > -1) {
                                            MenuPainter.graphics.drawLine(right - edge, y + edge, right - edge, y + height - edge);
                                        }
                                    }
                                    else {
                                        // With images, the bar starts 4 pixels past boxTop (71 in
                                        // this layout) and is viewWidth - 93 wide.
                                        drawHorizontalBar(MenuPainter.boxTop + 4, y, MenuPainter.viewWidth - 8 - 69 - 16, MenuPainter.hudImages[27], MenuPainter.hudImages[26], MenuPainter.hudImages[28]);
                                    }
                                    if (GameEngine.selectedIndex == i) {
                                        // The selected field shows a mode icon at its right end:
                                        // hudImages[29] for iconMode 1, [30] for 2 and [31]
                                        // otherwise; anchor 40 is bottom and right.
                                        MenuPainter.graphics.drawImage(MenuPainter.hudImages[(MenuItem.iconMode == 1) ? 29 : ((MenuItem.iconMode == 2) ? 30 : 31)], MenuPainter.viewWidth - 8, y, 40);
                                    }
                                    // Centres the text in a field itemWidth tall (35 with images,
                                    // font height + 4 without), plus 3.
                                    final int textY = y + ((MenuPainter.itemWidth - MenuPainter.fontHeight >> 1) + 3);
                                    int textX = MenuPainter.boxTop + 2;
                                    MenuPainter.graphics.setColor((GameEngine.selectedIndex == i) ? 16777215 : 13421772);
                                    // A null value shows as empty; a nonzero params[6] replaces
                                    // every character with '*', and that same array also supplies
                                    // the caret widths.
                                    final char[] chars = (menuItem.value == null) ? new char[0] : ((String) menuItem.value).toCharArray(); if (menuItem.params[6] != 0) for (int k = 0; k < chars.length; k++) chars[k] = '*';
                                    // the first params[5] chars of the text are drawn. The
                                    // caret sits at params[4] and is offset by the width of the
                                    // chars between the two.
                                    MenuPainter.graphics.drawChars(chars, 0, Math.min(menuItem.params[5], chars.length), textX, textY, 20);
                                    // The caret and key strip are drawn only for the selected
                                    // item.
                                    if (GameEngine.selectedIndex == i) {
                                        // When params[4] is at or before params[5], the caret
                                        // stays at the text start.
                                        if (menuItem.params[4] > menuItem.params[5]) {
                                            textX += MenuPainter.font.charsWidth(chars, menuItem.params[5], menuItem.params[4] - menuItem.params[5]);
                                        }
                                        final int cursorY = textY + MenuPainter.fontHeight;
                                        if (menuItem.params[2] != 64) {
                                            MenuPainter.graphics.setColor(16777215);
                                            // with no key strip the caret is a vertical bar one
                                            // font height tall; with one it is an underline as
                                            // wide as the current character. No caret is drawn
                                            // when params[2] is 64.
                                            MenuPainter.graphics.drawLine(textX, cursorY, (MenuItem.keyChars == null) ? textX : (textX + MenuPainter.font.charWidth(chars[menuItem.params[4]]) + 1), (MenuItem.keyChars == null) ? (cursorY - MenuPainter.fontHeight) : cursorY);
                                        }
                                        // With keyChars set, a strip beside the caret shows the
                                        // whole character cycle, starting from the current
                                        // character.
                                        if (MenuItem.keyChars != null) {
                                            // Reads chars[params[4]], so the caret index has to
                                            // lie inside the text here.
                                            int current = chars[menuItem.params[4]];
                                            int start = 0;
                                            int caseShift = 0;
                                            int shade = 90;
                                            int keyX = textX + (MenuPainter.font.charWidth(chars[menuItem.params[4]]) + 1);
                                            final int keyY = cursorY - (MenuItem.keyHeight >> 1);
                                            // Upper-case A to Z is looked up in lower case, and
                                            // caseShift turns the strip back into upper case when
                                            // it is drawn.
                                            if (current >= 65 && current <= 90) {
                                                caseShift = 32;
                                                current += 32;
                                            }
                                            // The search stops only on a match, so the current
                                            // character is expected to occur in keyChars.
                                            while (MenuItem.keyChars[start] != current) {
                                                ++start;
                                            }
                                            // Both colours are equal, so this gradient is a solid
                                            // fill behind the strip.
                                            fillGradient(keyX, keyY, MenuItem.keyWidth, MenuItem.keyHeight - 1, 0, 0);
                                            // An outer frame, then an inner highlight on the top
                                            // and left and an inner shade on the bottom and right.
                                            MenuPainter.graphics.setColor(16302619);
                                            MenuPainter.graphics.drawLine(keyX, keyY + 1, keyX, keyY - 1 + MenuItem.keyHeight);
                                            MenuPainter.graphics.drawLine(keyX + MenuItem.keyWidth, keyY + 1, keyX + MenuItem.keyWidth, keyY - 1 + MenuItem.keyHeight);
                                            MenuPainter.graphics.drawLine(keyX + 1, keyY, keyX + MenuItem.keyWidth - 1, keyY);
                                            MenuPainter.graphics.drawLine(keyX + 1, keyY + MenuItem.keyHeight, keyX + MenuItem.keyWidth - 1, keyY + MenuItem.keyHeight);
                                            MenuPainter.graphics.setColor(14924875);
                                            MenuPainter.graphics.drawLine(keyX + 1, keyY + 1, keyX + 1, keyY - 1 + MenuItem.keyHeight);
                                            MenuPainter.graphics.drawLine(keyX + 1, keyY + 1, keyX + MenuItem.keyWidth - 1, keyY + 1);
                                            MenuPainter.graphics.setColor(11567360);
                                            MenuPainter.graphics.drawLine(keyX + MenuItem.keyWidth - 1, keyY + 1, keyX + MenuItem.keyWidth - 1, keyY - 1 + MenuItem.keyHeight);
                                            MenuPainter.graphics.drawLine(keyX + 1, keyY + MenuItem.keyHeight - 1, keyX + MenuItem.keyWidth - 1, keyY + MenuItem.keyHeight - 1);
                                            MenuPainter.graphics.setColor(16777215);
                                            keyX += 4;
                                            int index = start;
                                            MenuPainter.graphics.setFont(MenuItem.keyFont);
                                            // Walks keyChars once round from start. The first
                                            // character uses the colour set just above, and each
                                            // later one is blended further toward 0 by 100 /
                                            // length, so with 10 characters the second is drawn at
                                            // 100 and the third at 110.
                                            do {
                                                final char character = (char)(MenuItem.keyChars[index] - caseShift);
                                                MenuPainter.graphics.drawChar(character, keyX, keyY + 2, 20);
                                                keyX += MenuItem.keyFont.charWidth(character);
                                                setBlendedColor(16777215, 0, shade += 100 / MenuItem.keyChars.length);
                                            } while ((index = (index + 1) % MenuItem.keyChars.length) != start);
                                            // Swaps back to the menu font so later text is not
                                            // drawn in the key font.
                                            MenuPainter.graphics.setFont(MenuPainter.font);
                                        }
                                    }
                                    break;
                                }
                                // Each option row is step pixels tall; the row at
                                // GameEngine.itemPacked is highlighted while this item is
                                // selected.
                                case MenuItem.CHOICE:
                                case MenuItem.CHOICEMULTI: {
                                    final String[] options = (String[]) menuItem.value;
                                    // Single choice uses icons 22 and 23, multiple choice 24 and
                                    // 25; if either icon is missing, the options are drawn as text
                                    // only.
                                    int iconBase = (menuItem.type == MenuItem.CHOICE) ? 22 : 24;
                                    if (MenuPainter.hudImages.length < iconBase + 1 || MenuPainter.hudImages[iconBase] == null || MenuPainter.hudImages[iconBase + 1] == null) {
                                        iconBase = -1;
                                    }
                                    for (int j = 0; j < options.length && y < MenuPainter.viewHeight; ++j, y += MenuPainter.step) {
                                        if (GameEngine.selectedIndex == i && j == GameEngine.itemPacked) {
                                            fillGradient(0, y, MenuPainter.viewWidth, MenuPainter.step, 16237083, 2758153);
                                        }
                                        MenuPainter.graphics.setColor(16777215);
                                        if (iconBase > -1) {
                                            final int state = menuItem.params[2];
                                            // Multiple choice tests bit j of params[2], single
                                            // choice compares j with it, and a match shows the
                                            // second icon: params[2] of 5 marks options 0 and 2 of
                                            // a multiple choice.
                                            final int icon = ((iconBase == 24) ? (1 << j & state) != 0x0 : j == state) ? iconBase + 1 : iconBase;
                                            // Centred (anchor 3) in a step-sized square at the
                                            // row's left.
                                            MenuPainter.graphics.drawImage(MenuPainter.hudImages[icon], MenuPainter.step >> 1, y + (MenuPainter.step >> 1), 3);
                                        }
                                        final int optionY = y + (MenuPainter.step - MenuPainter.fontHeight >> 1);
                                        // The text is clipped to start at step so it stays clear
                                        // of the icon, and it scrolls only on the highlighted
                                        // option.
                                        MenuPainter.graphics.setClip(MenuPainter.step, optionY, MenuPainter.screenWidth, MenuPainter.screenHeight);
                                        drawScrollingText(options[j], MenuPainter.step, optionY, 20, MenuPainter.screenWidth - MenuPainter.step, GameEngine.selectedIndex == i && j == GameEngine.itemPacked, true);
                                        MenuPainter.graphics.setClip(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        ++i;
                        // the next item starts params[1] below this item's top, however far
                        // drawing its labels moved y.
                        y = (itemTop += menuItem.params[1]);
                    }
                    break;
                }
                // Cases -19 and -18 draw a table: a header row in the title strip, then data rows
                // from lines starting at index itemCount, with columns itemOffsets wide.
                case -19:
                case -18: {
                    // Op -18 with content taller than the view uses scrollOffset as it stands;
                    // otherwise getScrollOffset decides.
                    int rowY = MenuPainter.scrollOffset;
                    if (GameEngine.currentOp != -18 || MenuPainter.contentHeight <= MenuPainter.viewHeight) {
                        rowY = getScrollOffset();
                    }
                    // Row 0 is the header, so data starts at row 1 with cell itemCount; 12 lines
                    // in 3 columns (itemPacked 11) give rows 1 to 3 and cells 3 to 11.
                    int row = 1;
                    int cell = GameEngine.itemCount;
                    final int rows = GameEngine.itemPacked / GameEngine.itemCount + 1;
                    while (row < rows && rowY < MenuPainter.viewHeight) {
                        if (rowY >= -MenuPainter.itemHeight) {
                            // itemOffsets[itemCount] is a flag slot after the column widths, set
                            // to 0 by prepareContent; 0 gives a gradient row background boxTop
                            // wide (the total column width), and otherwise WheelScreen draws it.
                            if (GameEngine.itemOffsets[GameEngine.itemCount] == 0) {
                                fillGradient(0, rowY, MenuPainter.boxTop, MenuPainter.itemHeight - 1, (row == GameEngine.selectedIndex) ? 16711680 : 11106816, (row == GameEngine.selectedIndex) ? 10027008 : 5323271);
                            }
                            else {
                                WheelScreen.drawCell(row, -1, MenuPainter.itemWidth, rowY);
                            }
                            int column = 0;
                            // x starts at itemWidth, the horizontal scroll, and columns lying
                            // fully left of the view are skipped.
                            int x = MenuPainter.itemWidth;
                            while (column < GameEngine.itemCount && x < MenuPainter.viewWidth) {
                                if (x >= -GameEngine.itemOffsets[column]) {
                                    // Text cells are centred in their column; cells past the end
                                    // of lines or null go to WheelScreen.drawCell.
                                    if (cell < MenuPainter.lines.length && MenuPainter.lines[cell] != null) {
                                        MenuPainter.graphics.setColor(16777215);
                                        MenuPainter.graphics.drawString(MenuPainter.lines[cell], x + (GameEngine.itemOffsets[column] >> 1), rowY + (MenuPainter.itemHeight - MenuPainter.fontHeight >> 1), 17);
                                    }
                                    else {
                                        WheelScreen.drawCell(row, column, x, rowY);
                                    }
                                }
                                x += GameEngine.itemOffsets[column++];
                                ++cell;
                            }
                        }
                        rowY += MenuPainter.itemHeight;
                        ++row;
                        // Resyncs cell to the new row, since the inner loop may stop early at the
                        // view's right edge.
                        cell = row * GameEngine.itemCount;
                    }
                    // The header lies above the view origin, so the clip reaches titleHeight above
                    // it.
                    MenuPainter.graphics.setClip(0, -MenuPainter.titleHeight, MenuPainter.viewWidth, MenuPainter.screenHeight);
                    for (int x = MenuPainter.itemWidth; x < MenuPainter.viewWidth + 3; x += 5) {
                        // Anchor 36 is bottom and left, so the tiles end at y 0, the top of the
                        // view.
                        MenuPainter.graphics.drawImage(MenuPainter.hudImages[2], x, 0, 36);
                    }
                    MenuPainter.graphics.setColor(16777215);
                    int header = 0;
                    int column = 0;
                    // The header texts are lines[0] to lines[itemCount - 1], bottom-centred (33)
                    // in each column.
                    for (int x = MenuPainter.itemWidth; column < GameEngine.itemCount && x < MenuPainter.viewWidth && header < MenuPainter.lines.length; x += GameEngine.itemOffsets[column++], ++header) {
                        if (x >= -GameEngine.itemOffsets[column] && MenuPainter.lines[header] != null) {
                            MenuPainter.graphics.drawString(MenuPainter.lines[header], x + (GameEngine.itemOffsets[column] >> 1), -(MenuPainter.titleHeight - MenuPainter.fontHeight >> 1), 33);
                        }
                    }
                    // When the columns are wider than the view, a 4-pixel bar is drawn between the
                    // soft-key images, with a thumb barWidth * viewWidth / boxTop wide: 200, 240
                    // and 480 give 100, and itemWidth -240 moves it 100 right.
                    if (MenuPainter.viewWidth < MenuPainter.boxTop && !GameEngine.inTransition) {
                        int barWidth = MenuPainter.viewWidth;
                        int barLeft = 0;
                        if (GameScreen.leftSoftImage != null) {
                            barWidth -= barLeft = GameScreen.leftSoftImage.getWidth();
                        }
                        if (GameScreen.rightSoftImage != null) {
                            barWidth -= GameScreen.rightSoftImage.getWidth();
                        }
                        drawBevelBox(barLeft + barWidth * -MenuPainter.itemWidth / MenuPainter.boxTop, MenuPainter.viewHeight - 4, barWidth * MenuPainter.viewWidth / MenuPainter.boxTop, 4, 15979103, -1);
                    }
                    break;
                }
                // Case -48 draws an image, a pulsing message and a sliding segment, unless the
                // screen is below 32, where WheelScreen's soft bar is drawn instead.
                case -48: {
                    if (GameEngine.currentScreen < 32) {
                        WheelScreen.drawSoftBar();
                        break;
                    }
                    // prepareContent sets itemHeight to 0 for this op, so here it serves as the
                    // index of the message line.
                    final int messageIndex = MenuPainter.itemHeight;
                    if (MenuPainter.images[0] != null) {
                        MenuPainter.graphics.drawImage(MenuPainter.images[0], MenuPainter.screenWidth >> 1, MenuPainter.step + 2 >> 1, 3);
                    }
                    if (MenuPainter.lines != null && messageIndex > -1 && MenuPainter.lines.length > messageIndex && MenuPainter.lines[messageIndex] != null) {
                        // idleTicks & 63, folded into 0..32..0 and multiplied by 6, gives a blend
                        // of 0 to 192 that rises and falls every 64 ticks; idleTicks 40 gives 24,
                        // a blend of 144.
                        int pulse = GameEngine.idleTicks & 0x3F;
                        if (pulse > 32) {
                            pulse = 64 - pulse;
                        }
                        setBlendedColor(16777215, 0, pulse * 6);
                        MenuPainter.graphics.drawString(MenuPainter.lines[messageIndex], MenuPainter.screenWidth >> 1, MenuPainter.step + 12 + 8, 17);
                    }
                    // A centred slider boxTop wide (three quarters of the screen); idleTicks * 4 &
                    // 127 wraps every 32 ticks, moving the unhighlighted segment.
                    drawSlider(MenuPainter.screenWidth - MenuPainter.boxTop >> 1, MenuPainter.step + 2, MenuPainter.boxTop, GameEngine.idleTicks << 2 & 0x7F, false);
                    break;
                }
                // Case -36 spreads items across the screen: each x is sinScaled of a growing angle
                // with screenWidth as radius, shifted to the screen centre.
                case -36: {
                    MenuPainter.graphics.setClip(0, -MenuPainter.offsetY, MenuPainter.viewWidth, MenuPainter.screenHeight);
                    // The margin for the visibility tests, three quarters of iconImages[40]'s
                    // width.
                    final int halfWidth = MenuPainter.iconImages[40].getWidth() * 3 >> 2;
                    // itemHeight is added before each use, so item 0 sits at angle -boxTop - 180
                    // and each later item one itemHeight further.
                    int angle = -MenuPainter.boxTop - 180 - MenuPainter.itemHeight;
                    final int stackY = WheelScreen.stackY;
                    for (int i = 0; i < GameEngine.itemCount; ++i) {
                        final int x;
                        // Items lying left of the screen are skipped, and the first item past the
                        // right edge ends the loop.
                        if ((x = sinScaled(angle += MenuPainter.itemHeight, MenuPainter.screenWidth) + MenuPainter.screenWidth / 2) + halfWidth >= 0) {
                            if (MenuPainter.screenWidth < x - halfWidth) {
                                break;
                            }
                            if (GameEngine.selectedIndex == i) {
                                MenuPainter.graphics.drawImage(MenuPainter.iconImages[40], x, stackY, 3);
                            }
                            // A negative itemOffsets entry is a chip amount, drawn as a stack; a
                            // non-negative entry draws iconImages[37] and then the image that the
                            // entry indexes.
                            if (GameEngine.itemOffsets[i] < 0) {
                                drawImageStrip(-GameEngine.itemOffsets[i], x, stackY);
                                if ((WheelScreen.chipStackFlags & 0x1) == 0x0) {
                                    // 917504 is 0xE0000, the flags 0x80000, 0x40000 and 0x20000 of
                                    // measureNumber and drawNumber; passing half the measured
                                    // width as the right edge centres the number on x.
                                    drawNumber(-GameEngine.itemOffsets[i], x + (measureNumber(-GameEngine.itemOffsets[i], 917504) >> 1), stackY, 917504);
                                }
                                if (GameEngine.selectedIndex == i) {
                                    final int halfHeight = MenuPainter.iconImages[40].getHeight() >> 1;
                                    // Above the selected stack goes iconImages[44] when i is at
                                    // most bits 8 to 15 of itemPacked; below it goes
                                    // iconImages[45] when option bit 0x400000 is set.
                                    if (i <= (GameEngine.itemPacked >> 8 & 0xFF)) {
                                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[44], x, stackY - halfHeight, 3);
                                    }
                                    if ((GameEngine.optionFlags & 0x400000) != 0x0) {
                                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[45], x, stackY + halfHeight, 3);
                                    }
                                }
                            }
                            else {
                                MenuPainter.graphics.drawImage(MenuPainter.iconImages[37], x, stackY, 3);
                                MenuPainter.graphics.drawImage(MenuPainter.iconImages[GameEngine.itemOffsets[i]], x, stackY, 3);
                            }
                        }
                    }
                    break;
                }
                // Case -34 draws the background, a logo, a marker and two mirrored side images on
                // the boxTop line.
                case -34: {
                    drawBackground();
                    final int centerY = MenuPainter.boxTop;
                    int left = MenuPainter.itemHeight;
                    final int origin = MenuPainter.itemHeight;
                    if (MenuPainter.images[0] != null) {
                        // The same slide-up as op -1, but starting from the soft-key height.
                        int logoY = 52 + GameScreen.imageHeight;
                        if (GameEngine.inTransition) {
                            logoY -= (logoY + 26) * GameEngine.transitionTimer >> 3;
                        }
                        MenuPainter.graphics.drawImage(MenuPainter.images[0], MenuPainter.screenWidth >> 1, logoY, 33);
                    }
                    if (!GameEngine.inTransition) {
                        // itemOffsets[0] from 0 to 4 moves the marker across the gap between the
                        // side images: width 240 and itemHeight 64 give a span of 112, so a value
                        // of 2 puts it at 120.
                        final int markerX = origin + ((MenuPainter.screenWidth - (left << 1)) * GameEngine.itemOffsets[0] >> 2);
                        MenuPainter.graphics.drawImage(MenuPainter.hudImages[4], markerX, centerY, 3);
                    }
                    if (GameEngine.inTransition) {
                        // During a transition the side images move outward by half the screen
                        // times timer / 8.
                        left -= (MenuPainter.screenWidth >> 1) * GameEngine.transitionTimer >> 3;
                    }
                    MenuPainter.graphics.drawImage(MenuPainter.hudImages[0], left, MenuPainter.boxTop, 3);
                    MenuPainter.graphics.drawImage(MenuPainter.hudImages[1], MenuPainter.screenWidth - left, MenuPainter.boxTop, 3);
                    break;
                }
                // Case -33 draws a list of text boxes, one per line from lines[1], with the title
                // drawn above the view.
                case -33: {
                    // Nothing is drawn here once the transition timer reaches 8.
                    if (GameEngine.inTransition && GameEngine.transitionTimer >= 8) {
                        break;
                    }
                    if (MenuPainter.contentHeight > MenuPainter.viewHeight) {
                        // Tall lists scroll in proportion to the selection: content 400, view 200,
                        // 11 items and selection 5 give -100.
                        MenuPainter.scrollOffset = (MenuPainter.contentHeight - MenuPainter.viewHeight) * -GameEngine.selectedIndex / (GameEngine.itemCount - 1);
                    }
                    int y = getScrollOffset();
                    for (int i = 0; i < GameEngine.itemCount && y < MenuPainter.viewHeight; ++i, y += MenuPainter.itemHeight) {
                        if (y >= -MenuPainter.itemHeight) {
                            final boolean selected = GameEngine.selectedIndex == i;
                            int color = 0;
                            // Rows up to itemPacked take a colour blended by itemOffsets[i], and
                            // later unselected rows use 11184810; a selected row passes style 8,
                            // so drawTextBox uses its fixed colour instead.
                            if (i <= GameEngine.itemPacked) {
                                setBlendedColor(4439332, 16711680, GameEngine.itemOffsets[i]);
                                color = MenuPainter.graphics.getColor();
                            }
                            // step is the left margin from prepareContent, which centres the boxes
                            // around the widest text.
                            drawTextBox(MenuPainter.lines[i + 1], MenuPainter.step, y, selected ? 8 : 0, (!selected && i > GameEngine.itemPacked) ? 11184810 : color, selected);
                        }
                    }
                    if (MenuPainter.titleHeight > 0) {
                        // The clip is widened to the whole screen in view coordinates so the title
                        // above the view shows.
                        MenuPainter.graphics.setClip(-MenuPainter.offsetX, -MenuPainter.offsetY, MenuPainter.screenWidth, MenuPainter.screenHeight);
                        drawTitleBar(-MenuPainter.titleHeight);
                    }
                    break;
                }
                // Case -97 draws a square spiral around the screen centre that shrinks step by
                // step up to selectedIndex, then draws the text lines and a slider.
                case -97: {
                    // The target size is a quarter of the screen width, 60 for 240; when itemWidth
                    // is below it, the size becomes itemWidth moved halfway toward it, so 20
                    // becomes 40.
                    int size = (MenuPainter.screenWidth << 2) / 16;
                    if (MenuPainter.itemWidth < size) {
                        size = MenuPainter.itemWidth += size - MenuPainter.itemWidth >> 1;
                    }
                    // itemHeight and boxTop hold the spiral centre offset; dividing by 3 each
                    // frame eases it back toward 0.
                    if (MenuPainter.itemHeight != 0) {
                        MenuPainter.itemHeight /= 3;
                    }
                    if (MenuPainter.boxTop != 0) {
                        MenuPainter.boxTop /= 3;
                    }
                    // advance the spiral centre up to the current step
                    while (MenuPainter.step < GameEngine.selectedIndex) {
                        // Each step shrinks the square to 6/10 of its size and moves the centre by
                        // half the sum or half the difference of the two sizes, in a direction
                        // picked by step & 3.
                        final int next = size * 6 / 10;
                        final int major = size + next >> 1;
                        final int minor = size - next >> 1;
                        switch (MenuPainter.step & 0x3) {
                            case 0: {
                                MenuPainter.itemHeight -= minor;
                                MenuPainter.boxTop += major;
                                break;
                            }
                            case 1: {
                                MenuPainter.itemHeight -= major;
                                MenuPainter.boxTop += minor;
                                break;
                            }
                            case 2: {
                                MenuPainter.itemHeight += minor;
                                MenuPainter.boxTop += major;
                                break;
                            }
                            case 3: {
                                MenuPainter.itemHeight -= major;
                                MenuPainter.boxTop += minor;
                                break;
                            }
                            default:
                                break;
                        }
                        size = next;
                        ++MenuPainter.step;
                    }
                    // A relative translate to the screen centre; the reset at the end of paint
                    // undoes it.
                    MenuPainter.graphics.translate(MenuPainter.screenWidth >> 1, MenuPainter.screenHeight >> 1);
                    int centerX = MenuPainter.itemHeight;
                    int centerY = MenuPainter.boxTop;
                    MenuPainter.itemWidth = size;
                    int index = MenuPainter.step;
                    // Draws from the current step back to 0: each earlier square is size * 100 /
                    // 60, the inverse of the shrink, and the centre is walked back in the same
                    // way.
                    while (index >= 0) {
                        // Only squares that overlap the screen are drawn.
                        if (centerX > -(MenuPainter.screenWidth + size >> 1) && centerX < MenuPainter.screenWidth + size >> 1 && centerY > -(MenuPainter.screenHeight + size >> 1) && centerY < MenuPainter.screenHeight + size >> 1) {
                            final int phase = GameEngine.idleTicks & 0x1F;
                            // The shade climbs from 32 to 63 and falls from 64 to 33 over 64
                            // ticks; each higher index adds index * 128 / 10 (12, 25, ...) toward
                            // 13143808, and past 254 the colour is that value outright.
                            final int shade = ((GameEngine.idleTicks & 0x20) != 0x0) ? 64 - phase : phase + 32;
                            setBlendedColor(0, 13143808, shade + index * 128 / 10);
                            MenuPainter.graphics.fillRect(centerX - (size >> 1), centerY - (size >> 1), size, size);
                            setBlendedColor(MenuPainter.graphics.getColor(), 13143808, shade + index * 128 / 10);
                            // A quarter arc twice the square's size, its start angle turning by 90
                            // degrees with index & 3.
                            MenuPainter.graphics.fillArc(centerX - (size * (((index & 0x2) == 0x0) ? 3 : 1) >> 1), centerY - (size * (((index & 0x3) != 0x0 && (index & 0x3) != 0x3) ? 3 : 1) >> 1), size << 1, size << 1, 360 - 90 * (index & 0x3), 90);
                        }
                        final int previous = size * 100 / 60;
                        final int sign = ((index & 0x2) == 0x0) ? 1 : -1;
                        if ((index & 0x1) != 0x0) {
                            centerX += (size - previous >> 1) * sign;
                            centerY -= (size + previous >> 1) * sign;
                        }
                        else {
                            centerX -= (size + previous >> 1) * sign;
                            centerY -= (size - previous >> 1) * sign;
                        }
                        --index;
                        size = previous;
                    }
                    MenuPainter.graphics.setColor(16777215);
                    // The lines are centred as a block on the screen centre.
                    int y = -(MenuPainter.lines.length * MenuPainter.fontHeight >> 1);
                    int j = 0;
                    while (j < MenuPainter.lines.length) {
                        MenuPainter.graphics.drawString(MenuPainter.lines[j], 0, y, 17);
                        ++j;
                        y += MenuPainter.fontHeight;
                    }
                    final int sliderWidth = MenuPainter.screenWidth * 3 >> 2;
                    // Below the text; selectedIndex 11 gives the full 127 (127 * 11 / 11).
                    drawSlider(-(sliderWidth >> 1), y + MenuPainter.fontHeight + (MenuPainter.screenHeight >> 1), sliderWidth, 127 * GameEngine.selectedIndex / 11, true);
                    break;
                }
                // Cases -16 and -15 draw a text page: the title at the scroll position, then lines
                // from index 1, bottom-left anchored (36) at itemWidth and one font height apart.
                case -16:
                case -15: {
                    if (MenuPainter.lines != null) {
                        final int top = getScrollOffset();
                        if (MenuPainter.titleHeight > 0) {
                            drawTitleBar(top);
                        }
                        // The first baseline sits 2 pixels plus one font height below the title.
                        int y = top + (2 + MenuPainter.fontHeight + MenuPainter.titleHeight);
                        MenuPainter.graphics.setColor(16777215);
                        int i = 1;
                        while (i < MenuPainter.lines.length) {
                            // Stops one line past the view bottom; lines above the top are skipped
                            // but still advance y.
                            if (y > MenuPainter.viewHeight + MenuPainter.fontHeight) {
                                break;
                            }
                            if (y > 0 && MenuPainter.lines[i] != null && MenuPainter.lines[i].length() >= 1) {
                                // A line starting with '_' becomes a two-pixel separator at
                                // mid-line instead of text.
                                if (MenuPainter.lines[i].charAt(0) == '_') {
                                    setBlendedColor(16777215, 0, 140);
                                    MenuPainter.graphics.drawLine(0, y - (MenuPainter.fontHeight >> 1) - 1, MenuPainter.viewWidth, y - (MenuPainter.fontHeight >> 1) - 1);
                                    setBlendedColor(0, 0, 180);
                                    MenuPainter.graphics.drawLine(0, y - (MenuPainter.fontHeight >> 1), MenuPainter.viewWidth, y - (MenuPainter.fontHeight >> 1));
                                    MenuPainter.graphics.setColor(16777215);
                                }
                                else {
                                    MenuPainter.graphics.drawString(MenuPainter.lines[i], MenuPainter.itemWidth, y, 36);
                                }
                            }
                            ++i;
                            y += MenuPainter.fontHeight;
                        }
                        break;
                    }
                    break;
                }
                default: {
                    WheelScreen.drawBackground();
                    break;
                }
            }
            // A vertical scrollbar on the right edge, with the track shortened by the soft-key
            // height when there is a right soft image; track 300, view 300, content 600 and
            // scrollPos -150 give a thumb at 75, 150 tall.
            if (MenuPainter.viewHeight < MenuPainter.contentHeight) {
                int trackHeight = MenuPainter.viewHeight;
                if (GameScreen.rightSoftImage != null) {
                    trackHeight -= GameScreen.imageHeight;
                }
                drawBevelBox(MenuPainter.viewWidth - 3, trackHeight * -MenuPainter.scrollPos / MenuPainter.contentHeight, 3, trackHeight * MenuPainter.viewHeight / MenuPainter.contentHeight, 15979103, -1);
            }
        }
        // Clears all translation so the overlay below works in screen coordinates.
        MenuPainter.graphics.translate(-MenuPainter.graphics.getTranslateX(), -MenuPainter.graphics.getTranslateY());
        MenuPainter.graphics.setClip(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
        // Opening transition for option bit 0x2000 on screens up to 32: the background is redrawn
        // inside a centred opening screenWidth * timer / 8 wide, 120 starting at 60 for width 240
        // and timer 4, with seven 1-pixel columns inside each edge.
        if (GameEngine.inTransition && (GameEngine.optionFlags & 0x2000) != 0x0 && GameEngine.currentScreen <= 32 && GameEngine.currentOp != -16) {
            final int openWidth = MenuPainter.screenWidth * GameEngine.transitionTimer >> 3;
            final int openLeft = MenuPainter.screenWidth - openWidth >> 1;
            MenuPainter.graphics.setColor(0);
            MenuPainter.graphics.setClip(openLeft, 0, openWidth, MenuPainter.screenHeight);
            drawBackground();
            MenuPainter.graphics.setClip(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
            for (int i = 6; i > -1; --i) {
                setBlendedColor(0, 0, 150 - i * 50 / 2);
                MenuPainter.graphics.drawLine(openLeft + i, 0, openLeft + i, MenuPainter.screenHeight);
                MenuPainter.graphics.drawLine(MenuPainter.screenWidth - openLeft - i - 1, 0, MenuPainter.screenWidth - openLeft - i - 1, MenuPainter.screenHeight);
            }
        }
    }

    /**
     * Draws s at x with the given anchor. When s is wider than width, it shifts s so its left edge
     * meets the area's left edge. If scroll is set, it then moves s left by the tick count modulo
     * the string width plus textGap and draws a trailing copy.
     */
    private static void drawScrollingText(final String s, int x, final int y, final int anchor, final int width, final boolean scroll, final boolean synced) {
        final int overflow;
        if ((overflow = MenuPainter.font.stringWidth(s) - width) > 0) {
            // A centred anchor (bit 1) adds half the overflow and a right anchor (bit 8) all of
            // it: width 100 and a 140-pixel string centred at x move it to x + 20, so its left
            // edge is x - 50.
            x += (((anchor & 0x1) != 0x0) ? (overflow >> 1) : (((anchor & 0x8) != 0x0) ? overflow : 0));
            if (scroll) {
                final int startX = x;
                // Synced text shares GameEngine.scrollOffset: the first caller stores the current
                // tick plus half the gap, and every synced string measures its shift from that.
                if (synced && GameEngine.scrollOffset == 0) {
                    GameEngine.scrollOffset = GameEngine.idleTicks + (MenuPainter.textGap >> 1);
                }
                // A stored offset above textGap is reduced modulo the period and one period is
                // subtracted, so the left side of % stays positive and the shift stays between 0
                // and the period minus 1.
                x -= (GameEngine.idleTicks - (synced ? ((GameEngine.scrollOffset > MenuPainter.textGap) ? (GameEngine.scrollOffset % (width + overflow + MenuPainter.textGap) - (width + overflow + MenuPainter.textGap)) : GameEngine.scrollOffset) : 0)) % (width + overflow + MenuPainter.textGap);
                // second copy follows the first once it has scrolled far enough
                if (startX - x >= overflow + MenuPainter.textGap) {
                    MenuPainter.graphics.drawString(s, x + width + overflow + MenuPainter.textGap, y, anchor);
                }
                // Sets option bit 0x40000 whenever text is actually scrolled.
                GameEngine.optionFlags |= 0x40000;
            }
        }
        MenuPainter.graphics.drawString(s, x, y, anchor);
    }

    /**
     * Draws height + 1 horizontal lines from y to y + height, blending fromColor into toColor; a
     * height under 1 draws nothing.
     */
    static void fillGradient(final int x, int y, final int width, final int height, final int fromColor, final int toColor) {
        if (height < 1) {
            return;
        }
        final int stepSize = 65280 / height;
        int blend = 0;
        final int bottom = height + y;
        final int right = width + x;
        while (y <= bottom) {
            setBlendedColor(fromColor, toColor, blend >> 8);
            MenuPainter.graphics.drawLine(x, y, right, y++);
            blend += stepSize;
        }
    }

    /**
     * Fills the box, then lightens the top and left edges halfway toward 16777215 and darkens the
     * bottom and right edges about a quarter of the way toward 0.
     */
    private static void drawBevelBox(final int x, final int y, final int width, final int height, final int color, final int outlineColor) {
        MenuPainter.graphics.setColor(color);
        MenuPainter.graphics.fillRect(x, y, width, height);
        setBlendedColor(color, 16777215, 127);
        MenuPainter.graphics.drawLine(x, y, x + width, y);
        MenuPainter.graphics.drawLine(x, y, x, y + height);
        setBlendedColor(color, 0, 64);
        final int bottom = y + height;
        final int right = x + width;
        MenuPainter.graphics.drawLine(x, bottom, right, bottom);
        MenuPainter.graphics.drawLine(right, bottom, right, bottom - height);
    }

    /**
     * Works from whatever lines, items and GameEngine counts are current. Several branches add to
     * offsetY, viewHeight or contentHeight instead of setting them, so running it twice without
     * resetState applies those shifts twice.
     */
    static final void prepareContent() {
        // A non-empty title in lines[0] reserves title space.
        if (MenuPainter.lines != null && MenuPainter.lines[0] != null && MenuPainter.lines[0].length() > 0) {
            setupLayout(0);
            // Op -33 keeps the title outside the scrolled area, so the view shrinks and moves down
            // by its height; other ops start contentHeight at the title plus 2 pixels, so the
            // title scrolls with the rest.
            if (GameEngine.currentOp == -33) {
                MenuPainter.viewHeight -= MenuPainter.titleHeight;
                MenuPainter.offsetY += MenuPainter.titleHeight;
            }
            else {
                MenuPainter.contentHeight = MenuPainter.titleHeight + 2;
            }
        }
        if (GameEngine.currentOp == -33) {
            MenuPainter.boxTop = GameEngine.itemPacked << 1;
            int widest = 0;
            // Finds the widest row text, rows being lines[1] onward.
            for (int i = 1; i < MenuPainter.lines.length; ++i) {
                final int stringWidth;
                if ((stringWidth = MenuPainter.font.stringWidth(MenuPainter.lines[i])) > widest) {
                    widest = stringWidth;
                }
            }
            MenuPainter.step = 9;
            // Left margin: the widest text is centred when that leaves at least 18 pixels, else
            // the margin is 9; width 240 and widest 150 give 45.
            if (widest + 18 < MenuPainter.screenWidth) {
                MenuPainter.step = MenuPainter.screenWidth - widest >> 1;
            }
            MenuPainter.itemHeight = 29;
            if (MenuPainter.lines != null) {
                // itemPacked, the last row index, is clamped to the rows that exist (lines.length
                // - 2).
                if (GameEngine.itemPacked > MenuPainter.lines.length - 2) {
                    GameEngine.itemPacked = MenuPainter.lines.length - 2;
                }
                MenuPainter.contentHeight = (GameEngine.itemPacked + 1) * MenuPainter.itemHeight;
                // Adds the soft-key height plus 4 when the list overflows or would leave no more
                // than the soft-key height free: 5 rows of 29 in a 160 view with 20-pixel soft
                // keys give 145, then 169.
                if (MenuPainter.viewHeight < MenuPainter.contentHeight || MenuPainter.viewHeight - MenuPainter.contentHeight <= GameScreen.imageHeight) {
                    MenuPainter.contentHeight += GameScreen.imageHeight + 4;
                }
            }
            // The anchor byte comes from scriptData[layoutEntry + 3], or is 20 without an entry.
            MenuPainter.boxTop = ((MenuPainter.layoutEntry > 0) ? GameEngine.scriptData[MenuPainter.layoutEntry + 3] : 20);
            // When the vertical bits (0x72) are exactly 0x2, they are replaced by 0x10 and the
            // horizontal bits (0xD) kept: 0x06 becomes 0x14.
            if ((MenuPainter.boxTop & 0x72) == 0x2) {
                MenuPainter.boxTop = (MenuPainter.boxTop & 0xD) | 0x10;
            }
        }
        else if (GameEngine.currentOp == -34) {
            setupLayout(1);
        }
        else {
            if (GameEngine.currentOp == -16 || GameEngine.currentOp == -15) {
                // Text pages indent 4 pixels and grow by one font height per line after the title,
                // plus 4.
                MenuPainter.itemWidth = 4;
                MenuPainter.contentHeight += MenuPainter.fontHeight * (MenuPainter.lines.length - 1) + 4;
                if (GameEngine.currentOp == -16) {
                    // Op -16 adds room for the soft keys and returns without further layout.
                    MenuPainter.contentHeight += GameScreen.imageHeight;
                    return;
                }
                else if (MenuPainter.viewHeight > MenuPainter.contentHeight) {
                    // A short -15 page is centred: view 300 and content 200 move the origin down
                    // 50 and shrink the view to 200, so paint's frame fits the text; it then goes
                    // on to WheelScreen.prepareLayout.
                    MenuPainter.offsetY += MenuPainter.viewHeight - MenuPainter.contentHeight >> 1;
                    MenuPainter.viewHeight = MenuPainter.contentHeight;
                }
            }
            if (GameEngine.currentOp == -65) {
                // Option rows are one font height tall, raised to 23 when the font is under 22
                // pixels.
                MenuPainter.step = MenuPainter.fontHeight;
                if (22 > MenuPainter.step) {
                    MenuPainter.step = 23;
                }
                // Field inset and field height are 71 and 35 with the image bar, and 8 and font
                // height + 4 without it.
                if (MenuPainter.hudImages[26] != null) {
                    MenuPainter.boxTop = 35 + 36;
                    MenuPainter.itemWidth = 35;
                }
                else {
                    MenuPainter.boxTop = 8;
                    MenuPainter.itemWidth = MenuPainter.fontHeight + 4;
                }
                MenuPainter.itemHeight = MenuPainter.viewWidth - (MenuPainter.boxTop << 1);
                MenuPainter.scrollOffset = 0;
                // Walks the items; for the selected one it records its top in scrollOffset and,
                // for a text field, its mode in MenuItem.iconMode, before measuring.
                for (int i = 0; i < MenuPainter.items.length; ++i) {
                    if (i == GameEngine.selectedIndex) {
                        MenuPainter.scrollOffset = MenuPainter.contentHeight;
                        if (MenuPainter.items[i].type == MenuItem.TEXTBOX) {
                            final int state = MenuPainter.items[i].params[2];
                            // Bit 2 of params[2] gives mode 2, else bit 1 gives mode 1, else the
                            // mode is 4.
                            MenuItem.iconMode = (((state & 0x2) != 0x0) ? 2 : (((state & 0x1) != 0x0) ? 1 : 4));
                        }
                    }
                    // measure fills params[1], which is then added to the running height.
                    MenuPainter.items[i].measure();
                    MenuPainter.contentHeight += MenuPainter.items[i].params[1];
                }
                if (MenuPainter.titleHeight > 0) {
                    MenuPainter.titleHeight += 2;
                }
                // On screen 124, a short form whose first item is a LABEL is pushed down by
                // enlarging that label by half the spare height.
                if (GameEngine.currentScreen == 124 && MenuPainter.items[0].type == MenuItem.LABEL && MenuPainter.contentHeight < MenuPainter.viewHeight - MenuPainter.titleHeight) {
                    MenuPainter.items[0].params[1] += (MenuPainter.viewHeight - MenuPainter.contentHeight) / 2;
                }
                MenuPainter.contentHeight += GameScreen.imageHeight;
                // The soft-key room is added first, then MenuItem.scrollToFocus(false) runs on the
                // finished layout.
                MenuItem.scrollToFocus(false);
                return;
            }
            if (GameEngine.currentOp == -18 || GameEngine.currentOp == -19) {
                // At least one column, so the divisions and the modulo below never see 0.
                if (GameEngine.itemCount < 1) {
                    GameEngine.itemCount = 1;
                }
                // itemPacked becomes the last line index.
                if (MenuPainter.lines != null && GameEngine.itemPacked < MenuPainter.lines.length) {
                    GameEngine.itemPacked = MenuPainter.lines.length - 1;
                }
                // One slot per column plus a trailing flag slot, which is zeroed so paint draws
                // gradient row backgrounds.
                if (GameEngine.itemOffsets.length < GameEngine.itemCount + 1) {
                    GameEngine.itemOffsets = new int[GameEngine.itemCount + 1];
                }
                GameEngine.itemOffsets[GameEngine.itemCount] = 0;
                MenuPainter.itemHeight = MenuPainter.fontHeight + 4;
                // Each column's width is the widest non-null string in it, the column being i %
                // itemCount.
                for (int i = 0; i < MenuPainter.lines.length; ++i) {
                    if (MenuPainter.lines[i] != null) {
                        final int stringWidth = MenuPainter.font.stringWidth(MenuPainter.lines[i]);
                        final int column = i % GameEngine.itemCount;
                        if (stringWidth > GameEngine.itemOffsets[column]) {
                            GameEngine.itemOffsets[column] = stringWidth;
                        }
                    }
                }
                // A missing or null line among the first itemPacked hands the layout to
                // WheelScreen.computeLayout.
                int i = 0;
                while (i < GameEngine.itemPacked) {
                    if ((1 == GameEngine.itemCount) ? (i + GameEngine.itemCount >= MenuPainter.lines.length) : (i >= MenuPainter.lines.length)) {
                        WheelScreen.computeLayout();
                        break;
                    }
                    if (MenuPainter.lines[i] == null) {
                        WheelScreen.computeLayout();
                        break;
                    }
                    ++i;
                }
                // The header row is carved out of the view, like op -33's title.
                MenuPainter.viewHeight -= MenuPainter.titleHeight;
                MenuPainter.offsetY += MenuPainter.titleHeight;
                // Rows after the header times the row height, plus the soft keys: 12 lines in 3
                // columns give 3 rows.
                MenuPainter.contentHeight = MenuPainter.itemHeight * (GameEngine.itemPacked / GameEngine.itemCount);
                MenuPainter.contentHeight += GameScreen.imageHeight;
                MenuPainter.step = 0;
                MenuPainter.itemWidth = 0;
                MenuPainter.boxTop = 0;
                // Adds 4 pixels of padding per column; boxTop becomes the total width, and
                // itemWidth, the horizontal scroll, starts at 0.
                for (int column = 0; column < GameEngine.itemCount; ++column) {
                    GameEngine.itemOffsets[column] += 4;
                    MenuPainter.boxTop += GameEngine.itemOffsets[column];
                }
                // stretch the columns to fill the view
                if (MenuPainter.boxTop < MenuPainter.viewWidth) {
                    // An 8.8 fixed-point scale: view 240 and total 160 give 384, so each column
                    // grows by half; truncation can leave the new total a few pixels under
                    // viewWidth.
                    final int scale = (MenuPainter.viewWidth << 8) / MenuPainter.boxTop;
                    MenuPainter.boxTop = 0;
                    for (int j = 0; j < GameEngine.itemCount; ++j) {
                        GameEngine.itemOffsets[j] = GameEngine.itemOffsets[j] * scale >> 8;
                        MenuPainter.boxTop += GameEngine.itemOffsets[j];
                    }
                    return;
                }
            }
            else {
                if (GameEngine.currentOp == -48) {
                    // itemHeight 0 is the message index paint reads. boxTop is the slider width,
                    // three quarters of the screen, and step is (40 - fontHeight + screenHeight) /
                    // 2, which is 172 for height 320 and font 16.
                    MenuPainter.itemHeight = 0;
                    MenuPainter.boxTop = MenuPainter.screenWidth * 3 >> 2;
                    MenuPainter.step = 40 - MenuPainter.fontHeight + MenuPainter.screenHeight >> 1;
                }
                WheelScreen.prepareLayout();
            }
        }
    }

    /**
     * Clears per-screen state before new content. It resets scroll values, title and offsets, sets
     * the view to the screen, zeroes the column widths and sets the layout fields to -1. It also
     * drops images[1] and lines and calls GameScreen.setImages(-1, -1).
     */
    static final void resetState() {
        MenuPainter.images[1] = null;
        MenuPainter.scrollOffset = 0;
        MenuPainter.scrollPos = 0;
        MenuPainter.contentHeight = 0;
        MenuPainter.titleHeight = 0;
        MenuPainter.offsetX = 0;
        MenuPainter.offsetY = 0;
        MenuPainter.viewWidth = MenuPainter.screenWidth;
        MenuPainter.viewHeight = MenuPainter.screenHeight;
        // 0 counts as no script entry, like the initial -1.
        MenuPainter.layoutEntry = 0;
        for (int i = 0; i < GameEngine.itemOffsets.length; ++i) {
            GameEngine.itemOffsets[i] = 0;
        }
        // -1 in itemHeight is what makes the next op -1 paint recompute its layout.
        MenuPainter.step = -1;
        MenuPainter.itemWidth = -1;
        MenuPainter.boxTop = -1;
        MenuPainter.itemHeight = -1;
        GameScreen.setImages(-1, -1);
        MenuPainter.lines = null;
    }

    /**
     * Sets the colour amount/255 of the way from from to to, channel by channel with integer
     * division; above 254 gives to exactly and below 2 gives from exactly, so 0 to 16711680 at 128
     * gives red 128.
     */
    static final void setBlendedColor(final int from, final int to, int amount) {
        if (amount > 254) {
            MenuPainter.graphics.setColor(to);
        }
        else if (amount > 1) {
            // from >> 16 is not masked, so both colours are taken as 24-bit RGB values.
            final int red = from >> 16;
            final int green = from >> 8 & 0xFF;
            final int blue = from & 0xFF;
            MenuPainter.graphics.setColor(red + ((to >> 16) - red) * amount / 255, green + ((to >> 8 & 0xFF) - green) * amount / 255, blue + ((to & 0xFF) - blue) * amount / 255);
        }
        else {
            MenuPainter.graphics.setColor(from);
        }
    }

    /**
     * Wraps any int angle, shifted by 90, into 0 to 359 by repeated adds or subtracts and halves
     * it to an index from 0 to 179; indices from 90 read the table again negated, and the entry
     * scales radius over 128.
     */
    static final int sinScaled(int angle, final int radius) {
        angle += 90;
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        // Angle 300 with radius 240 wraps 390 to 30, giving index 15 and 240 * sinTable[15] >> 7;
        // angle 120 gives 210, index 105, which reads -sinTable[15].
        final int index = angle * 180 / 360;
        return radius * (index < MenuPainter.sinTable.length ? MenuPainter.sinTable[index] : -MenuPainter.sinTable[index - MenuPainter.sinTable.length]) >> 7;
    }

    /**
     * content shorter than the view is placed by the anchor byte at scriptData[layoutEntry + 3]:
     * TOP gives 0, BOTTOM puts it flush with the bottom, and anything else centres it above the
     * soft keys. View 200, content 120 and soft keys 20 give 30. Taller content clamps
     * scrollOffset to [viewHeight - contentHeight, 0] and returns scrollPos.
     */
    private static int getScrollOffset() {
        if (MenuPainter.contentHeight < MenuPainter.viewHeight) {
            // Without a script entry, short content sits at the top.
            if (MenuPainter.layoutEntry <= 0) {
                return 0;
            }
            // The same byte that prepareContent copies into boxTop for op -33.
            final byte anchor = GameEngine.scriptData[MenuPainter.layoutEntry + 3];
            if ((anchor & 0x10) != 0x0) {
                return 0;
            }
            if ((anchor & 0x20) != 0x0) {
                return MenuPainter.viewHeight - MenuPainter.contentHeight;
            }
            return MenuPainter.viewHeight - MenuPainter.contentHeight - GameScreen.imageHeight >> 1;
        }
        else {
            final int minimum = MenuPainter.viewHeight - MenuPainter.contentHeight;
            if (MenuPainter.scrollOffset < minimum) {
                MenuPainter.scrollOffset = minimum;
            }
            if (MenuPainter.scrollOffset > 0) {
                MenuPainter.scrollOffset = 0;
            }
            // The clamp only updates scrollOffset; the value returned is scrollPos as it stands.
            return MenuPainter.scrollPos;
        }
    }

    /**
     * Returns the translation that slides the view in from a screen edge, scaled by
     * transitionTimer / 8, so 0 at timer 0 and the full distance at 8; anchor 0, or a centre bit
     * on the axis (1 horizontal, 2 vertical), gives no slide.
     */
    private static int computeSlideOffset(final int offset, int size, final int anchor, final int margin, final boolean horizontal) {
        if (anchor == 0) {
            return 0;
        }
        final int masked;
        if (horizontal) {
            if ((anchor & 0x1) != 0x0) {
                return 0;
            }
            masked = anchor & 0xD;
        }
        else {
            if ((anchor & 0x2) != 0x0) {
                return 0;
            }
            masked = anchor & 0x72;
        }
        final int distance;
        // 8 and 32 measure from offset to the far screen edge on that axis; any other value
        // measures to the near edge, with size negated.
        switch (masked) {
            case 8: {
                distance = MenuPainter.screenWidth - offset;
                break;
            }
            case 32: {
                distance = MenuPainter.screenHeight - offset;
                break;
            }
            default: {
                distance = -offset;
                size = -size;
                break;
            }
        }
        if ((0x14 & (horizontal ? 1 : 2)) != 0x0) {
            size /= 2;
        }
        else if ((0x14 & masked) == 0x0) {
            size = 0;
        }
        return (distance + size) * GameEngine.transitionTimer >> 3;
    }

    /**
     * Draws a chip stack for amount centred at (x, y), greedily taking chipValues from the last
     * index down, one image per chip and 2 pixels higher each time; chipValues[0] is the floor,
     * and any remainder below it is not drawn.
     */
    static final void drawImageStrip(int amount, final int x, int y) {
        final int total = amount;
        int showBase = (WheelScreen.chipStackFlags & 0x4) != 0x0 ? 1 : 0;
        if (amount < GameEngine.chipValues[0]) {
            amount = GameEngine.chipValues[0];
        }
        int level;
        stack:
        for (level = GameEngine.chipValues.length - 1; level > -1 && amount > 0; --level) {
            for (; amount >= GameEngine.chipValues[level]; amount -= GameEngine.chipValues[level]) {
                MenuPainter.graphics.drawImage(MenuPainter.iconImages[1 + level % 6], x, y, 3);
                if (showBase != 0) {
                    showBase = 0;
                    // The base image is bottom-anchored half a chip width below the first chip's
                    // centre.
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[0], x, y + (MenuPainter.iconImages[1].getWidth() >> 1), 33);
                }
                y -= 2;
                if ((WheelScreen.chipStackFlags & 0x2) != 0x0) {
                    // WheelScreen.chipStackFlags bit 2 stops after the first image. Bit 4 puts
                    // iconImages[0] under it, bit 1 draws the total, and bit 8 draws a threshold
                    // next to the stack.
                    break stack;
                }
            }
        }
        if ((WheelScreen.chipStackFlags & 0x1) != 0x0) {
            // The total is drawn centred on x with the same 0xE0000 flags as op -36.
            drawNumber(total, x + (measureNumber(total, 917504) >> 1), y + 2, 917504);
        }
        if ((WheelScreen.chipStackFlags & 0x8) != 0x0) {
            // After a full run, level + 1 indexes the smallest chip used, 5 in the example above;
            // the early stop leaves level one higher.
            drawNumber(GameEngine.chipValues[level + 1], x + (measureNumber(GameEngine.chipValues[level + 1], 917504) >> 1), y + 2, 917504);
        }
    }

    /**
     * Returns the width drawNumber covers for the same value and flags, used to centre numbers: 8
     * per digit, 3 for the separator, plus prefix and icon widths; with flags 0, 5 gives 27 and
     * 1234 gives 35.
     */
    protected static final int measureNumber(final long value, final int flags) {
        int width = 8;
        if ((flags & 0x10000) != 0x0 && MenuPainter.hudImages[GameEngine.loggedIn ? 5 : 6] != null) {
            width = 8 + (MenuPainter.hudImages[GameEngine.loggedIn ? 5 : 6].getWidth() - 1);
        }
        long limit = 1000L;
        // With 0x80000 a multiple of 100 loses two digits and the separator, leaving 8. With
        // 0x40000 too, a multiple of 100000 adds 9 for the suffix and counts further digits from
        // 1000000, so 300000 gives 17. Otherwise 19 covers two more digits and the separator.
        if ((flags & 0x80000) != 0x0 && value % 100L == 0L) {
            if (value >= 100000L && value % 100000L == 0L && (flags & 0x40000) != 0x0) {
                width += 9;
                limit = 1000000L;
            }
        }
        else {
            width += 19;
        }
        // Each power of ten from the limit upward adds one more digit width.
        if (value > 0L) {
            while (limit <= value) {
                width += 8;
                limit *= 10L;
            }
        }
        // 0x20000 drops the padding digit for values 1 to 99, matching drawNumber's early stop, so
        // 5 measures 19.
        if ((flags & 0x20000) != 0x0 && value < 100L && value > 0L) {
            width -= 8;
        }
        // The low byte names an iconImages entry that drawNumber puts 2 pixels left of the number.
        if ((flags & 0xFF) != 0x0) {
            width += MenuPainter.iconImages[flags & 0xFF].getWidth() + 2;
        }
        return width;
    }

    /**
     * Draws value right-aligned at x from hudImages digit images, lowest digit first, moving 8
     * left per digit. It pads to at least three digits with a separator after the two lowest
     * unless the flags change that, and a negative value draws nothing.
     */
    protected static final void drawNumber(long value, int x, final int y, final int flags) {
        if (value < 0L) {
            return;
        }
        int digits = 1;
        // Only multiples of 100 are shortened: 0x80000 divides by 100 and starts the digit count
        // at 3, which removes both the padding and the separator.
        if (value % 100L == 0L) {
            if ((flags & 0x80000) != 0x0) {
                value /= 100L;
                digits = 3;
            }
            // With 0x40000 a further divide by 1000 adds the hudImages[18] suffix at the right:
            // with 0x80000, 300000 becomes 3000 and then 3; without it, the value has to be a
            // multiple of 100000.
            if (value > 0L && value % ((digits == 3) ? 1000 : 100000) == 0L && (flags & 0x40000) != 0x0) {
                value /= 1000L;
                MenuPainter.graphics.drawImage(MenuPainter.hudImages[18], x, y, 10);
                x -= 9;
            }
        }
        // Digits continue until three have been drawn and the value is used up: 1234 gives 4, 3,
        // the separator, 2 and 1, from right to left.
        while (digits < 4 || value > 0L) {
            MenuPainter.graphics.drawImage(MenuPainter.hudImages[7 + (int) (value % 10L)], x - 4, y, 3);
            x -= 8;
            value /= 10L;
            // The separator sits 6 pixels lower and takes 3 pixels; with 0x20000 a value under 100
            // stops right after it, so 5 draws 5, 0 and the separator only.
            if (digits++ == 2) {
                MenuPainter.graphics.drawImage(MenuPainter.hudImages[17], x - 1, y + 6, 3);
                x -= 3;
                if ((flags & 0x20000) != 0x0 && value == 0L) {
                    break;
                }
            }
        }
        // flag 0x10000 adds hudImages[5] or [6] on the left, picked by GameEngine.loggedIn.
        // The low byte of flags picks an iconImages entry drawn left of everything, and 0 means
        // none.
        if ((flags & 0x10000) != 0x0 && MenuPainter.hudImages[GameEngine.loggedIn ? 5 : 6] != null) {
            MenuPainter.graphics.drawImage(MenuPainter.hudImages[GameEngine.loggedIn ? 5 : 6], x, y, 10);
            x -= MenuPainter.hudImages[GameEngine.loggedIn ? 5 : 6].getWidth() - 1;
        }
        final int icon = flags & 0xFF;
        if (icon != 0 && icon < MenuPainter.iconImages.length && MenuPainter.iconImages[icon] != null) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[icon], x - 2, y, 10);
        }
    }

    /**
     * The left cap ends at x (anchor 24, top and right), the right cap starts at x + width, and
     * the middle image is tiled over [x, x + width) under a clip that cuts the last tile; null
     * images are skipped.
     */
    private static void drawHorizontalBar(int x, final int y, final int width, final Image left, final Image middle, final Image right) {
        if (left != null) {
            MenuPainter.graphics.drawImage(left, x, y, 24);
        }
        if (right != null) {
            MenuPainter.graphics.drawImage(right, x + width, y, 20);
        }
        if (middle != null) {
            MenuPainter.graphics.setClip(x, y, width, MenuPainter.viewHeight);
            final int end = x + width;
            final int tileWidth = middle.getWidth();
            while (x < end) {
                MenuPainter.graphics.drawImage(middle, x, y, 20);
                x += tileWidth;
            }
            // The clip now runs from the canvas origin to the view's right and bottom edges in
            // current coordinates, replacing any clip the caller had set before.
            MenuPainter.graphics.setClip(-MenuPainter.graphics.getTranslateX(), -MenuPainter.graphics.getTranslateY(), MenuPainter.viewWidth + MenuPainter.graphics.getTranslateX(), MenuPainter.viewHeight + MenuPainter.graphics.getTranslateY());
        }
    }

}
