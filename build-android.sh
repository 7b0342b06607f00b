#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources phase) from the project folder.
# Input : target/aar/*.aar            (copied there by maven-dependency-plugin:copy-dependencies)
#         src/main/AndroidManifest.xml, src/main/res/
# Output: target/generated-sources/r/**/R.java   (app package + every library package that has resources)
#         target/resources.ap_                    (compiled resources, read by Robolectric)
#         target/classes/...                      (classes of every AAR's classes.jar and libs/*.jar)
#         target/test-classes/com/android/tools/test_config.properties (tells Robolectric where they are)
set -euo pipefail

ANDROID_JAR=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "$ANDROID_JAR missing: apt-get install android-framework-res" >&2; exit 1; }

T=$PWD/target
MANIFEST=$PWD/src/main/AndroidManifest.xml
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=(-S "$PWD/src/main/res")
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # library classes go where javac and surefire already look
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
    # aapt2-only syntax <id name="x"/> -> aapt1 syntax <item type="id" name="x"/>
    for v in "$dir"/res/values*/*.xml; do [ -f "$v" ] && sed -i 's/<id name=/<item type="id" name=/g' "$v"; done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # a library whose R.txt is non-empty references its own R class at run time
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -A "$PWD/src/main/assets" \
  -I "$ANDROID_JAR" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EOF
echo "build-android.sh: R for ${#packages[@]} library packages, ${#res_args[@]} -S args, $(du -h "$T/resources.ap_" | cut -f1) resources.ap_"
