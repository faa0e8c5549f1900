#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars, puts their classes in TARGET/classes and has
# Debian's aapt make R.java (app and libraries) and the resource apk that Robolectric loads.
# Usage: bash aapt.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
target=$1
framework=$2
cd "$target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res_args=()
packages=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" '*.class' -d classes
    fi
    if [ -d "$d/res" ]; then
        res_args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
# aapt v1 refuses a format on an android: attribute inside a declare-styleable.
for v in aar/constraintlayout-*/res/values/values.xml; do
    sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$v"
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r \
    -F resources.ap_
