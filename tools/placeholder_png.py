#!/usr/bin/env python3
"""Writes a placeholder image: one solid shape (rect or circle) in one colour on a clear ground,
with a short word on it for a picture that is a button's only face.
python3 tools/placeholder_png.py OUT.png RRGGBB [rect|circle] [width] [height] [word]
A word needs Pillow and Debian's fonts-wqy-microhei; the shape then grows to fit it."""
import struct, sys, zlib

FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"

def png_word(path, rgb, shape, w, h, word):
    from PIL import Image, ImageDraw, ImageFont
    fs = max(14, min(w, h) // 4)
    if shape == "circle":
        w = h = max(w, h, int(len(word) * fs * 1.25) + 4)
    else:
        w, h = max(w, len(word) * fs + 8), max(h, fs + 8)
    fill = tuple(int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    im = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(im)
    (d.ellipse if shape == "circle" else d.rectangle)((0, 0, w - 1, h - 1), fill=fill + (255,))
    light = 0.299 * fill[0] + 0.587 * fill[1] + 0.114 * fill[2] > 150
    d.text((w / 2, h / 2), word, font=ImageFont.truetype(FONT, fs), fill=(34, 34, 34, 255) if light else (255, 255, 255, 255), anchor="mm")
    im.save(path)

def png(path, rgb, shape="rect", w=48, h=48):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            inside = shape == "rect" or ((x - w / 2 + .5) ** 2 / (w / 2) ** 2 + (y - h / 2 + .5) ** 2 / (h / 2) ** 2) <= 1
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))

if __name__ == "__main__":
    a = sys.argv[1:]
    args = (a[0], a[1], a[2] if len(a) > 2 else "rect", int(a[3]) if len(a) > 3 else 48, int(a[4]) if len(a) > 4 else 48)
    png_word(*args, a[5]) if len(a) > 5 else png(*args)
