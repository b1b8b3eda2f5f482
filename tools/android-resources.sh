#!/usr/bin/env bash
# Run by Maven (generate-sources): puts every AAR's classes on the class paths and makes the
# resource apk and R classes with Debian's aapt, as the Android Gradle plugin would.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_dirs=()
packages=(org.devio.rn.splashscreen com.theweflex.react cn.solbedor.mobile.ocr.seal)
unjar() { # unzip exits 11 when a jar has no META-INF to leave out
  unzip -qo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
}
explode() { # $1: aar, $2: where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar/x/$name"
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unjar "$jar" "$2"; fi
  done
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    # aapt 1 reads neither the <id name=".."/> shorthand nor a layout aliased to itself
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aar/main/*.aar; do explode "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do explode "$aar" "$T/test-classes"; done

# the WeChat SDK that react-native-wechat-lib compiles against
unjar node_modules/react-native-wechat-lib/android/libs/libammsdk.jar "$T/classes"

splash=$T/aar/x/splash-res
rm -rf "$splash" && cp -r node_modules/react-native-splash-screen/android/src/main/res "$splash"
rm -f "$splash/values/refs.xml"   # aliases launch_screen to itself, which would hide the app's layout

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'cn.solbedor.bee' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -S "$splash" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --output-text-symbols "$T" \
  --extra-packages "$extra"
