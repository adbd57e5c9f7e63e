#!/usr/bin/env python3
# Blank placeholders for the missing art, sized from the code's layout.
# Each PNG is RGBA with a 1-px semi-opaque mid-grey outline; backgrounds (FILLED) are a flat dark
# grey inside, marked choice boxes light grey, the others transparent.
# Indices left out are null-checked, purely decorative images.
import os, struct, zlib

SIZES = {
    # images[] = /b0../b9 (boot and menu background)
    "b0.png": (180, 64),   # logo: bottom at y 70-72 (boot, -34), centred at y 87 on -48
    "b2.png": (11, 15),    # slider left cap (TOP|RIGHT at x)
    "b3.png": (4, 15),     # slider middle tile (width > 0 or the tiling loop never ends)
    "b4.png": (11, 15),    # slider right cap
    "b6.png": (3, 3),      # slider fill, a tile every 3 px inside a 3 px clip at y+6
    "b8.png": (115, 115),  # background, tiled in 115 px squares, no null check
    # hudImages[] = /h0../h45 (menus, numbers, soft keys)
    "h0.png": (94, 64),    # -34 left choice: itemWidth 94, centred at x 64, y = H-48-18
    "h1.png": (94, 64),    # -34 right choice, mirrored at x 176
    "h2.png": (5, 41),     # title/table-header tile, every 5 px, 41 px band
    "h3.png": (45, 41),    # title left emblem at x 0; titleHeight = its height; clip starts at 49
    "h4.png": (100, 70),   # -34 marker frame sliding from x 64 to 176
    "h7.png": (8, 12), "h8.png": (8, 12), "h9.png": (8, 12), "h10.png": (8, 12),
    "h11.png": (8, 12), "h12.png": (8, 12), "h13.png": (8, 12), "h14.png": (8, 12),
    "h15.png": (8, 12), "h16.png": (8, 12),  # number digits 0-9: 8 px pitch, fit the 14 px top bar
    "h17.png": (3, 3),     # digit separator, 3 px step, centred at y+6
    "h18.png": (9, 12),    # thousands suffix, x -= 9
    "h19.png": (8, 28), "h20.png": (8, 28), "h21.png": (8, 28),  # text box caps/middle, 28 px box
    "h22.png": (14, 14), "h23.png": (14, 14),  # choice option: unmarked / marked (radio)
    "h24.png": (14, 14), "h25.png": (14, 14),  # choice option: unmarked / marked (check box)
    "h29.png": (24, 14), "h30.png": (24, 14), "h31.png": (24, 14),  # -65 input-mode tag, over the field
    "h32.png": (8, 28), "h33.png": (8, 28), "h34.png": (8, 28),  # selected text box caps/middle
    "h35.png": (16, 41), "h36.png": (8, 41), "h37.png": (16, 41),  # title bar caps and middle
    "h38.png": (40, 18), "h39.png": (40, 18), "h40.png": (40, 18), "h41.png": (40, 18),
    "h42.png": (40, 18), "h43.png": (40, 18), "h44.png": (40, 18),  # soft-key labels 38+n
    "h45.png": (160, 18),  # hudImages[length-1]: screen 1 footer between the soft keys
    # iconImages[] = /i0../i56 (board)
    "i0.png": (24, 12),    # base under a chip stack, bottom on the chip's bottom
    "i1.png": (20, 20), "i2.png": (20, 20), "i3.png": (20, 20),
    "i4.png": (20, 20), "i5.png": (20, 20), "i6.png": (20, 20),  # chips, in 24 px rows / 31 px bar
    "i7.png": (69, 127),   # left strip below the wheel, tiled every 127 px, to the grid's x - 34
    "i8.png": (35, 83),    # right strip, tiled every 83 px from the wheel top (205..240)
    "i9.png": (34, 24), "i10.png": (34, 24),  # black / red number fields, 34 x 24 grid
    "i11.png": (102, 24),  # zero field over the three columns
    "i12.png": (34, 96), "i13.png": (34, 96), "i14.png": (34, 96),  # dozens, 4 rows each
    "i15.png": (102, 24),  # "2 to 1" row under the grid (row 25, y 288)
    "i16.png": (7, 11), "i17.png": (7, 11), "i18.png": (7, 11), "i19.png": (7, 11),
    "i20.png": (7, 11), "i21.png": (7, 11), "i22.png": (7, 11), "i23.png": (7, 11),
    "i24.png": (7, 11), "i25.png": (7, 11),  # board digits: two + 1 px gap in a 34 px cell
    "i26.png": (205, 199), # wheel overlay, BOTTOM|LEFT at (0,0): wheel 43..163 and strip to 206
    "i27.png": (8, 8),     # ball on a 56..71 px orbit
    "i29.png": (9, 9),     # value-strip pointer in the 77 x 42 clip
    "i30.png": (34, 24), "i31.png": (34, 24),  # highlighted black / red fields (9+21, 10+21)
    "i32.png": (102, 24),  # highlighted zero field
    "i33.png": (20, 20), "i34.png": (20, 20), "i35.png": (20, 20), "i36.png": (20, 20),  # -36 actions
    "i37.png": (28, 28),   # -36 button behind an action icon, 31 px bar
    "i38.png": (34, 34),   # cursor frame, chip centred at +17,+17
    "i39.png": (24, 24),   # result marker on screens 6/8
    "i40.png": (30, 30),   # -36 selection; boxTop 30 keeps the setItems loop short (< 238)
    "i42.png": (12, 12),   # status icon in the top bar (measureNumber, no check)
    "i43.png": (200, 100), # board footer, bottom at world 456, shown when scrolled to it
    "i44.png": (12, 7), "i45.png": (12, 7),  # markers above / below the stack
    "i47.png": (11, 14), "i48.png": (11, 14), "i49.png": (11, 14), "i50.png": (11, 14),
    "i51.png": (11, 14), "i52.png": (11, 14), "i53.png": (11, 14), "i54.png": (11, 14),
    "i55.png": (11, 14), "i56.png": (11, 14),  # history digits: 13 x 16 px rows from y 41; columnX 103
}

OUTLINE = b"\x80\x80\x80\x80"  # mid grey, half opaque
CLEAR = b"\x00\x00\x00\x00"
DARK = b"\x30\x30\x30\xff"
LIGHT = b"\xc0\xc0\xc0\xff"
MARKED = {"h23.png", "h25.png"}
FILLED = {"b8.png", "i7.png", "i8.png", "i9.png", "i10.png", "i11.png", "i12.png", "i13.png",
          "i14.png", "i15.png", "i30.png", "i31.png", "i32.png", "i43.png"}


def png(w, h, inside):
    rows = []
    for y in range(h):
        if y in (0, h - 1):
            row = OUTLINE * w
        else:
            row = OUTLINE + inside * (w - 2) + OUTLINE if w > 1 else OUTLINE
        rows.append(b"\x00" + row)

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))

    ihdr = struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
os.makedirs(out, exist_ok=True)
for name, (w, h) in SIZES.items():
    with open(os.path.join(out, name), "wb") as f:
        f.write(png(w, h, DARK if name in FILLED else LIGHT if name in MARKED else CLEAR))
print(len(SIZES), "placeholders written to", os.path.normpath(out))
