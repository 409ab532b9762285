package com.pridatra.unity.notification.model;

/**
 * A daily notification as the game sets it; stored as JSON.
 */
public class AlarmInfo {
    /**
     * Renaming a field changes its JSON key, so values stored under the old name are no longer
     * read back.
     */
    public String id;
    public int hour;
    public int minute;
    // 每天重复
    public boolean loop;
    public String title;
    public String content;
    // id of the text, reported with the click
    public String messageId;
    // event logged when the notification is clicked
    public String clickEvent;
    // kept for the game to read when it opens from the notification
    public String action;
}
