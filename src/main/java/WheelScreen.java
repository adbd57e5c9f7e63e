/**
 * Draws the roulette board screen: the wheel, the number grid, the history
 * panel, the placed chips, the top bar and the history table cells.
 */
public final class WheelScreen extends MenuPainter {
    static int chipStackFlags = 5;

    static int stackY = 0;

    /**
     * Numbers shown on the wheel, one per slot.
     */
    static final byte[] wheelDigits = new byte[37];

    /*
     * Angle in degrees covered by one wheel slot.
     */
    private static int sliceAngle = 360 / WheelScreen.wheelDigits.length;

    /*
     * Y of the bottom edge of the number grid.
     */
    private static int bottomY = 24 * (WheelScreen.wheelDigits.length / 3);

    /**
     * Vertical scroll offset of the board.
     */
    static int scrollY = 0;

    /*
     * Horizontal offset of the number grid, computed once in prepareLayout.
     */
    private static int columnX = -1;

    /**
     * Extra scroll range below the board; lower limit for scrollForRow.
     */
    static int footerOffset;

    /**
     * Bitmap of highlighted numbers (bit n marks number n).
     */
    static long highlightMask = 0L;

    /**
     * Value painted in the top bar.
     */
    static int statusValue = 0;

    /*
     * Draws the board screen.
     */
    static final void drawBackground() {
        drawScreen();
    }

    /*
     * Draws the wheel, the number grid, the history panel, the chips and the top bar.
     */
    private static final void drawScreen() {
        // Draw the solid black background
        MenuPainter.graphics.setColor(0);
        MenuPainter.graphics.fillRect(0, 0, MenuPainter.screenWidth, MenuPainter.screenHeight);
        // Holds the shade of the last slot drawn in the loop; the zero slot reuses it in the green
        // channel.
        int color = 0;

        // Draw the left background image, tiled vertically
        int y = WheelScreen.scrollY;
        int top = WheelScreen.scrollY - 127;
        for(; y < MenuPainter.screenHeight; y += 127) {
            if(y > top) {
                MenuPainter.graphics.drawImage(MenuPainter.iconImages[7], 0, y, 20);
            }
        }

        // Draw the right background image, tiled vertically
        for(int s = WheelScreen.scrollY - 199; s < MenuPainter.screenHeight; s += 83) {
            if(s > -83) {
                MenuPainter.graphics.drawImage(MenuPainter.iconImages[8], MenuPainter.screenWidth, s, 24);
            }
        }

        // Translate the graphics context to apply scroll offset for world-space drawing
        MenuPainter.graphics.translate(0, WheelScreen.scrollY);

        // Only draw the wheel if it's not scrolled entirely off-screen
        if(WheelScreen.scrollY > 0) {
            // Draw the square background behind the wheel
            MenuPainter.graphics.setColor(3355443);
            MenuPainter.graphics.fillRect(43, -167, 60, 60);
            MenuPainter.graphics.setColor(1710618);
            MenuPainter.graphics.fillRect(103, -167, 60, 60);
            MenuPainter.graphics.fillRect(43, -107, 60, 60);
            MenuPainter.graphics.setColor(0);
            MenuPainter.graphics.fillRect(103, -107, 60, 60);

            // Draw every second slot of the wheel, shaded by its angle
            for(int n = 2; n < WheelScreen.wheelDigits.length; n += 2) {
                int start;
                if((start = Roulette.phase + n * 360 / WheelScreen.wheelDigits.length) > 360) {
                    start -= 360;
                }

                int shade;
                // Folds the angle to its distance from a fixed direction, 0 to 180, so red runs
                // from 255 down to 255 - 180 / 4 = 210.
                if((shade = start + 240) >= 360) {
                    shade -= 360;
                }

                if(shade > 180) {
                    shade = 360 - shade;
                }

                color = 255 - shade / 4;
                MenuPainter.graphics.setColor(color << 16);
                MenuPainter.graphics.fillArc(43, -167, 120, 120, start, sliceAngle);
            }

            // Draw the zero slot of the wheel
            MenuPainter.graphics.setColor(color << 8);
            MenuPainter.graphics.fillArc(43, -167, 120, 120, Roulette.phase, sliceAngle);

            // Set a clipping region to constrain drawing to the value display
            MenuPainter.graphics.setClip(129, -45, 77, 42);
            int dialAngle;
            if((dialAngle = Roulette.angle + Roulette.lastAngle) > 360) {
                dialAngle -= 360;
            }

            // Calculate which slot corresponds to the current angle
            int n = dialAngle * WheelScreen.wheelDigits.length / 360;

            // Calculate offset for the sliding motion of the strip
            int s = (dialAngle - n * 360 / WheelScreen.wheelDigits.length) * 38 / sliceAngle;

            // Calculate a shading factor from the angle
            int fold;
            // Folded distance shifted right by 2 gives 0 to 45, so 45 - lum and 255 - lum stay
            // within 0 to 45 and 210 to 255.
            int lum = ((fold = (dialAngle + Roulette.phase + 240) % 360) > 180 ? 360 - fold : fold) >> 2;

            // Draw the background strip for the value display
            setBlendedColor(9803064, 15724524, lum << 3);
            MenuPainter.graphics.fillRect(129, -45, 77, 12);

            // Draw the lines below the strip
            MenuPainter.graphics.setColor(9803064);
            MenuPainter.graphics.drawLine(129, -33, 206, -33);
            MenuPainter.graphics.setColor(0);
            MenuPainter.graphics.drawLine(129, -32, 206, -32);

            // Draw the three slots of the value display strip
            if((n & 1) == 0 && n > 0) {
                MenuPainter.graphics.setGrayScale(45 - lum);
            } else {
                MenuPainter.graphics.setColor(255 - lum << (n == 0? 8 : 16));
            }

            MenuPainter.graphics.fillRect(129 - s, -31, 38, 28);
            if(n == 0) {
                MenuPainter.graphics.setGrayScale(45 - lum);
            } else if(n >= WheelScreen.wheelDigits.length - 2) {
                // For n from 1 to 34 no colour is set here, so the right cell keeps the left
                // cell's colour; that fits because slots n-1 and n+1 have the same parity.
                MenuPainter.graphics.setColor(255 - lum << (n > WheelScreen.wheelDigits.length - 2? 16 : 8));
            }

            MenuPainter.graphics.fillRect(206 - s, -31, 38, 28);
            if((n & 1) != 0) {
                MenuPainter.graphics.setGrayScale(45 - lum);
            } else {
                MenuPainter.graphics.setColor(255 - lum << (n == WheelScreen.wheelDigits.length - 1? 8 : 16));
            }

            MenuPainter.graphics.fillRect(167 - s, -31, 39, 28);

            // Draw the numbers within the value display strip
            int digitX = 148 - s;

            // Loop three times to draw the previous, current, and next numbers
            for(int offset = -1; offset < 2; offset++) {
                int j;
                byte digit;
                // Index -1 shows 0 and index 37 wraps to entry 0, so the neighbours of the first
                // and last slots are always valid.
                if((digit = (j = n + offset) < 0? 0 : WheelScreen.wheelDigits[j >= WheelScreen.wheelDigits.length? 0 : j]) < 10) {
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[digit + 16], digitX, -23, 3);
                } else {
                    // Draw two-digit numbers
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[16 + digit / 10], digitX - 1, -23, 10);
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[16 + digit % 10], digitX, -23, 6);
                }

                // One step per 38 px strip cell, matching the cells filled above.
                digitX += 38;
            }

            // Draw the indicator for the value display
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[29], 167, -10 - ((Roulette.ballRadius - 96) * 33 >> 5), 3);

            // Reset the clipping region to the full screen for subsequent drawing
            MenuPainter.graphics.setClip(0, -WheelScreen.scrollY, MenuPainter.screenWidth, MenuPainter.screenHeight);
        }

        // Draw the wheel overlay
        MenuPainter.graphics.drawImage(MenuPainter.iconImages[26], 0, 0, 36);

        // Draw four rotating markers around the centre
        if(MenuPainter.iconImages[28] != null) {
            int sin = sinScaled(Roulette.phase, 12);
            int cos = sinScaled(Roulette.phase + 90, 12);

            // The four offsets are one pair rotated in quarter turns around the wheel centre (103,
            // -107).
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[28], sin + 103, cos - 107, 3);
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[28], 103 - sin, -107 - cos, 3);
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[28], cos + 103, -107 - sin, 3);
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[28], 103 - cos, sin - 107, 3);
        }

        // Draw the ball that orbits the wheel
        int radius = 75 * Roulette.ballRadius >> 7;
        int orbitAngle = Roulette.phase - (Roulette.angle + Roulette.lastAngle) - 90;
        MenuPainter.graphics.drawImage(MenuPainter.iconImages[27], 103 + sinScaled(orbitAngle, radius), -107 + sinScaled(orbitAngle + 90, radius), 3);

        // Only draw the history panel if it's on screen
        if(MenuPainter.screenHeight - WheelScreen.scrollY >= 0) {
            // Get dimensions of the history item icon
            int iconHeight = MenuPainter.iconImages[47].getHeight();
            int iconWidth = MenuPainter.iconImages[47].getWidth();

            // Translate to the top-right corner for the history panel
            MenuPainter.graphics.translate(MenuPainter.screenWidth - iconWidth - 1, 41);
            int halfWidth = iconWidth + 3;
            // Height is sized for the whole history array, not just the filled rows.
            int panelHeight = (iconHeight + 2) * Roulette.history.length;

            // Draw the history panel background and border
            MenuPainter.graphics.setColor(0);
            MenuPainter.graphics.fillRect(2 - halfWidth, -2, halfWidth << 1, panelHeight + 4);
            MenuPainter.graphics.drawLine(1 - halfWidth, -1, 1 - halfWidth, 0);
            MenuPainter.graphics.drawLine(1 - halfWidth, panelHeight, 1 - halfWidth, panelHeight - 1);
            MenuPainter.graphics.drawLine(-halfWidth, 0, -halfWidth, panelHeight - 1);
            MenuPainter.graphics.setColor(14123021);
            MenuPainter.graphics.drawLine(3 - halfWidth, -1, halfWidth, -1);
            MenuPainter.graphics.drawLine(3 - halfWidth, panelHeight, halfWidth, panelHeight);
            MenuPainter.graphics.drawLine(2 - halfWidth, 0, 2 - halfWidth, 0);
            MenuPainter.graphics.drawLine(2 - halfWidth, panelHeight - 1, 2 - halfWidth, panelHeight - 1);
            int edgeX = 1 - halfWidth;
            MenuPainter.graphics.drawLine(edgeX, 1, edgeX, panelHeight - 2);
            MenuPainter.graphics.setColor(15579991);
            int quarter;
            // Lighter stripe over the middle half of the edge, e.g. panelHeight 80 gives 20 to 60.
            MenuPainter.graphics.drawLine(edgeX, quarter = panelHeight >> 2, edgeX, quarter * 3);
            MenuPainter.graphics.setColor(16246168);
            int eighth;
            // Brightest stripe over the middle quarter, e.g. panelHeight 80 gives 30 to 50.
            MenuPainter.graphics.drawLine(edgeX, quarter + (eighth = quarter >> 1), edgeX, eighth * 5);

            // Calculate starting entry for drawing history items
            int entry = GameEngine.currentScreen == 5? 1 : 0;
            int entryY = 1;

            // Loop through the history values array and draw each entry
            while(entry < Roulette.history.length && Roulette.history[entry] != null) {
                drawEntry: {
                    int n;
                    if((n = Roulette.history[entry][0]) == 0) {
                        // Zero is drawn on green
                        MenuPainter.graphics.setColor(65280);
                        MenuPainter.graphics.fillRect(-iconWidth / 2, entryY, iconWidth, iconHeight);
                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[47], 0, entryY, 17);
                    } else {
                        // Bit n of the mask is set for the red numbers
                        if((1L << n & 0x154aad52aaL) != 0L) {
                            MenuPainter.graphics.setColor(16711680);
                            MenuPainter.graphics.fillRect(-iconWidth, entryY, iconWidth, iconHeight);
                            // A red single digit sits left of the column centre, right-anchored at
                            // 0; a non-red one is drawn below, left-anchored at 1.
                            if(n < 10) {
                                // Draw a single digit for the value
                                MenuPainter.graphics.drawImage(MenuPainter.iconImages[n + 47], 0, entryY, 24);
                                break drawEntry;
                            }

                            MenuPainter.graphics.fillRect(1, entryY, iconWidth, iconHeight);
                        } else {
                            MenuPainter.graphics.setColor(13421772);

                            if(n > 9) {
                                MenuPainter.graphics.fillRect(-iconWidth, entryY, iconWidth, iconHeight);
                            }

                            MenuPainter.graphics.fillRect(1, entryY, iconWidth, iconHeight);
                        }

                        if(n > 9) {
                            // Draw two-digit number
                            MenuPainter.graphics.drawImage(MenuPainter.iconImages[47 + n / 10], 0, entryY, 24);
                        }

                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[47 + n % 10], 1, entryY, 20);
                    }
                }

                entry++;
                entryY += iconHeight + 2;
            }

            // Highlighted numbers blink while the screen allows it
            long highlighted = GameEngine.currentScreen <= 2 && (GameEngine.idleTicks & 0x10) == 0? WheelScreen.highlightMask : 0L;
            int row = 0;
            int n = 1; // First number of the grid
            int s = 12;

            // Translate to the number grid position
            MenuPainter.graphics.translate(WheelScreen.columnX - MenuPainter.screenWidth + iconWidth + 1, 0);

            // Draw the zero field at the top of the grid
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[(highlighted & 1L) != 0L? 32 : 11], 51, 0, 33);

            // Draw the visible rows of the number grid, three numbers per row
            for(; row < WheelScreen.wheelDigits.length / 3; row++, s += 24) {
                // Rows above the screen still advance n by three, so the numbering stays aligned
                // with the row.
                if(s < -65 - WheelScreen.scrollY) {
                    n += 3;
                    continue;
                }

                if(s > MenuPainter.screenHeight - WheelScreen.scrollY) {
                    break;
                }

                for(int cellX = 0; cellX < 102; cellX += 34) {
                    // Highlighted fields use the image 21 places further on, for both colours.
                    int iconIdx = (0x154aad52aaL & 1L << n) != 0L? 10 : 9;

                    if((1L << n & highlighted) != 0L) {
                        iconIdx += 21;
                    }

                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[iconIdx], cellX, s, 6);
                    int labelX = cellX + 17;

                    if(n < 10) {
                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[n + 16], labelX, s + 1, 3);
                    } else {
                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[16 + n / 10], labelX - 1, s + 1, 10);

                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[16 + n % 10], labelX, s + 1, 6);
                    }

                    n++;
                }
            }

            // Draw the bottom of the grid and the footer
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[15], 102, bottomY, 24);

            if(WheelScreen.scrollY < MenuPainter.iconImages[43].getHeight() - footerOffset) {
                // X is measured from columnX, so this centres the footer on the screen.
                MenuPainter.graphics.drawImage(MenuPainter.iconImages[43], (MenuPainter.screenWidth >> 1) - WheelScreen.columnX, footerOffset + MenuPainter.screenHeight - 41, 33);
            }

            // Draw the side fields of the grid from the bottom up
            s = 24 * (WheelScreen.wheelDigits.length / 3);

            // Starts at 24 * 12 = 288 and steps 96 (four rows): images 14, 13 and 12 end at Y 288,
            // 192 and 96.
            for(int j = 14; s > 24; s -= 96) {
                if(s > 0) {
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[j--], 0, s, 40);
                }
            }

            // Draw the placed chips
            if(GameEngine.currentScreen != 8 && (GameEngine.currentScreen != 6 || GameEngine.selectedIndex == 0)) {
                // The first zero amount ends the list.
                for(int k = 0; k < Roulette.values.length && Roulette.values[k] != 0; k++) {
                    // Outside screen 6, the bet on the slot under the cursor is skipped here; on
                    // screens up to 2 it is drawn below as the cursor stack.
                    if(GameEngine.currentScreen == 6 || Roulette.current != (Roulette.keys[k] & 0xff)) {
                        MenuPainter.drawImageStrip(Roulette.values[k], columnOffsetX(Roulette.keys[k] & 0xff), rowOffsetY(Roulette.keys[k] & 0xff));
                    }
                }

                if(GameEngine.currentScreen <= 2) {
                    // Draw the stack under the cursor
                    if(Roulette.matchedValue > 0) {
                        // Forces chipStackFlags to 5 for this stack only and restores the caller's value
                        // afterwards.
                        int savedFlags = WheelScreen.chipStackFlags;
                        WheelScreen.chipStackFlags = 5;
                        MenuPainter.drawImageStrip(Roulette.matchedValue, columnOffsetX(Roulette.current), rowOffsetY(Roulette.current));
                        WheelScreen.chipStackFlags = savedFlags;
                    }

                    int stackHeight = 2;
                    if(Roulette.matchedValue > 0) {
                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[45], columnOffsetX(Roulette.current), rowOffsetY(Roulette.current) + (stackHeight = MenuPainter.iconImages[1].getHeight() >> 1), 17);
                    }

                    if(Roulette.matchedValue < Roulette.maxValue) {
                        // Stack height grows by two per chip needed for the current bet
                        int chip = GameEngine.chipValues.length - 1;
                        // With no bet the marker sits at the row Y; otherwise it starts two below
                        // half the chip image height.
                        stackHeight -= 2;
                        int remaining = Roulette.matchedValue;
                        // Counts chips greedily from the last chipValues entry down; with values
                        // 1, 5 and 25, a bet of 31 takes 25 + 5 + 1, three chips, so 6 is added.
                        for(; chip > -1 && remaining > 0; chip--) {
                            while(remaining >= GameEngine.chipValues[chip]) {
                                remaining -= GameEngine.chipValues[chip];
                                stackHeight += 2;
                            }
                        }

                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[44], columnOffsetX(Roulette.current), rowOffsetY(Roulette.current) - stackHeight, 33);
                    }

                    // Draw the selected chip with its value
                    int chipX = columnOffsetX(Roulette.current) + 2;
                    int chipY = rowOffsetY(Roulette.current);
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[1 + Roulette.chipIndex % 6], chipX + 17, chipY + 18 - 1, 3);
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[38], chipX, chipY, 20);
                    int labelX = chipX + (MenuPainter.measureNumber(GameEngine.chipValues[Roulette.chipIndex], 917504) >> 1);
                    MenuPainter.drawNumber(GameEngine.chipValues[Roulette.chipIndex], labelX + 18, chipY + 18 - 1, 917504);
                }
            }

            // Draw the result marker and the payout
            if(GameEngine.currentScreen == 8 || GameEngine.currentScreen == 6) {
                int resultY;
                MenuPainter.graphics.drawImage(MenuPainter.iconImages[39], columnOffsetX(Roulette.pendingKey), resultY = rowOffsetY(Roulette.pendingKey), 3);
                if(Roulette.payout > 0) {
                    int stackX = -68;
                    if(GameEngine.inTransition) {
                        // Slides the stack left as transitionTimer grows; at 8 it has moved by the
                        // full columnX.
                        stackX = -68 - (WheelScreen.columnX * GameEngine.transitionTimer >> 3);
                    }

                    MenuPainter.drawImageStrip(Roulette.payout, stackX, resultY);
                    // The screen-space Y is converted to the current translated coordinates.
                    int labelY = (GameEngine.currentScreen == 6? MenuPainter.offsetY - MenuPainter.fontHeight : 3 * MenuPainter.screenHeight >> 2) - MenuPainter.graphics.getTranslateY();
                    int labelX = (MenuPainter.screenWidth >> 1) - MenuPainter.graphics.getTranslateX();
                    if(GameEngine.inTransition) {
                        // At timer 8 the label has moved up to Y 0 of the translated space.
                        labelY -= labelY * GameEngine.transitionTimer >> 3;
                    }

                    if(MenuPainter.iconImages.length > 46 && MenuPainter.iconImages[46] != null) {
                        MenuPainter.graphics.drawImage(MenuPainter.iconImages[46], labelX, labelY - MenuPainter.hudImages[18].getHeight(), 33);
                    }

                    // The payout blinks every 4 ticks until idleTicks passes 100, then stays.
                    if(GameEngine.idleTicks > 100 || (GameEngine.idleTicks & 4) != 0) {
                        MenuPainter.drawNumber(Roulette.payout, labelX + (MenuPainter.measureNumber(Roulette.payout, 589824) >> 1), labelY, 589824);
                    }
                }
            }
        }

        // Back to identity translation, so the top bar is drawn in screen coordinates.
        MenuPainter.graphics.translate(-MenuPainter.graphics.getTranslateX(), -MenuPainter.graphics.getTranslateY());

        // Draw the top bar with the score and the status value
        MenuPainter.fillGradient(0, 0, MenuPainter.screenWidth, 14, 11443557, 9141056);
        MenuPainter.graphics.setColor(0);
        MenuPainter.graphics.drawLine(0, 15, MenuPainter.screenWidth, 15);

        // The offset term is 0 for any screen at least 8 px wide, so the score is drawn at x =
        // screenWidth.
        MenuPainter.drawNumber(MenuPainter.score, MenuPainter.screenWidth - (4 > MenuPainter.screenWidth >> 1? MenuPainter.screenWidth - 4 + 2 : 0), 8, 65577);

        int shown;
        // The measured-width term adds 23 only when the screen is at least 44 px wide.
        MenuPainter.drawNumber(shown = GameEngine.currentScreen == 6 && GameEngine.selectedIndex != 0? 0 : statusValue, MenuPainter.measureNumber(shown, 589866) + (21 < MenuPainter.screenWidth >> 1? 23 : 0), 8, 589866);

        // Screen 1 also shows the footer image
        if(GameEngine.currentScreen != 1) {
            return;
        }

        int j = MenuPainter.screenHeight;

        if(GameEngine.inTransition) {
            // The footer slides down by GameScreen.imageHeight * transitionTimer / 8.
            j += GameEngine.transitionTimer * GameScreen.imageHeight >> 3;
        }

        MenuPainter.graphics.drawImage(MenuPainter.hudImages[MenuPainter.hudImages.length - 1], MenuPainter.screenWidth >> 1, j, 33);
    }

    /*
     * Returns the board X offset of a slot's column.
     */
    private final static int columnOffsetX(int value) {
        int xStep;

        if((xStep = value & 7) == 0) {
            xStep = -3;
        } else {
            xStep += -2;
        }

        // Steps are half a 34 px cell (17 px), so chips can sit on the lines between fields; e.g.
        // column bits 3 give 17, bits 0 give -3 * 17 = -51.
        return xStep * 34 / 2;
    }

    /*
     * Returns the board Y offset of a slot's row.
     */
    private static int rowOffsetY(int value) {
        int yStep;

        if((yStep = (value & 255) >> 3) == 25) {
            yStep = 25;
        } else {
            yStep += -1;
        }

        // Steps are half a 24 px row (12 px); e.g. slot byte 40 gives row 5, which becomes 4 * 12
        // = 48, while row 25 keeps 25 and gives 300.
        return yStep * 24 / 2;
    }

    /*
     * Returns the scroll offset that brings the given slot's row into view.
     */
    static final int scrollForRow(int value) {
        // Centres the row about 41 px above mid-screen, e.g. screenHeight 320 and row Y 48 give
        // 160 - 41 - 48 = 71; only the lower bound is clamped.
        value = (MenuPainter.screenHeight >> 1) - 41 - rowOffsetY(value);

        if(value < -WheelScreen.footerOffset) {
            return -WheelScreen.footerOffset;
        }

        return value;
    }

    /*
     * Draws the board and, for operation -36, a gradient bar over it.
     */
    static final void drawBottomBar() {
        int y;
        int barY;
        int i;

        drawScreen();

        if(GameEngine.currentOp != -36) {
            return;
        }

        y = MenuPainter.viewHeight;

        if(GameEngine.inTransition) {
            // The bar shrinks with the timer, e.g. viewHeight 31 at timer 4 leaves 31 - 15 = 16.
            y -= MenuPainter.viewHeight * GameEngine.transitionTimer >> 3;
        }

        i = y;
        // Keeps the shrinking bar centred in the view.
        barY = MenuPainter.offsetY + (MenuPainter.viewHeight - i >> 1);
        fillGradient(0, barY, MenuPainter.screenWidth, i - 1, 11443557, 9141056);

        MenuPainter.graphics.setColor(0);
        MenuPainter.graphics.drawLine(0, barY - 1, MenuPainter.screenWidth, barY - 1);
        MenuPainter.graphics.drawLine(0, y = barY + i, MenuPainter.screenWidth, y);
    }

    /*
     * Draws the bottom-left label box with the selected line.
     */
    static final void drawSoftBar() {
        int x;
        int y;
        int lineY;
        int i;
        int j;

        MenuPainter.graphics.translate(-MenuPainter.graphics.getTranslateX(), -MenuPainter.graphics.getTranslateY());
        x = MenuPainter.boxTop + 2;
        j = MenuPainter.fontHeight + 2 + 4;
        i = j - 1;

        MenuPainter.graphics.setColor(0);
        MenuPainter.graphics.fillRect(0, MenuPainter.screenHeight - j, x, j);

        lineY = MenuPainter.screenHeight - i;

        MenuPainter.graphics.drawLine(x, MenuPainter.screenHeight, x, lineY);

        MenuPainter.graphics.setColor(14123021);
        MenuPainter.graphics.drawLine(x - 1, MenuPainter.screenHeight, x - 1, lineY + 1);

        y = x - 2;

        MenuPainter.graphics.drawLine(0, lineY, y, lineY);

        MenuPainter.graphics.setColor(15579991);
        // Lighter stripe over the middle half, e.g. y = 40 gives 10 to 30.
        MenuPainter.graphics.drawLine(y >> 2, lineY, y - (y >> 2), lineY);

        MenuPainter.graphics.setColor(16246168);
        // Brightest stripe over the middle eighth, e.g. y = 40 gives 17 to 23.
        MenuPainter.graphics.drawLine(y * 7 >> 4, lineY, y - (y * 7 >> 4), lineY);

        // itemHeight serves as the index into lines here; an index out of range or a null line
        // skips the text.
        if((i = MenuPainter.itemHeight) <= -1 || i >= MenuPainter.lines.length || MenuPainter.lines[i] == null) {
            return;
        }

        MenuPainter.graphics.setColor(16777215);
        MenuPainter.graphics.drawString(MenuPainter.lines[i], MenuPainter.boxTop >> 1, MenuPainter.screenHeight - 2, 33);
    }

    /*
     * Draws one cell of the history table (screen 111) or a pattern cell.
     */
    static final void drawCell(int item, int column, int x, int y) {
        int cx;
        int cy;
        int c;
        int override;

        if(GameEngine.currentScreen == 111) {
            // Items are 1-based on this screen.
            item--;
            if(column < 0) {
                // Draw the background of the row: green for zero, red for red numbers
                override = Roulette.history[item][0];
                c = override == 0? 6750054 : (1L << override & 0x154aad52aaL) != 0L? 16737894 : 6710886;
                // Once zero is handled, only the red colour passes c > 6710886, so red rows fade
                // to darker red and the others to 0.
                fillGradient(0, y, MenuPainter.viewWidth, MenuPainter.itemHeight, c, override == 0? 52224 : c > 6710886? 13369344 : 0);
                MenuPainter.graphics.setColor(0);
                MenuPainter.graphics.drawLine(x, y + MenuPainter.itemHeight, MenuPainter.viewWidth, y + MenuPainter.itemHeight);
                return;
            }

            c = Roulette.history[item][column];
            if(column == 0) {
                // Draw the number for the first column
                cx = x + (GameEngine.itemOffsets[0] >> 1);
                cy = y + (MenuPainter.itemHeight >> 1);
                if(c < 10) {
                    MenuPainter.graphics.drawImage(MenuPainter.iconImages[c + 16], cx, cy, 3);
                    return;
                }

                MenuPainter.graphics.drawImage(MenuPainter.iconImages[16 + c / 10], cx - 1, cy, 10);

                MenuPainter.graphics.drawImage(MenuPainter.iconImages[16 + c % 10], cx, cy, 6);
                return;
            }

            // The second test runs only for negative or MAX_VALUE values, and it overwrites column
            // with 5 or 6; if that image is null, the number below uses itemOffsets[5] or [6].
            if(c >= 0 && c != Integer.MAX_VALUE || MenuPainter.hudImages[column = GameEngine.loggedIn? 5 : 6] == null) {
                // Draw the number for other columns
                MenuPainter.drawNumber(c, x + (GameEngine.itemOffsets[column] + MenuPainter.measureNumber(c, 589824) >> 1), y + (MenuPainter.itemHeight >> 1), 589824);
                return;
            }

            // Negative or maximal values are shown as three icons
            override = GameEngine.loggedIn? 5 : 6;

            MenuPainter.graphics.drawImage(MenuPainter.hudImages[override], cx = x + (GameEngine.itemOffsets[override] >> 1), cy = y + (MenuPainter.itemHeight >> 1), 3);

            MenuPainter.graphics.drawImage(MenuPainter.hudImages[override], cx - MenuPainter.hudImages[override].getWidth(), cy, 3);

            MenuPainter.graphics.drawImage(MenuPainter.hudImages[override], cx + MenuPainter.hudImages[override].getWidth(), cy, 3);
            return;
        }

        // Item 0 has no cell.
        if(item == 0) {
            return;
        }

        cx = x + GameEngine.itemOffsets[column] / 2;
        cy = y + MenuPainter.itemHeight / 2;

        // Clip to the cell
        MenuPainter.graphics.setClip(cx - 17, cy - 12, 35, 25);

        if(item < 4) {
            // White bottom edge for the first three patterns
            MenuPainter.graphics.setColor(16777215);
            MenuPainter.graphics.drawLine(cx - 17, cy + 12 + 1, cx + 17, cy + 12 + 1);
        }

        if(item == 1) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[10], cx + 1, cy, 3);
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[17], cx, cy, 3);

            MenuPainter.graphics.drawLine(cx - 17, cy - 12, cx - 17, cy + 12 + 1);
        }

        if(item == 2) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[10], cx, cy, 6);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[9], cx, cy, 10);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[18], cx - 17, cy, 3);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[19], cx + 17, cy, 3);
        }

        if(item == 3) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[9], cx, cy, 6);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[13], cx, cy + 12, 10);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[20], cx + 17, cy, 3);
        }

        if(item == 4) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[9], cx, cy, 36);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[10], cx, cy, 20);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[10], cx, cy, 40);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[9], cx, cy, 24);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[17], cx - 17, cy - 12, 3);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[18], cx + 17, cy - 12, 3);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[20], cx - 17, cy + 12, 3);
        }

        if(item == 5) {
            MenuPainter.graphics.setColor(0);
            MenuPainter.graphics.fillRect(cx - 17, cy - 12, 17, 12);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[10], cx, cy, 20);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[11], cx, cy, 36);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[14], cx, cy, 24);
        }

        if(item == 6) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[9], cx, cy, 36);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[10], cx, cy, 20);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[13], cx, cy, 10);

            MenuPainter.graphics.drawImage(MenuPainter.iconImages[18], cx + 17, cy - 12, 3);
        }

        if(item == 7) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[14], cx - 17 + 2, cy + 12, 3);
        }

        if(item == 8) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[15], cx + 17 + 2, cy, 10);
        }

        if(item == 9) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[13], cx + 17, cy + 24, 3);
        }

        if(item == 10) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[14], cx + 17, cy + 24, 3);
        }

        if(item == 11) {
            MenuPainter.graphics.drawImage(MenuPainter.iconImages[12], cx + 17, cy + 12, 3);
        }

        MenuPainter.graphics.drawImage(MenuPainter.iconImages[1 + item % 6], cx + 18 - 1, cy + 18 - 1, 3);

        MenuPainter.graphics.drawImage(MenuPainter.iconImages[38], cx, cy, 20);

        // Reset before the frame, because the frame lies one pixel outside the cell clip on every
        // side.
        MenuPainter.graphics.setClip(0, 0, MenuPainter.viewWidth, MenuPainter.viewHeight);

        MenuPainter.graphics.setColor(0);
        MenuPainter.graphics.drawRect(cx - 17 - 1, cy - 12 - 1, 36, 26);
    }

    /*
     * Sets the row height and column widths of the current list.
     */
    static final void computeLayout() {
        int i;

        if(GameEngine.currentScreen == 111) {
            MenuPainter.itemHeight = 24;

            // Column 0 is never narrower than the 24 px row.
            if(GameEngine.itemOffsets[0] < MenuPainter.itemHeight) {
                GameEngine.itemOffsets[0] = MenuPainter.itemHeight;
            }

            i = 0;
            while(i < Roulette.history.length && Roulette.history[i] != null) {
                // Widen the columns to fit the entry
                int width;
                // Widths only grow here and are never reset, so columns fit the widest entry seen.
                if((width = MenuPainter.measureNumber(Roulette.history[i][1], 589824)) > GameEngine.itemOffsets[1]) {
                    GameEngine.itemOffsets[1] = width;
                }

                int width2;
                if((width2 = MenuPainter.measureNumber(Roulette.history[i][2], 589824)) > GameEngine.itemOffsets[2]) {
                    GameEngine.itemOffsets[2] = width2;
                }

                ++i;
            }

            GameEngine.itemOffsets[3] = 1;
        } else {
            MenuPainter.itemHeight = 32;

            GameEngine.itemOffsets[2] = 34;
        }
    }

    /*
     * Sets up the scroll target, scroll step and layout values for the current screen.
     */
    static final void prepareLayout() {
        int i;

        if(GameEngine.currentScreen == 3 || GameEngine.currentScreen == 4) {
            if(GameEngine.currentScreen == 4) {
                MenuPainter.boxTop = 0;

                i = 0;
                while (i < MenuPainter.lines.length) {
                    // Calculate the maximum width of the panel from all lines
                    if((MenuPainter.itemWidth = MenuPainter.font.stringWidth(MenuPainter.lines[i])) > MenuPainter.boxTop) {
                        MenuPainter.boxTop = MenuPainter.itemWidth;
                    }

                    ++i;
                }

                MenuPainter.boxTop += 4;
            }

            MenuPainter.itemWidth = 211;

            // Integer step, e.g. scrollY 31 gives (211 - 31) / 9 = 20.
            MenuPainter.step = (211 - WheelScreen.scrollY) / 9;
        } else {
            if(GameEngine.currentOp == -36) {
                MenuPainter.viewHeight = 31;
                // Places the view 2 px above the bottom inset.
                MenuPainter.offsetY = MenuPainter.screenHeight - 2 - MenuPainter.viewHeight - GameScreen.imageHeight;

                WheelScreen.stackY = 15;
            }

            if(GameEngine.currentScreen != 6 && GameEngine.currentScreen != 8) {
                // Compute the grid position once the images are loaded
                if(columnX < 0 && MenuPainter.iconImages != null) {
                    // << binds after +, so this is (iconWidth + 3) * 2, the history panel width.
                    i = MenuPainter.iconImages[47].getWidth() + 3 << 1;
                    // E.g. screenWidth 240 and icon width 11 give i = 28 and columnX = 24 + (154
                    // >> 1) + 2 = 103.
                    columnX = 24 + (MenuPainter.screenWidth - 24 - (14 > i? 14 : i) - 34 >> 1) + 2;

                    // E.g. screenHeight 320 gives 456 - 320 = 136 px of extra scroll.
                    footerOffset = 382 - MenuPainter.screenHeight + 74;
                }

                if(GameEngine.currentScreen <= 2 || GameEngine.currentScreen >= 19 && GameEngine.currentScreen != 32) {
                    WheelScreen.scrollY = scrollForRow(Roulette.current);
                }

                return;
            }

            MenuPainter.itemWidth = scrollForRow(Roulette.pendingKey);

            // Bit 1 of optionFlags picks a fast step of 12 px; otherwise the step is 3 px.
            MenuPainter.step = 24 >> ((GameEngine.optionFlags & 2) != 0? 1 : 3);
        }
    }

}
