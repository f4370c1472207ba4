// Stands in for Minecraft's shaders/program/sobel.vsh: a full-screen pass in pixel space.
#version 150

in vec4 Position;

uniform mat4 ProjMat;
uniform vec2 OutSize;

out vec2 texCoord;
out vec2 oneTexel;

void main() {
    gl_Position = ProjMat * vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy / OutSize;
    oneTexel = 1.0 / OutSize;
}
