/*
 * Builds looping animations for gift store views: a shake-and-pulse property animation that runs
 * on a View at once, and frame-by-frame AnimationDrawables. Each preset method lists drawable
 * names in frame order and passes them, at 100 ms per frame, to getFrameAnimation4Name. That
 * method resolves each name through UIUtil against the activity that KGTools returns.
 * getFrameAnimation does the same job from drawables the caller has already loaded. No state is
 * kept between calls, and the AnimationDrawables are returned unstarted.
 */
package com.lorlabex.giftstore.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; every call builds and returns a new animator or drawable.
 */
public class AnimationUtil {

    /**
     * Scales and rotates the view within one animator; each keyframe fraction is a share of
     * duration. It starts at once and repeats forever, so the caller must keep the returned
     * animator and cancel it to stop the motion.
     */
    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration){
        // With no view there is nothing to animate, so callers must allow for a null return.
        if(view == null){
            return null;
        }

        // All motion happens in the first 30% of each cycle. Scale goes 1 to scaleSmall at 0.075,
        // to scaleLarge at 0.15, holds until 0.225, and is back to 1 at 0.30. Rotation flips
        // between -shakeDegrees and +shakeDegrees every 0.03, from 0.03 to 0.27, and reaches 0 at
        // 0.3. The final keyframe at 1 keeps the view still for the remaining 70%. With a duration
        // of 1000, the shake lasts 300 ms and each flip takes 30 ms, followed by a 700 ms pause.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.075f, scaleSmall), Keyframe.ofFloat(.15f, scaleLarge), Keyframe.ofFloat(0.22500001f, scaleLarge), Keyframe.ofFloat(.30f, 1.0f)),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.075f, scaleSmall), Keyframe.ofFloat(.15f, scaleLarge), Keyframe.ofFloat(0.22500001f, scaleLarge), Keyframe.ofFloat(.30f, 1.0f)),
                PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.030000001f, -shakeDegrees), Keyframe.ofFloat(0.060000002f, shakeDegrees), Keyframe.ofFloat(0.09f, -shakeDegrees), Keyframe.ofFloat(0.120000005f, shakeDegrees), Keyframe.ofFloat(0.15f, -shakeDegrees), Keyframe.ofFloat(0.18f, shakeDegrees), Keyframe.ofFloat(0.21000001f, -shakeDegrees), Keyframe.ofFloat(0.24000001f, shakeDegrees), Keyframe.ofFloat(0.27f, -shakeDegrees), Keyframe.ofFloat(0.3f, 0), Keyframe.ofFloat(1f, 0)));
        objectAnimator.setDuration(duration);
        // A linear interpolator makes the keyframe fractions map straight to elapsed time, which
        // keeps the spacing worked out above exact.
        objectAnimator.setInterpolator(new LinearInterpolator());
        // Each repeat begins again from fraction 0, where scale is 1 and rotation is 0, so cycles
        // join without a jump.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        return objectAnimator;
    }

    /**
     * Every name gets the same display time of dutation milliseconds. With 16 names at 100, one
     * loop lasts 1.6 seconds.
     */
    public static AnimationDrawable getFrameAnimation4Name(List<String> imageNameList, int dutation) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // The activity is fetched once, before the list is checked, and reused to resolve every
        // name.
        Activity activity = KGTools.getActivity();
        // A null or empty list yields a drawable with no frames and skips setOneShot, so it keeps
        // its default one-shot setting.
        if (imageNameList != null && imageNameList.size() != 0) {
            for (int i = 0; i < imageNameList.size(); i++) {
                // Frames are added in list order, so the order of the names sets the playback
                // order.
                Drawable drawable = UIUtil.getDrawable(activity, imageNameList.get(i));
                animationDrawable.addFrame(drawable, dutation);
            }
            // Setting oneShot to false makes the frames loop until the drawable is stopped.
            animationDrawable.setOneShot(false);
        }

        return animationDrawable;
    }


    /**
     * Works like getFrameAnimation4Name but takes drawables directly, so it needs no activity. A
     * null or empty list again gives an empty drawable.
     */
    public static AnimationDrawable getFrameAnimation(List<Drawable> imageNameList, int dutation) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        if (imageNameList != null && imageNameList.size() != 0) {
            for (int i = 0; i < imageNameList.size(); i++) {
                animationDrawable.addFrame(imageNameList.get(i), dutation);
            }
            animationDrawable.setOneShot(false);
        }
        return animationDrawable;
    }


    /**
     * Sixteen frames, numbered 00 to 15, at 100 ms each make a 1.6 second loop.
     */
    public static AnimationDrawable getSpecialAnimation() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_special_00");
        imageList.add("kg_sdk_giftstore_special_01");
        imageList.add("kg_sdk_giftstore_special_02");
        imageList.add("kg_sdk_giftstore_special_03");
        imageList.add("kg_sdk_giftstore_special_04");
        imageList.add("kg_sdk_giftstore_special_05");
        imageList.add("kg_sdk_giftstore_special_06");
        imageList.add("kg_sdk_giftstore_special_07");
        imageList.add("kg_sdk_giftstore_special_08");
        imageList.add("kg_sdk_giftstore_special_09");
        imageList.add("kg_sdk_giftstore_special_10");
        imageList.add("kg_sdk_giftstore_special_11");
        imageList.add("kg_sdk_giftstore_special_12");
        imageList.add("kg_sdk_giftstore_special_13");
        imageList.add("kg_sdk_giftstore_special_14");
        imageList.add("kg_sdk_giftstore_special_15");
        // The frame time is passed here rather than stored, so changing it affects only this
        // preset.
        return getFrameAnimation4Name(imageList, 100);
    }

    /**
     * This preset and each of getQuality_2 to getQuality_7 use fifteen frames, numbered 00 to 14,
     * at 100 ms each, for a 1.5 second loop. They differ only in the name prefix.
     */
    public static AnimationDrawable getQuality_1() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_lv_00");
        imageList.add("kg_sdk_giftstore_lv_01");
        imageList.add("kg_sdk_giftstore_lv_02");
        imageList.add("kg_sdk_giftstore_lv_03");
        imageList.add("kg_sdk_giftstore_lv_04");
        imageList.add("kg_sdk_giftstore_lv_05");
        imageList.add("kg_sdk_giftstore_lv_06");
        imageList.add("kg_sdk_giftstore_lv_07");
        imageList.add("kg_sdk_giftstore_lv_08");
        imageList.add("kg_sdk_giftstore_lv_09");
        imageList.add("kg_sdk_giftstore_lv_10");
        imageList.add("kg_sdk_giftstore_lv_11");
        imageList.add("kg_sdk_giftstore_lv_12");
        imageList.add("kg_sdk_giftstore_lv_13");
        imageList.add("kg_sdk_giftstore_lv_14");
        return getFrameAnimation4Name(imageList, 100);
    }

    /**
     * The frame order and timing match getQuality_1; only the prefix differs.
     */
    public static AnimationDrawable getQuality_2() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_lan_00");
        imageList.add("kg_sdk_giftstore_lan_01");
        imageList.add("kg_sdk_giftstore_lan_02");
        imageList.add("kg_sdk_giftstore_lan_03");
        imageList.add("kg_sdk_giftstore_lan_04");
        imageList.add("kg_sdk_giftstore_lan_05");
        imageList.add("kg_sdk_giftstore_lan_06");
        imageList.add("kg_sdk_giftstore_lan_07");
        imageList.add("kg_sdk_giftstore_lan_08");
        imageList.add("kg_sdk_giftstore_lan_09");
        imageList.add("kg_sdk_giftstore_lan_10");
        imageList.add("kg_sdk_giftstore_lan_11");
        imageList.add("kg_sdk_giftstore_lan_12");
        imageList.add("kg_sdk_giftstore_lan_13");
        imageList.add("kg_sdk_giftstore_lan_14");
        return getFrameAnimation4Name(imageList, 100);
    }


    /**
     * This preset uses the same fifteen-frame, 100 ms layout as the ones before it.
     */
    public static AnimationDrawable getQuality_3() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_zi_00");
        imageList.add("kg_sdk_giftstore_zi_01");
        imageList.add("kg_sdk_giftstore_zi_02");
        imageList.add("kg_sdk_giftstore_zi_03");
        imageList.add("kg_sdk_giftstore_zi_04");
        imageList.add("kg_sdk_giftstore_zi_05");
        imageList.add("kg_sdk_giftstore_zi_06");
        imageList.add("kg_sdk_giftstore_zi_07");
        imageList.add("kg_sdk_giftstore_zi_08");
        imageList.add("kg_sdk_giftstore_zi_09");
        imageList.add("kg_sdk_giftstore_zi_10");
        imageList.add("kg_sdk_giftstore_zi_11");
        imageList.add("kg_sdk_giftstore_zi_12");
        imageList.add("kg_sdk_giftstore_zi_13");
        imageList.add("kg_sdk_giftstore_zi_14");
        return getFrameAnimation4Name(imageList, 100);
    }


    /**
     * The names here carry an extra _1 segment before the frame number, which getQuality_5 changes
     * to _2.
     */
    public static AnimationDrawable getQuality_4() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_cheng_1_00");
        imageList.add("kg_sdk_giftstore_cheng_1_01");
        imageList.add("kg_sdk_giftstore_cheng_1_02");
        imageList.add("kg_sdk_giftstore_cheng_1_03");
        imageList.add("kg_sdk_giftstore_cheng_1_04");
        imageList.add("kg_sdk_giftstore_cheng_1_05");
        imageList.add("kg_sdk_giftstore_cheng_1_06");
        imageList.add("kg_sdk_giftstore_cheng_1_07");
        imageList.add("kg_sdk_giftstore_cheng_1_08");
        imageList.add("kg_sdk_giftstore_cheng_1_09");
        imageList.add("kg_sdk_giftstore_cheng_1_10");
        imageList.add("kg_sdk_giftstore_cheng_1_11");
        imageList.add("kg_sdk_giftstore_cheng_1_12");
        imageList.add("kg_sdk_giftstore_cheng_1_13");
        imageList.add("kg_sdk_giftstore_cheng_1_14");
        return getFrameAnimation4Name(imageList, 100);
    }

    /**
     * This is the _2 variant of the prefix used by getQuality_4, with the same frame count and
     * timing.
     */
    public static AnimationDrawable getQuality_5() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_cheng_2_00");
        imageList.add("kg_sdk_giftstore_cheng_2_01");
        imageList.add("kg_sdk_giftstore_cheng_2_02");
        imageList.add("kg_sdk_giftstore_cheng_2_03");
        imageList.add("kg_sdk_giftstore_cheng_2_04");
        imageList.add("kg_sdk_giftstore_cheng_2_05");
        imageList.add("kg_sdk_giftstore_cheng_2_06");
        imageList.add("kg_sdk_giftstore_cheng_2_07");
        imageList.add("kg_sdk_giftstore_cheng_2_08");
        imageList.add("kg_sdk_giftstore_cheng_2_09");
        imageList.add("kg_sdk_giftstore_cheng_2_10");
        imageList.add("kg_sdk_giftstore_cheng_2_11");
        imageList.add("kg_sdk_giftstore_cheng_2_12");
        imageList.add("kg_sdk_giftstore_cheng_2_13");
        imageList.add("kg_sdk_giftstore_cheng_2_14");
        return getFrameAnimation4Name(imageList, 100);
    }

    /**
     * This is the first of two prefixes told apart by _1 and _2, like getQuality_4 and
     * getQuality_5.
     */
    public static AnimationDrawable getQuality_6() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_hong_1_00");
        imageList.add("kg_sdk_giftstore_hong_1_01");
        imageList.add("kg_sdk_giftstore_hong_1_02");
        imageList.add("kg_sdk_giftstore_hong_1_03");
        imageList.add("kg_sdk_giftstore_hong_1_04");
        imageList.add("kg_sdk_giftstore_hong_1_05");
        imageList.add("kg_sdk_giftstore_hong_1_06");
        imageList.add("kg_sdk_giftstore_hong_1_07");
        imageList.add("kg_sdk_giftstore_hong_1_08");
        imageList.add("kg_sdk_giftstore_hong_1_09");
        imageList.add("kg_sdk_giftstore_hong_1_10");
        imageList.add("kg_sdk_giftstore_hong_1_11");
        imageList.add("kg_sdk_giftstore_hong_1_12");
        imageList.add("kg_sdk_giftstore_hong_1_13");
        imageList.add("kg_sdk_giftstore_hong_1_14");
        return getFrameAnimation4Name(imageList, 100);
    }


    /**
     * This preset shares its prefix with getQuality_6 but uses the _2 segment.
     */
    public static AnimationDrawable getQuality_7() {
        List<String> imageList = new ArrayList<>();
        imageList.add("kg_sdk_giftstore_hong_2_00");
        imageList.add("kg_sdk_giftstore_hong_2_01");
        imageList.add("kg_sdk_giftstore_hong_2_02");
        imageList.add("kg_sdk_giftstore_hong_2_03");
        imageList.add("kg_sdk_giftstore_hong_2_04");
        imageList.add("kg_sdk_giftstore_hong_2_05");
        imageList.add("kg_sdk_giftstore_hong_2_06");
        imageList.add("kg_sdk_giftstore_hong_2_07");
        imageList.add("kg_sdk_giftstore_hong_2_08");
        imageList.add("kg_sdk_giftstore_hong_2_09");
        imageList.add("kg_sdk_giftstore_hong_2_10");
        imageList.add("kg_sdk_giftstore_hong_2_11");
        imageList.add("kg_sdk_giftstore_hong_2_12");
        imageList.add("kg_sdk_giftstore_hong_2_13");
        imageList.add("kg_sdk_giftstore_hong_2_14");
        return getFrameAnimation4Name(imageList, 100);
    }



    /**
     * Shows the same frames as getQuality_7 but builds a separate drawable on each call, so the
     * two can play independently.
     */
    public static AnimationDrawable getQuality_8() {
        return  getQuality_7();
    }
}
