// Stand-in for authlib's GameProfile (com.mojang.authlib.GameProfile, a record since authlib 7; properties left out);
// see README.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
