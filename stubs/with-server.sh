#!/usr/bin/env bash
# Runs a command with the stand-in race server (stubs/server/) up: makes a fresh certificate, trust store
# and JVM hosts file in stubs/server/.run/, starts the server on 127.0.0.1:80 and :443, runs the command,
# stops the server and exits with the command's status.  Usage: stubs/with-server.sh CMD [ARGS...]
set -euo pipefail

if [ $# -eq 0 ]; then
    echo "usage: $0 CMD [ARGS...]" >&2
    exit 2
fi

STUBS=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
RUN="$STUBS/server/.run"
mkdir -p "$RUN"

# one run at a time: ports 80/443 and the files in .run/ are shared
exec 9>"$RUN/lock"
if ! flock -n 9; then
    echo "with-server.sh: another run holds $RUN/lock, waiting for it..." >&2
    flock -w 1800 9 || { echo "with-server.sh: gave up waiting for the lock" >&2; exit 1; }
fi

# every host the app calls
HOSTS="www.race-results.example www.racetiming.example www.raceresults.example live.results.example
services.results.example www.race-uploads.example www.race-push.example www.results-feed.example
www.results.example www.racelive.example www.events-service.example media.results.example
www.eventsite.example links.eventsite.example www.racesquares.example images.racephotos.example
am1.raceimages.example www.raceimages.example www.timing-co.example www.media.example
www.racemaps.example www.scorehub-live.example am1.scorehub.example am1.racesite.example
www.timing-live.example"
HOSTS=$(echo $HOSTS)

# certificate for every host, trust store for the JVM, hosts file for -Djdk.net.hosts.file
rm -f "$RUN/cert.pem" "$RUN/key.pem" "$RUN/truststore.p12"
SAN=$(echo "$HOSTS" | sed 's/\([^ ]*\)/DNS:\1/g; s/ /,/g')
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=stub -addext "subjectAltName=$SAN" \
    -keyout "$RUN/key.pem" -out "$RUN/cert.pem" >"$RUN/openssl.log" 2>&1 \
    || { cat "$RUN/openssl.log" >&2; exit 1; }
keytool -importcert -noprompt -storetype PKCS12 -alias stub -file "$RUN/cert.pem" \
    -keystore "$RUN/truststore.p12" -storepass stubstore >"$RUN/keytool.log" 2>&1 \
    || { cat "$RUN/keytool.log" >&2; exit 1; }
{ echo "127.0.0.1 localhost"; echo "127.0.0.1 $HOSTS"; } >"$RUN/hosts"

# start the server with a fresh store seeded from seed.json
: >"$RUN/server.log"
: >"$RUN/requests.log"
python3 "$STUBS/server/server.py" --seed "$STUBS/server/seed.json" --cert "$RUN/cert.pem" --key "$RUN/key.pem" \
    --log "$RUN/requests.log" >"$RUN/server.log" 2>&1 9>&- &
SERVER_PID=$!

stop_server() {
    if kill -0 "$SERVER_PID" 2>/dev/null; then
        kill "$SERVER_PID" 2>/dev/null || true
        for _ in $(seq 1 50); do kill -0 "$SERVER_PID" 2>/dev/null || break; sleep 0.1; done
        kill -9 "$SERVER_PID" 2>/dev/null || true
    fi
    wait "$SERVER_PID" 2>/dev/null || true
}
trap stop_server EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

# wait (at most 20 s) until both ports answer
probe() {
    python3 - "$RUN/cert.pem" <<'EOF'
import http.client, ssl, sys
ctx = ssl.create_default_context(cafile=sys.argv[1])
for conn in (http.client.HTTPConnection("127.0.0.1", 80, timeout=2),
             http.client.HTTPSConnection("127.0.0.1", 443, timeout=2, context=ctx)):
    if isinstance(conn, http.client.HTTPSConnection):
        conn.sock = ctx.wrap_socket(__import__("socket").create_connection(("127.0.0.1", 443), 2),
                                    server_hostname="www.race-results.example")
    conn.request("GET", "/apis/getAgudaTriRest/", headers={"Host": "www.race-results.example"})
    assert conn.getresponse().status == 200
EOF
}
ready=0
for _ in $(seq 1 100); do
    if ! kill -0 "$SERVER_PID" 2>/dev/null; then break; fi
    if probe 2>/dev/null; then ready=1; break; fi
    sleep 0.2
done
if [ "$ready" != 1 ]; then
    echo "with-server.sh: the stand-in server did not start; its log:" >&2
    cat "$RUN/server.log" "$RUN/requests.log" >&2
    exit 1
fi

set +e
"$@" 9>&-
status=$?
set -e
exit "$status"
