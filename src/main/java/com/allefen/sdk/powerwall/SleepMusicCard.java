/*
 * Card subtype that passes its title, message and logo URL unchanged to the PowerWallCard
 * constructor.
 */
package com.allefen.sdk.powerwall;

/**
 * Card for sleep music.
 */

public class SleepMusicCard extends PowerWallCard {

    public SleepMusicCard(String title, String message, String logoUrl) {
        super(title, message, logoUrl);
    }

}
