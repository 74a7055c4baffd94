/*
 * Maps an event key to a short creature-sound line and wraps it as a literal chat component.
 * Several keys share a line, and any unknown key falls back to "Tok?".
 */
package com.valdeno.entity.tocon;

import net.minecraft.network.chat.Component;

final class ToconVoice {
    private ToconVoice() {}
    /**
     * The text is shown as written, with no translation lookup.
     */
    static Component reply(String event) { String s = switch (event) {
            case "tocon_greeting", "collector_help" -> "Prrr… tok!";
            case "artisan_help" -> "Tik-tok… tik?";
            case "guard_help" -> "Tok! Tok!";
            case "elder_help" -> "Hrrum… prrr…";
            case "resin_work" -> "Tik-tik… tok…";
            case "resin_repaired", "explorer_arrived" -> "Prrr! Tok-tok!";
            case "explorer_blocked", "explorer_no_find", "recovery_needs_ritual" -> "Krr… prr?";
            case "recovery_started" -> "Hrrr… prrr…";
            case "explorer_follow" -> "Prrip! Tok-tok!";
            case "collector_full", "tocon_busy" -> "Hrr… tok-tok.";
            default -> "Tok?";
        }; return Component.literal(s); }
}
