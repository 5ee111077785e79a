#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar-libs, puts their classes into target/classes, and runs Debian's aapt over the app's
# and the AARs' resources to generate the R classes and the resource package Robolectric loads.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="${1:-$base/target}"
aars="$target/aar"
classes="$target/classes"
list="$target/aar-extracted.txt"
framework=/usr/share/android-framework-res/framework-res.apk

# forget the classes extracted by the previous run
if [ -f "$list" ]; then
  while IFS= read -r f; do rm -f "$classes/$f"; done < "$list"
fi
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$classes" "$target/generated-sources/r"
: > "$list"

unzip_classes() { # jar -> target/classes, leaving out R classes, module-info and signatures
  local jar="$1" rc=0
  unzip -Z1 "$jar" 2>/dev/null | grep -v '/$' | grep -Ev '(^|/)R(\$[^/]*)?\.class$|module-info\.class$|^META-INF/' >> "$list" || true
  unzip -qqo "$jar" -d "$classes" -x '*/R.class' '*/R$*.class' 'R.class' 'R$*.class' 'module-info.class' 'META-INF/*' || rc=$?
  [ "$rc" = 0 ] || [ "$rc" = 11 ] || { echo "unzip $jar failed: $rc" >&2; exit 1; }
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar-libs/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$aars/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip_classes "$dir/classes.jar"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip_classes "$jar"; done
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    # aapt2-only forms that aapt 1 rejects
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g; s|(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"|\1|g; s|<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")|<attr \1|g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    if [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && [ "$pkg" != com.quavabex.maps ]; then
      packages+=("$pkg")
    fi
  fi
done

extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# androidx.recyclerview.R is the app's own hand-written one (src/main/java/androidx/recyclerview/R.java)
rm -f "$target/generated-sources/r/androidx/recyclerview/R.java"

config="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quavabex.maps
PROPS
