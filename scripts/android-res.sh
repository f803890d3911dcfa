#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources (see pom.xml):
#  - the classes of every unpacked AAR (target/aar/*) go into target/classes, where javac and the tests find them;
#  - Debian's aapt compiles src/main/res with the AARs' res into target/resources.ap_ and writes R.java for the
#    app package, the other R packages the code imports and every AAR's package;
#  - Robolectric is told where the manifest, the compiled resources and the assets are (test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
packages="com.selvimex.androidutils:com.selvimex.categoryinformation:com.selvimex.channelconnect:com.selvimex.iot"
packages="$packages:com.selvimex.knowledgecenter:com.selvimex.locator:com.selvimex.pdi:com.selvimex.vocforms:com.selvimex.service"
resdirs=(-S "$base/src/main/res")
for file in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$file" .aar)"
  [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && unzip -qo "$file"); }
done
for aar in "$target"/aar/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.classes-done" ]; then
    (cd "$target/classes" && unzip -qo "$aar/classes.jar")
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar"); done
    touch "$aar/.classes-done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$aar/res" ] && resdirs+=(-S "$aar/res")
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"
# the app's Manifest class (its custom permissions) is a given source file
rm -f "$target/generated-sources/r/com/selvimex/diversitech/Manifest.java"

mkdir -p "$base/src/main/assets"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.selvimex.diversitech
PROPS
