#!/usr/bin/env python3
"""Stand-in for the Yahoo Messenger server (scs.msg.yahoo.com:5050) that unnamed.YahooSession
talks to, over the YMSG packets of unnamed.YahooPacket.

Accounts and buddy lists come from yahoo_accounts.txt (username:password:buddy,buddy). The login
is a challenge: the server sends a random 8-character seed (AUTH 0x57, field 94); the client
answers (AUTHRESP 0x54, field 6) with the MD5-crypt "$1$<seed>$..." of its password, which the
server recomputes. Then it sends the buddy list (LIST 0x55) and the login confirmation (LOGON
0x01 with the online buddies), tells the user's watchers about logon/logoff/status changes, relays
messages (0x06) and typing notices (0x4b) between connected users, answers keep-alive (0x12) and
keeps buddy additions/removals (0x83/0x84) in memory.

Usage: python3 stubs/yahoo_server.py [port]   (or YAHOO_PORT=...; default 5050; 127.0.0.1 only)
"""
import hashlib
import os
import random
import socketserver
import struct
import sys
import threading
import time

LOGON, LOGOFF, AWAY, BACK, MESSAGE, PING = 0x01, 0x02, 0x03, 0x04, 0x06, 0x12
NOTIFY, AUTHRESP, LIST, AUTH = 0x4b, 0x54, 0x55, 0x57
ADDBUDDY, REMBUDDY, STATUS_UPDATE = 0x83, 0x84, 0xc6
SEP = b'\xc0\x80'
ITOA64 = './0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz'

lock = threading.RLock()
accounts = {}   # user -> {'password': str, 'buddies': [user, ...]}
online = {}     # user -> Handler of the logged-in connection


def md5crypt(password, salt):
    """The standard MD5-crypt ($1$) of password with salt (at most 8 characters are used)."""
    pw, salt = password.encode(), salt.encode()[:8]
    ctx = hashlib.md5(pw + b'$1$' + salt)
    alt = hashlib.md5(pw + salt + pw).digest()
    n = len(pw)
    while n > 0:
        ctx.update(alt[:min(16, n)])
        n -= 16
    n = len(pw)
    while n:
        ctx.update(b'\0' if n & 1 else pw[:1])
        n >>= 1
    final = ctx.digest()
    for i in range(1000):
        c = hashlib.md5(pw if i & 1 else final)
        if i % 3:
            c.update(salt)
        if i % 7:
            c.update(pw)
        c.update(final if i & 1 else pw)
        final = c.digest()
    def to64(v, n):
        return ''.join(ITOA64[(v >> 6 * k) & 63] for k in range(n))
    out = ''.join(to64(final[a] << 16 | final[b] << 8 | final[c], 4)
                  for a, b, c in ((0, 6, 12), (1, 7, 13), (2, 8, 14), (3, 9, 15), (4, 10, 5)))
    out += to64(final[11], 2)
    return '$1$' + salt.decode() + '$' + out


def load_accounts(path):
    with open(path, encoding='utf-8') as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith('#'):
                user, password, buddies = (line.split(':', 2) + [''])[:3]
                accounts[user.lower()] = {'password': password,
                                          'buddies': [b.strip().lower() for b in buddies.split(',') if b.strip()]}


def packet(service, fields, status=0, session_id=0):
    body = b''.join(str(k).encode() + SEP + str(v).encode('utf-8') + SEP for k, v in fields)
    return struct.pack('>4sHHHHII', b'YMSG', 16, 0, len(body), service,
                       status & 0xffffffff, session_id & 0xffffffff) + body


def watchers(user):
    """Online users whose buddy list holds user."""
    return [h for u, h in online.items() if u != user and user in accounts[u]['buddies']]


class Handler(socketserver.BaseRequestHandler):

    def setup(self):
        self.user = None        # set once logged in
        self.seed = None
        self.status = 0
        self.session_id = random.getrandbits(31)
        self.send_lock = threading.Lock()

    def send(self, service, fields, status=0):
        try:
            with self.send_lock:
                self.request.sendall(packet(service, fields, status, self.session_id))
        except OSError:
            pass

    def handle(self):
        data = b''
        while True:
            try:
                chunk = self.request.recv(4096)
            except OSError:
                chunk = b''
            if not chunk:
                break
            data += chunk
            while True:
                start = data.find(b'YMSG')
                if start < 0 or len(data) - start < 20:
                    break
                length = 20 + struct.unpack('>H', data[start + 8:start + 10])[0]
                if len(data) - start < length:
                    break
                service = struct.unpack('>H', data[start + 10:start + 12])[0]
                parts = data[start + 20:start + length].split(SEP)
                fields = [(parts[i].decode('utf-8', 'replace'), parts[i + 1].decode('utf-8', 'replace'))
                          for i in range(0, len(parts) - 1, 2)]
                data = data[start + length:]
                if not self.on_packet(service, fields):
                    return

    def finish(self):
        self.go_offline()

    def go_offline(self):
        with lock:
            if self.user and online.get(self.user) is self:
                del online[self.user]
                print('yahoo: %s logged off' % self.user, flush=True)
                for h in watchers(self.user):
                    h.send(LOGOFF, [('7', self.user), ('10', '-1')])
        self.user = None

    def on_packet(self, service, fields):
        """Handles one packet; returns False to close the connection."""
        f = dict(reversed(fields))   # first value of each key
        if service == AUTH:
            self.seed = ''.join(random.choice(ITOA64) for _ in range(8))
            self.send(AUTH, [('1', f.get('1', f.get('0', ''))), ('94', self.seed), ('13', '0')])
            return True
        if service == AUTHRESP:
            return self.login(f.get('0', f.get('1', '')).lower(), f.get('6', ''))
        if self.user is None:
            return True         # nothing else before a login
        me = self.user
        if service == PING:
            self.send(PING, [])
        elif service == LOGOFF:
            return False
        elif service in (AWAY, BACK, STATUS_UPDATE):
            try:
                self.status = int(f.get('10', '0'))
            except ValueError:
                self.status = 0
            with lock:
                for h in watchers(me):
                    h.send(service, [('7', me), ('10', self.status)])
        elif service in (MESSAGE, NOTIFY):
            to = f.get('5', '').lower()
            with lock:
                peer = online.get(to)
            if peer is None:
                print('yahoo: %s -> %s dropped, %s is offline' % (me, to, to), flush=True)
            elif service == MESSAGE:
                peer.send(MESSAGE, [('4', me), ('5', to), ('14', f.get('14', '')),
                                    ('15', int(time.time())), ('97', '1')])
            else:
                peer.send(NOTIFY, [('4', me), ('5', to), ('49', f.get('49', 'TYPING')),
                                   ('13', f.get('13', '1')), ('14', f.get('14', ' '))])
        elif service in (ADDBUDDY, REMBUDDY):
            buddy = f.get('7', '').lower()
            with lock:
                buddies = accounts[me]['buddies']
                known = buddy in accounts and buddy != me
                if known and service == ADDBUDDY and buddy not in buddies:
                    buddies.append(buddy)
                elif service == REMBUDDY and buddy in buddies:
                    buddies.remove(buddy)
                peer = online.get(buddy)
            self.send(service, [('1', me), ('7', buddy), ('66', '0' if known else '3')])
            if known and service == ADDBUDDY and peer is not None:
                self.send(LOGON, [('7', buddy), ('10', peer.status)])
        # 0x85 (ignore list) and 0x86 (reject) are accepted and need no answer
        return True

    def login(self, user, answer):
        seed, self.seed = self.seed, None
        with lock:
            account = accounts.get(user)
            if account is None or seed is None or answer != md5crypt(account['password'], seed):
                print('yahoo: login refused for %r' % user, flush=True)
                self.send(AUTHRESP, [('0', user), ('66', '3' if account is None else '13')], 0xffffffff)
                return False
            old = online.get(user)
            if old is not None:          # a second login ends the first
                old.user = None
                try:
                    old.request.shutdown(2)
                except OSError:
                    pass
            self.user, self.status = user, 0
            online[user] = self
            buddies = account['buddies']
            self.send(LIST, [('87', 'Friends:' + ','.join(buddies) + '\n'), ('88', ''), ('89', user)])
            present = [(b, online[b].status) for b in buddies if b in online]
            fields = [('0', user), ('1', user), ('8', len(present))]
            for b, status in present:
                fields += [('7', b), ('10', status)]
            self.send(LOGON, fields)
            for h in watchers(user):
                h.send(LOGON, [('7', user), ('10', 0)])
        print('yahoo: %s logged in' % user, flush=True)
        return True


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('YAHOO_PORT', '5050'))
    load_accounts(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'yahoo_accounts.txt'))
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    server = socketserver.ThreadingTCPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    print('yahoo: YMSG server on 127.0.0.1:%d, %d accounts' % (port, len(accounts)), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
