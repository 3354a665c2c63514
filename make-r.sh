#!/usr/bin/env bash
# Called by the pom from target/: makes R (into $1) and the resource package resources.ap_ with
# Debian's aapt, from the app's resources and those of every unpacked AAR, and writes the
# test_config.properties that tells Robolectric where they are.
set -e
gen=$1 basedir=$2 frameworkRes=$3
mkdir -p "$gen" ids/values
# aapt 1 rejects the AARs' forward @id/ references unless those ids are declared.
{
  echo '<resources>'
  cat aars/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}' | sort -u | sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'
} > ids/values/ids.xml
res='' pkgs=''
for d in aars/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S "$basedir/src/main/res" $res -S ids \
  -A "$basedir/src/main/assets" -I "$frameworkRes" -J "$gen" -F resources.ap_ --extra-packages "${pkgs#:}"
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renviro\n' \
  "$PWD/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
