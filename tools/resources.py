#!/usr/bin/env python3
"""Writes the script "/e" and the sound bank "/s" into src/main/resources.

"/e" (read by GameEngine.loadResources): the first screen, the script length, a spare short,
the script (screen table, then each screen's block), Network.keyTable (32 ints), Network.seed,
Network.randomBuffer (16 bytes; Network.keys holds none), MenuPainter.sinTable (90 bytes) and
WheelScreen.wheelDigits (37 bytes).

A screen's block is its op followed by entries [length][type][arguments]; the table below lists
them. Run: python3 tools/resources.py
"""
import math, os, struct

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")


def soft(left, left_image, right, right_image):   # type 0: soft-key actions, images hudImages[38 + n]
    return [0, left, left_image, right, right_image]


def targets(selected, *screens):                  # type 1: the menu options' targets
    return [1, selected, *screens]


def columns(count):                               # type -18: table columns
    return [-18, count]


def view(x, y, w, h):                             # type 32: view rectangle in 128ths of the screen
    return [32, x, y, w, h]


def tone(note):                                   # type 64: a tone, when the screen has no text
    return [64, note]


def text(*lines):                                 # type 12: MenuPainter.lines, one per '\n'
    # (two lines on a text screen are the title and the name of a text resource)
    return [12, *"\n".join(lines).encode("utf-8")]


OK, BACK, EXIT, MENU, SPIN, EDIT = 0, 1, 2, 3, 4, 5   # soft-key image numbers
MESSAGE_BOX = view(8, 24, 112, 80)

# screen: (op, entries)
SCREENS = {
    1: (-2, [soft(2, OK, 110, MENU)]),                      # the board: select opens the chip bar
    2: (-36, [soft(0, -1, 1, BACK)]),                       # chips and actions
    3: (-2, []),                                            # the wheel turns
    4: (-48, [text("Spinning")]),                           # online spin: waits for the server
    5: (-2, []),                                            # the ball drops
    6: (-36, [soft(0, -1, 110, MENU)]),                     # rebet or new bets
    8: (-2, []),                                            # no more stakes: a new round follows
    16: (-15, [soft(-49, OK, -49, -1), MESSAGE_BOX, tone(76)]),   # over the position maximum
    17: (-15, [soft(-49, OK, -49, -1), MESSAGE_BOX, tone(76)]),   # over the balance
    18: (-15, [soft(-49, OK, -49, -1), MESSAGE_BOX, tone(76)]),   # under the minimum stake
    19: (-15, [soft(-49, OK, -49, -1), MESSAGE_BOX]),             # first-game hints
    32: (-15, [soft(-127, OK, -127, -1), MESSAGE_BOX]),     # the server's message over the board
    33: (-16, [soft(-116, OK, -117, BACK)]),                # an update: open its link, or log out
    54: (-33, [soft(-77, OK, -75, BACK)]),                  # the server's links
    55: (-33, [soft(-71, OK, -49, BACK)]),                  # the lobby: MenuPainter.labels
    56: (-16, [soft(-77, OK, -75, BACK)]),                  # server screens (tag 65602)
    58: (-48, [text("Connecting")]),                        # waits for the server
    59: (-16, [soft(-77, OK, -75, BACK)]),
    60: (-18, [soft(-77, OK, -75, BACK), columns(2)]),
    62: (-16, [soft(-48, OK, 0, -1)]),                      # the server's greeting, then the game
    63: (-16, [soft(110, OK, 0, -1)]),
    64: (-16, [soft(-77, OK, -75, BACK)]),
    65: (-16, [soft(-77, OK, -75, BACK)]),
    73: (-16, [soft(110, OK, 0, -1)]),
    76: (-16, [soft(-120, OK, 124, BACK)]),                 # the name is taken: the server's text
    77: (-16, [soft(-120, OK, 124, BACK)]),
    61: (-97, [soft(124, -1, 0, -1), text("Random seed", "Press any key", "eleven times")]),
    105: (-16, [soft(-48, OK, 0, -1), text("New game", "Your balance is 200000 again.", "Select to play.")]),
    106: (-16, [soft(0, -1, -121, BACK), text("Help", "/t0")]),
    110: (-33, [soft(0, OK, -49, BACK), targets(0, -50, -110, 111, 114, 106, -117),
                text("Menu", "Lobby", "Play online", "History", "Settings", "Help", "Exit", "New game")]),
    # Exit (-117) logs out when online, and closes the application otherwise.
    111: (-18, [soft(0, -1, -121, BACK), columns(3), text("No.", "Stake", "Win")]),
    113: (-33, [soft(0, OK, 125, BACK), targets(0, 106, 114, 127, -62),
                text("Menu", "Help", "Settings", "Exit", "Play online")]),
    114: (-65, [soft(0, -1, -121, BACK), text("Settings", "Hints", "Fast animations", "Sound")]),
    115: (-16, [soft(58, OK, 124, BACK)]),                  # the server's message
    118: (-16, [soft(-127, OK, -120, BACK), text("New account", "", "Stop making the account?")]),
    120: (-65, [soft(58, EDIT, 118, BACK)]),                # the server's form
    122: (-16, [soft(-127, OK, 0, -1), text("Error", "", "The server cannot be reached.")]),
    124: (-65, [soft(58, EDIT, -127, BACK), text("Log in", "New account", "User name", "Password", "", "Log in")]),
    125: (-34, [soft(0, OK, 113, MENU)]),                   # play online (0) or for fun (1)
}
FIRST_SCREEN = 125


def script():
    ids = sorted(SCREENS)
    table_size = 3 * (len(ids) + 1)
    blocks, rows = b"", b""
    for screen in ids + [127]:
        rows += struct.pack(">bH", screen, table_size + len(blocks))
        if screen != 127:
            op, entries = SCREENS[screen]
            blocks += struct.pack(">b", op)
            for entry in entries:
                blocks += bytes([len(entry) + 1]) + bytes(v & 255 for v in entry)
    return rows + blocks


def resource_e():
    data = script()
    out = struct.pack(">bhh", FIRST_SCREEN, len(data), 0) + data
    out += b"".join(struct.pack(">i", (i * 0x9E3779B1) & 0x7FFFFFFF) for i in range(32))
    out += struct.pack(">q", 0x2545F4914F6CDD1D)
    out += bytes((i * 37 + 11) & 255 for i in range(16))
    out += bytes(round(127 * math.cos(math.radians(2 * i))) & 255 for i in range(90))
    out += bytes([32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33,
                  1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26, 0])
    return out


# Blank placeholder sounds for GameScreen.playSound: 0 remove, 4 chip, 5 win, 6 spin, 7 drop.
EMPTY_MIDI = bytes.fromhex("4d546864000000060000000100604d54726b0000000400ff2f00")


def resource_s():
    out = bytes([8, 1]) + struct.pack(">H", 10) + b"audio/midi"
    for sound in range(8):
        out += bytes([0]) + struct.pack(">H", len(EMPTY_MIDI)) + EMPTY_MIDI if sound in (0, 4, 5, 6, 7) else bytes([254])
    return out


for name, data in (("e", resource_e()), ("s", resource_s())):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)
