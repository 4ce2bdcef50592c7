#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks each AAR's classes onto the class path
# (test-only AARs onto the test class path) and compiles the app's and the AARs' resources with
# Debian's aapt into R classes and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
packages=com.event.idigitie.eventapp
res=()
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && dest=$t/classes
    dir=$t/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$dest" = "$t/classes" ] || continue
    packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    # the androidx resources clash with the support library's; their R classes still come below
    [ -d "$dir/res" ] && [[ $name != androidx.* ]] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.idigi03.invitationapp
PROPS
