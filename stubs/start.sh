#!/usr/bin/env bash
# Starts the app's servers on 127.0.0.1: prosody (XMPP, chat.example, c2s 5222 with TLS required,
# MUC muc.chat.example, component port 5347) and the ec-server stand-in (HTTP, port $EC_PORT, 8089
# by default). Idempotent: what runs already is left running. Installs prosody/openssl when missing.
#   stubs/start.sh           start what is not running
#   stubs/start.sh stop      stop both
#   stubs/start.sh restart   stop both, drop their state (accounts, offline messages, rooms,
#                            uploads) and start again: the ec-server reseeds from seed.json
# Generated files (certificate, truststore.p12 with password changeit, config, data, pids, logs)
# live in stubs/run/.
set -euo pipefail
D=$(cd "$(dirname "$0")" && pwd)
R=$D/run
PORT=${EC_PORT:-8089}
SECRET=ec-server-secret

stop() {
  pids=()
  for p in "$R/ec-server.pid" "$R/prosody.pid"; do
    pid=$(cat "$p" 2>/dev/null) || continue
    rm -f "$p"
    kill "$pid" 2>/dev/null && pids+=("$pid")
  done
  for pid in "${pids[@]}"; do
    for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  done
}
case "${1:-start}" in
  stop) stop; echo "servers stopped"; exit 0 ;;
  restart) stop; rm -rf "$R/data" "$R/files" ;;
  start) ;;
  *) echo "usage: $0 [start|stop|restart]" >&2; exit 2 ;;
esac

missing=()
command -v prosody >/dev/null || missing+=(prosody)
command -v openssl >/dev/null || missing+=(openssl)
command -v curl >/dev/null || missing+=(curl)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi
mkdir -p "$R/certs" "$R/data" "$R/files"
if [ ! -f "$R/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=chat.example \
    -addext "subjectAltName=DNS:chat.example,DNS:muc.chat.example" \
    -keyout "$R/certs/chat.example.key" -out "$R/certs/chat.example.crt" 2>/dev/null
  keytool -importcert -noprompt -alias chat.example -file "$R/certs/chat.example.crt" \
    -keystore "$R/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
CFG=$R/prosody.cfg.lua
sed -e "s#@STUBS@#$D#g" -e "s#@SECRET@#$SECRET#g" "$D/prosody.cfg.lua.in" > "$CFG"

port_up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
ec_up() { curl -sf "http://127.0.0.1:$PORT/admin/status" 2>/dev/null | grep -q '"component":true'; }
wait_for() { for _ in $(seq 150); do "$@" && return 0; sleep 0.2; done; return 1; }

if ! port_up 5222; then
  nohup prosody --config "$CFG" > "$R/prosody.out" 2>&1 &
  wait_for port_up 5222 && wait_for port_up 5347 \
    || { echo "prosody failed to start" >&2; cat "$R/prosody.out" "$R/prosody.err" >&2 2>/dev/null; exit 1; }
fi
if ! port_up "$PORT"; then
  EC_PORT=$PORT EC_SEED=$D/ec-server/seed.json EC_FILES=$R/files EC_PROSODY_CFG=$CFG EC_SECRET=$SECRET \
    nohup java "$D/ec-server/EcServer.java" > "$R/ec-server.log" 2>&1 &
  echo $! > "$R/ec-server.pid"
fi
wait_for ec_up || { echo "ec-server failed to start or to link to prosody" >&2; tail -20 "$R/ec-server.log" >&2; exit 1; }
echo "prosody: xmpp chat.example on 127.0.0.1:5222 (TLS required, truststore $R/truststore.p12 / changeit), muc.chat.example, component ec-server on 127.0.0.1:5347"
echo "ec-server: http://127.0.0.1:$PORT/ec-server/ (uploads /ec-upload/upload/uploadFile, downloads http://127.0.0.1:$PORT/<path>), component linked"
