#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their
# classes on the class path, makes R and the resource apk with Debian's aapt, writes the
# test_config.properties Robolectric reads, and builds the JNI library libnative-lib.so.
set -euo pipefail
java_home=${1:-$JAVA_HOME}
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
main=$base/src/main
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

res_args=(-S "$main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    # androidx.test comes with Robolectric: test class path only.
    case $name in androidx.*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*'
    done
  fi
  case $name in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# Assets: src/main/assets and the unit database, made from its SQL.
assets=$target/assets
rm -rf "$assets"; mkdir -p "$assets/databases"
if [ -d "$main/assets" ]; then cp -r "$main/assets/." "$assets/"; fi
python3 -c "import sqlite3,sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1]).read())" \
  "$base/build/unit_converter_db.sql" "$assets/databases/unit_converter_db.db"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res_args[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"

{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$main/AndroidManifest.xml"
  echo "android_custom_package=com.ralrotec.calculatorinfinityall"
  echo "android_merged_assets=$assets"
} > "$target/test-classes/com/android/tools/test_config.properties"

gcc -O2 -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libnative-lib.so" "$main/cpp/native-lib.c" -lm
