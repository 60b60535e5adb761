#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go into
# target/classes, and one aapt run over the app's and their resources writes R for each package
# and the resource apk that Robolectric reads (see test_config.properties below).
set -e
cd "$(dirname "$0")/target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked classes generated-sources/r classes/com/android/tools
res=()
packages=""
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d classes
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}"
echo "android_resource_apk=$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
