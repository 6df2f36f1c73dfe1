package com.garvatra.activities;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * State shared by the mosaic screens: the photos chosen in GalleryView, the text handed from
 * TextEditActivityNew to ImageEditingActivity and the style flags of the next text sticker.
 */
public class Const {

    // Paths of the chosen photos; the picker fills it and the editor reads it.
    public static ArrayList<String> horizontalList = new ArrayList<String>();
    // Kept equal to horizontalList.size() by the picker.
    public static int count = 0;

    // The text of the sticker being made or edited.
    public static String textstring = "";
    // Set when the text editor is done, so the "sendfont" receiver adds the text.
    public static boolean fromtext = false;
    // Set while an existing text sticker is being edited, so the editor opens with its text.
    public static boolean booleantext = false;

    // Style of the next TextDraw; the editor clears them once the text is added.
    public static boolean bold = false;
    public static boolean italic = false;
    public static boolean underline = false;
    public static boolean shadow = false;

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
