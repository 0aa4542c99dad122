package ru.taltalio.altair.db.model;

/**
 * Comment on a product. parentId is the id of the comment it answers, 0 for a top-level one; time
 * is in unix seconds. childCount and isAnswer are set on the phone when the comments are laid out.
 */
public class ProductComment {

    private int id;
    private int parentId;
    private String content;
    private String author;
    private String image;
    private int time;
    private float rate;
    private int childCount;
    public boolean isAnswer;

    public ProductComment(int id, int parentId, String content, String author, int time) {
        this.id = id;
        this.parentId = parentId;
        this.content = content;
        this.author = author;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage() {
        return image;
    }

    public int getTime() {
        return time;
    }

    public float getRate() {
        return rate;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
