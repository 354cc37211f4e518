#!/usr/bin/env bash
# Starts the content-server stand-in (stubs/server) on PORT and the game in the handset stand-in's
# window (stubs/handset), the game reaching the server as its HTTP proxy.
# usage: ./run.sh [PARAMETER]   (default al; PORT=8080, SCRATCHPAD=scratchpad.bin)
set -e
cd "$(dirname "$0")"
[ -d target/lib ] || mvn -q -B -DskipTests package
PORT=${PORT:-8080}
CP="target/classes:target/lib/*"
java -cp "$CP" server.ContentServer web "$PORT" &
trap "kill $!" EXIT
sleep 1
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dscratchpad="${SCRATCHPAD:-scratchpad.bin}" \
	-cp "$CP" handset.Launcher Bu http://game.example/ "${1:-al}"
