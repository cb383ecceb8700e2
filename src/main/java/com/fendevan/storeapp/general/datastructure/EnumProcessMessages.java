package com.fendevan.storeapp.general.datastructure;

/**
 * Only the constants and their order are defined here; the grouping comments mark their purpose.
 */
public enum EnumProcessMessages {  // (1) StartUp Messages:
    NONE,
    READY,
    START_LOADING_DATA,
    LOADING_DATA,
    LOAD_DONE,
    LOAD_FAILED,
    // (2) Network Messages:
    NET_UNAVAILABLE,
    NET_QUERYUNAVAILABLE,
    // (3) Runtime Messages:
    BROADCAST_RECEIVED,
    // (4) VIEW RELATED Messages:
    MESSAGECOLUMNS_CHANGED,
    ORDERCOLUMNS_CHANGED,
    // (5) EasyQ SIP Messages:
    GET_TABLENUMBER,
    GET_POSCONFIRM,
    SIP_NOTSENT,
    SIP_ACCEPTED,

    // (6) PGB
    PGBBOOKINGFAILED,
    SAME_DATA,

    // Custom(Other) Messages:
    INITUI,

    /**
     * Generic slots for screens that need extra custom messages.
     */
    ACTION1,
    ACTION2,
    ACTION3,
    TOKEN_FAILED
}
