// Stand-in for the app's Firebase Realtime Databases: one https server on 127.0.0.1:443 that hands
// each websocket to a firebase-server instance, one per namespace (?ns=driver-db, ?ns=cargo-db),
// seeded from data.json. GET /<path>.json?ns=<ns> shows what a database holds.
const fs = require('fs');
const https = require('https');
const FirebaseServer = require('firebase-server');

const dir = process.argv[2];
const data = JSON.parse(fs.readFileSync(__dirname + '/data.json', 'utf8'));
const databases = {};

function database(ns) {
    if (!databases[ns]) {
        databases[ns] = new FirebaseServer({ noServer: true }, ns, data[ns] || null);
    }
    return databases[ns];
}

function namespace(req, url) {
    return url.searchParams.get('ns') || req.headers.host.split('.')[0];
}

const server = https.createServer({
    key: fs.readFileSync(dir + '/key.pem'),
    cert: fs.readFileSync(dir + '/cert.pem'),
}, (req, res) => {
    const url = new URL(req.url, 'https://' + req.headers.host);
    const db = database(namespace(req, url));
    const path = decodeURIComponent(url.pathname.replace(/\.json$/, ''));
    db.getValue(db.baseRef.child(path)).then((value) => {
        res.writeHead(200, { 'Content-Type': 'application/json' });
        res.end(JSON.stringify(value));
    });
});

server.on('upgrade', (req, socket, head) => {
    const db = database(namespace(req, new URL(req.url, 'https://' + req.headers.host)));
    db.wss.handleUpgrade(req, socket, head, (ws) => {
        // The handshake names the host that the client reconnects to.
        db.name = req.headers.host;
        follow(ws);
        db.wss.emit('connection', ws, req);
    });
});

// firebase-server answers a query's listen untagged and never ends a listen: tag what each
// query listens to, as the client expects, and drop what nothing listens to any longer.
function follow(ws) {
    const listens = {};
    const path = (b) => b.p.replace(/^\/|\/$/g, '');
    ws.on('message', (text) => {
        let d;
        try {
            d = JSON.parse(text).d;
        } catch (e) {
            return; // a part of a long write, never a listen
        }
        if (!d || !d.b || !d.b.p) return;
        const p = path(d.b), tag = d.b.t === undefined ? '' : d.b.t;
        if (d.a === 'q' || d.a === 'l') (listens[p] = listens[p] || new Set()).add(tag);
        if (d.a === 'n' && listens[p]) listens[p].delete(tag);
    });
    const send = ws.send.bind(ws);
    const frames = (message) => {
        const text = JSON.stringify(message);
        send(String(Math.ceil(text.length / 16384)));
        for (let i = 0; i < text.length; i += 16384) send(text.substr(i, 16384));
    };
    let parts = 0, buffer = '';
    ws.send = (text) => {
        if (parts === 0) { parts = Number(text); buffer = ''; return; }
        buffer += text;
        if (--parts > 0) return;
        const m = JSON.parse(buffer);
        if (m.t !== 'd' || m.d.a !== 'd') return frames(m);
        for (const tag of listens[path(m.d.b)] || []) {
            frames(tag === '' ? m : { t: 'd', d: { a: 'd', b: Object.assign({}, m.d.b, { t: tag }) } });
        }
    };
}

server.listen(443, '127.0.0.1', () => console.log('database stand-in on https://127.0.0.1:443'));
