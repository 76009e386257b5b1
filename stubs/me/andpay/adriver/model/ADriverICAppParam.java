package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverICAppParam (no members are used).
 */
public class ADriverICAppParam {
}
