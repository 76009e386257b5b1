package vpos.emvkernel;

/**
 * Stand-in for the S100 EMV kernel's CA public key record (no members are used).
 */
public class EMVCAPK {
}
