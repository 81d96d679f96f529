#!/bin/bash
# Unpacks the AARs that the build copied to target/aar: their classes go to target/classes, where
# javac and the tests find them. Then compiles src/main/res with the AARs' res/ folders: writes
# R.java for com.obbevel.spdq and for each library package (and com.kwad.sdk, whose R the code
# reads for its own ids), and the resource APK that Robolectric loads. Called by pom.xml.
set -e
cd "$(dirname "$0")/.."
AAR=target/aar
GEN=target/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$GEN" target/classes
args=()
pkgs=com.kwad.sdk
for aar in "$AAR"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d target/classes
    # old aapt refuses @id/ references before their declaration (declare them where used) and
    # top-level <id> tags (write them as <item type="id">)
    [ -d "$dir/res" ] && grep -rl '"@id/' "$dir/res" --include='*.xml' | xargs -r sed -i 's/"@id\//"@+id\//g'
    [ -d "$dir/res" ] && grep -rl '<id name=' "$dir/res" --include='*.xml' | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${args[@]}" \
  --extra-packages "$pkgs" -I "$FRAMEWORK" -F target/resources.ap_
