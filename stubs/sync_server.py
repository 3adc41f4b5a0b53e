#!/usr/bin/env python3
"""Stand-in for the cloud sync server (stubs/): not the real service, a small working replacement.

It takes the app's POSTs (a JSON array of player rows, as CloudSync sends them), keeps the last
profile of each player, by its id, in a JSON file and prints each one it receives. The app's
string resource sync_url points at it: http://127.0.0.1:8787/sync.

Start: python3 stubs/sync_server.py [--port 8787] [--file sync-profiles.json]
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, HTTPServer


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument('--port', type=int, default=8787)
    ap.add_argument('--file', default='sync-profiles.json')
    args = ap.parse_args()

    profiles = {}
    if os.path.exists(args.file):
        with open(args.file, encoding='utf-8') as f:
            profiles = json.load(f)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            if self.path != '/sync':
                self.send_error(404)
                return
            try:
                players = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))))
                if not isinstance(players, list):
                    raise ValueError('expected a JSON array of players')
                for p in players:
                    profiles[str(p['id'])] = p
                    print('profile', p['id'], json.dumps(p, ensure_ascii=False), flush=True)
            except (ValueError, KeyError, TypeError) as e:
                self.send_error(400, str(e))
                return
            tmp = args.file + '.tmp'
            with open(tmp, 'w', encoding='utf-8') as f:
                json.dump(profiles, f, ensure_ascii=False, indent=1)
            os.replace(tmp, args.file)
            self.send_response(204)
            self.end_headers()

        def log_message(self, *a):
            pass

    print(f'sync server on 127.0.0.1:{args.port}, profiles in {args.file}', flush=True)
    HTTPServer(('127.0.0.1', args.port), Handler).serve_forever()


if __name__ == '__main__':
    main()
