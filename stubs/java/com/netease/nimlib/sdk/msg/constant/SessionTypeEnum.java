package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the IM SDK: session types; values are the app's wire codes. */
public enum SessionTypeEnum {
    None(-1),
    P2P(0),
    Team(1),
    System(10001);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value; None for an unknown value. */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return None;
    }
}
