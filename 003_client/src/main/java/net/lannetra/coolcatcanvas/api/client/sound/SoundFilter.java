package net.lannetra.coolcatcanvas.api.client.sound;

/**
 * How a sound is filtered: a low-pass on the dry signal and two wet sends.
 *
 * @param gain       overall gain of the dry signal, 1 leaves it as it is
 * @param gainHF     gain of the high frequencies, 1 leaves them as they are
 * @param distortion level of the distortion send, 0 for none
 * @param reverb     level of the reverb send, 0 for none
 */
public record SoundFilter(float gain, float gainHF, float distortion, float reverb) {
    /** Leaves a sound untouched: gain 1, gainHF 1, distortion 0 and reverb 0. */
    public static final SoundFilter NONE = new SoundFilter(1f, 1f, 0f, 0f);

    /**
     * Both filters at once: the gains multiply, and each send takes the stronger of the two levels.
     * {@link #NONE} on either side leaves the other as it is.
     */
    public SoundFilter then(SoundFilter next) {
        return new SoundFilter(this.gain * next.gain, this.gainHF * next.gainHF,
                Math.max(this.distortion, next.distortion), Math.max(this.reverb, next.reverb));
    }

    /** Each value moved linearly toward {@code to}'s: {@code progress} 0 is this filter, 1 is {@code to}. */
    public SoundFilter lerp(SoundFilter to, float progress) {
        return new SoundFilter(this.gain + (to.gain - this.gain) * progress,
                this.gainHF + (to.gainHF - this.gainHF) * progress,
                this.distortion + (to.distortion - this.distortion) * progress,
                this.reverb + (to.reverb - this.reverb) * progress);
    }

    public boolean isNone() {
        return this.equals(NONE);
    }
}
