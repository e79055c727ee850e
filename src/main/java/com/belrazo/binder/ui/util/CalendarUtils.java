/*
 * Keeps one calendar event per location string in the Android calendar provider, so the location
 * acts as the event's key. updateEvent looks up an existing event by exact location, deletes it
 * and inserts a new one. The insert picks a calendar id from the provider and then attaches an
 * alert reminder to the new event. All queries and writes go through the context's
 * ContentResolver, and the delete and reminder paths log provider errors instead of throwing them.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarUtils {
    private static Logger logger = LoggerFactory.getLogger(CalendarUtils.class);
    /**
     * Calendar id used by addEvent only when the provider returns no calendar rows.
     */
    private static long defaultCalendarId = 1;

    private CalendarUtils() {
    }

    // Projection array. Creating indices for this array instead of doing
    // dynamic lookups improves performance.
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME          // 2
    };

    /**
     * Returns the _ID (index 0 of EVENT_PROJECTION) of the first calendar whose account_type
     * equals the given value, or 0 when none matches.
     */
    public static long getGoogleCalendarID(final Context context) {
        // Run query
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String selection = "(account_type = ?)";
        String[] selectionArgs = new String[] {"com.google"};
        // Submit the query and get a Cursor object back.
        cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);

        // The cursor is closed on both branches before returning.
        if (cur.moveToNext()) {
            long calendarId = cur.getLong(0);
            cur.close();
            return calendarId;
        } else {
            cur.close();
            return 0;
        }
    }

    public static void updateEvent(final Context context, final long startTime, final long endTime, final String title,
                                   final String description, final String location) {
        // Replacing rather than updating means the event gets a new id and a new reminder on each
        // call.
        long eventId = getEventIDByLocation(context, location);
        // If the event already exists, delete it before adding it again
        if (-1 != eventId) {
            deleteEvent(context, eventId);
        }
        addEvent(context, startTime, endTime, title, description, location);
    }

    public static long getEventIDByLocation(final Context context, final String location) {
        long eventId = -1;
        // Run query
        String selection = "eventLocation = ?";
        String[] selectionArgs = new String[] {location};
        // Submit the query and get a Cursor object back.
        Cursor eventCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, selection, selectionArgs, null);
        if (null == eventCursor) {
            logger.error("getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
        } else {
            // No sort order is given, so the row taken is whichever the provider returns last; if
            // several events share the location, only that one is found.
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToLast();
                String retrievedLocation = eventCursor.getString(eventCursor
                        .getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                // Repeats the query's filter in Java; a null or different stored location keeps
                // -1.
                if (location.equals(retrievedLocation)) {
                    int columnIndex = eventCursor.getColumnIndex(CalendarContract.Events._ID);
                    // getColumnIndex returns -1 when the _ID column is absent, which also leaves
                    // the result at -1.
                    if (-1 != columnIndex) {
                        eventId = eventCursor.getLong(columnIndex);
                    }
                }
            }
            eventCursor.close();
        }

        // -1 means no match, a null cursor or a missing _ID column.
        return eventId;
    }

    private static boolean addEvent(final Context context, final long startTime, final long endTime,
                                     final String title, final String description, final String location) {

        Uri eventsUri = Uri.parse("content://com.android.calendar/events");
        long eventID = 0;

        long id = defaultCalendarId;
        Uri CalenderURL = Uri.parse("content://com.android.calendar/calendars");

        // Run query
        Cursor cur = context.getContentResolver().query(CalenderURL, null, null, null, null);
        if (null == cur) {
            logger.error("getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
            return false;
        }

        // The last calendar row's _ID replaces the default; this query has no account filter, so
        // it can be any calendar on the device.
        if (cur.getCount() > 0) {
            cur.moveToLast();
            id = cur.getLong(cur.getColumnIndex(CalendarContract.Calendars._ID));
        }

        TimeZone timeZone = TimeZone.getDefault();
        /** 插入事件 */
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, startTime);
        values.put(Events.DTEND, endTime);
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.CALENDAR_ID, id);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.EVENT_LOCATION, location);
        // Marks the event as having an alarm, which matches the reminder row added after the
        // insert.
        values.put(Events.HAS_ALARM, 1);//设置有闹钟提醒
        values.put(Events.EVENT_TIMEZONE, timeZone.getID());  //这个是时区
        //添加事件
        Uri newEvent = context.getContentResolver().insert(eventsUri, values);

        //事件提醒的设定
        if (null != newEvent) {
            try {
                // The provider returns the new event's URI, whose last path segment is the numeric
                // id, so .../events/42 gives 42.
                eventID = Long.parseLong(newEvent.getLastPathSegment());
                ContentValues reminders = new ContentValues();
                reminders.put(Reminders.EVENT_ID, eventID);
                // The alert fires 10 minutes before DTSTART.
                reminders.put(Reminders.MINUTES, 10);
                reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                context.getContentResolver().insert(
                        Uri.parse("content://com.android.calendar/reminders"), reminders);
                // True only once both the event insert and the reminder insert have run; a null
                // insert result or an SQLiteException gives false.
                return true;
            } catch (SQLiteException e) {
                logger.error("addEvent()", e);
            }
        }

        return false;
    }

    private static void deleteEvent(final Context context, final long eventID) {
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        try {
            // Any Throwable is logged and dropped, so a failed delete never stops updateEvent from
            // adding the new event.
            int rows = context.getContentResolver().delete(deleteUri, null, null);
            logger.debug("Rows deleted: " + rows);
        } catch (Throwable t) {
            logger.error("deleteEvent()", t);
        }
    }

    public static void deleteEventByLocation(final Context context, final String location) {
        // Uses the same exact-location lookup as updateEvent.
        long eventID = getEventIDByLocation(context, location);
        deleteEvent(context, eventID);
    }
}
