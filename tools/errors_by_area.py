#!/usr/bin/env python3
"""Counts the errors of a javac log (path:line: error:) and a kotlinc log (path:line:col: error:)
per area of ../shared/areas.txt, and per file into <log>.files."""
import collections, os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
areas = []
area = None
for line in open(os.path.join(top, "..", "shared", "areas.txt")):
    line = line.strip()
    if line.startswith("["):
        area = line[1:line.index("]")]
    elif line and not line.startswith("#") and area:
        areas.append((line.rstrip("/") + "/", area))
areas.sort(key=lambda a: -len(a[0]))

def area_of(path):
    if "002_code/" in path:
        return "small"
    rel = path.split("001_com/src/main/java/", 1)[-1]
    if rel.startswith("src/main/java/"):
        rel = rel[len("src/main/java/"):]
    for prefix, name in areas:
        if rel.startswith(prefix):
            return name
    return "other"

per_area, per_file = collections.Counter(), collections.Counter()
for log in sys.argv[1:]:
    for line in open(log, errors="replace"):
        m = re.match(r"(?:e: )?(?:file://)?(\S+?\.(?:java|kt)):\d+(?::\d+)?:? (?:error: )?", line)
        if m and ("error" in line[:m.end() + 8] or line.startswith("e: ")):
            per_area[area_of(m.group(1))] += 1
            per_file[m.group(1)] += 1
with open(sys.argv[1] + ".files", "w") as f:
    for path, n in per_file.most_common():
        f.write(f"{n}\t{path}\n")
for name, n in sorted(per_area.items()):
    print(f"{name}\t{n}")
print(f"total\t{sum(per_area.values())}\t({len(per_file)} files)")
