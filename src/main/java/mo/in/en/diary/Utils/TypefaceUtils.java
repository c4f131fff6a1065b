/*
 * Loads a font from assets and applies it, with a text color, to every TextView except Buttons in
 * a view tree. The tree is walked depth-first through each ViewGroup.
 */
package mo.in.en.diary.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TypefaceUtils {

    public static Typeface loadTypeface(Context context, String typeface) {
        // The name is a path relative to the assets root. A missing or unreadable font makes
        // createFromAsset throw a RuntimeException.
        return  Typeface.createFromAsset(context.getAssets(), typeface);
    }

    public static void applyTypeface(View root, Typeface typeface, String color) {

        if((root instanceof ViewGroup)){
            final ViewGroup viewTree = (ViewGroup) root;

            final int childCount = viewTree.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                final View child = viewTree.getChildAt(i);
                applyTypeface(child, typeface, color);
            }

        } else{
            // Button extends TextView, so it has to be excluded by name. parseColor takes forms
            // such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException for anything it
            // cannot parse.
            if(!(root instanceof Button) && root instanceof TextView) {
                ((TextView) root).setTypeface(typeface);
                ((TextView) root).setTextColor(Color.parseColor(color));
            }
        }
    }
}
