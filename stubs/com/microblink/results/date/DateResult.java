// Stand-in for the document-scanning SDK's recognized date: the text the camera read and the date parsed from
// it. The text is "YYYY-MM-DD", or partial "YYYY-MM" / "YYYY"; the date is null when there is no text or it
// is not such a date.
package com.microblink.results.date;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateResult {
    private static final Pattern FORMAT = Pattern.compile("(\\d{4})(?:-(\\d{2})(?:-(\\d{2}))?)?");

    private final String originalDateString;
    private final Date date;

    private DateResult(String originalDateString, Date date) {
        this.originalDateString = originalDateString;
        this.date = date;
    }

    /** @param text the date as read, or null when the document shows none */
    public static DateResult parse(String text) {
        Matcher m = FORMAT.matcher(text == null ? "" : text);
        if (!m.matches()) {
            return new DateResult(text, null);
        }
        int year = Integer.parseInt(m.group(1));
        int month = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int day = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        boolean valid = month <= 12 && (month > 0 || m.group(2) == null) && (day > 0 || m.group(3) == null)
                && day <= (month == 0 ? 31 : new GregorianCalendar(year, month - 1, 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
        return new DateResult(text, valid ? new Date(day, month, year) : null);
    }

    public Date getDate() {
        return date;
    }

    /** The text as read; null when the document shows no such date. */
    public String getOriginalDateString() {
        return originalDateString;
    }
}
