// Stand-in for LitePal 3.x's FluentQuery (org.litepal), which the registry doesn't serve.
package org.litepal;

import java.util.List;

/**
 * The query that LitePal.where(...) starts. Associations are not loaded (LitePal's lazy find).
 */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, false, conditions);
    }
}
