#!/usr/bin/env bash
# Developer check: compiles the given sources (and what they reference) into a private folder,
# without touching target/classes. Needs one `mvn -q generate-sources` first.
# Usage: bash build/check.sh src/main/java/com/yz/yzoa/model/Foo.java ...
cd "$(dirname "$0")/.."
out=$(mktemp -d)
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -Xmaxerrs 500 -d "$out" \
  -cp "target/classes:$(cat target/classpath.txt)" \
  -sourcepath "src/main/java:stubs/src:target/generated-sources/r" "$@"
rc=$?
rm -rf "$out"
exit $rc
