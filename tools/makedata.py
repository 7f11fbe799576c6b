#!/usr/bin/env python3
"""Writes the game's data files and placeholder images into src/main/resources.
Run from anywhere: python3 tools/makedata.py  (layouts: shared/DATA.md, checked against the readers)."""
import struct, zlib, os

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(path, data):
    p = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data.encode('utf-8') if isinstance(data, str) else data)


def B(*v): return struct.pack('>%db' % len(v), *v)
def S(*v): return struct.pack('>%dh' % len(v), *v)
def I(*v): return struct.pack('>%di' % len(v), *v)
def U(s): e = s.encode('utf-8'); return struct.pack('>H', len(e)) + e   # = writeUTF for BMP text without U+0000


# ---------------------------------------------------------------- PNG
def chunk(t, d): return I(len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
def plte(pal): return chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in pal))


class Img:
    def __init__(s, w, h, c=0): s.w, s.h, s.p = w, h, bytearray([c]) * (w * h)

    def rect(s, x, y, w, h, c):
        for j in range(max(0, y), min(s.h, y + h)):
            for i in range(max(0, x), min(s.w, x + w)):
                s.p[j * s.w + i] = c

    def box(s, x, y, w, h, fill, edge):
        s.rect(x, y, w, h, edge)
        s.rect(x + 1, y + 1, w - 2, h - 2, fill)

    def text(s, x, y, t, c, k=1):
        for ch in t.upper():
            g = FONT.get(ch, '00000')
            for r in range(5):
                for b in range(3):
                    if int(g[r]) >> (2 - b) & 1:
                        s.rect(x + b * k, y + r * k, k, k, c)
            x += 4 * k

    def png(s, pal, alpha=(0,), spliced=False):
        raw = b''.join(b'\0' + bytes(s.p[j * s.w:(j + 1) * s.w]) for j in range(s.h))
        d = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', s.w, s.h, 8, 3, 0, 0, 0))
        if not spliced:   # spliced: no PLTE, no IEND; PngImage inserts the data file's PLTE at byte 33 and appends IEND
            d += plte(pal)
        if alpha:
            d += chunk(b'tRNS', bytes(alpha))
        d += chunk(b'IDAT', zlib.compress(raw, 9))
        return d if spliced else d + chunk(b'IEND', b'')


FONT = dict(zip('0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+-!?/.:', (
    '75557 26227 71747 71717 55711 74717 74757 71111 75757 75717 75755 65656 74447 65556 74647 74644 74557 55755 '
    '72227 11157 55655 44447 57755 75555 75557 75744 75571 75765 74717 72222 55557 55552 55775 55255 55222 71247 '
    '02720 00700 22202 71202 11244 00002 02020').split()))


def hue(i, n, v=255):   # distinct colour i of n
    h = 6.0 * i / n
    f = int(v * (h - int(h)))
    return [(v << 16) | (f << 8), ((v - f) << 16) | (v << 8), (v << 8) | f, ((v - f) << 8) | v, (f << 16) | v, (v << 16) | (v - f)][int(h) % 6]


def dark(c): return (c >> 1) & 0x7f7f7f


def strip(path, n, fw, fh, labels=None, cols=None, k=1, rows=1):
    """n frames of fw x fh (in `rows` rows), each a bordered box of its own colour, with an optional label."""
    cols = cols or [hue(i, n) for i in range(n)]
    per = n // rows
    im = Img(fw * per, fh * rows)
    pal = [0, 0xffffff]
    for i in range(n):
        pal += [cols[i], dark(cols[i])]
        x, y = i % per * fw, i // per * fh
        im.box(x, y, fw, fh, 2 + 2 * i, 3 + 2 * i)
        if labels:   # black text on light frames, white on dark ones
            light = sum(cols[i] >> s & 255 for s in (0, 8, 16)) > 500
            im.text(x + 2, y + (fh - 5 * k) // 2, labels[i], 3 + 2 * i if light else 1, k)
    put('images/' + path, im.png(pal, ()))


def diamond(im, ox, top, side, edge, thick):   # an isometric tile (40x20 top face plus side faces) at ox
    for y in range(32):
        for x in range(40):
            d = abs(x - 19.5) / 20 + abs(y - 9.5) / 10
            yb = 10 + (x if x < 20 else 39 - x) / 2
            c = None
            if d <= 1:
                c = edge if d > 0.85 else top
            elif thick and y >= 10 and yb < y <= yb + 12:
                c = side if x < 20 else side + 1
            if c is not None:
                im.p[y * im.w + ox + x] = c


def images():
    t = 'title/'
    # title screen: the title art is larger than the screen so that select.png at title+(162,173) is on screen
    im = Img(300, 290, 1)
    im.text(80, 60, 'PROGRAM', 2, 4)
    im.text(96, 96, 'TACTICS', 3, 2)
    put('images/title/title.png', im.png([0, 0x102050, 0xffd040, 0x80c0ff], ()))
    menu = ['NEW GAME', 'CONT MAP', 'CONT WAR', 'OPTIONS', 'WEBSITE', 'EXIT']
    im = Img(70, 78, 1)
    for i, m in enumerate(menu):
        im.text(2, 13 * i + 2, m, 2, 2)
    put('images/title/select.png', im.png([0, 0x303040, 0x9090a0], ()))
    strip(t + 'text.png', 6, 70, 13, menu, k=2)
    strip(t + 'e7play.png', 17, 80, 40, ['LOGO%d' % i for i in range(17)], k=2)
    strip(t + 'pushanykey.png', 1, 56, 9, ['PUSH KEY'])
    strip(t + 'trail.png', 1, 100, 10, ['TRAIL'])
    for f, c in (('menu01', 0xbaaa9a), ('menu02', 0x7e7975), ('menu05', 0xcda3b4), ('menu06', 0x6e525f)):
        im = Img(12, 12, 1)
        im.box(0, 0, 12, 12, 1, 2)
        put('images/title/%s.png' % f, im.png([0, c, 0x443432], ()))
    im = Img(40, 10)   # arrows up, down, left, right
    for i, rows in enumerate(((4, 3, 2, 1, 0), (0, 1, 2, 3, 4))):
        for r, w in enumerate(rows):
            im.rect(i * 10 + w, 2 + r * 2, 10 - 2 * w, 2, 1)
            im.rect(20 + i * 10 + 2 + r * 2, w, 2, 10 - 2 * w, 1)
    put('images/title/arrow.png', im.png([0, 0xff4020]))
    strip(t + 'soft_key.png', 2, 30, 12, ['MENU', 'BACK'])
    put('images/title/bar_orange.png', Img(3, 8, 1).png([0, 0xff9020], ()))
    strip(t + 'ok_cancel.png', 4, 40, 14, ['OK', '>OK', 'NO', '>NO'], [0x808080, 0xff4040, 0x808080, 0xff4040], 2)
    im = Img(320, 20)   # frame 0 is the highlight drawn over the chosen icon: a frame only
    pal = [0, 0xffffff, 0xffff00]
    im.rect(0, 0, 20, 20, 2)
    im.rect(2, 2, 16, 16, 0)
    for i in range(1, 16):
        c = hue(i, 16)
        pal += [c, dark(c)]
        im.box(20 * i, 0, 20, 20, 1 + 2 * i, 2 + 2 * i)
        im.text(20 * i + 2, 8, ['', 'AT', 'SK', 'IT', 'WT', 'ST', 'EQ', 'TL', 'TA', 'SET', 'MV', 'PT', 'TR', 'HU', 'FG',
                                'UP'][i], 1)
    put('images/title/command.png', im.png(pal))
    strip(t + 'no_icon.png', 4, 20, 20, ['FG-', 'TR-', 'HU-', 'UP-'], [0x606060] * 4)
    im = Img(160, 52)
    for d, (x, y) in enumerate(((17, 0), (17, 46), (0, 22), (34, 22))):
        im.rect(40 * d + x, y, 6, 6, 1)
    put('images/title/stand.png', im.png([0, 0xffff00]))
    strip(t + 'status.png', 12, 12, 12, 'HMSMKVFITAEC')
    strip(t + 'element.png', 3, 10, 10, 'FIT', [0xff3020, 0x40c0ff, 0xffe020])
    strip(t + 'move.png', 1, 12, 8, ['MV'])
    strip(t + 'info_cursor.png', 1, 8, 9, ['>'])
    strip(t + 'lv_exp.png', 2, 20, 10, ['LV', 'EX'])
    for f, c, fw, fh, k in (('white_number_s', 0xffffff, 5, 7, 1), ('white_number_m', 0xffffff, 8, 11, 2),
                            ('number_1', 0xff4040, 9, 12, 2), ('number_2', 0x40ff40, 9, 12, 2),
                            ('number_3', 0xffff40, 9, 12, 2)):
        im = Img(fw * 10, fh)
        for i in range(10):
            im.text(fw * i + 1, 1, str(i), 1, k)
        put('images/title/%s.png' % f, im.png([0, c]))
    strip(t + 'bar.png', 2, 54, 11, ['HP', 'MP'], [0x603030, 0x303060], rows=2)
    strip(t + 'att_def.png', 2, 24, 12, ['ATT', 'DEF'])
    strip(t + 'att_hit.png', 2, 24, 12, ['ATT', 'HIT'])
    strip(t + 'money_bar.png', 1, 100, 14, ['GOLD'], [0x806020])
    strip(t + '+-.png', 2, 7, 7, '+-')
    for f, fill, pal, a in (('range', 1, [0, 0x4080ff, 0xff4040, 0xffff40], 110),   # see-through cell marks
                            ('cursor', 0, [0, 0xffff00, 0xffc000, 0xff8000], 255)):  # outline only
        im = Img(120, 32)
        for i in range(3):
            diamond(im, 40 * i, (1 + i) * fill, 0, 1 + i, 0)
        put('images/title/%s.png' % f, im.png(pal, (0, a, a, a)))
    im = Img(15, 15)
    im.rect(6, 0, 3, 7, 1)
    for r in range(8):
        im.rect(r, 7 + r, 15 - 2 * r, 1, 1)
    put('images/title/cursor_a.png', im.png([0, 0xffff00]))
    strip(t + 'block.png', 3, 14, 12, 'BLK')
    strip(t + 'duck.png', 3, 14, 12, 'MIS')
    strip(t + 'flash.png', 5, 60, 60, None, [0xffffc0, 0xffff80, 0xffff40, 0xffff80, 0xffffc0])
    strip(t + 'bowarrow.png', 3, 10, 10, '>>>')
    strip(t + 'skill_icon.png', 6, 12, 12, 'APHSBR')
    strip(t + 'state_icon.png', 23, 12, 12, '0123456789ABCDEFGHIJKLM')
    strip(t + 'item_icon.png', 9, 12, 12, 'PXMOAHBCR')
    strip(t + 'lvup.png', 3, 16, 12, ['LV', 'U', 'P'])
    strip(t + 'start_win.png', 2, 160, 40, ['START', 'WIN'], [0x2050c0, 0xc08020], 3)
    strip(t + 'savebar.png', 1, 114, 28, ['SAVING'], [0x405060])
    strip(t + 'savebar_ok.png', 1, 114, 28, ['SAVED OK'], [0x40a060])
    strip(t + 'fusion01.png', 1, 114, 28, ['FORGING'], [0x804020])
    strip(t + 'fusion02.png', 1, 114, 28, ['FORGED OK'], [0xc06020])
    strip(t + 'speakwait.png', 1, 8, 8, None, [0xff4040])
    strip(t + 'over.png', 1, 120, 40, ['GAME OVER'], [0x800000], 2)
    strip(t + 'bookmark.png', 4, 40, 14, ['TAB0', 'TAB1', 'TAB2', 'TAB3'])
    strip(t + 'award.png', 4, 48, 20, ['SCORE', 'GOLD', 'BONUS', 'TOTAL'])
    # faces: one per character, the hunting list header and the merchant
    for i, (f, c) in enumerate((('f0', 0x3060c0), ('f1', 0x30a040), ('f2', 0xe0e0e0), ('f3', 0xc03020),
                                ('f4', 0x8030a0), ('f5', 0xa08050), ('face', 0x606060), ('shop', 0xd0a020))):
        im = Img(48, 56, 1)
        im.box(0, 0, 48, 56, 1, 2)
        im.rect(12, 10, 24, 26, 3)
        im.rect(17, 18, 4, 4, 2)
        im.rect(27, 18, 4, 4, 2)
        im.text(4, 44, f, 2, 2)
        put('images/face/%s.png' % f, im.png([0, c, 0x202020, 0xf0c8a0], ()))
    # unit sheets (palette spliced from /file/manimage): 8 body frames 40x52, 12 attack/reaction frames 40x52
    for f, n in (('m.png', 8), ('ma.png', 12)):
        im = Img(40 * n, 52)
        for k in range(n):
            x = 40 * k
            low = 8 if (n == 8 and k >= 6) or (n == 12 and k >= 9) else 0
            step = (k % 3 - 1) * 2 if n == 8 else 0
            im.box(x + 13, 4 + low, 14, 13, 3, 1)
            if n == 8 and 3 <= k <= 5:
                im.rect(x + 14, 5 + low, 12, 6, 4)     # back view: hair only
            else:
                im.rect(x + 22, 9 + low, 2, 2, 1)      # eye on the facing side
            im.box(x + 12, 17 + low, 16, 20 - low, 2, 1)
            im.box(x + 13 + step, 37, 5, 14, 4, 1)
            im.box(x + 22 - step, 37, 5, 14, 4, 1)
            if n == 12:
                arm = [(28, 20 - 3 * (k % 3), 10, 4)] if k < 9 else [(6, 22, 6, 4)]
                for a in arm:
                    im.box(x + a[0], a[1] + low, a[2], a[3], 3, 1)
        put('images/man/' + f, im.png(None, (0, 255, 255, 255, 255), spliced=True))
    # map tiles (palette spliced from /file/mapcontent): flat tile, and a 2-frame animated water tile
    im = Img(40, 32)
    diamond(im, 0, 1, 2, 4, 1)
    put('images/map/tile.png', im.png(None, (0, 255, 255, 255, 255), spliced=True))
    im = Img(80, 32)
    diamond(im, 0, 1, 2, 4, 1)
    diamond(im, 40, 4, 2, 1, 1)
    put('images/map/water.png', im.png(None, (0, 255, 255, 255, 255), spliced=True))
    im = Img(30, 50)
    im.box(12, 30, 6, 20, 2, 3)
    im.box(2, 0, 26, 32, 1, 3)
    put('images/mapthing/tree.png', im.png([0, 0x208020, 0x806030, 0x103010]))
    im = Img(30, 26)
    im.box(2, 6, 26, 20, 1, 2)
    put('images/mapthing/rock.png', im.png([0, 0x909090, 0x404040]))
    for lv in range(1, 8):   # weapon strips (6 frames) and weapon hit effects (3 frames) for every level fusion can reach
        for w, c in (('sword', 0xc0c0e0), ('spear', 0xc08040), ('staff', 0x80ff80), ('axe', 0xa0a0a0)):
            strip('weapon/%s%d.png' % (w, lv), 6, 16, 16, str(lv) * 6, [c] * 6)
        strip('effect/hit%d.png' % lv, 3, 32, 32, '123', [0xffffff, 0xffff80, 0xffa040])
    strip('effect/slash.png', 3, 32, 32, ['/', '//', '///'], [0xff8080, 0xff4040, 0xc00000])
    strip('effect/heal.png', 4, 32, 32, ['+', '++', '+++', '+'], [0x80ff80, 0x40ff40, 0x00c000, 0x80ff80])
    strip('effect/fire.png', 3, 32, 32, ['F', 'FF', 'FFF'], [0xffc040, 0xff8020, 0xff2000])


def spliced_plte(*cols): return I(33) + I(len(cols) * 3 + 12) + plte(cols)


# ---------------------------------------------------------------- data: events and maps
def seq(evs): return B(len(evs)) + b''.join(evs)
def trig(evs, x=-1, y=-1, flag=-1, stage=-1, bit=-1, cnt=-1, req=0): return B(stage, flag, bit, cnt, req, x, y) + seq(evs)
def grp(*ts): return B(len(ts)) + b''.join(ts)
def msg(text, face='', who=0, align=2): return B(2, 1 if who else 0) + (I(0xc02020, 0, who) if who else b'') + U(text) + U(face) + B(align, 1, 0)
def choice(opts, cancel=-1): return B(20, len(opts)) + b''.join(U(l) + seq(e) for l, e in opts) + B(cancel)
def party(mode, uid): return B(7, mode, uid, 1)
def thing(i, n): return B(13, i, n, 1)
def equip(i, n): return B(14, i, n, 1)
def gold(n, op): return B(15) + S(n) + B(op, 0)
def flag(i, v=1): return B(18) + S(i) + B(v)
def ifflag(i, yes, no): return B(28, 0) + I(i) + B(0) + seq(yes) + seq(no)
def goto(name): return B(25) + U(name)
def rule(kind, param, yes, no=()): return B(27, kind, param, 0, 0) + seq(yes) + seq(no)
def notes(kind, *lines): return B(5, kind, len(lines)) + b''.join(U(l) for l in lines)
def deploy(rows): return B(1, 1, len(rows)) + b''.join(B(*r) for r in rows)
def spawn(team, rows): return B(0, team, len(rows)) + b''.join(B(*r, 1) for r in rows)
def reward(score, items): return B(22) + S(score) + B(len(items)) + b''.join(B(*r) for r in items)
def exp(uid, n): return B(16, 0, uid) + S(n) + B(0)
def script(sel, acts): return B(3, *sel, len(acts)) + b''.join(acts)   # BattleEvent: sel4; n; n x (kind, body)
def fade(frames, ms): return B(4, frames) + I(ms)   # ScreenEvent: to black, hold ms, back


OVER, PASSALL, GAMEOVER = B(23), B(29), B(32)
# flags: 0 F (shop, forge), 1 G (hunting), 2 hunting list shown, 3/4 bandit/mage caught, 5 battle won,
#        10 intro, 11 nun joined, 12 chest, 13 thief, 14 nun left, 15 merchant
F, G, WON = 0, 1, 5
# cell codes: record = [layer0 tile, layer1 tile, height, map thing]; tiles 1 grass 2 road 3 water 4 rock
CELL = {'.': (1, 0, 0, -1), '=': (2, 0, 0, -1), '~': (3, 0, 0, -1), '^': (4, 4, 1, -1), 'T': (1, 0, 0, 0),
        'R': (1, 0, 0, 1)}


def mapfile(rows, npc, enemy, obj, labels, sky):
    d = B(len(rows), 2, 0) + b''.join(B(*CELL[c]) for r in rows for c in r.split())
    d += I(*[sum((((a >> k & 255) * (31 - i) + (b >> k & 255) * i) // 31) << k for k in (0, 8, 16))
             for i in range(32) for a, b in [sky]]) + B(0)   # 32 sky bands, no music
    return d + npc + enemy + obj + B(len(labels)) + b''.join(B(x, y) + U(t) for x, y, t in labels) + B(1)


def world():
    E1, E2 = (1, 0, 1, 0), (1, 0, 1, 1)   # sel4: team 1 member 0 (bandit), member 1 (sorcerer)
    HERO = (1, 0, -1, 0)                  # sel4: team -1 (party) slot 0 = the hero of team 0
    b0 = ['. . . = . . . ~', '. . . = . . . ~', '. . . = T . . .', '. = = = . R . .',
          '. T . = . ^ ^ .', '. . . = . ^ . .', '. . . = . . . .', '. . . = = = = .']
    npc = grp(trig([ifflag(10, [], [msg('艾倫：這裡就是邊境村了。聽說山賊在村子另一頭的營地出沒。', 'f0.png', 3), flag(10)])]),
              trig([ifflag(14, [], [ifflag(11, [msg('修女：謝謝你們。我要回教堂了，再見！', 'f2.png', 3),
                                                party(1, 2), flag(14)], [])])], flag=WON))
    steps = grp(
        trig([ifflag(11, [msg('修女：一起加油吧。', 'f2.png', 3)],
                     [msg('修女：你們要去討伐山賊嗎？可以讓我同行嗎？', 'f2.png', 3),
                      choice([('好，一起走吧', [party(0, 2), flag(11)]),
                              ('不用了', [msg('修女：那請多保重。', 'f2.png', 3)])])])], 3, 0),
        trig([ifflag(12, [msg('寶箱是空的。')],
                     [msg('發現了寶箱！'), thing(0, 3), thing(1, 2), thing(4, 1), thing(2, 2), thing(3, 1),
                      equip(1, 3), equip(2, 1), equip(3, 1), equip(4, 1), gold(300, 1), msg('還有300金！'), flag(12)])],
             6, 0),
        trig([ifflag(13, [], [msg('小偷：嘿嘿，這些我就收下了！', 'f3.png', 3), thing(0, -1), equip(1, -1),
                              gold(100, 2), msg('被偷走了100金！'), flag(13)])], 0, 3),
        trig([ifflag(15, [msg('商人：歡迎光臨！', 'shop.png', 3)],
                     [msg('商人：我在這裡開店了。交易和煉武都可以用了，獵人公會的獵捕名單也開放了。', 'shop.png', 3),
                      flag(F), flag(G), flag(2), flag(15)])], 2, 5),
        trig([ifflag(WON, [msg('營地裡已經沒有山賊了。')], [msg('前方就是山賊營地！準備戰鬥！'), goto('m1')])], 7, 7),
        # the clear loads b0 again, so that a new command bar reads the clear and lights 上傳
        trig([ifflag(WON, [msg('山賊已經被擊退，可以安心離開了。'), fade(10, 500), PASSALL, goto('b0')],
                     [msg('山賊擋住了去路，先去營地擊退他們吧。')])], 0, 7))
    labels = [(1, 1, '村莊廣場'), (3, 0, '旅人'), (6, 0, '寶箱'), (0, 3, '小徑'), (2, 5, '商人'), (7, 7, '山賊營地'),
              (0, 7, '村莊出口')]
    put('file/map/b0', mapfile(b0, npc, steps, grp(), labels, (0x6090e0, 0xd0e8ff)))
    # units are kept within two diagonals of each other: a spawning unit is drawn with drawRGB, which the emulator
    # does not clip, while the camera pans to it from the last deploy cell
    m1 = ['. . . . . . . .', '. . . . . . . .', '. . . . . . . .', '. . . . . . T .',
          '. . . . . ^ . .', '. R . . ^ ^ . .', '. . . . . . . .', '. . . . . . . .']
    start = grp(trig([notes(0, '勝利條件：', '擊敗所有敵人'), notes(1, '失敗條件：', '我方全滅', '第8回合仍未獲勝'),
                      deploy([(0, 0, 1, 1, 3), (2, 0, 2, 0, 0), (2, 0, 0, 2, 0)]),
                      spawn(1, [(3, 1, 2), (2, 2, 2), (1, 3, 2)]),
                      msg('山賊：哈哈，送上門來了！', 'f3.png', 3),
                      # BattleEvents: the bandit walks next to the hero, turns and strikes him down to 85% HP
                      # (kinds 0 move, 4 face, 1 weapon hit); the sorcerer drinks an ether and turns (3 item, 4 face)
                      script(E1, [B(0, 2, 1), B(4, 2), B(1, *HERO, 0, 85)]),
                      script(E2, [B(3, *E2, 1), B(4, 2)])]))
    # after every unit's turn: all enemies gone -> won; no party unit left -> lost; round 8 with an enemy left -> lost
    check = grp(trig([rule(0, 0, [OVER]), rule(1, -1, [GAMEOVER])]),
                trig([rule(0, 0, [], [msg('山賊的援軍到了……只好撤退。'), GAMEOVER])], stage=8))
    after = grp(trig([msg('山賊被擊退了！'), reward(150, [(0, 0, 2), (0, 3, 1), (1, 5, 1)]), exp(0, 100),
                      flag(WON), flag(3), goto('b0')]))
    put('file/map/m1', mapfile(m1, start, check, after, [], (0x403020, 0xc09060)))
    put('file/mapstyle/0', B(4) + I(0, 1, 2, 3))
    for i, (f, n, kind, cols) in enumerate((('tile.png', 1, 1, (0x50b040, 0x308020, 0x206010, 0x205010)),
                                            ('tile.png', 1, 2, (0xd0b070, 0xa08040, 0x806030, 0x705020)),
                                            ('water.png', 2, 0, (0x3070e0, 0x2050a0, 0x103080, 0x80b0ff)),
                                            ('tile.png', 1, 3, (0xa09080, 0x706050, 0x504030, 0x403020)))):
        put('file/mapcontent/%d' % i, U(f) + B(n, 0, kind) + spliced_plte(0, *cols))
    put('file/mapthing', B(2) + U('tree.png') + U('rock.png'))


def units():
    # man: name, face, level, tier, hp, mp, str mag skill speed fire ice thunder, flyer, move, jump,
    #      vocation, 4 equipment, weapon, ai, attack/critical/item skills, 4 reactions, manimage
    for i, (name, lv, tier, hp, mp, st, voc, eq, wpn, ai) in enumerate((
            ('艾倫', 1, 2, 60, 20, (10, 6, 6, 7, 3, 1, 1), 0, (0, -1, -1, -1), 0, 0),
            ('貝拉', 1, 2, 50, 15, (8, 5, 8, 8, 1, 3, 1), 1, (-1, -1, -1, -1), 1, 0),
            ('修女', 1, 1, 40, 30, (4, 10, 5, 6, 1, 1, 4), 2, (-1, -1, -1, -1), 2, 0),
            ('山賊', 1, 1, 45, 8, (7, 2, 5, 5, 2, 1, 1), 3, (-1, -1, -1, -1), 3, 1),
            ('妖術師', 1, 1, 35, 20, (4, 5, 4, 6, 2, 1, 1), 4, (-1, -1, -1, -1), 2, 2),
            ('木人', 1, 0, 30, 0, (3, 1, 1, 1, 1, 1, 1), 5, (-1, -1, -1, -1), 3, 0))):
        put('file/man/%d' % i, U(name) + U('f%d.png' % i) + B(lv, tier) + S(hp, mp) + B(*st) +
            B(0, 4, 2, 0, voc, *eq) + B(wpn, ai, 0, 1, 2, 0, 1, 2, 3, i))
        body = ((0x3060c0, 0xf0c8a0, 0x203040), (0x30a040, 0xf0c8a0, 0x604020), (0xe0e0e0, 0xf0c8a0, 0x303030),
                (0xc03020, 0xd0a080, 0x402010), (0x8030a0, 0xc0a0c0, 0x201020), (0xa08050, 0xa08050, 0x604020))[i]
        pal = spliced_plte(0, 0x181818, body[0], body[1], body[2])
        put('file/manimage/%d' % i, U('m.png') + pal + U('ma.png') + pal)
    # vocation: name, hp/mp gain ranges, 7 stat gain ranges, learnable skills {id, level}
    for i, (name, learn) in enumerate((('魔劍士', ((3, 1), (4, 1), (5, 2))), ('槍兵', ((6, 1), (5, 3))),
                                       ('僧侶', ((4, 1), (5, 1))), ('盜賊', ((6, 1),)), ('術士', ((3, 1), (4, 1))),
                                       ('木偶', ()))):
        put('file/vocation/%d' % i, U(name) + S(3, 6, 1, 3) + B(1, 2, 0, 1, 0, 2, 0, 1, 0, 1, 0, 1, 0, 1) +
            B(len(learn)) + b''.join(B(*p) for p in learn))
    # weapon: name, type, text, image, effect, level, fusion count, str dex vit int luck wis charm(MP regen) spirit
    for i, (name, typ, img, shots, st) in enumerate((('長劍', 0, 'sword', 11, (5, 3, 2, 2, 3, 2, 2, 1)),
                                                     ('短槍', 0, 'spear', 0, (4, 3, 1, 1, 4, 3, 2, 1)),
                                                     ('木杖', 2, 'staff', 0, (2, 2, 3, 4, 2, 2, 3, 0)),
                                                     ('斧頭', 0, 'axe', 0, (4, 2, 0, 1, 2, 1, 1, 0)))):
        put('file/weapon/%d' % i, U(name) + B(typ) + U(name + '：一般的武器，可以用素材煉武強化。') + U(img) + U('hit') +
            B(1, shots, *st))
    # skill: name, text, type(0 phys/1 magic), icon(0 damage 1 support 2 heal 3 damage), mp, amount, hit bonus,
    #        fire/ice/thunder, side(0 own 1 enemies 2 any), range, animation, tint, states {id, 0 add/1 remove, %}
    for i, (name, text, typ, icon, mp, amt, hit, el, side, rng, anim, tint, st) in enumerate((
            ('攻擊', '用武器攻擊相鄰的敵人', 0, 0, 0, 0, 0, (0, 0, 0), 1, 0, 0, 0xffffff, ()),
            ('會心一擊', '暴擊時使出的強力一擊', 0, 3, 0, 5, 0, (0, 0, 0), 1, 0, 1, 0xffff00, ()),
            ('使用道具', '對自己或相鄰的隊友使用道具', 1, 2, 0, 0, 0, (0, 0, 0), 0, 1, 2, 0x80ff80, ()),
            ('火球', '向兩格內的敵人發射火球', 1, 0, 5, 2, 10, (5, 0, 0), 1, 2, 3, 0xff4000, ()),
            ('治療', '回復自己或相鄰隊友20HP', 1, 2, 3, 20, 0, (0, 0, 0), 0, 1, 2, 0x40ff40, ()),
            ('鼓舞', '提升自己或相鄰隊友的力量', 1, 1, 2, 0, 0, (0, 0, 0), 0, 1, 2, 0xffff80, ((1, 0, 100),)),
            ('毒刃', '攻擊相鄰的敵人並使其中毒', 0, 3, 6, 1, 0, (0, 0, 0), 1, 0, 1, 0x80ff00, ((0, 0, 100),)))):
        put('file/skill/%d' % i, U(name) + U(text) + B(typ, icon, 0, mp) + I(amt) + B(hit, *el, side, rng, anim) +
            I(tint) + B(len(st)) + b''.join(B(*s) for s in st))
    plus, cross = (0, 1, 0, 1, 0, 1, 0, 1, 0), (0, 1, 0, 1, 1, 1, 0, 1, 0)
    ring = [int(abs(x - 2) + abs(y - 2) in (1, 2)) for y in range(5) for x in range(5)]
    # ranges: melee (the 4 neighbours), self or a neighbour, 1-2 cells away with a cross-shaped area
    for i, (reach, area) in enumerate(((plus, (1,)), (cross, (1,)), (ring, cross))):
        n = int(len(reach) ** .5)
        put('file/range/%d' % i, B(0, 0, n, *reach) + B(int(len(area) ** .5), *area))

    def codes(*parts): return B(len(parts)) + b''.join(B(dx, dx, dy, dy, f, f) for dx, dy, f in parts)
    # attack animations: effect file, frames, projectile, projectile step, reaction step, direction, steps
    for i, (f, n) in enumerate((('', 3), ('slash.png', 3), ('heal.png', 4), ('fire.png', 3))):
        steps = [codes((0, 0, k)) + codes((22, 10 + 3 * k, k)) + codes(*([(4, -6, k - 1)] if k else [])) + S(120) + B(1)
                 for k in range(n)] + [codes((0, 0, 0)) + codes() + codes() + S(120) + B(1)]
        put('file/effectatk/%d' % i, U(f) + B(n, 0, -1, n - 1, 1, len(steps)) + b''.join(steps))
    # reactions: hit, missed, blocked (alt sheet frames 9, 10, 11), hit by a support skill (body frame 0)
    for i, (tint, f, dx) in enumerate(((0xff0000, 9, 0), (0x0000ff, 10, -4), (0xffff00, 11, 0), (0x00ff00, 0, 0))):
        zone = codes((dx, 0, f)) + codes(*([(24, 14, 3)] if i == 2 else [])) + S(0) + B(1)
        put('file/effectdef/%d' % i, I(tint) + B(0, 4) + zone * 4)
    # ai: 5 rules x {enabled}, {target 0 allies 1 self 2 enemies}, {0 sort}, {sort param}, {action}
    for i, rules in enumerate(((), ((2, 1, 3), (2, 1, 0), (2, 1, 1), (2, 1, 3), (2, 1, 0)),
                               ((0, 1, 4), (2, 1, 3), (2, 1, 0), (2, 1, 1), (2, 1, 3)))):
        r = list(rules) + [(0, 0, 0)] * (5 - len(rules))
        put('file/ai/%d' % i, B(*[int(bool(rules)) for _ in r], *[x[0] for x in r], *[0] * 5, *[x[1] for x in r],
                               *[x[2] for x in r]))
    # states: type, icon, hp/mp loss per tick, str mag skill speed fire ice thunder move, periodic, interval,
    #         cannot act, lifetime (ticks = unit turns), ends on input
    for i, (typ, icon, hp, mods, per, life) in enumerate(((2, 1, 1, (0,) * 8, 1, 6), (1, 2, 0, (3, 0, 0, 1, 0, 0, 0, 1), 0, 12))):
        put('file/state/%d' % i, B(typ, icon) + S(hp, 0) + B(*mods, 0, 0, 0, per, 1) + I(0) +
            B(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, life, 0))
    # things: name, icon(0 potion path, 2 material), text, effect, heal HP, heal MP, material grade, 8 forge bonuses,
    #         price, states {id, 0 add/1 remove}
    for i, (name, icon, text, hp, mp, grade, bonus, price, st) in enumerate((
            ('傷藥', 0, '回復30HP', 30, 0, 0, (0,) * 8, 20, ()),
            ('魔水', 0, '回復15MP', 0, 15, 0, (0,) * 8, 40, ()),
            ('鐵礦', 2, '一級煉武素材', 0, 0, 1, (2, 1, 0, 0, 1, 0, 0, 0), 30, ()),
            ('銀礦', 2, '二級煉武素材', 0, 0, 2, (3, 2, 1, 1, 1, 1, 1, 1), 80, ()),
            ('解毒草', 1, '解除中毒', 0, 0, 0, (0,) * 8, 15, ((0, 1),)))):
        put('file/thing/%d' % i, U(name) + B(icon) + U(text) + U('heal.png') + B(0) + S(hp, mp) + B(grade, *bonus) +
            B(0) + S(price) + B(0, 0, len(st)) + b''.join(B(*s) for s in st))
    # equipment: name, kind 0..4, text, hp, mp, str mag skill speed fire ice thunder, price, states when hit
    for i, (name, kind, text, hp, mp, st, price) in enumerate((
            ('皮甲', 0, '身體防具 HP+10', 10, 0, (0, 0, 1, 0, 0, 0, 0), 60),
            ('皮帽', 1, '頭部防具 HP+5', 5, 0, (0, 0, 0, 0, 0, 0, 0), 40),
            ('皮靴', 2, '腳部防具 速度+1', 0, 0, (0, 0, 0, 1, 0, 0, 0), 50),
            ('護符', 3, '飾品 MP+5', 0, 5, (0, 1, 0, 0, 1, 1, 1), 80),
            ('力量戒指', 4, '飾品 力量+2', 0, 0, (2, 0, 0, 0, 0, 0, 0), 100),
            ('鐵甲', 0, '身體防具 HP+25', 25, 0, (1, 0, 0, 0, 0, 0, 0), 400))):
        put('file/equipment/%d' % i, U(name) + B(kind) + U(text) + S(hp, mp) + B(*st, 0, 0) + S(price) + B(0))
    # teams: unit, level, 6 slots {0 thing/1 equipment/-1 keep, id}, ai
    keep = (-1, 0) * 4
    put('file/team/0', B(2, 0, 1, *keep, 0, 0, 0, 1, 0, 1, 2, *keep, -1, 0, 0, 4, 0))
    put('file/team/1', B(3, 3, 2, *keep, -1, 0, 0, 0, 1, 4, 3, *keep, -1, 0, 0, 1, 2, 5, 1, *keep, -1, 0, -1, 0, 0))
    # merchant (shop goods: things, equipment) and hunting list
    put('file/transaction', B(1) + S(-1) + U('') + U('shop.png') + B(4, 0, 1, 4, 2) + B(3, 0, 1, 5))
    put('file/hunting/hunting', B(2))
    put('file/hunting/0', B(3, 1) + U('在邊境村附近打劫旅人的山賊。') + U('山賊營地') + S(100, 2, 0, 3) + B(1, 0, 0, 1))
    put('file/hunting/1', B(4, 0) + U('跟山賊一起行動的妖術師，會使用火球。') + U('山賊營地') + S(200, 2, 0, 4) +
        B(1, 1, 3, 1))


def main():
    # initdata: tiles 40/20/10/32, screen 176x220, inherit prompt, previous suite name/vendor, first map, key mode,
    # gold and cap, level cap, start facing/x/y, flag F, flag G, trail, flag and counter array sizes, cheat build
    put('file/initdata', B(40, 20, 10, 32) + S(176, 220) + B(1) + U('Program') + U('Program') + U('b0') + B(0) +
        I(100, 99999) + B(3, 0, 1, 1, 1, 0, F, G, 0) + I(32, 16) + B(0) + U(''))
    world()
    units()
    images()
    put('images/title/control.txt', '操作說明\n方向鍵：移動游標\n5 或 確定鍵：決定\n左軟鍵：開啟選單\n右軟鍵或*：取消\n'
        '#：戰鬥中存檔\n3：查看游標上的人物\n\n大地圖\n移動：走到有事件的格子\n部隊：狀態、裝備、煉武\n交易：向商人買賣\n'
        '獵捕：查看獵捕名單\n設定：存檔或回到標題\n上傳：全破後上傳隊伍\n\n戰鬥\n出擊：選格子放人物\n移動：選藍色格子\n'
        '普通攻擊：上\n選擇技能：左\n選擇道具：右\n待命：下\n右軟鍵：取消移動\n左軟鍵：系統選單\n')
    put('images/title/maker.txt', '製作人員\n\n企劃\nProgram Team\n\n程式\nProgram Team\n\n美術\n佔位圖片\n\n'
        '音樂\n（無）\n\n測試\nProgram Team\n\n資料\nProgram Team\n\n劇本\nProgram Team\n\n'
        '特別感謝\n各位玩家\n\n感謝遊玩\n')


if __name__ == '__main__':
    main()
