/*
 * Holds one stored local notification in plain fields: its row id, title, content and due time in
 * epoch milliseconds. The due-notification job reads the id, title and content to post each item,
 * and also uses the id as the notification id.
 */
package com.obvanix.sdk.third.push.sqlite;

/**
 * One stored local notification: a row of PDPushSQLiteHelper's table.
 */
public class PDPushDAO {
    /**
     * An int, while the column is a 64-bit INTEGER.
     */
    private int id;
    private String title;
    private String content;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
