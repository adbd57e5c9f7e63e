/**
 * Draws a board screen and sizes its tables through the shared MenuRenderer.graphics context. The
 * screen has a 37-sector wheel with a sliding number strip, a column of past numbers, a 12-row by
 * 3-column numbered grid with flag highlights, placed chips, cursor and bonus markers, and a top
 * status bar. initLayout must run first: it computes panelX and scrollLimit and sets scrollY, and
 * renderBoard positions everything from those values. layoutColumns sets MenuRenderer.rowHeight
 * and GameConfig.colWidths, and drawCell reads both. renderBoard nests several translations and
 * resets them to the origin before drawing the top bar, so the order of its steps decides every
 * coordinate.
 */
public final class BoardScreen extends MenuRenderer {
    /**
     * Defaults to 5; renderBoard forces 5 only around one drawIconRow call and restores the saved
     * value afterwards, so a value set elsewhere survives the frame.
     */
    static int clipMode;
    /**
     * initLayout sets this to 13 when GameConfig.introY is -36.
     */
    static int nextIndex;
    /**
     * One entry per wheel sector, so the length of 37 fixes the sector angle, the strip index
     * range and the 12 grid rows (37 / 3). The strip labels read it, using 0 for a negative index
     * and entry 0 for an index past the end.
     */
    static final byte[] slotValues = new byte[37];
    /**
     * Degrees per sector: 360 / 37 = 9 with integer division. It is used both as the arc sweep and
     * as the divisor that scales the strip offset.
     */
    private static int anglePerSlot;
    /**
     * 19 * (37 / 3) = 228, the y just below the last 19-pixel grid row, where image 15 is drawn.
     */
    private static int lastRowY;
    /**
     * Vertical scroll of the board; renderBoard translates by it, so a positive value brings the
     * wheel, drawn at negative y, onto the screen.
     */
    static int scrollY;
    /**
     * Left edge of the grid panel; -1 means not yet computed, and initLayout only computes it
     * while it is negative and images are loaded.
     */
    private static int panelX;
    /**
     * Set by initLayout to 358 - screenHeight; drawTitleBar never returns less than its negation.
     */
    static int scrollLimit;
    /**
     * Bit n highlights grid cell n, and bit 0 swaps the top image from 11 to 32; renderBoard only
     * applies it when mode <= 2 and GameConfig.flagBits has bit 0x10 clear.
     */
    static long flagMask;
    /**
     * Number shown at the left of the top bar; mode 6 with a non-zero GameConfig.extra shows 0
     * instead.
     */
    static int levelValue;

    /**
     * Draws the board alone, without the bar that drawBoardWithBar adds.
     */
    static final void drawBoard() {
        renderBoard();
    }

    /**
     * Paints the whole screen in one pass: background, then the wheel (only when scrolled down),
     * hub and needle, then the list, grid, chips and markers under nested translations, and
     * finally the top bar in screen coordinates. Each translate adds to the previous one, so
     * moving a step changes the coordinates of everything after it.
     */
    private static final void renderBoard() {
        MenuRenderer.graphics.setColor(0);
        MenuRenderer.graphics.fillRect(0, 0, MenuRenderer.screenWidth, MenuRenderer.screenHeight);
        int shadeColor = 0;
        // Left tiles start at scrollY and repeat every 100 pixels to the screen bottom; right-edge
        // tiles start 155 above scrollY with a 91-pixel pitch, skip any that lie wholly above the
        // top, and are anchored top-right at screenWidth.
        int tileY = scrollY;
        int minTileY = scrollY - 100;
        for (; tileY < MenuRenderer.screenHeight; tileY += 100) {
            if (tileY > minTileY) {
                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[7], 0, tileY, 20);
            }
        }
        for (int sideY = scrollY - 155; sideY < MenuRenderer.screenHeight; sideY += 91) {
            if (sideY > -91) {
                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[8], MenuRenderer.screenWidth, sideY, 24);
            }
        }
        // From here y is in board coordinates: the wheel sits at negative y, which is why its
        // block runs only when scrollY is positive.
        MenuRenderer.graphics.translate(0, scrollY);
        if (scrollY > 0) {
            // The four 45-pixel squares fill the 90x90 box of the wheel arcs behind them, whose
            // centre (72, -79) is reused by the hub and needle below.
            MenuRenderer.graphics.setColor(3355443);
            MenuRenderer.graphics.fillRect(27, -124, 45, 45);
            MenuRenderer.graphics.setColor(1710618);
            MenuRenderer.graphics.fillRect(72, -124, 45, 45);
            MenuRenderer.graphics.fillRect(27, -79, 45, 45);
            MenuRenderer.graphics.setColor(0);
            MenuRenderer.graphics.fillRect(72, -79, 45, 45);
            // every second sector of the wheel, shaded by its angle
            for (int sector = 2; sector < slotValues.length; sector += 2) {
                int startAngle;
                // The wrap tests > 360, so 360 itself stays; e.g. angle 355 with sector 2 gives
                // 355 + 720 / 37 = 374, wrapped to 14.
                if ((startAngle = GameState.angle + sector * 360 / slotValues.length) > 360) {
                    startAngle -= 360;
                }
                int shade;
                // The angle shifted by 240 degrees folds into 0..180, so shadeColor runs from 255
                // (start angle 120) down to 210 (start angle 300); shifting it by 16 puts it in
                // the red channel of the RGB value.
                if ((shade = startAngle + 240) >= 360) {
                    shade -= 360;
                }
                if (shade > 180) {
                    shade = 360 - shade;
                }
                shadeColor = 255 - shade / 4;
                MenuRenderer.graphics.setColor(shadeColor << 16);
                MenuRenderer.graphics.fillArc(27, -124, 90, 90, startAngle, anglePerSlot);
            }
            // Sector 0 is drawn at the rotation angle itself, with the shade left over from the
            // last loop pass shifted into the green channel.
            MenuRenderer.graphics.setColor(shadeColor << 8);
            MenuRenderer.graphics.fillArc(27, -124, 90, 90, GameState.angle, anglePerSlot);
            // The clip confines the sliding strip to a 60x33 window; at the end of this block it
            // is widened back to the full screen in board coordinates.
            MenuRenderer.graphics.setClip(99, -36, 60, 33);
            int position;
            if ((position = GameState.tilt + GameState.tiltOffset) > 360) {
                position -= 360;
            }
            // slotIndex is the sector under the strip position and offset is the scroll inside it,
            // scaled to a 30-pixel cell; e.g. position 100 gives slotIndex 3700 / 360 = 10 and
            // offset (100 - 97) * 30 / 9 = 10.
            int slotIndex = position * slotValues.length / 360;
            int offset = (position - slotIndex * 360 / slotValues.length) * 30 / anglePerSlot;
            int relative;
            // dim folds position plus rotation into 0..180 and quarters it to 0..45, so gray
            // levels run 0..45, channel values 210..255 and the blend weight dim << 3 runs 0..360.
            int dim = ((relative = (position + GameState.angle + 240) % 360) > 180 ? 360 - relative : relative) >> 2;
            MenuRenderer.setBlendedColor(9803064, 15724524, dim << 3);
            MenuRenderer.graphics.fillRect(99, -36, 60, 9);
            MenuRenderer.graphics.setColor(9803064);
            MenuRenderer.graphics.drawLine(99, -27, 159, -27);
            MenuRenderer.graphics.setColor(0);
            MenuRenderer.graphics.drawLine(99, -26, 159, -26);
            // The three cells sit at 99, 129 and 159 minus offset; the cell at 159 keeps the
            // colour chosen here because indices two apart share parity.
            if ((slotIndex & 1) == 0 && slotIndex > 0) {
                MenuRenderer.graphics.setGrayScale(45 - dim);
            } else {
                MenuRenderer.graphics.setColor(255 - dim << (slotIndex == 0 ? 8 : 16));
            }
            MenuRenderer.graphics.fillRect(99 - offset, -25, 30, 22);
            // Only slotIndex 0, 35 and 36 recolour the cell at 159, because counting two past them
            // wraps to the start of the sectors.
            if (slotIndex == 0) {
                MenuRenderer.graphics.setGrayScale(45 - dim);
            } else if (slotIndex >= slotValues.length - 2) {
                MenuRenderer.graphics.setColor(255 - dim << (slotIndex > slotValues.length - 2 ? 16 : 8));
            }
            MenuRenderer.graphics.fillRect(159 - offset, -25, 30, 22);
            // The middle cell takes the opposite parity rule, and slotIndex 36 switches it from
            // the red to the green channel shift.
            if ((slotIndex & 1) != 0) {
                MenuRenderer.graphics.setGrayScale(45 - dim);
            } else {
                MenuRenderer.graphics.setColor(255 - dim << (slotIndex == slotValues.length - 1 ? 8 : 16));
            }
            MenuRenderer.graphics.fillRect(129 - offset, -25, 31, 22);
            int labelX = 114 - offset;
            // Labels for slotIndex - 1, slotIndex and slotIndex + 1 at 30-pixel steps; a two-digit
            // value puts its tens image right-anchored one pixel left of the centre and its units
            // image left-anchored at it.
            for (int delta = -1; delta < 2; delta++) {
                int index;
                byte value;
                if ((value = (index = slotIndex + delta) < 0 ? (byte) 0 : slotValues[index >= slotValues.length ? 0 : index]) < 10) {
                    MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[value + 16], labelX, -19, 3);
                } else {
                    MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[16 + value / 10], labelX - 1, -19, 10);
                    MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[16 + value % 10], labelX, -19, 6);
                }
                labelX += 30;
            }
            // Image 29 rises with GameState.scale: scale 96 puts it at y -9 and scale 128 at -9 -
            // 26 = -35.
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[29], 129, -9 - ((GameState.scale - 96) * 26 >> 5), 3);
            MenuRenderer.graphics.setClip(0, -scrollY, MenuRenderer.screenWidth, MenuRenderer.screenHeight);
        }

        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[26], 0, 0, 36);
        if (MenuRenderer.iconImages[28] != null) {
            // Four copies of image 28 sit 8 pixels from the wheel centre at quarter-turn steps;
            // the second pair swaps the sine terms, which rotates the first pair by 90 degrees.
            int dx = MenuRenderer.scaledSin(GameState.angle, 8);
            int dy = MenuRenderer.scaledSin(GameState.angle + 90, 8);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[28], dx + 72, dy - 79, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[28], 72 - dx, -79 - dy, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[28], dy + 72, -79 - dx, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[28], 72 - dy, dx - 79, 3);
        }

        // The needle's distance from the centre is 56 * scale / 128, e.g. 56 at scale 128 and 28
        // at scale 64; its angle is the wheel rotation minus the strip position minus 90 degrees.
        int radius = 56 * GameState.scale >> 7;
        int needleAngle = GameState.angle - (GameState.tilt + GameState.tiltOffset) - 90;
        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[27], 72 + MenuRenderer.scaledSin(needleAngle, radius), -79 + MenuRenderer.scaledSin(needleAngle + 90, radius), 3);
        // The list and grid are drawn only while scrollY <= screenHeight, that is, while the
        // board's top has not moved below the screen.
        if (MenuRenderer.screenHeight - scrollY >= 0) {
            int height = MenuRenderer.iconImages[47].getHeight();
            int width = MenuRenderer.iconImages[47].getWidth();
            // The origin moves to the list column at the right edge, 37 pixels down, so list x
            // values are relative to its centre line.
            MenuRenderer.graphics.translate(MenuRenderer.screenWidth - width - 1, 37);
            // The frame spans 2 * halfWidth around x 0, and its height allows one row of height +
            // 2 for every GameState.cells slot, whether filled or not.
            int halfWidth = width + 3;
            int listHeight = (height + 2) * GameState.cells.length;
            MenuRenderer.graphics.setColor(0);
            MenuRenderer.graphics.fillRect(2 - halfWidth, -2, halfWidth << 1, listHeight + 4);
            MenuRenderer.graphics.drawLine(1 - halfWidth, -1, 1 - halfWidth, 0);
            MenuRenderer.graphics.drawLine(1 - halfWidth, listHeight, 1 - halfWidth, listHeight - 1);
            MenuRenderer.graphics.drawLine(-halfWidth, 0, -halfWidth, listHeight - 1);
            MenuRenderer.graphics.setColor(14123021);
            MenuRenderer.graphics.drawLine(3 - halfWidth, -1, halfWidth, -1);
            MenuRenderer.graphics.drawLine(3 - halfWidth, listHeight, halfWidth, listHeight);
            MenuRenderer.graphics.drawLine(2 - halfWidth, 0, 2 - halfWidth, 0);
            MenuRenderer.graphics.drawLine(2 - halfWidth, listHeight - 1, 2 - halfWidth, listHeight - 1);
            int edgeX = 1 - halfWidth;
            MenuRenderer.graphics.drawLine(edgeX, 1, edgeX, listHeight - 2);
            MenuRenderer.graphics.setColor(15579991);
            // Lighter lines on the left edge cover the middle half of the height, then the band
            // from 3/8 to 5/8.
            int quarter;
            MenuRenderer.graphics.drawLine(edgeX, quarter = listHeight >> 2, edgeX, quarter * 3);
            MenuRenderer.graphics.setColor(16246168);
            int eighth;
            MenuRenderer.graphics.drawLine(edgeX, quarter + (eighth = quarter >> 1), edgeX, eighth * 5);
            // Mode 5 leaves the first row of cells out of the list; the loop stops at the first
            // null row.
            int row = GameConfig.mode == 5 ? 1 : 0;
            int entryY = 1;
            // list of previous results; 0x154aad52aaL has a bit set for each number drawn on red
            while (row < GameState.cells.length && GameState.cells[row] != null) {
                entry: {
                    int number;
                    // Number 0 gets one centred cell. Other numbers use a left half for tens and a
                    // right half for units, and a number in the mask fills the left half even when
                    // it has one digit, draws that digit right-anchored there and skips the units
                    // step.
                    if ((number = GameState.cells[row][0]) == 0) {
                        MenuRenderer.graphics.setColor(65280);
                        MenuRenderer.graphics.fillRect(-width / 2, entryY, width, height);
                        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[47], 0, entryY, 17);
                    } else {
                        if ((1L << number & 0x154aad52aaL) != 0L) {
                            MenuRenderer.graphics.setColor(16711680);
                            MenuRenderer.graphics.fillRect(-width, entryY, width, height);
                            if (number < 10) {
                                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[number + 47], 0, entryY, 24);
                                break entry;
                            }
                            MenuRenderer.graphics.fillRect(1, entryY, width, height);
                        } else {
                            MenuRenderer.graphics.setColor(13421772);
                            if (number > 9) {
                                MenuRenderer.graphics.fillRect(-width, entryY, width, height);
                            }
                            MenuRenderer.graphics.fillRect(1, entryY, width, height);
                        }
                        if (number > 9) {
                            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[47 + number / 10], 0, entryY, 24);
                        }
                        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[47 + number % 10], 1, entryY, 20);
                    }
                }
                row++;
                entryY += height + 2;
            }

            long flags = GameConfig.mode <= 2 && (GameConfig.flagBits & 0x10) == 0 ? flagMask : 0L;
            int gridRow = 0;
            int cellNumber = 1;
            int gridY = 9;
            // The origin moves from the list column to panelX, so grid x values are relative to
            // the panel's left edge.
            MenuRenderer.graphics.translate(panelX - MenuRenderer.screenWidth + width + 1, 0);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[(flags & 1L) != 0L ? 32 : 11], 40, 0, 33);

            // Each pass handles one grid row. The code after the row branch runs once, when the
            // rows run out or the next row is below the screen, and every path through it ends in
            // a break.
            while (true) {
                if (gridRow < slotValues.length / 3) {
                    // rows above the visible area are skipped
                    if (gridY < -56 - scrollY) {
                        // cellNumber still advances by 3 for a skipped row, so the rows that are
                        // drawn keep their numbers.
                        cellNumber += 3;
                        gridRow++;
                        gridY += 19;
                        continue;
                    }

                    if (gridY <= MenuRenderer.screenHeight - scrollY) {
                        int cellX = 0;
                        // Three cells per row at x 0, 27 and 54, numbered left to right, so row r
                        // holds numbers 3r + 1 to 3r + 3.
                        while (cellX < 81) {
                            // The base image is 9 or 10 by the mask bit, and a flagged cell uses
                            // the image 21 further on (30 or 31).
                            int image = (0x154aad52aaL & 1L << cellNumber) != 0L ? 10 : 9;
                            if ((1L << cellNumber & flags) != 0L) {
                                image += 21;
                            }
                            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[image], cellX, gridY, 6);
                            int labelCenter = cellX + 13;
                            if (cellNumber < 10) {
                                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[cellNumber + 16], labelCenter, gridY + 1, 3);
                            } else {
                                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[16 + cellNumber / 10], labelCenter - 1, gridY + 1, 10);
                                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[16 + cellNumber % 10], labelCenter, gridY + 1, 6);
                            }
                            cellX += 27;
                            cellNumber++;
                        }
                        gridRow++;
                        gridY += 19;
                        continue;
                    }
                }

                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[15], 81, lastRowY, 24);
                if (scrollY < MenuRenderer.iconImages[43].getHeight() - scrollLimit) {
                    MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[43], (MenuRenderer.screenWidth >> 1) - panelX, scrollLimit + MenuRenderer.screenHeight - 37, 33);
                }

                // Column images 14, 13 and 12 go at y 228, 152 and 76, anchored bottom-right at x
                // 0; the next step reaches 0 and ends the loop.
                int columnY = 19 * (slotValues.length / 3);
                int columnImage = 14;
                for (; columnY > 19; columnY -= 76) {
                    if (columnY > 0) {
                        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[columnImage--], 0, columnY, 40);
                    }
                }

                // Chips are skipped in mode 8 and in mode 6 with extra set; the chip list ends at
                // the first zero icon.
                if (GameConfig.mode != 8 && (GameConfig.mode != 6 || GameConfig.extra == 0)) {
                    for (int chip = 0; chip < GameState.icons.length && GameState.icons[chip] != 0; chip++) {
                        // Outside mode 6 the chip on the cursor cell is left out here because it
                        // is drawn on top afterwards.
                        if (GameConfig.mode == 6 || GameState.cursor != (GameState.iconFlags[chip] & 0xff)) {
                            MenuRenderer.drawIconRow(GameState.icons[chip], setupLayout(GameState.iconFlags[chip] & 0xff), rowY(GameState.iconFlags[chip] & 0xff));
                        }
                    }

                    if (GameConfig.mode <= 2) {
                        if (GameState.contentPos > 0) {
                            int savedClipMode = clipMode;
                            clipMode = 5;
                            MenuRenderer.drawIconRow(GameState.contentPos, setupLayout(GameState.cursor), rowY(GameState.cursor));
                            clipMode = savedClipMode;
                        }

                        // stackHeight starts at 2 and becomes half of image 1's height when an
                        // amount is pending; the -2 below cancels the start value or trims that
                        // half height.
                        int stackHeight = 2;
                        if (GameState.contentPos > 0) {
                            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[45], setupLayout(GameState.cursor), rowY(GameState.cursor) + (stackHeight = MenuRenderer.iconImages[1].getHeight() >> 1), 17);
                        }

                        if (GameState.contentPos < GameState.contentSize) {
                            // Coins are counted greedily from the last costs entry down, adding 2
                            // pixels each; e.g. costs {1, 5, 10} and contentPos 27 take 10, 10, 5,
                            // 1, 1 and raise image 44 by 10 pixels, while contentPos 0 counts
                            // none.
                            int coin = GameConfig.costs.length - 1;
                            stackHeight -= 2;
                            int remaining = GameState.contentPos;
                            // stack height grows with the number of coins needed for the amount
                            for (; coin > -1 && remaining > 0; coin--) {
                                while (remaining >= GameConfig.costs[coin]) {
                                    remaining -= GameConfig.costs[coin];
                                    stackHeight += 2;
                                }
                            }

                            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[44], setupLayout(GameState.cursor), rowY(GameState.cursor) - stackHeight, 33);
                        }

                        // The cursor chip shows image 1 + slot % 6 and image 38 at the cursor
                        // cell, with the cost of the current slot drawn over it.
                        int chipX = setupLayout(GameState.cursor) + 2;
                        int chipY = rowY(GameState.cursor);
                        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[1 + GameState.slot % 6], chipX + 14, chipY + 14 - 1, 3);
                        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[38], chipX, chipY, 20);
                        int valueX = chipX + (MenuRenderer.measureNumber((long) GameConfig.costs[GameState.slot], 917504) >> 1);
                        MenuRenderer.drawNumber(GameConfig.costs[GameState.slot], valueX + 14, chipY + 14 - 1, 917504);
                    }
                }

                // Only modes 6 and 8 go on to draw the next-cursor marker and the bonus.
                if (GameConfig.mode != 8 && GameConfig.mode != 6) {
                    break;
                }

                int markerY;
                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[39], setupLayout(GameState.nextCursor), markerY = rowY(GameState.nextCursor), 3);
                // With scaling on, the bonus row shifts left by panelX * scaleFactor / 8 and textY
                // shrinks by the same number of eighths; textX and textY subtract the current
                // translation so they land at screen positions.
                if (GameState.bonus > 0) {
                    int bonusX = -54;
                    if (GameConfig.scaled) {
                        bonusX = -54 - (panelX * GameConfig.scaleFactor >> 3);
                    }

                    MenuRenderer.drawIconRow(GameState.bonus, bonusX, markerY);
                    int textY = (GameConfig.mode == 6 ? MenuRenderer.offsetY - MenuRenderer.fontHeight : 3 * MenuRenderer.screenHeight >> 2) - MenuRenderer.graphics.getTranslateY();
                    int textX = (MenuRenderer.screenWidth >> 1) - MenuRenderer.graphics.getTranslateX();
                    if (GameConfig.scaled) {
                        textY -= textY * GameConfig.scaleFactor >> 3;
                    }

                    if (MenuRenderer.iconImages.length > 46 && MenuRenderer.iconImages[46] != null) {
                        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[46], textX, textY - MenuRenderer.uiImages[18].getHeight(), 33);
                    }

                    // This break skips the bonus number unless flagBits is above 100 or has bit 4
                    // set.
                    if (GameConfig.flagBits <= 100 && (GameConfig.flagBits & 4) == 0) {
                        break;
                    }

                    MenuRenderer.drawNumber(GameState.bonus, textX + (MenuRenderer.measureNumber((long) GameState.bonus, 589824) >> 1), textY, 589824);
                }
                break;
            }
        }

        // All translations are undone so the top bar is drawn in screen coordinates.
        MenuRenderer.graphics.translate(-MenuRenderer.graphics.getTranslateX(), -MenuRenderer.graphics.getTranslateY());
        MenuRenderer.drawGradientRect(0, 0, MenuRenderer.screenWidth, 11, 11443557, 9141056);
        MenuRenderer.graphics.setColor(0);
        MenuRenderer.graphics.drawLine(0, 12, MenuRenderer.screenWidth, 12);
        // The right-hand number sits at screenWidth, since the other branch applies only when
        // screenWidth is below 8; the level's x adds 17 when half the screen width exceeds 15.
        MenuRenderer.drawNumber(MenuRenderer.valueNumber, MenuRenderer.screenWidth - (4 > MenuRenderer.screenWidth >> 1 ? MenuRenderer.screenWidth - 4 + 2 : 0), 6, 65577);
        int shownLevel;
        MenuRenderer.drawNumber(shownLevel = GameConfig.mode == 6 && GameConfig.extra != 0 ? 0 : levelValue, MenuRenderer.measureNumber((long) shownLevel, 589866) + (15 < MenuRenderer.screenWidth >> 1 ? 17 : 0), 6, 589866);
        // Only mode 1 adds the last uiImages entry, bottom-centred at the screen bottom pushed
        // down by scaleFactor eighths of GameScreen.imageHeight.
        if (GameConfig.mode != 1) {
            return;
        }
        int bottom = MenuRenderer.screenHeight;
        if (GameConfig.scaled) {
            bottom += GameConfig.scaleFactor * GameScreen.imageHeight >> 3;
        }

        MenuRenderer.graphics.drawImage(MenuRenderer.uiImages[MenuRenderer.uiImages.length - 1], MenuRenderer.screenWidth >> 1, bottom, 33);
    }

    /**
     * Maps the cell's low 3 bits to a column centre relative to the grid origin, in 13-pixel half
     * steps: column 1 gives -27 / 2 = -13 and column 3 gives 13, while column 0 is treated as -3
     * and gives -40.
     */
    private static final int setupLayout(int cell) {
        int column;
        return ((column = cell & 7) == 0 ? -3 : column - 2) * 27 / 2;
    }

    /**
     * Bits 3..7 of the cell give the row, and row r maps to (r - 1) * 19 / 2: e.g. row 3 gives 19
     * and row 0 gives -9, while row 25 is kept as 25 and gives 237, below the grid's 228.
     */
    private static int rowY(int cell) {
        int row;
        return ((row = (cell & 0xff) >> 3) == 25 ? 25 : row - 1) * 19 / 2;
    }

    /**
     * Returns the scroll that puts the cell's row 37 pixels above the screen middle, clamped below
     * at -scrollLimit; e.g. screenHeight 320 and row 3 give 160 - 37 - 19 = 104.
     */
    static final int drawTitleBar(int cell) {
        int offset;
        if ((offset = (MenuRenderer.screenHeight >> 1) - 37 - rowY(cell)) < -scrollLimit) {
            return -scrollLimit;
        }
        return offset;
    }

    /**
     * Draws the board, then, when introY is -36, adds a gradient bar inside the view with black
     * lines just above and below it. With scaling on, the bar loses scaleFactor eighths of
     * viewHeight and is centred in the view; e.g. viewHeight 26 and scaleFactor 2 give height 20
     * at offsetY + 3.
     */
    static final void drawBoardWithBar() {
        renderBoard();
        if (GameConfig.introY == -36) {
            int heightValue = MenuRenderer.viewHeight;
            if (GameConfig.scaled) {
                heightValue -= heightValue * GameConfig.scaleFactor >> 3;
            }

            int barTop = MenuRenderer.offsetY + (MenuRenderer.viewHeight - heightValue >> 1);
            MenuRenderer.drawGradientRect(0, barTop, MenuRenderer.screenWidth, heightValue - 1, 11443557, 9141056);
            MenuRenderer.graphics.setColor(0);
            MenuRenderer.graphics.drawLine(0, barTop - 1, MenuRenderer.screenWidth, barTop - 1);
            MenuRenderer.graphics.drawLine(0, barTop + heightValue, MenuRenderer.screenWidth, barTop + heightValue);
        }

    }

    /**
     * Draws a framed box in the bottom-left corner of the screen, barY + 2 wide and fontHeight + 6
     * high, and writes itemTexts[rowHeight] in it, centred on barY / 2, when that index is in
     * range and the text is non-null.
     */
    static final void drawSoftBar() {
        MenuRenderer.graphics.translate(-MenuRenderer.graphics.getTranslateX(), -MenuRenderer.graphics.getTranslateY());
        int barWidth = MenuRenderer.barY + 2;
        int padding = 2;
        int margin = 4;
        int barHeight = MenuRenderer.fontHeight + padding + margin;
        MenuRenderer.graphics.setColor(0);
        MenuRenderer.graphics.fillRect(0, MenuRenderer.screenHeight - barHeight, barWidth, barHeight);
        int lineY = MenuRenderer.screenHeight - (barHeight - 1);
        MenuRenderer.graphics.drawLine(barWidth, MenuRenderer.screenHeight, barWidth, lineY);
        MenuRenderer.graphics.setColor(14123021);
        MenuRenderer.graphics.drawLine(barWidth - 1, MenuRenderer.screenHeight, barWidth - 1, lineY + 1);
        int lineEnd = barWidth - 2;
        MenuRenderer.graphics.drawLine(0, lineY, lineEnd, lineY);
        MenuRenderer.graphics.setColor(15579991);
        // Lighter bands cover the middle half of the top edge, then the span from 7/16 to 9/16.
        MenuRenderer.graphics.drawLine(lineEnd >> 2, lineY, lineEnd - (lineEnd >> 2), lineY);
        MenuRenderer.graphics.setColor(16246168);
        MenuRenderer.graphics.drawLine(lineEnd * 7 >> 4, lineY, lineEnd - (lineEnd * 7 >> 4), lineY);
        int index;
        if ((index = MenuRenderer.rowHeight) > -1 && index < MenuRenderer.itemTexts.length && MenuRenderer.itemTexts[index] != null) {
            MenuRenderer.graphics.setColor(16777215);
            MenuRenderer.graphics.drawString(MenuRenderer.itemTexts[index], MenuRenderer.barY >> 1, MenuRenderer.screenHeight - padding, 33);
        }

    }

    /**
     * Draws one table cell at (x, y). In mode 111 code is a 1-based row of GameState.cells: a
     * negative column paints the row background, column 0 draws the row's number as images, and
     * other columns draw a value. In other modes a non-zero code picks one of eleven piece layouts
     * in a clipped 28x20 box, followed by a chip and a border.
     */
    static final void drawCell(int code, int column, int x, int y) {
        if (GameConfig.mode == 111) {
            // Turns the 1-based code into a row index into GameState.cells.
            code--;
            if (column < 0) {
                int number;
                // The background colour follows the row's number, with one choice for 0, one for
                // numbers in the mask and one for the rest; the gradient's end colour is chosen by
                // testing for 0 and whether rowColor is greater than the third choice.
                int rowColor = (number = GameState.cells[code][0]) == 0 ? 6750054 : (1L << number & 0x154aad52aaL) != 0L ? 16737894 : 6710886;
                MenuRenderer.drawGradientRect(0, y, MenuRenderer.viewWidth, MenuRenderer.rowHeight, rowColor, number == 0 ? 52224 : rowColor > 6710886 ? 13369344 : 0);
                MenuRenderer.graphics.setColor(0);
                MenuRenderer.graphics.drawLine(x, y + MenuRenderer.rowHeight, MenuRenderer.viewWidth, y + MenuRenderer.rowHeight);
                return;
            }

            int value = GameState.cells[code][column];
            if (column == 0) {
                int centerX = x + (GameConfig.colWidths[0] >> 1);
                int centerY = y + (MenuRenderer.rowHeight >> 1);
                if (value < 10) {
                    MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[value + 16], centerX, centerY, 3);
                    return;
                }
                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[16 + value / 10], centerX - 1, centerY, 10);
                MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[16 + value % 10], centerX, centerY, 6);
                return;
            }

            // Because of short-circuiting, column is reassigned to 5 or 6 only when the value is
            // negative or Integer.MAX_VALUE. A null image in that case still falls back to drawing
            // the number, and colWidths is then indexed by the new column.
            if (value >= 0 && value != Integer.MAX_VALUE || MenuRenderer.uiImages[column = GameConfig.useAlt ? 5 : 6] == null) {
                MenuRenderer.drawNumber(value, x + (GameConfig.colWidths[column] + MenuRenderer.measureNumber((long) value, 589824) >> 1), y + (MenuRenderer.rowHeight >> 1), 589824);
                return;
            }

            // negative or maximal values are shown as a row of three images
            int imageIndex;
            int centerX;
            int centerY;
            MenuRenderer.graphics.drawImage(MenuRenderer.uiImages[imageIndex = GameConfig.useAlt ? 5 : 6], centerX = x + (GameConfig.colWidths[imageIndex] >> 1), centerY = y + (MenuRenderer.rowHeight >> 1), 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.uiImages[imageIndex], centerX - MenuRenderer.uiImages[imageIndex].getWidth(), centerY, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.uiImages[imageIndex], centerX + MenuRenderer.uiImages[imageIndex].getWidth(), centerY, 3);
            return;
        }

        if (code == 0) {
            return;
        }

        // Code 0 draws nothing; otherwise the cell is centred in its column and drawing is clipped
        // to a 28x20 box around the centre.
        int centerX = x + GameConfig.colWidths[column] / 2;
        int centerY = y + MenuRenderer.rowHeight / 2;
        MenuRenderer.graphics.setClip(centerX - 13, centerY - 9, 28, 20);
        // Codes 1 to 3 get a white line along the bottom row of the clip box.
        if (code < 4) {
            MenuRenderer.graphics.setColor(16777215);
            MenuRenderer.graphics.drawLine(centerX - 13, centerY + 9 + 1, centerX + 13, centerY + 9 + 1);
        }

        if (code == 1) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[10], centerX + 1, centerY, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[17], centerX, centerY, 3);
            MenuRenderer.graphics.drawLine(centerX - 13, centerY - 9, centerX - 13, centerY + 9 + 1);
        }

        if (code == 2) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[10], centerX, centerY, 6);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[9], centerX, centerY, 10);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[18], centerX - 13, centerY, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[19], centerX + 13, centerY, 3);
        }

        if (code == 3) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[9], centerX, centerY, 6);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[13], centerX, centerY + 9, 10);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[20], centerX + 13, centerY, 3);
        }

        if (code == 4) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[9], centerX, centerY, 36);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[10], centerX, centerY, 20);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[10], centerX, centerY, 40);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[9], centerX, centerY, 24);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[17], centerX - 13, centerY - 9, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[18], centerX + 13, centerY - 9, 3);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[20], centerX - 13, centerY + 9, 3);
        }

        if (code == 5) {
            MenuRenderer.graphics.setColor(0);
            MenuRenderer.graphics.fillRect(centerX - 13, centerY - 9, 13, 9);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[10], centerX, centerY, 20);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[11], centerX, centerY, 36);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[14], centerX, centerY, 24);
        }

        if (code == 6) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[9], centerX, centerY, 36);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[10], centerX, centerY, 20);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[13], centerX, centerY, 10);
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[18], centerX + 13, centerY - 9, 3);
        }

        if (code == 7) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[14], centerX - 13 + 2, centerY + 9, 3);
        }

        if (code == 8) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[15], centerX + 13 + 2, centerY, 10);
        }

        if (code == 9) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[13], centerX + 13, centerY + 19, 3);
        }

        if (code == 10) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[14], centerX + 13, centerY + 19, 3);
        }

        if (code == 11) {
            MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[12], centerX + 13, centerY + 9, 3);
        }

        // Each non-zero code ends with chip image 1 + code % 6 and image 38, as the cursor chip in
        // renderBoard does; the clip then returns to the view and a black rectangle frames the box
        // one pixel outside it.
        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[1 + code % 6], centerX + 14, centerY + 14 - 1, 3);
        MenuRenderer.graphics.drawImage(MenuRenderer.iconImages[38], centerX, centerY, 20);
        MenuRenderer.graphics.setClip(0, 0, MenuRenderer.viewWidth, MenuRenderer.viewHeight);
        MenuRenderer.graphics.setColor(0);
        MenuRenderer.graphics.drawRect(centerX - 13 - 1, centerY - 9 - 1, 29, 21);
    }

    /**
     * Sizes the table for drawCell. In mode 111 rows are 19 high, column 0 is at least 19 wide,
     * columns 1 and 2 grow to the widest measured number in the rows before the first null, and
     * column 3 is set to 1; no width shrinks here. Other modes use 27-pixel rows and a 27-pixel
     * column 2.
     */
    static final void layoutColumns() {
        if (GameConfig.mode == 111) {
            MenuRenderer.rowHeight = 19;
            if (GameConfig.colWidths[0] < MenuRenderer.rowHeight) {
                GameConfig.colWidths[0] = MenuRenderer.rowHeight;
            }

            for (int row = 0; row < GameState.cells.length && GameState.cells[row] != null; row++) {
                int firstWidth;
                if ((firstWidth = MenuRenderer.measureNumber((long) GameState.cells[row][1], 589824)) > GameConfig.colWidths[1]) {
                    GameConfig.colWidths[1] = firstWidth;
                }

                int secondWidth;
                if ((secondWidth = MenuRenderer.measureNumber((long) GameState.cells[row][2], 589824)) > GameConfig.colWidths[2]) {
                    GameConfig.colWidths[2] = secondWidth;
                }
            }

            GameConfig.colWidths[3] = 1;
            return;
        }
        MenuRenderer.rowHeight = 27;
        GameConfig.colWidths[2] = 27;
    }

    /**
     * Prepares scroll and layout by mode: modes 3 and 4 size the menu, modes 6 and 8 place content
     * from nextCursor, and the rest compute the grid panel once and, outside modes 3..18 and 32,
     * scroll to the cursor row.
     */
    static final void initLayout() {
        if (GameConfig.mode != 3 && GameConfig.mode != 4) {
            if (GameConfig.introY == -36) {
                MenuRenderer.viewHeight = 26;
                // The view sits 2 pixels above the GameScreen.imageHeight strip at the bottom;
                // e.g. screenHeight 320 and imageHeight 20 give offsetY 272.
                MenuRenderer.offsetY = MenuRenderer.screenHeight - 2 - MenuRenderer.viewHeight - GameScreen.imageHeight;
                nextIndex = 13;
            }

            if (GameConfig.mode != 6 && GameConfig.mode != 8) {
                if (panelX < 0 && MenuRenderer.iconImages != null) {
                    // legendWidth parses as (width + 3) << 1, twice the list's halfWidth, and
                    // panelX centres the space left after a 20-pixel margin, the reserved width
                    // and 27 pixels. For example, screenWidth 240 and width 12 give 30 and 20 + 81
                    // + 2 = 103, and screenHeight 320 gives scrollLimit 38.
                    int legendWidth = MenuRenderer.iconImages[47].getWidth() + 3 << 1;
                    int reserved = 10 > legendWidth ? 10 : legendWidth;
                    panelX = 20 + (MenuRenderer.screenWidth - 20 - reserved - 27 >> 1) + 2;
                    scrollLimit = 300 - MenuRenderer.screenHeight + 58;
                }

                if (GameConfig.mode > 2 && GameConfig.mode < 19 || GameConfig.mode == 32) {
                    return;
                }

                scrollY = drawTitleBar(GameState.cursor);
                return;
            }

            MenuRenderer.contentLeft = drawTitleBar(GameState.nextCursor);
            // itemWidth becomes 9 when menuFlags bit 2 is set and 2 otherwise.
            MenuRenderer.itemWidth = 19 >> ((GameConfig.menuFlags & 2) != 0 ? 1 : 3);
        } else {
            if (GameConfig.mode == 4) {
                // In mode 4, barY becomes the widest item text plus 4, with contentLeft used as
                // scratch for each width and overwritten just after.
                MenuRenderer.barY = 0;

                for (int item = 0; item < MenuRenderer.itemTexts.length; item++) {
                    if ((MenuRenderer.contentLeft = MenuRenderer.font.stringWidth(MenuRenderer.itemTexts[item])) > MenuRenderer.barY) {
                        MenuRenderer.barY = MenuRenderer.contentLeft;
                    }
                }

                MenuRenderer.barY += 4;
            }

            MenuRenderer.contentLeft = 164;
            // With scrollY 0 this gives 164 / 9 = 18.
            MenuRenderer.itemWidth = (164 - scrollY) / 9;
        }

    }

    static {
        // Static initialisers run in textual order, so slotValues already exists when anglePerSlot
        // and lastRowY are derived from its length; panelX starts at -1 so that initLayout
        // computes it.
        clipMode = 5;
        nextIndex = 0;
        anglePerSlot = 360 / slotValues.length;
        lastRowY = 19 * (slotValues.length / 3);
        scrollY = 0;
        panelX = -1;
        flagMask = 0L;
        levelValue = 0;
    }
}
