#!/usr/bin/env bash
# Build step (generate-sources): fetches Cordova from npm, puts the AARs' classes on the class
# path, makes R with Debian's aapt and writes the test config Robolectric reads.
set -euo pipefail
cordova_version=$1
t=$2

# Cordova's framework (compiled with the app) and its page-side script (an asset).
if [ ! -f "$t/cordova/cordova-android-$cordova_version.tgz" ]; then
  rm -rf "$t/cordova" && mkdir -p "$t/cordova"
  (cd "$t/cordova" && npm pack --silent "cordova-android@$cordova_version" >/dev/null && tar xzf "cordova-android-$cordova_version.tgz")
fi
rm -rf "$t/assets" && mkdir -p "$t/assets/www"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
cp "$t/cordova/package/bin/templates/project/assets/www/cordova.js" "$t/assets/www/"

# AARs: target/aar holds the app's, target/aar-test also the tests' (androidx.test:monitor), whose
# classes go to target/test-aar-classes (on the tests' class path through surefire).
res=() pkgs=()
mkdir -p "$t/classes" "$t/test-aar-classes"
for aar in "$t"/aar-test/*.aar; do
  name=$(basename "$aar" .aar) dir="$t/aar-test/$(basename "$aar" .aar)"
  dest="$t/test-aar-classes"
  [ -f "$t/aar/$name.aar" ] && dest="$t/classes"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$dest" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF)
    touch "$dir/.unpacked"
  fi
  [ "$dest" = "$t/classes" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# The annotation code reads its resources through its own R.
pkgs+=(com.belritra.scandium.annotation)

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belritra.scandium
PROPS
