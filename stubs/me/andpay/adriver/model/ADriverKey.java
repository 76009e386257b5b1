package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverKey (no members are used).
 */
public class ADriverKey {
}
