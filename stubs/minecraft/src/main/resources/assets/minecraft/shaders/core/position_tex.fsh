// Stands in for Minecraft's shaders/core/position_tex.fsh: the texture tinted by ColorModulator.
#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord0) * ColorModulator;
}
