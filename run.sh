#!/usr/bin/env bash
# Starts the program for a person: builds it, starts the stand-in YMSG server (stubs/) on this
# machine, and opens the MIDlet main.Yamee in a MicroEmulator window pointed at that server.
# Port: YAMEE_PORT (default 5050). Accounts: stubs/accounts.txt (e.g. alice / alice123).
# Lines typed in this terminal go to the server's console (e.g. `mail alice Bob bob@example.com Hi`);
# the emulator's own output goes to target/emulator.log.
set -euo pipefail
cd "$(dirname "$0")"
port="${YAMEE_PORT:-5050}"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
sed "s/^Yamee-Server: .*/Yamee-Server: localhost:$port/" Yamee.jad > target/yamee-local.jad
java -cp target/test-classes ymsgstub.YmsgStubServer "$port" stubs/accounts.txt <&0 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
# The system class loader: MicroEmulator's own loader rewrites each class with an old ASM that
# cannot read the newer bcprov classes (Md5Crypt's MD5).
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --appclassloader system \
  main.Yamee --propertiesjad target/yamee-local.jad </dev/null >target/emulator.log 2>&1
