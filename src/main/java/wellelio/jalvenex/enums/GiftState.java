/*
 * Three outcomes of a gift claim: already claimed, IP limit reached, or allowed.
 */
package wellelio.jalvenex.enums;

public enum GiftState {
    CLAIMED,
    IP_LIMIT,
    CLAIM_OK
}
