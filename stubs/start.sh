#!/usr/bin/env bash
# Starts the stand-ins of a run (GreenMail from com.icegreen:greenmail-standalone, the print cloud
# and the sign-in services) in the foreground; Ctrl-C stops them. Ports 443 and 993 need root.
set -e
stubs="$(cd "$(dirname "$0")" && pwd)"
bash "$stubs/make-keystore.sh"
mkdir -p "$stubs/target/lib"
for artifact in com.icegreen:greenmail-standalone:2.1.5 com.google.code.gson:gson:2.13.2; do
    mvn -q -B dependency:copy -Dartifact="$artifact" -DoutputDirectory="$stubs/target/lib"
done
javac -d "$stubs/target/classes" -cp "$stubs/target/lib/*" "$stubs"/src/stubs/*.java
exec java -cp "$stubs/target/classes:$stubs/target/lib/*" stubs.StandIns "$stubs"
