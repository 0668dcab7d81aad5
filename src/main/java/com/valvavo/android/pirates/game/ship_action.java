/*
 * Five ship actions: keep distance, close, board, retreat, none.
 */
package com.valvavo.android.pirates.game;

public enum ship_action {
	ACTION_DISTANCE,
	ACTION_CLOSE,
	ACTION_BOARD,
	ACTION_RETREAT,
	ACTION_NONE
}
