#!/usr/bin/env bash
# kotlinc over the Kotlin files of 001_com and stubs, with the Java sources beside them.
# Usage: tools/kotlinc.sh <compiler classpath> <compile classpath> <output folder> <R sources folder>
# Files kept out of the build (README) are left out here too, since kotlinc compiles all files as one.
top=$(cd "$(dirname "$0")/.." && pwd)
out_of_build="001_com/src/main/java/com/torbedor/iReader/JNI/reflect/"
cd "$top"
find 001_com/src/main/java stubs/src/main/java -name "*.kt" | grep -v "^$out_of_build" > "$3.kt-files"
java -cp "$1" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -jvm-target 17 \
  -Xnullability-annotations=@android.annotation:warn \
  -Xjava-source-roots=001_com/src/main/java,stubs/src/main/java,"$4" \
  -cp "$2" -d "$3" @"$3.kt-files"
