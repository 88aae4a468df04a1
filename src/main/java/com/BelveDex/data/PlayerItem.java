/*
 * A player's id, name and image, all kept as strings.
 */
package com.BelveDex.data;

public class PlayerItem {
    public String playerId, playerName, playerImage;
}
