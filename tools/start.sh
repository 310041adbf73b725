#!/usr/bin/env bash
# Starts the app in Robolectric as a user does and prints each screen it reaches (host/AppStart).
# Usage, after `mvn -B install`: tools/start.sh [agree]   (IREADER_SERVER=http://host:port points ireader.server there)
cd "$(dirname "$0")/.." && exec mvn -B -q -pl 001_com exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false ${IREADER_SERVER:+-Direader.server=$IREADER_SERVER} -cp %classpath host.AppStart $*"
