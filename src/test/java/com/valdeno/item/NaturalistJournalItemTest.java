/*
 * Checks that using the naturalist journal opens a book for the main hand and fills the used stack
 * with written book content. The content has five pages, and the last is the Stoneback's
 * description id.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdeno.TestWorld;
import com.valdeno.entity.ecosystem.EcosystemRegistration;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import org.junit.jupiter.api.Test;

class NaturalistJournalItemTest {
    @Test
    void useOpensTheJournalsPages() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemStack journal = new ItemStack(ValdenoItems.NATURALIST_JOURNAL);

        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, journal));
        // The open-book packet, naming the main hand, must be the last packet sent to the player.
        assertEquals(new ClientboundOpenBookPacket(InteractionHand.MAIN_HAND), player.connection.sentPackets().getLast());
        // The content is read from the same journal stack that was used, so the pages are written
        // into the held item.
        WrittenBookContent content = journal.get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertEquals(5, content.pages().size());
        assertEquals(EcosystemRegistration.STONEBACK.getDescriptionId(), content.pages().getLast().raw().getString());
    }
}
