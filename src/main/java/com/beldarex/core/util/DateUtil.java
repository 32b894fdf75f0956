package com.beldarex.core.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * Whole days from the first date to the second.
     */
    public static long getDateDiffInDays(Date from, Date to) {
        // Truncates toward zero, so 36 hours gives 1. If to is earlier than from, the count is
        // negative.
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }
}
