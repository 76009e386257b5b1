package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverSwipeRequest (no members are used).
 */
public class ADriverSwipeRequest {
}
