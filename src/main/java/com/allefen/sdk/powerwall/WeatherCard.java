package com.allefen.sdk.powerwall;

/**
 * A Weather card represents a weather forecast.
 */

public class WeatherCard extends PowerWallCard {
    /**
     * Adds nothing to PowerWallCard; the type alone marks the card as a weather card.
     */
    public WeatherCard(String title, String message, String logoUrl) {
        super(title, message, logoUrl);
    }
}
