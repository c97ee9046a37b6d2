#!/usr/bin/env python3
"""Stand-in for the portal's web servers (www.portal.example, portal.example, www.appsite.example,
www.app-service.example, www.photohost.example, www.service.example, www.content.example and
www.content-portal.example, all sent here by stubs/hosts; the Host header is not looked at).

It answers the URLs of unnamed.AppConfig and of the screens in the plain tagged text they parse:
login with activation (verify.php), sign-up (signup.php) with its countries and states, matrimony
and dating profiles and searches, friends, voice and text messages, the voice advert, profile
pictures, advert banners and the web pages the app opens in the browser (forgotten password, edit
profile, advert). The content lists (jokes, SMS, shayari, cricket news, ringtones, wallpapers) come
from stubs/portal_content.py, asked first for every request when it is there.

State is kept in memory, loaded at start from stubs/portal/: users.json (accounts and profiles),
countries.txt, friends.txt, messages.txt and adverts.txt. Pictures and sounds are drawn here.

Usage: python3 stubs/portal_server.py [port]   (or PORTAL_PORT=...; default 80; 127.0.0.1 only)
"""
import datetime
import html
import json
import math
import os
import random
import re
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'portal')
sys.path.insert(0, HERE)
try:
    import portal_content
except ImportError:
    portal_content = None

DOMAIN = 'portal.example'
BASE = 'http://www.portal.example/app/'
lock = threading.RLock()
users = {}        # id -> {'id', 'username', 'password', 'activated', 'code', 'photo', 'profile'}
countries = []    # [(name, dialling code, [state, ...]), ...] in the sign-up form's order
friends = set()   # frozenset({id, id})
messages = []     # {'id', 'from', 'to', 'path', 'text'}
attachments = {}  # path under /app/ -> (content type, bytes)
adverts = []      # (id, (r, g, b), text, page text)

# Tags of getMProfile.php (MatrimonyProfileScreen) and getDProfile.php (DatingProfileScreen) -> profile fields
M_TAGS = [('firstname', 'firstname'), ('lastname', 'lastname'), ('birthdate', 'birthdate'),
          ('age', 'age'), ('gender', 'gender'), ('height', 'height'), ('color', 'complexion'),
          ('cast', 'religion'), ('emailid', 'email'), ('address', 'address'), ('city', 'city'),
          ('state', 'state'), ('country', 'country'), ('contactno', 'contactno'),
          ('pincode', 'pincode'), ('education', 'education'), ('job', 'job'), ('diet', 'diet'),
          ('smoking', 'smoking'), ('drinking', 'drinking'), ('aboutme', 'aboutme'),
          ('father', 'father'), ('mother', 'mother'), ('bro', 'brothers'),
          ('bromarried', 'married_brothers'), ('sis', 'sisters'),
          ('sismarried', 'married_sisters'), ('bloodgroup', 'bloodgroup'),
          ('ismanglik', 'manglik'), ('Astro', 'starsign'), ('path', 'photo')]
D_TAGS = [('Firstname', 'firstname'), ('Lastname', 'lastname'), ('bodytype', 'bodytype'),
          ('height', 'height'), ('Eyes', 'eyes'), ('Hair', 'hair'), ('Ethnicity', 'ethnicity'),
          ('Smoking', 'smoking'), ('Drinking', 'drinking'), ('Livingsituation', 'living'),
          ('Socialsetting', 'social'), ('Tvshow', 'tvshow'), ('Languages', 'languages'),
          ('Maritalstatus', 'marital'), ('Kids', 'kids'), ('Wantkids', 'wantkids'),
          ('Edu', 'education'), ('Employ', 'employment'), ('Occupation', 'job'),
          ('Income', 'income'), ('Religion', 'religion'), ('Political', 'political'),
          ('Senseofhumor', 'humor'), ('Astro', 'starsign'), ('Aboutme', 'aboutme'),
          ('Interests', 'interests'), ('path', 'photo'), ('age', 'age')]
# The fields the edit-profile page offers, in its order
EDIT_FIELDS = [f for _, f in M_TAGS + D_TAGS if f not in ('age', 'photo', 'birthdate', 'gender')]
EDIT_FIELDS = sorted(set(EDIT_FIELDS), key=EDIT_FIELDS.index)
AGES = {'first': (18, 24), 'second': (25, 30), 'third': (31, 200)}  # SearchScreen's age choices


def rows(name):
    """The tab-separated lines of a data file, without comments."""
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return [line.rstrip('\n').split('\t') for line in f if line.strip() and not line.startswith('#')]


def load():
    for u in json.load(open(os.path.join(DATA, 'users.json'), encoding='utf-8'))['users']:
        users[u['id']] = u
    for name, code, states in rows('countries.txt'):
        countries.append((name, code, [s.strip() for s in states.split(',') if s.strip()]))
    for a, b in rows('friends.txt'):
        friends.add(frozenset((int(a), int(b))))
    for mid, sender, to, path, text in rows('messages.txt'):
        path = '' if path == '-' else path
        messages.append({'id': int(mid), 'from': int(sender), 'to': int(to), 'path': path, 'text': text})
        if path:
            attachments[path] = ('audio/x-wav', wav([(300 + 40 * int(mid), 0.4), (500, 0.4)]))
    for aid, colour, text, page in rows('adverts.txt'):
        adverts.append((int(aid), tuple(bytes.fromhex(colour)), text, page))


# --- pictures and sounds -------------------------------------------------------------------

def png(width, height, pixel):
    """An RGB PNG whose pixel (x, y) has the colour pixel(x, y)."""
    raw = b''.join(b'\0' + bytes(c for x in range(width) for c in pixel(x, y)) for y in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def photo(name):
    """A 48x48 head-and-shoulders picture in a colour of its own for each picture name."""
    seed = zlib.crc32(name.encode())
    back = (seed & 0x7f, (seed >> 8) & 0x7f, (seed >> 16) & 0x7f)
    shirt = (255 - back[0], 255 - back[1], 255 - back[2])

    def pixel(x, y):
        if (x - 24) ** 2 + (y - 19) ** 2 <= 100:
            return (230, 190, 150)
        if y > 32 and (x - 24) ** 2 / 400 + (y - 48) ** 2 / 225 <= 1:
            return shirt
        return back
    return png(48, 48, pixel)


def banner(colour):
    """A 120x30 advert banner: the advert's colour with lighter diagonal stripes."""
    light = tuple(min(255, c + 80) for c in colour)
    return png(120, 30, lambda x, y: light if (x + y) % 20 < 6 else colour)


def wav(tones, rate=8000):
    """An 8-bit mono PCM WAV of the tones [(frequency, seconds), ...]."""
    data = bytes(int(128 + 50 * math.sin(2 * math.pi * f * i / rate))
                 for f, s in tones for i in range(int(s * rate)))
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


# --- helpers --------------------------------------------------------------------------------

def clean(value):
    """A value as it may stand between tags: the callers cut at the first '<' of a close tag."""
    return str(value).replace('<', '(').replace('>', ')')


def tags(pairs):
    return ''.join('<%s>%s</%s>' % (t, clean(v), t) for t, v in pairs)


def age(user):
    born = datetime.date.fromisoformat(user['profile']['birthdate'])
    today = datetime.date.today()
    return today.year - born.year - ((today.month, today.day) < (born.month, born.day))


def field(user, name):
    if name == 'age':
        return age(user)
    if name == 'photo':
        return user['photo']
    if name == 'birthdate':
        return datetime.date.fromisoformat(user['profile']['birthdate']).strftime('%d %b %Y')
    return user['profile'].get(name, '')


def full_name(user):
    return '%s %s' % (user['profile']['firstname'], user['profile']['lastname'])


def by_name(name):
    name = name.strip().lower()
    if name.endswith('@' + DOMAIN):
        name = name[:-len(DOMAIN) - 1]
    for u in users.values():
        if u['username'].lower() == name:
            return u
    return None


def by_id(value):
    try:
        return users.get(int(value))
    except (TypeError, ValueError):
        return None


def page(title, body):
    return ('text/html; charset=utf-8', ('<html><head><title>%s</title></head><body><h3>%s</h3>%s</body></html>'
                                         % (html.escape(title), html.escape(title), body)).encode('utf-8'))


def text(s, kind='text/plain'):
    return (kind + '; charset=ISO-8859-1', s.encode('latin-1', 'replace'))


def xml(s):
    return text(s, 'text/xml')


# --- the portal's answers -------------------------------------------------------------------

def verify(p, body):
    """Login (LoginScreen.login): <result> with <id>, <name> and the advert records; "Unactive"
    for an account still waiting for its activation code; otherwise an error without <result>."""
    u = by_name(p.get('username', ''))
    if u is None or u['password'] != p.get('password'):
        return xml('<error>Invalid username or password</error>')
    if not u['activated']:
        if p.get('pinnumber', '').strip() != u['code']:
            return xml('<error>Unactive</error>')
        u['activated'] = True
    records = ''.join('<record>%s</record>' % tags([('advimg', '%sadv/%d.png' % (BASE, aid)), ('advtext', t),
                                                    ('advlink', '%sadvert.php?id=%d' % (BASE, aid))])
                      for aid, _, t, _ in adverts)
    return xml('<result>%s%s</result>' % (tags([('id', u['id']), ('name', full_name(u))]), records))


def signup(p, body):
    """Sign-up (RegistrationScreen.submitRegistration): the 5-character activation code of the new
    account, or a message longer than 5 characters that the form shows as an error."""
    login = p.get('login', '').strip()
    try:
        day, month, year = int(p.get('age_day')), int(p.get('age_month')), 1992 - int(p.get('age_year'))
        birth = datetime.date(year, month, day) if year <= 1991 else None
    except (TypeError, ValueError):
        birth = None
    try:
        country = countries[int(p.get('country')) - 1] if int(p.get('country')) > 0 else None
        state_no = int(p.get('state'))
    except (TypeError, ValueError, IndexError):
        country, state_no = None, 0
    if len(login) < 4 or not re.fullmatch(r'[A-Za-z0-9._-]+', login):
        return text('UserName must be at least 4 letters or digits')
    if by_name(login) is not None:
        return text('UserName %s is already taken, please choose another' % login)
    if len(p.get('pwd', '')) < 4:
        return text('Password must be at least 4 characters long')
    if not p.get('firstname', '').strip() or not p.get('lastname', '').strip():
        return text('Please give your first and last name')
    if p.get('gender') not in ('Male', 'Female'):
        return text('Please select your gender')
    if birth is None:
        return text('Please select a valid date of birth')
    states = country[2] if country else []
    if country is None or not (1 <= state_no <= max(len(states), 1)):
        return text('Please select your country and state')
    if not p.get('city', '').strip():
        return text('Please give your city')
    if not re.fullmatch(r'\d{10,}', p.get('mobile', '').strip()):
        return text('Please give a valid mobile number of at least 10 digits')
    uid = max(users) + 1
    code = str(random.randint(10000, 99999))
    profile = {f: '' for f in EDIT_FIELDS}
    profile.update(firstname=p['firstname'].strip(), lastname=p['lastname'].strip(), gender=p['gender'],
                   birthdate=birth.isoformat(), email=p.get('emailid', '').strip(), city=p['city'].strip(),
                   state=states[state_no - 1] if states else 'N/A', country=country[0],
                   contactno=p['mobile'].strip())
    users[uid] = {'id': uid, 'username': login, 'password': p['pwd'], 'activated': False, 'code': code,
                  'photo': '', 'profile': profile}
    print('signup: %s (id %d), activation code %s sent to %s %s' % (login, uid, code, country[1],
                                                                    p['mobile']), flush=True)
    return text(code)


def get_countries(p, body):
    """CountryLoader: <item><name>..</name></item> for each country, in the form's order."""
    return xml(''.join('<item>%s</item>' % tags([('name', c[0])]) for c in countries))


def get_states(p, body):
    """StateFetchTask: the states of the stid-th country (1 for the first) with its dialling code;
    nothing for an unknown country or one without states (the form then offers N/A)."""
    try:
        name, code, states = countries[int(p.get('stid')) - 1] if int(p.get('stid')) > 0 else (0, 0, [])
    except (TypeError, ValueError, IndexError):
        states = []
    return xml(''.join('<item>%s</item>' % tags([('name', s), ('code', code)]) for s in states))


def profile(tag_list):
    def answer(p, body):
        u = by_id(p.get('id'))
        if u is None:
            return xml('<error>No such profile</error>')
        return xml('<profile>%s</profile>' % tags([(t, field(u, f)) for t, f in tag_list]))
    return answer


def search(p, body):
    """SearchRecordsTask: a <record> with <id>, <image> and <details> for every other active user
    of the gender, age range (first 18-24, second 25-30, third above) and location (part of the
    city, state or country; empty for any); "null" (nothing chosen) matches any. No match: nothing."""
    me = by_id(p.get('id'))
    gender, ages, where = p.get('gender', 'null'), AGES.get(p.get('age')), p.get('location', '').strip().lower()
    out = []
    for u in sorted(users.values(), key=lambda u: u['id']):
        pr = u['profile']
        if u is me or not u['activated'] or gender not in ('null', '', pr['gender']):
            continue
        if ages and not ages[0] <= age(u) <= ages[1]:
            continue
        if where and where not in ' '.join((pr['city'], pr['state'], pr['country'])).lower():
            continue
        details = '%s, %d, %s' % (full_name(u), age(u), pr['city'])
        out.append('<record>%s</record>' % tags([('id', u['id']), ('image', u['photo']), ('details', details)]))
    return xml(''.join(out))


def get_id(p, body):
    """AddContactTask, DeleteContactTask: <id> of a username (with or without @portal.example);
    nothing for an unknown one."""
    u = by_name(p.get('username', ''))
    return xml(tags([('id', u['id'])]) if u else '')


def get_username(p, body):
    u = by_id(p.get('id'))
    return xml(tags([('username', u['username'])]) if u else '')


def add_friend(p, body):
    a, b = by_id(p.get('id')), by_id(p.get('friendid'))
    if a is None or b is None or a is b:
        return xml('<error>No such user</error>')
    friends.add(frozenset((a['id'], b['id'])))
    return xml('<result>%s added</result>' % b['username'])


def delete_friend(p, body):
    a, b = by_id(p.get('id')), by_id(p.get('friendid'))
    pair = frozenset((a['id'], b['id'])) if a and b else None
    if pair not in friends:
        return xml('<error>Not a friend</error>')
    friends.discard(pair)
    return xml('<result>%s deleted</result>' % b['username'])


def friends_list(p, body):
    """FriendsScreen: a <record> with <id> and <name> (username) for each friend."""
    u = by_id(p.get('id'))
    ids = sorted(i for pair in friends if u and u['id'] in pair for i in pair if i != u['id'])
    return xml(''.join('<record>%s</record>' % tags([('id', i), ('name', users[i]['username'])]) for i in ids))


def upload_message(p, body):
    """MessageSenderThread: stores a message from id to the user to; a voice one (isvoice=true)
    carries the recording, in format msgext, as the request body. Answers "Received Ok"."""
    sender, to = by_id(p.get('id')), by_id(p.get('to'))
    if sender is None or to is None:
        return text('Failed: no such user')
    voice = p.get('isvoice') == 'true'
    if voice and not body:
        return text('Failed: no recording')
    mid = max([m['id'] for m in messages] + [0]) + 1
    path = ''
    if voice:
        ext = p.get('msgext', '').lower() if re.fullmatch(r'[A-Za-z0-9]{1,5}', p.get('msgext', '')) else 'wav'
        path = 'voicemsg/%d.%s' % (mid, ext)
        attachments[path] = ({'wav': 'audio/x-wav', 'amr': 'audio/amr'}.get(ext, 'application/octet-stream'), body)
    messages.append({'id': mid, 'from': sender['id'], 'to': to['id'], 'path': path, 'text': p.get('msg', '')})
    return text('Received Ok')


def inbox(p, body):
    """InboxScreen, MessageViewer: a <record> with <id>, <contact> (the sender), <message> and
    <path> (the attachment under the app's base URL, empty for text) for each message to id."""
    u = by_id(p.get('id'))
    mine = [m for m in messages if u and m['to'] == u['id']]
    return xml(''.join('<record>%s</record>' % tags([
        ('id', m['id']), ('contact', users[m['from']]['username'] if m['from'] in users else '?'),
        ('message', m['text']), ('path', m['path'])]) for m in reversed(mine)))


def delete_message(p, body):
    """MessageViewer: deletes message id and its attachment."""
    for m in messages:
        if str(m['id']) == p.get('id', '').strip():
            messages.remove(m)
            attachments.pop(m['path'], None)
            return xml('<result>Message %d deleted</result>' % m['id'])
    return xml('<error>No such message</error>')


def advert_page(p, body):
    for aid, _, t, text_ in adverts:
        if str(aid) == p.get('id'):
            return page(t, '<p>%s</p>' % html.escape(text_))
    return None


def forgot_password(p, body):
    """The forgotten-password page (LoginScreen's Forgot Password, opened in the browser): with a
    username and the e-mail address it was registered with, it tells the password."""
    u = by_name(p.get('username', ''))
    if u is not None and p.get('email', '').strip().lower() == u['profile']['email'].lower():
        return page('Password', '<p>The password of %s is %s</p>' % (html.escape(u['username']),
                                                                    html.escape(u['password'])))
    note = '<p>No account with that username and e-mail address.</p>' if 'username' in p else ''
    return page('Forgot Password', note + '<form method="post">Username <input name="username"><br>'
                'E-mail <input name="email"><br><input type="submit" value="Send"></form>')


def edit_profile(p, body):
    """The edit-profile page (the profile screens' Edit, opened in the browser with username and
    password): a form of the profile fields; posting it saves them."""
    u = by_name(p.get('username', ''))
    if u is None or u['password'] != p.get('password'):
        return page('Edit Profile', '<p>Authentication failed.</p>')
    saved = ''
    if p.get('save'):
        for f in EDIT_FIELDS:
            if f in p:
                u['profile'][f] = p[f].strip()
        saved = '<p>Profile saved.</p>'
    inputs = ''.join('%s <input name="%s" value="%s"><br>' % (f, f, html.escape(u['profile'].get(f, '')))
                     for f in EDIT_FIELDS)
    return page('Edit Profile of %s' % u['username'], saved + (
        '<form method="post"><input type="hidden" name="username" value="%s">'
        '<input type="hidden" name="password" value="%s">%s<input type="submit" name="save" value="Save"></form>'
        % (html.escape(u['username']), html.escape(u['password']), inputs)))


ROUTES = {
    '/app/verify.php': verify,
    '/app/account/signup.php': signup,
    '/portal/myportal/getCountries.php': get_countries,
    '/app/myapp/getStates.php': get_states,
    '/app/getMProfile.php': profile(M_TAGS),
    '/app/getDProfile.php': profile(D_TAGS),
    '/app/searchMProfile.php': search,
    '/app/searchDProfile.php': search,
    '/app/getid.php': get_id,
    '/app/getusername.php': get_username,
    '/app/addFriends.php': add_friend,
    '/app/deleteFriends.php': delete_friend,
    '/app/getFriendsList.php': friends_list,
    '/app/uploadMessage.php': upload_message,
    '/app/getInbox.php': inbox,
    '/app/deleteMessage.php': delete_message,
    '/app/advert.php': advert_page,
    '/dc/getpwd.php': forgot_password,
    '/edit/index.php': edit_profile,
}
VOICE_AD = wav([(660, 0.3), (440, 0.4)])


def files(path):
    """Pictures and sounds: the voice advert, advert banners, voice attachments and the users'
    pictures under /pictures/, /profiles/, /alt/ (the photo hosts) and /app/ (the base URL)."""
    if path == '/app/voiceadvertise/advert.wav':
        return ('audio/x-wav', VOICE_AD)
    m = re.fullmatch(r'/app/adv/(\d+)\.png', path)
    if m:
        for aid, colour, _, _ in adverts:
            if aid == int(m.group(1)):
                return ('image/png', banner(colour))
    if path.startswith('/app/') and path[5:] in attachments:
        return attachments[path[5:]]
    m = re.fullmatch(r'/(?:pictures|profiles|alt|app)/(.+)', path)
    if m and any(u['photo'] == m.group(1) for u in users.values()):
        return ('image/png', photo(m.group(1)))
    return None


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # The app puts typed text (a city, a location) into URLs without encoding: join the
        # words of such a request line back into one target.
        words = self.raw_requestline.rstrip(b'\r\n').split(b' ')
        if len(words) > 3 and words[-1].startswith(b'HTTP/'):
            self.raw_requestline = b' '.join([words[0], b'%20'.join(words[1:-1]), words[-1]]) + b'\r\n'
        return super().parse_request()

    def do_GET(self):
        self.answer(b'')

    def do_POST(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            body = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                body += self.rfile.read(size)
                self.rfile.readline()
                if size == 0:
                    break
        else:
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.answer(body)

    def answer(self, body):
        url = urlsplit(self.path)
        params = {}
        forms = [url.query]
        if self.headers.get('Content-Type', '').startswith('application/x-www-form-urlencoded'):
            forms.append(body.decode('latin-1'))
        for form in forms:
            for k, v in parse_qs(form, keep_blank_values=True).items():
                params.setdefault(k, v[0])
        try:
            result = portal_content.handle(url.path, params) if portal_content else None
            if result is None:
                with lock:
                    route = ROUTES.get(url.path)
                    result = route(params, body) if route else files(url.path)
        except Exception as e:
            self.send_error(500, 'Error: %r' % e)
            return
        if result is None:
            self.send_error(404)
            return
        kind, data = result
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('PORTAL_PORT', 80))
    load()
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('portal stand-in on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
