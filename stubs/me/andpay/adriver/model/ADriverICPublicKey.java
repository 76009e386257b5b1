package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverICPublicKey (no members are used).
 */
public class ADriverICPublicKey {
}
