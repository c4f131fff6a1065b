#!/bin/bash
# Puts each unpacked AAR's classes.jar on the class path (target/classes) and links the app's
# resources with every AAR's through Debian's aapt2: R classes for the app and the libraries, and
# the resources APK that Robolectric reads (com/android/tools/test_config.properties).
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aar="$target/aar"
compiled="$target/res-compiled"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$compiled" "$gen"
mkdir -p "$compiled" "$gen" "$target/classes/com/android/tools"
packages=()
libs=()
# the libraries' resources are overlays: those a library builds on first, appcompat and design last
for file in $(ls "$aar"/*support-*.aar; ls "$aar"/*.aar | grep -v -e support- -e appcompat -e design; \
              ls "$aar"/*appcompat-v7.aar "$aar"/*design.aar); do
  name="$(basename "$file" .aar)"
  dir="$aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$file")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$compiled/$name.zip"
    libs+=(-R "$compiled/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$compiled/app.zip"
extra="$(IFS=:; echo "${packages[*]}")"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --extra-packages "$extra" --java "$gen" -A "$base/src/main/assets" \
  -o "$target/resources.apk" "${libs[@]}" -R "$compiled/app.zip"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.apk
android_custom_package=mo.in.en.diary
PROPS
