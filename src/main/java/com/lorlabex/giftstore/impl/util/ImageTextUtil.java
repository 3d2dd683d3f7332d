/*
 * Maps single characters to image assets and to display widths, so numbers and short labels can be
 * drawn as pictures instead of as font glyphs. getTextPath turns a character into an asset path
 * under kg-gift-store. Digits and a few lowercase letters keep their own character in the file
 * name. 'D', 'K' and 'M' become big_D, big_K and big_M, '.' becomes dot and '%' becomes percent.
 * getTextWidth gives each supported character a fixed width, passed through ScaleHelper.realSize,
 * so callers can lay out a row of such images.
 */
package com.lorlabex.giftstore.impl.util;

import android.widget.ImageView;

import com.lorlabex.giftstore.utils.ScaleHelper;

import java.util.List;

/***
 * 字体转图片
 */
public class ImageTextUtil {

  public static List<ImageView> mImageTextList ;
  private String[] mTextSrc = {"0","1","2","3","4","5","6","7","8","9","a","d","h","i","m","n","big_D","big_K","big_M","dot","percent"};


  /**
   * For example, '5' gives sdk__icon_5.png and '%' gives sdk__icon_percent.png. The mapping is
   * case-sensitive, so 'k' does not map to big_K.
   */
  public static String getTextPath(char textChar) {
    String text;
    switch (textChar) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      case 'a':
      case 'd':
      case 'y':
      case 'h':
      case 'i':
      case 'm':
      case 'n':
        text = String.valueOf(textChar);
        break;
      case 'D':
        text = "big_D";
        break;
      case 'K':
        text = "big_K";
        break;
      case 'M':
        text = "big_M";
        break;
      case '.':
        text = "dot";
        break;
      case '%':
        text = "percent";
        break;
      default:
        text = "";
        break;
    }
    return "android_asset://kg-gift-store/sdk__icon_" + text + ".png";
  }

  /**
   * Widths are per character, not per glyph image. For example, '0' and '4' share one width, and
   * '1' is narrower. Any character without a case returns 0, so it takes up no space in a computed
   * row width.
   */
  public static int getTextWidth(char textChar) {
    switch (textChar) {
      case '0':
      case '4':
        return ScaleHelper.realSize(13.200001F);
      case '1':
        return ScaleHelper.realSize(8.400001F);
      case '2':
        return ScaleHelper.realSize(12.0F);
      case '3':
        return ScaleHelper.realSize(10.8F);
      case '5':
        return ScaleHelper.realSize(10.8F);
      case '6':
        return ScaleHelper.realSize(12.0F);
      case '7':
        return ScaleHelper.realSize(12.0F);
      case '8':
        return ScaleHelper.realSize(12.0F);
      case '9':
        return ScaleHelper.realSize(12.0F);
      case 'a':
        return ScaleHelper.realSize(10.8F);
      case 'd':
        return ScaleHelper.realSize(12.0F);
      case 'y':
        return ScaleHelper.realSize(13.200001F);
      case 'h':
        return ScaleHelper.realSize(12.0F);
      case 'i':
        return ScaleHelper.realSize(6.0F);
      case 'm':
        return ScaleHelper.realSize(18.0F);
      case 'n':
        return ScaleHelper.realSize(12.0F);
      case 'M':
        return ScaleHelper.realSize(18.0F);
      case 'D':
        return ScaleHelper.realSize(14.400001F);
      case 'K':
        return ScaleHelper.realSize(13.200001F);
      case '.':
        return ScaleHelper.realSize(6.0F);
      case '%':
        return ScaleHelper.realSize(18.0F);
      default:
        return 0;
    }
  }
}
