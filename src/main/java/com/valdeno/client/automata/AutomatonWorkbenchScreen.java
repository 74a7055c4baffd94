/*
 * Draws and drives a client-side workbench screen for one automaton entity, matched to this menu's
 * station or else the nearest one within 18 blocks. tick() finds that entity and copies its
 * appearance and module into the local selection fields. extractBackground() renders from those
 * fields and records the hovered slot or stack for tooltips. mouseClicked() edits the same fields
 * and turns clicks into numeric button ids sent through the menu, so the server decides what
 * changes. The hit rectangles in extractBackground and mouseClicked are written out separately and
 * must stay matched.
 */
package com.valdeno.client.automata;

import com.valdeno.automata.AutomatonEntity;
import com.valdeno.automata.AutomatonModules;
import com.valdeno.automata.AutomatonStationMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class AutomatonWorkbenchScreen extends Screen implements MenuAccess<AutomatonStationMenu> {
    /**
     * Frame size in GUI pixels; init centres this rectangle, and every drawn offset below is
     * relative to its top-left corner.
     */
    private static final int W = 256;
    private static final int H = 226;

    private static final Identifier FRAME = Identifier.fromNamespaceAndPath("valdeno", "textures/gui/automaton_workbench.png");
    /**
     * Prefix completed in draw2dFallback with the wood, copper and eye indices, for example
     * tocon_2_1_1.png.
     */
    private static final String PREVIEW_BASE = "textures/gui/automata_preview/tocon_";

    // Palette
    private static final int GOLD = -1723048;
    private static final int GOLD_BRIGHT = 0xFFFFE080;
    private static final int WHITE = -659482;
    private static final int MUTED = -4148064;
    private static final int MUTED_DARK = -8030363;
    private static final int C_HEALTH = -2215117;
    private static final int C_ATTACK = -2198488;
    private static final int C_DEFENSE = -13385640;
    private static final int C_ENERGY = -14309152;

    /**
     * Indexed by selectedWood (0 to 5), the most significant part of the look code, which is wood
     * times 8.
     */
    private static final String[] WOODS = {"Roble", "Abeto", "Abedul", "Selva", "Acacia", "Roble Oscuro"};
    /**
     * Indexed by selectedCopper (0 to 3), with COPPER_COLORS at the same index giving the label
     * colour.
     */
    private static final String[] COPPER_STATES = {"Cobre Pulido", "Cobre Expuesto", "Cobre Degradado", "Pátina Oxidada"};
    private static final int[] COPPER_COLORS = {-1736632, -3766176, -8806274, -12212080};
    /**
     * Indexed by selectedEyes (0 or 1), with EYE_COLORS at the same index giving the swatch
     * colour.
     */
    private static final String[] EYE_NAMES = {"Núcleo Redstone (Rojo)", "Núcleo Jade (Verde)"};
    private static final int[] EYE_COLORS = {-53200, -13896328};

    private static final int[] MODULE_IDS = {3, 1, 2, 4, 5}; // CENTINELA index 0, CULTIVADOR 1, PORTADOR 2, RECOLECTOR 3, SABIO 4
    /**
     * Parallel to MODULE_IDS, so selectedRole picks both the name and the id. The stat tables in
     * drawStatBars and the cases in drawSkillsTooltip use the same index order.
     */
    private static final String[] MODULE_NAMES = {"CENTINELA", "CULTIVADOR", "PORTADOR", "RECOLECTOR", "SABIO"};

    private final AutomatonStationMenu menu;
    /**
     * Refreshed by tick(); it may be null or a dead entity, so every use checks isAlive before
     * treating it as present.
     */
    private AutomatonEntity cachedBot;
    /**
     * Counts ticks since the screen opened; it sets the entity refresh cadence and the phase of
     * the 2D preview bob.
     */
    private int previewTicks;

    private int selectedRole = 0;
    private int selectedWood = 0;
    private int selectedCopper = 0;
    private int selectedEyes = 0;
    /**
     * The -1 sentinels match no real id or appearance, so the first entity found always overwrites
     * the local selection.
     */
    private int lastSyncedBotId = -1;
    private int lastSyncedAppearance = -1;
    /**
     * Written during each render pass and read later in the same pass to choose a tooltip; -1
     * means no module slot is hovered.
     */
    private int hoveredSlot = -1;
    private ItemStack hoveredStack = ItemStack.EMPTY;

    private boolean rotating;
    /**
     * Offsets for the point the rendered entity looks toward. Dragging changes them: yaw has no
     * limit and pitch is clamped to plus or minus 25.
     */
    private float modelYaw = 24.0F;
    private float modelPitch = 6.0F;

    /**
     * Set in init, which also runs again on resize, so the frame stays centred.
     */
    private float originX;
    private float originY;

    public AutomatonWorkbenchScreen(AutomatonStationMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override public AutomatonStationMenu getMenu() { return menu; }
    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        super.init();
        // Rounds half the spare space; for example, width 427 gives (427 - 256) * 0.5 = 85.5,
        // which rounds to 86.
        originX = Math.round((this.width - W) * 0.5F);
        originY = Math.round((this.height - H) * 0.5F);
    }

    @Override
    public void onClose() {
        // Closing the player's container first lets the server-side menu close as well, instead of
        // only this screen going away.
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.closeContainer();
        }
        super.onClose();
    }

    @Override
    public void tick() {
        // Searches again on ticks 1, 17, 33 and so on, and right away whenever there is no living
        // cached entity, so a swap to another nearby automaton is picked up within 16 ticks.
        if (++previewTicks % 16 == 1 || cachedBot == null || !cachedBot.isAlive()) cachedBot = findBot();
        if (cachedBot != null && cachedBot.isAlive()) {
            // Decodes only when the entity or its appearance changes, so local edits made while
            // the server has not yet answered are not overwritten each tick.
            if (cachedBot.getId() != lastSyncedBotId || cachedBot.appearance() != lastSyncedAppearance) {
                lastSyncedBotId = cachedBot.getId();
                lastSyncedAppearance = cachedBot.appearance();
                // Clamps to 0..47, the 6 × 4 × 2 possible looks. For example, 19 decodes to wood
                // 19/8 = 2, copper (19/2) % 4 = 1, eyes 19 % 2 = 1.
                int look = Math.max(0, Math.min(47, lastSyncedAppearance));
                selectedWood = look / 8;
                selectedCopper = (look / 2) % 4;
                selectedEyes = look % 2;
            }
            // While the entity has a module, this sets selectedRole again on every tick, so a slot
            // clicked locally only stays selected if it matches the entity's module.
            if (cachedBot.module() > 0) {
                for (int i = 0; i < MODULE_IDS.length; i++) {
                    if (MODULE_IDS[i] == cachedBot.module()) {
                        selectedRole = i;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Dims the world behind the frame with a translucent black overlay before the frame
        // texture is drawn over it.
        g.fill(0, 0, this.width, this.height, 0x88000000);
        
        int ox = (int) originX;
        int oy = (int) originY;

        // Draw the menu background frame from texture
        g.blit(RenderPipelines.GUI_TEXTURED, FRAME, ox, oy, 0.0F, 0.0F, W, H, 256, 256);

        // Title
        AutomatonEntity bot = cachedBot;
        if (bot != null && bot.isAlive()) {
            g.centeredText(this.font, "✦ TALLER DE TOCÓN ✦", ox + W / 2, oy + 10, GOLD_BRIGHT);
        } else {
            g.centeredText(this.font, "✦ TALLADO DE TOCÓN ✦", ox + W / 2, oy + 10, GOLD_BRIGHT);
        }

        // Model viewing panel
        int activeModule = bot != null && bot.isAlive() ? bot.module() : 0;
        // A present entity with a module shows its own module name; otherwise the locally selected
        // role is shown.
        String roleTitle = (bot != null && bot.isAlive() && activeModule > 0)
                ? bot.moduleName().toUpperCase()
                : MODULE_NAMES[selectedRole];
        g.centeredText(this.font, roleTitle, ox + 55, oy + 31, GOLD);

        // The entity model is drawn only for a living entity, and a RuntimeException during that
        // draw falls back to the 2D sprite.
        if (bot != null && bot.isAlive()) {
            try {
                // The last two coordinates act as a virtual cursor the model turns toward;
                // subtracting modelYaw and modelPitch makes drag rotation move that point.
                InventoryScreen.extractEntityInInventoryFollowsMouse(
                    g, ox + 18, oy + 38, ox + 90, oy + 94, 30, 0.0F, ox + 54 - modelYaw, oy + 66 - modelPitch, bot
                );
            } catch (RuntimeException e) {
                draw2dFallback(g, ox, oy, selectedWood, selectedCopper, selectedEyes);
            }
        } else {
            draw2dFallback(g, ox, oy, selectedWood, selectedCopper, selectedEyes);
        }

        // Customization indicators
        boolean hoverWoodL = inside(mouseX, mouseY, ox + 14, oy + 95, 12, 11);
        boolean hoverWoodR = inside(mouseX, mouseY, ox + 82, oy + 95, 12, 11);
        boolean hoverWoodC = inside(mouseX, mouseY, ox + 26, oy + 95, 56, 11);

        boolean hoverCopL = inside(mouseX, mouseY, ox + 14, oy + 108, 12, 11);
        boolean hoverCopR = inside(mouseX, mouseY, ox + 82, oy + 108, 12, 11);
        boolean hoverCopC = inside(mouseX, mouseY, ox + 26, oy + 108, 56, 11);

        g.text(this.font, "◀", ox + 16, oy + 97, hoverWoodL ? GOLD_BRIGHT : MUTED_DARK);
        g.centeredText(this.font, WOODS[selectedWood], ox + 55, oy + 97, hoverWoodC ? GOLD_BRIGHT : WHITE);
        g.text(this.font, "▶", ox + 84, oy + 97, hoverWoodR ? GOLD_BRIGHT : MUTED_DARK);

        g.text(this.font, "◀", ox + 16, oy + 109, hoverCopL ? GOLD_BRIGHT : MUTED_DARK);
        g.centeredText(this.font, COPPER_STATES[selectedCopper], ox + 55, oy + 109, hoverCopC ? GOLD_BRIGHT : COPPER_COLORS[selectedCopper]);
        g.text(this.font, "▶", ox + 84, oy + 109, hoverCopR ? GOLD_BRIGHT : MUTED_DARK);

        // Core Eyes
        boolean hoverEyes = inside(mouseX, mouseY, ox + 98, oy + 54, 14, 14);
        if (hoverEyes) {
            g.outline(ox + 98, oy + 54, 14, 14, 0xFFFFFFFF);
        }
        g.fill(ox + 101, oy + 57, ox + 107, oy + 63, EYE_COLORS[selectedEyes]);
        g.fill(ox + 103, oy + 58, ox + 105, oy + 60, 0xFFFFFFFF);

        // Filter toggle
        boolean hoverFilter = inside(mouseX, mouseY, ox + 98, oy + 70, 14, 14);
        if (hoverFilter) {
            g.outline(ox + 98, oy + 70, 14, 14, 0xFFFFFFFF);
        }
        if (bot != null && bot.isAlive()) {
            g.centeredText(this.font, "F", ox + 105, oy + 73, GOLD_BRIGHT);
        } else {
            g.centeredText(this.font, "✦", ox + 105, oy + 73, MUTED_DARK);
        }

        // Module slots
        hoveredSlot = -1;
        for (int i = 0; i < MODULE_IDS.length; i++) {
            // The 26-pixel stride puts slot 4 at ox + 219, and its 22-pixel hit box ends at ox +
            // 241, inside the 256-wide frame.
            int slotX = ox + 115 + i * 26;
            int slotY = oy + 25;

            Item modItem = AutomatonModules.itemForModule(MODULE_IDS[i]);
            if (modItem != null) {
                g.item(new ItemStack(modItem), slotX + 3, slotY + 3);
            }

            // The entity's installed module gets the bright outline and corner mark; otherwise
            // only the locally selected slot gets the plain gold outline.
            if (activeModule == MODULE_IDS[i]) {
                g.outline(slotX, slotY, 23, 23, GOLD_BRIGHT);
                g.fill(slotX + 17, slotY + 1, slotX + 21, slotY + 5, -13250480);
            } else if (selectedRole == i) {
                g.outline(slotX, slotY, 23, 23, GOLD);
            }

            if (inside(mouseX, mouseY, slotX, slotY, 22, 22)) {
                g.outline(slotX, slotY, 23, 23, 0xFFFFFFFF);
                hoveredSlot = i;
            }
        }

        // Stat Bars
        drawStatBars(g, ox, oy, bot, selectedRole);

        // Action Button
        boolean hoverAction = inside(mouseX, mouseY, ox + 115, oy + 102, 128, 20);
        if (bot != null && bot.isAlive()) {
            if (bot.running()) {
                g.blit(RenderPipelines.GUI_TEXTURED, FRAME, ox + 115, oy + 102, 0.0F, 228.0F, 128, 20, 256, 256);
                g.centeredText(this.font, "⏸  PAUSAR AUTÓMATA", ox + 179, oy + 108, WHITE);
            } else {
                int u = hoverAction ? 128 : 115;
                int v = hoverAction ? 228 : 102;
                g.blit(RenderPipelines.GUI_TEXTURED, FRAME, ox + 115, oy + 102, u, v, 128, 20, 256, 256);
                g.centeredText(this.font, "▶  CONFIRMAR Y ACTIVAR", ox + 179, oy + 108, WHITE);
            }
        } else {
            // Without an entity, assembly needs creative mode or at least 4 copper ingots, 4
            // redstone and 2 logs of any kind, counted across the player's whole inventory.
            boolean canCraft = isPlayerCreative() || (countItem(Items.COPPER_INGOT) >= 4 && countItem(Items.REDSTONE) >= 4 && countLogs() >= 2);
            if (canCraft) {
                int u = hoverAction ? 128 : 115;
                int v = hoverAction ? 228 : 102;
                g.blit(RenderPipelines.GUI_TEXTURED, FRAME, ox + 115, oy + 102, u, v, 128, 20, 256, 256);
                g.centeredText(this.font, "⚒  ENSAMBLAR AUTÓMATA", ox + 179, oy + 108, GOLD_BRIGHT);
            } else {
                g.blit(RenderPipelines.GUI_TEXTURED, FRAME, ox + 115, oy + 102, 0.0F, 228.0F, 128, 20, 256, 256);
                g.centeredText(this.font, "⚒  FALTAN MATERIALES", ox + 179, oy + 108, -2068368);
            }
        }

        // Player Inventory
        hoveredStack = ItemStack.EMPTY;
        drawPlayerInventory(g, ox, oy, mouseX, mouseY);

        // Tooltip rendering
        if (!hoveredStack.isEmpty()) {
            g.setTooltipForNextFrame(this.font, hoveredStack, mouseX, mouseY);
        } else if (hoverAction && (bot == null || !bot.isAlive())) {
            drawAssemblyTooltip(g, mouseX, mouseY);
        } else if (hoverAction && bot != null && bot.isAlive()) {
            drawStatusTooltip(g, mouseX, mouseY, bot);
        } else if (hoverEyes) {
            drawCustomTooltip(g, mouseX, mouseY, "Núcleo / Ojos", EYE_NAMES[selectedEyes], "(Click para alternar color)");
        } else if (hoverFilter) {
            String filterDesc = (bot != null && bot.isAlive()) ? "Filtro: " + bot.storageFilterName() : "Requiere autómata despierto";
            drawCustomTooltip(g, mouseX, mouseY, "Almacén y Filtro", filterDesc, "(Click para alternar)");
        } else if (hoverWoodL || hoverWoodR || hoverWoodC) {
            drawCustomTooltip(g, mouseX, mouseY, "Tipo de Madera", WOODS[selectedWood], "(Click en flechas para cambiar)");
        } else if (hoverCopL || hoverCopR || hoverCopC) {
            drawCustomTooltip(g, mouseX, mouseY, "Pátina de Cobre", COPPER_STATES[selectedCopper], "(Click en flechas para cambiar)");
        } else if (hoveredSlot >= 0) {
            drawSkillsTooltip(g, mouseX, mouseY, hoveredSlot);
        } else if (inside(mouseX, mouseY, ox + 14, oy + 32, 80, 60)) {
            drawSkillsTooltip(g, mouseX, mouseY, selectedRole);
        }
    }

    private void draw2dFallback(GuiGraphicsExtractor g, int ox, int oy, int wood, int copper, int eyes) {
        // Builds the sprite path from the three selection indices rather than from the entity, so
        // the preview follows unsent local edits too.
        Identifier sprite = Identifier.fromNamespaceAndPath("valdeno", PREVIEW_BASE + wood + "_" + copper + "_" + eyes + ".png");
        // The sine term moves up to ±2 pixels and advances 0.08 radians per tick, about 79 ticks
        // per cycle, rounded to whole pixels at the translate.
        float bob = (float) Math.sin(previewTicks * 0.08F) * 2.0F;
        // Scaled-down sprite with a slight vertical bob
        g.pose().pushMatrix();
        g.pose().translate(ox + 22, oy + 36 + Math.round(bob));
        // Scaling by 0.42 shrinks the 160 × 126 sprite to about 67 × 53 pixels, so it fits the
        // model panel.
        g.pose().scale(0.42F, 0.42F);
        g.blit(RenderPipelines.GUI_TEXTURED, sprite, 0, 0, 0.0F, 0.0F, 160, 126, 160, 126);
        g.pose().popMatrix();
    }

    private void drawStatBars(GuiGraphicsExtractor g, int ox, int oy, AutomatonEntity bot, int roleIdx) {
        // Index 0 (CENTINELA) uses a maximum of 30 HP and the others 24. With no entity the bar
        // shows full, because the current value defaults to the maximum.
        float maxHp = roleIdx == 0 ? 30.0F : 24.0F;
        float curHp = bot != null && bot.isAlive() ? bot.getHealth() : maxHp;
        float hpPct = Math.max(0.0F, Math.min(1.0F, curHp / maxHp));

        int[] atkStats = {8, 2, 3, 4, 5};
        // Attack and defence come from fixed tables out of 10. For example, defence 7 for index 4
        // fills 108 × 0.7 = 75.6, which rounds to 76 pixels.
        float atkPct = atkStats[roleIdx] / 10.0F;

        int[] defStats = {8, 5, 6, 4, 7};
        float defPct = defStats[roleIdx] / 10.0F;

        int maxEnergy = 2400;
        int curEnergy = bot != null && bot.isAlive() ? bot.energy() : maxEnergy;
        // Energy is clamped to a fraction of 2400; for example, 600 fills 108 × 0.25 = 27 pixels.
        // With no entity it shows full, and the label prints the unclamped value.
        float nrgPct = Math.max(0.0F, Math.min(1.0F, (float) curEnergy / maxEnergy));

        int bx = ox + 132;
        int bw = 108;

        int fillHp = Math.round(bw * hpPct);
        g.fill(bx, oy + 53, bx + fillHp, oy + 59, C_HEALTH);
        g.text(this.font, Math.round(curHp) + "/" + Math.round(maxHp) + " HP", bx + 36, oy + 53, WHITE);

        int fillAtk = Math.round(bw * atkPct);
        g.fill(bx, oy + 65, bx + fillAtk, oy + 71, C_ATTACK);
        g.text(this.font, atkStats[roleIdx] + " Daño", bx + 38, oy + 65, WHITE);

        int fillDef = Math.round(bw * defPct);
        g.fill(bx, oy + 77, bx + fillDef, oy + 83, C_DEFENSE);
        g.text(this.font, defStats[roleIdx] + " Blindaje", bx + 32, oy + 77, WHITE);

        int fillNrg = Math.round(bw * nrgPct);
        g.fill(bx, oy + 89, bx + fillNrg, oy + 95, C_ENERGY);
        g.text(this.font, curEnergy + "/" + maxEnergy, bx + 28, oy + 89, WHITE);
    }

    private void drawPlayerInventory(GuiGraphicsExtractor g, int ox, int oy, int mouseX, int mouseY) {
        // With no player nothing is drawn, so hoveredStack stays empty and no item tooltip
        // appears.
        if (this.minecraft == null || this.minecraft.player == null) return;
        Inventory inv = this.minecraft.player.getInventory();

        g.text(this.font, "INVENTARIO DEL JUGADOR", ox + 47, oy + 128, MUTED);

        // 3 Rows of main inventory (9 to 35)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main storage starts at slot 9, so row 1, column 4 reads slot 9 + 9 + 4 = 22. The
                // +1 on the coordinates sets the 16-pixel item inside its 18-pixel cell.
                int slotIdx = 9 + row * 9 + col;
                int sx = ox + 47 + col * 18 + 1;
                int sy = oy + 139 + row * 18 + 1;

                ItemStack stack = inv.getItem(slotIdx);
                if (!stack.isEmpty()) {
                    g.item(stack, sx, sy);
                    g.itemDecorations(this.font, stack, sx, sy);
                }
                if (inside(mouseX, mouseY, sx, sy, 16, 16)) {
                    g.fill(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
                    hoveredStack = stack;
                }
            }
        }

        // Hotbar row (slots 0 to 8)
        for (int col = 0; col < 9; col++) {
            int sx = ox + 47 + col * 18 + 1;
            int sy = oy + 197 + 1;

            ItemStack stack = inv.getItem(col);
            if (!stack.isEmpty()) {
                g.item(stack, sx, sy);
                g.itemDecorations(this.font, stack, sx, sy);
            }
            if (inside(mouseX, mouseY, sx, sy, 16, 16)) {
                g.fill(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
                hoveredStack = stack;
            }
        }
    }

    private void drawAssemblyTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Keeps the 158-wide panel inside the right screen edge, and clamps its top between 10 and
        // height − 150, so the 136-pixel height fits with some margin.
        int tx = Math.min(this.width - 165, mouseX + 12);
        int ty = Math.max(10, Math.min(this.height - 150, mouseY - 20));
        int tw = 158;
        int th = 136;

        g.fill(tx, ty, tx + tw, ty + th, -200144356);
        g.outline(tx, ty, tw, th, -2056144);
        g.outline(tx + 1, ty + 1, tw - 2, th - 2, -10866592);

        g.text(this.font, "✦ RECETA DE ENSAMBLAJE", tx + 6, ty + 6, GOLD_BRIGHT);

        // Repeats the requirement check from extractBackground, so the ticks and crosses here and
        // the button state use the same thresholds.
        boolean creative = isPlayerCreative();
        int copper = countItem(Items.COPPER_INGOT);
        int redstone = countItem(Items.REDSTONE);
        int logs = countLogs();
        boolean canCraft = creative || (copper >= 4 && redstone >= 4 && logs >= 2);

        if (creative) {
            g.text(this.font, "✔ Modo Creativo: ¡Gratis!", tx + 8, ty + 20, 0xFF55FF55);
        } else {
            int cCop = copper >= 4 ? 0xFF55FF55 : 0xFFFF5555;
            g.text(this.font, (copper >= 4 ? "✔ " : "✘ ") + "Cobre: " + copper + "/4", tx + 8, ty + 20, cCop);

            int cRed = redstone >= 4 ? 0xFF55FF55 : 0xFFFF5555;
            g.text(this.font, (redstone >= 4 ? "✔ " : "✘ ") + "Redstone: " + redstone + "/4", tx + 8, ty + 32, cRed);

            int cLog = logs >= 2 ? 0xFF55FF55 : 0xFFFF5555;
            g.text(this.font, (logs >= 2 ? "✔ " : "✘ ") + "Troncos: " + logs + "/2", tx + 8, ty + 44, cLog);
        }

        g.fill(tx + 6, ty + 58, tx + tw - 6, ty + 59, -10866592);

        // Lists what will be encoded into the assembly request: the chosen role plus the three
        // appearance indices.
        g.text(this.font, "Rol inicial: " + MODULE_NAMES[selectedRole], tx + 8, ty + 64, -8080);
        g.text(this.font, "Madera: " + WOODS[selectedWood], tx + 8, ty + 76, -2043720);
        g.text(this.font, "Cobre: " + COPPER_STATES[selectedCopper], tx + 8, ty + 88, COPPER_COLORS[selectedCopper]);
        g.text(this.font, "Núcleo: " + (selectedEyes == 0 ? "Redstone" : "Jade"), tx + 8, ty + 100, EYE_COLORS[selectedEyes]);

        g.fill(tx + 6, ty + 114, tx + tw - 6, ty + 115, -10866592);

        if (canCraft) {
            g.text(this.font, "▶ ¡Click para ensamblar!", tx + 8, ty + 120, 0xFF55FF55);
        } else {
            g.text(this.font, "✘ Faltan materiales", tx + 8, ty + 120, 0xFFFF7777);
        }
    }

    private void drawStatusTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY, AutomatonEntity bot) {
        // The same placement rule as the assembly panel, sized for the shorter 152 × 68 status
        // panel.
        int tx = Math.min(this.width - 160, mouseX + 12);
        int ty = Math.max(10, Math.min(this.height - 85, mouseY - 15));
        int tw = 152;
        int th = 68;

        g.fill(tx, ty, tx + tw, ty + th, -200144356);
        g.outline(tx, ty, tw, th, -2056144);
        g.outline(tx + 1, ty + 1, tw - 2, th - 2, -10866592);

        g.text(this.font, "✦ ESTADO DEL AUTÓMATA", tx + 6, ty + 6, GOLD_BRIGHT);
        g.text(this.font, "Rol: " + bot.moduleName(), tx + 8, ty + 20, WHITE);
        g.text(this.font, "Energía: " + bot.energy() + "/2400", tx + 8, ty + 32, C_ENERGY);
        g.text(this.font, "Estado: " + (bot.running() ? "En Ejecución" : "Pausado"), tx + 8, ty + 44, bot.running() ? 0xFF55FF55 : -8080);
        g.text(this.font, bot.running() ? "▶ Click para pausar" : "▶ Click para activar", tx + 8, ty + 56, GOLD);
    }

    private void drawCustomTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY, String category, String value, String hint) {
        // Shared by the eye, filter, wood and copper tooltips, and always laid out as three lines:
        // category, current value and hint.
        int tx = Math.min(this.width - 150, mouseX + 12);
        int ty = Math.max(10, Math.min(this.height - 65, mouseY - 15));
        int tw = 142;
        int th = 50;

        g.fill(tx, ty, tx + tw, ty + th, -200144356);
        g.outline(tx, ty, tw, th, -2056144);
        g.outline(tx + 1, ty + 1, tw - 2, th - 2, -10866592);

        g.text(this.font, category, tx + 6, ty + 6, GOLD_BRIGHT);
        g.text(this.font, value, tx + 8, ty + 20, WHITE);
        g.text(this.font, hint, tx + 8, ty + 34, MUTED);
    }

    private void drawSkillsTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY, int roleIdx) {
        int tx = Math.min(this.width - 150, mouseX + 10);
        // Clamps the top to height − 155, so the 148-pixel panel fits vertically; the left
        // position is clamped the same way as the other tooltips.
        int ty = Math.max(10, Math.min(this.height - 155, mouseY - 15));
        int tw = 142;
        int th = 148;

        g.fill(tx, ty, tx + tw, ty + th, -233698788);
        g.outline(tx, ty, tw, th, -2056144);
        g.outline(tx + 1, ty + 1, tw - 2, th - 2, -10866592);

        String role = MODULE_NAMES[roleIdx];
        g.text(this.font, "✦ Sello: " + role, tx + 6, ty + 6, -8080);

        // Section colors
        int C_SECTION = -1010384;
        int C_BODY = -1515307;
        int C_PURPLE = -2783755;
        int C_GOLD = -12224;

        // Cases 0 to 4 follow the MODULE_NAMES order; any other index draws only the frame and
        // title.
        switch (roleIdx) {
            case 0: // Centinela
                g.text(this.font, "Pasiva Silvestre:", tx + 6, ty + 18, C_SECTION);
                g.text(this.font, "- Égida del Bosque (Resistencia)", tx + 10, ty + 28, C_BODY);
                g.text(this.font, "Ataque Base:", tx + 6, ty + 40, C_SECTION);
                g.text(this.font, "- Tajo de Guardia (8 Daño)", tx + 10, ty + 50, C_BODY);
                g.text(this.font, "Rutina:", tx + 6, ty + 62, C_SECTION);
                g.text(this.font, "- Patrulla entre Puntos A/B", tx + 10, ty + 72, C_BODY);
                g.text(this.font, "- Intercepta Hostiles", tx + 10, ty + 82, C_BODY);
                g.text(this.font, "- Alerta en Mesa", tx + 10, ty + 92, C_BODY);
                g.text(this.font, "Sinergia:", tx + 6, ty + 104, C_PURPLE);
                g.text(this.font, "- Blindaje Reforzado (30 HP)", tx + 10, ty + 114, C_BODY);
                g.text(this.font, "Maestría:", tx + 6, ty + 126, C_GOLD);
                g.text(this.font, "- Baluarte de la Arboleda", tx + 10, ty + 136, C_BODY);
                break;
            case 1: // Cultivador
                g.text(this.font, "Pasiva Silvestre:", tx + 6, ty + 18, C_SECTION);
                g.text(this.font, "- Abono Vivo (Acelera Cultivos)", tx + 10, ty + 28, C_BODY);
                g.text(this.font, "Tarea Principal:", tx + 6, ty + 40, C_SECTION);
                g.text(this.font, "- Cosecha y Bayas (2 Daño)", tx + 10, ty + 50, C_BODY);
                g.text(this.font, "Rutina:", tx + 6, ty + 62, C_SECTION);
                g.text(this.font, "- Cosecha Cultivos Maduros", tx + 10, ty + 72, C_BODY);
                g.text(this.font, "- Resiembra Automática", tx + 10, ty + 82, C_BODY);
                g.text(this.font, "- Guarda en Cofre Cercano", tx + 10, ty + 92, C_BODY);
                g.text(this.font, "Sinergia:", tx + 6, ty + 104, C_PURPLE);
                g.text(this.font, "- Radio de Huerta Amplio", tx + 10, ty + 114, C_BODY);
                g.text(this.font, "Maestría:", tx + 6, ty + 126, C_GOLD);
                g.text(this.font, "- Brote Perenne", tx + 10, ty + 136, C_BODY);
                break;
            case 2: // Portador
                g.text(this.font, "Pasiva Silvestre:", tx + 6, ty + 18, C_SECTION);
                g.text(this.font, "- Brisa Magnética (Atrae Ítems)", tx + 10, ty + 28, C_BODY);
                g.text(this.font, "Tarea Principal:", tx + 6, ty + 40, C_SECTION);
                g.text(this.font, "- Logística de Cofres (3 Daño)", tx + 10, ty + 50, C_BODY);
                g.text(this.font, "Rutina:", tx + 6, ty + 62, C_SECTION);
                g.text(this.font, "- Auto-Vincula Cofre/Barril", tx + 10, ty + 72, C_BODY);
                g.text(this.font, "- Recoge y Clasifica", tx + 10, ty + 82, C_BODY);
                g.text(this.font, "- Entrega al Jugador (Click)", tx + 10, ty + 92, C_BODY);
                g.text(this.font, "Sinergia:", tx + 6, ty + 104, C_PURPLE);
                g.text(this.font, "- Caravana Incesante", tx + 10, ty + 114, C_BODY);
                g.text(this.font, "Maestría:", tx + 6, ty + 126, C_GOLD);
                g.text(this.font, "- Mensajero del Bosque", tx + 10, ty + 136, C_BODY);
                break;
            case 3: // Recolector
                g.text(this.font, "Pasiva Silvestre:", tx + 6, ty + 18, C_SECTION);
                g.text(this.font, "- Hallazgo de Suelo (Liquen/Bayas)", tx + 10, ty + 28, C_BODY);
                g.text(this.font, "Tarea Principal:", tx + 6, ty + 40, C_SECTION);
                g.text(this.font, "- Exploración Veloz (4 Daño)", tx + 10, ty + 50, C_BODY);
                g.text(this.font, "Rutina:", tx + 6, ty + 62, C_SECTION);
                g.text(this.font, "- Barrido Amplio (13 Bloques)", tx + 10, ty + 72, C_BODY);
                g.text(this.font, "- Filtro por Material", tx + 10, ty + 82, C_BODY);
                g.text(this.font, "- Desentierra Recursos", tx + 10, ty + 92, C_BODY);
                g.text(this.font, "Sinergia:", tx + 6, ty + 104, C_PURPLE);
                g.text(this.font, "- Paso Ligero (+Velocidad)", tx + 10, ty + 114, C_BODY);
                g.text(this.font, "Maestría:", tx + 6, ty + 126, C_GOLD);
                g.text(this.font, "- Buscador Ancestral", tx + 10, ty + 136, C_BODY);
                break;
            case 4: // Sabio
                g.text(this.font, "Pasiva Silvestre:", tx + 6, ty + 18, C_SECTION);
                g.text(this.font, "- Simbiosis (Repara Herramientas)", tx + 10, ty + 28, C_BODY);
                g.text(this.font, "Tarea Principal:", tx + 6, ty + 40, C_SECTION);
                g.text(this.font, "- Sabiduría Silvestre (5 Daño)", tx + 10, ty + 50, C_BODY);
                g.text(this.font, "Rutina:", tx + 6, ty + 62, C_SECTION);
                g.text(this.font, "- Fotosíntesis Solar", tx + 10, ty + 72, C_BODY);
                g.text(this.font, "- Ahorro de Energía (-75%)", tx + 10, ty + 82, C_BODY);
                g.text(this.font, "- Ejecuta Tablillas Talladas", tx + 10, ty + 92, C_BODY);
                g.text(this.font, "Sinergia:", tx + 6, ty + 104, C_PURPLE);
                g.text(this.font, "- Armonía Perenne", tx + 10, ty + 114, C_BODY);
                g.text(this.font, "Maestría:", tx + 6, ty + 126, C_GOLD);
                g.text(this.font, "- Espíritu Primigenio", tx + 10, ty + 136, C_BODY);
                break;
        }
    }

    private void updateAppearance(boolean syncServer) {
        // Packs the selection as wood × 8 + copper × 2 + eyes; for example, wood 2, copper 1, eyes
        // 1 gives 19, sent as 1019.
        int look = selectedWood * 8 + selectedCopper * 2 + selectedEyes;
        // With no living entity the edit stays local, and it reaches the server only later, inside
        // the assembly code sent by the action button.
        if (syncServer && cachedBot != null && cachedBot.isAlive()) {
            send(1000 + look);
        }
    }

    private void send(int action) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            // Sends the number as a container button click for this menu's id; the menu on the
            // server side interprets it.
            this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left (0) and right (1) clicks are handled here; other buttons go to the default
        // behaviour.
        if (event.button() != 0 && event.button() != 1) {
            return super.mouseClicked(event, doubleClick);
        }

        int ox = (int) originX;
        int oy = (int) originY;
        double mx = event.x();
        double my = event.y();

        // Tests the areas in a fixed order, and the first rectangle that contains the click
        // consumes it.
        if (inside(mx, my, ox + 98, oy + 54, 14, 14)) {
            selectedEyes = (selectedEyes + 1) % 2;
            updateAppearance(true);
            return true;
        }

        if (inside(mx, my, ox + 98, oy + 70, 14, 14)) {
            // The filter toggle consumes the click even with no entity, so the click does not fall
            // through to the checks below.
            if (cachedBot != null && cachedBot.isAlive()) send(88);
            return true;
        }

        if (inside(mx, my, ox + 14, oy + 95, 12, 11)) {
            // Adding 5 modulo 6 steps back with wraparound, so wood 0 becomes 5. The copper left
            // arrow does the same with 3 modulo 4.
            selectedWood = (selectedWood + 5) % 6;
            updateAppearance(true);
            return true;
        }
        if (inside(mx, my, ox + 82, oy + 95, 12, 11)) {
            selectedWood = (selectedWood + 1) % 6;
            updateAppearance(true);
            return true;
        }
        if (inside(mx, my, ox + 26, oy + 95, 56, 11)) {
            selectedWood = (selectedWood + 1) % 6;
            updateAppearance(true);
            return true;
        }

        if (inside(mx, my, ox + 14, oy + 108, 12, 11)) {
            selectedCopper = (selectedCopper + 3) % 4;
            updateAppearance(true);
            return true;
        }
        if (inside(mx, my, ox + 82, oy + 108, 12, 11)) {
            selectedCopper = (selectedCopper + 1) % 4;
            updateAppearance(true);
            return true;
        }
        if (inside(mx, my, ox + 26, oy + 108, 56, 11)) {
            selectedCopper = (selectedCopper + 1) % 4;
            updateAppearance(true);
            return true;
        }

        // Uses the same slot rectangles as the render loop.
        for (int i = 0; i < MODULE_IDS.length; i++) {
            int slotX = ox + 115 + i * 26;
            int slotY = oy + 25;
            if (inside(mx, my, slotX, slotY, 22, 22)) {
                selectedRole = i;
                int targetModule = MODULE_IDS[i];
                AutomatonEntity bot = cachedBot;
                if (bot != null && bot.isAlive()) {
                    // A right click sends 81 whichever slot is clicked. A left click sends 82 when
                    // that module is already installed, otherwise 82 plus the id, which is 83 to
                    // 87 for ids 1 to 5.
                    if (event.button() == 1) {
                        send(81);
                    } else {
                        if (bot.module() == targetModule) {
                            send(82);
                        } else {
                            send(82 + targetModule);
                        }
                    }
                }
                return true;
            }
        }

        if (inside(mx, my, ox + 115, oy + 102, 128, 20)) {
            AutomatonEntity bot = cachedBot;
            if (bot != null && bot.isAlive()) {
                if (bot.running()) {
                    send(61); // Power off
                } else {
                    int targetModule = MODULE_IDS[selectedRole];
                    send(82 + targetModule); // Activate targetModule
                    send(60); // Power on
                }
            } else {
                // The assembly code is look × 6 + (id − 1); for example, look 19 with CULTIVADOR
                // (id 1) gives 114, sent as 2114. The 6 matches the five ids 1 to 5.
                int look = selectedWood * 8 + selectedCopper * 2 + selectedEyes;
                int targetModule = MODULE_IDS[selectedRole];
                int encoded = look * 6 + (targetModule - 1);
                send(2000 + encoded);
            }
            return true;
        }

        // A press on the model area only starts a drag; mouseDragged then rotates the model until
        // mouseReleased.
        if (inside(mx, my, ox + 14, oy + 32, 80, 60)) {
            rotating = true;
            return true;
        }

        // Inventory clicks act only while a living entity is present, and empty slots are skipped,
        // so clicks on them reach the default handler.
        if (this.minecraft != null && this.minecraft.player != null && cachedBot != null && cachedBot.isAlive()) {
            Inventory inv = this.minecraft.player.getInventory();
            for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                ItemStack stack = inv.getItem(slot);
                if (stack.isEmpty()) continue;

                // Reproduces the drawn layout. For example, slot 20 gives column (20 − 9) % 9 = 2
                // and row 11 / 9 = 1, so it is at ox + 84, oy + 158. Hotbar slots use the fixed
                // row at oy + 197.
                int col = slot < 9 ? slot : (slot - 9) % 9;
                int row = slot < 9 ? 3 : (slot - 9) / 9;
                int sx = ox + 47 + col * 18 + 1;
                int sy = (slot < 9 ? oy + 197 : oy + 139 + row * 18) + 1;

                if (inside(mx, my, sx, sy, 16, 16)) {
                    // A module item sends 80, redstone sends 54, and a TABLET sends 74 for a left
                    // click or 75 for a right click. Other items are not consumed and fall through
                    // to the default handler.
                    int module = AutomatonModules.moduleForItem(stack.getItem());
                    if (module > 0) {
                        send(80);
                        return true;
                    }
                    if (stack.is(Items.REDSTONE)) {
                        send(54);
                        return true;
                    }
                    if (stack.is(AutomatonModules.TABLET)) {
                        send(event.button() == 0 ? 74 : 75);
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (rotating) {
            // Dragging right moves the virtual look point left by 1.5 per pixel, and dragging down
            // lowers pitch by 1.2 per pixel before the clamp.
            modelYaw += (float) dx * 1.5F;
            modelPitch = Math.max(-25.0F, Math.min(25.0F, modelPitch - (float) dy * 1.2F));
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends the rotation, whichever button started it.
        rotating = false;
        return super.mouseReleased(event);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so x = 10 with w = 12 accepts 10 ≤ mx < 22, and adjacent rectangles
        // never both match.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    private int countItem(Item item) {
        if (this.minecraft != null && this.minecraft.player != null) {
            int count = 0;
            Inventory inv = this.minecraft.player.getInventory();
            // Adds stack sizes over every slot the inventory reports, so several partial stacks
            // add up toward the recipe.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.is(item)) {
                    count += stack.getCount();
                }
            }
            return count;
        }
        return 0;
    }

    private int countLogs() {
        if (this.minecraft != null && this.minecraft.player != null) {
            int count = 0;
            Inventory inv = this.minecraft.player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                // Matches by the logs tag, so any mix of log types counts toward the 2 required.
                if (stack.is(ItemTags.LOGS)) {
                    count += stack.getCount();
                }
            }
            return count;
        }
        return 0;
    }

    private boolean isPlayerCreative() {
        return this.minecraft != null && this.minecraft.player != null && this.minecraft.player.isCreative();
    }

    private AutomatonEntity findBot() {
        if (this.minecraft == null || this.minecraft.player == null || this.minecraft.level == null) return null;
        // Looks for living automatons in a box reaching 18 blocks from the player's block
        // position, not from the station.
        List<AutomatonEntity> mobs = this.minecraft.level.getEntitiesOfClass(
                AutomatonEntity.class, new AABB(this.minecraft.player.blockPosition()).inflate(18.0),
                LivingEntity::isAlive);
        if (mobs.isEmpty()) return null;
        BlockPos currentStation = menu.stationPosition();
        // A station position equal to BlockPos.ZERO means there is no station to match, so the
        // search goes straight to the nearest entity.
        if (!currentStation.equals(BlockPos.ZERO)) {
            for (AutomatonEntity mob : mobs) {
                if (currentStation.equals(mob.station())) return mob;
            }
        }
        AutomatonEntity nearest = mobs.getFirst();
        for (AutomatonEntity candidate : mobs) {
            // Compares squared distances, which avoids square roots. On a tie the earlier entity
            // in the list is kept.
            if (candidate.distanceToSqr(this.minecraft.player) < nearest.distanceToSqr(this.minecraft.player)) {
                nearest = candidate;
            }
        }
        return nearest;
    }
}
