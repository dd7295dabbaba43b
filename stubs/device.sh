#!/bin/sh
# The start: builds the app and runs it on the device stand-in (stubs/java/device/Device.java).
# Reads commands from standard input, one a line; see README.md. PLATFORM_PORT fixes the platform's
# port (default: any free one). Robolectric's own diagnostics go to target/device.err.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
PATH="$PWD/stubs/bin:$PATH" exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
	-Dplatform.port="${PLATFORM_PORT:-0}" \
	-cp "target/test-classes:target/classes:$(cat target/cp.txt):target/aar/monitor/classes.jar" device.Device 2>target/device.err
