#!/usr/bin/env bash
# Baut die Android-Teile, die Maven allein nicht kann (von pom.xml in generate-sources gestartet):
# entpackt die AARs (Klassen nach target/classes, Ressourcen nach target/aar), holt html5-qrcode
# aus der npm-Registry in die Assets und erzeugt mit Debians aapt R.java für App und Bibliotheken
# sowie das Ressourcenpaket, das Robolectric über test_config.properties findet.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t="$root/target"
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/assets" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$lib" ] && (cd "$t/classes" && jar xf "$lib")
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # aapt v1 versteht drei Schreibweisen von aapt2 nicht: so umschreiben, wie aapt sie kennt
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
done
rm -f "$t/classes/META-INF/MANIFEST.MF"

# Assets: die eigenen und html5-qrcode.min.js für qr.html
cp -r src/main/assets/. "$t/assets/"
qr_version=2.3.8
if [ ! -f "$t/npm/html5-qrcode-$qr_version.tgz" ]; then
    mkdir -p "$t/npm"
    (cd "$t/npm" && npm pack --silent "html5-qrcode@$qr_version" > /dev/null)
fi
tar xzf "$t/npm/html5-qrcode-$qr_version.tgz" -C "$t/npm"
cp "$t/npm/package/html5-qrcode.min.js" "$t/assets/"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/mybrowser.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/mybrowser.ap_
android_custom_package=de.my.mybrowser
PROPS
