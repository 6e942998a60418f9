#!/usr/bin/env python3
"""Stand-in for the tracking server the app talks to (com.aldevio.android.api.ApiInterface and the
Volley geo_address call). It keeps devices, geofences, events, commands and GPRS templates in
memory, seeded from data.json, answers under /api/ in the JSON shapes the app's models parse and
serves device icons under /images/devices/. It is a plain stand-in; it sends no commands to
devices.

Run: python3 stubs/server/tracking_server.py [--port 8089] [--data path/to/data.json]
"""
import argparse
import copy
import datetime
import json
import math
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ICONS = os.path.join(HERE, 'icons')
TIME_FORMAT = '%Y-%m-%d %H:%M:%S'
MOVING = ('online', 'engine')  # statuses of devices that drive along their tail
NEAR_METRES = 300  # geo_address answers a seeded address only this close to the point


class State:
    """Everything the server knows, seeded from the data file; guarded by one lock."""

    def __init__(self, data):
        self.lock = threading.Lock()
        self.token = secrets.token_hex(16)
        self.user = data['user']
        self.step = data.get('move_every_seconds', 10)
        self.groups = copy.deepcopy(data['groups'])
        self.addresses = data['addresses']
        self.commands = data['commands']
        self.templates = list(data.get('gprs_templates', []))
        self.fcm_tokens = []
        now = time.time()
        self.moves = {}  # device id -> [tail index, last move time, last change time]
        for device in self.devices():
            ago = device.pop('minutes_ago', 0)
            device['time'] = fmt(now - ago * 60)
            self.moves[device['id']] = [0, now, now]
        self.geofences = []
        for g in data['geofences']:
            g = dict(g)
            g['coordinates'] = json.dumps(g['coordinates'], separators=(',', ':'))
            self.geofences.append(g)
        today = datetime.date.today()
        self.events = []
        for e in data['events']:
            e = dict(e)
            day = today - datetime.timedelta(days=e.pop('days_ago'))
            e['time'] = '%s %s' % (day.isoformat(), e.pop('at'))
            self.events.append(e)

    def devices(self):
        return [d for g in self.groups for d in g['items']]

    def advance(self):
        """Moves each moving device one tail point per `step` seconds since its last move."""
        now = time.time()
        for d in self.devices():
            move = self.moves[d['id']]
            if not moving(d):
                continue
            while now - move[1] >= self.step:
                move[0] = (move[0] + 1) % len(d['tail'])
                move[1] += self.step
                move[2] = now
                point = d['tail'][move[0]]
                lat, lng = float(point['lat']), float(point['lng'])
                course = str(int(bearing(d['lat'], d['lng'], lat, lng)))
                d['lat'], d['lng'], d['course'] = lat, lng, course
                d['device_data']['course'] = course
                d['time'] = fmt(now)


def moving(d):
    return d['online'] in MOVING and d['tail'] and d['device_data']['active'] == 1


def fmt(seconds):
    return time.strftime(TIME_FORMAT, time.localtime(seconds))


def bearing(lat1, lng1, lat2, lng2):
    lat1, lat2, dlng = math.radians(lat1), math.radians(lat2), math.radians(lng2 - lng1)
    x = math.sin(dlng) * math.cos(lat2)
    y = math.cos(lat1) * math.sin(lat2) - math.sin(lat1) * math.cos(lat2) * math.cos(dlng)
    return (math.degrees(math.atan2(x, y)) + 360) % 360


def metres(lat1, lng1, lat2, lng2):
    x = math.radians(lng2 - lng1) * math.cos(math.radians((lat1 + lat2) / 2))
    return 6371000 * math.hypot(x, math.radians(lat2 - lat1))


class Reply(Exception):
    """Raised by a handler to answer at once with an error status."""

    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def need_number(params, name, kind=int):
    try:
        return kind(params.get(name, ''))
    except ValueError:
        raise Reply(422, '%s must be a number' % name)


def find(items, item_id, what):
    for item in items:
        if item['id'] == item_id:
            return item
    raise Reply(404, '%s %d not found' % (what, item_id))


def need_active(params):
    if params.get('active') not in ('true', 'false', '1', '0'):
        raise Reply(422, 'active must be true or false')
    return 1 if params['active'] in ('true', '1') else 0


# Handlers: (state, params) -> (status, body); a str body is sent as text/plain.
def login(s, p):
    if p.get('email') == s.user['email'] and p.get('password') == s.user['password']:
        return 200, {'status': 1, 'user_api_hash': s.token}
    raise Reply(401, 'Wrong credentials')


def get_devices(s, p):
    s.advance()
    return 200, s.groups


def get_devices_latest(s, p):
    s.advance()
    since = need_number(p, 'time') if p.get('time') else 0
    items = [d for d in s.devices() if s.moves[d['id']][2] >= since]
    return 200, {'time': int(time.time()), 'items': items}


def get_geofences(s, p):
    return 200, {'items': {'geofences': s.geofences}}


def change_active_geofence(s, p):
    geofence = find(s.geofences, need_number(p, 'id'), 'Geofence')
    geofence['active'] = need_active(p)
    return 200, {'status': 1}


def change_active_device(s, p):
    device = find(s.devices(), need_number(p, 'id'), 'Device')
    device['device_data']['active'] = need_active(p)
    s.moves[device['id']][2] = time.time()  # the next get_devices_latest carries it
    return 200, {'status': 1}


def destroy_geofence(s, p):
    s.geofences.remove(find(s.geofences, need_number(p, 'id'), 'Geofence'))
    return 200, {'status': 1}


def get_events(s, p):
    page = need_number(p, 'page') if p.get('page') else 1
    return 200, {'items': {'data': s.events if page <= 1 else []}}


def geo_address(s, p):
    lat, lon = need_number(p, 'lat', float), need_number(p, 'lon', float)
    distance, address = min((metres(a['lat'], a['lng'], lat, lon), a['address']) for a in s.addresses)
    if distance <= NEAR_METRES:
        return 200, address
    return 200, '%.5f, %.5f' % (lat, lon)


def add_user_gprs_template(s, p):
    if not p.get('title') or not p.get('message'):
        raise Reply(422, 'title and message are required')
    item = {'id': max([t['id'] for t in s.templates] + [0]) + 1,
            'title': p['title'], 'message': p['message']}
    s.templates.append(item)
    return 200, {'status': 1, 'item': item}


def send_command_data(s, p):
    return 200, {'commands': s.commands}


def device_stop_time(s, p):
    device = find(s.devices(), need_number(p, 'device_id'), 'Device')
    if moving(device):
        return 200, {'time': '0min'}
    parked = time.time() - time.mktime(time.strptime(device['time'], TIME_FORMAT))
    hours, minutes = divmod(int(parked) // 60, 60)
    days, hours = divmod(hours, 24)
    if days:
        return 200, {'time': '%dd %dh' % (days, hours)}
    return 200, {'time': '%dh %dmin' % (hours, minutes) if hours else '%dmin' % minutes}


def fcm_token(s, p):
    if not p.get('token'):
        raise Reply(422, 'token is required')
    s.fcm_tokens.append(p['token'])
    return 200, {'status': 1}


ROUTES = {
    ('POST', 'login'): login,
    ('GET', 'get_devices'): get_devices,
    ('GET', 'get_devices_latest'): get_devices_latest,
    ('GET', 'get_geofences'): get_geofences,
    ('POST', 'change_active_geofence'): change_active_geofence,
    ('POST', 'change_active_device'): change_active_device,
    ('POST', 'destroy_geofence'): destroy_geofence,
    ('GET', 'get_events'): get_events,
    ('GET', 'geo_address'): geo_address,
    ('POST', 'add_user_gprs_template'): add_user_gprs_template,
    ('GET', 'send_command_data'): send_command_data,
    ('GET', 'device_stop_time'): device_stop_time,
    ('POST', 'fcm_token'): fcm_token,
}
NO_KEY = ('login',)            # calls that take no user_api_hash
KEY_OPTIONAL = ('geo_address',)  # MapActivity's Retrofit call sends none; a wrong one is refused


class Handler(BaseHTTPRequestHandler):
    state = None  # set in main()

    def do_GET(self):
        self.handle_call('GET')

    def do_POST(self):
        self.handle_call('POST')

    def handle_call(self, method):
        url = urlsplit(self.path)
        if method == 'GET' and url.path.startswith('/images/devices/'):
            return self.send_icon(os.path.basename(url.path))
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        if method == 'POST':
            length = int(self.headers.get('Content-Length') or 0)
            form = self.rfile.read(length).decode('utf-8')
            params.update({k: v[0] for k, v in parse_qs(form).items()})
        name = url.path[len('/api/'):] if url.path.startswith('/api/') else None
        handler = ROUTES.get((method, name))
        if handler is None:
            return self.send(404, {'status': 0, 'message': 'Not found'})
        try:
            with self.state.lock:
                key = params.get('user_api_hash')
                if name not in NO_KEY and key != self.state.token and \
                        not (name in KEY_OPTIONAL and key is None):
                    raise Reply(401, 'Wrong or missing user_api_hash')
                status, body = handler(self.state, params)
        except Reply as r:
            status, body = r.status, {'status': 0, 'message': r.message}
        self.send(status, body)

    def send_icon(self, name):
        path = os.path.join(ICONS, name)
        if not name.endswith('.png') or not os.path.isfile(path):
            return self.send(404, {'status': 0, 'message': 'Not found'})
        with open(path, 'rb') as f:
            self.send_bytes(200, 'image/png', f.read())

    def send(self, status, body):
        if isinstance(body, str):
            self.send_bytes(status, 'text/plain; charset=utf-8', body.encode('utf-8'))
        else:
            self.send_bytes(status, 'application/json', json.dumps(body).encode('utf-8'))

    def send_bytes(self, status, content_type, data):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_request(self, code='-', size='-'):
        sys.stderr.write('%s %s %s\n' % (self.command, urlsplit(self.path).path, code))


def main():
    parser = argparse.ArgumentParser(description='Stand-in for the tracking server.')
    parser.add_argument('--port', type=int, default=8089)
    parser.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    args = parser.parse_args()
    with open(args.data, encoding='utf-8') as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    sys.stderr.write('tracking stand-in on http://127.0.0.1:%d/api/\n' % args.port)
    server.serve_forever()


if __name__ == '__main__':
    main()
