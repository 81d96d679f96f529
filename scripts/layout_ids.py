#!/usr/bin/env python3
"""Lists R.id names the app code looks up that the layouts it inflates lack (run from the checkout).

Heuristic: per class (layouts it inflates, binds or is built with, of its superclasses and of
the classes it builds), then per method; views made in code or looked up null-safely show as misses too."""
import re, os, sys, glob
root = sys.argv[1] if len(sys.argv) > 1 else '.'
lay = {}
for p in glob.glob(root + '/src/main/res/layout*/*.xml'):
    t = open(p, encoding='utf-8').read(); n = os.path.basename(p)[:-4]
    e = lay.setdefault(n, [set(), set()])
    e[0] |= set(re.findall(r'android:id="@\+?id/(\w+)"', t))
    e[1] |= set(re.findall(r'<include[^>]*?layout="@layout/(\w+)"', t, re.S))
def ids(n, seen=()):
    if n not in lay or n in seen: return set()
    s = set(lay[n][0])
    for i in lay[n][1]: s |= ids(i, seen + (n,))
    return s
def camel(n): return ''.join(w.capitalize() for w in n.split('_')) + 'Binding'
bind = {camel(n): n for n in lay}
classes, local = {}, {}  # name -> [own text, file, line, extends]; (file, name) -> own layouts
for dp, _, fs in os.walk(root + '/src/main/java'):
    for f in fs:
        if not f.endswith('.java'): continue
        t = open(os.path.join(dp, f), encoding='utf-8').read()
        st, bl = [], {}
        for m in re.finditer(r'[{}]', t):
            if m.group() == '{': st.append(m.start())
            elif st: bl[st.pop()] = m.end()
        decl = []
        for m in re.finditer(r'\b(?:class|interface|enum)\s+(\w+)([^{;]*)\{', t):
            s = m.end() - 1; ext = re.search(r'extends\s+([\w.]+)', m.group(2))
            decl.append((m.group(1), s, bl.get(s, len(t)), ext and ext.group(1).split('.')[-1]))
        for n, s, e, ext in decl:
            own = t[s:e]
            for n2, s2, e2, _ in sorted(decl, key=lambda d: -d[1]):
                if s < s2 and e2 <= e: own = own[:s2 - s] + own[e2 - s:]
            classes[n] = [own, f, t.count('\n', 0, s) + 1, ext]
            local[(f, n)] = set(re.findall(r'R\.layout\.(\w+)', own)) & set(lay)
alltext = {n: c[0] for n, c in classes.items()}
L = {}
for n, (own, f, ln, ext) in classes.items():
    s = set(re.findall(r'R\.layout\.(\w+)', own)) & set(lay)
    s |= {bind[b] for b in re.findall(r'\b(\w+Binding)\b', own) if b in bind}
    L[n] = s
for n, own in alltext.items():  # statement rule: R.layout.X ... new C(
    for stmt in re.split(r';', own):
        ls = set(re.findall(r'R\.layout\.(\w+)', stmt)) & set(lay)
        for c in re.findall(r'new\s+(?:\w+\.)*(\w+)\s*[(<]', stmt):
            if c in L: L[c] |= ls
for n in L:
    if not L[n]:
        for m, own in alltext.items():
            if re.search(r'new\s+(?:\w+\.)*' + n + r'\s*[(<]', own): L[n] |= L[m]
base = {n: set(v) for n, v in L.items()}
for n, own in alltext.items():
    for c in re.findall(r'new\s+(?:\w+\.)*(\w+)\s*[(<]', own):
        if c in base: L[n] |= base[c]
for n, (own, f, ln, ext) in classes.items():
    e, seen = ext, set()
    while e in classes and e not in seen:
        seen.add(e); L[n] |= L[e]; e = classes[e][3]
for n, (own, f, ln, ext) in sorted(classes.items(), key=lambda x: x[1][1]):
    if not L[n]: continue
    have = set().union(*(ids(l) for l in L[n]))
    own2 = re.sub(r'(==|case)\s*(\w+\.)*R\.id\.\w+', '', own)
    miss = sorted(set(re.findall(r'R\.id\.(\w+)', own2)) - have)
    if miss: print(f, ln, n, sorted(L[n]), miss)

# Per method: the ids looked up in the method that inflates a layout (finer where a class has many).
def blocks(t):
    st, out = [], []
    for m in re.finditer(r'[{}]', t):
        if m.group() == '{': st.append(m.start())
        elif st: out.append((st.pop(), m.end()))
    return out
for dp, _, fs in os.walk(root + '/src/main/java'):
    for f in fs:
        if not f.endswith('.java'): continue
        t = open(os.path.join(dp, f), encoding='utf-8').read()
        bl = [b for b in blocks(t) if re.search(r'\)\s*(throws [\w., ]+)?\s*$', t[max(0,b[0]-200):b[0]])]
        done = set()
        for m in re.finditer(r'R\.layout\.(\w+)', t):
            if m.group(1) not in lay: continue
            enc = [b for b in bl if b[0] < m.start() < b[1]]
            if not enc: continue
            b = max(enc, key=lambda b: b[0])
            if b in done: continue
            done.add(b)
            body = t[b[0]:b[1]]
            L = sorted(set(re.findall(r'R\.layout\.(\w+)', body)) & set(lay))
            have = set().union(*(ids(l) for l in L))
            miss = sorted(set(re.findall(r'R\.id\.(\w+)', body)) - have)
            if miss: print(f, t.count('\n', 0, b[0]) + 1, L, miss)

# Child-click ids registered on an adapter: looked up in the rows of that adapter's own layout.
for n, (own, f, ln, ext) in sorted(classes.items(), key=lambda x: x[1][1]):
    for m in re.finditer(r'(\w+)\.addChildClickViewIds\(([^;]*)\)', own):
        c = re.search(r'\b' + m.group(1) + r'\s*=\s*new\s+(?:\w+\.)*(\w+)', own)
        if not (c and local.get((f, c.group(1)))): continue
        have = set().union(*(ids(l) for l in local[(f, c.group(1))]))
        miss = sorted(set(re.findall(r'R\.id\.(\w+)', m.group(2))) - have)
        if miss: print(f, own.count('\n', 0, m.start()) + ln, c.group(1), sorted(local[(f, c.group(1))]), miss)
