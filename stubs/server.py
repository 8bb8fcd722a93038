"""Stand-in for the app's servers: the ad switch and the library's API, on 127.0.0.1.

Usage: python3 stubs/server.py PORT  (data: server.json beside this file)
Every answer is computed from the request and the data file.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'server.json'), encoding='utf-8') as f:
    DATA = json.load(f)


def switch(q):
    rows = [r for r in DATA['switches'] if all(r[k] == q.get(k) for k in ('pkgname', 'versioncode', 'channel'))]
    return {'sw': rows[0]['sw'] if rows else '0'}


def upgrade(q):
    newer = DATA['upgrade'].get(q.get('pkg'))
    if newer and newer['versionCode'] > int(q.get('versionCode', '0')):
        return newer
    return {}


ROUTES = {
    '/admin/api/applist_switch': switch,
    '/ad/conf': lambda q: {'position': q.get('position', ''), 'sdks': DATA['conf'].get(q.get('position'), [])},
    '/ad/keys': lambda q: DATA['keys'].get(q.get('product'), {}),
    '/limits': lambda q: {'limits': DATA['limits'].get(q.get('product'), [])},
    '/ad/apks': lambda q: [a for a in DATA['apks'].get(q.get('position'), [])
                           if a['pkg'] not in q.get('apps', '').split(',')],
    '/upgrade': upgrade,
    '/news/channels': lambda q: DATA['news']['channels'],
    '/news/items': lambda q: DATA['news']['items'].get(q.get('channel'), []),
    '/weather': lambda q: DATA['weather'],
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        body = json.dumps(route({k: v[0] for k, v in parse_qs(url.query).items()}), ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('serving', flush=True)
    server.serve_forever()
