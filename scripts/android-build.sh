#!/usr/bin/env bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied the AARs to target/aar.
# Unzips each AAR's classes into target/classes (test-scope AARs into target/test-classes), runs
# Debian's aapt to make R for this package and each AAR that has resources, and the resource APK,
# and tells Robolectric where the manifest and that APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=()
packages=()

unpack() { # AAR file, folder for its classes, whether its resources count
    local dir=$t/aar-unpacked/$(basename "$1" .aar)-$(echo "$1" | md5sum | cut -c1-8)
    rm -rf "$dir"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2"; fi
    if [ "$3" = yes ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ "$3" = yes ] && [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in $(cd "$t/aar/main" && find . -name '*.aar' | sort); do
    unpack "$t/aar/main/$aar" "$t/classes" yes
done
for aar in $(cd "$t/aar/test" && find . -name '*.aar' | sort); do
    [ -f "$t/aar/main/$aar" ] || unpack "$t/aar/test/$aar" "$t/test-classes" no
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=nl.zallabex.trynottolaugh
PROPS
