#!/bin/bash
# Stand-in for the app's servers (stubs/backend): makes what the stand-in backend and the JVM
# that runs the app need so that every host name the code uses reaches the stand-in.
#   setup.sh <outdir>        (the build runs it with outdir=target/stub)
# Writes into <outdir>:
#   hosts.txt       the host names found in URL string literals of src/main/java, one a line
#   hosts           "127.0.0.1 <host>" lines and localhost (for -Djdk.net.hosts.file=<outdir>/hosts)
#   server.p12      PKCS12 keystore, self-signed key/certificate (alias "backend") whose
#                   SubjectAlternativeName lists dns:<every host>, dns:localhost, ip:127.0.0.1
#   truststore.p12  PKCS12 truststore holding that certificate (-Djavax.net.ssl.trustStore=...),
#                   readable with or without -Djavax.net.ssl.trustStorePassword=changeit
# Store passwords: "changeit". The host names are read from the code each time; none is
# written under stubs/. Quick and idempotent: nothing is done when the outputs are newer than
# the sources, and keytool runs only when the host list changed.
set -euo pipefail

out=${1:?usage: setup.sh <outdir>}
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
src=$(cd "$here/../.." && pwd)/src/main/java
pass=changeit
mkdir -p "$out"

outputs_ok() {
  local f
  for f in hosts.txt hosts server.p12 truststore.p12; do
    [ -s "$out/$f" ] || return 1
  done
}

# 1. Nothing newer than the outputs: done.
if outputs_ok && [ -z "$(find "$src" "$here/setup.sh" -newer "$out/server.p12" -print -quit)" ]; then
  exit 0
fi

# 2. Host names of the URLs in string literals ("...http(s)://host..."). URIs that only name
#    an XML feature or namespace (setFeature/setProperty/xmlns arguments) are no addresses.
hosts=$(grep -rhE --include='*.java' '"[^"]*https?://' "$src" \
          | grep -vE 'setFeature|getFeature|setProperty|xmlns' \
          | grep -oE '"[^"]*https?://[A-Za-z0-9.-]+' \
          | sed -E 's#.*https?://##; s#\.$##' \
          | tr 'A-Z' 'a-z' | grep -vE '^[0-9.]*$' | sort -u)
if [ -z "$hosts" ]; then
  echo "setup.sh: no host names found in $src" >&2
  exit 1
fi

# 3. Same host list as before and the keystores exist: only refresh the time stamps.
if outputs_ok && [ "$hosts" = "$(cat "$out/hosts.txt")" ]; then
  touch "$out"/hosts.txt "$out"/hosts "$out"/truststore.p12 "$out"/server.p12
  exit 0
fi

# 4. Make everything in a temporary directory, then move it into place.
tmp=$(mktemp -d "$out/.setup.XXXXXX")
trap 'rm -rf "$tmp"' EXIT

printf '%s\n' "$hosts" > "$tmp/hosts.txt"
{
  echo "127.0.0.1 localhost"
  printf '127.0.0.1 %s\n' $hosts
} > "$tmp/hosts"

san=$(printf 'dns:%s,' $hosts)"dns:localhost,ip:127.0.0.1"
keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in backend" -ext "SAN=$san" -ext "EKU=serverAuth" \
  -keystore "$tmp/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
keytool -exportcert -rfc -alias backend -keystore "$tmp/server.p12" -storepass "$pass" \
  -file "$tmp/server.pem" >/dev/null 2>&1
# The truststore's certificate is stored unencrypted and without MAC, so that a JVM given only
# -Djavax.net.ssl.trustStore (no trustStorePassword) still finds it; "changeit" works as well.
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
  -importcert -noprompt -alias backend -file "$tmp/server.pem" \
  -keystore "$tmp/truststore.p12" -storetype PKCS12 -storepass "$pass" >/dev/null 2>&1

# server.p12 last: its time stamp is the one step 1 compares with.
for f in hosts.txt hosts truststore.p12 server.p12; do
  mv -f "$tmp/$f" "$out/$f"
  touch "$out/$f"
done
