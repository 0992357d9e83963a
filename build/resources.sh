#!/bin/bash
# The build's resource step (run by Maven in generate-sources): Debian's aapt over src/main/res and
# each AAR's res makes R for the app and every library package and the resource APK Robolectric
# loads; each AAR's classes.jar is unpacked onto the class path (test-only AARs onto the test one).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar $T/aar-res $T/generated-sources/r $T/classes $T/test-classes
RES=(-S src/main/res)
PKGS=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  case $n in monitor*|espresso*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ "$out" = $T/classes ] && [ -d "$d/res" ] || continue
  cp -r "$d/res" $T/aar-res/$n
  # three rewrites for this older aapt
  find $T/aar-res/$n -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr) format="[^"]*"[[:space:]]+(name="android:[^"]*")#\1 \2#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
  find $T/aar-res/$n -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  RES+=(-S $T/aar-res/$n)
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
