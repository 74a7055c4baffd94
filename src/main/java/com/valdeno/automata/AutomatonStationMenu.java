/*
 * Builds a six-row chest-style panel whose 54 slots hold only named icon items, and turns clicks
 * on it into commands for the player's automaton linked to a station block. Slot clicks (clicked)
 * and numbered menu buttons (clickMenuButton) both find the nearest owned automaton through
 * target, apply the change on the server, then call redraw. redraw rebuilds the whole panel from
 * baseFrame plus the page chosen by the page field. Panel clicks in slots 0-53 return without
 * calling the parent handler and shift-click moves nothing, so the icons stay in place. Static
 * helpers count and consume materials, install and remove modules, and copy routines to and from
 * tablets in the player's inventory; broadcastChanges also redraws every ten game ticks so live
 * values refresh.
 */
package com.valdeno.automata;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AutomatonStationMenu extends ChestMenu {
    /**
     * The page ids must stay 0, 1 and 2: clickMenuButton assigns action ids 0-2 straight to page,
     * and the tabs sit in slots 0-2.
     */
    private static final int PAGE_PROGRAM = 0;
    private static final int PAGE_WORKSHOP = 1;
    private static final int PAGE_STATUS = 2;

    /**
     * The same 54-slot container handed to the parent ChestMenu; it serves only as the icon canvas
     * that baseFrame clears and refills on every redraw.
     */
    private final SimpleContainer gui;
    private final BlockPos station;
    /**
     * The player who opened the menu; target filters automatons by this owner, and redraw and
     * broadcastChanges read its level.
     */
    private final Player user;
    /**
     * Held per menu instance, so every newly opened panel starts on the program page.
     */
    private int page = PAGE_PROGRAM;

    /**
     * The position of each opcode here is its palette index everywhere: slot 9 + i, action 10 + i,
     * the remainder in insert actions 500+, and the index into LABELS and PALETTE_ITEMS. The
     * parallel arrays must keep the same 13 entries in the same order.
     */
    private static final List<AutomatonProgram.Opcode> PALETTE = List.of(
            AutomatonProgram.Opcode.FOLLOW, AutomatonProgram.Opcode.WAIT,
            AutomatonProgram.Opcode.PICKUP, AutomatonProgram.Opcode.DEPOSIT,
            AutomatonProgram.Opcode.RETURN, AutomatonProgram.Opcode.PATROL,
            AutomatonProgram.Opcode.SIGNAL, AutomatonProgram.Opcode.IF_ITEM,
            AutomatonProgram.Opcode.REPEAT2, AutomatonProgram.Opcode.HARVEST,
            AutomatonProgram.Opcode.REPLANT, AutomatonProgram.Opcode.GUARD,
            AutomatonProgram.Opcode.CHARGE);

    /**
     * LABELS[i] names PALETTE.get(i) on palette icons, on program step icons and in
     * drawStatusPage.
     */
    private static final String[] LABELS = {"SEGUIR", "ESPERAR", "RECOGER", "DEPOSITAR",
            "VOLVER", "PATRULLAR", "SEÑAL REDSTONE", "SI HAY OBJETO", "REPETIR 2 VECES",
            "COSECHAR", "REPLANTAR", "GUARDIA", "RECARGAR"};

    private static final String[] DETAILS = {"Sigue al jugador dueño", "Espera un momento",
            "Recoge un objeto cercano", "Deposita la carga en el cofre vinculado",
            "Regresa a la estación", "Alterna entre Punto A y Punto B",
            "Emite señal desde la estación", "Si no hay ítem cerca, salta el siguiente bloque",
            "Repite el siguiente bloque 2 veces", "Busca cultivos maduros y los rompe",
            "Replanta usando semillas o verduras en la carga", "Busca hostiles y protege el área",
            "Vuelve a la estación y se recarga"};

    /**
     * Resolved once when the class initialises, through vanilla. A missing registry entry
     * therefore makes the class fail to load instead of showing an empty icon.
     */
    private static final Item[] PALETTE_ITEMS = { vanilla("light_blue_concrete"),
            vanilla("blue_concrete"), vanilla("orange_concrete"), vanilla("copper_block"),
            vanilla("cyan_concrete"), vanilla("purple_concrete"), Items.REDSTONE_BLOCK,
            vanilla("lime_concrete"), vanilla("magenta_concrete"), vanilla("yellow_concrete"),
            vanilla("green_concrete"), vanilla("red_concrete"), vanilla("white_concrete") };

    /**
     * Looks the path up in the minecraft namespace; a null or air result counts as missing and
     * throws IllegalStateException.
     */
    private static Item vanilla(String path) {
        Item result = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
        if (result == null || result == Items.AIR)
            throw new IllegalStateException("Missing vanilla icon: minecraft:" + path);
        return result;
    }

    /**
     * Creates a fresh 54-slot container, six rows of nine, for the panel. The private constructor
     * receives it so the field and the parent menu hold the same instance.
     */
    public AutomatonStationMenu(int syncId, Inventory inv, BlockPos station) {
        this(syncId, inv, station, new SimpleContainer(54));
    }

    private AutomatonStationMenu(int syncId, Inventory inv, BlockPos station, SimpleContainer gui) {
        super(AutomatonMenus.WORKBENCH, syncId, inv, gui, 6);
        this.gui = gui;
        this.user = inv.player;
        // Stored as an immutable position, so a mutable BlockPos argument changed later cannot
        // move the station.
        this.station = station.immutable();
        // Draws once during construction. On the client the level is not a ServerLevel, so the
        // panel shows the no-automaton state until the server's contents arrive.
        redraw();
    }

    public BlockPos stationPosition() {
        return station;
    }

    /**
     * Returns null when the station's chunk is unloaded or nothing matches. Otherwise it searches
     * the station's block box grown by 12 blocks on every side for living automatons owned by user
     * and bound to exactly this station. Among those it picks the one with the smallest squared
     * distance to the station's centre.
     */
    private AutomatonEntity target(ServerLevel world) {
        if (!world.hasChunkAt(station))
            return null;
        List<AutomatonEntity> found = world.getEntitiesOfClass(AutomatonEntity.class,
                new AABB(station).inflate(12),
                mob -> mob.isAlive() && mob.ownedBy(user) && station.equals(mob.station()));
        return found.stream()
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(Vec3.atCenterOf(station))))
                .orElse(null);
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always reports valid. The server requires the player within 8 blocks (64 = 8
        // squared) of the station's centre and the block still being the station, so walking away
        // or breaking the block ends the session.
        return player.level().isClientSide() ? true
                : player.distanceToSqr(Vec3.atCenterOf(station)) <= 64.0
                        && player.level().getBlockState(station).is(AutomatonContent.STATION);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing in either direction, neither out of the panel nor from the
        // inventory into it.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click collection never gathers icons from the panel.
        return slot.container != gui && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public void clicked(int slot, int button, ContainerInput click, Player player) {
        // Slots 54 and up belong to the player's inventory and keep normal behaviour; negative ids
        // are passed through as well.
        if (slot < 0 || slot >= 54) {
            super.clicked(slot, button, click, player);
            return;
        }
        // Only plain left (0) or right (1) pickup clicks on the server count. Other click types,
        // such as number-key swaps, and every click on the client are dropped without changing the
        // cursor.
        if (click != ContainerInput.PICKUP || (button != 0 && button != 1)
                || !(player instanceof ServerPlayer serverPlayer) || !stillValid(player))
            return;
        ServerLevel level = serverPlayer.level();
        // bot may be null. The tabs in slots 0-2 work without it, but the bottom controls 45-49
        // need a bot; with none, the click falls through to the page handler. For example, slot 45
        // on the program page reaches handleProgramPage, which returns at once.
        AutomatonEntity bot = target(level);
        if (slot == 0)
            page = PAGE_PROGRAM;
        else if (slot == 1)
            page = PAGE_WORKSHOP;
        else if (slot == 2)
            page = PAGE_STATUS;
        else if (slot == 45 && bot != null)
            bot.setRunning(true);
        else if (slot == 46 && bot != null)
            bot.setRunning(false);
        else if (slot == 47 && bot != null)
            bot.setProgram(AutomatonProgram.empty());
        else if (slot == 48 && bot != null)
            bot.setProgram(bot.program().removeLast());
        else if (slot == 49 && bot != null) {
            // Pauses and then resumes the bot in one step for the restart control.
            bot.setRunning(false);
            bot.setRunning(true);
        } else if (page == PAGE_PROGRAM)
            handleProgramPage(slot, button, bot);
        else if (page == PAGE_WORKSHOP)
            handleWorkshopPage(slot == 28 ? 29 : slot, serverPlayer, level, bot);
        else if (page == PAGE_STATUS)
            handleStatusPage(slot, bot);
        // Redraws and broadcasts after every accepted click, even when nothing changed, so the
        // client panel resyncs.
        redraw();
        broadcastChanges();
    }

    /**
     * Action ids: 0-2 pages, 10+ append palette block, 100-117 remove, 200-217 move up,
     * 300-317 move down, 400-417 duplicate, 500+ insert (index * palette size + opcode),
     * 50 assemble, 1000-1047 appearance, 2000-2299 assemble with look (id / 6) and module (id % 6 + 1).
     */
    @Override
    public boolean clickMenuButton(Player player, int action) {
        // The client only checks ranges: 0 to 746 (500 + 19 × 13) or 1000 to 2299. The real
        // dispatch below runs on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) return action >= 0 && (action < 500 + 19 * PALETTE.size() || action >= 1000 && action < 2300);
        if (!stillValid(player)) return false;
        // Most branches require a bot. When none is found, the action matches no later branch and
        // ends in return false.
        ServerLevel level = serverPlayer.level(); AutomatonEntity bot = target(level);
        // Branches are tested in order and their ranges do not overlap. Appearance actions
        // 1000-1047 decode their offset the same way as the look in handleWorkshopPage, and
        // actions 51-59 map to workshop slots 20-28.
        if (action >= 0 && action <= 2) page = action;
        else if (action >= 10 && action < 10 + PALETTE.size() && bot != null) bot.setProgram(bot.program().append(PALETTE.get(action - 10)));
        else if (action >= 100 && action < 118 && bot != null) bot.setProgram(bot.program().remove(action - 100));
        else if (action >= 200 && action < 218 && bot != null) bot.setProgram(bot.program().moveUp(action - 200));
        else if (action >= 300 && action < 318 && bot != null) bot.setProgram(bot.program().moveDown(action - 300));
        else if (action >= 500 && action < 500 + 19 * PALETTE.size() && bot != null) {
            // Example: action 530 gives encoded 30, so insertionIndex 2 and opcodeIndex 4, which
            // inserts RETURN at position 2.
            int encoded = action - 500; int insertionIndex = encoded / PALETTE.size(); int opcodeIndex = encoded % PALETTE.size();
            bot.setProgram(bot.program().insert(insertionIndex, PALETTE.get(opcodeIndex)));
        }
        else if (action >= 400 && action < 418 && bot != null) bot.setProgram(bot.program().duplicate(action - 400));
        else if (action == 50) assemble(serverPlayer, level, bot, 0, 0);
        else if (action >= 2000 && action < 2300) {
            // Example: action 2133 gives encoded 133, so look 22 (wood 2, copper 3, eyes 0) and
            // mod 2. Looks can reach 49 and modules 6, but assemble applies only looks below 48
            // and modules 1-5, so anything else spawns with the default. Action 50 builds with
            // look 0 and no module.
            int encoded = action - 2000; int look = encoded / 6; int mod = (encoded % 6) + 1;
            assemble(serverPlayer, level, bot, look, mod);
        }
        else if (action >= 1000 && action < 1048 && bot != null) { int look = action - 1000; bot.setAppearance(look / 8, look / 2 % 4, look % 2); }
        else if (action >= 51 && action <= 59) handleWorkshopPage(action - 31, serverPlayer, level, bot);
        else if (action == 60 && bot != null) bot.setRunning(true);
        else if (action == 61 && bot != null) bot.setRunning(false);
        else if (action == 62 && bot != null) bot.setProgram(AutomatonProgram.empty());
        else if (action == 63 && bot != null) bot.setProgram(bot.program().removeLast());
        else if (action == 64 && bot != null) { bot.setRunning(false); bot.setRunning(true); }
        else if (action == 70 && bot != null) { bot.savePreset(0); message(serverPlayer, "Rutina A guardada"); }
        else if (action == 71 && bot != null) { bot.savePreset(1); message(serverPlayer, "Rutina B guardada"); }
        else if (action == 72 && bot != null) { bot.loadPreset(0); message(serverPlayer, "Rutina A cargada"); }
        else if (action == 73 && bot != null) { bot.loadPreset(1); message(serverPlayer, "Rutina B cargada"); }
        else if (action == 74 && bot != null) writeTablet(serverPlayer, bot);
        else if (action == 75 && bot != null) readTablet(serverPlayer, bot);
        else if (action == 80 && bot != null) equipModule(serverPlayer, bot);
        else if (action == 81 && bot != null) unequipModule(serverPlayer, bot);
        else if (action == 82 && bot != null) applyModuleRoutine(serverPlayer, bot);
        else if (action >= 83 && action <= 87 && bot != null) equipSpecificModule(serverPlayer, bot, action - 82);
        else if (action == 88 && bot != null) { bot.nextStorageFilter(); message(serverPlayer, "Filtro de almacenamiento: " + bot.storageFilterName()); }
        else return false;
        // Every handled action, page switches included, wakes the station and plays a quiet sound
        // before redrawing. Module equip and removal (80, 81) use the copper bulb sound; all
        // others use the amethyst chime. Pitch is 1.28 for run and save (60, 70, 71), 0.68 for
        // pause and clear (61, 62), and otherwise 0.94 + (action % 4) × 0.07; action 53 gives
        // 1.01.
        AutomatonContent.wake(level, station); float pitch = action == 60 || action == 70 || action == 71 ? 1.28f : action == 61 || action == 62 ? 0.68f : 0.94f + (action % 4) * 0.07f; level.playSound(null, station, action == 80 || action == 81 ? SoundEvents.COPPER_BULB_TURN_ON : SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.18f, pitch); redraw(); broadcastChanges(); return true;
    }

    /**
     * Module id 0 means none, and only one module fits at a time. The main-hand item is checked
     * first, then inventory slots in order; the first item that moduleForItem maps to a nonzero id
     * is installed.
     */
    private static void equipModule(ServerPlayer player, AutomatonEntity bot) {
        if (bot.module() != 0) { message(player, "Retira primero el módulo instalado: " + bot.moduleName()); return; }
        ItemStack held = player.getMainHandItem(); int selected = held.isEmpty() ? 0 : AutomatonModules.moduleForItem(held.getItem());
        if (selected != 0) { installModule(player, bot, held, selected); return; }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) { ItemStack stack = player.getInventory().getItem(slot); if (stack.isEmpty()) continue; int module = AutomatonModules.moduleForItem(stack.getItem()); if (module != 0) { installModule(player, bot, stack, module); return; } }
        message(player, "Lleva en la mano o en el inventario un módulo de cultivo, transporte, centinela, recolector o autónomo.");
    }

    /**
     * Picking the module already installed just reapplies its routine. Otherwise any current
     * module is removed and its item returned before the search starts, so if the required item is
     * not found the bot ends with no module.
     */
    private static void equipSpecificModule(ServerPlayer player, AutomatonEntity bot, int targetModule) {
        if (bot.module() == targetModule) { applyModuleRoutine(player, bot); return; }
        if (bot.module() != 0) unequipModule(player, bot);
        Item requiredItem = AutomatonModules.itemForModule(targetModule);
        if (requiredItem == null) return;
        ItemStack held = player.getMainHandItem();
        if (held.is(requiredItem)) { installModule(player, bot, held, targetModule); return; }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(requiredItem)) { installModule(player, bot, stack, targetModule); return; }
        }
        message(player, "Lleva el módulo " + new ItemStack(requiredItem).getHoverName().getString() + " en tu inventario.");
    }

    /**
     * Shrinks the very inventory stack passed in, consuming one item. The routine preset is loaded
     * only when the program is empty; an existing program is kept.
     */
    private static void installModule(ServerPlayer player, AutomatonEntity bot, ItemStack stack, int module) {
        stack.shrink(1); player.getInventory().setChanged(); bot.setModule(module); message(player, "Módulo " + bot.moduleName() + " instalado.");
        if (bot.program().size() == 0) applyModuleRoutine(player, bot); else message(player, "Programa existente conservado. Pulsa APLICAR RUTINA si deseas reemplazarlo.");
    }

    /**
     * Pauses the bot before replacing the program so the new routine does not start mid-run. An
     * empty preset leaves both program and running state unchanged.
     */
    private static void applyModuleRoutine(ServerPlayer player, AutomatonEntity bot) {
        if (bot.module() == 0) { message(player, "Instala primero un módulo en la pestaña Taller."); return; }
        AutomatonProgram newProgram = AutomatonModulePresets.forModule(bot.module()); if (newProgram.size() == 0) return;
        bot.setRunning(false); bot.setProgram(newProgram); message(player, "Rutina " + bot.moduleName() + " cargada (" + newProgram.size() + " pasos). Pulsa EJECUTAR cuando estés listo.");
    }

    /**
     * Returns early, module untouched, when no item maps to the installed id. Otherwise it clears
     * the module and then gives the item back; if the inventory cannot take it all, the rest drops
     * 0.25 blocks above the player's feet.
     */
    private static void unequipModule(ServerPlayer player, AutomatonEntity bot) {
        int equipped = bot.module(); if (equipped == 0) { message(player, "No hay un módulo instalado."); return; }
        Item item = AutomatonModules.itemForModule(equipped); if (item == null) return;
        ItemStack stack = new ItemStack(item); bot.setModule(0);
        if (!player.addItem(stack) && !stack.isEmpty()) { ServerLevel world = player.level(); world.addFreshEntity(new ItemEntity(world, player.getX(), player.getY() + 0.25, player.getZ(), stack.copy())); }
        message(player, "Módulo retirado.");
    }

    /**
     * Returns the stored routine text, or an empty string when the stack has no custom data or no
     * routine key.
     */
    private static String tabletData(ItemStack stack) { CustomData data = stack.get(DataComponents.CUSTOM_DATA); return data == null ? "" : data.copyTag().getStringOr("ValdenoRoutine", ""); }

    /**
     * Refuses an empty program. It writes only into the first tablet without a routine, so
     * recorded tablets are never overwritten. The copied tag keeps other custom data, then gets
     * the encoded program, version 1 and a name with the step count.
     */
    private static void writeTablet(ServerPlayer player, AutomatonEntity bot) {
        if (bot.program().size() == 0) { message(player, "No puedes grabar una rutina vacía."); return; }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i); if (!stack.is(AutomatonModules.TABLET) || !tabletData(stack).isEmpty()) continue;
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); tag.putString("ValdenoRoutine", bot.program().encode()); tag.putInt("ValdenoRoutineVersion", 1); stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)); stack.set(DataComponents.CUSTOM_NAME, Component.literal("Tablilla de rutina (" + bot.program().size() + " pasos)")); player.getInventory().setChanged(); message(player, "Rutina grabada en una tablilla de cobre."); return;
        } message(player, "Necesitas una tablilla de rutinas vacía en el inventario.");
    }

    /**
     * Loads from the first tablet whose text parses to at least one step. Blank tablets and text
     * that parses to zero steps are skipped, not treated as errors.
     */
    private static void readTablet(ServerPlayer player, AutomatonEntity bot) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i); if (!stack.is(AutomatonModules.TABLET)) continue;
            String source = tabletData(stack); if (source.isEmpty()) continue;
            AutomatonProgram parsed = AutomatonProgram.parse(source); if (parsed.size() == 0) continue;
            bot.setProgram(parsed); message(player, "Rutina cargada desde la tablilla (" + parsed.size() + " pasos)."); return;
        } message(player, "Lleva una tablilla grabada en tu inventario.");
    }

    /**
     * Server side only: it redraws when the game time is a multiple of 10, so energy, status and
     * the current step refresh while the panel stays open, even without clicks.
     */
    @Override public void broadcastChanges() { if (user.level() instanceof ServerLevel world && world.getGameTime() % 10L == 0L) redraw(); super.broadcastChanges(); }

    /**
     * Slots 9-21 map to palette indexes 0-12 and append that opcode. Slots 27-44 map to program
     * steps 0-17; a right click (button 1) moves the step up, and a left click removes it.
     */
    private void handleProgramPage(int slot, int button, AutomatonEntity bot) {
        if (bot == null) return;
        if (slot >= 9 && slot <= 21) { int index = slot - 9; if (index < PALETTE.size()) bot.setProgram(bot.program().append(PALETTE.get(index))); }
        else if (slot >= 27 && slot <= 44) { int instruction = slot - 27; if (button == 1) bot.setProgram(bot.program().moveUp(instruction)); else bot.setProgram(bot.program().remove(instruction)); }
    }

    /**
     * Slot 19 (build) is the only action that works without a bot. Appearance is one int packed as
     * wood × 8 + copper × 2 + eyes, with wood 0-5, copper 0-3 and eyes 0-1, giving 48 looks.
     * Example: look 13 is wood 1, copper 2, eyes 1; slot 24 raises the wood to 2, giving look 21.
     * Slots 27 and 28 step back by adding 5 mod 6 and 3 mod 4, which avoids negative remainders,
     * so wood 0 becomes 5.
     */
    private void handleWorkshopPage(int slot, ServerPlayer player, ServerLevel level, AutomatonEntity bot) {
        if (slot == 19) { assemble(player, level, bot, 0, 0); return; } if (bot == null) return;
        // Passes null to setChest when no storage is found, and the message reports that case.
        if (slot == 20) { BlockPos near = nearestStorage(level); bot.setChest(near); message(player, near == null ? "No chest or barrel within 6 blocks" : "Storage linked: " + near.toShortString()); }
        else if (slot == 21) { bot.waypoint(false, player.blockPosition()); message(player, "Waypoint A saved"); }
        else if (slot == 22) { bot.waypoint(true, player.blockPosition()); message(player, "Waypoint B saved"); }
        else if (slot == 23) { if (take(player, Items.REDSTONE, 1)) bot.recharge(1); else message(player, "Requires 1 redstone dust"); }
        else if (slot == 24) { int look = bot.appearance(); bot.setAppearance((look / 8 + 1) % 6, look / 2 % 4, look % 2); }
        else if (slot == 25) { int look = bot.appearance(); bot.setAppearance(look / 8, (look / 2 % 4 + 1) % 4, look % 2); }
        else if (slot == 26) { int look = bot.appearance(); bot.setAppearance(look / 8, look / 2 % 4, (look % 2 + 1) % 2); }
        else if (slot == 27) { int look = bot.appearance(); bot.setAppearance((look / 8 + 5) % 6, look / 2 % 4, look % 2); }
        else if (slot == 28) { int look = bot.appearance(); bot.setAppearance(look / 8, (look / 2 % 4 + 3) % 4, look % 2); }
        else if (slot == 29) { bot.nextStorageFilter(); message(player, "Filtro de almacenamiento: " + bot.storageFilterName()); }
    }

    /**
     * Tab changes here also need a bot, matching drawStatusPage, which draws the two shortcut
     * icons (20 and 24) only when a bot exists.
     */
    private void handleStatusPage(int slot, AutomatonEntity bot) {
        if (bot == null) return;
        if (slot == 20) page = PAGE_PROGRAM; if (slot == 24) page = PAGE_WORKSHOP;
    }

    /**
     * A living linked bot is never duplicated. It is teleported above the station when farther
     * than 10 blocks (100 = 10 squared); otherwise the player is told it already exists. In
     * creative (instabuild) the material check and costs are skipped.
     */
    private void assemble(ServerPlayer player, ServerLevel level, AutomatonEntity existing, int initialLook, int initialModule) {
        if (existing != null && existing.isAlive()) {
            if (existing.distanceToSqr(Vec3.atCenterOf(station)) > 100.0) {
                BlockPos targetPos = station.above(); existing.teleportTo(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5);
                message(player, "§a¡Tu autómata ha sido llamado de vuelta a la estación!");
            } else message(player, "§eYa tienes un autómata vinculado a esta estación.");
            return;
        } if (!player.getAbilities().instabuild && (!has(player, Items.COPPER_INGOT, 4) || !has(player, Items.REDSTONE, 4) || !hasLogs(player, 2))) { message(player, "§cSe requieren 4 lingotes de cobre, 4 redstone y 2 troncos de madera."); return; }
        // Spawns above the station when that block and the one over it can be replaced. Otherwise
        // it takes the first horizontal neighbour at station level with two replaceable blocks; if
        // none qualifies, it stays above the station.
        BlockPos spawn = station.above(); if (!level.getBlockState(spawn).canBeReplaced() || !level.getBlockState(spawn.above()).canBeReplaced()) for (Direction dir : Direction.Plane.HORIZONTAL) { BlockPos candidate = station.relative(dir); if (level.getBlockState(candidate).canBeReplaced() && level.getBlockState(candidate.above()).canBeReplaced()) { spawn = candidate; break; } }
        // Centres the bot on its block, faces it along the player's yaw, and binds owner and
        // station so target finds it afterwards.
        AutomatonEntity bot = new AutomatonEntity(AutomatonRegistration.AUTOMATON, level); bot.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5); bot.setYRot(player.getYRot()); bot.assign(player, station);
        if (initialLook >= 0 && initialLook < 48) bot.setAppearance(initialLook / 8, initialLook / 2 % 4, initialLook % 2);
        // The module item is taken, unless in creative, and its preset program loaded before the
        // entity is added to the level.
        if (initialModule >= 1 && initialModule <= 5) { Item modItem = AutomatonModules.itemForModule(initialModule); if (modItem != null && (player.getAbilities().instabuild || take(player, modItem, 1))) { bot.setModule(initialModule); bot.setProgram(AutomatonModulePresets.forModule(initialModule)); } }
        // The materials are consumed only after the level accepts the entity. On failure the
        // player keeps them and only sees the message.
        if (!level.addFreshEntity(bot)) message(player, "§cNo se pudo invocar el autómata.");
        else { if (!player.getAbilities().instabuild) { take(player, Items.COPPER_INGOT, 4); take(player, Items.REDSTONE, 4); takeLogs(player, 2); } level.playSound(null, station, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1f, 1f); level.playSound(null, station, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2f, 1.4f); level.sendParticles(ParticleTypes.WAX_ON, spawn.getX() + 0.5, spawn.getY() + 0.5, spawn.getZ() + 0.5, 20, 0.4, 0.4, 0.4, 0.05); level.sendParticles(DustParticleOptions.REDSTONE, spawn.getX() + 0.5, spawn.getY() + 0.8, spawn.getZ() + 0.5, 15, 0.3, 0.3, 0.3, 0.0); message(player, "§a¡Tu autómata ancestral ha despertado!"); }
    }

    /**
     * Sums the counts of every stack in the LOGS tag across all inventory slots.
     */
    private static boolean hasLogs(ServerPlayer player, int count) { int total = 0; for (int i = 0; i < player.getInventory().getContainerSize(); i++) { ItemStack stack = player.getInventory().getItem(i); if (stack.is(ItemTags.LOGS)) total += stack.getCount(); } return total >= count; }
    /**
     * Checks the total first, so removal is never partial, then shrinks matching stacks in slot
     * order. Example: for 2 logs with 1 in slot 3 and 5 in slot 8, slot 3 is emptied and slot 8
     * drops to 4.
     */
    private static boolean takeLogs(ServerPlayer player, int amount) { if (!hasLogs(player, amount)) return false; int remaining = amount; for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) { ItemStack stack = player.getInventory().getItem(i); if (stack.is(ItemTags.LOGS)) { int n = Math.min(remaining, stack.getCount()); stack.shrink(n); remaining -= n; } } player.getInventory().setChanged(); return true; }
    private static boolean has(ServerPlayer player, Item item, int count) { int total = 0; for (int i = 0; i < player.getInventory().getContainerSize(); i++) { ItemStack stack = player.getInventory().getItem(i); if (stack.is(item)) total += stack.getCount(); } return total >= count; }
    /**
     * Same all-or-nothing rule as takeLogs, for one exact item.
     */
    private static boolean take(ServerPlayer player, Item item, int amount) { if (!has(player, item, amount)) return false; int remaining = amount; for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) { ItemStack stack = player.getInventory().getItem(i); if (stack.is(item)) { int n = Math.min(remaining, stack.getCount()); stack.shrink(n); remaining -= n; } } player.getInventory().setChanged(); return true; }
    /**
     * Scans a box 6 blocks out horizontally, 2 below and 3 above the station, skipping unloaded
     * positions. It accepts chests, trapped chests and barrels whose block entity is a Container.
     * Only a strictly smaller squared distance replaces the best, so ties keep the first found.
     * The position is copied as immutable because betweenClosed reuses a mutable position.
     */
    private BlockPos nearestStorage(ServerLevel level) { BlockPos best = null; double distance = Double.MAX_VALUE; for (BlockPos p : BlockPos.betweenClosed(station.offset(-6, -2, -6), station.offset(6, 3, 6))) { if (!level.hasChunkAt(p)) continue; BlockState state = level.getBlockState(p); if (!(state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST) || state.is(Blocks.BARREL)) || !(level.getBlockEntity(p) instanceof Container)) continue; double d = p.distSqr(station); if (d < distance) { distance = d; best = p.immutable(); } } return best; }
    private static void message(Player p, String s) { p.sendSystemMessage(Component.literal(s)); }
    /**
     * Every icon carries a custom name so its label shows as the item name.
     */
    private void fill(int slot, Item material, String label) { ItemStack icon = new ItemStack(material); icon.set(DataComponents.CUSTOM_NAME, Component.literal(label)); gui.setItem(slot, icon); }

    /**
     * Unlike the counting overload, true as soon as any single slot holds the item.
     */
    private static boolean has(Player player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item))
                return true;
        return false;
    }

    /**
     * Starts from a cleared container filled with gray panes labelled with a space. The tabs in
     * 0-2 show a light-blue pane for the active page and their own icon otherwise. The bottom row
     * 45-49 always shows the run, pause, clear, undo and restart controls.
     */
    private void baseFrame(AutomatonEntity bot) {
        gui.clearContent();
        for (int i = 0; i < 54; i++)
            fill(i, vanilla("gray_stained_glass_pane"), " ");
        fill(0, page == PAGE_PROGRAM ? vanilla("light_blue_stained_glass_pane") : Items.WRITABLE_BOOK, "PROGRAMA");
        fill(1, page == PAGE_WORKSHOP ? vanilla("light_blue_stained_glass_pane") : Items.CRAFTER, "TALLER");
        fill(2, page == PAGE_STATUS ? vanilla("light_blue_stained_glass_pane") : Items.COMPASS, "ESTADO");
        fill(3, Items.CRAFTER, "Módulo: " + (bot == null ? "sin autómata" : bot.moduleName()));
        boolean carriesTablet = has(user, AutomatonModules.TABLET);
        fill(5, AutomatonModules.TABLET,
                "Tablilla: " + (carriesTablet ? "en inventario" : "necesitas una"));
        fill(7, Items.PAPER, "Programa: " + (bot == null ? 0 : bot.program().size()) + "/" + AutomatonProgram.LIMIT);
        fill(4, Items.CRAFTING_TABLE, "VALDENO / PROYECTO AUTÓMATAS");
        fill(6, Items.REDSTONE, "Estación: " + station.toShortString());
        fill(45, vanilla("lime_dye"), "EJECUTAR");
        fill(46, vanilla("red_dye"), "PAUSAR");
        fill(47, Items.TNT, "BORRAR PROGRAMA");
        fill(48, Items.SHEARS, "DESHACER ÚLTIMO");
        fill(49, Items.CLOCK, "REINICIAR PROGRAMA");
        // Without a bot, slot 53 explains how to build one, and slots 50-52 stay as plain panes.
        if (bot == null)
            fill(53, Items.BARRIER, "Sin autómata cercano. Ve a TALLER y pulsa CONSTRUIR.");
        else {
            fill(50, Items.NAME_TAG, "Dueño: " + user.getName().getString());
            fill(51, Items.REDSTONE,
                    "Energía: " + bot.energy() + " / 2400");
            fill(52, Items.HOPPER, "Carga: " + bot.cargoCount());
            fill(53, bot.running() ? vanilla("lime_dye") : vanilla("red_dye"),
                    (bot.running() ? "ACTIVO" : "PAUSADO") + " / " + bot.status());
        }
    }

    /**
     * On the client, or with no linked bot found, bot is null and every page draws only its
     * bot-independent icons.
     */
    private void redraw() {
        ServerLevel level = user.level() instanceof ServerLevel serverLevel ? serverLevel : null;
        AutomatonEntity bot = level == null ? null : target(level);
        baseFrame(bot);
        if (page == PAGE_PROGRAM)
            drawProgramPage(bot);
        else if (page == PAGE_WORKSHOP)
            drawWorkshopPage(bot);
        else
            drawStatusPage(bot);
    }

    /**
     * Palette icons fill slots 9-21 and program steps fill slots 27 onward, matching the slot
     * ranges in handleProgramPage.
     */
    private void drawProgramPage(AutomatonEntity bot) {
        fill(8, Items.PAPER, "PROGRAMA " + (bot == null ? 0 : bot.program().size()) + "/" + AutomatonProgram.LIMIT);
        for (int i = 0; i < PALETTE.size(); i++)
            fill(9 + i, PALETTE_ITEMS[i], "+ " + LABELS[i]);
        if (bot != null) {
            List<AutomatonProgram.Opcode> steps = bot.program().steps();
            for (int i = 0; i < steps.size() && i < AutomatonProgram.LIMIT; i++) {
                AutomatonProgram.Opcode op = steps.get(i);
                // Maps each step back to its palette index to pick the icon and label.
                int index = PALETTE.indexOf(op);
                // The running step is marked with an arrow; every other step shows its 1-based
                // number, so step 0 reads "#1".
                String prefix = bot.running() && i == bot.programCounter() ? "▶ " : "#" + (i + 1) + " ";
                fill(27 + i, PALETTE_ITEMS[index], prefix + LABELS[index] + " | Izq borrar | Der subir");
            }
            fill(22, Items.WRITABLE_BOOK, "Añade bloques arriba; abajo puedes reordenar tu secuencia");
            fill(23, Items.COMPARATOR, "NUEVO: cosecha, replanta, guardia y recarga automática");
            fill(24, Items.REDSTONE_TORCH, "IF ITEM salta el siguiente bloque si no encuentra objetos cerca");
        }
    }

    /**
     * Only slots 32-34 need a bot. The workshop icons are drawn even without one, although
     * clicking them then does nothing except build.
     */
    private void drawWorkshopPage(AutomatonEntity bot) {
        fill(8, Items.COPPER_INGOT, "MONTAJE Y PERSONALIZACIÓN");
        fill(19, Items.CRAFTER, "CONSTRUIR: 4 cobre, 4 redstone y 2 troncos");
        fill(20, Items.CHEST, "VINCULAR COFRE/BARRIL CERCANO");
        fill(21, vanilla("blue_banner"), "FIJAR PUNTO A (granja / ruta)");
        fill(22, vanilla("red_banner"), "FIJAR PUNTO B (ruta / patrulla)");
        fill(23, Items.REDSTONE, "RECARGAR +300 (1 polvo de redstone)");
        fill(24, Items.OAK_LOG, "CAMBIAR MADERA");
        fill(25, vanilla("copper_block"), "CAMBIAR COBRE");
        fill(26, Items.REDSTONE_TORCH, "CAMBIAR OJOS");
        fill(28, Items.HOPPER, bot == null ? "FILTRO DE CARGA" : "FILTRO DE CARGA: " + bot.storageFilterName());
        fill(29, Items.IRON_HOE, "HARVEST + REPLANT usan el Punto A como zona de trabajo");
        fill(30, Items.SHIELD, "GUARDIA protege cerca de la estación o del Punto A");
        fill(35, Items.CRAFTER,
                bot == null ? "PUERTO MÓDULO: sin autómata" : "PUERTO MÓDULO: " + bot.moduleName());
        fill(36, Items.COPPER_INGOT, "Tablillas de rutina: guardar y transferir programas");
        fill(37, Items.WRITABLE_BOOK, "APLICAR RUTINA del módulo equipado (requiere confirmación)");
        if (bot != null) {
            fill(32, Items.CHEST, "Cofre: " + (bot.chest() == null ? "sin vincular" : bot.chest().toShortString()));
            fill(33, Items.MAP, "Punto A: " + (bot.pointA() == null ? "no definido" : bot.pointA().toShortString()));
            fill(34, Items.MAP, "Punto B: " + (bot.pointB() == null ? "no definido" : bot.pointB().toShortString()));
        }
    }

    /**
     * With no bot only the heading at slot 8 is drawn.
     */
    private void drawStatusPage(AutomatonEntity bot) {
        fill(8, Items.COMPASS, "ESTADO DEL AUTÓMATA");
        if (bot != null) {
            fill(19, Items.PAPER, "Estado actual: " + bot.status());
            fill(20, Items.WRITABLE_BOOK, "Ir a PROGRAMA");
            // Shows the program counter as a 1-based step, or none when the program is empty.
            fill(21, Items.CLOCK, "Siguiente paso: " + (bot.program().size() == 0 ? "ninguno" : String.valueOf(bot.programCounter() + 1)));
            fill(22, Items.HOPPER, "Carga actual: " + bot.cargoCount());
            fill(23, Items.REDSTONE,
                    "Energía: " + bot.energy() + " / 2400");
            fill(24, Items.CRAFTER, "Ir a TALLER");

            // Indexes 9-12, 7 and 8 into PALETTE_ITEMS are HARVEST, REPLANT, GUARD, CHARGE,
            // IF_ITEM and REPEAT2, so these icons match the palette ones.
            fill(27, PALETTE_ITEMS[9], "COSECHAR: rompe cultivos maduros");
            fill(28, PALETTE_ITEMS[10], "REPLANTAR: usa semillas o verduras en la carga");
            fill(29, PALETTE_ITEMS[11], "GUARDIA: persigue hostiles y activa alarma");
            fill(30, PALETTE_ITEMS[12], "RECARGAR: vuelve a la estación y sube energía");
            fill(31, PALETTE_ITEMS[7], "SI HAY OBJETO: sensor para ramas simples");
            fill(32, PALETTE_ITEMS[8], "REPETIR 2: repite el siguiente bloque");
            fill(35, Items.BOOK, "Sugerencia granja: [COSECHAR -> RECOGER -> REPLANTAR -> DEPOSITAR]");
            fill(36, Items.BOOK, "Sugerencia logística: [SI HAY OBJETO -> RECOGER -> DEPOSITAR -> VOLVER]");
            fill(37, Items.BOOK, "Sugerencia guardia: [GUARDIA -> ESPERAR -> REPETIR 2]");
            fill(38, Items.BOOK, "Sugerencia patrulla: [PATRULLAR -> GUARDIA -> PATRULLAR -> VOLVER]");
            fill(39, AutomatonModules.TABLET,
                    "Tablilla: lleva una en tu inventario para grabar o cargar");
            // Math.max turns "no module" (0) into 1, so the icon shows module 1's item while the
            // label reports moduleName.
            fill(40, AutomatonModules.itemForModule(Math.max(1, bot.module())),
                    "Módulo instalado: " + bot.moduleName());
        }
    }
}
