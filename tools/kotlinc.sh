#!/usr/bin/env bash
# kotlinc over the Kotlin files of 001_com and stubs, with the Java sources beside them.
# Usage: tools/kotlinc.sh <compiler classpath> <compile classpath> <output folder> <R sources folder>
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
find 001_com/src/main/java stubs/src/main/java -name "*.kt" > "$3.kt-files"
java -cp "$1" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -jvm-target 17 \
  -Xnullability-annotations=@android.annotation:warn \
  -Xjava-source-roots=001_com/src/main/java,stubs/src/main/java,"$4" \
  -cp "$2" -d "$3" @"$3.kt-files"
