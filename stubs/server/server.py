#!/usr/bin/env python3
"""Stand-in for the app's race servers (every `.example` host the app calls), used when the
app runs on this machine. Started by stubs/with-server.sh; every answer is computed from its own store."""
import argparse
import hashlib
import json
import re
import secrets
import signal
import ssl
import struct
import sys
import threading
import time
import traceback
import zlib
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_to_bytes

LOCK = threading.RLock()
S = None          # the Store, set in main()
LOG = None        # request log file

# ---------------------------------------------------------------- times ----

def cs(t):
    """'HH:MM:SS.cc' or 'HH:MM:SS' -> centiseconds since midnight (None for '')."""
    m = re.fullmatch(r"(\d\d):(\d\d):(\d\d)(?:\.(\d\d))?", t or "")
    if not m:
        return None
    h, mi, s, c = m.groups()
    return ((int(h) * 60 + int(mi)) * 60 + int(s)) * 100 + int(c or 0)


def tod(c):
    return "%02d:%02d:%02d.%02d" % (c // 360000 % 24, c // 6000 % 60, c // 100 % 60, c % 100)


def dur(c):
    """Centiseconds -> 'HH:MM:SS', hundredths rounded up as the app's Culculator.sandwich does."""
    s = -(-c // 100)
    return "%02d:%02d:%02d" % (s // 3600, s // 60 % 60, s % 60)


def score_secs(score):
    m = re.fullmatch(r"(\d\d):([0-5]\d):([0-5]\d)", score or "")
    return int(m[1]) * 3600 + int(m[2]) * 60 + int(m[3]) if m and score != "00:00:00" else None


def date_key(d):
    dd, mm, yy = (d.split("/") + ["0", "0", "0"])[:3]
    return int(yy), int(mm), int(dd)


def norm_idd(x):
    return (x or "").strip().lstrip("0")


def to_int(v, default=None):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default

# ---------------------------------------------------------------- store ----

LINE_KEYS = [  # LineInMain keys in the app's reading order, with their defaults
    ("comp", 0), ("description", ""), ("OnStart", 0), ("DBname", ""), ("date", ""), ("showImages", 0),
    ("showVideos", 0), ("showPersonal", 0), ("isTriathlon", 0), ("T1_T2", 0), ("showLeaders", 0),
    ("EbikeFirst", 1), ("EswimFirst", 1), ("SplitsPersonal", 0), ("Field7", ""), ("Type", "run"),
    ("union", 0), ("access", 0), ("ShowMap", 0), ("estimateFinishTime", 0), ("v", 1), ("showDiploama", 0),
    ("diplomaX", 0), ("diplomaY", 0), ("diplomaFont", 0), ("status", ""), ("website", ""), ("redirect", 0),
    ("unionRolls", 1), ("swim", "swim"), ("bike", "bike"), ("run", "run"), ("bikeLapsStyle", 0),
    ("selfResults", 0), ("virtual", 0), ("autoRefresh", 0)]
USER_KEYS = ["id", "is_superuser", "username", "first_name", "last_name", "email", "is_staff", "is_active",
             "birth", "idd", "club", "aguda", "first_name2", "last_name2"]
FINISH_STEP = 5


class Store:
    def __init__(self, seed):
        self.events, self.parts = {}, {}
        for ev in seed["events"]:
            self.load_event(ev)
        self.agudas = [{"aguda": a, "name": n} for a, n in seed["agudas"]]
        self.users = {u["id"]: dict(u, is_superuser=False, is_staff=False, is_active=True) for u in seed["users"]}
        self.tokens = {}                      # token -> user id
        self.comments = [dict(zip(["comp", "number", "id", "title", "name", "creationTime", "content", "parentid"], c))
                         for c in seed["comments"]]
        self.selfies = [dict(zip(["imgId", "comp", "number", "description", "name"], s)) for s in seed["selfies"]]
        self.squares = seed["squares"]
        self.uploads = {}                     # "dir/name" -> bytes
        self.idd_versions = {}                # normalised idd -> int
        self.push = {}                        # push token -> set of (comp, number)
        self.orders = {}                      # groupToken -> products
        self.gps = {}                         # (comp, number) -> points sorted by timeStamp

    def load_event(self, ev):
        comp = ev["comp"]
        line = {k: ev.get(k, d) for k, d in LINE_KEYS}
        line["DBname"] = line["DBname"] or "race%d" % comp
        rolls = {}
        for r in ev["rolls"]:
            rolls[r["Rolls"]] = {
                "description": r["description"], "Rolls": r["Rolls"], "TimeStart": r.get("TimeStart", ""),
                "ShowPersonal": line["showPersonal"], "rollTypForSite": r.get("rollTypForSite", 0),
                "swim": r.get("swim", line["swim"]), "T1": r.get("T1", "T1"), "bike": r.get("bike", line["bike"]),
                "T2": r.get("T2", "T2"), "run": r.get("run", line["run"]), "relay": r.get("relay", 0),
                "_cp": r.get("checkpoints", []), "_meters": r.get("meters", 0), "_comp": comp}
        sections = {s[0]: {"section": s[0], "name": s[1], "Rolls": s[2], "sex": s[3]} for s in ev["sections"]}
        self.events[comp] = {"line": line, "rolls": rolls, "sections": sections,
                             "unionHeats": ev.get("unionHeats", [])}
        for row in ev["participants"]:
            number, pname, fname, sex, birth, section, rtime, state = row[:8]
            ex = row[8] if len(row) > 8 else {}
            roll = rolls[sections[section]["Rolls"]]
            start = cs(roll["TimeStart"])
            p = {"comp": comp, "number": number, "Pname": pname, "Fname": fname, "sex": sex, "birth": str(birth),
                 "section": section, "Rolls": roll["Rolls"], "chip": "%d%04d" % (comp, number),
                 "idd": ex.get("idd", ""), "club": ex.get("club", ""), "aguda": ex.get("aguda", 0),
                 "city": ex.get("city", ""), "laps": ex.get("laps", 0), "timeMinus": ex.get("timeMinus", 0),
                 "timeMinusType": ex.get("timeMinusType", ""), "start": start,
                 "bstart": None if start is None else start + (number * 37) % 700,
                 "score": rtime if state == "F" else "", "unfit": state.startswith("D"),
                 "img": "c%d_%04d.jpg" % (comp, number) if line["showImages"] else "",
                 "video": "%d.mp4" % number if line["showVideos"] and state == "F" else "",
                 "team": ex.get("relays"), "splits": []}
            # split times derived from the race time and the heat's checkpoints
            reached = len(roll["_cp"]) if state == "F" else to_int(state[1:], 0)
            total, jp = score_secs(rtime), ((number * 7919) % 61 - 30) / 1000
            if start is not None and total:
                for step, desc, _m, frac in roll["_cp"][:reached]:
                    jstep = ((number * 104729 + step * 7727) % 11 - 5) / 1000
                    t = start + round(total * frac * (1 + jp) * (1 + jstep)) * 100 + (number * 13 + step * 29) % 100
                    p["splits"].append((step, t, desc))
            self.parts[(comp, number)] = p

    # ---- structure helpers
    def partner_of(self, comp):
        """The main event whose union names comp, if any."""
        for c, e in self.events.items():
            if e["line"]["union"] == comp:
                return c
        return None

    def family(self, comp):
        """[main event, union partner] for a union event or its partner, else [comp]."""
        if comp not in self.events:
            return []
        main = self.partner_of(comp) or comp
        u = self.events[main]["line"]["union"]
        return [main] + ([u] if u in self.events and u != main else [])

    def lines(self, comps):
        return [dict(self.events[c]["line"]) for c in comps]

    def roll_json(self, r):
        return {k: v for k, v in r.items() if not k.startswith("_")}

    def rolls_of(self, comps):
        return sorted((r for c in comps for r in self.events[c]["rolls"].values()), key=lambda r: r["Rolls"])

    def sections_of(self, comps):
        return [s for c in comps for s in self.events[c]["sections"].values()]

    def union_rolls(self, comps):
        rolls = {r["Rolls"]: r for r in self.rolls_of(comps)}
        return [{"description": u["description"], "RollType": u["RollType"],
                 "rolls": [self.roll_json(rolls[x]) for x in u["rolls"] if x in rolls]}
                for c in comps for u in self.events[c]["unionHeats"]]

    def roll_of(self, p):
        return self.events[p["comp"]]["rolls"][p["Rolls"]]

    def end(self, p):
        s = score_secs(p["score"])
        return p["start"] + s * 100 if s is not None and p["start"] is not None else None

    def legs(self, p):
        """Triathlon legs in centiseconds from steps 1-4 and the finish (None where unknown)."""
        t = {s: c for s, c, _ in reversed(p["splits"])}  # first split of each step
        pts = [p["start"], t.get(1), t.get(2), t.get(3), t.get(4), self.end(p)]
        return {k: (pts[i + 1] - pts[i] if pts[i] is not None and pts[i + 1] is not None else None)
                for i, k in enumerate(["swim", "T1", "bike", "T2", "run"])}

    # ---- places, always computed from the scores
    def places(self, comps):
        ps = [p for p in self.parts.values() if p["comp"] in comps]
        ranked = sorted((p for p in ps if score_secs(p["score"]) and not p["unfit"]),
                        key=lambda p: (-p["laps"], score_secs(p["score"]), p["number"]))
        counters, out = {}, {}

        def nxt(key):
            counters[key] = counters.get(key, 0) + 1
            return counters[key]
        for p in ranked:
            rt = self.roll_of(p)["rollTypForSite"]
            out[(p["comp"], p["number"])] = {
                "RollPlaceSex": nxt(("r", p["comp"], p["Rolls"], p["sex"])),
                "SectionPlace": nxt(("s", p["comp"], p["section"])),
                "MainPlaceSex": nxt(("u", rt, p["sex"])) if rt > 0 else 0}
        for leg in ["swim", "T1", "bike", "T2", "run"]:
            timed = sorted(((self.legs(p)[leg], p) for p in ranked
                            if self.events[p["comp"]]["line"]["isTriathlon"] and self.legs(p)[leg] is not None),
                           key=lambda x: (x[0], x[1]["number"]))
            for v, p in timed:
                out[(p["comp"], p["number"])][leg + "Pos"] = nxt(("leg", leg, p["comp"], p["Rolls"]))
        return out

    # ---- the participant row (LineInEnrollment)
    def row(self, p, pl, flat=False):
        ev = self.events[p["comp"]]
        line, key = ev["line"], (p["comp"], p["number"])
        place = pl.get(key, {})
        end = self.end(p)
        r = {"SectionName": ev["sections"][p["section"]]["name"], "comp": p["comp"], "number": p["number"],
             "chip": p["chip"], "SectionPlace": place.get("SectionPlace", 0),
             "RollPlaceSex": place.get("RollPlaceSex", 0), "Fname": p["Fname"], "Pname": p["Pname"],
             "Rolls": p["Rolls"], "sex": p["sex"], "birth": p["birth"], "unfit": "True" if p["unfit"] else "False",
             "section": p["section"], "img": p["img"],
             "startTime": tod(p["start"]) if p["start"] is not None else "",
             "endTime": tod(end) if end is not None else "", "score": p["score"],
             "BstartTime": tod(p["bstart"]) if p["bstart"] is not None else "",
             "mobile": "", "Language": "", "club": p["club"], "video": p["video"], "Field41": p["img"],
             "Field42": "", "aguda": p["aguda"], "rem": "", "laps": p["laps"],
             "comments": sum(1 for c in self.comments if (c["comp"], c["number"]) == key),
             "city": p["city"], "MainPlaceSex": place.get("MainPlaceSex", 0), "timeMinus": p["timeMinus"],
             "timeMinusType": p["timeMinusType"],
             "haveSelfie": 1 if any((s["comp"], s["number"]) == key for s in self.selfies) else 0,
             "CompDate": line["date"], "compName": line["description"]}
        legs = self.legs(p) if line["isTriathlon"] else {}
        for leg in ["swim", "T1", "bike", "T2", "run"]:
            r[leg] = dur(legs[leg]) if legs.get(leg) is not None else ""
            r[leg + "Pos"] = place.get(leg + "Pos", 0)
        if not flat:
            r["splits"] = self.splits(p)
            if p["team"]:
                r["relays"] = self.relays(p, self.legs(p))
        return r

    def splits(self, p):
        out = [{"Time": tod(t), "Step": step, "chipNumber": p["chip"], "description": desc,
                "competition": str(p["comp"])} for step, t, desc in p["splits"]]
        if self.end(p) is not None and out:
            out.append({"Time": tod(self.end(p)), "Step": FINISH_STEP, "chipNumber": p["chip"],
                        "description": "Finish", "competition": str(p["comp"])})
        return out

    def relays(self, p, legs):
        d = {k: (dur(v) if v is not None else "") for k, v in legs.items()}
        half = [dur(legs["run"] // 2), dur(legs["run"] - legs["run"] // 2)] if legs.get("run") else ["", ""]
        parts = [dict(swim=d["swim"], T1=d["T1"]), dict(bike=d["bike"], T2=d["T2"]), dict(run=half[0]),
                 dict(run=half[1])]
        scores = [(legs.get("swim") or 0) + (legs.get("T1") or 0), (legs.get("bike") or 0) + (legs.get("T2") or 0)]
        scores = [dur(scores[0]) if scores[0] else "", dur(scores[1]) if scores[1] else "", half[0], half[1]]
        out = []
        for i, (pn, fn, sex, birth) in enumerate(p["team"]):
            m = {"comp": p["comp"], "number": p["number"], "relayPosition": i + 1, "Fname": fn, "Pname": pn,
                 "club": p["club"], "sex": sex, "birth": str(birth), "swim": "", "T1": "", "bike": "", "T2": "",
                 "run": "", "score": scores[i] if i < 4 else ""}
            m.update(parts[i] if i < 4 else {})
            out.append(m)
        return out

    def progress(self, p):
        """(last step, its time of day, its description, elapsed cs) for a runner still on course."""
        if not p["splits"] or p["start"] is None:
            return None
        step, t, desc = p["splits"][-1]
        return step, t, desc, t - p["start"]

    def sorted_rows(self, ps, pl, place_key="RollPlaceSex"):
        def key(p):
            place = pl.get((p["comp"], p["number"]), {}).get(place_key, 0)
            return (place == 0, place, score_secs(p["score"]) or 0, -len(p["splits"]), p["Rolls"], p["sex"],
                    p["number"])
        return sorted(ps, key=key)

    def person(self, p):
        return [q for q in self.parts.values() if p["idd"] and norm_idd(q["idd"]) == norm_idd(p["idd"])] or [p]


# ---------------------------------------------------------------- answers ----

class Answer(Exception):
    def __init__(self, status, ctype, body):
        self.status, self.ctype, self.body = status, ctype, body


def txt(s, status=200):
    return Answer(status, "text/plain; charset=utf-8", s.encode("utf-8"))


def js(o, status=200):
    return Answer(status, "application/json; charset=utf-8", json.dumps(o, ensure_ascii=False).encode("utf-8"))


def flat(rows):
    """A JSON array of flat objects for the app's brace-slicing parser: braces in strings are escaped."""
    def val(v):
        return json.dumps(v, ensure_ascii=False).replace("{", "\\u007b").replace("}", "\\u007d")
    body = "[" + ",".join("{" + ",".join(json.dumps(k) + ":" + val(v) for k, v in r.items()) + "}" for r in rows) + "]"
    return Answer(200, "application/json; charset=utf-8", body.encode("utf-8"))


def not_found(what="not found"):
    return txt(what, 404)


def png(w, h, name):
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = (b"\x00" + rgb * w) * h

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def image(key, name, size=(120, 80)):
    """A stored upload under key, else a generated solid placeholder for name."""
    data = S.uploads.get(key) or png(size[0], size[1], name)
    ctype = "image/jpeg" if data[:2] == b"\xff\xd8" else "image/png"
    return Answer(200, ctype, data)


VIDEO = (struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isomiso2" +
         struct.pack(">I", 16) + b"free" + b"stand-in")

# ---------------------------------------------------------------- request ----


class Req:
    def __init__(self, handler, path, query, body):
        self.h, self.path, self.q, self.files = handler, path, dict(query), {}
        ctype = handler.headers.get("Content-Type", "")
        if body and "multipart/form-data" in ctype:
            fields, self.files = multipart(body, ctype)
            self.q.update(fields)
        elif body:
            self.q.update(parse_qs(body.replace(b"+", b" ")))

    def get(self, k, default=""):
        return self.q.get(k, default)

    def int(self, k, default=None):
        return to_int(self.q.get(k), default)

    def user(self):
        auth = self.h.headers.get("Authorization", "")
        uid = S.tokens.get(auth[6:].strip()) if auth.startswith("Token ") else None
        if uid is None:
            raise js({"detail": "Invalid token."}, 401)
        return S.users[uid]

    def part(self):
        p = S.parts.get((self.int("comp"), self.int("number")))
        if not p:
            raise not_found("no such participant")
        return p


def parse_qs(raw):
    """Lenient: percent-decodes UTF-8, keeps raw [ ] , and does not turn + into a space."""
    out = {}
    for piece in raw.split(b"&"):
        if piece:
            k, _, v = piece.partition(b"=")
            out[unquote_to_bytes(k).decode("utf-8", "replace")] = unquote_to_bytes(v).decode("utf-8", "replace")
    return out


def multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, {}
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode()):
        if part.startswith(b"\r\n"):
            part = part[2:]
        if part.endswith(b"\r\n"):
            part = part[:-2]
        head, sep, data = part.partition(b"\r\n\r\n")
        name = re.search(rb'name="([^"]*)"', head)
        if not sep or not name:
            continue
        if re.search(rb'filename="', head):
            files[name.group(1).decode()] = data
        else:
            fields[name.group(1).decode()] = data.decode("utf-8", "replace")
    return fields, files

# ---------------------------------------------------------------- race-results.example ----


def h_squares(r):
    sid = r.int("squareId")
    if sid is None:
        sq = [s for s in S.squares if not s.get("parentId")]
    else:
        sq = [s for s in S.squares if s.get("parentId") == sid] or [s for s in S.squares if s["squareId"] == sid]
    return js([{"squareId": s["squareId"], "dsecription": s["dsecription"], "parentId": s.get("parentId", 0),
                "link": s.get("link", "null"), "subTitle": s.get("subTitle", "subTitle"), "redirect": s["redirect"],
                "visible": s["visible"], "date": s.get("date", "date"), "v": s["v"],
                "englishSubTitle": s.get("englishSubTitle", "englishSubTitle"), "comp": s.get("comp", 0),
                "organizer": 0} for s in sq if s["visible"]])


def h_mains(r):
    evs = [e["line"] for c, e in S.events.items() if S.partner_of(c) is None]
    search = r.get("search").strip().lower()
    if search:
        evs = [l for l in evs if search in l["description"].lower() or search in l["date"]]
    typ = {"triathlon": "tri"}.get(r.get("type"), r.get("type"))
    if typ and typ not in ("0", "all"):
        evs = [l for l in evs if l["Type"] == typ]
    year = r.int("year")
    if year:
        evs = [l for l in evs if 2000 + date_key(l["date"])[0] == year]
    evs.sort(key=lambda l: (date_key(l["date"]), l["comp"]), reverse=True)
    page = max(r.int("page", 1), 1)
    return flat([dict(l) for l in evs[(page - 1) * 10:page * 10]] + [{"comp": 0, "description": str(len(evs))}])


def store_score(r, flag):
    p = S.parts.get((r.int("comp"), r.int("number")))
    score = r.get("score").strip()
    if not p or not S.events[p["comp"]]["line"][flag] or score_secs(score) is None:
        return txt("error")
    p["score"], p["unfit"] = score, False
    return txt("ok")


def h_upload_virtual(r):
    return store_score(r, "virtual")


def h_insert_result(r):
    return store_score(r, "selfResults")


def h_send_locations(r):
    p = r.part()
    try:
        pts = [pt for pt in json.loads(r.get("gpsLocations", "[]")) if isinstance(pt, dict)]
    except ValueError:
        return txt("error", 400)
    S.gps[(p["comp"], p["number"])] = sorted(pts, key=lambda pt: pt.get("timeStamp", 0))
    return txt("ok")


def h_personal_map(r):
    pts = S.gps.get((r.int("comp"), r.int("number")), [])
    body = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>route</title></head><body><pre id='route'>%s</pre>" \
           "</body></html>" % json.dumps([[p.get("latitude"), p.get("longitude"), p.get("timeStamp")] for p in pts])
    return Answer(200, "text/html; charset=utf-8", body.encode())


def h_race_map(r):
    """The two numbers' names and the last step each passed, with its time."""
    comp = r.int("comp")
    if comp not in S.events:
        return not_found("no such event")
    items = []
    for bib in (r.int("bib1"), r.int("bib2")):
        p = next((S.parts[(c, bib)] for c in S.family(comp) if (c, bib) in S.parts), None)
        if p is None:
            items.append("<li>#%s: no such participant</li>" % bib)
            continue
        end = S.end(p)
        step = ("Finish", tod(end)) if end is not None else \
            (p["splits"][-1][2], tod(p["splits"][-1][1])) if p["splits"] else ("no step passed yet", "")
        items.append("<li>#%d %s %s: %s %s</li>" % (bib, escape(p["Pname"]), escape(p["Fname"]), escape(step[0]),
                                                    step[1]))
    body = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>race map</title></head><body>" \
           "<ul id='runners'>%s</ul></body></html>" % "".join(items)
    return Answer(200, "text/html; charset=utf-8", body.encode())


def h_my_sportahim(r):
    u = r.user()
    latest = {}
    for p in S.parts.values():
        if u["aguda"] and p["aguda"] == u["aguda"]:
            k = norm_idd(p["idd"]) or (p["Pname"], p["Fname"], p["birth"])
            if k not in latest or date_key(S.events[p["comp"]]["line"]["date"]) > \
                    date_key(S.events[latest[k]["comp"]]["line"]["date"]):
                latest[k] = p
    return js([{"comp": p["comp"], "number": p["number"], "Fname": p["Fname"], "Pname": p["Pname"],
                "birth": p["birth"]} for p in sorted(latest.values(), key=lambda p: (p["Pname"], p["Fname"]))])


def h_participant_and_comp(r):
    p = r.part()
    fam = S.family(p["comp"])
    return js({"participant": S.row(p, S.places(fam)), "compline": S.lines(fam)})


def h_add_comment(r):
    p = r.part()
    cid = max([c["id"] for c in S.comments] + [0]) + 1
    S.comments.append({"comp": p["comp"], "number": p["number"], "id": cid, "title": r.get("title"),
                       "name": r.get("name"), "creationTime": int(time.time() * 1000), "content": r.get("content"),
                       "parentid": r.int("parentid", 0)})
    return txt(str(cid))


def h_comments(r):
    p = r.part()
    mine = sorted((c for c in S.comments if (c["comp"], c["number"]) == (p["comp"], p["number"])),
                  key=lambda c: c["id"])
    ids = {c["id"] for c in mine}
    out = []
    for c in mine:
        if c["parentid"] == 0 or c["parentid"] not in ids:
            out.append(c)
            out += [x for x in mine if x["parentid"] == c["id"] and x is not c]
    return flat([dict(c) for c in out])


def matches(p, s):
    s = s.strip().lower()
    if not s:
        return False
    if s.isdigit():
        return str(p["number"]).startswith(s) or (len(s) > 4 and norm_idd(p["idd"]) == norm_idd(s))
    names = ["%s %s" % (p["Pname"], p["Fname"]), "%s %s" % (p["Fname"], p["Pname"])]
    return any(s in n.lower() for n in names)


def search_rows(r, limit, flat_rows):
    comp = r.int("comp")
    comps = S.family(comp) if comp else list(S.events)
    found = [p for p in S.parts.values() if p["comp"] in comps and matches(p, r.get("search"))]
    found.sort(key=lambda p: (tuple(-x for x in date_key(S.events[p["comp"]]["line"]["date"])), p["Pname"],
                              p["Fname"], p["number"]))
    pls = {}
    rows = []
    for p in found[:limit]:
        fam = tuple(S.family(p["comp"]))
        pls.setdefault(fam, S.places(fam))
        rows.append(S.row(p, pls[fam], flat=flat_rows))
    return rows


def h_completion(r):
    return js(search_rows(r, 50, False))


def h_huge(r):
    return flat(search_rows(r, 100, True))


def h_by_idd(r):
    comp, idd = r.int("comp"), norm_idd(r.get("idd"))
    fam = S.family(comp)
    for p in S.parts.values():
        if p["comp"] in fam and idd and norm_idd(p["idd"]) == idd:
            return js(S.row(p, S.places(fam)))
    return not_found("no participant with this id")


def h_participant(r):
    p = r.part()
    return js(S.row(p, S.places(S.family(p["comp"]))))


def h_agudas(r):
    return js(S.agudas)


def h_combine(r):
    comp = r.int("comp")
    if comp is None:
        featured = sorted((c for c, e in S.events.items() if e["line"]["OnStart"] == 1),
                          key=lambda c: date_key(S.events[c]["line"]["date"]), reverse=True)
        if not featured:
            return not_found("no featured event")
        comp = featured[0]
    if comp not in S.events:
        return not_found("no such event")
    comps = [comp] + ([S.events[comp]["line"]["union"]] if S.events[comp]["line"]["union"] in S.events else [])
    return js({"lineInMain": S.lines(comps), "lineInComproll": [S.roll_json(x) for x in S.rolls_of(comps)],
               "compSection": S.sections_of(comps), "unionRoll": S.union_rolls(comps)})


def h_sections_and_rolls(r):
    comp = r.int("comp")
    if comp not in S.events:
        return not_found("no such event")
    comps = [comp] + ([S.events[comp]["line"]["union"]] if S.events[comp]["line"]["union"] in S.events else [])
    return flat([S.roll_json(x) for x in S.rolls_of(comps)] + [dict(s) for s in S.sections_of(comps)])


def h_favorites(r):
    comps = [c for c in (r.int("comp"), r.int("comp2")) if c]
    bibs = {int(x) for x in re.findall(r"\d+", r.get("data"))}
    only = r.int("onlyFinished", 0) == 1
    ps = [p for p in S.parts.values() if p["comp"] in comps and p["number"] in bibs
          and (not only or (score_secs(p["score"]) and not p["unfit"]))]
    pl = S.places(S.family(comps[0]) if comps else [])
    ps = sorted(ps, key=lambda p: (score_secs(p["score"]) or 10 ** 9, p["number"]))
    return js([S.row(p, pl) for p in ps])


def h_token_auth(r):
    for u in S.users.values():
        if u["username"] == r.get("username") and u["password"] == r.get("password") and r.get("password"):
            tok = next((t for t, uid in S.tokens.items() if uid == u["id"]), None) or secrets.token_hex(20)
            S.tokens[tok] = u["id"]
            return js({"token": tok})
    return js({"non_field_errors": ["Unable to log in with provided credentials."]}, 400)


def h_user_data(r):
    u = r.user()
    return js({k: u[k] for k in USER_KEYS})


def h_idd_version(r):
    comp, number = r.int("comp"), r.int("number")
    if comp is not None and number is not None:
        idd = r.part()["idd"]
    else:
        idd = r.user()["idd"]
    return js({"idd": idd, "v": S.idd_versions.get(norm_idd(idd), 0)})


def h_update_idd_version(r):
    idd = norm_idd(r.user()["idd"])
    S.idd_versions[idd] = S.idd_versions.get(idd, 0) + 1
    return txt(str(S.idd_versions[idd]))


PROFILE_KEYS = ["first_name", "last_name", "birth", "email", "idd", "club", "username", "password", "aguda"]


def set_profile(u, fields, keys):
    new = {k: fields[k].strip() if k != "password" else fields[k] for k in keys if k in fields}
    for k in ("birth", "aguda"):
        if k in new:
            if to_int(new[k]) is None:
                return "error: %s must be a number" % k
            new[k] = to_int(new[k])
    if "username" in new:
        if not new["username"]:
            return "error: username is required"
        if any(o["username"].lower() == new["username"].lower() and o is not u for o in S.users.values()):
            return "username already exists"
    u.update(new)
    return "ok"


def h_register(r):
    if not r.get("username").strip() or not r.get("password"):
        return txt("error: username and password are required")
    u = {"id": max(S.users) + 1, "is_superuser": False, "is_staff": False, "is_active": True, "first_name": "",
         "last_name": "", "birth": 0, "email": "", "idd": "", "club": "", "aguda": 0, "first_name2": "",
         "last_name2": "", "username": "", "password": ""}
    answer = set_profile(u, r.q, PROFILE_KEYS)
    if answer == "ok":
        S.users[u["id"]] = u
    return txt(answer)


def h_update_user(r):
    return txt(set_profile(r.user(), r.q, PROFILE_KEYS))


def h_second_name(r):
    return txt(set_profile(r.user(), r.q, ["first_name2", "last_name2"]))


def h_history(r):
    if r.int("comp") is not None and r.int("number") is not None:
        entries = S.person(r.part())
    else:
        idd = norm_idd(r.user()["idd"])
        entries = [p for p in S.parts.values() if idd and norm_idd(p["idd"]) == idd]
    entries.sort(key=lambda p: date_key(S.events[p["comp"]]["line"]["date"]), reverse=True)
    comps = list(dict.fromkeys(p["comp"] for p in entries))
    pls = {c: S.places(S.family(c)) for c in comps}
    return js({"lineInMain": S.lines(comps), "lineInEnrollment": [S.row(p, pls[p["comp"]], flat=True) for p in entries]})


def h_chip_times(r):
    return js(S.splits(r.part()))

# ---------------------------------------------------------------- other data hosts ----


def h_estimation(r):
    comp = r.int("comp")
    if comp not in S.events:
        return js([])
    out = []
    for roll in S.rolls_of(S.family(comp)):
        for step, _d, meters, _f in roll["_cp"]:
            out.append({"comp": roll["_comp"], "Rolls": roll["Rolls"], "step": step, "meters": meters})
        if roll["_meters"]:
            out.append({"comp": roll["_comp"], "Rolls": roll["Rolls"], "step": FINISH_STEP, "meters": roll["_meters"]})
    return js(out)


def h_selfies(r):
    key = (r.int("comp"), r.int("number"))
    return js([dict(s) for s in S.selfies if (s["comp"], s["number"]) == key])


def h_delete_selfie(r):
    name, key = r.get("imageName"), (r.int("comp"), r.int("number"))
    before = len(S.selfies)
    S.selfies = [s for s in S.selfies if not (s["name"] == name and (s["comp"], s["number"]) == key)]
    if len(S.selfies) < before:
        S.uploads.pop("media/" + name, None)
        return txt("ok")
    return txt("error")


def h_upload_selfie(r):
    p = r.part()
    data = r.files.get("image") or next(iter(r.files.values()), None)
    if not data:
        return txt("error: no image part", 400)
    img_id = max([s["imgId"] for s in S.selfies] + [0]) + 1
    name = "selfie_%d_%d_%d.%s" % (p["comp"], p["number"], img_id, "jpg" if data[:2] == b"\xff\xd8" else "png")
    S.uploads["media/" + name] = data
    S.selfies.append({"imgId": img_id, "comp": p["comp"], "number": p["number"],
                      "description": r.get("description"), "name": name})
    return js({"imageName": name, "imgId": img_id})


def h_upload_image_rest(r):
    name, folder = r.get("imageName").strip("/"), r.get("dir").strip("/")
    data = r.files.get("file") or next(iter(r.files.values()), None)
    if not name or not folder or ".." in name + "/" + folder or not data:
        return txt("error", 400)
    S.uploads[folder + "/" + name] = data
    return txt("ok")


def h_push_register(r):
    tok = r.get("token")
    if not tok or tok == "null":
        return txt("error")
    if tok in S.push:
        return txt("keyAlreadyExist")
    S.push[tok] = set()
    return txt(tok)


def h_push_update(r):
    old, new = r.get("oldToken"), r.get("newToken")
    if not new or new == "null" or old not in S.push:
        return txt("error")
    S.push[new] = S.push.pop(old, set()) | S.push.get(new, set())
    return txt(new)


def h_push_fav(r, add):
    tok, key = r.get("token"), (r.int("comp"), r.int("number"))
    if tok not in S.push or key not in S.parts:
        return txt("error")
    (S.push[tok].add if add else S.push[tok].discard)(key)
    return txt("ok")


def h_push_favorites(r):
    """The favourites the push server keeps for a token (a view of its store, not called by the app)."""
    tok = r.get("token")
    if tok not in S.push:
        return txt("error", 404)
    return js(sorted(S.push[tok]))


def h_enrollment(r):
    comps = [c for c in (r.int("comp"), r.int("comp2")) if c and c in S.events]
    pl = S.places(S.family(comps[0]) if comps else [])
    ps = [p for p in S.parts.values() if p["comp"] in comps]
    total_all = len(ps)
    place_key = "RollPlaceSex"
    if r.int("section"):
        ps, place_key = [p for p in ps if p["section"] == r.int("section")], "SectionPlace"
    elif r.int("Rolls"):
        if r.get("isUnionRoll") == "true":
            members = {x for c in comps for u in S.events[c]["unionHeats"] if u["RollType"] == r.int("Rolls")
                       for x in u["rolls"]}
            ps, place_key = [p for p in ps if p["Rolls"] in members], "MainPlaceSex"
        else:
            ps = [p for p in ps if p["Rolls"] == r.int("Rolls")]
    if r.get("sex"):
        ps = [p for p in ps if p["sex"] == r.get("sex")]
    if r.get("search"):
        ps = [p for p in ps if matches(p, r.get("search"))]
    ps = S.sorted_rows(ps, pl, place_key)
    page = max(r.int("page", 1), 1)
    rows = [S.row(p, pl) for p in ps[(page - 1) * 20:page * 20]]
    rows.append({"comp": 0, "number": 0, "chip": str(len(ps)), "SectionPlace": 0, "RollPlaceSex": 0, "Fname": "",
                 "Pname": "", "Rolls": 0, "sex": "", "birth": str(total_all), "unfit": "", "section": 0, "img": "",
                 "startTime": "", "endTime": "", "score": "", "BstartTime": "", "video": ""})
    return js(rows)


def h_winners(r):
    comp, roll = r.int("comp"), r.int("Rolls")
    fam = S.family(comp) if comp in S.events else []
    pl = S.places(fam)
    ps = [p for p in S.parts.values() if p["comp"] in fam and p["Rolls"] == roll and not p["unfit"]]
    roll_winners = []
    for sex in ("M", "F"):
        done = S.sorted_rows([p for p in ps if p["sex"] == sex and score_secs(p["score"])], pl)
        going = sorted((p for p in ps if p["sex"] == sex and not score_secs(p["score"]) and S.progress(p)),
                       key=lambda p: (-S.progress(p)[0], S.progress(p)[3], p["number"]))
        # one group per sex, measured from its first row: only the leaders at the furthest step reached
        going = [p for p in going if S.progress(p)[0] == S.progress(going[0])[0]]
        for p in (done or going)[:10]:
            w = S.row(p, pl)
            if score_secs(p["score"]):
                w.update(leaderTime=w["endTime"], leaderStep=FINISH_STEP, leaderStepName="Finish",
                         leaderScore=p["score"])
            else:
                step, t, desc, elapsed = S.progress(p)
                w.update(leaderTime=tod(t), leaderStep=step, leaderStepName=desc, leaderScore=dur(elapsed))
            roll_winners.append(w)
    section_winners = []
    for sec in sorted({p["section"] for p in ps}):
        for p in S.sorted_rows([p for p in ps if p["section"] == sec and score_secs(p["score"])], pl,
                               "SectionPlace")[:3]:
            section_winners.append(dict(S.row(p, pl), leaderTime=tod(S.end(p)) if S.end(p) is not None else "",
                                        leaderStep=FINISH_STEP, leaderStepName="Finish", leaderScore=p["score"]))
    return js({"rollWinners": roll_winners, "sectionWinners": section_winners})


def h_competitors(r):
    fam = S.family(r.int("comp")) if r.int("comp") in S.events else []
    pl = S.places(fam)
    ps = S.sorted_rows([p for p in S.parts.values() if p["comp"] in fam and p["section"] == r.int("section")
                        and score_secs(p["score"]) and not p["unfit"]], pl, "SectionPlace")
    sp = r.int("sectionPlace", 0)
    if sp > 0:
        ps = [p for p in ps if abs(pl[(p["comp"], p["number"])]["SectionPlace"] - sp) <= 5]
    return js([S.row(p, pl) for p in ps[:11]])


def h_add_order(r):
    try:
        products = json.loads(r.get("products"))
        assert isinstance(products, list) and products and all(isinstance(x, dict) and x.get("code") for x in products)
    except (ValueError, AssertionError):
        return txt("error: no products in the order")
    group = max(list(S.orders) + [1000]) + 1
    S.orders[group] = products
    return js({"groupToken": group})


CHARGE_REFUSAL = "payment declined: this test server never charges cards"


def h_charge(r):
    return txt(CHARGE_REFUSAL)


def h_main_rest(r):
    fam = S.family(r.int("comp"))
    return flat(S.lines(fam)) if fam else not_found("no such event")

# ---------------------------------------------------------------- media hosts ----


def media(host, path):
    parts = path.strip("/").split("/")
    if host in ("images.racephotos.example", "am1.raceimages.example", "www.raceimages.example",
                "www.timing-co.example") and len(parts) == 5 and parts[:3] == ["cust", "race", "images"]:
        access, name = to_int(parts[3]), parts[4]
        # a participant's photo or any other of its numbered sequence (same prefix and ending)
        if len(name) > 8 and name[-8:-4].isdigit() and any(
                S.events[p["comp"]]["line"]["access"] == access
                and (p["img"][:-8], p["img"][-4:]) == (name[:-8], name[-4:]) for p in S.parts.values()):
            return image("cust/%s/%s" % (access, name), "%s/%s" % (access, name))
    if host in ("www.raceimages.example", "www.media.example") and len(parts) == 4 and parts[:2] == ["video", "videoapp"]:
        access, number = to_int(parts[2]), to_int(parts[3][:-4]) if parts[3].endswith(".mp4") else None
        if any(S.events[p["comp"]]["line"]["access"] == access and p["number"] == number and p["video"]
               for p in S.parts.values()):
            return Answer(200, "video/mp4", VIDEO)
    if host == "www.eventsite.example" and len(parts) == 3 and parts[0] == "events":
        sizes = {"Event.png": (120, 80), "long.jpg": (600, 200), "big.jpg": (600, 800)}
        if to_int(parts[1]) in S.events and parts[2] in sizes:
            return image("events/%s/%s" % (parts[1], parts[2]), path, sizes[parts[2]])
    if host == "www.racesquares.example" and len(parts) == 2 and parts[0] == "squares":
        if any("%d.png" % s["squareId"] == parts[1] for s in S.squares):
            return image("squares/" + parts[1], path)
    if host == "media.results.example" and len(parts) == 3 and parts[:2] == ["tr", "media"]:
        if "media/" + parts[2] in S.uploads or any(s["name"] == parts[2] for s in S.selfies):
            return image("media/" + parts[2], parts[2])
    if host == "www.race-uploads.example" and len(parts) == 2:
        key = "/".join(parts)
        known = {norm_idd(x["idd"]) for x in list(S.users.values()) + list(S.parts.values()) if x["idd"]}
        if key in S.uploads or (parts[0] == "idd" and norm_idd(parts[1].rsplit(".", 1)[0]) in known):
            return image(key, key)
    return not_found()

# ---------------------------------------------------------------- routing ----


RR, PUSH = "www.race-results.example", "www.race-push.example"
ROUTES = {
    RR: {"/apis/getSquares": h_squares, "/apis/getMainsRest": h_mains, "/apis/uploadVirtualResult": h_upload_virtual,
         "/apis/sendLocations": h_send_locations, "/apis/getMySportahimRest": h_my_sportahim,
         "/apis/getParticipantAndCompRest": h_participant_and_comp, "/apis/addComment": h_add_comment,
         "/apis/getEnrollmentComletionRest": h_completion, "/apis/getEnrollmentByIdAndCompRest": h_by_idd,
         "/apis/getParticipant": h_participant, "/apis/getAgudaTriRest": h_agudas, "/apis/getCombineRest": h_combine,
         "/apis/getFavoritesRest": h_favorites, "/api-token-auth": h_token_auth,
         "/sysemRegistration/getIddImageVersionRest": h_idd_version,
         "/sysemRegistration/updateIddVersionRest": h_update_idd_version,
         "/sysemRegistration/updateUserDetailsRest": h_update_user, "/sysemRegistration/getUserData": h_user_data,
         "/sysemRegistration/addSecondNameRest": h_second_name, "/sysemRegistration/registerUserRest": h_register,
         "/results/insertResultRest": h_insert_result, "/apis/getChipAllTimesRest": h_chip_times,
         "/apis/getSectionsAndRollsRest": h_sections_and_rolls, "/apis/getCommentsRest": h_comments,
         "/apis/getEnrollmentAndCompRest": h_history},
    "www.racetiming.example": {"/apis/getCombineRest": h_combine, "/personal/personalMap": h_personal_map},
    "www.racemaps.example": {"/maps.php": h_race_map},
    "www.raceresults.example": {"/apis/getEstimationByComp": h_estimation},
    "live.results.example": {"/apis/getEstimationByComp": h_estimation},
    "services.results.example": {"/apis/getSelfieImages.php": h_selfies, "/apis/deleteSelfieImages.php": h_delete_selfie,
                                 "/apis/uploadSelfieImage.php": h_upload_selfie},
    "www.race-uploads.example": {"/uploadImageRest.php": h_upload_image_rest},
    PUSH: {"/push/pushRegister.php": h_push_register, "/push/pushTokenUpdated.php": h_push_update,
           "/push/pushAddFavorite.php": lambda r: h_push_fav(r, True),
           "/push/pushDeleteFavorite.php": lambda r: h_push_fav(r, False),
           "/push/pushFavorites.php": h_push_favorites},
    "www.results-feed.example": {"/apis/getEnrollmentREST": h_enrollment},
    "www.results.example": {"/apis/getWinersRest2": h_winners},
    "www.racelive.example": {"/apis/getCompetitorsRest": h_competitors, "/apis/getFavoritesRest": h_favorites,
                             "/apis/addOrderImagesRest": h_add_order, "/payments/chargeImg": h_charge},
    "www.events-service.example": {"/apis/getEnrollmentHugeRest": h_huge, "/apis/getMainRest": h_main_rest},
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"
    timeout = 30
    server_version = "race-stand-in"

    def handle(self):
        try:
            if isinstance(self.connection, ssl.SSLSocket):
                self.connection.do_handshake()
            super().handle()
        except (ssl.SSLError, OSError) as e:
            log("%s tls/connection error: %s" % (self.server.server_port, e))

    def parse_request(self):
        # raw spaces in a request target (the app concatenates user text) would split the request line
        words = self.raw_requestline.rstrip(b"\r\n").split(b" ")
        if len(words) > 3:
            self.raw_requestline = words[0] + b" " + b"%20".join(words[1:-1]) + b" " + words[-1] + b"\r\n"
        return super().parse_request()

    def do_GET(self):
        self.dispatch()
    do_POST = do_PUT = do_DELETE = do_GET

    def dispatch(self):
        raw = self.path.encode("latin-1", "replace")
        raw_path, _, raw_query = raw.partition(b"?")
        path = unquote_to_bytes(raw_path).decode("utf-8", "replace")
        host = self.headers.get("Host", "").split(":")[0].lower()
        length = to_int(self.headers.get("Content-Length"), 0)
        body = self.rfile.read(length) if length > 0 else b""
        try:
            with LOCK:
                route = ROUTES.get(host, {}).get(path.rstrip("/") or "/")
                if route:
                    req = Req(self, path, parse_qs(raw_query), body)
                    ans = route(req)
                else:
                    ans = media(host, path)
        except Answer as a:
            ans = a
        except Exception:
            log(traceback.format_exc())
            ans = txt("server error", 500)
        self.send_response(ans.status)
        self.send_header("Content-Type", ans.ctype)
        self.send_header("Content-Length", str(len(ans.body)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(ans.body)
        extra = (" body=" + body[:300].decode("utf-8", "replace")) if body and b"\x00" not in body[:300] else \
            (" body=%d bytes" % len(body) if body else "")
        log("%s %s %s%s -> %d %dB%s" % (self.server.server_port, self.command, host,
                                        raw.decode("utf-8", "replace"), ans.status, len(ans.body), extra))

    def log_message(self, fmt, *args):
        pass


def log(line):
    with LOCK:
        LOG.write(time.strftime("%H:%M:%S ") + line.rstrip("\n") + "\n")
        LOG.flush()


def main():
    global S, LOG
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument("--seed", required=True)
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--log", required=True)
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--https-port", type=int, default=443)
    a = ap.parse_args()
    LOG = open(a.log, "a", encoding="utf-8")
    with open(a.seed, encoding="utf-8") as f:
        S = Store(json.load(f))
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    servers = []
    for port, tls in ((a.http_port, False), (a.https_port, True)):
        srv = ThreadingHTTPServer((a.bind, port), Handler)
        srv.daemon_threads = True
        if tls:
            srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
        threading.Thread(target=srv.serve_forever, daemon=True).start()
        servers.append(srv)
    log("stand-in race server listening on %s ports %d (http) and %d (https), %d events, %d participants"
        % (a.bind, a.http_port, a.https_port, len(S.events), len(S.parts)))
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    stop.wait()
    for srv in servers:
        srv.shutdown()
    log("stopped")


if __name__ == "__main__":
    sys.exit(main())
