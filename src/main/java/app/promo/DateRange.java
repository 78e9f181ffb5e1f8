/*
 * Parses a start and an end text in day/month/year form into dates and tests whether a moment
 * falls between them. A parse failure is printed and leaves that date, and any later one, null.
 */
package app.promo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateRange {
    private Date end;
    private String endText;
    private Date start;
    private String startText;

    private DateRange(String startText, String endText) {
        this.startText = startText;
        this.endText = endText;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            this.start = simpleDateFormat.parse(this.startText);
            this.end = simpleDateFormat.parse(this.endText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static DateRange create(String startText, String endText) {
        return new DateRange(startText, endText);
    }

    public boolean contains(Date date) {
        // Both bounds are exclusive; since each text parses to midnight, a moment exactly at the
        // start midnight is outside, and the whole end day lies outside the range.
        return date.after(this.start) && date.before(this.end);
    }

    public Date getEnd() {
        return this.end;
    }

    public Date getStart() {
        return this.start;
    }
}
