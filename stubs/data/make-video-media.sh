#!/bin/sh
# Makes the tiny media files of the course lessons in stubs/data/videos.json (a 1 s 32x18 mp4 per
# video lesson, a 1 s mono mp3 per audio item) with Debian's ffmpeg, and writes each file's size
# into videoSize. Run from the repository root: sh stubs/data/make-video-media.sh
set -e
out=stubs/data/files/video
mkdir -p $out
ffmpeg -v error -y -f lavfi -i color=c=blue:s=32x18:d=1:r=5 -f lavfi -i anullsrc=r=8000:cl=mono -t 1 \
    -c:v libx264 -pix_fmt yuv420p -c:a aac -b:a 8k -movflags +faststart /tmp/lesson.mp4
ffmpeg -v error -y -f lavfi -i sine=frequency=440:sample_rate=8000:duration=1 -ac 1 -b:a 8k /tmp/lesson.mp3
python3 - "$out" <<'PY'
import json, os, shutil, sys
out = sys.argv[1]
lessons = json.load(open('stubs/data/videos.json'))
for lesson in lessons:
    name = os.path.basename(lesson['videoPath'])
    shutil.copy('/tmp/lesson.' + name.rsplit('.', 1)[1], os.path.join(out, name))
    lesson['videoSize'] = os.path.getsize(os.path.join(out, name))
json.dump(lessons, open('stubs/data/videos.json', 'w'), ensure_ascii=False, indent=1)
PY
