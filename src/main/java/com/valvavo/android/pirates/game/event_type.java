/*
 * Seven event kinds, such as demand, surplus, hunters and invasions.
 */
package com.valvavo.android.pirates.game;

public enum event_type {
	DEMAND,
	SURPLUS,
	HUNTER,
	TARGET,
	INVASION,
	TROOPS,
	IMMIGRATION
}
