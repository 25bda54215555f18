#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aar/<scope>/. Unpacks them, puts their classes.jar contents
# on the class path (target/classes; target/test-classes for test-scoped AARs), compiles
# the app's and the AARs' resources with aapt into target/resources.ap_ + R.java files,
# and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
res= pkgs=
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
for a in "$T"/aar/*/*.aar; do
  d=${a%.aar}
  case $a in "$T"/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  mkdir -p "$d" "$out"
  unz "$a" "$d"
  if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$out"; fi
  if [ "$out" = "$T/classes" ] && [ -d "$d/res" ]; then
    # aapt 1 knows <item type="id" name=".."/> but not the <id name=".."/> newer AARs ship
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixvibex.autoearpickup
PROPS
