/*
 * Holds the data for one reminder, set and read through paired accessors with no checks or
 * conversions. Accessors named for the next reminder are the ones the list adapter reads to build
 * a row: serial number, title, description, date-time and status. A second group holds the
 * reminder's own serial number, title, description, date-time, snooze date-time and completion
 * status. Boxed Long fields start as null until set.
 */
package com.tornelia.classicreminder;

import android.content.Context;
import android.util.Log;

public class ReminderListItems {

    public static final int NEVER = 0;
    /**
     * ONCE takes the value of NEVER, so both are 0 and cannot be told apart.
     */
    public static final int ONCE = NEVER;
    public static final int WEEKLY = 1;
    public static final int EVERY_DAY = 127;
    /**
     * Static, so one value is shared by every instance.
     */
    public static Context context;
    private String nextreminderdescription;
    private Long mNextReminderDateTime;
    private String mNextReminderStatus;
    private String mReminderCompleteStatus;
    private String nextremindertitle;
    private String nextreminderserialno;
    String title;
    private Long reminderDatetime;
    String TAG = "Reminder";
    private String reminderDescription;
    String mDate;
    private String mtime;
    private String mRingtoneUri;     //Declared ringtone uri variable
    private Long reminderSnoozeDateTime; //declared reminder snooze datetime
    private long mNextOccurence;
    private int mOccurence;
    private int mDays;
    private String mDescription;
    private String serialno;

    public ReminderListItems() {
    }

    /**
     * Separate from getNextReminderSlno; each reads its own field, so setting one leaves the other
     * unchanged.
     */
    public String getReminderSlno() {
        return serialno;
    }

    public void setReminderSlno(String reminderslno) {
        serialno = reminderslno;
    }

    //Title Function
    public String getReminderTitle() {
        return title;
    }

    public void setReminderTitle(String remindertitle) {
        title = remindertitle;
    }

    public void setReminderDescription(String reminderdescription) {
        reminderDescription = reminderdescription;
    }

    public String getReminderDescription() {
        return reminderDescription;
    }

    public void setReminderDateTime(Long reminderdatetime) {
        reminderDatetime = reminderdatetime;
    }

    public Long getReminderDateTime() {
        return reminderDatetime;
    }

    public void setReminderSnoozeDateTime(Long remindersnoozedatetime) {
        reminderSnoozeDateTime = remindersnoozedatetime;
    }

    public Long getReminderSnoozeDateTime() {
        return reminderSnoozeDateTime;
    }

    //For next reminder information

    public void setNextReminderSlno(String slno) {
        nextreminderserialno = slno;
    }

    public String getNextReminderSlno() {
        return nextreminderserialno;
    }

    public void setNextReminderTitle(String title) {
        nextremindertitle = title;
    }

    public String getNextReminderTitle() {
        return nextremindertitle;
    }

    public void setNextReminderDescription(String description) {
        nextreminderdescription = description;
    }

    public String getNextReminderDescription() {
        return nextreminderdescription;
    }

    //Next reminderdatetime
    public void setNextReminderDateTime(Long reminderDateTime) {
        // Epoch milliseconds; a null set here is returned as null, and the adapter turns it into a
        // Date.
        this.mNextReminderDateTime = reminderDateTime;
    }

    public Long getNextReminderDateTime() {
        return mNextReminderDateTime;
    }

    /**
     * The adapter compares this string against exactly "ENABLE" to decide the switch state.
     */
    public void setNextReminderStatus(String reminderstatus) { this.mNextReminderStatus = reminderstatus; }

    public String getNextReminderStatus() { return mNextReminderStatus; }

    public void setReminderCompleteStatus(String remindercompletestatus) {
        this.mReminderCompleteStatus = remindercompletestatus;
    }

    public String getReminderCompleteStatus() {
        return mReminderCompleteStatus;
    }

    //RingToneUri Function
    public String getNextReminderRingtoneUri() {
        // Logs the stored value on every read, including when it is null.
        Log.i(TAG, mRingtoneUri + "Get Ringtone Uri");
        return mRingtoneUri;
    }

    public void setNextReminderRingToneUri(String ringtoneuri) {
        mRingtoneUri = ringtoneuri;
    }

}
