#!/usr/bin/env bash
# Called by the pom (generate-sources): lays out the sources to compile, unpacks the AARs
# and links the resources with Debian's aapt into R classes and target/resources.ap_.
# Arguments: the build folder, then the files under src/main/java that the build skips.
set -euo pipefail
cd "$(dirname "$0")"
t=$1
shift
rm -rf $t/src $t/aar $t/res-aar
mkdir -p $t/src $t/aar $t/classes $t/test-classes/com/android/tools
cp -r src/main/java/. $t/src/
[ -d stubs ] && cp -r stubs/. $t/src/
for f in $@; do rm -f "$t/src/$f"; done

packages=()
resdirs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar/$name
  mkdir -p "$d"
  a=$(realpath "$aar") && (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../aar/$name/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && j=$(realpath "$j") && (cd $t/classes && jar xf "$j"); done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"/>#<attr name="android:\1"/>#g' {} +
    resdirs+=(-S "$d/res")
    packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/src -F $t/resources.ap_ \
  --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(realpath $t/resources.ap_)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=kr.co.zenlator.m
EOF
