-- Stands in for the Jabber/XMPP servers the messenger logs in to (talk.google.com for GTalk
-- accounts, AppConfig.host for the app's own accounts): Debian's prosody, run from this folder
-- as the current user by start.sh, on 127.0.0.1:5222 only, plain sockets, no s2s.
-- start.sh sets PROSODY_RUN to the folder that holds the data, the pid file and the log.

local run = ENV_PROSODY_RUN or "/tmp/prosody-run"

data_path = run .. "/data"
pidfile = run .. "/prosody.pid"
log = { { levels = { min = "info" }, to = "file", filename = run .. "/prosody.log" } }
certificates = run .. "/certs"

-- Started by hand, not as the system service; root (as in a container) may keep its uid.
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }

modules_enabled = { "roster"; "saslauth"; "disco"; "presence"; "posix"; "ping"; "groups" }
modules_disabled = { "s2s"; "s2s_auth_certs"; "s2s_bidi"; "tls"; "dialback" }

-- The phone connects without TLS and logs in with SASL PLAIN.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

-- Each group's members have one another in their rosters (mod_groups), as friends of the portal
-- and of GTalk would; contacts added from the phone are kept in the users' own rosters.
groups_file = "groups.txt"

VirtualHost "gmail.com"
VirtualHost "portal.example"
