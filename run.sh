#!/bin/sh
# Starts JBlogEditor from the install that `mvn package` assembles in target/app.
# Arguments go to Eclipse, e.g. -data <folder> (the default data folder is ~/.jblogeditor);
# JVM options go in JAVA_OPTS. Without a DISPLAY the editor runs under Xvfb (xvfb-run).
APP="$(cd "$(dirname "$0")" && pwd)/target/app"
export NO_AT_BRIDGE=1
set -- java ${JAVA_OPTS} -jar "$APP/plugins/org.eclipse.equinox.launcher-1.6.0.jar" -consoleLog "$@"
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a -s "-screen 0 1280x900x24" "$@"
fi
exec "$@"
