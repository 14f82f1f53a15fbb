-- Configuration of the XMPP server the app's chat uses here: Debian's prosody on 127.0.0.1:5222,
-- domain "localhost", accounts created in-band, plain login without TLS (loopback only).
-- Started by .ci/run and by stubs/prosody/start.sh.
run_as_root = true
daemonize = false
pidfile = "/tmp/telrilia-prosody/prosody.pid"
data_path = "/tmp/telrilia-prosody"
log = { info = "/tmp/telrilia-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "disco"; "roster"; "saslauth"; "register"; "ping"; "presence"; "offline"; "message" }
modules_disabled = { "s2s" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
