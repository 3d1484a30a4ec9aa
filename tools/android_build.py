#!/usr/bin/env python3
"""Build step for the Android parts that Maven has no plug-in for (called by pom.xml, generate-sources).

usage: android_build.py BASEDIR TARGETDIR

1. Unpacks each AAR that maven-dependency-plugin copied to TARGET/aars (and TARGET/test-aars):
   classes.jar and libs/*.jar go into TARGET/classes (TARGET/test-classes for test AARs).
2. Copies each AAR's res, rewritten where Debian's aapt 1 (API 29) rejects newer resources.
3. Links src/main/res with them (aapt package): TARGET/resources.ap_, TARGET/generated-sources/r/.../R.java,
   TARGET/rtxt/R.txt.
4. Writes one R class per library package, from that AAR's R.txt names with the values of the final R.txt.
"""
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.zaltador.cokeon"
# Their classes stay; their resources repeat androidx's and are left out of linking.
UNLINKED_GROUPS = ("com.android.support.", "android.arch.")


def unpack(aar, dest):
    stamp = os.path.join(dest, ".stamp")
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    open(stamp, "w").close()


def extract_jar(jar, classes_dir, names):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            name = info.filename
            if name.endswith("/"):
                continue
            names.add(name)
            upper = name.upper()
            if upper.startswith("META-INF/") and (upper.endswith((".SF", ".RSA", ".DSA", ".EC"))
                                                   or upper == "META-INF/MANIFEST.MF"):
                continue
            out = os.path.join(classes_dir, name)
            if os.path.exists(out) and os.path.getsize(out) == info.file_size:
                continue
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(info) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)


def classes_of(unpacked, classes_dir, names):
    jars = [os.path.join(unpacked, "classes.jar")] + sorted(glob.glob(os.path.join(unpacked, "libs", "*.jar")))
    for jar in jars:
        if os.path.exists(jar):
            extract_jar(jar, classes_dir, names)


def prune(classes_dir, keep):
    """Removes what an earlier compile left in classes_dir (the compilers write there beside the libraries'
    classes), so that a file taken out of the build leaves no class behind."""
    for dirpath, dirnames, filenames in os.walk(classes_dir):
        for f in filenames:
            rel = os.path.relpath(os.path.join(dirpath, f), classes_dir).replace(os.sep, "/")
            if rel not in keep:
                os.remove(os.path.join(dirpath, f))


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    names = set()
    for m in re.finditer(r"spec resource 0x[0-9a-f]+ android:attr/(\w+): flags=0x([0-9a-f]+)", out):
        if int(m.group(2), 16) & 0x40000000:
            names.add(m.group(1))
    return names


def api_level(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def rewrite_res(src_res, dest_res, known_attrs):
    """Copies one AAR's res folder, rewritten for aapt 1."""
    files = {}
    for folder in sorted(os.listdir(src_res)):
        if api_level(folder) >= 30:
            continue
        for f in sorted(os.listdir(os.path.join(src_res, folder))):
            files[(folder, f)] = os.path.join(src_res, folder, f)
    macros = {}
    texts = {}
    for (folder, f), path in files.items():
        if not f.endswith(".xml"):
            continue
        text = open(path, encoding="utf-8").read()
        if folder.startswith("values"):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[m.group(1)] = m.group(2).strip()
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        texts[(folder, f)] = text

    def unknown(attr):
        return attr not in known_attrs

    declared_ids = set()
    referenced_ids = set()
    fractions = set()
    for key, text in list(texts.items()):
        folder, f = key
        for _ in range(5):  # macros may name other macros
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        if folder.startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

            # declare-styleable: android attrs unknown to API 29 go; formats on android attrs go.
            def fix_styleable_attr(m):
                name = m.group(1)
                if unknown(name):
                    return ""
                return '<attr name="android:%s"/>' % name
            text = re.sub(r'<attr [^>]*?name="android:(\w+)"[^>]*?/>', fix_styleable_attr, text)
            text = re.sub(r'<attr [^>]*?name="android:(\w+)"[^>]*?>\s*</attr>', fix_styleable_attr, text)
            # style items for android attrs unknown to API 29 go.
            text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                          lambda m: "" if unknown(m.group(1)) else m.group(0), text)
            # a percentage is no dimension to aapt 1
            fractions.update(re.findall(r'<dimen name="([^"]+)">\s*[-\d.]+%\s*</dimen>', text))
            text = re.sub(r'<dimen name="([^"]+)">\s*([-\d.]+%)\s*</dimen>',
                          r'<item name="\1" type="fraction">\2</item>', text)
            declared_ids.update(re.findall(r'<item type="id" name="([^"]+)"', text))
            declared_ids.update(re.findall(r'<item name="([^"]+)" type="id"', text))
        else:
            text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if unknown(m.group(1)) else m.group(0), text)
        referenced_ids.update(re.findall(r'"@id/([\w.]+)"', text))
        referenced_ids.update(re.findall(r'>@id/([\w.]+)<', text))
        texts[key] = text

    for key, text in texts.items():
        texts[key] = re.sub(r"@dimen/([\w.]+)", lambda m: "@fraction/" + m.group(1)
                            if m.group(1) in fractions else m.group(0), text)
    shutil.rmtree(dest_res, ignore_errors=True)
    for (folder, f), path in files.items():
        os.makedirs(os.path.join(dest_res, folder), exist_ok=True)
        out = os.path.join(dest_res, folder, f)
        if (folder, f) in texts:
            with open(out, "w", encoding="utf-8") as w:
                w.write(texts[(folder, f)])
        else:
            shutil.copyfile(path, out)
    forward = sorted(referenced_ids - declared_ids)
    if forward:
        os.makedirs(os.path.join(dest_res, "values"), exist_ok=True)
        with open(os.path.join(dest_res, "values", "zz_forward_ids.xml"), "w") as w:
            w.write("<resources>\n")
            for i in forward:
                w.write('  <item type="id" name="%s"/>\n' % i)
            w.write("</resources>\n")


def parse_rtxt(path):
    """{(type, name): (kind, value)} of an R.txt."""
    entries = {}
    if not os.path.exists(path):
        return entries
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) < 4:
            continue
        kind, typ, name, value = parts
        entries[(typ, name)] = (kind, value)
    return entries


def package_of(unpacked):
    manifest = os.path.join(unpacked, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        return None
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def write_r_class(package, names, final, r_dir):
    types = {}
    for (typ, name), (kind, value) in names.items():
        types.setdefault(typ, []).append((name, kind, value))
    lines = ["/* Written by tools/android_build.py from the library's R.txt and the app's final R.txt. */",
             "package %s;" % package, "", "public final class R {"]
    for typ in sorted(types):
        lines.append("  public static final class %s {" % typ)
        for name, kind, value in sorted(types[typ]):
            got = final.get((typ, name))
            if got is None and typ == "styleable" and "_android_" in name:
                # an android attr unknown to API 29 was dropped from its styleable: point at its app twin
                got = final.get((typ, name.replace("_android_", "_")))
            if kind == "int[]":
                val = got[1] if got and got[0] == "int[]" else "{ }"
                lines.append("    public static final int[] %s = %s;" % (name, val))
            else:
                val = got[1] if got and got[0] == "int" else ("0" if typ == "styleable" else "0")
                lines.append("    public static final int %s = %s;" % (name, val))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(r_dir, *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as w:
        w.write("\n".join(lines) + "\n")


def digest(paths):
    h = hashlib.sha256()
    for root in paths:
        if os.path.isfile(root):
            st = os.stat(root)
            h.update(("%s %d %d\n" % (root, st.st_size, st.st_mtime_ns)).encode())
            continue
        for dirpath, dirnames, filenames in os.walk(root):
            dirnames.sort()
            for f in sorted(filenames):
                p = os.path.join(dirpath, f)
                st = os.stat(p)
                h.update(("%s %d %d\n" % (p, st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def main():
    base, target = sys.argv[1], sys.argv[2]
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    unpacked_root = os.path.join(target, "aar-unpacked")
    res_root = os.path.join(target, "aar-res")
    r_dir = os.path.join(target, "generated-sources", "r")
    rtxt_dir = os.path.join(target, "rtxt")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)

    libs = []
    names = {"main": set(), "test": set()}
    for kind, folder in (("main", "aars"), ("test", "test-aars")):
        for aar in sorted(glob.glob(os.path.join(target, folder, "*.aar"))):
            name = os.path.basename(aar)[:-4]
            if kind == "test" and os.path.exists(os.path.join(target, "aars", name + ".aar")):
                continue  # a main AAR: its classes are in target/classes already
            dest = os.path.join(unpacked_root, name)
            unpack(aar, dest)
            classes_of(dest, classes if kind == "main" else test_classes, names[kind])
            if kind == "main":
                libs.append((name, dest))

    prune(classes, names["main"])
    prune(test_classes, names["test"])
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(base, "src", "main", "res")
    assets = os.path.join(base, "src", "main", "assets")
    ap = os.path.join(target, "resources.ap_")
    stamp = os.path.join(target, "resources.digest")
    inputs = [app_res, manifest, os.path.join(base, "tools")] + [d for _, d in libs]
    if os.path.isdir(assets):
        inputs.append(assets)
    now = digest(inputs)
    if os.path.exists(ap) and os.path.exists(stamp) and open(stamp).read() == now \
            and os.path.isdir(r_dir):
        return

    known = framework_attrs()
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-crunch", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-F", ap, "-J", r_dir, "--output-text-symbols", rtxt_dir,
           "-S", app_res]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    lib_packages = []
    for name, dest in libs:
        pkg = package_of(dest)
        res = os.path.join(dest, "res")
        linked = not name.startswith(UNLINKED_GROUPS)
        if linked and os.path.isdir(res) and os.listdir(res):
            out = os.path.join(res_root, name)
            rewrite_res(res, out, known)
            cmd += ["-S", out]
        if pkg and pkg != APP_PACKAGE:
            lib_packages.append((pkg, os.path.join(dest, "R.txt")))
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir, exist_ok=True)
    os.makedirs(rtxt_dir, exist_ok=True)
    subprocess.run(cmd, check=True)

    final = parse_rtxt(os.path.join(rtxt_dir, "R.txt"))
    per_package = {}
    for pkg, rtxt in lib_packages:
        per_package.setdefault(pkg, {}).update(parse_rtxt(rtxt))
    for pkg, names in per_package.items():
        if names:
            write_r_class(pkg, names, final, r_dir)
    with open(stamp, "w") as w:
        w.write(now)


if __name__ == "__main__":
    main()
