/*
 * Five hex colors per theme row; the list adapter colors content, date and time text from columns
 * 2, 3 and 4.
 */
package mo.in.en.diary.Utils;

public class ThemeColors {
    public static final String COLORS[][] = {
        {"#ff83a1", "#ffcee4", "#a2165b", "#eb1c06", "#facfe4"},
        {"#323847", "#eeeeee", "#000000", "#246183", "#b7b7b7"},
        {"#c91300", "#e9c89f", "#000000", "#cf0000", "#b7b7b7"},
        {"#27ad73", "#b0d9c8", "#000000", "#cf0000", "#b7b7b7"}
    };
}
