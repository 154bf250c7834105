#!/usr/bin/env python3
# Makes the book files of stubs/data/books.json: for each book a small EPUB 3 (mimetype,
# META-INF/container.xml, an OPF with manifest and spine, one XHTML file per chapter, a nav document
# and an NCX) from its "chapters", and a trial EPUB with the first chapter only where freeBookPath is
# set. Each file is encrypted as cn.jalnotia.utils.EcryptDecrypt decrypts it (AES-128/CBC/PKCS5, key =
# the first 16 bytes of the SHA-256 of the file name without its extension, the 16-byte IV first)
# and written to the path books.json names; size and freeSize get the file sizes. Also writes the
# cover image files/books/cover.png. Run from the repository root:
#   python3 stubs/data/make-book-files.py
import hashlib, io, json, os, struct, zipfile, zlib
from xml.sax.saxutils import escape
from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

DATA = 'stubs/data'


def encrypt(plain, key_text):
    key = hashlib.sha256(key_text.encode('utf-8')).digest()[:16]
    iv = hashlib.md5(('iv' + key_text).encode('utf-8')).digest()  # fixed per file: reruns give the same bytes
    padder = padding.PKCS7(128).padder()
    body = padder.update(plain) + padder.finalize()
    enc = Cipher(algorithms.AES(key), modes.CBC(iv)).encryptor()
    return iv + enc.update(body) + enc.finalize()


def epub(book, chapters):
    # Level-0 chapters start a file; deeper levels are sections inside it.
    files = []
    for c in chapters:
        if c['level'] == 0 or not files:
            files.append([c])
        else:
            files[-1].append(c)
    out = io.BytesIO()
    z = zipfile.ZipFile(out, 'w')
    z.writestr(zipfile.ZipInfo('mimetype'), 'application/epub+zip')
    z.writestr('META-INF/container.xml',
               '<?xml version="1.0"?>\n<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">'
               '<rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/>'
               '</rootfiles></container>')
    manifest, spine, nav, ncx = [], [], [], []
    for i, secs in enumerate(files, 1):
        name = 'chapter%d.xhtml' % i
        body = ''
        for j, s in enumerate(secs):
            tag = 'h1' if j == 0 else 'h2'
            body += '<%s id="s%d">%s</%s><p>%s</p>' % (tag, j, escape(s['name']), tag, escape(s['text']))
        z.writestr('OEBPS/' + name,
                   '<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml">'
                   '<head><title>%s</title></head><body>%s</body></html>' % (escape(secs[0]['name']), body))
        manifest.append('<item id="c%d" href="%s" media-type="application/xhtml+xml"/>' % (i, name))
        spine.append('<itemref idref="c%d"/>' % i)
        subs = ''.join('<li><a href="%s#s%d">%s</a></li>' % (name, j, escape(s['name']))
                       for j, s in enumerate(secs) if j > 0)
        nav.append('<li><a href="%s">%s</a>%s</li>' % (name, escape(secs[0]['name']),
                                                        '<ol>%s</ol>' % subs if subs else ''))
        ncx.append('<navPoint id="n%d" playOrder="%d"><navLabel><text>%s</text></navLabel>'
                   '<content src="%s"/></navPoint>' % (i, i, escape(secs[0]['name']), name))
    title = escape(book['bookName'])
    z.writestr('OEBPS/nav.xhtml',
               '<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml" '
               'xmlns:epub="http://www.idpf.org/2007/ops"><head><title>%s</title></head><body>'
               '<nav epub:type="toc"><ol>%s</ol></nav></body></html>' % (title, ''.join(nav)))
    z.writestr('OEBPS/toc.ncx',
               '<?xml version="1.0" encoding="utf-8"?>\n<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" '
               'version="2005-1"><head><meta name="dtb:uid" content="book-%d"/></head><docTitle><text>%s</text>'
               '</docTitle><navMap>%s</navMap></ncx>' % (book['bookId'], title, ''.join(ncx)))
    z.writestr('OEBPS/content.opf',
               '<?xml version="1.0" encoding="utf-8"?>\n<package xmlns="http://www.idpf.org/2007/opf" '
               'version="3.0" unique-identifier="uid"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">'
               '<dc:identifier id="uid">book-%d</dc:identifier><dc:title>%s</dc:title><dc:creator>%s</dc:creator>'
               '<dc:language>zh</dc:language></metadata><manifest>'
               '<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>'
               '<item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>%s</manifest>'
               '<spine toc="ncx">%s</spine></package>'
               % (book['bookId'], title, escape(book['teacherName']), ''.join(manifest), ''.join(spine)))
    z.close()
    return out.getvalue()


def write(path, chapters, book):
    name = os.path.basename(path)
    data = encrypt(epub(book, chapters), name.rsplit('.', 1)[0])
    with open(os.path.join(DATA, path), 'wb') as f:
        f.write(data)
    return len(data)


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


books = json.load(open(os.path.join(DATA, 'books.json'), encoding='utf-8'))
os.makedirs(os.path.join(DATA, 'files/books'), exist_ok=True)
for book in books:
    book['size'] = write(book['bookPath'], book['chapters'], book)
    if book['freeBookPath']:
        first = [book['chapters'][0]] + [c for c in book['chapters'][1:2] if c['level'] > 0]
        book['freeSize'] = write(book['freeBookPath'], first, book)
with open(os.path.join(DATA, 'files/books/cover.png'), 'wb') as f:
    f.write(png(30, 40, (0x3a, 0x8e, 0xd0)))
json.dump(books, open(os.path.join(DATA, 'books.json'), 'w', encoding='utf-8'), ensure_ascii=False, indent=1)
