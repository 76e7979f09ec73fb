#!/usr/bin/env bash
# The setting that points the Pusher client's host at this machine, for the tests and the runs:
#   pusher.p12  key and certificate (subjectAltName DNS:ws-eu.pusher.com) of the Pusher stand-in server
#   trust.p12   trust store holding that certificate alone
#   hosts       ws-eu.pusher.com -> 127.0.0.1, read through -Djdk.net.hosts.file
# Usage: standin-tls.sh <output directory>
set -euo pipefail
D=$1
KEYTOOL=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
mkdir -p "$D"
printf '127.0.0.1 localhost ws-eu.pusher.com\n' > "$D/hosts"
[ -f "$D/trust.p12" ] && exit 0
rm -f "$D/pusher.p12" "$D/pusher.crt"
"$KEYTOOL" -genkeypair -noprompt -alias pusher -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=ws-eu.pusher.com -ext SAN=dns:ws-eu.pusher.com \
  -storetype PKCS12 -keystore "$D/pusher.p12" -storepass standin -keypass standin
"$KEYTOOL" -exportcert -alias pusher -keystore "$D/pusher.p12" -storepass standin -file "$D/pusher.crt"
"$KEYTOOL" -importcert -noprompt -alias pusher -file "$D/pusher.crt" \
  -storetype PKCS12 -keystore "$D/trust.p12" -storepass standin
