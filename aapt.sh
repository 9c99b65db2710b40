#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, and makes
# R and the resource file that Robolectric loads with Debian's aapt.
set -e
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar)
  unzip -q -o $a -d $d
  if [ -f $d/classes.jar ]; then unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*'; fi
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tellavel.tools.mp4cutter
EOF
