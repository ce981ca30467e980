#!/usr/bin/env bash
# Android build glue for plain Maven, run by exec-maven-plugin in generate-sources (cwd = project dir),
# after maven-dependency-plugin copied every resolved AAR to target/aars/{main,test}/*.aar.
# Needs Debian packages: aapt aidl android-framework-res unzip.
set -euo pipefail
T=target
GEN=$T/generated-sources/android          # R.java + aidl Java (added as a source root by exec-maven-plugin)
OUT=$T/android                            # resource apk + merged assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29 android.jar resources for aapt -I
APP_PKG=com.bellemex.freecar
rm -rf "$GEN" "$OUT" $T/aar-x
mkdir -p "$GEN" "$OUT/assets" $T/classes $T/test-classes/com/android/tools

# 0. unzip each AAR to target/aar-x/{main,test}/<name>/
for f in $T/aars/*/*.aar; do
  d=$T/aar-x/$(basename "$(dirname "$f")")/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
done

# 1. AAR code on the class path: unzip classes.jar (and libs/*.jar) into the compile output dirs
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aar-x/$kind/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
  done
done

# 2. resources. aapt v1 rejects two aapt2-era idioms in AAR values: <id name="x"/> and a format= on a
#    reused android: attr inside <declare-styleable>; rewrite the unpacked copies
find $T/aar-x -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
#    app res/ first (wins), then every AAR res/ as an auto-added overlay; an R per library package
res=(-S src/main/res)
pkgs=(com.bellemex.freecar.uniplugin)
for aar in $T/aar-x/*/*/; do
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && res+=(-S "$aar"res)
  if [ -s "$aar"R.txt ] || [ -d "$aar"res ]; then   # like AGP: an R for every library with resources in reach
    pkg=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  fi
  [ -d "$aar"assets ] && cp -r "$aar"assets/. "$OUT/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$OUT/assets/"
# aapt v1 cannot resolve a forward @id/x to an @+id/x further down the same file (material does this):
# pre-declare every @+id of the app and the AARs in a lowest-priority values file
mkdir -p "$OUT/ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res $T/aar-x/*/*/res 2>/dev/null | sort -u |
    sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$OUT/ids/values/ids.xml"
res+=(-S "$OUT/ids")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" -A "$OUT/assets" \
  -J "$GEN" --extra-packages "$extra" -F "$OUT/resources.ap_"

# 3. aidl -> Java
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -print0 | xargs -0 -r aidl --lang=java -I src/main/aidl -o "$GEN"
fi

# 4. tell Robolectric where the binary resources are (read from the test class path)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$OUT/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$OUT/assets
android_custom_package=$APP_PKG
PROPS
rm -rf $T/aars   # so a changed dependency version leaves no stale AAR behind for the next run
echo "android-glue: $(( ${#res[@]} / 2 )) res dirs, R packages: $extra"
