#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar (classes into target/classes, res for aapt),
# then lets aapt make the R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=target
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r $out/aar
res=(-S src/main/res)
pkgs=com.evmeto.douyulivesdk:com.netease.ccrecordlivesdk
for aar in $out/aar/*.aar $out/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  dir=$out/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  classes=$out/classes
  [[ "$aar" == $out/aar-test/* ]] && classes=$out/test-classes
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $classes -x 'META-INF/*' 2>/dev/null
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # beside androidx the old support libraries' resources clash with androidx's same resources (same
    # attributes, other formats): theirs are left out and their R classes are made from androidx's
    [[ "$(basename "$aar")" == com.android.support.* && -e $out/aar/androidx.core.core.aar ]] || res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs=$pkgs:$pkg
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "$pkgs" -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/resources.ap_
android_custom_package=com.netease.sdk.demo
EOT
