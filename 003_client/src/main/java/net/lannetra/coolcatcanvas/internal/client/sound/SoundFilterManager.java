package net.lannetra.coolcatcanvas.internal.client.sound;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lannetra.coolcatcanvas.api.client.sound.SoundContext;
import net.lannetra.coolcatcanvas.api.client.sound.SoundFilter;
import net.lannetra.coolcatcanvas.api.client.sound.SoundFilterProvider;
import net.lannetra.coolcatcanvas.api.client.sound.SoundFilters;
import net.lannetra.coolcatcanvas.internal.mixin.client.SoundEngineAccessor;
import net.lannetra.coolcatcanvas.internal.mixin.client.SoundManagerAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;

/**
 * The shared sound-filter state: the providers, the named filters, and the OpenAL
 * objects they render through.
 *
 * <p>The whole path is native - OpenAL Effects Extension - so nothing is rendered in
 * software, and a missing extension degrades to unfiltered audio rather than an error.
 */
public final class SoundFilterManager {

    /**
     * Copy-on-write, so the loop in apply walks a snapshot, and a provider added or removed
     * meanwhile cannot make it throw.
     */
    private static final List<SoundFilterProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    /** Named filters, kept in the order they were set - which is the order they apply in. */
    private static final Map<ResourceLocation, Named> NAMED = new LinkedHashMap<>();
    /** The combined gameplay filter every non-menu source is routed through. */
    private static volatile SoundFilter named = SoundFilter.NONE;

    private SoundFilterManager() {
    }

    /** Registers a filter source. */
    public static SoundFilters.Registration register(SoundFilterProvider provider) {
        PROVIDERS.add(provider);
        // Closing refreshes only when the provider was really removed, so a second close does
        // nothing. Registering does not refresh on its own.
        return () -> {
            if (PROVIDERS.remove(provider)) {
                refresh();
            }
        };
    }

    /** Re-applies the current filters to every playing source. */
    public static void refresh() {
        SoundManagerAccessor manager = (SoundManagerAccessor) Minecraft.getInstance().getSoundManager();
        ((SoundEngineAccessor) manager.coolcatlib$soundEngine()).coolcatlib$channelAccess()
                .executeOnChannels(channels -> channels.forEach(channel -> ((FilterableChannel) channel).coolcatlib$refilter()));
    }

    // --- named filters --------------------------------------------------------------------

    /**
     * Sets a named filter that winds up from its current state over {@code ticks}, and keeps
     * the rest of the stack underneath, so a filter set on top of another survives its
     * removal.
     */
    public static void set(ResourceLocation id, SoundFilter filter, int ticks) {
        Named current = NAMED.get(id);
        // Starting from the current value, not the old target, lets a filter that is re-set
        // mid-wind carry on from where it is without a jump.
        SoundFilter from = current == null ? SoundFilter.NONE : current.now();
        // Putting an existing key back into a LinkedHashMap keeps its place, so a re-set filter
        // keeps its position in the stack. A negative tick count becomes 0, which makes now()
        // return the target at once.
        NAMED.put(id, new Named(from, filter, Math.max(0, ticks), false));
        update();
    }

    /** Unwinds a named filter back into the filters beneath it over {@code ticks}. */
    public static void clear(ResourceLocation id, int ticks) {
        Named current = NAMED.get(id);
        if (current == null) {
            return;
        }
        // Zero or fewer ticks drops the filter now. Otherwise it winds down to NONE and is marked
        // as clearing, so tick removes it when done. Until then isSet stays true.
        if (ticks <= 0) {
            NAMED.remove(id);
        } else {
            NAMED.put(id, new Named(current.now(), SoundFilter.NONE, ticks, true));
        }
        update();
    }

    /** Whether a named filter is set. */
    public static boolean isSet(ResourceLocation id) {
        return NAMED.containsKey(id);
    }

    /** The combined named filter. */
    public static SoundFilter named() {
        return named;
    }

    /** Whether the OpenAL effects extension is available. */
    public static boolean efx() {
        // Reflects the last context that ready() checked. It is false until apply has reached
        // OpenAL at least once.
        return supported;
    }

    /** Whether the reverb send is available. */
    public static boolean reverb() {
        return supported && reverbSupported;
    }

    /** Steps every winding filter. */
    public static void tick(Minecraft minecraft) {
        if (NAMED.isEmpty()) {
            return;
        }
        if (minecraft.level == null) {
            // Named filters don't outlive the world they were set in.
            NAMED.clear();
            update();
            return;
        }
        boolean fading = false;
        Iterator<Named> iterator = NAMED.values().iterator();
        while (iterator.hasNext()) {
            Named entry = iterator.next();
            // A finished set filter is skipped but kept, so it stays at full strength until
            // cleared.
            if (entry.age >= entry.ticks) {
                continue;
            }
            entry.age++;
            fading = true;
            // Only a clear removes its entry. A finished set stays in the stack.
            if (entry.age >= entry.ticks && entry.clearing) {
                // A finished clear drops out of the stack.
                iterator.remove();
            }
        }
        // Recombine only when some entry advanced this tick.
        if (fading) {
            update();
        }
    }

    private static void update() {
        SoundFilter combined = SoundFilter.NONE;
        for (Named entry : NAMED.values()) {
            combined = combined.then(entry.now());
        }
        // An unchanged result skips re-applying to every playing channel.
        if (combined.equals(named)) {
            return;
        }
        named = combined;
        // The sound manager can be missing early on. The combined filter is still stored, and
        // sources pick it up when they are applied.
        if (Minecraft.getInstance().getSoundManager() != null) {
            refresh();
        }
    }

    /** A named filter winding from one value toward another. */
    private static final class Named {
        private final SoundFilter from;
        private final SoundFilter to;
        private final int ticks;
        private final boolean clearing;
        private int age;

        Named(SoundFilter from, SoundFilter to, int ticks, boolean clearing) {
            this.from = from;
            this.to = to;
            this.ticks = ticks;
            this.clearing = clearing;
        }

        SoundFilter now() {
            // The blend runs from age over ticks. For example, age 5 of 20 gives 0.25. Once age
            // reaches ticks there is no division, so ticks of 0 is fine.
            return age >= ticks ? to : from.lerp(to, (float) age / ticks);
        }
    }

    // --- OpenAL ----------------------------------------------------------------------------

    /** The filter each source is routed through. */
    private static int filter;
    private static int distortionFilter;
    private static int reverbFilter;
    private static int distortionSlot;
    private static int reverbSlot;
    private static boolean reverbSupported;

    private static final float DISTORTION_EDGE = 0.3F;
    private static final float DISTORTION_EQ_CENTER = 700F;
    private static final float DISTORTION_EQ_BANDWIDTH = 2000F;
    private static final float DISTORTION_LOWPASS = 3000F;
    private static final float REVERB_DECAY = 2.8F;
    private static final float REVERB_DENSITY = 1F;
    private static final float REVERB_DIFFUSION = 0.9F;

    /**
     * The context the current objects were built against. OpenAL objects belong to a
     * context, so a new context gets them rebuilt.
     */
    private static long filterContext;
    private static boolean supported;

    /** Applies the filters to one source, and routes it through the wet effects. */
    public static void apply(int source, SoundContext sound) {
        // The menu, the splash and the options are interface: plain sounds, every time.
        boolean menu = sound.relative() && sound.source() == SoundSource.MASTER;
        // Menu sounds skip the named stack but still pass through every provider.
        SoundFilter combined = menu ? SoundFilter.NONE : named;
        for (SoundFilterProvider provider : PROVIDERS) {
            combined = combined.then(provider.filter(sound));
        }

        // Without EFX nothing is set on the source, so it plays unfiltered.
        if (!ready()) {
            return;
        }

        if (combined.isNone()) {
            // Reset everything on the source, not only ourselves: sources are pooled, and a
            // recycled one would otherwise still be feeding our slot and leaking the effect
            // into sounds that have no business in it.
            AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
            AL11.alSource3i(source, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, 0, EXTEfx.AL_FILTER_NULL);
            if (reverbSupported) {
                AL11.alSource3i(source, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, 1, EXTEfx.AL_FILTER_NULL);
            }
            return;
        }

        // The parameters are written before the filter is attached. The source takes the filter's
        // settings when it is attached, so this one shared object can be reconfigured for the next
        // source.
        EXTEfx.alFilterf(filter, EXTEfx.AL_LOWPASS_GAIN, combined.gain());
        EXTEfx.alFilterf(filter, EXTEfx.AL_LOWPASS_GAINHF, combined.gainHF());
        AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, filter);

        // Send 0 feeds the distortion slot, send 1 the reverb slot.
        send(source, 0, distortionSlot, distortionFilter, combined, combined.distortion());
        if (reverbSupported) {
            send(source, 1, reverbSlot, reverbFilter, combined, combined.reverb());
        }
    }

    private static void send(int source, int send, int slot, int sendFilter,
                             SoundFilter filter, float amount) {
        // Near-zero amounts detach the send instead of feeding a silent one.
        if (amount <= 0.001f) {
            AL11.alSource3i(source, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, send, EXTEfx.AL_FILTER_NULL);
            return;
        }
        // Only the overall gain is scaled. For example, gain 0.8 with amount 0.5 gives a send gain
        // of 0.4, while the high-frequency gain passes through unscaled.
        EXTEfx.alFilterf(sendFilter, EXTEfx.AL_LOWPASS_GAIN, filter.gain() * amount);
        EXTEfx.alFilterf(sendFilter, EXTEfx.AL_LOWPASS_GAINHF, filter.gainHF());
        // The amount scales the send level.
        AL11.alSource3i(source, EXTEfx.AL_AUXILIARY_SEND_FILTER, slot, send, sendFilter);
    }

    /**
     * Whether the currently built objects are usable, building them first whenever the
     * current context has changed.
     */
    private static boolean ready() {
        long context = ALC10.alcGetCurrentContext();
        if (context == 0L) {
            return false;
        }
        // The same context returns the cached result with no rebuild, unless its objects are gone: a
        // reopened sound engine can get the address of the context it destroyed.
        if (context == filterContext && (!supported || EXTEfx.alIsFilter(filter))) {
            return supported;
        }
        // The context is recorded before any check, so a device without EFX, or a failed build, is
        // not retried until the context changes.
        filterContext = context;
        long device = ALC10.alcGetContextsDevice(context);
        supported = ALC10.alcIsExtensionPresent(device, "ALC_EXT_EFX");
        if (!supported) {
            return false;
        }
        filter = lowPass();
        distortionFilter = lowPass();
        reverbFilter = lowPass();

        int distortion = EXTEfx.alGenEffects();
        EXTEfx.alEffecti(distortion, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_DISTORTION);
        EXTEfx.alEffectf(distortion, EXTEfx.AL_DISTORTION_EDGE, DISTORTION_EDGE);
        EXTEfx.alEffectf(distortion, EXTEfx.AL_DISTORTION_EQCENTER, DISTORTION_EQ_CENTER);
        EXTEfx.alEffectf(distortion, EXTEfx.AL_DISTORTION_EQBANDWIDTH, DISTORTION_EQ_BANDWIDTH);
        EXTEfx.alEffectf(distortion, EXTEfx.AL_DISTORTION_LOWPASS_CUTOFF, DISTORTION_LOWPASS);
        distortionSlot = EXTEfx.alGenAuxiliaryEffectSlots();
        EXTEfx.alAuxiliaryEffectSloti(distortionSlot, EXTEfx.AL_EFFECTSLOT_EFFECT, distortion);

        // Reverb needs two sends, which not every device offers. On one that does not, the
        // wet signal simply is not drawn - the dry path is untouched.
        reverbSupported = ALC10.alcGetInteger(device, EXTEfx.ALC_MAX_AUXILIARY_SENDS) >= 2;
        if (reverbSupported) {
            int reverb = EXTEfx.alGenEffects();
            EXTEfx.alEffecti(reverb, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_REVERB);
            EXTEfx.alEffectf(reverb, EXTEfx.AL_REVERB_DECAY_TIME, REVERB_DECAY);
            EXTEfx.alEffectf(reverb, EXTEfx.AL_REVERB_DENSITY, REVERB_DENSITY);
            EXTEfx.alEffectf(reverb, EXTEfx.AL_REVERB_DIFFUSION, REVERB_DIFFUSION);
            reverbSlot = EXTEfx.alGenAuxiliaryEffectSlots();
            EXTEfx.alAuxiliaryEffectSloti(reverbSlot, EXTEfx.AL_EFFECTSLOT_EFFECT, reverb);
        }

        // Any OpenAL error at this point marks the whole path unsupported for this context.
        supported = AL10.alGetError() == AL10.AL_NO_ERROR;
        return supported;
    }

    private static int lowPass() {
        int made = EXTEfx.alGenFilters();
        EXTEfx.alFilteri(made, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
        return made;
    }
}
