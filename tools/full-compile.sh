#!/usr/bin/env bash
# The full compile: every Java and Kotlin file of 001_com and 002_code, errors listed, then counted
# per area of ../shared/areas.txt. Usage: tools/full-compile.sh [output folder, default target/full]
# Runs javac and kotlinc directly (not through Maven's target folders), so several can run side by side.
set -u
top=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "${1:-$top/target/full}" && cd "${1:-$top/target/full}" && pwd)
cd "$top"
if [ ! -f target/full-classpath.txt ] || [ ! -d 001_com/target/aars ]; then
  mkdir -p target
  mvn -q -B install -DskipTests -Dmaven.test.skip=true >/dev/null 2>&1
  mvn -q -B -pl 001_com generate-sources dependency:build-classpath -Dmdep.outputFile="$top/target/deps.txt" >/dev/null
  mvn -q -B dependency:build-classpath -Dmdep.outputFile="$top/target/kotlinc.txt" -f tools/kotlinc-pom.xml >/dev/null
  echo "$(cat target/deps.txt):$top/001_com/target/classes" > target/full-classpath.txt
fi
cp=$(cat target/full-classpath.txt)
rm -rf "$out/classes" "$out/gen/generated-sources" && mkdir -p "$out/classes" "$out/gen"
# R from the resources as they are now, into this run's own folder
python3 001_com/tools/aapt.py 001_com 001_com/target/aars "$out/gen" /usr/share/android-framework-res/framework-res.apk > "$out/aapt.log" 2>&1 \
  || { echo "aapt failed, see $out/aapt.log"; exit 1; }
r="$out/gen/generated-sources/r"
find 001_com/src/main/java "$r" 002_code/src/main/java stubs/src/main/java -name "*.java" > "$out/java-files.txt"
find 001_com/src/main/java -name "*.kt" > "$out/kt-files.txt"
if [ -n "${JAVA_ONLY:-}" ] && [ -d target/kt-classes ]; then
  # javac only, against the Kotlin classes of an earlier run (tools/full-compile.sh with KT_KEEP=1)
  : > "$out/kotlin.log"; cp="$cp:$top/target/kt-classes"
else
  bash tools/kotlinc.sh "$(cat target/kotlinc.txt)" "$cp" "$out/classes" "$r" > "$out/kotlin.log" 2>&1
  [ -n "${KT_KEEP:-}" ] && rm -rf target/kt-classes && cp -r "$out/classes" target/kt-classes
fi
# at most three javac runs at once
slot=""; while [ -z "$slot" ]; do for i in 1 2 3; do exec {fd}>/tmp/full-compile.lock.$i
  if flock -n $fd; then slot=$i; break; fi; exec {fd}>&-; done; [ -z "$slot" ] && sleep 5; done
# files can go away while helpers work: hand javac only those still there
while read -r f; do [ -f "$f" ] && echo "$f"; done < "$out/java-files.txt" > "$out/java-files.now" && mv "$out/java-files.now" "$out/java-files.txt"
javac -J-Xmx3g -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -cp "$cp:$out/classes" -d "$out/classes" \
  @"$out/java-files.txt" > "$out/javac.log" 2>&1
python3 tools/errors_by_area.py "$out/javac.log" "$out/kotlin.log" | tee "$out/summary.txt"
