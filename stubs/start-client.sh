#!/usr/bin/env bash
# Starts the client against the stand-ins of stubs/: the stand-in update/login server
# (stubs.server.UpdateServer) in the background, then phase 0 of the bootstrapper, which shows the
# login window; a good login downloads the stand-in application (CreditUIClientApp, packed alone in
# target/credit-client-1.0-app.jar) from the server and starts it from the downloaded cache.
# Run from anywhere after `mvn -q package -DskipTests`. Under Xvfb when there is no DISPLAY.
#
# Settings (environment):
#   CLIENT_ENV        client environment, /resources/<env>/client.properties (default local)
#   STUB_PORT         server port (default: the port of the first feed in that client.properties, else
#                     18080); another port also needs host:port set in the login window's Connection Settings
#   CM_LOG_ROOT       where the client keeps its home folder (default target/client-home)
#   CLIENT_JAVA_OPTS  more JVM options for the client
#   AS_WINDOWS=1      run the client as on Windows (stubs.windows.AsWindows, the REG stand-in of
#                     stubs/bin first on PATH, this script as the relaunch executable) to try autostart
# Users: stubs/server/users.properties (copied to target/stub-server/ on the first run; a password
# reset changes the copy). Password reset tokens are printed by the server on this console.
set -euo pipefail
cd "$(dirname "$0")/.."

T=target
V=credit-client-1.0
CLIENT_ENV=${CLIENT_ENV:-local}
for f in "$T/$V-p0.jar" "$T/$V.jar" "$T/$V-stubs.jar" "$T/$V-app.jar" "$T/classes/stubs/server/UpdateServer.class"; do
  [ -f "$f" ] || { echo "$f is missing: run 'mvn -q package -DskipTests' first" >&2; exit 1; }
done

# the server port follows the client's feed settings unless given
props=$T/classes/resources/$CLIENT_ENV/client.properties
if [ -z "${STUB_PORT:-}" ] && [ -f "$props" ]; then
  feed=$(sed -n 's/^[[:space:]]*feeds\.list[[:space:]]*[=:][[:space:]]*\([^,[:space:]]*\).*/\1/p' "$props" | head -1)
  [ -n "$feed" ] && STUB_PORT=$(sed -n "s/^[[:space:]]*feed\.$feed\.port[[:space:]]*[=:][[:space:]]*\([0-9]*\).*/\1/p" "$props" | head -1)
fi
STUB_PORT=${STUB_PORT:-18080}

# payload: the application jar under the name phase 2 turns into a class path entry (*.datup -> *.dat)
S=$T/stub-server
rm -rf "$S/payload"
mkdir -p "$S/payload"
cp stubs/server/payload/* "$S/payload/"
cp "$T/$V-app.jar" "$S/payload/app.datup"
[ -f "$S/users.properties" ] || cp stubs/server/users.properties "$S/users.properties"
rm -f "$S/server.log"

# the server (and its private key) runs from the build's classes, outside the client's jars
java -cp "$T/classes:$T/lib/*" stubs.server.UpdateServer \
  "$STUB_PORT" "$S/payload" "$S/users.properties" > >(tee "$S/server.log") 2>&1 &
SERVER_PID=$!
trap 'kill $SERVER_PID 2>/dev/null || true' EXIT
until grep -q 'listening on' "$S/server.log" 2>/dev/null; do
  kill -0 $SERVER_PID 2>/dev/null || { echo "the stand-in server did not start (port $STUB_PORT in use?)" >&2; exit 1; }
  sleep 0.2
done

export CM_LOG_ROOT=${CM_LOG_ROOT:-$PWD/$T/client-home}
OPENS="--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.sql/java.sql=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.util.zip=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED --add-opens java.base/sun.net.www.http=ALL-UNNAMED"
MAIN=(com.caldadex.fmk.autodeploy.bootstrap.phase0.StrippedDownLauncher)
P0=$T/$V-p0.jar
if [ "${AS_WINDOWS:-}" = 1 ]; then
  # only AsWindows joins phase 0's class path: other stub classes there would hide the downloaded ones
  rm -rf "$T/as-windows" && mkdir -p "$T/as-windows/stubs" && cp -r "$T/classes/stubs/windows" "$T/as-windows/stubs/"
  P0=$P0:$T/as-windows
  MAIN=(-Dbootsrapper.relaunch.executable="$PWD/stubs/start-client.sh" stubs.windows.AsWindows "${MAIN[@]}")
  export PATH=$PWD/stubs/bin:$PATH
fi
XVFB=()
[ -n "${DISPLAY:-}" ] || XVFB=(xvfb-run -a -s "-screen 0 1280x1024x24")
"${XVFB[@]}" java -cp "$P0" $OPENS ${CLIENT_JAVA_OPTS:-} \
  -Denv="$CLIENT_ENV" \
  -Dbootstrapper.authentication.strong=true \
  "${MAIN[@]}" \
  "$T/$V.jar" "$T/$V-stubs.jar" "$T"/lib/*.jar
