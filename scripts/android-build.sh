#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs' classes onto the class paths and
# makes R for the app and every library package with Debian's aapt, plus the resource
# APK and the config Robolectric reads.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r src/main/assets
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar); local x=$T/aar-x/$name
  rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$1" -d "$x"
  [ -f "$x/classes.jar" ] && { unzip -q -o "$x/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }; done
  return 0
}
res=(-S src/main/res); [ -d stubs/res ] && res+=(-S stubs/res)
pkgs=()
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  x=$T/aar-x/$(basename "$a" .aar)
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
for a in $T/test-aar/*.aar; do
  [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
pkgs+=(com.example.sdkgeneral)   # the sdk's own R, used by its ui classes
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -m -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.exam.myvids
CFG
