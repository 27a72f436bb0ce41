#!/usr/bin/env bash
# Starts the stand-in servers (stubs/XtreamStub.java and stubs/MakerStub.java) in the background on
# 127.0.0.1 and waits until both answer; `stubs/start.sh stop` stops them.
# Settings: XTREAM_PORT (8090), MAKER_PORT (8091), UPDATE_VERSION_CODE (1), UPDATE_VERSION_NAME (1.0),
# UPDATE_REQUIRED (false). Logs and the pid file go to ${TMPDIR:-/tmp}/cyravio-stubs/.
cd "$(dirname "$0")/.." || exit 1
XTREAM_PORT=${XTREAM_PORT:-8090}
MAKER_PORT=${MAKER_PORT:-8091}
RUN_DIR=${TMPDIR:-/tmp}/cyravio-stubs
PIDS=$RUN_DIR/pids

if [ -f "$PIDS" ]; then
  kill $(cat "$PIDS") 2>/dev/null
  rm -f "$PIDS"
fi
[ "$1" = stop ] && exit 0

mkdir -p "$RUN_DIR"
java stubs/XtreamStub.java "$XTREAM_PORT" stubs/catalogue.txt >"$RUN_DIR/xtream.log" 2>&1 &
echo $! >"$PIDS"
java stubs/MakerStub.java "$MAKER_PORT" "${UPDATE_VERSION_CODE:-1}" "${UPDATE_VERSION_NAME:-1.0}" "${UPDATE_REQUIRED:-false}" >"$RUN_DIR/maker.log" 2>&1 &
echo $! >>"$PIDS"

for _ in $(seq 60); do
  # Each stand-in prints its "stand-in on" line once its port is bound.
  if grep -q "stand-in on" "$RUN_DIR/xtream.log" && grep -q "stand-in on" "$RUN_DIR/maker.log"; then
    echo "Xtream Codes stand-in: http://127.0.0.1:$XTREAM_PORT (demo / demo123, family / family123)"
    echo "Maker stand-in: http://127.0.0.1:$MAKER_PORT, offering version ${UPDATE_VERSION_CODE:-1}"
    echo "JVM settings: -Dcyravio.activation.url=http://127.0.0.1:$MAKER_PORT -Dcyravio.portal.url=http://127.0.0.1:$MAKER_PORT" \
      "-Dcyravio.devicelog.url=http://127.0.0.1:$MAKER_PORT -Dcyravio.update.url=http://127.0.0.1:$MAKER_PORT"
    exit 0
  fi
  kill -0 $(cat "$PIDS") 2>/dev/null || break
  sleep 0.5
done
kill $(cat "$PIDS") 2>/dev/null
rm -f "$PIDS"
echo "The stand-ins did not start; see $RUN_DIR/xtream.log and $RUN_DIR/maker.log" >&2
exit 1
