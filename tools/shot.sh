#!/usr/bin/env bash
# Inflates layouts on a 360 by 740 dp screen, prints where their views lie and saves pictures (host/LayoutShot).
# Usage, after `mvn -B install`: SHOT_DIR=/tmp/shots tools/shot.sh layout_name...
cd "$(dirname "$0")/.." && exec mvn -B -q -o -pl 001_com exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -Dshot.dir=${SHOT_DIR:-/tmp/shots} -cp %classpath host.LayoutShot $*"
