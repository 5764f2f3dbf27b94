#!/bin/sh
# The SMB test network: Samba (smbd, nmbd) as FILESRV of TESTGROUP at 10.99.0.1 in the network
# namespace smbsrv, and the client at 10.99.0.2 in smbcli, joined by one veth pair and linked to
# nothing else, so jCIFS's broadcasts never leave them. Runs as root.
#
#   network.sh up          bring the network up and wait until browsing works (idempotent)
#   network.sh down        stop Samba and delete both namespaces
#   network.sh run CMD...  run CMD in smbcli, on an Xvfb display when there is none
#   network.sh test        the build and its tests against the network, then down
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${SMB_TEST_DIR:-/tmp/sharebrowse-smb}
export SMB_TEST_DIR="$DIR"

up() {
  if ! ip netns pids smbsrv >/dev/null 2>&1; then
    ip netns add smbsrv
    ip netns add smbcli
    ip link add vsrv type veth peer name vcli
    ip link set vsrv netns smbsrv
    ip link set vcli netns smbcli
    ip -n smbsrv addr add 10.99.0.1/24 brd 10.99.0.255 dev vsrv
    ip -n smbcli addr add 10.99.0.2/24 brd 10.99.0.255 dev vcli
    for ns in smbsrv:vsrv smbcli:vcli; do
      ip -n "${ns%:*}" link set lo up
      ip -n "${ns%:*}" link set "${ns#*:}" up
      ip -n "${ns%:*}" route add 255.255.255.255/32 dev "${ns#*:}"
    done
  fi
  if [ -z "$(ip netns pids smbsrv)" ]; then
    rm -rf "$DIR"
    mkdir -p "$DIR/private" "$DIR/lock" "$DIR/state" "$DIR/cache" "$DIR/pid" "$DIR/ncalrpc" \
      "$DIR/nmbd" "$DIR/log" "$DIR/share/sub" "$DIR/docs/notes"
    chmod 700 "$DIR/private"
    sed "s|@DIR@|$DIR|g" "$HERE/smb.conf" > "$DIR/smb.conf"
    printf 'Hello from Samba\n' > "$DIR/share/hello.txt"
    head -c 135091 /dev/urandom > "$DIR/share/Medium.bin"
    head -c 40000000 /dev/urandom > "$DIR/share/large.bin"
    printf 'no guest may read this\n' > "$DIR/share/secret.txt"
    chmod 000 "$DIR/share/secret.txt"
    printf 'inside a folder\n' > "$DIR/share/sub/inner.txt"
    printf 'notes\n' > "$DIR/docs/notes/readme.txt"
    ip netns exec smbsrv nmbd -D -s "$DIR/smb.conf" -l "$DIR/log"
    ip netns exec smbsrv smbd -D -s "$DIR/smb.conf" -l "$DIR/log"
  fi
  # Browsing works once FILESRV is master browser of TESTGROUP and lists itself.
  i=0
  until ip netns exec smbcli smbclient -s "$DIR/smb.conf" -N -m NT1 \
      --option='client min protocol=NT1' -L FILESRV -I 10.99.0.1 -g 2>/dev/null \
      | grep -q '^Workgroup|TESTGROUP|FILESRV'; do
    i=$((i + 1))
    if [ "$i" -gt 90 ]; then
      echo "network.sh: browsing did not come up, see $DIR/log" >&2
      exit 1
    fi
    sleep 1
  done
}

down() {
  for ns in smbsrv smbcli; do
    pids=$(ip netns pids "$ns" 2>/dev/null || true)
    [ -z "$pids" ] || kill $pids 2>/dev/null || true
  done
  sleep 1
  for ns in smbsrv smbcli; do
    pids=$(ip netns pids "$ns" 2>/dev/null || true)
    [ -z "$pids" ] || kill -9 $pids 2>/dev/null || true
    ip netns del "$ns" 2>/dev/null || true
  done
}

run() {
  xvfb=
  if [ -z "${DISPLAY:-}" ]; then
    Xvfb :77 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
    xvfb=$!
    export DISPLAY=:77
    i=0
    while [ ! -S /tmp/.X11-unix/X77 ] && [ "$i" -lt 50 ]; do
      i=$((i + 1))
      sleep 0.2
    done
  fi
  status=0
  ip netns exec smbcli "$@" || status=$?
  [ -z "$xvfb" ] || kill "$xvfb"
  return $status
}

case "${1:-}" in
  up) up ;;
  down) down ;;
  run) shift; run "$@" ;;
  test)
    cd "$HERE/../../.."
    # The tests run offline in smbcli: build here first, and fetch Surefire's JUnit 4 provider.
    mvn -B -q verify -DskipTests dependency:get \
      -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2
    trap down EXIT
    up
    run mvn -B -o verify
    ;;
  *) echo "usage: $0 up | down | run COMMAND... | test" >&2; exit 2 ;;
esac
