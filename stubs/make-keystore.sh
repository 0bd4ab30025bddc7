#!/usr/bin/env bash
# Makes, with keytool, the keystore that the stand-ins serve TLS with (stubs/target/standins.p12)
# and the trust store that the program's JVM takes (stubs/target/truststore.p12), both with the
# password changeit. Does nothing when both are there.
set -e
dir="$(cd "$(dirname "$0")" && pwd)/target"
mkdir -p "$dir"
cd "$dir"
[ -f standins.p12 ] && [ -f truststore.p12 ] && exit 0
rm -f standins.p12 truststore.p12 standins.crt
keytool -genkeypair -alias standins -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:login.microsoftonline.com,dns:accounts.google.com,dns:oauth2.googleapis.com,dns:outlook.office365.com,dns:smtp.office365.com,dns:imap.gmail.com,dns:smtp.gmail.com,ip:127.0.0.1 \
    -storetype PKCS12 -keystore standins.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standins -keystore standins.p12 -storepass changeit -file standins.crt
keytool -importcert -noprompt -alias standins -file standins.crt -storetype PKCS12 -keystore truststore.p12 -storepass changeit
