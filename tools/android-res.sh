#!/usr/bin/env bash
# Joins the app's AAR dependencies into a plain-Maven build (no Android SDK, no Gradle).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every
# AAR into target/aar/<scope>/. It
#   1. unzips each AAR, extracts its classes.jar (and libs/*.jar) into target/classes
#      (test-scoped AARs, e.g. androidx.test:monitor, into target/test-classes),
#   2. runs aapt over the app's res + every AAR's res, producing target/resources.ap_ and R.java for the
#      app package and (via --extra-packages) for every AAR whose R.txt is non-empty,
#   3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$(cd "$1" && pwd)
out=$2
mkdir -p "$out" && out=$(cd "$out" && pwd)
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }

ex=$out/aar/exploded
rm -rf "$ex" "$out/aapt-gen" "$out/generated-sources/aapt"
mkdir -p "$ex" "$out/classes" "$out/test-classes" "$out/generated-sources/aapt"

unpack() { # zip destdir -- unzip if present (fast), else the JDK's jar tool
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else local z; z=$(cd "$(dirname "$1")" && pwd)/$(basename "$1"); (cd "$2" && jar xf "$z"); fi
}
extract_jar() { # jar destdir, without META-INF
  local tmp; tmp=$(mktemp -d)
  unpack "$1" "$tmp" && rm -rf "$tmp/META-INF" && cp -a "$tmp/." "$2/" && rm -rf "$tmp"
}

res=() pkgs=()
for scope_dir in "$out"/aar/*/; do
  scope=$(basename "$scope_dir")
  [ "$scope" = exploded ] && continue
  if [ "$scope" = test ]; then dest=$out/test-classes; else dest=$out/classes; fi
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    d=$ex/$(basename "$aar" .aar)
    mkdir -p "$d" && unpack "$aar" "$d"
    [ -f "$d/classes.jar" ] && extract_jar "$d/classes.jar" "$dest"
    for lib in "$d"/libs/*.jar; do [ -e "$lib" ] && extract_jar "$lib" "$dest"; done
    [ "$scope" = test ] && continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$out/aapt-gen"
cmd=(aapt package -f -m --auto-add-overlay
  -M "$manifest"
  -S "$base/src/main/res" "${res[@]}"
  "${assets[@]}"
  -I "$fw"
  -F "$out/resources.ap_"
  -J "$out/aapt-gen"
  --extra-packages "$extra")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"   # for the curious; the build stays quiet
"${cmd[@]}"
# keep only R.java: a <permission> in the manifest also makes aapt write Manifest.java,
# which would clash with the app's own chat/see/android/Manifest.java
(cd "$out/aapt-gen" && find . -name R.java -exec cp --parents {} "$out/generated-sources/aapt/" \;)

pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
