#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied every
# AAR to target/aars/<groupId>.<artifactId>.aar.
#  1) AAR classes.jar + libs/*.jar -> unzipped into target/classes (compile + test class path)
#  2) aapt v1: app res, stand-in res and every AAR res -> R.java for the app and each library
#     package (target/generated-sources/r) and the resource APK target/app.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res) pkgs=()
for d in stubs/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
for aar in $T/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"
  unzip -qqo "$aar" classes.jar "libs/*" "res/*" AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/app.ap_
