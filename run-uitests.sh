#!/bin/sh
# Runs the in-workbench tests (fragment com.evrazo.jblogeditor.tests, application
# com.evrazo.jblogeditor.uitestapp) in the install of target/app, with their own configuration and
# data folder under target/uitest. Exit code 0 when all pass. Arguments are JVM options.
set -e
T="$(cd "$(dirname "$0")" && pwd)/target"
UT="$T/uitest"
[ -f "$UT/configuration/config.ini" ] || { echo "run 'mvn package' first" >&2; exit 2; }
rm -rf "$UT/workspace"
find "$UT/configuration" -mindepth 1 ! -name config.ini -exec rm -rf {} +
export NO_AT_BRIDGE=1
set -- java "$@" -jar "$T/app/plugins/org.eclipse.equinox.launcher-1.6.0.jar" \
  -configuration "$UT/configuration" -data "$UT/workspace" -consoleLog -nosplash
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a -s "-screen 0 1280x900x24" "$@"
fi
exec "$@"
