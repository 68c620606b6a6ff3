#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR of the build to target/aar/. It
#  1. unpacks each AAR and puts its classes.jar + libs/*.jar contents into target/classes,
#  2. links src/main/res + every AAR's res/ (and assets/) with aapt v1 into target/resources.ap_,
#     writing R.java for the app package and for every library package into
#     target/generated-sources/r,
#  3. tells Robolectric (binary resources) where the APK and manifest are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
shopt -s nullglob
res=() assets=() pkgs=() values=() first=() last=()
# androidx AARs go last = lowest resource priority, so the support library's same-named
# resources win (e.g. the abc_* layouts that name android.support.v7.* classes)
for aar in $T/aar/*.aar; do
  case $aar in */androidx.*) last+=("$aar") ;; *) first+=("$aar") ;; esac
done
for aar in "${first[@]}" "${last[@]}"; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); values+=("$d"/res/values/*.xml); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Make AAR values digestible for aapt v1: <id name=".."/> -> <item type="id">; an enum/flag
# <attr> defined by two libraries: keep the first definition, turn later ones into references.
if [ ${#values[@]} -gt 0 ]; then
  perl -0 -i -pe 's{<id name="(\w+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\s[^>]*?name="(\w+)"[^>]*(?<!/)>(?:\s|<!--.*?-->|<(?:enum|flag)\s[^>]*/>)*</attr>}{$seen{$1}++ ? "<attr name=\"$1\"/>" : $&}gse' \
    "${values[@]}"
fi
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
# read by org.robolectric.RobolectricTestRunner
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.minovan.android.eculaw
EOP
