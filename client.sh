#!/usr/bin/env bash
# Starts the stand-in client with the mod (see README); the console reads standard input.
# Options go to standin.Launcher: --gameDir DIR (default run), --username NAME, --manualTicks.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" standin.Launcher "$@"
