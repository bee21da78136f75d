package com.dallevex.mtp.hyns;

/**
 * The signal long links, numbered as the int-typed calls name them.
 */
public enum LinkType {
    Unknown(0),
    Main(1),
    Sub(2);

    private final int value;

    LinkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LinkType getType(int value) {
        for (LinkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}
