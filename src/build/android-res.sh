#!/bin/sh
# Runs in ${basedir} (exec-maven-plugin), after dependency:copy-dependencies put every AAR in $1/aar.
# 1. unpacks each AAR; its classes.jar goes into target/classes (= on the compile and test class path)
# 2. aapt compiles the library's manifest + res/ and every AAR's res/ into $1/resources.ap_
#    and writes R.java for the library package and for each AAR package that has resources.
set -eu
T=$1
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r"
S= PKGS=
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  (cd "$T/classes" && jar xf "$d/classes.jar")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
