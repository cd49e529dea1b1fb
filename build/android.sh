#!/bin/bash
# Android build steps that Maven has no plugin for (run by maven-antrun at initialize):
# the AARs' classes into target/classes, aapt2 (resources, R), the native stand-in of eSLSUtil,
# the stand-in backend's hosts file and certificates.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# AARs whose resources the app links in, and the packages their R classes are made for
RES_AARS="core-1.13.1 appcompat-1.3.1 appcompat-resources-1.3.1 tedpermission-3.3.0 lifecycle-viewmodel-2.3.1 savedstate-1.1.0 play-services-basement-18.3.0"
R_PACKAGES=androidx.core:androidx.appcompat:androidx.appcompat.resources:com.gun0912.tedpermission:androidx.lifecycle.viewmodel:androidx.savedstate:com.google.android.gms.common

mkdir -p $T/classes $T/aar-x $T/res $T/gen/r $T/native
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar)
  rm -rf "$T/aar-x/$n" && mkdir -p "$T/aar-x/$n"
  unzip -q -o "$aar" -d "$T/aar-x/$n"
  [ -f "$T/aar-x/$n/classes.jar" ] && unzip -q -o "$T/aar-x/$n/classes.jar" -d $T/classes -x 'META-INF/*'
done

# API 31 attribute that framework-res (API 29) lacks
sed -i '/<attr name="android:lStar"\/>/d' $T/aar-x/core-1.13.1/res/values/values.xml

libs=()
for n in $RES_AARS; do
  aapt2 compile --dir "$T/aar-x/$n/res" -o "$T/res/$n.zip"
  libs+=("$T/res/$n.zip")
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
rm -rf $T/gen/r/*
aapt2 link -o $T/app.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --auto-add-overlay "${libs[@]}" -R $T/res/app.zip \
  --java $T/gen/r --extra-packages $R_PACKAGES --no-version-vectors

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
  stubs/native/eslsutil.c -o $T/native/libeslsutil.so

bash stubs/backend/setup.sh $T/stub
