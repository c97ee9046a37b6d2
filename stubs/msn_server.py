#!/usr/bin/env python3
"""Stand-in for the MSN Messenger service (messenger.hotmail.com:1863) used by MsnSession.

Speaks the MSNP2 text protocol of the 1999 MSN Messenger draft: on one port it is both the
notification server (VER, INF, USR with the MD5 login, SYN/LST, CHG, ILN/NLN/FLN, ADD/REM,
XFR SB, RNG, OUT) and the switchboard (USR, CAL, ANS, IRO, JOI, MSG, ACK/NAK, BYE, OUT).
Accounts and forward lists come from msn_accounts.txt; list changes live until the server stops.

    python3 stubs/msn_server.py [--port 1863] [--accounts stubs/msn_accounts.txt]
"""
import argparse
import hashlib
import itertools
import os
import random
import socketserver
import threading
import time

LOCK = threading.RLock()
USERS = {}      # address -> {'password', 'name', 'FL', 'AL', 'BL', 'version'}
ONLINE = {}     # address -> notification connection of the user
COOKIES = {}    # switchboard cookie -> (address, board or None)
BOARDS = {}     # session id -> Board
IDS = itertools.count(10000)
HIDDEN = ('FLN', 'HDN')
STATES = ('NLN', 'BSY', 'IDL', 'BRB', 'AWY', 'PHN', 'LUN', 'HDN')


def load(path):
    with open(path) as f:
        for line in f:
            parts = line.split()
            if not parts or parts[0].startswith('#'):
                continue
            address, password, name, forward = parts[0].lower(), parts[1], parts[2], parts[3]
            buddies = [] if forward == '-' else forward.lower().split(',')
            USERS[address] = {'password': password, 'name': name, 'FL': list(buddies),
                              'AL': list(buddies), 'BL': [], 'version': 1}


def reverse_list(address):
    return [a for a, u in USERS.items() if address in u['FL']]


def cookie(address, board=None):
    value = '%d.%d' % (int(time.time()), random.randint(100000, 999999))
    COOKIES[value] = (address, board)
    return value


class Board:
    """A switchboard session: the connections of the users talking in it."""

    def __init__(self):
        self.id = str(next(IDS))
        self.members = []
        BOARDS[self.id] = self

    def leave(self, conn):
        if conn in self.members:
            self.members.remove(conn)
            for other in self.members:
                other.send('BYE %s' % conn.user)
        if not self.members:
            BOARDS.pop(self.id, None)


class Connection(socketserver.StreamRequestHandler):
    """One client connection; its first command makes it a notification or switchboard one."""

    def setup(self):
        super().setup()
        self.user = None
        self.state = 'FLN'
        self.board = None
        self.salt = None
        self.write_lock = threading.Lock()

    def send(self, line, payload=b''):
        try:
            with self.write_lock:
                self.wfile.write(line.encode('utf-8') + b'\r\n' + payload)
                self.wfile.flush()
        except OSError:
            pass

    def address(self):
        host, port = self.server.server_address
        return '%s:%d' % (host, port)

    def handle(self):
        try:
            while True:
                line = self.rfile.readline()
                if not line:
                    break
                words = line.decode('utf-8', 'replace').split()
                if not words:
                    continue
                payload = b''
                if words[0] == 'MSG':
                    payload = self.rfile.read(int(words[-1]))
                with LOCK:
                    try:
                        if self.command(words, payload) is False:
                            break
                    except (IndexError, ValueError):
                        self.send('200 %s' % (words[1] if len(words) > 1 else '0'))
        finally:
            with LOCK:
                self.gone()

    def gone(self):
        if self.board is not None:
            self.board.leave(self)
            self.board = None
        elif self.user and ONLINE.get(self.user) is self:
            del ONLINE[self.user]
            self.state = 'FLN'
            self.tell_watchers()

    # --- notification server -------------------------------------------------------------

    def visible_to(self, watcher):
        """Whether watcher may see this user's presence (the block list keeps it out)."""
        return watcher not in USERS[self.user]['BL']

    def tell_watchers(self):
        me = USERS[self.user]
        for watcher in reverse_list(self.user):
            conn = ONLINE.get(watcher)
            if conn is None or conn.state in HIDDEN or not self.visible_to(watcher):
                continue
            if self.state in HIDDEN:
                conn.send('FLN %s' % self.user)
            else:
                conn.send('NLN %s %s %s' % (self.state, self.user, me['name']))

    def initial_presence(self, trid, buddy):
        conn = ONLINE.get(buddy)
        if conn is not None and conn.state not in HIDDEN and conn.visible_to(self.user):
            self.send('ILN %s %s %s %s' % (trid, conn.state, buddy, USERS[buddy]['name']))

    def command(self, w, payload):
        c, trid = w[0], (w[1] if len(w) > 1 else '0')
        if self.board is not None or (self.user is None and c in ('ANS',)) or \
                (self.user is None and c == 'USR' and len(w) == 4):
            return self.switchboard(w, payload)
        if c == 'VER':
            if 'MSNP2' not in w[2:]:
                self.send('VER %s 0' % trid)
                return False
            self.send('VER %s MSNP2%s' % (trid, ' CVR0' if 'CVR0' in w[2:] else ''))
        elif c == 'INF':
            self.send('INF %s MD5' % trid)
        elif c == 'USR' and len(w) == 5 and w[2] == 'MD5' and w[3] == 'I':
            self.user = w[4].lower()
            self.salt = '%d.%d' % (int(time.time()), random.randint(100000000, 999999999))
            self.send('USR %s MD5 S %s' % (trid, self.salt))
        elif c == 'USR' and len(w) == 5 and w[2] == 'MD5' and w[3] == 'S' and self.salt:
            account = USERS.get(self.user)
            expected = account and hashlib.md5(
                (self.salt + account['password']).encode('latin-1', 'replace')).hexdigest()
            if not account or w[4].lower() != expected:
                self.send('911 %s' % trid)
                self.user = None
                return False
            old = ONLINE.get(self.user)
            if old is not None:
                old.send('OUT OTH')
                old.state = 'FLN'
                try:
                    old.request.shutdown(2)
                except OSError:
                    pass
            ONLINE[self.user] = self
            self.salt = None
            self.send('USR %s OK %s %s' % (trid, self.user, account['name']))
        elif self.user is None or ONLINE.get(self.user) is not self:
            self.send('911 %s' % trid)
            return False
        elif c == 'SYN':
            self.sync(trid, w[2] if len(w) > 2 else '0')
        elif c == 'CHG' and len(w) > 2 and w[2] in STATES:
            first = self.state in HIDDEN
            self.state = w[2]
            self.send('CHG %s %s' % (trid, self.state))
            if first and self.state not in HIDDEN:
                for buddy in USERS[self.user]['FL']:
                    self.initial_presence(trid, buddy)
            self.tell_watchers()
        elif c in ('ADD', 'REM') and len(w) > 3 and w[2] in ('FL', 'AL', 'BL'):
            self.change_list(c, trid, w[2], w[3].lower(), w[4] if len(w) > 4 else w[3])
        elif c == 'XFR' and len(w) > 2 and w[2] == 'SB':
            self.send('XFR %s SB %s CKI %s' % (trid, self.address(), cookie(self.user)))
        elif c == 'PNG':
            self.send('QNG')
        elif c == 'OUT':
            self.send('OUT')
            return False
        else:
            self.send('200 %s' % trid)

    def sync(self, trid, version):
        me = USERS[self.user]
        self.send('SYN %s %d' % (trid, me['version']))
        if version == str(me['version']):
            return
        self.send('GTC %s %d A' % (trid, me['version']))
        self.send('BLP %s %d AL' % (trid, me['version']))
        lists = [('FL', me['FL']), ('AL', me['AL']), ('BL', me['BL']),
                 ('RL', reverse_list(self.user))]
        for name, members in lists:
            if not members:
                self.send('LST %s %s %d 0 0' % (trid, name, me['version']))
            for i, buddy in enumerate(members, 1):
                self.send('LST %s %s %d %d %d %s %s' % (trid, name, me['version'], i, len(members),
                                                         buddy, USERS[buddy]['name']))

    def change_list(self, c, trid, name, buddy, friendly):
        me = USERS[self.user]
        if buddy not in USERS:
            self.send('205 %s' % trid)
            return
        if c == 'ADD' and buddy in me[name]:
            self.send('215 %s' % trid)
            return
        if c == 'REM' and buddy not in me[name]:
            self.send('216 %s' % trid)
            return
        me['version'] += 1
        if c == 'ADD':
            me[name].append(buddy)
            self.send('ADD %s %s %d %s %s' % (trid, name, me['version'], buddy, friendly))
        else:
            me[name].remove(buddy)
            self.send('REM %s %s %d %s' % (trid, name, me['version'], buddy))
        if name == 'FL':
            if c == 'ADD':
                self.initial_presence(trid, buddy)
            other = USERS[buddy]
            other['version'] += 1
            conn = ONLINE.get(buddy)
            if conn is not None:
                if c == 'ADD':
                    conn.send('ADD 0 RL %d %s %s' % (other['version'], self.user, me['name']))
                else:
                    conn.send('REM 0 RL %d %s' % (other['version'], self.user))

    # --- switchboard ---------------------------------------------------------------------

    def switchboard(self, w, payload):
        c, trid = w[0], w[1] if len(w) > 1 else '0'
        if c == 'USR' and self.board is None:
            address, board = COOKIES.pop(w[3], (None, None))
            if address != w[2].lower() or address not in USERS or board is not None:
                self.send('911 %s' % trid)
                return False
            self.user = address
            self.board = Board()
            self.board.members.append(self)
            self.send('USR %s OK %s %s' % (trid, address, USERS[address]['name']))
        elif c == 'ANS' and self.board is None and len(w) > 4:
            address, board = COOKIES.pop(w[3], (None, None))
            if address != w[2].lower() or board is None or board.id != w[4] \
                    or BOARDS.get(board.id) is not board:
                self.send('911 %s' % trid)
                return False
            self.user = address
            self.board = board
            for i, conn in enumerate(board.members, 1):
                self.send('IRO %s %d %d %s %s' % (trid, i, len(board.members), conn.user,
                                                  USERS[conn.user]['name']))
            self.send('ANS %s OK' % trid)
            for conn in board.members:
                conn.send('JOI %s %s' % (address, USERS[address]['name']))
            board.members.append(self)
        elif c == 'CAL' and len(w) > 2:
            callee = w[2].lower()
            target = ONLINE.get(callee)
            if callee not in USERS:
                self.send('205 %s' % trid)
            elif target is None or target.state in HIDDEN:
                self.send('217 %s' % trid)
            elif any(conn.user == callee for conn in self.board.members):
                self.send('215 %s' % trid)
            else:
                self.send('CAL %s RINGING %s' % (trid, self.board.id))
                target.send('RNG %s %s CKI %s %s %s' % (
                    self.board.id, self.address(), cookie(callee, self.board), self.user,
                    USERS[self.user]['name']))
        elif c == 'MSG' and len(w) > 3:
            others = [conn for conn in self.board.members if conn is not self]
            for conn in others:
                conn.send('MSG %s %s %d' % (self.user, USERS[self.user]['name'], len(payload)),
                          payload)
            if others and w[2] == 'A':
                self.send('ACK %s' % trid)
            elif not others and w[2] in ('A', 'N'):
                self.send('NAK %s' % trid)
        elif c == 'OUT':
            return False
        else:
            self.send('200 %s' % trid)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=1863)
    parser.add_argument('--accounts', default=os.path.join(here, 'msn_accounts.txt'))
    args = parser.parse_args()
    load(args.accounts)
    server = Server(('127.0.0.1', args.port), Connection)
    print('MSN stand-in on 127.0.0.1:%d with %d accounts' % (args.port, len(USERS)), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
