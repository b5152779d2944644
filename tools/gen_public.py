#!/usr/bin/env python3
"""Pins every resource that ships under src/main/res to the id the first commit's R.java gives it.

Writes res/values/public.xml (read by aapt) and res/values/ids.xml (aapt1 wants each public id
declared in values). Run it after adding or removing a resource: python3 tools/gen_public.py
"""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = os.path.join(root, 'src/main/java/com/quaravel/app/R.java')

ids = {}
kind = None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

shipped = set()
used_ids = set()
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        used_ids.update(re.findall(r'@\+?id/(\w+)', text))
        used_ids.update(re.findall(r'<(?:enum|flag)\s+name="(\w+)"', text))  # aapt makes an id of each
        if kind == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for t, n in re.findall(r'<(string|color|dimen|style|attr|string-array|integer|bool)\s+name="([\w.]+)"', text):
                t = {'string-array': 'array'}.get(t, t)
                shipped.add((t, n.replace('.', '_'), n))
        else:
            n = f.split('.')[0]
            shipped.add((kind, n, n))
shipped.update(('id', n, n) for n in used_ids)

out, missing = [], []
for t, key, name in sorted(shipped):
    if (t, key) in ids:
        out.append('    <public type="%s" name="%s" id="%s" />' % (t, name, ids[(t, key)]))
    elif t != 'id':
        missing.append('%s/%s' % (t, name))
ids_in_r = sorted(n for n in used_ids if ('id', n) in ids)
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/gen_public.py: ids as in R.java. -->\n<resources>\n')
    f.write('\n'.join(out) + '\n</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/gen_public.py. -->\n<resources>\n')
    f.write(''.join('    <item type="id" name="%s" />\n' % n for n in ids_in_r) + '</resources>\n')
if missing:
    print('not in R.java (given new ids by aapt):', ', '.join(missing))
