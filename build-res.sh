#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support-library AARs onto the class path and
# builds R and the resource package with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar/x" && mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for kind in main test; do
    for aar in "$t/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        d="$t/aar/x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$d"
        dest="$t/classes"; [ "$kind" = test ] && dest="$t/test-classes"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1
        if [ "$kind" = main ] && [ -d "$d/res" ]; then
            res+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$extra"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=mobi.evraren.garsavex
EOF
