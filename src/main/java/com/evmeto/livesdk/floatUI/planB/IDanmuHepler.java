/*
 * Contract for a view that appends danmu messages or violation notices and reports its type.
 */
package com.evmeto.livesdk.floatUI.planB;

public interface IDanmuHepler {
    int TYPE_NORMAL = 1;
    int TYPE_SPECIAL = 2;

    void appendDanmu(CharSequence message);

    void appendDanmu(CharSequence message,Boolean isWrong);

    void appendViolation();

    int getDanmuType();
}
