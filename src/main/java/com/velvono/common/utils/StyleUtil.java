package com.velvono.common.utils;

/**
 * Small HTML helpers for the texts that are shown through Html.fromHtml.
 */
public class StyleUtil {
    private static final String COLOR_FONT = "#1f688a";
    private static final String COLOR_CHENG = "#ff8800";

    public static String getColorFont(String txt, boolean bold) {
        return getColorHtml(bold ? "<b>" + txt + "</b>" : txt, COLOR_FONT, 0);
    }

    /** Orange text. */
    public static String getColorChengFont(String txt, boolean bold) {
        return getColorHtml(bold ? "<b>" + txt + "</b>" : txt, COLOR_CHENG, 0);
    }

    /** Coloured text, as a heading of the given level when it is 1 to 6. */
    public static String getColorHtml(String txt, String color, int heading) {
        String font = "<font color=\"" + color + "\">" + txt + "</font>";
        return heading > 0 && heading <= 6 ? "<h" + heading + ">" + font + "</h" + heading + ">" : font;
    }

    /** Marks every number (with its decimals and percent sign) in orange. */
    public static String formatNumber(String txt) {
        return txt == null ? "" : txt.replaceAll("(\\d+(\\.\\d+)?%?)", getColorHtml("$1", COLOR_CHENG, 0));
    }

    /** Drops white space, full-width spaces and &amp;nbsp;. */
    public static String removeAllBlank(String txt) {
        return txt.replaceAll("\\s|\u3000|&nbsp;", "");
    }

    public static String removeAllHTML(String txt) {
        return txt.replaceAll("<[^>]*>", "");
    }
}
