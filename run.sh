#!/usr/bin/env bash
# Builds the MIDlet and starts it in the MicroEmulator window (240x320 device, app.jad).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -DincludeScope=runtime
exec java -cp "target/classes:devices:$(cat target/cp.txt)" org.microemu.app.Main \
  --rms memory --appclassloader system --device d240/device.xml --propertiesjad app.jad App
