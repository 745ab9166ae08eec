#!/usr/bin/env bash
# What the build needs from Debian: aapt v1 and the framework resources it compiles against, and unzip
# for the AARs. Run as root (CI does); does nothing when all three are there.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update
apt-get install -y aapt android-framework-res unzip
