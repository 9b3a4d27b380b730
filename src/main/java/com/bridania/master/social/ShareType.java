package com.bridania.master.social;

/**
 * Where a share goes; ShareHelper picks the message template by it.
 */
public enum ShareType {
    FACEBOOK,
    GENERIC,
    SMS,
    TWITTER
}
