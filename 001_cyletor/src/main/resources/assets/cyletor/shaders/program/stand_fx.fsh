#version 150

// Placeholder: passes the scene through unchanged; the effects' look is not written yet.

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord);
}
