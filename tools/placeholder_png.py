#!/usr/bin/env python3
"""Writes a placeholder image: one solid shape (rect or circle) in one colour on a clear ground.
python3 tools/placeholder_png.py OUT.png RRGGBB [rect|circle] [width] [height]"""
import struct, sys, zlib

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
    png(a[0], a[1], a[2] if len(a) > 2 else "rect", int(a[3]) if len(a) > 3 else 48, int(a[4]) if len(a) > 4 else 48)
