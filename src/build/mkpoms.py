#!/usr/bin/env python3
"""Dev-time only: writes the pinned dependency list into ../../pom.xml (between <!-- LOCK-BEGIN --> and
<!-- LOCK-END -->) from one combined resolution of roots-main.txt + roots-test.txt (aarlock.py), so main
and test share versions; test-only artifacts get <scope>test</scope>."""
import os, re, subprocess, sys
here = os.path.dirname(os.path.abspath(__file__)); pom = os.path.join(here, '..', '..', 'pom.xml')
rm = open(os.path.join(here, 'roots-main.txt')).read().split()
rt = open(os.path.join(here, 'roots-test.txt')).read().split()
lk = os.path.join(here, 'aarlock.py')
main = subprocess.run([sys.executable, lk] + rm, capture_output=True, text=True, check=True).stdout
both = subprocess.run([sys.executable, lk] + rm + rt, capture_output=True, text=True, check=True).stdout
ga = lambda l: re.search(r'<groupId>(.*?)</groupId><artifactId>(.*?)</artifactId>', l).groups()
main_lines = {ga(l): l for l in main.splitlines() if '<dependency>' in l}
out = []
for l in both.splitlines():
    if '<dependency>' not in l: continue
    k = ga(l)
    l = re.sub(r'<scope>\w+</scope>', '', re.sub(r' <!--.*', '', l))
    if k in main_lines:
        scope = re.search(r'<scope>(\w+)</scope>', main_lines[k])
        if scope: l = l.replace('<exclusions>', '<scope>%s</scope><exclusions>' % scope.group(1))
    elif k[0] == 'org.robolectric': continue   # Robolectric's own graph: the pom names robolectric itself
    else: l = l.replace('<exclusions>', '<scope>test</scope><exclusions>')
    out.append(l)
p = open(pom).read()
head, rest = p.split('<!-- LOCK-BEGIN -->'); _, tail = rest.split('<!-- LOCK-END -->')
open(pom, 'w').write(head + '<!-- LOCK-BEGIN -->\n' + '\n'.join(out) + '\n    <!-- LOCK-END -->' + tail)
print(len(out), 'dependencies')
