#!/usr/bin/env python3
"""Joins the AARs and runs aapt: unzips each AAR into its own folder, puts its classes.jar
into target/classes, and makes R.java for the app, its extra R packages and every AAR package,
plus the resource APK that Robolectric reads (test_config.properties), with src/main/assets."""
import os, re, subprocess, sys, zipfile

base, aar_dir, target, framework = sys.argv[1:5]
APP_EXTRA_PACKAGES = ["com.dorvadex.ddRead", "com.galtedor.adsdk", "com.torbedor.app.vod.scene",
                      "cn.soldetix.libsdk", "com.alimm.tanx.ui", "com.torbedor.app.contentstore"]
# Libraries built on the old support library (SmartRefreshLayout) get their class references
# pointed at the androidx classes, as the Android toolchain's jetifier does.
SUPPORT_TO_ANDROIDX = [
    (b"android/support/annotation/", b"androidx/annotation/"),
    (b"android/support/design/widget/AppBarLayout", b"com/google/android/material/appbar/AppBarLayout"),
    (b"android/support/design/widget/CoordinatorLayout", b"androidx/coordinatorlayout/widget/CoordinatorLayout"),
    (b"android/support/v4/view/ViewPager", b"androidx/viewpager/widget/ViewPager"),
    (b"android/support/v4/view/animation/", b"androidx/interpolator/view/animation/"),
    (b"android/support/v4/view/", b"androidx/core/view/"),
    (b"android/support/v4/widget/NestedScrollView", b"androidx/core/widget/NestedScrollView"),
    (b"android/support/v4/content/", b"androidx/core/content/"),
    (b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView"),
]


def jetify(data):
    """Rewrites the UTF-8 entries of a class file's constant pool."""
    if b"android/support/" not in data:
        return data
    out, pos = bytearray(data[:10]), 10
    count = int.from_bytes(data[8:10], "big")
    index = 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = int.from_bytes(data[pos + 1:pos + 3], "big")
            text = data[pos + 3:pos + 3 + length]
            for old, new in SUPPORT_TO_ANDROIDX:
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4}.get(tag, 5)
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):
                index += 1
        index += 1
    return bytes(out + data[pos:])


classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for name in sorted(os.listdir(aar_dir) if os.path.isdir(aar_dir) else []):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(target, "aar", name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
            z.extractall(out)
        jar = os.path.join(out, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith("/"):
                        continue
                    dest = os.path.join(classes, entry)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    data = z.read(entry)
                    with open(dest, "wb") as f:
                        f.write(jetify(data) if entry.endswith(".class") else data)
        values = os.path.join(out, "res")
        for root, _, files in os.walk(values):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                p = os.path.join(root, f)
                text = fixed = open(p, encoding="utf-8").read()
                if os.path.basename(root).startswith("values"):
                    # aapt 1 rejects <id name="x"/> in library values
                    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    fixed = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', fixed)
                elif os.path.basename(root).startswith("layout"):
                    # aapt 1 needs an id declared before a sibling's reference to it
                    fixed = text.replace('"@id/', '"@+id/')
                if fixed != text:
                    open(p, "w", encoding="utf-8").write(fixed)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "--custom-package", "com.vellelor.iReaderFree",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-I", framework, "-J", r_dir, "-F", os.path.join(target, "resources.ap_"),
       "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--extra-packages", ":".join(sorted(set(APP_EXTRA_PACKAGES + packages)))]
sys.exit(subprocess.call(cmd))
