#!/usr/bin/env bash
# Builds the MIDlet, starts the game server stand-in (stubs/) on this machine, then the
# MicroEmulator window with the 240x320 device and app.jad, whose M points at the stand-in.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -DincludeScope=runtime
java -cp target/classes:target/test-classes GameServer 8765 &
trap 'kill $!' EXIT
java -cp "target/classes:devices:$(cat target/cp.txt)" org.microemu.app.Main \
  --appclassloader system --device d240/device.xml --propertiesjad app.jad App
