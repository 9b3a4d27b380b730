#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars (classes.jar onto the class path, res/ for
# aapt), then has aapt write R for the app and each AAR package, and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")"
out=target/aars/unpacked
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=()
packages=()
for aar in target/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    if [ -f "target/aars/main/$name.aar" ]; then
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    else
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/test-classes
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
# aapt's default ignore list minus "<dir>_*": the first-launch packages live in assets/pkgs/_<language><appId>/.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:!CVS:!thumbs.db:!picasa.ini:!*~' \
    $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
