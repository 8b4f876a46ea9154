#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go into target/classes, their
# resources join the app's in one aapt run that writes R (target/generated-sources/r) and the
# resource package target/resources.ap_ that Robolectric loads.
set -e
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
cd "$(dirname "$0")/.."
mkdir -p target/classes target/aar target/generated-sources/r
RES=()
PACKAGES=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # this aapt rejects <id name="x"/> inside <resources>
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=#<item type="id" name=#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
    fi
    if { [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; } || [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I "$FRAMEWORK" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$EXTRA"
