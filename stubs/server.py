# Stand-in server for the app's outside data feeds (scores query API, news RSS, scoreboard site), built from JSON files in a data folder.
"""Usage: python3 stubs/server.py [DATA_DIR] [--host HOST] [--port PORT]

Prints one line "ready" once listening. See stubs/README.md for the data layout.
"""
import argparse
import hashlib
import json
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape, quoteattr

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
IMG = 'http://www.scoreboard.example/ipl2015/images/%s.png'


def load(name):
    """A data file's content; a missing file counts as an empty list."""
    try:
        with open(os.path.join(DATA, name), encoding='utf-8') as f:
            return json.load(f)
    except FileNotFoundError:
        return []


def one_or_many(rows):
    """As the query API did: one item is given as the object itself, several as a list."""
    return rows[0] if len(rows) == 1 else rows


def balls(overs):
    whole, _, part = str(overs).partition('.')
    return int(whole or 0) * 6 + int(part or 0)


def rate(runs, nballs):
    return '%.2f' % (int(runs) * 6.0 / nballs) if nballs else '0.00'


def teams_by_id():
    return {t['id']: t for t in load('teams.json')}


# ---- scores query API ----

def scorecard(m, teams):
    tcards = []
    for side in m['teams']:
        t = teams.get(side['teamid'], {})
        tcards.append({'i': side['teamid'], 'fn': side['name'],
                       'flag': {'roundlarge': t.get('image', IMG % ('team_' + side['teamid']))},
                       'squad': [{'i': p['id'], 'medium': p['name']} for p in t.get('players', [])]})
    ings = []
    for inn in m.get('innings', []):
        bat = [dict(b, sr='%.2f' % (int(b['r']) * 100.0 / int(b['b'])) if int(b['b']) else '0.00')
               for b in inn['bat']]
        bowl = [dict(b, sr=rate(b['r'], balls(b['o']))) for b in inn['bowl']]
        ings.append({'s': {'a': {'i': inn['team'], 'r': inn['r'], 'o': inn['o'], 'w': inn['w'],
                                 'cr': rate(inn['r'], balls(inn['o']))}},
                     'd': {'a': {'t': bat}, 'o': {'t': bowl}}})
    card = {'mid': m['matchid'], 'teams': tcards}
    if ings:  # a match not yet begun has no past_ings
        card['past_ings'] = one_or_many(ings)
    return card


def match_row(m):
    row = {'matchid': m['matchid'], 'MatchNo': m['MatchNo'], 'series_name': m['series_name'],
           'StartDate': m['StartDate'], 'MatchTimeSpan': m['MatchTimeSpan'],
           'Venue': {'content': m['venue']},
           'Team': [{'Team': t['name'], 'teamid': t['teamid']} for t in m['teams']]}
    res = m.get('result')
    if res:
        row['Result'] = {'by': res.get('by', ''), 'how': res['how'],
                         'Team': [{'id': t['teamid'],
                                   'matchwon': 'yes' if t['teamid'] == res.get('winner') else 'no'}
                                  for t in m['teams']]}
    return row


def over_row(o):
    return {'num': o['num'], 'Ball': one_or_many(o['balls'])}


QUERY = re.compile(r"select\s+\*\s+from\s+([\w.]+)(?:\s+where\s+match_id\s*=\s*['\"]?(\d+)['\"]?)?",
                   re.I)


def query_api(params):
    found = QUERY.search(params.get('q', [''])[0].strip())
    table, mid = (found.group(1).lower(), found.group(2)) if found else ('', None)
    live, past, upcoming = load('live.json'), load('past.json'), load('upcoming.json')
    if mid is not None:
        live, past, upcoming = ([m for m in ms if m['matchid'] == mid] for ms in (live, past, upcoming))
    rows, key = [], None
    if table == 'cricket.scorecard.live':
        teams = teams_by_id()
        rows, key = [scorecard(m, teams) for m in live], 'Scorecard'
    elif table == 'cricket.scorecard':
        teams = teams_by_id()
        rows, key = [scorecard(m, teams) for m in live + past if m.get('innings')], 'Scorecard'
    elif table == 'cricket.past_matches':
        rows, key = [match_row(m) for m in past], 'Match'
    elif table == 'cricket.upcoming_matches':
        rows, key = [match_row(m) for m in upcoming], 'Match'
    elif table == 'cricket.commentary' and mid is not None:
        rows, key = [over_row(o) for m in live + past for o in m.get('commentary', [])], 'Over'
    results = {key: one_or_many(rows)} if rows else None
    return {'query': {'count': len(rows), 'results': results}}


# ---- news feed and scoreboard site ----

def rss(items):
    """Each item a list of (tag, text) pairs; a pair (tag, {attributes}) gives an empty element."""
    def element(k, v):
        if isinstance(v, dict):
            return '<%s%s/>' % (k, ''.join(' %s=%s' % (a, quoteattr(x)) for a, x in v.items()))
        return '<%s>%s</%s>' % (k, escape(v), k)
    body = ''.join('<item>%s</item>' % ''.join(element(k, v) for k, v in it) for it in items)
    return '<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel>%s</channel></rss>\n' % body


def news_feed():
    items = []
    for n, e in enumerate(load('news.json')):
        html = ''
        if e.get('image'):
            html = ("<p><img src='%s' alt=''/></p>" if n % 2 == 0 else '<p><img src="%s" alt=""/></p>') % e['image']
        html += ''.join('<p>%s</p>' % escape(p) for p in e.get('text', []))
        items.append([('title', e['title']), ('description', html)])
    return rss(items)


def photo_feed():
    """Even items carry the link as the enclosure's text, odd ones in its url attribute."""
    return rss([[('title', p.get('title', '')),
                 ('enclosure', p['image'] if n % 2 == 0 else {'url': p['image'], 'type': 'image/png'})]
                for n, p in enumerate(load('photos.json'))])


def team_images(teams, tid):
    return teams.get(tid, {}).get('image', IMG % ('team_' + tid))


def schedule():
    teams = teams_by_id()
    out = []
    for m in load('schedule.json') or load('upcoming.json'):
        t1, t2 = m['teams']
        out.append({'team1': t1['name'], 'team2': t2['name'],
                    'team_image1': team_images(teams, t1['teamid']),
                    'team_image2': team_images(teams, t2['teamid']),
                    'ground': m['venue'], 'time': m['StartDate']})
    return out


def points():
    """Win 2 points; a result with no winner (tied, abandoned) 1 point each. Past matches without a result don't count."""
    table = {t['id']: {'play': 0, 'won': 0, 'loss': 0, 'tie': 0, 'point': 0, 'team': t}
             for t in load('teams.json')}
    for m in load('past.json'):
        res = m.get('result')
        if not res:
            continue
        for side in m['teams']:
            row = table.get(side['teamid'])
            if row is None:
                continue
            row['play'] += 1
            if not res.get('winner'):
                row['tie'] += 1
                row['point'] += 1
            elif res['winner'] == side['teamid']:
                row['won'] += 1
                row['point'] += 2
            else:
                row['loss'] += 1
    rows = sorted(table.values(), key=lambda r: (-r['point'], -float(r['team'].get('NRR', 0))))
    return [{'play': str(r['play']), 'won': str(r['won']), 'loss': str(r['loss']), 'tie': str(r['tie']),
             'point': str(r['point']), 'NRR': r['team'].get('NRR', '0'), 'Image': r['team']['image']}
            for r in rows]


def teamlist():
    return [{'team_id': t['id'], 'team_name': t['name'], 'team_image': t['image'],
             'captain': t['captain'], 'owner': t['owner']} for t in load('teams.json')]


def playerlist(params):
    tid = params.get('teamid', [''])[0]
    t = teams_by_id().get(tid, {})
    return [{'player_id': p['id'], 'player_name': p['name']} for p in t.get('players', [])]


def statdata():
    names = {p['id']: p['name'] for t in load('teams.json') for p in t['players']}
    return [{'statname': s['statname'], 'player_name': names.get(s['player_id'], s['player_id']),
             'status': s['status'], 'player_image': s['player_image']} for s in load('stats.json')]


def png(name, size=48):
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    row = b'\x00' + bytes((r, g, b)) * size

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size)) + chunk(b'IEND', b''))


SITE = {'schedule.php': schedule, 'pointlist.php': points, 'teamlist.php': teamlist, 'statdata.php': statdata}
JSON_TYPE = 'application/json; charset=utf-8'
XML_TYPE = 'application/rss+xml; charset=utf-8'


def route(host, path, params):
    """Returns (status, content type, body)."""
    if host == 'query.yahooapis.com' and path == '/v1/public/yql':
        return 200, JSON_TYPE, query_api(params)
    if host == 'feeds.feedburner.com':
        return 200, XML_TYPE, news_feed()
    if host == 'www.scoreboard.example' and path.startswith('/ipl2015/'):
        if path.endswith('.png'):
            return 200, 'image/png', png(path.rsplit('/', 1)[-1])
        page = path[len('/ipl2015/'):]
        if page == 'get_images.php':
            return 200, XML_TYPE, photo_feed()
        if page == 'playerlist.php':
            return 200, JSON_TYPE, playerlist(params)
        if page in SITE:
            return 200, JSON_TYPE, SITE[page]()
    return 404, 'text/plain; charset=utf-8', 'not found\n'


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        host = (self.headers.get('Host') or '').split(':')[0].strip().lower()
        url = urlsplit(self.path)
        try:
            status, ctype, body = route(host, url.path, parse_qs(url.query))
        except Exception as e:  # bad data file: say so rather than hang up
            status, ctype, body = 500, 'text/plain; charset=utf-8', 'data error: %r\n' % e
        if ctype.startswith('application/json'):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    do_HEAD = do_GET

    def log_message(self, *args):
        pass


def main():
    global DATA
    ap = argparse.ArgumentParser(description='Stand-in server for the app\'s outside feeds.')
    ap.add_argument('data', nargs='?', default=DATA)
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--port', type=int, default=80)
    args = ap.parse_args()
    DATA = os.path.abspath(args.data)
    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer.daemon_threads = True
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print('ready', flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == '__main__':
    sys.exit(main())
