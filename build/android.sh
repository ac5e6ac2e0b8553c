#!/usr/bin/env bash
# Android build step, run by the pom in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes into target/classes, jetifies the sticky-headers AAR, runs aapt over the
# app's and the libraries' resources (R for the app and every library package) and writes Robolectric's
# test_config.properties.  Usage: build/android.sh <plugin classpath>
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
APP=uz.radaraniqlovchi.azizbek
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
stamp=$T/aar/.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets build "$T/aars" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  case $name in
    library-*) java -cp "$1" build/Jetify.java "$aar" "$T/aar/$name-jetified.aar"; aar=$T/aar/$name-jetified.aar ;;
  esac
  rm -rf "$T/aar/$name"; unzip -q -o "$aar" -d "$T/aar/$name"
  for jar in "$T/aar/$name"/classes.jar "$T/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$T/aar/$name/res" ]; then
    find "$T/aar/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
res=() packages=()
for dir in "$T"/aar/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != com.norbetra.antiradar ] && packages+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
PROPS
touch "$stamp"
