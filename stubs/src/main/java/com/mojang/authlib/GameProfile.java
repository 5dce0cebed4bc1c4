/* Stand-in for authlib's GameProfile: the account's id and name. */
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final String name;

    /**
     * The id is dropped here, unlike authlib, which keeps it.
     */
    public GameProfile(UUID id, String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
