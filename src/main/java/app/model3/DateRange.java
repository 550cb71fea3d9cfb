/*
 * Holds a year and a start and end month as plain ints that default to 0; the setters store any
 * value unchecked, so month_start may exceed month_end.
 */
package app.model3;

public class DateRange {
    int month_end;
    int month_start;
    int year;

    public int getMonthEnd() {
        return this.month_end;
    }

    public int getMonthStart() {
        return this.month_start;
    }

    public int getYear() {
        return this.year;
    }

    public void setMonthEnd(int month_end) {
        this.month_end = month_end;
    }

    public void setMonthStart(int month_start) {
        this.month_start = month_start;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
