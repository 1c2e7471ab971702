#!/usr/bin/env bash
# Sets up and starts a Kerberos KDC (Debian's MIT krb5-kdc) for KerberosLoginTest: realm
# REALM.EXAMPLE on localhost, the principal arch1@REALM.EXAMPLE and its keytab. Everything it
# writes goes to target/kerberos: kdc.conf, krb5.conf, the database, arch1.keytab.
# Settings: KDC_PORT (default 10088).
set -e
cd "$(dirname "$0")/.."
port=${KDC_PORT:-10088}
dir=$(pwd)/target/kerberos
if ! command -v krb5kdc >/dev/null || ! command -v kadmin.local >/dev/null; then
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends krb5-kdc krb5-admin-server
fi
if [ -f "$dir/krb5kdc.pid" ]; then kill "$(cat "$dir/krb5kdc.pid")" 2>/dev/null || true; fi
rm -rf "$dir" && mkdir -p "$dir"
cat > "$dir/krb5.conf" <<CONF
[libdefaults]
    default_realm = REALM.EXAMPLE
    dns_lookup_kdc = false
    dns_lookup_realm = false
[realms]
    REALM.EXAMPLE = {
        kdc = localhost:$port
    }
CONF
cat > "$dir/kdc.conf" <<CONF
[kdcdefaults]
    kdc_ports = $port
    kdc_tcp_ports = $port
[realms]
    REALM.EXAMPLE = {
        database_name = $dir/principal
        key_stash_file = $dir/stash
    }
CONF
export KRB5_CONFIG="$dir/krb5.conf" KRB5_KDC_PROFILE="$dir/kdc.conf"
kdb5_util create -s -r REALM.EXAMPLE -P "$(head -c 24 /dev/urandom | base64)" >/dev/null
kadmin.local -q "addprinc -randkey arch1@REALM.EXAMPLE" >/dev/null 2>&1
kadmin.local -q "ktadd -k $dir/arch1.keytab arch1@REALM.EXAMPLE" >/dev/null
krb5kdc -P "$dir/krb5kdc.pid"
echo "KDC for REALM.EXAMPLE on localhost:$port; keytab $dir/arch1.keytab"
