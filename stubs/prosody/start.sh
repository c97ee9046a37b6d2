#!/bin/bash
# Starts the Jabber stand-in: Debian's prosody with prosody.cfg.lua of this folder, in the
# background, as the current user, on 127.0.0.1:5222; registers the accounts of users.txt.
# Usage: start.sh [run-dir]   (default /tmp/prosody-run; data, pid file and log go there)
# Stop:  kill $(cat <run-dir>/prosody.pid)
here=$(cd "$(dirname "$0")" && pwd)
PROSODY_RUN=${1:-/tmp/prosody-run}
mkdir -p "$PROSODY_RUN/data" "$PROSODY_RUN/certs"
export PROSODY_RUN
cfg="$here/prosody.cfg.lua"

if [ -f "$PROSODY_RUN/prosody.pid" ] && kill -0 "$(cat "$PROSODY_RUN/prosody.pid")" 2>/dev/null; then
    echo "prosody already running, pid $(cat "$PROSODY_RUN/prosody.pid")"
else
    nohup prosody -F --config "$cfg" >"$PROSODY_RUN/console.log" 2>&1 &
fi

grep -v '^#' "$here/users.txt" | while read -r jid pass; do
    [ -n "$jid" ] || continue
    prosodyctl --config "$cfg" register "${jid%@*}" "${jid#*@}" "$pass" </dev/null
done

# wait until the port answers
i=0
while [ $i -lt 50 ]; do
    if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
        echo "prosody listening on 127.0.0.1:5222, pid $(cat "$PROSODY_RUN/prosody.pid" 2>/dev/null)"
        exit 0
    fi
    sleep 0.2; i=$((i + 1))
done
echo "prosody did not start, see $PROSODY_RUN/prosody.log and console.log" >&2
exit 1
