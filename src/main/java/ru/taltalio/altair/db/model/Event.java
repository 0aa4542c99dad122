package ru.taltalio.altair.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * News item pushed to the phone and kept in the local database. time is in unix seconds.
 */
@Table(name = "events")
public class Event extends Model {

    @Column(name = "title")
    public String title;
    @Column(name = "description")
    public String description;
    @Column(name = "time")
    public long time;
    @Column(name = "image")
    public String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }
}
