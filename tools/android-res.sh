#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs that
# dependency:copy-dependencies put in target/aar-main and target/aar-test, puts their
# classes on the class path (target/classes, or target/test-classes for test-only AARs),
# and makes R.java and the resource apk with Debian's aapt.
set -euo pipefail
T="$1/target"; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
[ -f "$T/fw-attrs.txt" ] || aapt dump resources "$FW" | grep -o 'android:attr/[A-Za-z_]*' | sed 's|android:attr/||' | sort -u > "$T/fw-attrs.txt"
res_args=(); pkgs=()
for aar in "$T"/aar-test/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  if [ -f "$T/aar-main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 reads neither AAPT2's <id name=".."/> nor attrs newer than the framework it links against.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      for attr in $(grep -rhoE '<attr name="android:[A-Za-z_]+"' "$dir/res" | sed 's/.*android://; s/"//' | sort -u); do
        grep -qx "$attr" "$T/fw-attrs.txt" || find "$dir/res" -name '*.xml' -exec sed -i "s/<attr name=\"android:$attr\"\s*\/>/<attr name=\"android_$attr\" format=\"float\"\/>/g; s/android:$attr\b/android_$attr/g" {} +
      done
    fi
  fi
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"//')")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# Nor does it know the foregroundServiceType value specialUse (API 34): its copy of the manifest holds that one as a plain attr.
sed 's/android:foregroundServiceType=/android_foregroundServiceType=/' "$1/src/main/AndroidManifest.xml" > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$T/AndroidManifest.xml" -I "$FW" \
  -S "$1/src/main/res" "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
