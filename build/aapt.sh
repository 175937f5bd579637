#!/usr/bin/env bash
# Makes the app's R and the libraries' R classes with Debian's aapt, puts each AAR's classes.jar
# on the class path (unpacked into target/classes) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
res_args=() pkgs=()
for a in target/aar-files/*.aar; do
  d=target/aars/$(basename "$a" .aar)
  [ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
done
for a in target/aar-files/*.aar; do
  d=target/aars/$(basename "$a" .aar)
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
mkdir -p target/generated-sources/r target/classes target/test-classes/com/android/tools
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
for a in target/aar-files/*.aar; do
  d=target/aars/$(basename "$a" .aar)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'
  done
done
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$base/target/resources.ap_"
  [ -d src/main/assets ] && echo "android_merged_assets=$base/src/main/assets"
  echo "android_custom_package=selmevia.alarm"
} > target/test-classes/com/android/tools/test_config.properties
