#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: $1 basedir, $2 the source root that kotlinc and javac compile.
# Lays out src/main/java less the files named in src/build/excluded.txt (hard links), plus stubs/java and
# stubs/server/java.
# excluded.txt: one line a file, "path reason..." (path relative to src/main/java); '#' starts a comment.
set -euo pipefail
BASE=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASE/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort \
  | awk 'NR==FNR { if ($1 !~ /^#/ && NF) ex[$1]=1; next } !($0 in ex)' "$BASE/src/build/excluded.txt" - \
  | xargs -r cp -l --parents -t "$OUT" 2>/dev/null || { echo "sources.sh: hard links failed, copying"; \
    find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort \
    | awk 'NR==FNR { if ($1 !~ /^#/ && NF) ex[$1]=1; next } !($0 in ex)' "$BASE/src/build/excluded.txt" - \
    | xargs -r cp --parents -t "$OUT"; }
# stand-ins for outside code (stubs/java) and the stand-in servers (stubs/server/java)
for d in "$BASE/stubs/java" "$BASE/stubs/server/java"; do
  [ -d "$d" ] && (cd "$d" && find . -type f \( -name '*.java' -o -name '*.kt' \) | xargs -r cp -l --parents -t "$OUT" 2>/dev/null \
    || find . -type f \( -name '*.java' -o -name '*.kt' \) | xargs -r cp --parents -t "$OUT")
done
echo "sources.sh: $(find "$OUT" -type f | wc -l) source files"
