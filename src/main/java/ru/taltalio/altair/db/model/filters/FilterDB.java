/*
 * ActiveAndroid model for table filters; each row stores a category id and a raw filter string,
 * with the field filters mapped to column raw_filters.
 */
package ru.taltalio.altair.db.model.filters;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "filters")
public class FilterDB extends Model {

    @Column(name = "categoryId")
    public int categoryId;

    @Column(name = "raw_filters")
    public String filters;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}
