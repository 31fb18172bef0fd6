#!/bin/bash
# Stand-in for the railway services the app talks to (not the real ones): makes the self-signed
# certificate of the stand-in server, for every host in stubs/server/hosts plus IP 127.0.0.1, when it
# is absent or older than that file:
#   target/stub-server/server.p12      its key and certificate (password changeit), read by RailServer
#   target/stub-server/truststore.p12  that certificate alone, trusted (password changeit), for the app's JVM
#   target/stub-server/server.crt      the same certificate in PEM form (e.g. for curl --cacert)
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stub-server
[ "$out/server.p12" -nt stubs/server/hosts ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
san="IP:127.0.0.1"
for h in $(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) print $i }' stubs/server/hosts | sort -u); do
    san="$san,DNS:$h"
done
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=railway stand-in server" -ext "SAN=$san" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias server -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
    -rfc -file "$out/server.crt"
keytool -importcert -alias server -file "$out/server.crt" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit -noprompt
