#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote
# target/aars.txt (the project's AAR files, test scope included, in Maven's resolution order).
#  1. unzips every AAR into target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes,
#     which is on both the compile and the test class path;
#  2. runs aapt over src/main/res + every AAR's res/ to produce the R classes (app package plus every
#     AAR package, same ids) in target/generated-sources/aapt and the binary resources target/resources.ap_
#     that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
GEN=$T/generated-sources/aapt
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "build-aars.sh: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$T/classes" "$GEN"

res_args=(-S src/main/res)
pkgs=()
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
app_pkg=$(manifest_package src/main/AndroidManifest.xml)
IFS=: read -r -a aars < "$T/aars.txt" || true   # file has no trailing newline
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$app_pkg" | sort -u | paste -sd: -)

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)

"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/resources.ap_"
echo "build-aars.sh: ${#aars[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for $app_pkg:$extra"
