#!/bin/sh
# Builds the plug-in and starts it in the stand-in server (folder run/). Type console lines; `stop` ends it.
# Options: --papi also loads the PlaceholderAPI stand-in. JALVENEX_MODRINTH_API points the update check
# at a server of your own (default: a local port where nothing answers).
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
exec java -Djalvenex.modrinth-api="${JALVENEX_MODRINTH_API:-http://127.0.0.1:9}" \
    -cp "plugin/target/jalvenex-1.5.5.jar:$(cat plugin/target/classpath.txt)" standin.Main "$@"
