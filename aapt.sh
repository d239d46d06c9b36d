#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the project dir.
# Inputs (written by dependency:build-classpath): target/aar-main.txt, target/aar-test.txt
#   = ':'-separated .aar paths in Maven's resolution order (dependents before dependencies).
# Outputs: AAR classes unpacked into target/classes (main AARs) and target/test-classes (test-only AARs),
#   R.java for the app + every AAR package (+ extra) in target/generated-sources/r,
#   compiled resources in target/app.ap_, Robolectric's com/android/tools/test_config.properties,
#   and target/provider.p12, the key store of the VPN provider's stand-in (also the JVM's trust store).
set -euo pipefail
B=$(pwd)/target
FW=/usr/share/android-framework-res/framework-res.apk
EXTRA_PKGS=${EXTRA_PKGS:-de.blinkt.openvpn}
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$B/aars" "$B/generated-sources/r"; mkdir -p "$B/aars" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
RES=(-S src/main/res -S stubs/res); PKGS=()
unpack() { # $1 = .aar, $2 = class dir
  local d="$B/aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"  # e.g. lifecycle-runtime-1.1.1
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
IFS=: read -ra MAIN < "$B/aar-main.txt" || true
for a in "${MAIN[@]}"; do [ -n "$a" ] && unpack "$a" "$B/classes"; done
IFS=: read -ra TEST < "$B/aar-test.txt" || true
for a in "${TEST[@]}"; do [ -n "$a" ] && [[ ":$(cat "$B/aar-main.txt"):" != *":$a:"* ]] && unpack "$a" "$B/test-classes"; done
EXTRA=$(printf '%s\n' "${PKGS[@]}" ${EXTRA_PKGS//:/ } | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW \
  -J "$B/generated-sources/r" --extra-packages "$EXTRA" -F "$B/app.ap_"
cp src/main/AndroidManifest.xml "$B/AndroidManifest.xml"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
PROPS
[ -f "$B/provider.p12" ] || keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias provider \
  -dname CN=api.vpn-provider.example -ext SAN=dns:api.vpn-provider.example \
  -keystore "$B/provider.p12" -storepass changeit -keypass changeit
echo "aapt.sh: ${#MAIN[@]} main AARs, ${#TEST[@]} test AARs, R for $(echo "$EXTRA" | tr : '\n' | wc -l) extra packages"
