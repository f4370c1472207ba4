#version 150

// Composites the ghost target over the scene. GHOST_MODE is GhostBlocks.Show's ordinal:
// 0 keeps every pixel, 1 and 3 only those in front of the world, 2 only those behind it.
// GHOST_ALPHA 1 keeps the alpha drawn into the ghosts; 0 makes every drawn pixel opaque first.

uniform sampler2D GhostSampler;
uniform sampler2D GhostDepthSampler;
uniform sampler2D DepthSampler;
uniform vec4 ColorModulator;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 ghost = texture(GhostSampler, texCoord);
    float ghostDepth = texture(GhostDepthSampler, texCoord).r;
    float worldDepth = texture(DepthSampler, texCoord).r;
#if GHOST_MODE == 1 || GHOST_MODE == 3
    if (ghostDepth > worldDepth) discard;
#elif GHOST_MODE == 2
    if (ghostDepth <= worldDepth) discard;
#endif
#if GHOST_ALPHA == 0
    ghost.a = ghost.a > 0.0 ? 1.0 : 0.0;
#endif
    fragColor = ghost * ColorModulator;
}
