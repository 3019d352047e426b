#!/bin/sh
# Stand-in for the app's server: makes <outdir>/stub-server.p12 (password "changeit"), a key and a
# self-signed certificate whose names cover every host in stubs/server/hosts. The stand-in server
# reads it as its key (-Dstub.server.keystore) and the app's JVM trusts it (-Djavax.net.ssl.trustStore).
set -e
out="${1:?usage: make-cert.sh <outdir>}"
p12="$out/stub-server.p12"
[ -f "$p12" ] && exit 0
mkdir -p "$out"
hosts="$(dirname "$0")/hosts"
san="ip:127.0.0.1"
for h in $(grep -v '^#' "$hosts" | awk '{print $2}'); do san="$san,dns:$h"; done
tmp="$out/stub-server.$$"
keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stub-server" -ext "SAN=$san" -storetype PKCS12 -keystore "$tmp.p12" \
  -storepass changeit -keypass changeit >/dev/null 2>&1
# The same certificate again as a trusted entry, so the file serves as a trust store as well.
keytool -exportcert -alias stub-server -keystore "$tmp.p12" -storepass changeit -file "$tmp.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub-server-ca -file "$tmp.cer" -keystore "$tmp.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
rm -f "$tmp.cer"
# several builds may share one file: the first one made stays
mv -n "$tmp.p12" "$p12"; rm -f "$tmp.p12"
