#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/<scope>/ into
# something javac, aapt and Robolectric can use:
#   * classes.jar (+ libs/*.jar) of compile/runtime AARs -> target/classes
#   * classes.jar of test-only AARs (androidx.test:monitor ...) -> target/test-classes
#   * res/ of every compile/runtime AAR -> aapt overlay (-S ... --auto-add-overlay)
#   * R.java for the app + every library package -> target/generated-sources/aapt
#   * binary resource APK for Robolectric -> target/app-resources.ap_
#   * the npm package nativescript-webview-interface's WebViewInterface.jar -> target/classes
#   * the NativeScript runtime's NativeScriptHashCodeProvider and JavaScriptImplementation, from the
#     npm package @nativescript/android -> target/classes (its Runtime needs the native engine, so
#     stubs/main/com/tns/Runtime.java stands in for that class alone)
# Usage: aar-prepare.sh <project basedir> <project build directory> <nativescript-webview-interface version> <@nativescript/android version>
set -euo pipefail
BASE=$1
T=$2
WVI=$3
NSA=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$T/aar
X=$T/aar-exploded
GEN=$T/generated-sources/aapt
LST=$T/aar-classes.lst
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"
# forget library classes unpacked by the previous run (a version bump must not leave stale classes)
if [ -f "$LST" ]; then
  (cd "$T" && xargs -d '\n' rm -f -- < "$LST")
  rm -f "$LST"
fi

res_args=()
pkgs=()
for scope in compile runtime provided test; do
  [ -d "$AARS/$scope" ] || continue
  for aar in "$AARS/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$X/$name
    unzip -q -o "$aar" -d "$d"
    if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$out"
      unzip -Z1 "$j" | grep -v '/$' | sed "s#^#$(basename "$out")/#" >> "$LST"
    done
    [ "$scope" = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt v1 rejects aapt2-style <id name="x"/> in values files
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
    # library needs its own R class only if its R.txt lists something
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# fetches an npm package (name, version) into target/npm once and prints the tarball's path
npm_package() {
  local tgz=$T/npm/$(echo "${1#@}" | tr / -)-$2.tgz
  if [ ! -f "$tgz" ]; then
    mkdir -p "$T/npm"
    (cd "$T/npm" && npm pack --silent "$1@$2" >/dev/null)
  fi
  echo "$tgz"
}
# WebViewInterface comes only from the npm registry, inside the package's platforms/android
tar -xzf "$(npm_package nativescript-webview-interface "$WVI")" -C "$X" package/platforms/android/WebViewInterface.jar
unzip -q -o "$X/package/platforms/android/WebViewInterface.jar" 'com/*' -d "$T/classes"
unzip -Z1 "$X/package/platforms/android/WebViewInterface.jar" 'com/*' | grep -v '/$' | sed 's#^#classes/#' >> "$LST"
RUNTIME_AAR=package/framework/app/libs/runtime-libs/nativescript-optimized.aar
tar -xzf "$(npm_package @nativescript/android "$NSA")" -C "$X" "$RUNTIME_AAR"
unzip -q -o "$X/$RUNTIME_AAR" classes.jar -d "$X/nativescript"
tns_types=(com/tns/NativeScriptHashCodeProvider.class com/tns/JavaScriptImplementation.class)
unzip -q -o "$X/nativescript/classes.jar" "${tns_types[@]}" -d "$T/classes"
printf 'classes/%s\n' "${tns_types[@]}" >> "$LST"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/app-resources.ap_"

# the copies are consumed; drop them so a dependency change never leaves a stale AAR behind
rm -rf "$AARS"
[ -n "${AAR_PREPARE_VERBOSE:-}" ] && echo "aar-prepare: $(ls "$X" | wc -l) AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for app + $(printf "%s\n" "${pkgs[@]}" | sort -u | wc -l) library packages"
true
