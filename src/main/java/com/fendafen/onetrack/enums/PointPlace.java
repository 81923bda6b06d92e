/*
 * Names three places a point can take: Start, Middle and End.
 */
package com.fendafen.onetrack.enums;

public enum PointPlace {
	Start, Middle, End;
}
