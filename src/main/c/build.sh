#!/usr/bin/env bash
# Builds the native libraries for this machine (arm64 or x86_64) into the directory $1:
#   libApkPatchLibrary.so  (src/main/c, bspatch for com.valrovan.sdk.so.PatchUtil)
#   libFixMapper.so        (stubs/native, stand-in for com.valrovan.sdk.so.FixMapper)
# Usage: src/main/c/build.sh OUT_DIR     Needs the Debian packages gcc and libbz2-dev, and a JDK.
set -euo pipefail
out=${1:?usage: build.sh OUT_DIR}
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
root=$(cd "$here/../../.." && pwd)
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
cc=(gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
"${cc[@]}" -o "$out/libApkPatchLibrary.so" "$here/ApkPatchLibrary.c" -lbz2
"${cc[@]}" -o "$out/libFixMapper.so" "$root/stubs/native/FixMapper.c"
