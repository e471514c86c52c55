#!/usr/bin/env bash
# Android steps Maven has no plugin for: unpacks the library AARs onto the class path, makes R and the
# resource apk with Debian's aapt, and builds the native library for this machine.
# Usage: build/prepare.sh <target dir> <API base URL>
set -euo pipefail
target=$1
base_url=$2
cd "$(dirname "$0")/.."
aar_dir=$target/aar
mkdir -p "$aar_dir" "$target/classes" "$target/generated-sources/r" "$target/gen-res/values" "$target/native"

extra_packages=()
res_dirs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aar_dir/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not take these aapt 2 forms in library values
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -s "$dir/R.txt" ]; then
    extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
  fi
done

# Library layouts refer to ids before they declare them, which aapt 1 rejects: declare them all first.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$aar_dir"/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$target/gen-res/values/ids.xml"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -S "$target/gen-res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra_packages[*]}")" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -DAPI_BASE_URL="\"$base_url\"" src/main/cpp/native-lib.c -o "$target/native/libnative-lib.so"
