#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts none on a class path) and runs
# Debian's aapt: R classes for the app and each library, and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar/unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
RES_ARGS=(-S src/main/res)
PACKAGES=com.pelmelio
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$(realpath "../../$scope/$(basename "$aar")")")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$out" && jar xf "$(realpath "$OLDPWD/$jar")")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt1 does not read aapt2's <id name="x"/> form.
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      RES_ARGS+=(-S "$dir/res")
    fi
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$PACKAGES" -F "$T/resources.ap_"
