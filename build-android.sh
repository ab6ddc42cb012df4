#!/usr/bin/env bash
# Android part of the Maven build (no Android SDK here): unpacks the AARs Maven resolved onto the
# class path, compiles the resources with Debian's aapt into R for the app and every library
# package, and writes the config Robolectric reads.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_list=$(split "$target/aar-main.txt")

res_args=()
packages="com.module"
for aar in $(split "$target/aar-test.txt"); do
    name=$(basename "$aar" .aar)
    dir="$aars/$name"
    dest="$target/test-classes"
    if grep -qxF "$aar" <<< "$main_list"; then dest="$target/classes"; fi
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
        done
        if [ -d "$dir/res/values" ]; then
            # aapt 10 reads neither <id name="x"/> nor a format on an android: attr in a styleable.
            sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g;
                       s#(<attr name="android:[^"]+") format="[^"]*"#\1#g;
                       s#<attr format="[^"]*" (name="android:)#<attr \1#g' "$dir"/res/values/*.xml
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

# aapt 10 predates foregroundServiceType="microphone"; its copy of the manifest goes without it.
sed 's/ android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$config")"
cat > "$config" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evmerel.safehearing
EOF
