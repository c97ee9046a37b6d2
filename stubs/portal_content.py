"""Stand-in for the content part of the portal's web servers (www.content-portal.example,
www.portal.example/app, www.content.example): the jokes, SMS and shayari feeds, the cricket news,
and the ringtone and wallpaper downloads that the app's RSS Feeds, Download Ringtones and Download
Wallpapers screens read. stubs/portal_server.py calls handle(path, params) for every request.

Data: stubs/portal/content/*.txt (their layout is described at the top of each file).
Answers are lists of <item><title>..</title><link>..</link></item> inside a <list> element; text
goes out as written (the app does no entity decoding and splits multi-line items at "<br>", each
line closed by its own "<br>").

  /portal/jokesRandom.php?pg_type=K      one random item of kind K (none, Jokes, Sms or Shayari)
  /portal/jokes.php?pg_type=K            the categories of kind K: title = name, link = category id
  /app/jokes2.php?jid=ID&pg_type=K       all items of category ID of kind K (the app sends no page)
  /app/cricketNews.php                   the headlines: title, link = /app/cricketStory.php?id=N
  /app/cricketStory.php?id=N             the story of headline N (HTML)
  /portal/download/index.php?ind=P&pg=C  page P (from 0) of the ringtones of category C (all
                                         categories when pg is missing): title, link = the file
  /portal/download/dir.php?ind=P&pg=C    page P of all ringtone categories (pg does not change
                                         them): title = name (number of files), link = id
  /app/download/indexWalls.php, /app/download/dirWalls.php: the same for the wallpapers
  /portal/download/files/C/NAME          a ringtone (a short MIDI tune made from its name)
  /app/download/files/C/NAME             a wallpaper (a small PNG made from its name)

A page past either end (ind < 0 or beyond the last) has no items.
"""
import html
import os
import random
import re
import struct
import zlib

CONTENT_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'portal', 'content')
FILES_PER_PAGE = 5
CATEGORIES_PER_PAGE = 3
FEEDS = {'': 'jokes.txt', 'jokes': 'jokes.txt', 'sms': 'sms.txt', 'shayari': 'shayari.txt'}
CRICKET_STORY = 'http://www.portal.example/app/cricketStory.php?id='
HEADER = re.compile(r'^\[([A-Za-z0-9_-]+)\]\s*(.*)$')


def read_lines(name):
    with open(os.path.join(CONTENT_DIR, name), encoding='ascii') as f:
        return [line.rstrip('\r\n') for line in f if not line.startswith('#')]


def blocks(lines):
    """Groups of consecutive non-blank lines."""
    out, cur = [], []
    for line in lines + ['']:
        if line.strip():
            cur.append(line.strip())
        elif cur:
            out.append(cur)
            cur = []
    return out


def categories(name, parse_entry):
    """[(id, name, [entry, ...]), ...] of a file of "[id] Name" sections."""
    cats, cur = [], None
    for line in read_lines(name):
        m = HEADER.match(line.strip())
        if m:
            cur = (m.group(1), m.group(2).strip(), [])
            cats.append(cur)
        elif cur is not None:
            cur[2].append(line)
    return [(cid, cname, parse_entry(body)) for cid, cname, body in cats]


def feed(kind):
    """Categories of a feed kind, each item as the text the app splits at <br>."""
    name = FEEDS.get((kind or '').strip().lower())
    if name is None:
        return []

    def items(body):
        return [b[0] if len(b) == 1 else ''.join(line + '<br>' for line in b) for b in blocks(body)]
    return categories(name, items)


def files(body):
    out = []
    for line in body:
        if '|' in line:
            fname, title = line.split('|', 1)
            out.append((fname.strip(), title.strip()))
    return out


def xml(items, **attrs):
    head = ''.join(' %s="%s"' % (k, html.escape(str(v))) for k, v in attrs.items())
    body = ''.join('<item><title>%s</title>%s</item>\n' % (title, '' if link is None else
                                                            '<link>%s</link>' % link)
                   for title, link in items)
    text = '<?xml version="1.0"?>\n<list%s>\n%s</list>\n' % (head, body)
    return ('text/xml', text.encode('ascii'))


def page_of(entries, params, size):
    try:
        ind = int(params.get('ind', '0'))
    except ValueError:
        ind = 0
    pages = (len(entries) + size - 1) // size
    return ind, pages, (entries[ind * size:(ind + 1) * size] if ind >= 0 else [])


def midi(seed):
    """A short format-0 MIDI tune: eight notes of a pentatonic scale chosen by the seed."""
    rnd = random.Random(seed)
    scale = [60, 62, 64, 67, 69, 72, 74, 76]
    ev = b'\x00\xff\x51\x03\x07\xa1\x20' + bytes([0, 0xc0, rnd.randrange(0, 80)])
    for _ in range(8):
        note = rnd.choice(scale)
        ev += bytes([0, 0x90, note, 100, 0x60, 0x80, note, 0])
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def png(seed, w=96, h=128):
    """A small RGB PNG: a vertical blend of two colours chosen by the seed, with a light band."""
    rnd = random.Random(seed)
    a = [rnd.randrange(256) for _ in range(3)]
    b = [rnd.randrange(256) for _ in range(3)]
    band = rnd.randrange(h // 4, 3 * h // 4)
    raw = b''
    for y in range(h):
        c = [a[i] + (b[i] - a[i]) * y // (h - 1) for i in range(3)]
        if abs(y - band) < 4:
            c = [min(255, v + 90) for v in c]
        raw += b'\x00' + bytes(c) * w

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


DOWNLOADS = [
    # list path, categories path, data file, host and path of the file links, the files' type
    ('/portal/download/index.php', '/portal/download/dir.php', 'ringtones.txt',
     'http://www.content-portal.example', '/portal/download/files/', 'audio/midi', midi),
    ('/app/download/indexWalls.php', '/app/download/dirWalls.php', 'wallpapers.txt',
     'http://www.content.example', '/app/download/files/', 'image/png', png),
]


def handle(path, params):
    """(content_type, body) for the content paths, None for any other path."""
    params = params or {}
    if path == '/portal/jokesRandom.php':
        kind = params.get('pg_type', '')
        every = [text for _, _, items in feed(kind) for text in items]
        return xml([(random.choice(every), None)] if every else [], kind=kind)
    if path == '/portal/jokes.php':
        kind = params.get('pg_type', '')
        return xml([(cname, cid) for cid, cname, _ in feed(kind)], kind=kind)
    if path == '/app/jokes2.php':
        kind, jid = params.get('pg_type', ''), params.get('jid', '')
        found = [items for cid, _, items in feed(kind) if cid == jid]
        return xml([(text, None) for text in (found[0] if found else [])], kind=kind, category=jid)
    if path == '/app/cricketNews.php':
        news = blocks(read_lines('cricket.txt'))
        return xml([(b[0], CRICKET_STORY + str(n)) for n, b in enumerate(news, 1)])
    if path == '/app/cricketStory.php':
        news = blocks(read_lines('cricket.txt'))
        n = params.get('id', '')
        if not n.isdigit() or not 1 <= int(n) <= len(news):
            return None
        story = news[int(n) - 1]
        text = ('<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>\n'
                % (story[0], story[0], ' '.join(story[1:])))
        return ('text/html', text.encode('ascii'))
    for index_path, dir_path, data, host, files_path, content_type, make in DOWNLOADS:
        if path == index_path:
            pg = params.get('pg', '')
            cats = categories(data, files)
            entries = [(cid, f) for cid, _, fl in cats for f in fl if not pg or cid == pg]
            ind, pages, shown = page_of(entries, params, FILES_PER_PAGE)
            return xml([(title, host + files_path + cid + '/' + fname)
                        for cid, (fname, title) in shown],
                       category=pg, page=ind, pages=pages, total=len(entries))
        if path == dir_path:
            cats = categories(data, files)
            ind, pages, shown = page_of(cats, params, CATEGORIES_PER_PAGE)
            return xml([('%s (%d)' % (cname, len(fl)), cid) for cid, cname, fl in shown],
                       page=ind, pages=pages, total=len(cats))
        if path.startswith(files_path):
            parts = path[len(files_path):].split('/')
            if len(parts) == 2 and any(cid == parts[0] and parts[1] in [f for f, _ in fl]
                                       for cid, _, fl in categories(data, files)):
                return (content_type, make(parts[0] + '/' + parts[1]))
            return None
    return None
