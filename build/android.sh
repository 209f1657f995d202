#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven resolved, puts
# their classes on the class paths, runs aapt once to make R and the resource APK, and writes
# Robolectric's test config.
set -euo pipefail
T=target
AAR_DIR=$T/aar
mkdir -p "$AAR_DIR" $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # $1 = AAR file, $2 = where its classes go; prints the unpacked folder
    local dir="$AAR_DIR/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt v1 does not know AAPT2's <id name="x"/>.
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
}

main_aars=$(tr ':' '\n' < $T/aars-main.txt)
res_args=()
packages=()
for aar in $main_aars; do
    dir=$(unpack "$aar" $T/classes)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" $T/test-classes > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.britevel.rxt.mobileapp
EOF
