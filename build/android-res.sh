#!/bin/sh
# Unpacks the AAR dependencies: their classes go to target/classes, their resources are
# compiled with the app's own by aapt into target/resources.ap_ and R classes.
set -e
T=target
rm -rf $T/aar-res $T/generated-sources/r && mkdir -p $T/aar-res $T/generated-sources/r $T/classes
S=""; P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar)
  unzip -qo $a classes.jar -d $T/aar-res/$n.tmp 2>/dev/null && unzip -qo $T/aar-res/$n.tmp/classes.jar -d $T/classes -x 'META-INF/*'
  if unzip -qo $a 'res/*' AndroidManifest.xml -d $T/aar-res/$n.tmp 2>/dev/null && [ -d $T/aar-res/$n.tmp/res ]; then
    python3 build/fixres.py $T/aar-res/$n.tmp/res $T/aar-res/$n
    S="$S -S $T/aar-res/$n"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$n.tmp/AndroidManifest.xml | head -1)"
  fi
  rm -rf $T/aar-res/$n.tmp
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  --custom-package com.fendevan.storeapp --extra-packages "com.fendevan.storeapp.general$P" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
