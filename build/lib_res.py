"""Makes the AARs' res/ folders (written for aapt2) readable by Debian's aapt (aapt1).

Usage: python3 build/lib_res.py DIR...  (each DIR is a copy, changed in place)
- <id name="x"/> becomes <item type="id" name="x"/>;
- <macro> values are put where @macro/ names them, and the macros dropped;
- attributes that the API 29 framework-res lacks are dropped (android:lStar and the like);
- an attr named twice in one declare-styleable is kept once, and android: attrs get no format;
- @id/ references become @+id/ (aapt1 wants an id declared before it is named);
- fraction dimens are written as items;
- folders for API 30 and later are dropped.
"""
import os
import re
import shutil
import sys

NEWER_ANDROID_ATTRS = ['lStar']

for d in sys.argv[1:]:
    for sub in os.listdir(d):
        m = re.search(r'-v(\d+)$', sub)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(d, sub))

files = [os.path.join(r, f) for d in sys.argv[1:] for r, _, fs in os.walk(d) for f in fs if f.endswith('.xml')]
texts = {f: open(f, encoding='utf-8').read() for f in files}

macros = {}
for text in texts.values():
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()


def dedupe_styleable(match):
    seen = set()
    out = []
    for line in match.group(0).split('\n'):
        m = re.search(r'<attr name="([^"]+)"', line)
        if m and m.group(1) in seen and line.rstrip().endswith('/>'):
            continue
        if m:
            seen.add(m.group(1))
        out.append(line)
    return '\n'.join(out)


for f, text in texts.items():
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    for attr in NEWER_ANDROID_ATTRS:
        new = re.sub(r'\s*<attr name="android:%s"\s*/>' % attr, '', new)
        new = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % attr, '', new)
        new = re.sub(r'\s+android:%s="[^"]*"' % attr, '', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = new.replace('"@id/', '"@+id/')
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    new = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe_styleable, new, flags=re.S)
    if new != text:
        with open(f, 'w', encoding='utf-8') as out:
            out.write(new)
