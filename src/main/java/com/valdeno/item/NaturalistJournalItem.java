package com.valdeno.item;

import com.valdeno.entity.ecosystem.EcosystemRegistration;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;

/** Field journal of the forest's creatures, read like a written book. */
public final class NaturalistJournalItem extends Item {
    public NaturalistJournalItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * One page per creature of the forest ecosystem, each holding the creature's own name, so the
     * pages follow the game's language.
     */
    public static WrittenBookContent createJournalContent() {
        List<Filterable<Component>> pages = Stream.of(EcosystemRegistration.LANTERN_SNAIL,
                        EcosystemRegistration.BURROW_DEER, EcosystemRegistration.RAINWALKER,
                        EcosystemRegistration.LICHEN_TORTOISE, EcosystemRegistration.STONEBACK)
                .map(type -> Filterable.<Component>passThrough(Component.translatable(type.getDescriptionId())))
                .toList();
        return new WrittenBookContent(Filterable.passThrough("Naturalist Journal"), "Valdeno", 0, pages, true);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Opens the pages the way a written book does.
        player.openItemGui(player.getItemInHand(hand), hand);
        return InteractionResult.SUCCESS;
    }
}
