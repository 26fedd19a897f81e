#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, links the
# app's and the libraries' resources with aapt2 into target/app.ap_ (ids kept from R.java),
# and writes Robolectric's test_config.properties.
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R=$T/generated-sources/r/com/lanlera/compose/quiz/R.java

# Classes are unpacked afresh, so no class of a dependency that left the build stays behind
rm -rf "$T/aar-x" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
mkdir -p "$T/aar-x" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# AARs: classes.jar and libs/*.jar into the main or the test classes; res compiled for the link
packages=""
res_zips=""
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
  dir=$T/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
    # framework-res is API 29: android:lStar (API 31) is unknown there
    find "$dir/res" -name 'values*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    res_zips="$res_zips -R $T/flat/$name.zip"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done

# Stable ids from the app's own R.java: "com.lanlera.compose.quiz:string/app_name = 0x7f120021"
awk '
  /static final class/ { type = $5 }
  /public static int/ {
    name = $4; id = $6; sub(/;/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    print "com.lanlera.compose.quiz:" type "/" name " = " id
  }' src/main/java/com/lanlera/compose/quiz/R.java > "$T/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
# shellcheck disable=SC2086
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --extra-packages "${packages#:}" $res_zips -R "$T/flat/app.zip" \
  --java "$T/generated-sources/r" --stable-ids "$T/stable-ids.txt" -o "$T/app.ap_"
# The app's R class is src/main/java/com/lanlera/compose/quiz/R.java; BuildConfig comes from the manifest, as Gradle's
rm -f "$APP_R"
version_code=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml)
version_name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
cat > "$(dirname "$APP_R")/BuildConfig.java" <<EOF
package com.lanlera.compose.quiz;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lanlera.compose.quiz";
    public static final int VERSION_CODE = $version_code;
    public static final String VERSION_NAME = "$version_name";
}
EOF

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/app.ap_
android_custom_package=com.lanlera.compose.quiz
EOF

exit 0
