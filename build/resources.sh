#!/bin/sh
# Builds R and the resource table with Debian's aapt (no Android SDK here); run by pom.xml at generate-sources.
set -e
cd "$(dirname "$0")/.."
T=target
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && jar xf ../../aars/$n.aar)
done
# Android 10's aapt reads no <id name=".."/> tags (lifecycle, savedstate): write them as items.
grep -rl '<id name=' $T/aar/*/res/values 2>/dev/null | xargs -r sed -i 's/<id name=/<item type="id" name=/'
RES=""; PKGS=""
for d in $T/aar/*; do
  case $(basename $d) in me.dm7.barcodescanner.*) continue;; esac
  [ -d $d/res ] || continue
  RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $T/generated-sources/r $T/classes src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES -A src/main/assets \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PKGS#:}
for d in $T/aar/*; do
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../../$d/classes.jar)
done
rm -rf $T/classes/META-INF
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ixbenor\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > $T/test-classes/com/android/tools/test_config.properties
