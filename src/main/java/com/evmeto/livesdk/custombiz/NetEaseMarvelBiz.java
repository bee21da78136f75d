/*
 * Converts a server-supplied JSON layout (a game window plus card rectangles) into coordinates
 * relative to an Android view's measured size. It also remembers the last token seen so callers
 * can tell when it changes, and matches a type code against a fixed value. adaptCardsInfo parses
 * the JSON into the nested CardsInfo classes with fastjson, rewrites the rectangles in place, and
 * serializes the result back to a string.
 */
package com.evmeto.livesdk.custombiz;

import android.text.TextUtils;
import android.util.Size;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public final class NetEaseMarvelBiz {

    /**
     * Last token passed to checkAndSetToken, shared by all callers; it starts as null.
     */
    public static String lastToken;

    private static final int TARGET_TYPE = 18;

    /**
     * 检查 Token 是否更新
     *
     * @param token 新的 Token
     * @return true: 未更新;   false: 已经更新
     */
    public static boolean checkAndSetToken(String token) {
        // TextUtils.equals treats two nulls as equal, so passing null before any token is stored
        // counts as unchanged and returns true.
        if (TextUtils.equals(lastToken, token)) {
            return true;
        }
        lastToken = token;
        return false;
    }

    /**
     * 将后台原始数据，转换为安卓显示数据
     *
     * @param size           View 的测量大小
     * @param originCardInfo 后台原始数据
     * @return 转换为安卓给定显示大小的坐标
     */
    public static String adaptCardsInfo(Size size, String originCardInfo) {
        try {
            CardsInfo cardsInfo = JSON.parseObject(originCardInfo, CardsInfo.class);
            float targetW = cardsInfo.gameWindow.w;// 目标宽
            float targetH = cardsInfo.gameWindow.h;// 目标高
            float targetRatio = targetW / targetH;// 目标比例

            float surfaceW = size.getWidth();// 宽
            float surfaceH = size.getHeight();// 高
            float surfaceRatio = surfaceW / surfaceH;// 比例

            float standardW = surfaceW;// 标准宽
            float standardH = surfaceH;// 标准高

            float scaleX;// scaleX * targetW = standardW
            float scaleY;// scaleY * targetH = standardH

            float diff;
            // Both branches scale uniformly so the game window covers the whole surface, and the
            // overflowing axis is centered with a negative offset. Example: surface 2400x1080
            // (ratio 2.22) against target 1280x720 (ratio 1.78) takes this branch, giving
            // standardH 1350, scaleX = scaleY = 1.875 and diff -135.
            if (surfaceRatio > targetRatio) {// 比目标更宽
                // 按比例设定高度 = size.width / ratio
                standardH = surfaceW / targetRatio;

                scaleX = surfaceW / targetW;
                scaleY = standardH / targetH;

                diff = (surfaceH - standardH) / 2;// 居中偏移值

                for (CardsInfo.Card card : cardsInfo.cards) {
                    // Results are fractions of the surface size, not pixels. Continuing the
                    // example, a card at x 640, y 360, w 128 becomes x 0.5, y (675 - 135) / 1080 =
                    // 0.5, w 0.1.
                    card.rect.w = card.rect.w * scaleX / surfaceW;
                    card.rect.h = card.rect.h * scaleY / surfaceH;
                    card.rect.x = card.rect.x * scaleX / surfaceW;
                    card.rect.y = (card.rect.y * scaleY + diff) / surfaceH;
                }
            } else {// 正好相反
                standardW = surfaceH * targetRatio;

                scaleX = standardW / targetW;
                scaleY = surfaceH / targetH;

                diff = (surfaceW - standardW) / 2;// 居中偏移值

                for (CardsInfo.Card card : cardsInfo.cards) {
                    card.rect.w = card.rect.w * scaleX / surfaceW;
                    card.rect.h = card.rect.h * scaleY / surfaceH;
                    card.rect.x = (card.rect.x * scaleX + diff) / surfaceW;
                    card.rect.y = card.rect.y * scaleY / surfaceH;
                }
            }
            // The window is rewritten in surface pixels while the cards are left as 0..1
            // fractions.
            cardsInfo.gameWindow.x = 0F;
            cardsInfo.gameWindow.y = 0F;
            cardsInfo.gameWindow.w = surfaceW;
            cardsInfo.gameWindow.h = surfaceH;
            return JSON.toJSONString(cardsInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return originCardInfo;
        }
    }

    public static boolean isTargetType(int targetType) {
        return targetType == TARGET_TYPE;
    }

    public static class CardsInfo implements Serializable {
        @JSONField(name = "gameWindow")
        public GameWindow gameWindow;
        @JSONField(name = "cards")
        public List<Card> cards;

        public static class Card implements Serializable {
            @JSONField(name = "id")
            public int id;
            @JSONField(name = "rect")
            public Rect rect = new Rect();

            public static class Rect implements Serializable {
                @JSONField(name = "x")
                public float x;
                @JSONField(name = "y")
                public float y;
                @JSONField(name = "w")
                public float w;
                @JSONField(name = "h")
                public float h;
            }
        }

        public static class GameWindow implements Serializable {
            @JSONField(name = "x")
            public float x;
            @JSONField(name = "y")
            public float y;
            @JSONField(name = "w")
            public float w;
            @JSONField(name = "h")
            public float h;
        }
    }
}
