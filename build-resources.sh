#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R for the
# app, for com.draterex.android_sdk and for each AAR that reads its own R, with the resource apk that
# Robolectric reads, and the hosts file and trust store that point the code's servers at stubs/servers.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-aars-classes $t/aar $t/generated-sources/r

res_args=()
packages=com.draterex.android_sdk
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
for aar in $t/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  tmp=$(mktemp -d)
  unzip -qo "$aar" classes.jar -d "$tmp"
  unzip -qo "$tmp/classes.jar" -d $t/test-aars-classes -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
  rm -rf "$tmp"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app-res.apk --extra-packages "$packages"

echo "127.0.0.1 www.icons.example www.iconlabels.example lab.zuimeia.com translate.google.cn localhost" > $t/hosts
if [ ! -f $t/stub-key.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=translate.google.cn \
    -ext SAN=dns:translate.google.cn -keystore $t/stub-key.p12 -storetype PKCS12 -storepass changeit \
    -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $t/stub-key.p12 -storepass changeit -file $t/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $t/stub.cer -keystore $t/stub-trust.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
fi
