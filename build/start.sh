#!/usr/bin/env bash
# The start (README): builds the app and its tests, then runs the app under Robolectric
# (com.alritro.park.start.AppStart), which reads its actions from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.createActivityContexts=true -Djava.system.class.loader=com.alritro.stubs.host.SandboxClassLoader -Djava.library.path=target/native \
  --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.alritro.park.start.AppStart
