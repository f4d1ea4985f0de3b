#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR libraries, stages their resources
with the rewrites Debian's aapt v1 needs, runs aapt to make R.java and the resource package, and
writes the test_config.properties Robolectric reads.

Usage: python3 build/resources.py <project dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
staged = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources/r")
ap = os.path.join(target, "resources.ap_")

REWRITES = [
    (re.compile(r'<id\s+name="([^"]+)"\s*/>'), r'<item name="\1" type="id"/>'),
    (re.compile(r'<attr name="android:lStar"\s*/>'), '<attr name="android_lStar"/>'),
    (re.compile(r'<attr format="[^"]*" name="(android:[^"]+)"'), r'<attr name="\1"'),
    (re.compile(r'(<attr name="android:[^"]+")\s+format="[^"]*"'), r'\1'),
    (re.compile(r'="@id/'), '="@+id/'),
]


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            path = os.path.join(target, "tmp.jar")
            with open(path, "wb") as f:
                f.write(z.read(name))
            with zipfile.ZipFile(path) as j:
                for entry in j.namelist():
                    if entry.endswith("/") or entry == "META-INF/MANIFEST.MF":
                        continue
                    j.extract(entry, into)
            os.remove(path)


def stage_resources(aar):
    """Returns (res dir or None, package or None) of one AAR."""
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res:
            return None, package if rtxt.strip() else None
        out = os.path.join(staged, name)
        for n in res:
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                for pattern, repl in REWRITES:
                    text = pattern.sub(repl, text)
                data = text.encode("utf-8")
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
        return os.path.join(out, "res"), package


def newest(paths):
    return max(os.path.getmtime(os.path.join(d, f)) for p in paths for d, _, fs in os.walk(p) for f in fs)


def main():
    main_aars = sorted(glob.glob(os.path.join(target, "aar/main/*.aar")))
    inputs = [os.path.join(base, "src/main/res"), os.path.join(target, "aar"), os.path.join(base, "build")]
    if os.path.exists(ap) and os.path.getmtime(ap) > max(newest(inputs), os.path.getmtime(manifest)):
        return  # up to date: R and the classes stay as they are, so nothing recompiles
    shutil.rmtree(staged, ignore_errors=True)
    main_names = {os.path.basename(a) for a in main_aars}
    res_dirs, packages = [], []
    for aar in main_aars:
        unpack_classes(aar, os.path.join(target, "classes"))
        res, package = stage_resources(aar)
        if res:
            res_dirs.append(res)
        if package and package not in packages:
            packages.append(package)
    for aar in sorted(glob.glob(os.path.join(target, "aar/test/*.aar"))):
        if os.path.basename(aar) not in main_names:
            unpack_classes(aar, os.path.join(target, "test-classes"))

    # core reads R.styleable.ColorStateListItem_android_lStar, so the renamed attr is declared.
    extra = os.path.join(staged, "lstar/res/values")
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, "attrs.xml"), "w") as f:
        f.write('<resources><attr name="android_lStar" format="float"/></resources>\n')
    res_dirs.append(os.path.dirname(extra))

    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--min-sdk-version", "24",
           "--target-sdk-version", "34", "-M", manifest, "-I", framework,
           "-S", os.path.join(base, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["--extra-packages", ":".join(packages), "-J", gen, "-F", ap]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, ap, "com.qualalia.hdvideodownloader"))


if __name__ == "__main__":
    main()
