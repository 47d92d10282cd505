# Stand-in for the community API server; accounts in stubs/accounts.txt: mail password url urlLogout urlLogin
import json
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl

accounts = {line.split()[0]: line.split() for line in open("stubs/accounts.txt")}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = dict(parse_qsl(self.rfile.read(int(self.headers["Content-Length"])).decode()))
        account = accounts.get(form.get("mail"))
        if self.path == "/login":
            ok = bool(account) and account[1] == form.get("password")
            user = dict(zip(["strUrl", "strUrlLogout", "strUrlLogin"], account[2:])) if ok else None
            answer = {"success": ok, "strMsg": "" if ok else "Wrong mail or password", "user": user}
        else:
            if account:
                print("Recovery mail sent to", account[0])
            answer = {"success": bool(account), "strMsg": "" if account else "Unknown mail"}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(answer).encode())


server = HTTPServer(("localhost", 8765), Handler)
print("Serving localhost:8765")
server.serve_forever()
