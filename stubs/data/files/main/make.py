# Makes the main screen's files of the API stand-in server: ad images (tiny PNGs of one colour),
# the page an ad links to, and the "new version" file offered by the upgrade check (a small ZIP
# that is no APK signed as the app, so the app refuses to install it). Run: python3 make.py
import struct
import zipfile
import zlib


def png(name, rgb, width=64, height=24):
    row = b"\x00" + bytes(rgb) * width
    raw = zlib.compress(row * height)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    with open(name, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)))
        f.write(chunk(b"IDAT", raw))
        f.write(chunk(b"IEND", b""))


png("advert-book.png", (0x2a, 0x8c, 0xd6))
png("advert-course.png", (0xf0, 0x8a, 0x24))
png("advert-link.png", (0x4c, 0xaf, 0x50))
png("advert-practice.png", (0x9c, 0x27, 0xb0))
png("advert-exam.png", (0xe5, 0x39, 0x35))
png("advert-essay.png", (0x60, 0x7d, 0x8b))

with open("notice.html", "w", encoding="utf-8") as f:
    f.write("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考试公告</title></head>"
            "<body><h1>考试公告</h1><p>报名时间与考试安排以官方公告为准。</p></body></html>\n")

with zipfile.ZipFile("costoon-2.0.apk", "w") as z:
    z.writestr("README.txt", "Not an application package: the upgrade check must refuse it.\n")
