/*
 * Pairs a Calendar with a State flagging whether its time of day, its date, both or neither count
 * as chosen. The calendar always holds a full instant, now by default, even for the parts marked
 * unset. Setters write a field and raise the state, and the first time field set on a value
 * without a time zeroes the other one. setDate replaces either the whole instant or only the day,
 * and a null date clears the date, optionally keeping the hour and minute.
 */
package com.caldadex.ts.ui.controls;

import java.util.Calendar;
import java.util.Date;

/**
 * Class providing access to Date. It keeps track if the time and date have been set.
 *
 */

public class DateTime implements Cloneable {

    public enum State {
        Set(true, true),
        DateOnly(false, true),
        TimeOnly(true, false),
        NotSet(false, false),;

        private boolean timeSet;
        private boolean dateSet;

        private State(boolean timeSet, boolean dateSet) {
            this.timeSet = timeSet;
            this.dateSet = dateSet;
        }

        public boolean timeSet() {
            return timeSet;
        }

        public boolean dateSet() {
            return dateSet;
        }
    }

    private State state;
    private Calendar cal;

    public DateTime() {
        this(null, State.NotSet);
    }

    /**
     * Builds a TimeOnly value: setHour zeroes the minute on the way, then setMinute writes the
     * real one, and the unused date part is today.
     */
    public DateTime(int hour, int minute) {
        this(null, State.NotSet);

        setHour(hour);
        setMinute(minute);
    }

    public DateTime(Date date) {
        this(date, State.Set);
    }

    /**
     * Only Set, DateOnly or NotSet are accepted, and a null date is allowed only with NotSet,
     * where init falls back to the current time.
     */
    public DateTime(Date date, State state) {
        if (state == State.TimeOnly) {
            throw new IllegalArgumentException("TimeOnly not supported when date is specified");
        }

        if (date == null) {
            if (state != State.NotSet) {
                throw new IllegalArgumentException("Date should not be null");
            }
        }

        init(date, state);
    }

    private void init(Date date, State state) {
        this.state = state;
        cal = Calendar.getInstance();
        cal.setTime(date == null ? new Date() : date);
        if (state != State.Set) {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
    }

    public void setHour(int hour) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        // Changing state before the nested setMinute call matters: with state still NotSet,
        // setMinute would in turn call setHour(0) and wipe the hour just written.
        if (state == State.NotSet) {
            state = State.TimeOnly;
            //init 
            setMinute(0);
        }

        // Adding a time to a date-only value zeroes the minute, so setHour(14) on DateOnly gives
        // Set at 14:00.
        if (state == State.DateOnly) {
            state = State.Set;
            setMinute(0);
        }

    }

    public void setMinute(int minute) {
        cal.set(Calendar.MINUTE, minute);
        // This mirrors setHour, since the first time field written zeroes the other, so
        // setMinute(45) on NotSet yields TimeOnly at 00:45.
        if (state == State.NotSet) {
            state = State.TimeOnly;
            //init
            setHour(0);
        }
        if (state == State.DateOnly) {
            state = State.Set;
            setHour(0);
        }
    }

    public State getState() {
        return state;
    }

    public int getHour() {
        assert state.timeSet();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        assert state.timeSet();
        return cal.get(Calendar.MINUTE);
    }

    public Date getDate() {
        assert state.dateSet(); //date must be set first
        return cal.getTime();
    }

    public void setDate(Date date, boolean dateOnly) {
        if (date == null) {
            clearDate(dateOnly);
            return;
        }

        if (!dateOnly) {
            cal.setTime(date);
            //ignore what it used to be, we force to be set
            state = State.Set;
            return;
        }

        // The old time of day is kept so only the day changes, so an old 14:30 and a new date at
        // 09:15 give the new day at 14:30.
        Calendar oldCal = (Calendar) cal.clone();

        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, oldCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, oldCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, oldCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, oldCal.get(Calendar.MILLISECOND));

        //set the state, change Not Set to DateOnly
        if (state == State.NotSet) {
            state = State.DateOnly;
        } else if (state == State.TimeOnly) {
            state = State.Set;
        }

    }

    private void clearDate(boolean dateOnly) {
        // With dateOnly and a time present, the hour and minute are read first and replayed on a
        // fresh NotSet value, giving TimeOnly; otherwise everything resets to NotSet at the
        // current time.
        if (dateOnly && state.timeSet()) {
            int hour = getHour();
            int min = getMinute();
            init(null, State.NotSet);
            setHour(hour);
            setMinute(min);
        } else {
            init(null, State.NotSet);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cal == null) ? 0 : cal.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateTime other = (DateTime) obj;
        if (cal == null) {
            if (other.cal != null) {
                return false;
            }
        } else if (!cal.equals(other.cal)) {
            return false;
        }
        if (state != other.state) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() {
        try {
            DateTime clone = (DateTime) super.clone();
            // The calendar is copied so the clone and the original change independently.
            clone.cal = (Calendar) cal.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // should not happen
            throw new InternalError(e);
        }
    }

}
