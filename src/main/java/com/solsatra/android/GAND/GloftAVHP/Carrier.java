package com.solsatra.android.GAND.GloftAVHP;

/**
 * The device's carrier, as Device holds it. Nothing in the program reads a member of it yet.
 */
public class Carrier
{
}
