#!/usr/bin/env bash
# Builds the mod and starts the stand-in game server (host.Server), which reads console lines from
# standard input; config/elmeria goes under the current folder. `stubs/start.sh host.VersionApi FILE`
# starts the stand-in version API instead. JAVA_OPTS is passed to java.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
main=host.Server
case "${1:-}" in host.*) main=$1; shift ;; esac
mvn -q -B -Dstyle.color=never -f "$root/pom.xml" package -DskipTests dependency:build-classpath \
	-Dmdep.includeScope=runtime -Dmdep.outputFile="$root/target/classpath.txt" >&2
exec java $JAVA_OPTS -cp "$(ls "$root"/target/elmeria-*.jar):$root/target/classes:$(cat "$root/target/classpath.txt")" "$main" "$@"
