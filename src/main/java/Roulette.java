/*
 * Runs a roulette-style betting table over static state shared with GameEngine, WheelScreen and
 * MenuPainter. Stakes live in the parallel arrays values and keys, sorted by position key (column
 * << 3 | row) and ended by the first zero stake; only insertValue adds or shifts entries, moving
 * balance, sum and matchedValue with them. updateBoard and handleInput react to keys and animate
 * on each call, and onStateChange prepares a screen when it is entered. runPendingAction turns
 * negative pendingScreen codes into the steps of a round: reset (-48, -4), spin (-2), result (-5)
 * and settlement (-6). Logged-in spins go to Network.send; otherwise randomIndex and keyScore make
 * the result and payout locally, which are passed to Network.query.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Roulette extends GameEngine {
	private static byte[] randomBuffer = new byte[1];
	private static final byte[] betMenuIcons = new byte[] { 35, 36, 33 }, resultMenuIcons = new byte[] { 34, 36 };
	/**
	 * lastMode is the last screen below 16 seen by recordMode, which -49 returns to; sum is the
	 * total of all stakes.
	 */
	private static int lastMode = 1, sum = 0;

	/**
	 * Spin results, newest first, each {key, sum, payout}; a null slot ends the list.
	 */
	static int[][] history = new int[13][];
	/**
	 * A stake of 0 ends the list, so every search stops at the first zero.
	 */
	static int[] values;
	static byte[] keys;
	/**
	 * current is the selected position, matchedValue its stake and maxValue its limit; angle and
	 * lastAngle drive the wheel, and phase the idle rotation.
	 */
	static int current, matchedValue = 0, maxValue = 0, chipIndex = 0, pendingKey = -1, payout = 0, lastAngle = 0, angle = 0,
			ballRadius = 127, phase = 0;

	static {
		// Both arrays start with 32 slots and grow by 16 in insertValue.
		keys = new byte[(values = new int[32]).length];
	}

	/**
	 * Runs the board, spin and end-of-round animations for the screen in currentScreen.
	 */
	static final void updateBoard() {
		Roulette.turnWheel();
		switch (currentScreen) {
			case 1:
				if (!inTransition) {
					if ((idleTicks & 0xf) == 0)
						GameScreen.needsRedraw = true;

					// The position is split into a column (bits 3 and up) and a row (low 3 bits);
					// the key steps below edit both and then repack them.
					int col = current >> 3, row = current & 7;
					// Moving toward row 0 from row 1 or 2 snaps the column to 3, 11 or 19 for row
					// 0 and to 5, 13 or 21 for row 1, so the cursor lands on a wide cell; column
					// 25 skips between rows 3, 5 and 7.
					if (keysHeld[2] && col != 0 && row != 0 && (col != 1 || row != 2))
						if (col == 25) {
							if (row > 4)
								row = row > 6 ? 5 : 3;
						} else {
							if (--row == 0)
								col = col < 11 ? 3 : (col < 19 ? 11 : 19);
							if (row == 1)
								col = col < 9 ? 5 : (col < 17 ? 13 : 21);
						}
					if (keysHeld[3] && col != 0 && row != 7)
						if (col == 25) {
							if (row < 6)
								row = row > 4 ? 7 : 5;
						} else if (++row == 1)
							col = col < 11 ? 5 : (col < 19 ? 13 : 21);
					// Row 1 moves 8 columns, row 0 moves 4, and other rows move 1, matching the
					// cell widths; reaching column 0 forces row 5.
					if (keysHeld[0]) {
						if (row == 1 && col > 5)
							col -= 8;
						if (row == 0 && col > 3)
							col -= 4;
						if (row > 1 && col > 0)
							col--;
						if (col == 0)
							row = 5;
					}
					if (keysHeld[1]) {
						if (row == 1 && col < 21)
							col += 8;
						if (row == 0 && col < 23)
							col += 4;
						if (row > 1 && col < 25)
							col++;
						if (col == 25 && (row & 1) == 0)
							row++;
					}
					int next = (col << 3) | (row & 7);
					if (next != current) {
						// While the current stake is positive but below minStake, moving away
						// shows screen 18 instead of changing selection.
						if (matchedValue > 0 && matchedValue < minStake)
							showMessage(18);
						else
							selectKey(next);
					} else {
						// chipIndex stays clamped to 0..chipValues.length - 1.
						if (keyCode == 52) {
							chipIndex--;
							GameScreen.needsRedraw = true;
							if (chipIndex < 0)
								chipIndex = 0;
						}
						if (keyCode == 54) {
							chipIndex++;
							GameScreen.needsRedraw = true;
							if (chipIndex >= chipValues.length)
								chipIndex = chipValues.length - 1;
						}
						if (keyCode == 50 || keyCode == 53)
							insertValue(chipValues[chipIndex]);
						if (keyCode == 56)
							insertValue(-chipValues[chipIndex]);
						// Integer.MIN_VALUE drives any existing stake to zero or below, so
						// insertValue removes the entry at current and refunds it.
						if (keyCode == 48 || keyCode == 10)
							insertValue(Integer.MIN_VALUE);
						// Fills up to maxValue when the balance allows it. For example, with
						// maxValue 100, matchedValue 30, balance 50 and smallest chip 5, 70 is not
						// below 50, so it adds 50 / 5 * 5 = 50.
						if (keyCode == 57)
							insertValue((maxValue - matchedValue < balance) ? (maxValue - matchedValue)
									: ((int) (balance / chipValues[0]) * chipValues[0]));

						if (keysHeld[5])
							requestScreen(rightSoftAction);
						if (keysHeld[6])
							requestScreen(leftSoftAction);
						if (keysHeld[4])
							requestScreen(-2);
					}
				}
				Roulette.approachTarget();
				int target = WheelScreen.scrollForRow(current);
				// Scrolls halfway toward the target on each call and snaps once within 3. For
				// example, a gap of 20 moves 10, then 5, then 3, then snaps.
				if (WheelScreen.scrollY != target) {
					int diff;
					if (((diff = WheelScreen.scrollY - target) < 4) && (diff > -4))
						WheelScreen.scrollY = target;
					else
						WheelScreen.scrollY -= diff / 2;
				}
				break;

			case 3:
				// Waits up to 100 idle ticks or a key before moving on to -5.
				if (idleTicks > 100 || keysHeld[4] || keysHeld[5] || (optionFlags & 2) != 0) {
					requestScreen(-5);
					break;
				}
				// otherwise keeps animating like screen 4
			case 4:
				if ((angle += 6) > 359)
					angle -= 360;
				if (inTransition)
					WheelScreen.scrollY += MenuPainter.step;
				else
					WheelScreen.scrollY = MenuPainter.itemWidth;
				break;

			case 5:
				if (loggedIn && (optionFlags & 2) != 0) {
					requestScreen(-6);
					break;
				}
				// itemCount is the spin speed here; onStateChange sets it to 6. The wheel turns 6
				// degrees per call until angle reaches 207..213, then slows by one every 10 calls
				// (selectedIndex counts them) until it stops at speed 1 and angle 360.
				if (itemCount == 6) {
					if ((angle += 6) > 359)
						angle -= 360;
					if (angle < 207 || angle > 213)
						break;
					itemCount--;
					selectedIndex = 10;
					GameScreen.stopSound();
					if ((optionFlags & 2) == 0)
						GameScreen.playSound(7, false);
				}
				if (itemCount <= 1 && angle >= 360) {
					requestScreen(-6);
					break;
				}
				angle += itemCount;
				// The ball drops inward as the wheel slows: at angle 210 the radius is 96 + 26 *
				// 150 / 150 = 122, and at 360 it is 96.
				ballRadius = 96 + 26 * (360 - angle) / 150;
				if (--selectedIndex == 0 && itemCount > 1) {
					itemCount--;
					selectedIndex = 10;
				}
				break;

			case 8:
				if (keysHeld[4] || keysHeld[6])
					requestScreen(leftSoftAction);
				// After 25 idle ticks it scrolls by MenuPainter.step until itemWidth, then starts
				// a new round with -4.
				if (idleTicks > 25)
					if (WheelScreen.scrollY > MenuPainter.itemWidth) {
						WheelScreen.scrollY -= MenuPainter.step;
						GameScreen.needsRedraw = true;
					} else
						requestScreen(-4);
				break;

			default:
				break;
		}
	}

	/**
	 * phase advances 2 degrees per call and wraps into 0..359; it gives the starting wheel angle
	 * of a spin.
	 */
	static final void turnWheel() {
		if ((phase += 2) >= 360)
			phase -= 360;
		if (WheelScreen.scrollY > -167)
			GameScreen.needsRedraw = true;
	}

	/**
	 * Handles the chip menu on screen 2 and the result menu on screen 6.
	 */
	static final void handleInput() {
		turnWheel();
		// After 55 idle ticks screen 6 scrolls, reversing the step at either end and pausing again
		// by resetting idleTicks to 20.
		if (currentScreen == 6 && idleTicks > 55) {
			WheelScreen.scrollY -= MenuPainter.step;
			if ((MenuPainter.step < 0 && WheelScreen.scrollY > 20)
					|| WheelScreen.scrollY < -WheelScreen.footerOffset) {
				MenuPainter.step = -MenuPainter.step;
				WheelScreen.scrollY -= MenuPainter.step;
				idleTicks = 20;
			}
			GameScreen.needsRedraw = true;
		}
		if (currentScreen == 2 && (idleTicks & 0xf) == 0)
			GameScreen.needsRedraw = true;
		// keyCode 52 and 54 are turned into keysHeld[2] and keysHeld[3] before adjustScroll reads
		// them.
		if (keyCode == 52) {
			keysHeld[2] = true;
			keyCode = 2;
		}
		if (keyCode == 54) {
			keysHeld[3] = true;
			keyCode = 3;
		}

		adjustScroll(maxValue - matchedValue);
		approachTarget();
		if (keysHeld[5]) {
			if (matchedValue > 0 && matchedValue < minStake)
				showMessage(18);
			else
				requestScreen(rightSoftAction);
			return;
		}
		// A negative itemOffsets entry is a chip whose value is its negation; bit 0x400000 records
		// whether the current stake is at least that chip.
		if (itemOffsets[selectedIndex] < 0) {
			if (matchedValue >= -itemOffsets[selectedIndex])
				optionFlags |= 0x400000;
			else
				optionFlags &= -0x400001;
			if (keysHeld[4] || keysHeld[0] || keyCode == 50 || keyCode == 53 || keysHeld[6]) {
				insertValue(-itemOffsets[selectedIndex]);
				if (sum > 0)
					clampSelection(0, 0);
			}
			if (keysHeld[1] || keyCode == 56) {
				insertValue(itemOffsets[selectedIndex]);
				if (sum < 1)
					clampSelection(0, 1);
			}
			if (keyCode == 10)
				insertValue(Integer.MIN_VALUE);

			// Keeps chipIndex aligned with the item list, which starts at index 1.
			chipIndex = selectedIndex - 1;
		} else if (!inTransition && (keysHeld[4] || keysHeld[6]))
			switch (itemOffsets[selectedIndex]) {
				case 33:
					clearAll(true);
					requestScreen(1);
					break;

				// Repeats the bet: the stakes are still in values, so their total is taken from
				// balance again and the winning position saved in pendingKey is selected.
				case 34:
					MenuPainter.score = balance -= sum;
					selectKey(pendingKey);
					requestScreen(1);
					break;

				case 35:
					requestScreen(-2);
					break;

				// On screen 2 this removes the stake at current; elsewhere it drops the bets
				// without refund and starts a new round.
				case 36:
					if (currentScreen == 2) {
						insertValue(Integer.MIN_VALUE);
						return;
					}

					clearAll(false);
					requestScreen(-4);
					break;

				default:
					break;
			}
	}

	/**
	 * Toggles chip stack display bits and moves the shown total toward sum.
	 */
	private static final void approachTarget() {
		if (keyCode == 42) {
			WheelScreen.chipStackFlags ^= 1;
			GameScreen.needsRedraw = true;
		}
		if (keyCode == 35) {
			WheelScreen.chipStackFlags ^= 2;
			GameScreen.needsRedraw = true;
		}
		if (WheelScreen.statusValue == sum)
			return;
		if ((optionFlags & 2) != 0)
			WheelScreen.statusValue = sum;
		else {
			int diff;
			// Gaps under 200 snap; larger ones move in steps of 100. For example, a gap of 1000
			// moves 500 and a gap of 350 moves 100.
			if (((diff = sum - WheelScreen.statusValue) > -200) && (diff < 200))
				WheelScreen.statusValue = sum;
			else
				WheelScreen.statusValue += diff / 200 * 100;
		}
		GameScreen.needsRedraw = true;
	}

	private static final void showMessage(int screen) {
		if (inTransition)
			return;
		requestScreen(screen);
	}

	private static final void selectKey(int key) {
		GameScreen.needsRedraw = true;
		current = key;
		// The limit is stakeLimit times a factor set by the position type: 1 gives 20, 2 gives 10,
		// 5 gives 6, 8 gives 4, 11 gives 3, 17 gives 2, and 35 gives 1.
		maxValue = (key = typeOf(key)) == 35 ? stakeLimit
				: stakeLimit
						* (key < 8 ? (key == 1 ? 20 : (key == 2 ? 10 : 6)) : (key == 8 ? 4 : (key == 11 ? 3 : 2)));
		matchedValue = 0;
		for (key = 0; key < keys.length; key++)
			if ((keys[key] & 0xff) == current) {
				matchedValue = values[key];
				break;
			}

		// positions with a fixed mask, the rest is derived from column and row
		switch (current) {
			case 5:
				WheelScreen.highlightMask = 1L;
				break;
			case 10:
				WheelScreen.highlightMask = 15L;
				break;
			case 11:
				WheelScreen.highlightMask = 3L;
				break;
			case 12:
				WheelScreen.highlightMask = 7L;
				break;
			case 13:
				WheelScreen.highlightMask = 5L;
				break;
			case 14:
				WheelScreen.highlightMask = 13L;
				break;
			case 15:
				WheelScreen.highlightMask = 9L;
				break;
			case 24:
				WheelScreen.highlightMask = 524286L;
				break;
			case 41:
				WheelScreen.highlightMask = 8190L;
				break;
			case 56:
				WheelScreen.highlightMask = 91625968980L;
				break;
			case 88:
				WheelScreen.highlightMask = -91447186092L;
				break;
			case 105:
				WheelScreen.highlightMask = 33546240L;
				break;
			case 120:
				WheelScreen.highlightMask = 91447186090L;
				break;
			case 152:
				WheelScreen.highlightMask = 45812984490L;
				break;
			case 169:
				WheelScreen.highlightMask = 137405399040L;
				break;
			case 184:
				WheelScreen.highlightMask = 137438429184L;
				break;
			case 203:
				WheelScreen.highlightMask = 19634136210L;
				break;
			case 205:
				WheelScreen.highlightMask = 39268272420L;
				break;
			case 207:
				WheelScreen.highlightMask = 78536544840L;
				break;
			default:

				// Sets bits by row (row 2 sets all three), copies them 3 bits up for odd columns,
				// then shifts by column. For example, position 19 (column 2, row 3) gives 1
				// shifted by 1, so 2.
				int col = current >> 3, row;
				WheelScreen.highlightMask = (row = current & 7) == 2 ? 7L
						: (row < 5 ? 1 : 0) | (row > 3 && row < 7 ? 2 : 0) | (row > 5 ? 4 : 0);
				if ((col & 1) != 0)
					WheelScreen.highlightMask |= WheelScreen.highlightMask << 3;
				WheelScreen.highlightMask <<= 3 * ((col - 2) >> 1) + 1;
				break;
		}
	}

	/**
	 * Returns the stake on key times (type + 1), which counts the stake back in; for example, 10
	 * on a type-35 position gives 360. It returns 0 when there is no stake.
	 */
	private static final long keyScore(int key) {
		for (int index = 0; index < values.length && values[index] > 0; index++)
			if (keys[index] == (byte) key)
				return (values[index] & 0xFFFFFFFFL) * (typeOf(key) + 1);
		return 0L;
	}

	/**
	 * Adds amount to the stake at current, keeping the list sorted; a result at or below zero
	 * removes the entry.
	 */
	private static final void insertValue(int amount) {
		GameScreen.needsRedraw = true;
		// The balance check uses the raw amount rather than the change.
		if (amount > balance) {
			showMessage(17);
			return;
		}
		int index = 0, existing = 0, j;
		if (amount > maxValue) {
			showMessage(16);
			return;
		}
		// Skips lower keys and stops at the first key at or above current, which is either the
		// existing entry or the insert point.
		while (index < values.length && values[index] != 0 && (keys[index] & 0xff) <= current) {
			if ((keys[index] & 0xff) < current) {
				++index;
				continue;
			}
			if ((existing = values[index]) + amount > maxValue) {
				showMessage(16);
				return;
			}
			if ((amount += existing) <= 0) {
				// entry dropped to zero: remove it and refund
				for (; index < values.length - 1; index++) {
					values[index] = values[j = index + 1];
					keys[index] = keys[j];
				}
				values[values.length - 1] = 0;
				keys[values.length - 1] = 0;
				balance += existing;
				sum -= existing;
				matchedValue = 0;
				GameScreen.playSound(0, false);
			}
			break;
		}
		if (amount < 1)
			return;
		// Grows only when the last slot is used and a new entry is needed.
		if (values[values.length - 1] != 0 && existing < 1) {
			int[] grownValues = new int[values.length + 16];
			byte[] grownKeys = new byte[grownValues.length];
			System.arraycopy(values, 0, grownValues, 0, values.length);
			System.arraycopy(keys, 0, grownKeys, 0, values.length);
			values = grownValues;
			keys = grownKeys;
		}
		int delta;
		// Only the change is charged. For example, raising an entry from 30 to 50 takes 20 from
		// balance.
		balance -= (delta = amount - existing);
		sum += delta;
		matchedValue += delta;
		// A new key shifts later entries right by one to open the slot at index.
		if (current != (keys[index] & 0xff))
			for (j = values.length - 1; j > index; j--) {
				values[j] = values[j - 1];
				keys[j] = keys[j - 1];
			}
		values[index] = amount;
		keys[index] = (byte) current;
		GameScreen.playSound(4, false);
	}

	/**
	 * Stakes are added as unsigned values and the total is cast back to int.
	 */
	private static final void recomputeSum() {
		sum = 0;
		for (int index = 0; index < values.length; index++)
			sum = (int) (sum + (values[index] & 0xFFFFFFFFL));
	}

	private static final void clearAll(boolean refund) {
		for (int index = 0; index < values.length; index++) {
			if (refund)
				balance += values[index] & 0xFFFFFFFFL;
			values[index] = 0;
			keys[index] = 0;
		}
		sum = 0;
		matchedValue = 0;
		GameScreen.needsRedraw = true;
	}

	/**
	 * Returns 1, 2, 5, 8, 11, 17 or 35 from column and row. For example, 19 has row 3 and column 2
	 * of different parity with an even column, so it gives 35.
	 */
	private static final int typeOf(int key) {
		int row, col;
		if ((row = key & 7) == 0)
			return 1;
		col = key >> 3;
		if ((row == 1) || (col == 25))
			return 2;
		if (col == 0)
			return 35;
		if (col == 1)
			return (row == 2 ? 8 : ((row & 1) != 0 ? 17 : 11));
		if (row == 2)
			return ((col & 1) != 0 ? 5 : 11);
		if ((row & 1) == (col & 1))
			return 17;
		return ((col & 1) == 0 ? 35 : 8);
	}

	private static final void pushHistory(int key) {
		int slot;
		// Shifts entries down and drops the oldest, so slot 0 is always the newest {key, sum,
		// payout}.
		for (slot = history.length - 1; slot > 0; slot--)
			history[slot] = history[slot - 1];

		history[0] = new int[] { key, sum, payout };
		for (slot = 0; slot < WheelScreen.wheelDigits.length && WheelScreen.wheelDigits[slot] != key; slot++);
		// Centre angle of the digit's slot. For example, with 10 digits, slot 3 gives 7 * 360 / 20
		// = 126. A digit not found uses slot wheelDigits.length.
		int target = (slot * 2 + 1) * 360 / (2 * WheelScreen.wheelDigits.length);
		// Moves angle from the previous result to the new one and keeps it in 0..359.
		if ((angle = angle + lastAngle - target) < 0)
			angle += 720;
		if (angle >= 360)
			angle %= 360;
		lastAngle = target;
		// Turns the result into a board position: 0 gives 5; otherwise k = key + 2 gives column k
		// / 3 * 2 and row 3 + 2 * (k % 3). For example, 1 gives column 2, row 3, so 19.
		key = key == 0 ? 5 : (((key = key + 2) / 3 << 1 << 3) | (3 + (2 * (key % 3))));
		pendingKey = key;
	}

	/**
	 * Uses one byte from Network.fillRandom, reduced modulo the wheel size.
	 */
	private static final int randomIndex() {
		Network.fillRandom(randomBuffer);
		return (randomBuffer[0] & 0xff) % WheelScreen.wheelDigits.length;
	}

	/**
	 * Sets up the screen just entered in currentScreen.
	 */
	static final void onStateChange() {
		if (currentScreen == 2 || currentScreen == 1) {
			recomputeSum();
			optionFlags &= -0x801;
		}
		if (currentScreen == 5)
			itemCount = 6;
		if (currentScreen == 2) {
			setItems(betMenuIcons, 1);
			selectedIndex = chipIndex + 1;
			if (sum < 1) {
				clampSelection(0, 2);
				selectedIndex = 1 + chipIndex;
			}
		} else if (currentScreen == 6) {
			optionFlags &= -0x801;
			setItems(resultMenuIcons, -1);
			selectedIndex = 0;
		} else if (currentScreen == 111) {
			// Two items plus three for each stored result.
			itemPacked = 2;
			for (int index = 0; index < history.length && history[index] != null; index++)
				itemPacked += 3;
		} else if (currentScreen >= 16 && currentScreen < 32)
			Effects.show(currentScreen - 16, currentScreen == 16 ? maxValue
					: (currentScreen == 18 ? GameEngine.minStake : -1));
	}

	static final void recordMode() {
		if (currentScreen < 16)
			lastMode = currentScreen;
		if (currentScreen == 4 && pendingScreen != -5)
			GameScreen.stopSound();
	}

	/**
	 * Carries out the step coded by a negative pendingScreen and sets the next screen; -48 runs on
	 * into -4, and -2 runs on into -5 and -6 when bit 2 of optionFlags is set offline.
	 */
	static final void runPendingAction(TlvEntry record) {
		if (pendingScreen == -48) {
			if (loggedIn)
				for (int index = history.length - 1; index > -1; index--)
					history[index] = null;
			else {
				// Offline, the older slots are filled with random results and one more is pushed,
				// so the history starts full.
				for (int index = history.length - 2; index > -1; index--)
					history[index] = new int[] { Roulette.randomIndex(), 0, 0 };
				pushHistory(Roulette.randomIndex());
			}
			WheelScreen.statusValue = 0;
			chipIndex = GameEngine.defaultChip;
			pendingKey = -1;
			pendingScreen = -4;
		}
		if (pendingScreen == -4) {
			clearAll(false);
			selectKey(pendingKey < 0 ? 109 : pendingKey);
			pendingKey = -1;
			ballRadius = 96;
			angle = 0;
			// Screen 19 is chosen only while bit 0x800000 is clear and bit 1 is set; the bit is
			// set right after, so later rounds go to screen 1.
			pendingScreen = (optionFlags & 0x800000) == 0 && (optionFlags & 1) != 0 ? 19 : 1;
			optionFlags |= 0x800000;
			lastMode = 1;
			return;
		}
		if (pendingScreen == -3) {
			clearAll(true);
			pendingScreen = 1;
			return;
		}
		if (pendingScreen == -49) {
			// A negative balance refunds all stakes before returning to lastMode.
			if (balance < 0l)
				clearAll(true);
			pendingScreen = lastMode;
			return;
		}
		if (pendingScreen == -2) {
			int index;
			// Any stake below minStake blocks the spin and reselects that entry on screen 18.
			for (index = 0; index < values.length && values[index] != 0; index++)
				if (values[index] < GameEngine.minStake) {
					pendingScreen = 18;
					selectKey(keys[index] & 0xff);
					return;
				}
			WheelScreen.highlightMask = 0l;
			record = new TlvEntry(loggedIn ? 66304 : 262144, 0L, null);
			if (loggedIn) {
				for (index = 0; index < values.length && values[index] > 0; index++) {
					byte[] bytes;
					(bytes = new byte[5])[0] = keys[index];
					TlvEntry.writeBigEndian(1, values[index], 4, bytes);
					record.appendValue(1114881, bytes);
				}
				Network.send(record);
				pendingScreen = 4;
			} else {
				long score;
				// The result index is stored under 66305; index 0 pays position 5 and the row-0
				// positions 10..15.
				record.appendLong(66305, (index = randomIndex()));
				if (index == 0) {
					score = keyScore(5);
					for (index = 2; index < 8; index++)
						score += keyScore(index | 8);
				} else {
					// For other results it adds each betting position covering that number, then
					// the cells around it. The result is capped at Integer.MAX_VALUE before it is
					// cast to int.
					int col = (index + 2) / 3 << 1, row = 3 + (2 * ((index + 2) % 3));
					score = keyScore(index > 18 ? 184 : 24) + keyScore((index & 1) == 0 ? 56 : 152)
							+ keyScore(((1l << index) & 0x154aad52aal) != 0l ? 120 : 88)
							+ keyScore((index > 24 ? 168 : (index > 12 ? 104 : 40)) | 1) + keyScore(200 | row)
							+ keyScore((col << 3) | 2) + keyScore(((col - 1) << 3) | 2) + keyScore(((col + 1) << 3) | 2);
					int rowMin, dRow;
					// neighbouring positions around the chosen digit
					for (rowMin = row > 3 ? -1 : 0, dRow = (row > 6 ? 0 : 1); dRow >= rowMin; dRow--)
						for (int dCol = col < 24 ? 1 : 0; dCol >= -1; dCol--)
							score += keyScore(((col + dCol) << 3) | (row + dRow));
				}
				record.appendLong(262914, (int) (score > Integer.MAX_VALUE ? Integer.MAX_VALUE : score));
				Network.query(record);
				pendingScreen = 3;
			}
			// The wheel starts at the idle phase so the spin continues from where it was shown.
			ballRadius = 122;
			lastAngle = phase;
			angle = 270 - lastAngle;
			optionFlags |= 0x800;
			MenuPainter.score = balance;
			if (loggedIn || (optionFlags & 2) == 0) {
				GameScreen.playSound(6, true);
				return;
			}
			pendingScreen = -5;
			WheelScreen.scrollY = 199 + MenuPainter.hudImages[18].getHeight();
		}
		if (pendingScreen == -5) {
			// Reads the payout and the result from the record: the server reply, or the local one
			// when -2 runs on into this step.
			payout = (int) record.find(262914).number;
			pushHistory((int) (record = record.find(66305)).number);
			if ((optionFlags & 2) == 0) {
				pendingScreen = 5;
				return;
			}
			pendingScreen = -6;
			GameScreen.stopSound();
		}
		if (pendingScreen == -6) {
			GameScreen.stopSound();
			if (payout > 0)
				GameScreen.playSound(5, false);
			if (!loggedIn && payout > 0)
				balance += payout;
			ballRadius = 96;
			angle = 0;
			recomputeSum();
			// Offers the result menu only while the balance covers both the smallest chip and a
			// repeat of the current stakes; otherwise the bets are dropped and screen 8 is shown.
			if (balance >= chipValues[0] && balance >= sum && sum >= 1)
				pendingScreen = 6;
			else {
				clearAll(false);
				pendingScreen = 8;
			}
			return;
		}
		if (pendingScreen == -7) {
			// A missing record or a negative number leads to screen 7; otherwise screen 9 is
			// shown.
			pendingScreen = record == null || record.number < 0L ? 7 : 9;
			return;
		}
	}

	/**
	 * Reads exactly wheelDigits.length bytes, and these set the wheel order used by pushHistory
	 * and randomIndex.
	 */
	static final void loadData(DataInputStream stream) throws IOException {
		stream.readFully(WheelScreen.wheelDigits);
	}
}
