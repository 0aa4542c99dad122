package ru.taltalio.altair.net;

import ru.taltalio.altair.db.model.Event;

/**
 * "result" of getnews/: {"news": {"id", "title", "description", "time", "image"}}; the news item
 * is read straight into the Event the push receiver stores.
 */
public class EventResult {

    private Event news;

    public Event getNews() {
        return news;
    }
}
