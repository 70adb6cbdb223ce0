/*
 * Runs client-side boss-fight cinematics. Each client tick reads the world: marker armor stands, a
 * dying ender dragon, and the first boss found with its cutscene counters. It then moves and aims
 * the local player as a camera and records progress in static fields. The HUD handler reads those
 * same fields every frame to draw letterbox bars and narration whose lines are picked by tick
 * count. The three registration methods attach the boss renderer, particle providers and a player
 * render layer. Screen shake is queued during the tick and applied last, after every other
 * rotation write.
 */
package com.example.client;

import com.example.ExampleMod;
import com.example.client.particle.AttackParticle;
import com.example.client.particle.CosmicShardParticle;
import com.example.client.particle.DragonFireParticle;
import com.example.client.particle.ManaSparkParticle;
import com.example.client.particle.SoulFrostParticle;
import com.example.client.particle.SpellCircleParticle;
import com.example.client.particle.VoidRuneParticle;
import com.example.entity.OmegaBossEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "modid", value = Dist.CLIENT)
public class ExampleModClient {
    /**
     * True while the boss's intro cutscene drives the camera. It is set on the first tick the boss
     * reports the cutscene and cleared on the first tick it does not, at which point the player is
     * moved back to its saved position.
     */
    private static boolean inCutscene = false;
    /**
     * Death-cutscene flag and the boss's death tick, copied every tick. The HUD uses the tick to
     * choose which stanza to show.
     */
    private static boolean inDeathCutscene = false;
    private static int deathCutsceneTickClient = 0;
    
    /**
     * Prologue state: the flag follows the presence of a marker armor stand, the counter counts
     * ticks since it appeared, and the base yaw is the player's heading on entry, which the look
     * oscillation swings around.
     */
    private static boolean inPrologueCutscene = false;
    private static int prologueTickClient = 0;
    private static float prologueBaseYaw = 0.0f;
    
    /**
     * Ender dragon defeat state. The tick is copied from the dragon's own death timer each tick
     * rather than counted here.
     */
    private static boolean inDragonDefeatCutscene = false;
    private static int dragonDefeatTickClient = 0;
    /**
     * Where the player stood when the intro cutscene began; phase 3 and the exit path teleport
     * back here, and the exit path then nulls it.
     */
    private static Vec3 initialPlayerPos = null;
    /**
     * Same role for the death cutscene, also used as the anchor of its orbit so the pan starts on
     * the side the player was standing.
     */
    private static Vec3 deathInitialPlayerPos = null;
    /**
     * Last orbit point of intro phase 1, the start of the phase 2 flight; nulled on cutscene entry
     * so a stale point from an earlier fight is not reused.
     */
    private static Vec3 orbitExitPos = null;
    /**
     * Pending shake: ticks left and strength, written by the dragon and stomp checks and consumed
     * by the jitter step at the end of the tick.
     */
    private static int shakeTicks = 0;
    private static float shakeIntensity = 0.0f;
    /**
     * Last walk step index of the boss that triggered a stomp; starting at -1 lets the first
     * computed step (0 or more) always differ.
     */
    private static int lastStep = -1;
    /**
     * Guards the one-time sound listener registration; never reset, so the listener is added once
     * per client run.
     */
    private static boolean soundListenerRegistered = false;

    /**
     * The top bar covers rows 0 to barHeight and its accent line is its last row; the bottom bar
     * covers the last barHeight rows and its accent line is its first row. For barHeight 26 and
     * screenH 240, the top accent is row 25 and the bottom bar spans 214 to 240 with the accent at
     * 214.
     */
    private static void renderCinemaLetterbox(GuiGraphics guiGraphics, int screenW, int screenH, int barHeight, int accentColor) {
        guiGraphics.fill(0, 0, screenW, barHeight, 0xE605020A); // Deep midnight top
        guiGraphics.fill(0, barHeight - 1, screenW, barHeight, accentColor); // Glowing border
        guiGraphics.fill(0, screenH - barHeight, screenW, screenH, 0xE605020A); // Deep midnight bottom
        guiGraphics.fill(0, screenH - barHeight, screenW, screenH - barHeight + 1, accentColor);
    }

    /**
     * Sizes a backing panel to the widest of the four strings plus 14 pixels each side, then
     * centres every string on its own width using integer division. Rows sit at baseY offsets 0,
     * 10, 23, 34 and 44. With screenH 240, baseY is 164 and the panel spans 158 to 214, which ends
     * 2 pixels above a 24-pixel bottom letterbox bar.
     */
    private static void renderNarrativeBox(GuiGraphics guiGraphics, Minecraft client, int screenW, int screenH, Component header, Component line1, Component line2) {
        Component border = Component.literal("§5§m━━━━━━━━━━━━━━━━━━━━§r §b✦ §9§m━━━━━━━━━━━━━━━━━━━━");
        int titleW = client.font.width(header);
        int l1W = client.font.width(line1);
        int l2W = client.font.width(line2);
        int bW = client.font.width(border);
        int maxTextW = Math.max(Math.max(titleW, l1W), Math.max(l2W, bW));

        int baseY = screenH - 76;
        guiGraphics.fill((screenW - maxTextW - 28) / 2, baseY - 6, (screenW + maxTextW + 28) / 2, baseY + 50, 0xB8060312);
        guiGraphics.drawString(client.font, border, (screenW - bW) / 2, baseY, 0x00E5FF, true);
        guiGraphics.drawString(client.font, header, (screenW - titleW) / 2, baseY + 10, 0xFFFFFF, true);
        guiGraphics.drawString(client.font, line1, (screenW - l1W) / 2, baseY + 23, 0xFFFFFF, true);
        guiGraphics.drawString(client.font, line2, (screenW - l2W) / 2, baseY + 34, 0xFFFFFF, true);
        guiGraphics.drawString(client.font, border, (screenW - bW) / 2, baseY + 44, 0x00E5FF, true);
    }

    /**
     * Binds the boss entity type to its renderer constructor.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ExampleMod.OMEGA_BOSS.get(), OmegaBossRenderer::new);
    }

    /**
     * Registers a provider for each particle type from its sprite set; the first six use dedicated
     * factory classes.
     */
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ExampleMod.VOID_RUNE.get(), VoidRuneParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.DRAGON_FIRE.get(), DragonFireParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.MANA_SPARK.get(), ManaSparkParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.COSMIC_SHARD.get(), CosmicShardParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.SPELL_CIRCLE.get(), SpellCircleParticle.Factory::new);
        event.registerSpriteSet(ExampleMod.SOUL_FROST.get(), SoulFrostParticle.Factory::new);
        
        // Dynamic ability particles
        event.registerSpriteSet(ExampleMod.SPAWN_AURA.get(), sp -> new AttackParticle.GenericFactory(sp, 2.2f, 40, 0.02f, true, true, 0xF000F0));
        // All fourteen ability particles share one generic factory, differing only in their
        // numeric and flag arguments; the final colour argument is identical for every entry.
        event.registerSpriteSet(ExampleMod.VOID_RIFT.get(), sp -> new AttackParticle.GenericFactory(sp, 1.6f, 25, 0.0f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.MANA_SURGE.get(), sp -> new AttackParticle.GenericFactory(sp, 1.3f, 25, 0.03f, true, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.METEOR_SIGIL.get(), sp -> new AttackParticle.GenericFactory(sp, 3.2f, 45, 0.01f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.COSMIC_EMBER.get(), sp -> new AttackParticle.GenericFactory(sp, 1.5f, 25, 0.04f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.ASTRAL_BLAST.get(), sp -> new AttackParticle.GenericFactory(sp, 2.2f, 20, 0.06f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.GLACIAL_FROST.get(), sp -> new AttackParticle.GenericFactory(sp, 2.0f, 30, 0.02f, true, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.ICE_SHARD.get(), sp -> new AttackParticle.GenericFactory(sp, 1.5f, 25, 0.1f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.ARCANE_LENS.get(), sp -> new AttackParticle.GenericFactory(sp, 2.8f, 25, 0.03f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.CHAOS_BEAM.get(), sp -> new AttackParticle.GenericFactory(sp, 1.6f, 15, 0.0f, false, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.RIFT_SHADOW.get(), sp -> new AttackParticle.GenericFactory(sp, 1.6f, 35, 0.01f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.WARP_FLASH.get(), sp -> new AttackParticle.GenericFactory(sp, 2.2f, 15, 0.06f, true, false, 0xF000F0));
        event.registerSpriteSet(ExampleMod.VORTEX_SWIRL.get(), sp -> new AttackParticle.GenericFactory(sp, 1.5f, 30, 0.08f, false, true, 0xF000F0));
        event.registerSpriteSet(ExampleMod.BLADE_GLINT.get(), sp -> new AttackParticle.GenericFactory(sp, 1.1f, 20, 0.04f, true, true, 0xF000F0));
    }

    /**
     * Adds the grimoire layer to the renderer of every player skin model; a skin whose renderer is
     * not a PlayerRenderer is skipped.
     */
    public static void registerPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends Player> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new GrimoireFeatureRenderer(playerRenderer));
            }
        }
    }

    /**
     * Draws every frame from the static state the tick handler last wrote; nothing is drawn until
     * a level and player exist. Several overlays can draw in the same frame when several flags are
     * true, with later blocks painted over earlier ones.
     */
    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        GuiGraphics guiGraphics = event.getGuiGraphics();
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        int screenW = guiGraphics.guiWidth();
        int screenH = guiGraphics.guiHeight();

        // The intro overlay is placed at y 28 to 63, directly under the 26-pixel top bar drawn
        // just before it.
        if (inCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 26, 0xAA00E5FF);

            // Intro title overlay
            Component borderTop = Component.literal("§9§m━━━━━━━━━━━━━━━━━§r §b◆ §5§m━━━━━━━━━━━━━━━━━");
            Component title = Component.literal("§b§l✦   §d§lD  R  A  G  O  N  S  '   S  O  U  L   §b§l✦");
            Component subtitle = Component.literal("§3§o—  THE CORRUPTED RIFTWALKER  —");
            Component borderBot = Component.literal("§5§m━━━━━━━━━━━━━━━━━§r §b◆ §9§m━━━━━━━━━━━━━━━━━");

            int topW = client.font.width(borderTop);
            int titleW = client.font.width(title);
            int subW = client.font.width(subtitle);
            int botW = client.font.width(borderBot);

            guiGraphics.drawString(client.font, borderTop, (screenW - topW)/2, 28, 0x00E5FF, true);
            guiGraphics.drawString(client.font, title, (screenW - titleW)/2, 39, 0xFFFFFF, true);
            guiGraphics.drawString(client.font, subtitle, (screenW - subW)/2, 52, 0xAA00FF, true);
            guiGraphics.drawString(client.font, borderBot, (screenW - botW)/2, 63, 0x00E5FF, true);
        }

        // Death cutscene letterbox, with the stanza chosen by cutscene tick
        if (inDeathCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 24, 0xAA9D4EDD);

            Component stanzaTitle;
            Component line1;
            Component line2;

            // Stanza bands are ticks 0–64, 65–109, 110–154 and 155 onward; for example, tick 120
            // falls in the third band.
            if (deathCutsceneTickClient < 65) {
                stanzaTitle = Component.literal("§5§l✦  T H E   D R A G O N ' S   L A M E N T  ✦");
                line1 = Component.literal("§d\"You pierced the void, you slew the skies,");
                line2 = Component.literal("§7Where solitary monarchs rise...\"");
            } else if (deathCutsceneTickClient < 110) {
                stanzaTitle = Component.literal("§9§l✦  S T O L E N   R E A L M S  ✦");
                line1 = Component.literal("§b\"You chained our realm of obsidian spires,");
                line2 = Component.literal("§3And stole the spark of ancient fires...\"");
            } else if (deathCutsceneTickClient < 155) {
                stanzaTitle = Component.literal("§c§l✦  V E N G E F U L   G R I E F  ✦");
                line1 = Component.literal("§f\"A shattered soul, in wrathful grief,");
                line2 = Component.literal("§dSought in your world its grim relief...\"");
            } else {
                stanzaTitle = Component.literal("§a§l✦  T H E   S O U L   R E S T S  ✦");
                line1 = Component.literal("§e\"Now fade the scars... the rift grows still;");
                line2 = Component.literal("§aThe dragon sleeps upon the hill.\"");
            }
            renderNarrativeBox(guiGraphics, client, screenW, screenH, stanzaTitle, line1, line2);
        }

        // ==========================================
        // PROLOGUE CINEMATIC NARRATION HUD BOX
        // ==========================================
        if (inPrologueCutscene && !inCutscene && !inDeathCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 24, 0xAA7B2CBF);

            Component actTitle;
            Component line1;
            Component line2;

            // Acts change at prologue ticks 70, 135 and 200; the counter starts at 1 on the first
            // counted tick, so the first act shows from the start.
            if (prologueTickClient < 70) {
                actTitle = Component.literal("§5§l✦  P R O L O G U E :   T H E   H O L L O W   C R O W N  ✦");
                line1 = Component.literal("§d\"Beyond the waking world, where obsidian pillars pierce the dark,\"");
                line2 = Component.literal("§7\"a silent Sovereign watches through the fractures of the rift...\"");
            } else if (prologueTickClient < 135) {
                actTitle = Component.literal("§9§l✦  T H E   P U P P E T   O F   T H E   E N D  ✦");
                line1 = Component.literal("§b\"The beast men call the Ender Dragon is no true monarch—\"");
                line2 = Component.literal("§3\"merely a hollow vessel bound by unseen strings of void-mana.\"");
            } else if (prologueTickClient < 200) {
                actTitle = Component.literal("§d§l✦  T H E   M A S T E R   B E Y O N D  ✦");
                line1 = Component.literal("§f\"Within its crystalline heart slumbers the true architect:\"");
                line2 = Component.literal("§d\"The Dragons' Soul, waiting for a mortal blade to break its seal.\"");
            } else {
                actTitle = Component.literal("§6§l✦  F O R G E   Y O U R   D E S T I N Y  ✦");
                line1 = Component.literal("§e\"Arm yourself in Netherite. Slay the vessel. Sever the strings.\"");
                line2 = Component.literal("§c\"For when the puppet falls... the true Riftwalker shall awaken.\"");
            }
            renderNarrativeBox(guiGraphics, client, screenW, screenH, actTitle, line1, line2);
        }

        // ==========================================
        // ENDER DRAGON DEFEAT DYNAMIC DRAMATIC HUD BOX
        // ==========================================
        if (inDragonDefeatCutscene && !inCutscene && !inDeathCutscene) {
            renderCinemaLetterbox(guiGraphics, screenW, screenH, 24, 0xAAFF4D6D);

            Component actTitle;
            Component line1;
            Component line2;

            // Bands follow the dragon's death timer: below 65, 65 to 129, then 130 onward.
            if (dragonDefeatTickClient < 65) {
                actTitle = Component.literal("§d§l✦  T H E   V E S S E L   S H A T T E R S  ✦");
                line1 = Component.literal("§7\"The hollow dragon collapses, its shell fracturing into starlight...\"");
                line2 = Component.literal("§5\"Six ethereal puppet-strings of void-mana snap across the sky!\"");
            } else if (dragonDefeatTickClient < 130) {
                actTitle = Component.literal("§b§l✦  T H E   S T R I N G S   A R E   S E V E R E D  ✦");
                line1 = Component.literal("§b\"No longer bound to flesh and scale, the ancient consciousness stirs.\"");
                line2 = Component.literal("§3\"The puppeteer withdraws its essence toward the Overworld rift...\"");
            } else {
                actTitle = Component.literal("§c§l✦  T H E   R I F T W A L K E R   A W A K E N S  ✦");
                line1 = Component.literal("§e\"The seal is broken! Step into the portal when you dare...\"");
                line2 = Component.literal("§d\"The Dragons' Soul awaits you under the waking sky.\"");
            }
            renderNarrativeBox(guiGraphics, client, screenW, screenH, actTitle, line1, line2);
        }
    }

    /**
     * Runs once per client tick after the game's own tick. The sections below run in a fixed
     * order, and later sections overwrite earlier ones. Intro and death camera positions can
     * override the dragon look-at. The shake at the very end perturbs whatever rotation the
     * earlier sections left.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        // Register a listener once that silences the vanilla ender dragon death sound
        if (!soundListenerRegistered) {
            // The flag is set before adding the listener so the listener is added only once, even
            // though this method runs every tick.
            soundListenerRegistered = true;
            client.getSoundManager().addListener((sound, soundSet, range) -> {
                // Stops any sound whose location path contains the dragon death name or that
                // equals the vanilla dragon death event, so variants with a matching path are
                // silenced as well.
                if (sound.getLocation().getPath().contains("ender_dragon.death") || sound.getLocation().equals(net.minecraft.sounds.SoundEvents.ENDER_DRAGON_DEATH.getLocation())) {
                    client.getSoundManager().stop(sound);
                }
            });
        }

        // ==========================================
        // PROLOGUE CINEMATIC ARMOR STAND CHECK
        // ==========================================
        List<ArmorStand> prologueMarkers = client.level.getEntitiesOfClass(ArmorStand.class,
                client.player.getBoundingBox().inflate(36.0),
                e -> e.getCustomName() != null && "§0__ds_prologue__".equals(e.getCustomName().getString()));

        // The box is the player's bounding box grown 36 blocks on every side, so the prologue is
        // active only while a marker stand is that close.
        if (!prologueMarkers.isEmpty()) {
            // Entry happens once per appearance: the counter resets and the current heading
            // becomes the centre of the sway.
            if (!inPrologueCutscene) {
                inPrologueCutscene = true;
                prologueTickClient = 0;
                prologueBaseYaw = client.player.getYRot();
            }
            prologueTickClient++;

            // Dramatic oscillating look controller to match narration
            float targetYaw = prologueBaseYaw + (float) Math.sin(prologueTickClient * 0.025f) * 14f;
            float targetPitch = -10f + (float) Math.cos(prologueTickClient * 0.02f) * 6f;

            // Each tick closes 15% of the gap to the target, so manual mouse input is pulled back
            // smoothly rather than blocked; rotLerp takes the short way around the 360-degree
            // wrap.
            client.player.setYRot(Mth.rotLerp(0.15f, client.player.getYRot(), targetYaw));
            client.player.setXRot(Mth.lerp(0.15f, client.player.getXRot(), targetPitch));

        } else {
            // Leaving the marker's range ends the prologue; re-entering later starts again from
            // tick 0 with a new base yaw.
            if (inPrologueCutscene) {
                inPrologueCutscene = false;
                prologueTickClient = 0;
            }
        }

        // ==========================================
        // ENDER DRAGON DEATH SYNC
        // ==========================================
        List<EnderDragon> dyingDragons = client.level.getEntitiesOfClass(EnderDragon.class,
                client.player.getBoundingBox().inflate(220.0),
                d -> d.dragonDeathTime > 0);

        // Only dragons with a positive death timer within 220 blocks count, and the first one in
        // the list drives the scene.
        if (!dyingDragons.isEmpty()) {
            EnderDragon dyingDragon = dyingDragons.get(0);
            inDragonDefeatCutscene = true;
            dragonDefeatTickClient = dyingDragon.dragonDeathTime;

            // Dynamic smooth angle panoramic head lock to focus on death sequence
            double dx = dyingDragon.getX() - client.player.getX();
            // Aims 3 blocks above the dragon's position, measured from the player's eye height.
            double dy = dyingDragon.getY() + 3.0 - client.player.getEyeY();
            double dz = dyingDragon.getZ() - client.player.getZ();
            double hDist = Math.sqrt(dx * dx + dz * dz);

            // Skipped when the dragon is within one block horizontally, where atan2 of tiny
            // offsets would make the yaw jump. Yaw is atan2 in degrees minus 90 to match the
            // game's yaw, so a dragon straight along +Z gives yaw 0.
            if (hDist > 1.0) {
                float targetYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
                float targetPitch = (float) -Math.toDegrees(Math.atan2(dy, hDist));

                client.player.setYRot(Mth.rotLerp(0.1f, client.player.getYRot(), targetYaw));
                // Pitch is clamped to −65..45 degrees before easing at 10% per tick, so the view
                // never tips fully up or down.
                client.player.setXRot(Mth.lerp(0.1f, client.player.getXRot(), Mth.clamp(targetPitch, -65f, 45f)));
            }

            // Screen shake at fixed points of the death sequence (15, 70, 130, 185 ticks)
            if (dragonDefeatTickClient == 15 || dragonDefeatTickClient == 70 || dragonDefeatTickClient == 130 || dragonDefeatTickClient == 185) {
                // Queues 12 ticks of strong shake, overriding any weaker stomp shake already
                // pending.
                shakeTicks = 12;
                shakeIntensity = 0.85f;
            }

        } else if (inDragonDefeatCutscene) {
            // Clears dragon state once no dying dragon remains in range.
            inDragonDefeatCutscene = false;
            dragonDefeatTickClient = 0;
        }

        // Every boss within 75 blocks is accepted, and the first in the list becomes the active
        // boss for both cutscenes and stomps.
        List<OmegaBossEntity> nearbyBosses = client.level.getEntitiesOfClass(OmegaBossEntity.class,
                client.player.getBoundingBox().inflate(75.0),
                e -> true);
        
        OmegaBossEntity activeBoss = nearbyBosses.isEmpty() ? null : nearbyBosses.get(0);

        // Engaging Cutscene (Cinematic Soar & Spatial Orbit Fly Out)
        if (activeBoss != null && activeBoss.isCutsceneActive()) {
            int cTicks = activeBoss.getCutsceneTicks();

            // On entry, the player's position is saved for the return trip, the old exit point is
            // dropped, and the view is forced to first person so the player body acts as the
            // camera.
            if (!inCutscene) {
                inCutscene = true;
                initialPlayerPos = client.player.position();
                orbitExitPos = null;
                client.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            }

            // Dynamically track boss coordinates
            double bossCenterX = activeBoss.getX();
            // The look target is 3.2 blocks above the boss's base position.
            double bossCenterY = activeBoss.getY() + 3.2;
            double bossCenterZ = activeBoss.getZ();

            // Phase boundaries are inclusive: ticks 0–70 orbit, 71–125 fly, and above 125 the
            // player is held at the start point.
            if (cTicks <= 70) {
                // PHASE 1: Soaring Orbit & Climb (0 - 70 ticks)
                // Orbit cleanly around the boss while climbing up dramatically
                double angle = cTicks * 0.065;
                double orbitRadius = 10.5 - (cTicks / 70.0) * 2.5; // Tightens from 10.5 to 8.0 blocks
                double px = bossCenterX + Math.cos(angle) * orbitRadius;
                double pz = bossCenterZ + Math.sin(angle) * orbitRadius;
                double py = activeBoss.getY() + 1.2 + (cTicks / 70.0) * 2.4 + Math.sin(cTicks * 0.06) * 0.6; // Smooth ascent up to 3.6 above base

                // Protect from clipping into ground mesh
                if (client.level != null) {
                    // The motion-blocking heightmap gives the top of the column under the camera,
                    // and the camera is kept at least 1.6 blocks above it.
                    int ground = client.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(px), (int) Math.floor(pz));
                    if (py < ground + 1.6) py = ground + 1.6;
                }

                // noPhysics lets the player pass through blocks. Setting the previous position
                // fields equal to the new one stops the renderer from interpolating a streak
                // between frames. Zeroing velocity keeps movement from carrying over.
                client.player.noPhysics = true;
                client.player.setPos(px, py, pz);
                client.player.xo = px;
                client.player.yo = py;
                client.player.zo = pz;
                client.player.setDeltaMovement(0, 0, 0);
                
                // Rotate player head to look at the boss every tick
                double dx = bossCenterX - px;
                double dy = bossCenterY - (py + client.player.getEyeHeight());
                double dz = bossCenterZ - pz;
                double hDist = Math.sqrt(dx * dx + dz * dz);
                float targetYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
                float targetPitch = (float) -Math.toDegrees(Math.atan2(dy, hDist));

                // Both the current and the previous rotation are set, so the view locks onto the
                // boss with no easing between frames.
                client.player.setYRot(targetYaw);
                client.player.yRotO = targetYaw;
                client.player.setXRot(targetPitch);
                client.player.xRotO = targetPitch;

                // Remember where we exited orbit to begin the flight path
                orbitExitPos = new Vec3(px, py, pz);

            } else if (cTicks <= 125) {
                // PHASE 2: Flying Arc Vector Outwards (70 - 125 ticks) - CLEANLY AWAY FROM FIGHT
                double flyProg = (cTicks - 70) / 55.0; // 0.0 to 1.0
                
                // If phase 1 was never seen on this client (for example when joining
                // mid-cutscene), the flight starts from where the player stood on its first tick.
                if (orbitExitPos == null) orbitExitPos = client.player.position();
                // If the exit point was just taken from the player, it comes from the first phase
                // 2 tick and stays fixed afterward, because the field is then non-null.
                Vec3 start = orbitExitPos;
                // Fly cleanly and smoothly upwards and away from the boss
                double flyX = start.x + flyProg * 26.0;
                double flyY = start.y + flyProg * 16.0; // Soar high into the arcane sky
                double flyZ = start.z + Math.sin(flyProg * Math.PI) * 3.0; // Smooth sideways curve

                if (client.level != null) {
                    int ground = client.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(flyX), (int) Math.floor(flyZ));
                    // The flight keeps a larger 2-block clearance above terrain than the orbit
                    // does.
                    if (flyY < ground + 2.0) flyY = ground + 2.0;
                }

                client.player.noPhysics = true;
                client.player.setPos(flyX, flyY, flyZ);
                client.player.xo = flyX;
                client.player.yo = flyY;

                client.player.zo = flyZ;
                client.player.setDeltaMovement(0, 0, 0);

                // Ease the view toward a fixed heading along the flight, tilted slightly upward
                float targetSunYaw = -90.0f; // Face the flight direction (+X)
                float targetSunPitch = -12.0f; // Slight upward angle
                
                // Smoothly lerp head toward gaze on the new side
                float newYaw = Mth.rotLerp(0.12f, client.player.getYRot(), targetSunYaw);
                float newPitch = Mth.lerp(0.10f, client.player.getXRot(), targetSunPitch);

                client.player.setYRot(newYaw);
                client.player.yRotO = newYaw;
                client.player.setXRot(newPitch);
                client.player.xRotO = newPitch;

            } else {
                // PHASE 3: Snap Head Back to Boss State before Transitioning (125+ ticks)
                // Player is restored to original spatial position
                if (initialPlayerPos != null) {
                    client.player.setPos(initialPlayerPos.x, initialPlayerPos.y, initialPlayerPos.z);
                    client.player.xo = initialPlayerPos.x;
                    client.player.yo = initialPlayerPos.y;
                    client.player.zo = initialPlayerPos.z;
                    client.player.setDeltaMovement(0, 0, 0);
                    client.player.noPhysics = false;
                    
                    // Snap head straight back toward boss coordinates for seamless resumption
                    double dx = bossCenterX - initialPlayerPos.x;
                    double dy = bossCenterY - (initialPlayerPos.y + client.player.getEyeHeight());
                    double dz = bossCenterZ - initialPlayerPos.z;
                    double hDist = Math.sqrt(dx * dx + dz * dz);
                    float snapYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
                    float snapPitch = (float) -Math.toDegrees(Math.atan2(dy, hDist));
                    
                    client.player.setYRot(snapYaw);
                    client.player.yRotO = snapYaw;
                    client.player.setXRot(snapPitch);
                    client.player.xRotO = snapPitch;
                }
            }

        } else {
            // On the first tick without an active intro, physics is restored and the player
            // returns to the saved position. orbitExitPos is left as is, because the next entry
            // clears it.
            if (inCutscene) {
                inCutscene = false;
                client.player.noPhysics = false;
                if (initialPlayerPos != null) {
                    client.player.setPos(initialPlayerPos.x, initialPlayerPos.y, initialPlayerPos.z);
                    client.player.xo = initialPlayerPos.x;
                    client.player.yo = initialPlayerPos.y;
                    client.player.zo = initialPlayerPos.z;
                    client.player.setDeltaMovement(0, 0, 0);
                    initialPlayerPos = null;
                }
            }
        }

        // ==========================================
        // DEATH CUTSCENE CINEMATIC SMOOTH PANNER
        // ==========================================
        if (activeBoss != null && activeBoss.isDeathCutsceneActive()) {
            // The death tick is copied every tick before entry handling so the HUD and the camera
            // both read the boss's current value.
            deathCutsceneTickClient = activeBoss.getDeathCutsceneTicks();
            if (!inDeathCutscene) {
                inDeathCutscene = true;
                deathInitialPlayerPos = client.player.position();
                client.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            }

            double bossCenterX = activeBoss.getX();
            // The death-scene look target is 2.5 blocks above the boss base, lower than the
            // intro's 3.2.
            double bossCenterY = activeBoss.getY() + 2.5;
            double bossCenterZ = activeBoss.getZ();

            // Falls back to the live position if no entry position was saved.
            Vec3 origin = deathInitialPlayerPos != null ? deathInitialPlayerPos : client.player.position();

            // Orbit path anchored to the side the player started on
            double dx = origin.x - bossCenterX;
            double dz = origin.z - bossCenterZ;
            double baseAngle = Math.atan2(dz, dx); // Angle of the initial viewpoint
            
            double currentDist = Math.sqrt(dx * dx + dz * dz);
            // If the start point is within 0.01 blocks of the boss horizontally, 12 is used; the
            // next clamp then keeps the distance between 10 and 18. For example, a start 5 blocks
            // away orbits at 10 and one 25 away orbits at 18.
            if (currentDist < 0.01) currentDist = 12.0;
            
            // Slowly pans around the boss at a distance clamped to 10-18 blocks
            double camDist = Math.max(10.0, Math.min(18.0, currentDist));
            // The orbit advances 0.012 rad per tick, about 69° after 100 ticks. Height rises 0.018
            // per tick and levels at 2.8 above the start around tick 156.
            double slowOrbitAngle = baseAngle + (deathCutsceneTickClient * 0.012); // Slow orbit
            double camX = bossCenterX + Math.cos(slowOrbitAngle) * camDist;
            double camZ = bossCenterZ + Math.sin(slowOrbitAngle) * camDist;
            double camY = origin.y + Math.min(2.8, deathCutsceneTickClient * 0.018); // Raises gently to elevated angle

            if (client.level != null) {
                int ground = client.level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(camX), (int) Math.floor(camZ));
                if (camY < ground + 1.6) camY = ground + 1.6;
            }

            // Same hard camera placement as the intro: no collision, no interpolation streak, no
            // leftover velocity, and the rotation locked on the boss.
            client.player.noPhysics = true;
            client.player.setPos(camX, camY, camZ);
            client.player.xo = camX;
            client.player.yo = camY;
            client.player.zo = camZ;
            client.player.setDeltaMovement(0, 0, 0);

            double lookDx = bossCenterX - camX;
            double lookDy = bossCenterY - (camY + client.player.getEyeHeight());
            double lookDz = bossCenterZ - camZ;
            double hDist = Math.sqrt(lookDx * lookDx + lookDz * lookDz);

            float targetYaw = (float) Math.toDegrees(Math.atan2(lookDz, lookDx)) - 90f;
            float targetPitch = (float) -Math.toDegrees(Math.atan2(lookDy, hDist));

            client.player.setYRot(targetYaw);
            client.player.yRotO = targetYaw;
            client.player.setXRot(targetPitch);
            client.player.xRotO = targetPitch;

        } else {
            // When the death cutscene ends, physics is restored and the player returns to where it
            // began.
            if (inDeathCutscene) {
                inDeathCutscene = false;
                client.player.noPhysics = false;
                if (deathInitialPlayerPos != null) {
                    client.player.setPos(deathInitialPlayerPos.x, deathInitialPlayerPos.y, deathInitialPlayerPos.z);
                    client.player.xo = deathInitialPlayerPos.x;
                    client.player.yo = deathInitialPlayerPos.y;
                    client.player.zo = deathInitialPlayerPos.z;
                    client.player.setDeltaMovement(0, 0, 0);
                    deathInitialPlayerPos = null;
                }
            }
        }

        // Walking Boss Dynamic Stomp Screen Shake
        if (activeBoss != null && !inCutscene && !inDeathCutscene && activeBoss.walkAnimation.isMoving()) {
            // Walk position times 1.5, truncated, so a new step index, and one shake, arrives
            // every 2/3 unit of walk position.
            int currentStep = (int) (activeBoss.walkAnimation.position() * 1.5f);
            if (currentStep != lastStep) {
                lastStep = currentStep;
                double dist = client.player.distanceTo(activeBoss);
                if (dist < 32.0) {
                    shakeTicks = 6;
                    // Strength falls linearly with distance and has a floor of 0.2: 8 blocks gives
                    // 0.75, and 28 blocks gives 0.125, raised to 0.2.
                    shakeIntensity = (float) Math.max(0.2, 1.0 - (dist / 32.0));
                }
            }
        }

        // Apply pending screen shake as a random view jitter
        if (shakeTicks > 0) {
            shakeTicks--;
            // Offsets are uniform within ±0.7·intensity degrees of pitch and ±0.45·intensity of
            // yaw; at 0.85 the pitch varies up to about ±0.6°.
            float offsetPitch = (float) ((Math.random() - 0.5) * 1.4 * shakeIntensity);
            float offsetYaw = (float) ((Math.random() - 0.5) * 0.9 * shakeIntensity);
            
            // Offsets are added to the stored rotation and not undone. Modes that ease the view
            // start the next tick from the jittered angle. The previous rotation is left alone, so
            // the renderer interpolates across the jump.
            client.player.setXRot(client.player.getXRot() + offsetPitch);
            client.player.setYRot(client.player.getYRot() + offsetYaw);
        }
    }
}
