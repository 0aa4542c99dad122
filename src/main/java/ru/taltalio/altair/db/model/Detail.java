/*
 * Serializable product detail with a title and a list of Params, and toString prints each param as
 * a "title - value" line.
 */
package ru.taltalio.altair.db.model;

import java.io.Serializable;
import java.util.List;

import ru.taltalio.altair.db.model.filters.Params;

public class Detail implements Serializable {

    private String title;
    private List<Params> params;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("title - ").append(title).append("\n");
        // A null or empty list prints "params not found"; a title of "Shoes" with no params gives
        // "title - Shoes\nparams not found".
        if (params != null && params.size() > 0) {
            for (Params param : params)
                result.append(param.getTitle()).append(" - ").append(param.getValue()).append("\n");
        } else {
            result.append("params not found");
        }
        return result.toString();
    }

    public List<Params> getParams() {
        return params;
    }

    public void setParams(List<Params> params) {
        this.params = params;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
