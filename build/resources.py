#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt (version 1).

1. Copies src/main/res to target/res-app and writes values/public.xml there, so that every resource
   that res/ holds and that the first commit's R$*.java files name keeps the id those files give.
2. Copies each AAR's res/ (aar-deps/target/aars/NAME/res) to target/res-aar/NAME, with the changes
   that aapt 1 needs: <id name=x/> as <item type="id">, no format= on android: attr re-declarations,
   android:lStar (API 31, newer than Debian's framework-res) as a local attr android_lStar.
3. Runs aapt: R sources for the app package, for com.lorrolor.xnchatui and com.android.base, and for
   every AAR whose R.txt is not empty, all with the same ids; the resource package for Robolectric.
Usage: resources.py BASEDIR AARS_DIR
"""
import os, re, shutil, subprocess, sys

base, aars = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
res_app = os.path.join(target, "res-app")
R_FILES = {
    "com/lorrolor/xnchatui/R$layout.java": "layout",
    "com/lorrolor/xnchatui/R$drawable.java": "drawable",
    "com/lorrolor/xnchatui/R$raw.java": "raw",
    "com/android/base/R$drawable.java": "drawable",
}


def pinned_ids():
    """Type -> {name: id} from the first commit's R$*.java files."""
    ids = {}
    for path, rtype in R_FILES.items():
        with open(os.path.join(base, "src/main/java", path), encoding="utf-8") as f:
            text = f.read()
        found = dict(re.findall(r"\b(\w+)\s*=\s*(\d+)\s*;", text))
        for name, value in found.items():
            ids.setdefault(rtype, {})[name] = int(value)
    return ids


def resources_held(res):
    """Type -> set of names of the file-based resources in res/."""
    held = {}
    for folder in os.listdir(res):
        rtype = folder.split("-")[0]
        if rtype == "values":
            continue
        for name in os.listdir(os.path.join(res, folder)):
            held.setdefault(rtype, set()).add(name.split(".")[0])
    return held


def write_public_xml():
    shutil.rmtree(res_app, ignore_errors=True)
    shutil.copytree(os.path.join(base, "src/main/res"), res_app)
    held = resources_held(res_app)
    lines = []
    for rtype, names in sorted(pinned_ids().items()):
        for name, value in sorted(names.items(), key=lambda kv: kv[1]):
            if name in held.get(rtype, ()):
                lines.append(f'  <public type="{rtype}" name="{name}" id="0x{value:08x}"/>')
    os.makedirs(os.path.join(res_app, "values"), exist_ok=True)
    with open(os.path.join(res_app, "values/public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(lines) + "\n</resources>\n")


def fix_aar_xml(text, in_values):
    if in_values:
        text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        text = re.sub(r"<attr\b[^>]*name=\"android:[^>]*>",
                      lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
        text = re.sub(r"<attr name=\"android:lStar\"\s*/>", '<attr name="android_lStar" format="float"/>', text)
    else:
        text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
    return text


def copy_aar_res():
    dirs, packages = [], []
    out = os.path.join(target, "res-aar")
    shutil.rmtree(out, ignore_errors=True)
    for name in sorted(os.listdir(aars)):
        aar = os.path.join(aars, name)
        rtxt = os.path.join(aar, "R.txt")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r"package=\"([^\"]+)\"", f.read()).group(1))
        res = os.path.join(aar, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        dest = os.path.join(out, name)
        for root, _, files in os.walk(res):
            for file in files:
                src = os.path.join(root, file)
                dst = os.path.join(dest, os.path.relpath(src, res))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if file.endswith(".xml"):
                    with open(src, encoding="utf-8") as f:
                        text = fix_aar_xml(f.read(), os.path.basename(root).startswith("values"))
                    with open(dst, "w", encoding="utf-8") as f:
                        f.write(text)
                else:
                    shutil.copy(src, dst)
        dirs.append(dest)
    return dirs, packages


def main():
    write_public_xml()
    aar_dirs, packages = copy_aar_res()
    packages += ["com.lorrolor.xnchatui", "com.android.base"]
    gen = os.path.join(target, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-I", "/usr/share/android-framework-res/framework-res.apk",
           "-S", res_app]
    for d in aar_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "-F", os.path.join(target, "app-resources.ap_"),
            "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)


main()
