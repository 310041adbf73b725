#!/usr/bin/env python3
"""Joins the AARs and runs aapt: unzips each AAR into its own folder, puts its classes.jar
into target/classes, and makes R.java for the app, its extra R packages and every AAR package,
plus the resource APK that Robolectric reads (test_config.properties)."""
import os, re, subprocess, sys, zipfile

base, aar_dir, target, framework = sys.argv[1:5]
APP_EXTRA_PACKAGES = ["com.dorvadex.ddRead", "com.galtedor.adsdk", "com.torbedor.app.vod.scene",
                      "cn.soldetix.libsdk", "com.alimm.tanx.ui", "com.torbedor.app.contentstore"]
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
                z.extractall(classes)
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
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-I", framework, "-J", r_dir, "-F", os.path.join(target, "resources.ap_"),
       "-S", os.path.join(base, "src", "main", "res")]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["--extra-packages", ":".join(sorted(set(APP_EXTRA_PACKAGES + packages)))]
sys.exit(subprocess.call(cmd))
