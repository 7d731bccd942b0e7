#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes in target/classes, and runs Debian's aapt over the app's and the libraries' resources,
# which writes the R sources and target/resources.ap_ (the resources package that Robolectric reads).
set -e
cd "$(dirname "$0")"
t=target
res=() pkgs=()
mkdir -p $t/aar $t/classes $t/generated-sources/r
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $t/classes
        done
        # aapt 1 rejects three forms that the libraries' resources use: rewrite them in the unpacked copy
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#"@id/#"@+id/#g' {} +
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.viewmodel.ktx keeps its own R in src/main/java
    if [ -d "$d/res" ] && [ "$p" != androidx.lifecycle.viewmodel.ktx ]; then
        res+=(-S "$d/res")
        pkgs+=("$p")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J $t/generated-sources/r -F $t/resources.ap_
