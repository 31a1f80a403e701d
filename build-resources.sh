#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks each AAR that the build copied to target/aar,
# puts its classes on the class path (target/classes), then lets Debian's aapt compile the manifest
# and res/ into R and the resource apk that Robolectric loads.
set -euo pipefail
base=$1
framework=$2
mkdir -p classes generated-sources/r test-classes/com/android/tools
for aar in aar/*.aar; do
  name=${aar%.aar}
  rm -rf "$name"; mkdir -p "$name"
  unzip -q -o "$aar" -d "$name"
  if [ -f "$name/classes.jar" ]; then unzip -q -o "$name/classes.jar" -d classes -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay -J generated-sources/r \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S aar/constraintlayout/res \
  --extra-packages androidx.constraintlayout.widget:com.dorleLia.tallking.game \
  -I "$framework" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.unity3d.player\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
