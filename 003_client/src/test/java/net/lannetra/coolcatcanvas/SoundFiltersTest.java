/*
 * Exercises sound filters end to end. A named filter is set on SoundFilterManager, providers are
 * registered through SoundFilters, a sound is played, and the gains the manager wrote into its
 * OpenAL filter objects are read back. One SoundManager and client level are shared by all tests.
 * After each test, every sound is stopped and CAVE is cleared without a fade, so state does not
 * leak between tests.
 */
package net.lannetra.coolcatcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.lannetra.coolcatcanvas.api.client.sound.SoundFilter;
import net.lannetra.coolcatcanvas.api.client.sound.SoundFilters;
import net.lannetra.coolcatcanvas.internal.client.sound.SoundFilterManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.EXTEfx;

/** Sound filters on real OpenAL Soft (its "No Output" device), through the sound engine's mixins. */
class SoundFiltersTest {
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    private static final ResourceLocation CAVE = new ResourceLocation("test", "cave");
    /**
     * MUFFLE lowers gain and high frequencies and adds reverb; CRUNCH lowers gain a little and
     * adds distortion.
     */
    private static final SoundFilter MUFFLE = new SoundFilter(0.5f, 0.2f, 0f, 0.6f);
    private static final SoundFilter CRUNCH = new SoundFilter(0.8f, 1f, 0.5f, 0f);
    private static SoundManager sounds;

    @BeforeAll
    static void openTheSoundEngine() {
        MINECRAFT.soundManager = sounds = new SoundManager();
        // A level is needed because the named filters are dropped while the client has none, as
        // the last test shows.
        MINECRAFT.level = new ClientLevel();
    }

    @AfterAll
    static void closeTheSoundEngine() {
        sounds.destroy();
        MINECRAFT.soundManager = null;
    }

    @AfterEach
    void stopEverything() {
        sounds.stop();
        // A zero-tick clear removes CAVE at once.
        SoundFilterManager.clear(CAVE, 0);
    }

    /**
     * Plays the sound and reads back from OpenAL what its source was set to: the direct low-pass's
     * gain and gainHF, then the distortion and reverb sends' gains.
     */
    private static float[] heard(SimpleSoundInstance sound) {
        // The values are read right after playing, so they show how the manager's shared filters
        // were set for this sound.
        sounds.play(sound);
        return new float[]{gain("filter", EXTEfx.AL_LOWPASS_GAIN), gain("filter", EXTEfx.AL_LOWPASS_GAINHF),
                gain("distortionFilter", EXTEfx.AL_LOWPASS_GAIN), gain("reverbFilter", EXTEfx.AL_LOWPASS_GAIN)};
    }

    /** OpenAL Soft does not hand out a source's filters, so the manager's filter objects are looked up. */
    private static float gain(String filter, int parameter) {
        try {
            // Reads the manager's static int field holding the OpenAL filter name, then asks
            // OpenAL for that filter's parameter.
            var field = SoundFilterManager.class.getDeclaredField(filter);
            field.setAccessible(true);
            return EXTEfx.alGetFilterf(field.getInt(null), parameter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static SimpleSoundInstance block() {
        // A BLOCKS sound; unlike the UI sound in the menu test, it takes the named filters.
        return new SimpleSoundInstance(new ResourceLocation("block.stone.break"), SoundSource.BLOCKS, 1, 2, 3, false);
    }

    @Test
    void aPlayingSoundGetsTheProviderAndNamedFiltersTogether() {
        SoundFilterManager.set(CAVE, MUFFLE, 0);
        try (SoundFilters.Registration ignored = SoundFilters.register(sound -> CRUNCH)) {
            // MUFFLE then CRUNCH gives gain 0.5 × 0.8 = 0.4 and gainHF 0.2 × 1 = 0.2. The send
            // levels take the maxima 0.5 and 0.6, and each send's gain is that level times the dry
            // gain: 0.5 × 0.4 = 0.2 and 0.6 × 0.4 = 0.24.
            assertArrayEquals(new float[]{0.4f, 0.2f, 0.2f, 0.24f}, heard(block()), 1e-6f);
            assertTrue(SoundFilterManager.efx());
            assertTrue(SoundFilterManager.reverb());
        }
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each client tick reaches SoundFilterManager.tick through MinecraftMixin.
            MINECRAFT.tick();
        }
    }

    @Test
    void aNamedFilterFadesInOverItsTicksAndAFadingClearLeavesTheStackAtItsEnd() {
        SoundFilterManager.set(CAVE, MUFFLE, 4);
        tick(2);
        // Halfway through a 4-tick fade from NONE: gain 1 + (0.5 − 1) × 0.5 = 0.75, gainHF 1 +
        // (0.2 − 1) × 0.5 = 0.6, and reverb 0.6 × 0.5 = 0.3.
        assertEquals(new SoundFilter(0.75f, 0.6f, 0f, 0.3f), SoundFilterManager.named());
        tick(2);
        assertEquals(MUFFLE, SoundFilterManager.named());
        assertArrayEquals(new float[]{0.5f, 0.2f}, Arrays.copyOf(heard(block()), 2), 1e-6f);

        // A 2-tick clear keeps CAVE set after one tick and removes it after the second, leaving
        // the named stack empty.
        SoundFilterManager.clear(CAVE, 2);
        tick(1);
        assertTrue(SoundFilterManager.isSet(CAVE));
        tick(1);
        assertFalse(SoundFilterManager.isSet(CAVE));
        assertTrue(SoundFilterManager.named().isNone());
    }

    @Test
    void aMenuSoundSkipsTheNamedFiltersButNotTheProviders() {
        SoundFilterManager.set(CAVE, MUFFLE, 0);
        try (SoundFilters.Registration ignored = SoundFilters.register(sound -> CRUNCH)) {
            // The UI sound skips MUFFLE and gets only CRUNCH: gain 0.8, gainHF 1, and a distortion
            // send of 0.5 × 0.8 = 0.4.
            assertArrayEquals(new float[]{0.8f, 1f, 0.4f}, Arrays.copyOf(heard(SimpleSoundInstance.forUI(CAVE)), 3), 1e-6f);
        }
    }

    @Test
    void closingARegistrationRefiltersThePlayingSounds() {
        SoundFilterManager.set(CAVE, MUFFLE, 0);
        SoundFilters.Registration registration = SoundFilters.register(sound -> CRUNCH);
        assertEquals(0.4f, heard(block())[0], 1e-6f);
        registration.close();
        // No new sound is played after the close, so the gain falling to MUFFLE's 0.5 shows that
        // the playing channel was filtered again.
        assertEquals(0.5f, gain("filter", EXTEfx.AL_LOWPASS_GAIN), 1e-6f);
    }

    @Test
    void aReopenedSoundEngineIsFilteredAgain() {
        SoundFilterManager.set(CAVE, MUFFLE, 0);
        heard(block());
        sounds.destroy();
        MINECRAFT.soundManager = sounds = new SoundManager();
        // A freshly created sound engine still applies the named filter to the next sound.
        assertEquals(0.5f, heard(block())[0], 1e-6f);
    }

    @Test
    void leavingTheWorldDropsTheNamedFilters() {
        SoundFilterManager.set(CAVE, MUFFLE, 0);
        MINECRAFT.level = null;
        // One tick with no level drops the named filters, and they stay gone after a level comes
        // back.
        tick(1);
        MINECRAFT.level = new ClientLevel();
        assertFalse(SoundFilterManager.isSet(CAVE));
        assertTrue(SoundFilterManager.named().isNone());
    }
}
