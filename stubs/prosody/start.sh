#!/usr/bin/env bash
# Starts Debian's prosody with stubs/prosody/prosody.cfg.lua unless something already listens on 5222.
cd "$(dirname "$0")"
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
mkdir -p /tmp/telrilia-prosody
nohup prosody --config "$PWD/prosody.cfg.lua" > /tmp/telrilia-prosody/stdout.log 2>&1 &
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start" >&2; cat /tmp/telrilia-prosody/*.log >&2; exit 1
