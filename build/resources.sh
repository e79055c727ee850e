#!/usr/bin/env bash
# Build step of generate-sources (pom.xml): unpacks the served aars and the PullToRefresh apklib,
# makes R with Debian's aapt from src/main/res and each library's res/, packs the resources into
# target/park.ap_ for Robolectric, packs the portal stand-in's Android package (stubs/apk/meeting)
# and builds each native stand-in stubs/native/<lib>.c into target/native/lib<lib>.so.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
unzip_to() { python3 -c 'import sys,zipfile; zipfile.ZipFile(sys.argv[1]).extractall(sys.argv[2])' "$1" "$2"; }
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/generated-sources/apklib" "$out/native" "$out/lib"

# the app's R is made in each package that the code imports it from; packages whose R.java
# stands in the first commit are left out
packages=com.belrazo.binder:com.ov.opendoor:com.cjj
res=(-S src/main/res)
for lib in "$out"/aar/*.aar "$out"/aar/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "$lib"); dir="$out/lib/${name%.*}"
  if [ ! -d "$dir" ]; then
    unzip_to "$lib" "$dir"
    [ -f "$dir/classes.jar" ] && unzip_to "$dir/classes.jar" "$out/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip_to "$jar" "$out/classes"; done
    [ -d "$dir/src" ] && cp -r "$dir/src/." "$out/generated-sources/apklib/"
    rm -rf "$out"/classes/META-INF
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
# test-only aars (androidx.test:monitor and its kin): classes onto the test class path
for lib in "$out"/aar-test/*.aar; do
  [ -e "$lib" ] && [ ! -e "$out/aar/$(basename "$lib")" ] || continue
  dir="$out/lib-test/$(basename "${lib%.aar}")"
  [ -d "$dir" ] && continue
  unzip_to "$lib" "$dir"; unzip_to "$dir/classes.jar" "$out/test-classes"
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
stamp="$out/generated-sources/r.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml "${assets[@]:1}" -newer "$stamp" | head -1)" ]; then
  rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/generated-sources/r" \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F "$out/park.ap_"
  touch "$stamp"
fi
# the portal stand-in's Android package (Meeting rooms), which its market serves
apk="$out/classes/com/alritro/stubs/portal/meeting.apk"
if [ ! "$apk" -nt stubs/apk/meeting/AndroidManifest.xml ]; then
  mkdir -p "$(dirname "$apk")"
  aapt package -f -M stubs/apk/meeting/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
fi
# the app's Manifest class stands in the first commit
rm -f "$out/generated-sources/r/com/alritro/park/Manifest.java"

# native stand-ins
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  so="$out/native/lib$(basename "${c%.c}").so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" -o "$so" "$c"
done
