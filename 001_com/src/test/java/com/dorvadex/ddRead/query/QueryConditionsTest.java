package com.dorvadex.ddRead.query;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Test;

public class QueryConditionsTest {

    private static final Property ID = new Property(0, Long.class, "id", true, "_id");
    private static final Property NAME = new Property(1, String.class, "name", false, "NAME");

    @Test
    public void conditionsRenderAsAndJoinedSqlWithValuesInPlaceholderOrder() {
        // The first constructor argument stays null because these tests only render SQL and
        // collect values.
        QueryConditions<Object> conditions = new QueryConditions<>(null, "T");
        conditions.add(NAME.eq("Dune"), ID.gt(3L));

        StringBuilder sql = new StringBuilder();
        List<Object> values = new ArrayList<>();
        conditions.appendConditions(sql, "T", values);

        // Each condition renders with the "T." prefix and a placeholder. Values must come out in
        // the same order as the "?" marks, or the bound parameters would shift.
        assertEquals("T.\"NAME\"=? AND T.\"_id\">?", sql.toString());
        assertEquals(Arrays.<Object>asList("Dune", 3L), values);
    }

    @Test
    public void combinedConditionsAreParenthesisedWithTheirOperator() {
        QueryConditions<Object> conditions = new QueryConditions<>(null, "T");
        // The operator carries its own spaces. combine joins with it as given and wraps the whole
        // group in parentheses.
        WhereCondition either = conditions.combine(" OR ", NAME.eq("a"), NAME.eq("b"), ID.eq(7L));

        StringBuilder sql = new StringBuilder();
        List<Object> values = new ArrayList<>();
        either.appendTo(sql, "T");
        either.appendValuesTo(values);

        assertEquals("(T.\"NAME\"=? OR T.\"NAME\"=? OR T.\"_id\"=?)", sql.toString());
        assertEquals(Arrays.<Object>asList("a", "b", 7L), values);
    }
}
