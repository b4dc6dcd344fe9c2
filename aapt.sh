#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar-files, puts their classes in
# target/classes, and runs aapt over the app's and the AARs' resources: R goes to
# target/generated-sources/r and the resource package to target/resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=""
PKGS=""
for a in $T/aar-files/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    if [ ! -f "$d/AndroidManifest.xml" ] || [ "$a" -nt "$d/AndroidManifest.xml" ]; then
        rm -rf "$d"
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        touch "$d/AndroidManifest.xml"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qn "$j" -d $T/classes
    done
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "${PKGS#:}" -F $T/resources.ap_
