/*
 * Walks one run of the library from start to finish and prints each outcome. The mod's listeners,
 * attachment and sound filter provider are registered first, because the server steps that follow
 * fire them. The server half tries two travels, copies a player onto a respawn, crafts and equips;
 * the client half needs its level and sound manager in place before a named filter arrives as a
 * decoded payload and a block sound plays. Ten ticks finish that filter's fade before it is
 * printed, and draws is cleared between the ghost blocks and the widget so each count covers only
 * its own part.
 */
package net.lannetra.example;

import com.mojang.blaze3d.vertex.BufferUploader;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.lannetra.coolcatcanvas.api.client.gui.widget.SceneViewportWidget;
import net.lannetra.coolcatcanvas.api.client.sound.SoundFilter;
import net.lannetra.coolcatcanvas.api.client.sound.SoundFilters;
import net.lannetra.coolcatcanvas.api.client.viewport.SceneViewport;
import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.lannetra.coolcatcanvas.internal.client.sound.SoundFilterManager;
import net.lannetra.coolcatcanvas.internal.client.viewport.SceneViewportManager;
import net.lannetra.coolcatcanvas.internal.client.vfx.GhostRenderer;
import net.lannetra.coolcatcanvas.internal.sound.SoundFilterPayload;
import net.lannetra.coolcatcore.api.attachment.Attachment;
import net.lannetra.coolcatcore.api.event.v2.EventResult;
import net.lannetra.coolcatcore.api.event.v2.common.LivingEvents;
import net.lannetra.coolcatcore.api.event.v2.common.PlayerEvents;
import net.lannetra.coolcatcore.internal.attachment.AttachmentStoreAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.Vec3;

/**
 * Runs the library the way the game would: it does the host's part (the stand-in game, with the mixins
 * applied by the loader agent) and the part of a small mod that uses the library, and prints what came
 * out, a line each.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // The mod: a travel veto, an equipment listener, an attachment kept on death, a sound filter provider.
        PlayerEvents.TRAVEL_TO_DIMENSION.register((player, from, to) ->
                to.equals(Level.NETHER) ? EventResult.interrupt(null) : EventResult.pass());
        LivingEvents.EQUIPMENT_CHANGE.register((entity, slot, previous, current) ->
                System.out.println("equipment: " + slot + " " + previous + " -> " + current));
        // Mana is saved as an IntTag and read back with getAsInt.
        Attachment<Integer> mana = new Attachment<>("mana", IntTag::valueOf, tag -> ((IntTag) tag).getAsInt(), true, false);
        // Block sounds get gain 0.7, gainHF 0.5 and distortion 0.2; every other category is left
        // untouched. The registration is never closed, so the provider lasts for the whole run.
        SoundFilters.register(sound -> sound.source() == SoundSource.BLOCKS ? new SoundFilter(0.7f, 0.5f, 0.2f, 0f) : SoundFilter.NONE);

        // The server: a player travels, dies and respawns, crafts and takes up a sword.
        ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(overworld);
        // The veto leaves the player in the overworld; the printout shows where it stayed and its
        // portal cooldown.
        player.teleportTo(new ServerLevel(Level.NETHER), 0, 70, 0, 0, 0);
        System.out.println("travel to the nether, vetoed: still in " + player.level().dimension().location() + ", portal cooldown " + player.getPortalCooldown());
        player.teleportTo(new ServerLevel(Level.END), 100, 50, 0, 0, 0);
        System.out.println("travel to the end: " + player.level().dimension().location() + " at " + player.position());
        ((AttachmentStoreAccess) player).coolcatlib$getOrCreateAttachments().set(mana, 42);
        ServerPlayer respawned = new ServerPlayer(overworld);
        // false means the copy happens as after a death, not as a return from the End.
        respawned.restoreFrom(player, false);
        System.out.println("respawn: mana " + ((AttachmentStoreAccess) respawned).coolcatlib$getOrCreateAttachments().get(mana));
        Item stick = new Item("stick");
        // The recipe matches when the first crafting slot holds the stick, and it makes 4 torches.
        overworld.getRecipeManager().add(new Recipe<>() {
            @Override
            public boolean matches(CraftingContainer container, Level level) {
                return container.getItem(0).is(stick);
            }

            @Override
            public ItemStack assemble(CraftingContainer container, RegistryAccess registries) {
                return new ItemStack(new Item("torch"), 4);
            }
        });
        CraftingMenu menu = new CraftingMenu(respawned);
        menu.getCraftSlots().setItem(0, new ItemStack(stick));
        // The result slot is worked out only when the menu is told its slots changed.
        menu.slotsChanged();
        System.out.println("craft: " + menu.getResultSlots().getItem(0));
        respawned.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(new Item("sword")));
        // The sword is set directly on the slot, and the change is expected to surface during the
        // player's tick.
        respawned.tick();

        // The client: the server sends a named filter that fades in over 10 ticks; a block sound plays.
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel();
        minecraft.soundManager = new SoundManager();
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        // Encodes the cave filter as the server would (gain 1, gainHF 0.4, distortion 0, reverb
        // 0.6, a 10-tick fade), then decodes it on the client side.
        SoundFilterPayload.STREAM_CODEC.encode(wire, new SoundFilterPayload(new ResourceLocation("example", "cave"), false, 1f, 0.4f, 0f, 0.6f, 10));
        SoundFilterPayload payload = SoundFilterPayload.STREAM_CODEC.decode(wire);
        SoundFilterManager.set(payload.id(), new SoundFilter(payload.gain(), payload.gainHF(), payload.distortion(), payload.reverb()), payload.fadeTicks());
        // A BLOCKS sound, so it takes the provider's filter as well as the named one.
        minecraft.soundManager.play(new SimpleSoundInstance(new ResourceLocation("block.stone.break"), SoundSource.BLOCKS, 2, 64, 0, false));
        // Ten ticks match the payload's 10-tick fade, so the printed named filter is the full
        // target.
        for (int tick = 0; tick < 10; tick++) {
            minecraft.tick();
        }
        System.out.println("sound: named filter " + SoundFilterManager.named() + ", OpenAL effects " + SoundFilterManager.efx()
                + ", reverb " + SoundFilterManager.reverb());

        // A frame: two ghost blocks over the world and a scene viewport widget.
        BlockPos at = new BlockPos(2, 64, 0);
        List<GhostBlocks.Placed> ghosts = List.of(new GhostBlocks.Placed(at, new Block(RenderShape.MODEL).defaultBlockState()),
                new GhostBlocks.Placed(at.above(), new Block(RenderShape.MODEL).defaultBlockState()));
        minecraft.gameRenderer.getMainCamera().setPosition(new Vec3(0, 64, 0));
        // The two ghost blocks sit at (2, 64, 0) and just above it, drawn with tint 0x8033CCFF
        // through walls, while the camera is at (0, 64, 0).
        GhostRenderer.draw(ghosts, 0x8033CCFF, GhostBlocks.Show.THROUGH_WALLS, true);
        System.out.println("ghost blocks: " + BufferUploader.draws.size() + " draws, the last one " + BufferUploader.draws.get(BufferUploader.draws.size() - 1).vertices().size()
                + " vertices over the " + minecraft.getMainRenderTarget().width + "x" + minecraft.getMainRenderTarget().height + " screen");
        BufferUploader.draws.clear();
        // The widget is 120x80 over a 120x80 target, so each texture pixel fills one widget pixel.
        SceneViewportWidget widget = new SceneViewportWidget(10, 10, 120, 80, new SceneViewport(120, 80, ghosts)).background(0xFF101018);
        widget.render(new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()), 0, 0, 0);
        System.out.println("scene viewport: texture " + SceneViewportManager.textureId(widget.viewport()) + ", " + BufferUploader.draws.size() + " draws");

        // Closes the sound engine once the run is over.
        minecraft.soundManager.destroy();
    }
}
