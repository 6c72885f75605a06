#!/usr/bin/env bash
# Android glue for a Maven build (called by exec-maven-plugin at generate-sources).
#  1. installs aapt / android-framework-res / unzip with apt-get if missing (root only)
#  2. unpacks every aar that maven-dependency-plugin copied to target/aar-files (main)
#     and target/test-aar-files (test-only) into target/aars/<name>/, and extracts their
#     classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#  3. runs aapt: R.java for the app package and every aar package with resources,
#     resource apk target/resources.apk, and Robolectric's test_config.properties
# usage: aapt-gen.sh <project basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  if [ "$(id -u)" = 0 ]; then
    echo "[aapt-gen] apt-get install aapt android-framework-res unzip" >&2
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "[aapt-gen] missing: sudo apt-get install -y aapt android-framework-res unzip" >&2; exit 1
  fi
fi

unpack() { # <dir with *.aar> <classes output dir>
  local src=$1 cls=$2 f name d
  [ -d "$src" ] || return 0
  mkdir -p "$cls"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar); d="$OUT/aars/$name"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      # aapt v1 does not know aapt2's <id name="x"/> shorthand (e.g. lifecycle-runtime 2.6.x);
      # framework-res of API 29 has no android:lStar (API 31; androidx.core >= 1.6): drop it
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E '/<attr name="android:lStar"\/>/d' {} +
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        # aapt v1 refuses a unitless <dimen> (braze-ui): give it as a float dimen item
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<dimen name="([^"]*)">([0-9.]+)</dimen>#<item name="\1" type="dimen" format="float">\2</item>#g' {} +
      fi
      touch "$d/.done"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$cls" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null; fi
    done
  done
}
unpack "$OUT/aar-files" "$OUT/classes"
unpack "$OUT/test-aar-files" "$OUT/test-classes"

MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
GEN="$OUT/generated-sources/r"
TESTRES="$OUT/generated-test-resources/robolectric"
rm -rf "$GEN"; mkdir -p "$GEN" "$TESTRES/com/android/tools"
S_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for f in "$OUT"/aar-files/*.aar; do       # only main (not test-only) aars take part in resources
  [ -e "$f" ] || continue
  d="$OUT/aars/$(basename "$f" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  S_ARGS+=(-S "$d/res"); PKGS+=("$pkg")
done
EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${S_ARGS[@]}" "${EXTRA[@]}" \
  -J "$GEN" -F "$OUT/resources.apk"
cat > "$TESTRES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.apk
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
PROPS
echo "[aapt-gen] R.java for $APP_PKG ${PKGS[*]:-}" >&2
