#!/usr/bin/env python3
# Makes the practice helper's placeholder media: files/practice/50001.mp4, the analysis video of
# question 50001 in practice.json (a bare 'ftyp' box; no real frames are needed under Robolectric).
import os
import struct

here = os.path.dirname(os.path.abspath(__file__))
os.makedirs(os.path.join(here, 'files', 'practice'), exist_ok=True)
box = b'ftypisom' + b'\0\0\2\0' + b'isomiso2mp41'
with open(os.path.join(here, 'files', 'practice', '50001.mp4'), 'wb') as f:
    f.write(struct.pack('>I', 8 + len(box)) + box)
