/*
 * Registration paths; their ordinals are persisted, so the constant order matters.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

public enum RegisterSelectEnum {
    HAVE_ALRINOR_CARD,
    HAVE_NEW_AQUA_CARD,
    HAVE_OLD_AQUA_CARD,
    NOT_HAVE_ALRINOR_CARD,
    ALREADY_REGISTER_KOKKOPAY,
}
