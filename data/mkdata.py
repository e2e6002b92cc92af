#!/usr/bin/env python3
"""Writes every resource file of the game into src/main/resources/ (run from the project root:
python3 data/mkdata.py). Sources: data/strings.txt and the lists below, in the formats the
program's readers take. All pictures are blank placeholders (one solid colour each), all sounds
are one silent WAV. The settings file src/main/resources/p is not touched."""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')

def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)
def u8(*v): return bytes(x & 255 for x in v)

# ---------------------------------------------------------------- pictures and sounds
def png_rgba(w, h, pixel):
    """PNG file of w x h pixels; pixel(x, y) gives 4 bytes RGBA."""
    raw = b''.join(b'\0' + b''.join(pixel(x, y) for x in range(w)) for y in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def rgba(c, a=255): return bytes((c >> 16 & 255, c >> 8 & 255, c & 255, a))

def png(w, h, rgb, frame=0):
    """Picture of one colour; frame > 0 keeps only a border that wide (the inside is clear)."""
    inside = lambda x, y: frame and frame <= x < w - frame and frame <= y < h - frame
    return png_rgba(w, h, lambda x, y: rgba(rgb, 0 if inside(x, y) else 255))

def sheet(colours):
    """Terrain sheet: one opaque 32x32 tile per colour, side by side."""
    return png_rgba(32 * len(colours), 32, lambda x, y: rgba(colours[x // 32]))

def silent_wav(samples=800):
    """8 kHz 8-bit mono PCM, all samples at the mid level (silence)."""
    return (b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', samples) + b'\x80' * samples)

def anim(w, h, dx=0, dy=0, seqs=10, steps=7, delay=100):
    """Version-1 animation: one frame = the whole w x h image, one part at (dx,dy),
    `seqs` sequences of `steps` steps of `delay` ms."""
    return (u8(1, 0) + s16(1) + u8(0) + u8(0, 0, w, h)      # version 1, s8 offsets, 1 frame, no shares
            + s16(1) + u8(0, 0)                              # 1 entry: frame 0, no transform
            + u8(1) + u8(1, 0, dx, dy) + u8(0)               # 1 part: entry 0 at dx,dy, no box
            + u8(0)                                          # no anchor points
            + u8(seqs) + (u8(steps) + (u8(0) + s16(delay)) * steps) * seqs)

def font_data(width, spacing=1, height=14, descent=3):
    """Bitmap font with no glyphs: every letter is drawn as a box with the system font on it."""
    return u8(spacing, width, height, descent, 0) + struct.pack('>H', 0)

def int_list(values): return s16(len(values)) + b''.join(s32(v) for v in values)
def table(*lists): return b'\0' + b''.join(int_list(l) for l in lists)

def bundle(entries, wide=False):
    """Bundle file: u16 flags, u16 count, (u16 id, offset) per entry, s32 end, data."""
    ids = sorted(entries)
    off = 4 + (6 if wide else 4) * len(ids) + 4
    head, body = struct.pack('>HH', 0x4000 if wide else 0, len(ids)), b''
    for i in ids:
        head += struct.pack('>H', i) + (s32(off) if wide else struct.pack('>H', off))
        off += len(entries[i]); body += entries[i]
    assert wide or off < 0x10000
    return head + s32(off) + body

def hue(i, n, light=200):
    """Distinct colour i of n (for pictures that should look different from each other)."""
    h = 6.0 * i / n; k = int(h) % 6; f = h - int(h)
    up, down = int(55 + (light - 55) * f), int(light - (light - 55) * f)
    r, g, b = [(light, up, 55), (down, light, 55), (55, light, up), (55, down, light),
               (up, 55, light), (light, 55, down)][k]
    return r << 16 | g << 8 | b

# ---------------------------------------------------------------- bundle 1: game pictures, animations
B1 = {}
def img1(i, w, h, rgb, frame=0): B1[i] = png(w, h, rgb, frame)
def anim1(a, i, w, h, rgb, dx=0, dy=0, frame=0): B1[a] = anim(w, h, dx, dy); img1(i, w, h, rgb, frame)

GROUND = {0: (0x8B5A2B, 0x5C3A1A), 1: (0x7FA8C8, 0x4E6E8C), 2: (0x3C7A3C, 0x25502A)}  # floor, rock
B1[0x263] = sheet(GROUND[0])          # world 0 tiles (kind 0 floor, 1 rock)
B1[0x1ae] = sheet([0x6B4A2B, 0x4C2A1A])                     # world 0 mirrored tiles (kinds 2, 3)
B1[0x214] = sheet(GROUND[1])                                # world 1 tiles (no mirrored sheet)
B1[0x2c4] = sheet(GROUND[2])                                # world 2 tiles
B1[0x16e] = sheet([0x2C6A2C, 0x15401A])                     # world 2 mirrored tiles
img1(0x13c, 32, 32, 0x808080)                               # stamped block (layout kind 6/7)
for i in (0x198, 0x1d5, 0x23a, 0x24b):                      # HUD cells (24x24: 8 cells + badge)
    img1(i, 24, 24, 0x303030)
for i in (0x27a, 0x177, 0x179):                             # selected HUD cell
    img1(i, 24, 24, 0xC0C0C0)
img1(0x2d0, 176, 20, 0x202050)                              # top bar (counters at +26 +79 +148)
img1(0x24f, 48, 12, 0x2060C0)                               # map-scroll banner
img1(0x1ca, 48, 12, 0xC06020)                               # fast-mode banner
img1(0x227, 20, 20, 0xFF8000)                               # crater (bomber)
img1(0x19d, 14, 19, 0x804000)                               # tunnel shape (slot types 6, 11)
img1(0x18e, 8, 8, 0xFFFF00)                                 # ball (slot type 9)
img1(0x28c, 48, 45, 0xE0E040)                               # exit, world 0 (bottom on the floor)
img1(0x2bb, 48, 23, 0xE0E040)                               # exit, world 1
img1(0x119, 48, 59, 0xE0E040)                               # exit, world 2
anim1(0x14f, 0x1e7, 8, 8, 0xF0A000)                         # menu selection marker
anim1(0x2d6, 0x158, 12, 17, 0x40FF40, 0, -17)               # walking figure (feet at y)
anim1(0x21d, 0x2bf, 18, 18, 0xFFFFFF, frame=2)              # cursor (hollow square)
anim1(0x282, 0x2a2, 32, 16, 0xA0A0A0)                       # spawn hatch, worlds 0 and 2
anim1(0x257, 0x254, 32, 16, 0xA0A0A0)                       # spawn hatch, world 1
# per slot type 0..13: HUD icon, selected badge, figure animation/image (types 0, 2 use the walker)
ICON = [0x1b0, 0x24e, 0x20a, 0x194, 0x1c4, 0x1bf, 0x1fe, 0x1f9, 0x127, 0x2ca, 0x13b, 0x269, 0x29e, 0x173]
BADGE = [0x246, 0x2b9, 0x228, 0x28f, 0x2a5, 0x1d8, 0x11d, 0x232, 0x163, 0x266, 0x27c, 0x21c, 0x1e3, 0x2c1]
FIGURE = {1: (0x273, 0x287), 3: (0x11b, 0x1f3), 4: (0x27b, 0x270), 5: (0x18f, 0x206),
          6: (0x26d, 0x268), 7: (0x131, 0x130), 8: (0x175, 0x25b), 9: (0x138, 0x187),
          10: (0x16c, 0x139), 11: (0x118, 0x215), 12: (0x16a, 0x1a8), 13: (0x12c, 0x1b6)}
for t in range(14):
    img1(ICON[t], 16, 16, hue(t, 14))
    img1(BADGE[t], 40, 30, hue(t, 14, 150))
    if t in FIGURE:
        anim1(FIGURE[t][0], FIGURE[t][1], 12, 17, hue(t, 14), 0, -17)

# ---------------------------------------------------------------- bundle 2: menu pictures
B2 = {0x13a: png(226, 85, 0x283858), 0x149: png(226, 1, 0x283858),   # text panel top, fill row,
      0x255: png(226, 85, 0x283858),                                # and bottom
      0x18a: png(12, 12, 0xF0F0F0), 0x124: png(12, 12, 0xF0F0F0),   # up / down arrows
      0x133: png(12, 12, 0x800000), 0x2cb: png(12, 12, 0x00A000),   # level locked / done
      0x148: png(12, 12, 0xFFD700),                                 # level done with all saved
      0x28e: png(200, 30, 0x4060A0),                                # menu header
      0x300: png(240, 320, 0x102040)}                               # splash picture (list b5:102)

# ---------------------------------------------------------------- bundle 5: lists and locale index
B5 = {0x100: int_list([]), 0x101: int_list([]),                   # preload lists (none)
      0x102: int_list([0x22020300]),                               # splash pictures: b2:300
      0x114: s32(0) + u8(1) + struct.pack('>H', 2) + b'en' + struct.pack('>H', 7) + b'English'
             + s32(0x0b)}                                          # locale en -> bundle 11 (/b)

# ---------------------------------------------------------------- bundle 11: strings
B11 = {}
for line in open(os.path.join(HERE, 'strings.txt'), encoding='utf-8'):
    line = line.rstrip('\n')
    if line and not line.startswith('#'):
        key, text = line.split(' ', 1)
        B11[int(key, 16)] = text.replace('\\n', '\n').encode('utf-8')

# ---------------------------------------------------------------- levels (bundle 6)
# Maps are 320x240. Tiles are (kind, x, y) of 32x32: kind 0 floor colour, kind 1 rock colour.
# Figures land with their feet on the top row of the ground (y 208 for the floor).
FLOOR = [(0, x, 208) for x in range(0, 320, 32)]
MAPS = {
    # flat ground; the figures walk to the exit by themselves
    'walk': dict(tiles=FLOOR, spawn=(20, 181), exit=280),
    # a 48-high rock wall at x 176..207 and one at the left edge: they walk to and fro until
    # the time runs out, unless a basher digs through or climbers climb over
    'wall': dict(tiles=FLOOR + [(1, 0, 176), (1, 0, 160), (1, 176, 176), (1, 176, 160)],
                 spawn=(50, 181), exit=280),
    # they start on a ledge (top y 112, x 0..159) and die falling 96 px, unless they float
    'drop': dict(tiles=FLOOR + [(1, x, 112) for x in range(0, 160, 32)], spawn=(20, 85), exit=280),
    # the ground ends at x 224, the exit is at the left: a blocker turns the others back
    'block': dict(tiles=[(0, x, 208) for x in range(0, 224, 32)], spawn=(90, 181), exit=36),
}
EXIT_BOX = {0: (23, 35, 12, 21), 1: (27, 13, 9, 20), 2: (24, 50, 8, 18)}  # dx, dy, w, h per world

def exit_at(world, x, floor=208):
    """Exit record position putting the world's exit box centre at x with the floor inside."""
    dx, dy, w, h = EXIT_BOX[world]
    return x - dx - w // 2, floor - dy - h // 2

def layout(m, world):
    ex, ey = exit_at(world, m['exit'])
    sx, sy = m['spawn']
    return s16(0) * 3 + u8(0) + s16(sy) + s16(sx) + u8(1) + s16(ey) + s16(ex)

def descriptor(m, world, need, perfect, figures, time, slots):
    """slots: (type, uses); byte 0 = figures to save, stageParam = figures for 'all saved'."""
    return (u8(need) + s16(time) + u8(world, perfect, figures, len(slots))
            + b''.join(u8(t, n) for t, n in slots) + s16(320) + s16(240) + s16(0)
            + b''.join(u8(k) + s16(y) + s16(x) for k, x, y in m['tiles']))

# slot types: 0 climber, 1 floater, 2 bomber, 3 blocker, 4 builder, 5 basher, 6 miner, 7 digger,
# 8 blocker-walker, 9 thrower, 10 long jump, 11 carver, 12 high jump, 13 short hop.
# (map, need, perfect, figures, time, slots); the world is the tribe's. The last slot listed is
# selected at the start (here the one that solves the level).
TRIBES = {  # list table id: (world, levels)
    402: (0, [('walk', 3, 4, 4, 60, [(2, 2), (4, 2)]), ('wall', 3, 4, 4, 80, [(5, 1), (0, 4)]),
              ('drop', 3, 4, 4, 60, [(4, 1), (1, 4)]), ('block', 3, 3, 4, 60, [(2, 1), (3, 1)])]),
    622: (1, [('walk', 3, 4, 4, 60, [(13, 2), (12, 2)]), ('wall', 3, 4, 4, 80, [(11, 1), (0, 4)]),
              ('drop', 3, 4, 4, 60, [(6, 1), (1, 4)]), ('block', 3, 3, 4, 60, [(2, 1), (9, 2), (3, 1)])]),
    530: (2, [('walk', 3, 4, 4, 60, [(2, 2), (10, 2)]), ('wall', 3, 4, 4, 80, [(12, 2), (0, 4)]),
              ('drop', 3, 4, 4, 60, [(7, 1), (1, 4)]), ('block', 3, 3, 4, 60, [(2, 1), (8, 1), (3, 1)])]),
}
# training (table 609): (map, world, need, perfect, figures, slots, hint table); time does not
# run and items do not run out there. The last slot listed is the one selected at the start.
TRAINING = [('wall', 0, 3, 4, 4, [(0, 1), (5, 1)], 445), ('drop', 1, 3, 4, 4, [(1, 1), (4, 1)], 417),
            ('block', 2, 3, 3, 4, [(3, 1), (2, 1)], 723), ('walk', 0, 3, 4, 4, [(4, 1), (2, 1)], 410)]
# hint steps: (text S:id, box x, box y, target rect x y w h (map), arrow x y (-1: none), command)
# command: a slot type = choosing it shows the next hint, 32 = a figure inside the rect does,
# -1 = the next hint follows when this one is closed; the last must never fire (99).
NONE = (0, 0, 1, 1)
HINTS = {
    445: [(0x300, 10, 40, NONE, (-1, -1), -1), (0x301, 10, 40, NONE, (-1, -1), -1),
          (0x302, 10, 40, NONE, (280, 190), -1),          # arrow in map coordinates (code)
          (0x303, 10, 40, NONE, (-1, -1), 0),
          (0x304, 10, 40, (210, 190, 110, 25), (-1, -1), 32),
          (0x305, 10, 40, NONE, (-1, -1), 99)],
    417: [(0x306, 10, 40, NONE, (160, 112), -1),          # arrow in map coordinates (code)
          (0x307, 10, 40, NONE, (-1, -1), 1), (0x308, 10, 40, NONE, (-1, -1), 99)],
    723: [(0x309, 10, 40, NONE, (-1, -1), -1), (0x30a, 10, 40, NONE, (-1, -1), 3),
          (0x30b, 10, 40, NONE, (-1, -1), 99)],
    410: [(0x30c, 10, 40, NONE, (-1, -1), 99)],
}

B6, TABLES = {}, {}
def level_entry(desc, lay):
    """Adds a descriptor and a layout to bundle 6; returns their ids (kind 3, bundle 6)."""
    d = len(B6) + 1; B6[d] = desc; B6[d + 1] = lay
    return 0x23060000 | d, 0x23060000 | (d + 1)

for tid, (world, levels) in TRIBES.items():
    ids = [level_entry(descriptor(MAPS[m], world, *rest), layout(MAPS[m], world))
           for m, *rest in levels]
    TABLES[tid] = table([d for d, l in ids], [l for d, l in ids])
ids = []
for m, world, need, perfect, figures, slots, hint in TRAINING:
    ids.append(level_entry(descriptor(MAPS[m], world, need, perfect, figures, 99, slots),
                           layout(MAPS[m], world)))
    steps = HINTS[hint]
    TABLES[hint] = table(*([0x21FF0000 | s[0] for s in steps], [s[1] for s in steps], [s[2] for s in steps],
                           *[[s[3][k] for s in steps] for k in range(4)],
                           [s[4][0] for s in steps], [s[4][1] for s in steps], [s[5] for s in steps]))
TABLES[609] = table([d for d, l in ids], [l for d, l in ids])
TABLES[585] = table([0, 0, 32, 32] * 3)            # kill zones of tiles 24..26 (not used by the maps)
TABLES[610] = table([0x300] * 9, [0] * 9)          # sound clips: all the silent /300, all playable

# ---------------------------------------------------------------- write
FILES = {'1': bundle(B1, wide=True), '2': bundle(B2), '5': bundle(B5), 'b': bundle(B11),
         '6': bundle(B6),
         '129': png(80, 16, 0x606060),             # soft-key icons: 5 of 16x16
         '20e': png(120, 60, 0x3070D0),            # logo (cropped at 60 and 79 px)
         '1b2': png(1, 1, 0xFFFFFF), '151': font_data(width=20),   # menu font
         '2a6': png(1, 1, 0xFFFFFF), '208': font_data(width=18),   # HUD font
         '300': silent_wav()}
FILES.update(('%x' % t, data) for t, data in TABLES.items())
for name, data in sorted(FILES.items()):
    assert name != 'p'
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
print('wrote %d files to %s' % (len(FILES), os.path.normpath(OUT)))
