#!/bin/sh
# Run by Maven: unpacks the AARs' classes; aapt makes R for the app and each library, and the
# resources that Robolectric loads.
set -eu
T=$(pwd)/target
RES="" PKGS=""
for scope in compile test; do
  out=$T/aar/test-classes; [ $scope = test ] || out=$T/classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    (cd "$out" && jar xf "$d/classes.jar" && rm -f META-INF/MANIFEST.MF)
    [ $scope = compile ] || continue
    [ ! -d "$d/res" ] || RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  done
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
