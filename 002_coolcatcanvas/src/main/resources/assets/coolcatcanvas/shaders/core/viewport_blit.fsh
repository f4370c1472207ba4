#version 150

// Draws a scene viewport's texture, tinted, with premultiplied alpha (blended ONE, ONE_MINUS_SRC_ALPHA).

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * ColorModulator;
    fragColor = vec4(color.rgb * color.a, color.a);
}
