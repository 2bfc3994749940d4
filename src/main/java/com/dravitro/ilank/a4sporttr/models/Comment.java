/*
 * Comment record, created locally with the current time or read from a JSON object, that also
 * tracks a three-way display state and builds a label joining the name with a date and time. When
 * Utils.isHebrew reports the name as Hebrew, the name goes first and the time comes before the
 * date; otherwise the order is reversed.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.os.Build;

import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;

public class Comment extends BaseLine {

    /**
     * Display states cycled by changeState; every comment starts at close.
     */
    public enum CommentState { open, halfOpen, close }

    //CONSTRUCTORS.
    public Comment(int comp, int number, String title, String name, String content, int parentid, int siduri) {
        this.comp = comp;
        this.number = number;
        this.title = title;
        this.name = name;
        this.content = content;
        this.parentid = parentid;
        this.siduri = siduri;
        // Stored as epoch milliseconds in decimal text, the form getForrmatedDateTime later reads
        // back with Long.parseLong.
        this.creationTime = String.valueOf(System.currentTimeMillis());
    }

    public Comment(JSONObject args) {
        // Stops reading at the first missing or invalid field.
        try {
            this.comp = args.getInt("comp");
            this.number = args.getInt("number");
            // id is set only here; the field-by-field constructor leaves it 0, and siduri is never
            // read from JSON, so it stays 0 for parsed comments.
            this.id = args.getInt("id");
            this.title = args.getString("title");
            this.name = args.getString("name");
            this.creationTime = args.getString("creationTime");
            this.content = args.getString("content");
            this.parentid = args.getInt("parentid");
        }
        catch (Exception e) {}
    }

    //MEMBERS.
    public int id = 0;
    public int comp = 0;
    public int number = 0;
    public String title = "";
    public String name = "";
    public String creationTime = "";
    public String content = "";
    public int parentid = 0;
    public int siduri = 0;

    public CommentState state = CommentState.close;

    //METHODS.
    public void changeState(boolean isZeroArray) {
        // One call from close gives halfOpen. A second call gives open when isZeroArray is true,
        // otherwise close. From open, a call always returns to close.
        switch (state) {
            case open:
                state = CommentState.close;
                break;
            case halfOpen:
                if (isZeroArray) {
                    state = CommentState.open;
                }
                else {
                    state = CommentState.close;
                }
                break;
            case close:
                state = CommentState.halfOpen;
                break;
        }
    }

    private String getForrmatedDateTime() {
        // The java.time classes exist only from API 26, so on older devices the date part is an
        // empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Long.parseLong throws NumberFormatException unless creationTime is decimal text, so
            // this needs a numeric creationTime.
            final long millisecond = Long.parseLong(creationTime);
            // Drops sub-second precision and uses the device zone's offset at that instant, e.g.
            // 1700000000123 ms becomes second 1700000000.
            LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(millisecond / 1000), ZoneId.systemDefault());
            // The pattern follows the label order: Hebrew names get time then date, other names
            // date then time, each pair joined by a literal " | ".
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(Utils.isHebrew(name) ? "HH:mm' | 'dd/MM/yyyy" : "dd/MM/yyyy' | 'HH:mm");
            return localDateTime.format(formatter);
        }
        return "";
    }

    public String getForrmatedTimeName() {
        // Below API 26 the date part is empty, so the result is the name plus a bare " | "
        // separator.
        if (Utils.isHebrew(name)) {
            return name + " | " + getForrmatedDateTime();
        }
        else {
            return getForrmatedDateTime() + " | " + name;
        }
    }

}
