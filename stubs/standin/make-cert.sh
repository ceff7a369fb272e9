#!/bin/sh
# Stand-in for the book website: makes the certificate of the local stand-in server
# (standin.SiteServer) at build time. One PKCS12 file holds the server's key entry (alias standin)
# and the same certificate as a trusted entry (alias standin-trusted), so it serves both as
# -Dstandin.keystore and as -Djavax.net.ssl.trustStore. Its names are those in the hosts file here.
# usage: make-cert.sh <out.p12> [password, default changeit]
set -e
out=$1
pw=${2:-changeit}
here=$(dirname "$0")
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$here/hosts")ip:127.0.0.1
rm -f "$out" "$out.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out" -storepass "$pw" -keypass "$pw"
keytool -exportcert -alias standin -keystore "$out" -storepass "$pw" -file "$out.crt"
keytool -importcert -noprompt -alias standin-trusted -file "$out.crt" -storetype PKCS12 \
    -keystore "$out" -storepass "$pw"
rm -f "$out.crt"
