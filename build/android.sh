#!/bin/bash
# Build step run by the pom in generate-sources: puts the AAR classes on the class path,
# makes R.java and target/resources.ap_ with Debian's aapt, writes Robolectric's test_config.
set -euo pipefail
R_DIR=$1
T=target
mkdir -p $T/aar $T/classes $T/test-libs "$R_DIR" $T/test-classes/com/android/tools
res=() pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    case $n in design-*) res=(-S "$d/res" "${res[@]}") ;; appcompat-v7-*) res+=(-S "$d/res") ;; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# libraries that are not design or appcompat-v7 come after those two
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  case $n in design-*|appcompat-v7-*) ;; *) if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi ;; esac
done
# AARs only the tests use (androidx.test of Robolectric)
for a in $T/test-aars/*.aar; do
  n=$(basename "$a"); if [ -f "$T/aars/$n" ]; then continue; fi
  unzip -q -o -p "$a" classes.jar > $T/test-libs.jar && unzip -q -o $T/test-libs.jar -d $T/test-libs
  rm -f $T/test-libs.jar
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" "${assets[@]}" -J "$R_DIR" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=nirl.at.inspection
P
