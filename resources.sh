#!/usr/bin/env bash
# The resource step of the build (Maven's generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes, and compiles the app's and the libraries'
# resources with Debian's aapt into R classes and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
out=$t/aar
gen=$t/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out/ids/res/values" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
    d=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.cardview keeps its own R (src/main/java), numbers included
    if [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        res+=(-S "$d/res")
    fi
done
# ids that a library uses as @id/x before any @+id/x declares them
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$out"/*/res | sort -u | sed 's|@id/\(.*\)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > "$out/ids/res/values/ids.xml"
res+=(-S "$out/ids/res")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --custom-package in.b202.card28 --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$gen" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=in.b202.card28
PROPS
