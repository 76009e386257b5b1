package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverResult (no members are used).
 */
public class ADriverResult {
}
