#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar: their classes go beside the
# app's (test libraries' beside the tests'), their res through Debian's aapt with the app's, which
# writes the R classes and the resource package that Robolectric reads.
set -euo pipefail
target=$1; cd "$(dirname "$0")"
rm -rf "$target/aar/x" "$target/generated-sources/r"
mkdir -p "$target/aar/x" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
res=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/x/$name"
  unzip -qo "$aar" -d "$dir"
  classes="$target/classes"; [[ $name == androidx.* ]] && classes="$target/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.v7.cardview:android.support.mediacompat:android.support.transition
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=telmenix.cornoraroundcorners
PROPS
