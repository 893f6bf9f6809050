#!/usr/bin/env bash
# Android part of the Maven build (no Gradle here): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class paths, links all resources with Debian's aapt against
# framework-res.apk (R.java for this package and every library package) and tells Robolectric
# where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"

unpack() { # aar -> folder, fixing the two resource forms aapt v1 rejects
  local dir="$T/aar/unpacked/$(basename "$1" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
  fi
  echo "$dir"
}

package_of() { # a manifest's package attribute
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1
}

classes_into() { # unpacked dir, class folder
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

RES_ARGS=() PKGS=()
for aar in "$T"/aar/main/*.aar; do
  dir=$(unpack "$aar")
  classes_into "$dir" "$T/classes"
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
  pkg=$(package_of "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  dir=$(unpack "$aar")
  classes_into "$dir" "$T/test-classes"
done

# The library's manifest leaves the host app's package to ${applicationId}, as a library manifest
# does; here the host is the library's own package.
PACKAGE=$(package_of src/main/AndroidManifest.xml)
sed "s/\${applicationId}/$PACKAGE/g" src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$T/AndroidManifest.xml" -I "$FRAMEWORK" -S src/main/res "${RES_ARGS[@]}" \
  -A "$T/assets" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

ROOT=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/$T/AndroidManifest.xml
android_merged_assets=$ROOT/$T/assets
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=$PACKAGE
EOF
