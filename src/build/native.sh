#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-resources (see pom.xml); also usable by hand:
#   bash src/build/native.sh <basedir> <build dir> <java home>
# Builds each stand-in stubs/native/<name>.c into <build dir>/native/lib<name>.so (tests put that
# folder on java.library.path). A "LIBS:" line in a file's header comment names its libraries.
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd)
OUT=${2:-$BASEDIR/target}/native
JH=${3:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
mkdir -p "$OUT"
for src in "$BASEDIR"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  lib="$OUT/lib$name.so"
  if [ -f "$lib" ] && [ ! "$src" -nt "$lib" ]; then continue; fi
  libs=$(sed -n 's/^ \* LIBS: //p' "$src" | head -1)
  # shellcheck disable=SC2086
  gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o "$lib" "$src" $libs
done
