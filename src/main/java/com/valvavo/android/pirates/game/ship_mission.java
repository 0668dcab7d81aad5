/*
 * Ship roles; generateShip sets gold, crew and cargo per role.
 */
package com.valvavo.android.pirates.game;

public enum ship_mission {
    SHIP_TRADING,
    SHIP_MISSION,
    SHIP_WARSHIP,
    SHIP_PATROL,
    SHIP_PIRATE,
    SHIP_HUNTER,
    SHIP_IGNORE
}
