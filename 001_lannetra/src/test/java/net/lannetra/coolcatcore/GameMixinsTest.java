/*
 * Exercises the library's mixins through game behaviour: vetoed dimension travel, attachments
 * copied on respawn, replaced craft results, equipment-change events and the canvas GL cache
 * accessors. Listeners registered on the static events stay registered for the rest of the run.
 * Each listener therefore acts only on inputs it recognises, such as the overworld as destination
 * or a gem in slot 1.
 */
package net.lannetra.coolcatcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.lannetra.coolcatcanvas.internal.mixin.client.EffectInstanceAccessor;
import net.lannetra.coolcatcanvas.internal.mixin.client.ShaderInstanceAccessor;
import net.lannetra.coolcatcore.api.attachment.Attachment;
import net.lannetra.coolcatcore.api.event.v2.EventResult;
import net.lannetra.coolcatcore.api.event.v2.common.LivingEvents;
import net.lannetra.coolcatcore.api.event.v2.common.PlayerEvents;
import net.lannetra.coolcatcore.api.event.v2.common.RecipeEvents;
import net.lannetra.coolcatcore.internal.attachment.AttachmentStore;
import net.lannetra.coolcatcore.internal.attachment.AttachmentStoreAccess;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** What the game does that reaches the library through its mixins, applied by the loader agent. */
class GameMixinsTest {
    /**
     * Items are built by name, and that name shows in an ItemStack's text, as in "1 stick".
     */
    private static final Item STICK = new Item("stick");
    private static final Item DIAMOND = new Item("diamond");
    private static final Item GEM = new Item("gem");

    @Test
    void aVetoedTripLeavesThePlayerWhereItWasOnCooldown() {
        ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
        ServerLevel nether = new ServerLevel(Level.NETHER);
        ServerPlayer player = new ServerPlayer(overworld);
        // This first trip goes through because no listener has been registered yet.
        player.teleportTo(nether, 1, 2, 3, 0, 0);
        assertSame(nether, player.level());

        // Vetoes only trips into the overworld. The narrow condition matters because the listener
        // stays registered for the later tests.
        PlayerEvents.TRAVEL_TO_DIMENSION.register((traveller, from, to) ->
                to.equals(Level.OVERWORLD) ? EventResult.interrupt(null) : EventResult.pass());
        // A move within the nether is not vetoed and updates the position.
        player.teleportTo(nether, 4, 5, 6, 0, 0);
        assertEquals(new Vec3(4, 5, 6), player.position());
        // Vetoed: the player keeps the nether level and the (4, 5, 6) position and is put on
        // portal cooldown.
        player.teleportTo(overworld, 7, 8, 9, 0, 0);
        assertSame(nether, player.level());
        assertEquals(new Vec3(4, 5, 6), player.position());
        assertTrue(player.isOnPortalCooldown());
        // A trip to the End passes, which shows the listener blocks only the overworld.
        player.teleportTo(new ServerLevel(Level.END), 0, 0, 0, 0, 0);
        assertEquals(Level.END, player.level().dimension());
    }

    @Test
    void aRespawnCopiesAttachmentsAsNewValues() {
        // StringBuilder is mutable, so assertNotSame below shows the copy was rebuilt through NBT
        // rather than shared.
        Attachment<StringBuilder> kept = new Attachment<>("kept", text -> StringTag.valueOf(text.toString()),
                tag -> new StringBuilder(((StringTag) tag).getAsString()), true, false);
        // Uses the same codec as kept, but with copyOnDeath false.
        Attachment<StringBuilder> lost = new Attachment<>("lost", kept.writer(), kept.reader(), false, false);
        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        ServerPlayer old = new ServerPlayer(level);
        AttachmentStore store = ((AttachmentStoreAccess) old).coolcatlib$getOrCreateAttachments();
        store.set(kept, new StringBuilder("a"));
        store.set(lost, new StringBuilder("b"));

        ServerPlayer died = new ServerPlayer(level);
        // With false, only the copyOnDeath attachments carry over, so kept is present and lost is
        // null.
        died.restoreFrom(old, false);
        AttachmentStore after = ((AttachmentStoreAccess) died).coolcatlib$getAttachments();
        assertEquals("a", after.get(kept).toString());
        assertNotSame(store.get(kept), after.get(kept));
        assertNull(after.get(lost));

        ServerPlayer returned = new ServerPlayer(level);
        // With true, every attachment is copied, including the one with copyOnDeath false.
        returned.restoreFrom(old, true);
        assertEquals("b", ((AttachmentStoreAccess) returned).coolcatlib$getAttachments().get(lost).toString());

        ServerPlayer fresh = new ServerPlayer(level);
        // Restoring from a player that never had a store leaves that source without one; reading
        // it does not create a store.
        new ServerPlayer(level).restoreFrom(fresh, true);
        assertNull(((AttachmentStoreAccess) fresh).coolcatlib$getAttachments());
    }

    /**
     * Registers a recipe that turns a stick in slot 0 into a diamond, puts extra in slot 1, and
     * reads the result slot after slotsChanged recomputes it.
     */
    private static ItemStack craft(Level level, ItemStack extra) {
        level.getRecipeManager().add(new Recipe<>() {
            @Override
            public boolean matches(CraftingContainer container, Level at) {
                return container.getItem(0).is(STICK);
            }

            @Override
            public ItemStack assemble(CraftingContainer container, RegistryAccess registries) {
                return new ItemStack(DIAMOND);
            }
        });
        CraftingMenu menu = new CraftingMenu(new Player(level));
        menu.getCraftSlots().setItem(0, new ItemStack(STICK));
        menu.getCraftSlots().setItem(1, extra);
        menu.slotsChanged();
        return menu.getResultSlots().getItem(0);
    }

    @Test
    void aCraftResultListenerReplacesTheResultOnTheServerOnly() {
        // Replaces the result with two gems only when slot 1 holds a gem; otherwise it passes, so
        // the diamond stands.
        RecipeEvents.CRAFT_RESULT.register((player, recipe, container, result) ->
                container.getItem(1).is(GEM) ? EventResult.interrupt(new ItemStack(GEM, 2)) : EventResult.pass());
        assertTrue(ItemStack.matches(new ItemStack(GEM, 2), craft(new ServerLevel(Level.OVERWORLD), new ItemStack(GEM))));
        assertTrue(craft(new ServerLevel(Level.OVERWORLD), ItemStack.EMPTY).is(DIAMOND));
        // The Level built with true is a client level, so the listener is not asked and the
        // diamond stays.
        assertTrue(craft(new Level(Level.OVERWORLD, true), new ItemStack(GEM)).is(DIAMOND));
    }

    @Test
    void eachChangedHandOrArmourSlotFiresOnceOnTheServer() {
        List<String> changes = new ArrayList<>();
        LivingEvents.EQUIPMENT_CHANGE.register((entity, slot, previous, current) -> changes.add(slot + " " + previous + " -> " + current));
        LivingEntity living = new LivingEntity(new ServerLevel(Level.OVERWORLD));
        living.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(STICK));
        living.setItemSlot(EquipmentSlot.HEAD, new ItemStack(GEM));
        // Both slots changed before this tick, so it fires once for each: MAINHAND first, then
        // HEAD, each from EMPTY.
        living.tick();
        assertEquals(List.of("MAINHAND " + ItemStack.EMPTY + " -> 1 stick", "HEAD " + ItemStack.EMPTY + " -> 1 gem"), changes);
        // Nothing changed since the last check, so no further event fires.
        living.tick();
        assertEquals(2, changes.size());

        LivingEntity client = new LivingEntity(new Level(ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("client")), true));
        client.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(STICK));
        // The entity sits in a client level, so no event fires there.
        client.tick();
        assertEquals(2, changes.size());
    }

    @Test
    void theGlCacheAccessorsWriteVanillasStaticFields() throws ReflectiveOperationException {
        // The accessors write vanilla's private static GL cache fields; reflection reads them back
        // to prove the real fields changed.
        EffectInstanceAccessor.coolcatcanvas$setLastProgramId(7);
        ShaderInstanceAccessor.coolcatcanvas$setLastProgramId(9);
        assertEquals(7, field(EffectInstance.class, "lastProgramId"));
        assertEquals(9, field(ShaderInstance.class, "lastProgramId"));
        EffectInstanceAccessor.coolcatcanvas$setLastAppliedEffect(null);
        ShaderInstanceAccessor.coolcatcanvas$setLastAppliedShader(null);
        assertNull(field(EffectInstance.class, "lastAppliedEffect"));
        assertNull(field(ShaderInstance.class, "lastAppliedShader"));
    }

    /**
     * Reads a private static field; get(null) works because the field is static.
     */
    private static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        var field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
