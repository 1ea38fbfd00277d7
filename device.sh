#!/usr/bin/env bash
# Starts the app under Robolectric with the device stand-in (stubs/host/standin/Device.java),
# which reads one command a line from standard input. Usage: ./device.sh [--fresh] [IMAGE_PATH]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" standin.Device "$@"
