/*
 * Lists the tocon roles, each with an id and an asset name; the ritual code prefers ELDER when
 * electing a leader and gives it the chant animation.
 */
package com.valdeno.entity.tocon;

public enum ToconRole {
    BASE("tocon", "tocon"),
    RESIDENT("tocon_resident", "tocon_resident"),
    CORRUPTED("tocon_corrupted", "tocon_corrupted"),
    FORAGER("tocon_forager", "tocon_forager"),
    ARTISAN("tocon_artisan", "tocon_artisan"),
    ELDER("tocon_elder", "tocon_elder"),
    GUARD("tocon_guard", "tocon_guard"),
    SCOUT("tocon_scout", "tocon_scout");
    public final String id;
    public final String asset;
    ToconRole(String id, String asset){this.id=id;this.asset=asset;}
}
