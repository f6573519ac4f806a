// Host stand-in (Minecraft 1.20.1): the host's own blit program; the stand-in compiles no shader.
