#!/usr/bin/env bash
# Starts the app in MicroEmulator's phone window (under Xvfb when there is no display),
# with the stand-ins of stubs/ on this machine. Build first: mvn -B package
set -e
cd "$(dirname "$0")"
[ -f target/run.classpath ] || mvn -q -B -DskipTests package
# serve PORT SCRIPT: start a stand-in server of stubs/ unless something listens on PORT already
serve() {
  (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null || { python3 "stubs/$2" >"target/$2.log" 2>&1 & }
}
serve 80 portal_server.py
serve 5050 yahoo_server.py
serve 1863 msn_server.py
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null || stubs/prosody/start.sh >target/prosody.log 2>&1 \
  || echo "prosody did not start: see target/prosody.log"
if [ -z "$DISPLAY" ]; then
  export DISPLAY=:99
  pgrep -f "Xvfb :99" >/dev/null || { Xvfb :99 -screen 0 800x600x24 & sleep 1; }
fi
exec java -Djdk.net.hosts.file=stubs/hosts -cp "target/classes:$(cat target/run.classpath)" \
  org.microemu.app.Main com.fentalix.midlet.MobiYard
