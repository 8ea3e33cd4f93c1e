package com.lorrirex.moonwidget.meeusalgorithms;

/**
 * Shared helpers after Meeus, Astronomical Algorithms. Angles are in degrees.
 */
public class Base {

    /**
     * Illuminated fraction of the Moon's disk, 0 to 1, from its phase angle i (Meeus 48.1).
     */
    public static double Illuminated(double angle) {
        return (1 + Math.cos(Math.toRadians(angle))) / 2;
    }

    /**
     * The angle brought into 0–360 degrees.
     */
    static double normalize(double angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }
}
