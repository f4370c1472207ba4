#version 150

// Passes a scene viewport's premultiplied texel through, tinted in premultiplied form, never multiplied by its own alpha.

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0);
    fragColor = vec4(color.rgb * ColorModulator.rgb * ColorModulator.a, color.a * ColorModulator.a);
}
