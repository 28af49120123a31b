#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and values/ids.xml) so that aapt gives every resource
that src/main/res defines the id R.java of the first commit names for it.
Run from the project root after adding or removing resources: python3 tools/public_xml.py"""
import os, re

RJAVA = "src/main/java/com/rennenex/ngj/R.java"
RES = "src/main/res"
FILE_TYPES = {"anim", "drawable", "layout", "menu", "color"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "array": "array", "integer-array": "array", "attr": "attr"}

rids, cls = {}, None
for line in open(RJAVA, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r"static final int (\w+) = (\d+);", line)
    if m and cls != "styleable":
        rids.setdefault(cls, {})[m.group(1)] = int(m.group(2))

defined, used_ids = set(), set()
for d in sorted(os.listdir(RES)):
    rtype = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if rtype in FILE_TYPES:
            defined.add((rtype, f.split(".")[0]))
        if not f.endswith(".xml") or f in ("public.xml", "ids.xml"):
            continue
        text = open(path, encoding="utf-8").read()
        used_ids.update(re.findall(r"@\+?id/(\w+)", text))
        if rtype == "values":
            for tag, name in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style|attr)\s+name=\"([\w.]+)\"", text):
                defined.add((VALUE_TAGS[tag], name))
            for rt, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
                defined.add((rt, name))

ids = sorted(i for i in used_ids if i in rids.get("id", {}))
with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py. -->\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % i for i in ids)
    out.write("</resources>\n")
defined.update(("id", i) for i in ids)

key = lambda p: p[1].replace(".", "_")
missing = sorted(p for p in defined if key(p) not in rids.get(p[0], {}))
with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: R.java\'s ids. -->\n<resources>\n')
    for rtype, name in sorted(p for p in defined if p not in missing):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, rids[rtype][name.replace(".", "_")]))
    out.write("</resources>\n")
for rtype, name in missing:
    print("not in R.java: %s/%s (add it to R.java with the next free id of its type)" % (rtype, name))
