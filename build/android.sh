#!/usr/bin/env bash
# Makes what the Android Gradle plugin would: unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes on the class path, links the app's and the AARs' resources with
# Debian's aapt (R.java and target/resources.ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=target
rm -rf $out/aar-x $out/generated-sources/r
mkdir -p $out/aar-x $out/generated-sources/r $out/classes $out/test-classes/com/android/tools
res=()
packages=()
for aar in $out/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    # Robolectric's own AARs belong on the test class path only.
    case $name in monitor-*|espresso-*) classes=$out/test-classes ;; *) classes=$out/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d $classes
    done
    [ -d "$dir/res" ] || continue
    # Debian's aapt knows API 29 and an older resource syntax: rewrite what it rejects.
    find "$dir/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ -S src/main/res "${res[@]}" --extra-packages "$extra"
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$out/resources.ap_
android_custom_package=com.quasarix.otoreport
PROPS
