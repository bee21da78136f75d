/*
 * Puts a face or avatar into an ImageView. Full http or https strings are loaded as URLs, digit
 * codes of type 0 or 1 are mapped by reflection to a bundled face drawable, and type 2 names are
 * joined to the portrait base URL. URL loads go through the inherited cached loader.
 */
package com.netease.cc.image;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.netease.ccrecordlivesdk.R;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.utils.text.StringUtil;

import java.lang.reflect.Field;

public final class FaceLoader extends ImageLoaderManager {

  /**
   * 显示表情
   *
   * @param imageView 控件
   * @param face      表情ID资源
   * @param type      分类
   */
  public static void showFace(ImageView imageView, String face, int type) {
    String imageDir = UrlConstants.portraitBaseUrl;

    if (StringUtil.isValid(face) && (face.startsWith("http://") || face.startsWith("https://"))) {
      showUrlImage(imageView, imageDir, face);
      return;
    }

    int resId = -1;

    switch (type) {
      // Types 0 and 1 share this branch, and any other type with a non-URL face leaves the view
      // untouched. For face "12" it looks up face_12; a non-digit face or a missing field falls
      // back to ccrlsdk_face_0.
      case 0: // 0 表示face_ 开头, 返回 -1 显示默认头像
      case 1:
        if (StringUtil.isValid(face) && StringUtil.isDigits(face)) {
          resId = getFaceResId("face_" + face);
        }
        if (resId == -1) {
          resId = R.drawable.ccrlsdk_face_0;
        }
        imageView.setImageResource(resId);
        break;
      case 2: // 头像
        showUrlImage(imageView, imageDir, face);
        break;
    }
  }

  /**
   * 显示用户头像或者其他图片（带缓存）
   *
   * @param imageView 控件
   * @param imageDir  基础url
   * @param imageUrl  图片名字
   */
  private static void showUrlImage(ImageView imageView, String imageDir, String imageUrl) {
    if (StringUtil.isValid(imageUrl)) {
      // Relative names get the base URL prepended; null or invalid names load nothing.
      if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://"))
        imageUrl = imageDir + imageUrl;
      if (imageView != null) {
        int defaultResId = R.drawable.ccrlsdk_default_icon;
        displayWithPlaceholders(imageUrl, imageView, defaultResId, defaultResId);
      }
    }
  }

  /**
   * 根据资源名字获取资源ID
   */
  @SuppressLint("ParseXXXLint")
  private static int getFaceResId(String face) {
    Field field;
    int resId = -1;

    try {
      // Reads the static int field with this name from the drawable class; any exception leaves
      // -1.
      field = R.drawable.class.getDeclaredField(face);
      resId = Integer.parseInt(field.get(R.drawable.class).toString());
    } catch (Exception e) {
    }

    return resId;
  }

  public static void showImage(String imageUrl, ImageView imageView) {
    displayImage(imageUrl, imageView);
  }

}
