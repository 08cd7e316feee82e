/*
 * Turns a byte count into localized size text made of a number and a unit. The count is divided by
 * 1024 while it exceeds 900, stepping from bytes up through petabytes at most. The number of
 * decimals depends on the magnitude and the rounding flag, and trailing ".00" or ".0" is removed.
 * The number and the unit name are then combined through the cb_size_suffix string resource.
 */
package com.DrataLin.moe.commonlib.util;

import android.content.Context;

import com.DrataLin.moe.commonlib.R;

public class SizeFormatUtils {
    private static final long UNIT = 1024;

    public static String formatFileSize(Context context, long size, boolean roundKiloBytes9BIG) {
        String sizeText;

        // With a null context the method returns an empty string, because the resource strings
        // cannot be read.
        if (context == null) {
            sizeText = "";
        } else {
            float f = size;
            int unit = R.string.cb_size_byte;
            // Example: 950000 becomes 927.73 KB, which is still over 900, so it becomes 0.906 MB
            // and stops there.
            if (f > 900) {
                unit = R.string.cb_size_kilo_byte;
                f = f / UNIT;
            }
            // Anything above 900 of the current unit is shown in the next larger unit
            if (f > 900) {
                unit = R.string.cb_size_mega_byte;
                f = f / UNIT;
            }
            if (f > 900) {
                unit = R.string.cb_size_giga_byte;
                f = f / UNIT;
            }
            if (f > 900) {
                unit = R.string.cb_size_tera_byte;
                f = f / UNIT;
            }
            if (f > 900) {
                unit = R.string.cb_size_peta_byte;
                f = f / UNIT;
            }

            // Values below 1 keep two decimals. From 1 to 10 the flag gives one decimal, and from
            // 10 to 100 it gives none; without the flag both keep two. Values of 100 and above
            // show none.
            if (f < 1) {
                sizeText = String.format("%.2f", f);
            } else if (f < 10) {
                if (roundKiloBytes9BIG) {
                    sizeText = String.format("%.1f", f);
                } else {
                    sizeText = String.format("%.2f", f);
                }
            } else if (f < 100) {
                if (roundKiloBytes9BIG) {
                    sizeText = String.format("%.0f", f);
                } else {
                    sizeText = String.format("%.2f", f);
                }
            } else {
                sizeText = String.format("%.0f", f);
            }

            // Example: "2.00" becomes "2" and "5.0" becomes "5", while "12.50" is kept unchanged.
            int length = sizeText.length();
            // 避免出现 ***.00, **.00 MB, **.00 KB 的显示
            if (length > 3 && sizeText.charAt(length - 3) == '.' && sizeText.charAt(length - 2) == '0' && sizeText.charAt(length - 1) == '0') {
                sizeText = sizeText.substring(0, length - 3);
            } else if (length > 2 && sizeText.charAt(length - 2) == '.' && sizeText.charAt(length - 1) == '0') {
                sizeText = sizeText.substring(0, length - 2);
            }

            // The resource receives the number first and the unit name second.
            sizeText = context.getResources()
                    .getString(R.string.cb_size_suffix, sizeText, context.getString(unit));
        }

        return sizeText;
    }
}
