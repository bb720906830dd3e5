#!/usr/bin/env bash
# Starts a stand-in of this project (see README), after building it:
#   ./run.sh client [--gameDir DIR] [--username NAME] [--manualTicks]   the stand-in client with the mod
#   ./run.sh json-server --port PORT --dir DIR                           serves the JSON files of DIR
#   ./run.sh ping-server [--port 8090] [--apiKey KEY] [--lifetime SECONDS] the ping server (HTTP and WebSocket)
set -euo pipefail
cd "$(dirname "$0")"
what="${1:-client}"
shift || true
case "$what" in
    client) main=standin.Launcher ;;
    json-server) main=standin.JsonFileServer ;;
    ping-server) main=standin.PingServer ;;
    *) echo "usage: ./run.sh client|json-server|ping-server [options]" >&2; exit 2 ;;
esac
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java ${JAVA_OPTS:-} -cp "target/classes:$(cat target/classpath.txt)" "$main" "$@"
