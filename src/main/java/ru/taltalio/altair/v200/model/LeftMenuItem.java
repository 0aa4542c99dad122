package ru.taltalio.altair.v200.model;

/**
 * Entry of the side menu: its id, icon, title and badge count (0 hides the badge).
 */
public class LeftMenuItem {
    public int id;
    public int idDrawable;
    public String title;
    public int count;
}
