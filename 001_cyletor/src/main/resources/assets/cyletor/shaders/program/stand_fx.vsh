#version 150

// Placeholder: draws the pass's full-screen quad; the effects' look is not written yet.

in vec4 Position;

uniform mat4 ProjMat;
uniform vec2 OutSize;

out vec2 texCoord;

void main() {
    gl_Position = ProjMat * vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy / OutSize;
}
