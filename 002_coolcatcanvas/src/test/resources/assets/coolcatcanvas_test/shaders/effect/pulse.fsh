#version 150

// A ghost effect for the tests: tints the ghosts by the first parameter vector.

uniform sampler2D GhostSampler;
uniform sampler2D EffectSampler;
uniform mat4 GhostInverseViewProjection;
uniform vec4 GhostCamera;
uniform vec4 GhostParams0;
uniform vec4 GhostParams1;
uniform vec4 GhostParams2;
uniform vec4 GhostParams3;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(GhostSampler, texCoord) * texture(EffectSampler, texCoord) * GhostParams0;
}
