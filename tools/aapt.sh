#!/usr/bin/env bash
# Unpacks each AAR copied by Maven, puts its classes into <build>/classes (so they are on the
# compile and test class paths), and lets Debian's aapt generate R for the app and every library
# package plus the resources apk and test_config.properties that Robolectric loads.
# Usage: tools/aapt.sh <build folder holding aars/> <framework-res.apk>
set -e
out=$1; framework=$2
gen=$out/generated-sources/r
mkdir -p $gen $out/classes $out/unpacked $out/test-classes/com/android/tools
res=(); pkgs=()
for aar in "$out"/aars/*.aar; do
  d=$out/unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out/classes -x 'META-INF/*'; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $out/classes -x 'META-INF/*'; fi; done
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J $gen -F $out/resources.ap_
# The first commit holds its own com/drarevel/tecnostar/Manifest.java; aapt's copy would clash.
rm -f $gen/com/drarevel/tecnostar/Manifest.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.drarevel.tecnostar\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" > $out/test-classes/com/android/tools/test_config.properties
