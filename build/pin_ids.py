#!/usr/bin/env python3
"""Build step: copies res/ to OUT and pins every resource it defines to its number in the
committed R.java (values/pinned_public.xml), defining each R.id as an id item
(values/pinned_ids.xml), so aapt gives the numbers the code was compiled with.
Usage: pin_ids.py RES_DIR R_JAVA OUT_DIR"""
import os, re, shutil, sys
from xml.etree import ElementTree

res, rjava, out = sys.argv[1:4]
known = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', open(rjava, encoding='utf-8').read(), re.S):
    if block.group(1) != 'styleable':
        known[block.group(1)] = dict(re.findall(r'int (\w+) = (-?\w+);', block.group(2)))

defined = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'drawable': 'drawable', 'attr': 'attr'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        for node in ElementTree.parse(path).getroot():
            kind_of = node.get('type') if node.tag == 'item' else VALUE_TAGS.get(node.tag)
            if node.tag == 'declare-styleable':
                defined.update(('attr', a.get('name')) for a in node if a.get('format'))
            elif kind_of:
                defined.add((kind_of, node.get('name')))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
publics, unpinned = [], []
for kind, name in sorted(defined):
    value = known.get(kind, {}).get(name.replace('.', '_'))
    if value is None:
        unpinned.append(kind + '/' + name)
    elif kind != 'id':
        publics.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(value, 0)))
for name, value in sorted(known.get('id', {}).items()):
    publics.append('  <public type="id" name="%s" id="0x%08x"/>' % (name, int(value, 0)))
with open(os.path.join(out, 'values', 'pinned_public.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n%s\n</resources>\n' % '\n'.join(publics))
with open(os.path.join(out, 'values', 'pinned_ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n%s\n</resources>\n' % '\n'.join(
        '  <item type="id" name="%s"/>' % n for n in sorted(known.get('id', {})) if ('id', n) not in defined))
if unpinned:
    print('pin_ids: not in R.java, numbered freely: ' + ' '.join(unpinned))
