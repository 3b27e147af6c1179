# Writes the placeholder meshes gfx/animals/Meshes/animal_ambient.mesh and animal_walk.mesh (and gfx/npcs/meshes/npc_*) in the raw
# (uncompressed) format MeshAnimation reads: one part, two frames of one quad (two triangles) each.
# Run: python3 src/main/data/make_meshes.py (the .mesh files are committed).
import os, struct
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets', 'gfx', 'animals', 'Meshes')
NPC = os.path.join(OUT, '..', '..', 'npcs', 'meshes')

def mesh(frames, fps):
    # frames: list of quads, each 4 (x, y) corners in 0..1 of the box (y down); u,v follow the corners
    box = (-24.0, 0.0, 48.0, 48.0)   # offsetX, offsetY, width, height: x in -24..24, y from 0 to 48
    verts = []
    for quad in frames:
        for (x, y), (u, v) in zip(quad, [(0, 0), (1, 0), (1, 1), (0, 1)]):
            verts.append((round(x * 65535), round(y * 65535), u * 65535, v * 65535))
    head = struct.pack('<HHHH4fH', 0, 1, 0, fps, *box, len(verts))
    table = b''.join(struct.pack('<4H', *v) for v in verts)
    idx = []
    for f in range(len(frames)):
        b = 4 * f
        idx += [b, b + 1, b + 2, b, b + 2, b + 3]
    part = struct.pack('<4H', len(frames), 6, 0, 0) + struct.pack('<%dH' % len(idx), *idx)
    return head + table + part

square = [(0.1, 0.2), (0.9, 0.2), (0.9, 1.0), (0.1, 1.0)]
squat = [(0.05, 0.3), (0.95, 0.3), (0.95, 1.0), (0.05, 1.0)]
lean = [(0.2, 0.2), (1.0, 0.2), (0.9, 1.0), (0.1, 1.0)]
os.makedirs(OUT, exist_ok=True)
for name, frames, fps in (('animal_ambient.mesh', [square, squat], 2), ('animal_walk.mesh', [square, lean], 4)):
    data = mesh(frames, fps)
    assert len(data) == 26 + 8 * 8 + 8 + 2 * 12
    open(os.path.join(OUT, name), 'wb').write(data)
    # the visitor avatars (gfx/npcs) walk with the same placeholder meshes
    open(os.path.join(NPC, name.replace('animal', 'npc')), 'wb').write(data)
print('ok')
