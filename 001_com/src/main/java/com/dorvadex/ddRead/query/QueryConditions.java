/*
 * Collects greenDAO WhereConditions for one entity's query and writes them out as SQL. Conditions
 * that reference a Property are checked against the DAO's property list when added or combined, so
 * a property from another entity fails early with a DaoException. appendConditions joins the
 * stored conditions with AND and collects their bind values in placeholder order. combine instead
 * builds one parenthesised StringCondition from two or more conditions joined by a caller-given
 * operator.
 */
package com.dorvadex.ddRead.query;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

class QueryConditions<T> {
    private final AbstractDao<T, ?> dao;
    private final List<WhereCondition> conditions;
    private final String tablePrefix;

    QueryConditions(AbstractDao<T,?> dao, String tablePrefix) {
        this.dao = dao;
        this.tablePrefix = tablePrefix;
        conditions = new ArrayList<>();
    }

    void add(WhereCondition whereCondition, WhereCondition... whereConditions) {
        checkProperty(whereCondition);
        conditions.add(whereCondition);
        for(WhereCondition whereCond:whereConditions) {
            checkProperty(whereCond);
            conditions.add(whereCond);
        }
    }

    void checkProperty(WhereCondition condition){
        if (condition instanceof WhereCondition.PropertyCondition){
            checkPropertyInDao(((WhereCondition.PropertyCondition) condition).property);
        }
    }

    /**
     * Compares Property objects by reference, not by name, so only the DAO's own instances pass;
     * with a null dao every property is accepted.
     */
    void checkPropertyInDao(Property propertyCondition){
        if (dao != null){
            // find out if the given properties are part of the entity
            boolean found = false;
            for(Property prop: dao.getProperties()){
                if (propertyCondition == prop){
                    found = true;
                    break;
                }
            }
            if (!found){
                throw new DaoException("Property '" + propertyCondition.name + "' is not part of " + dao);
            }
        }
    }

    /**
     * Writes the text and the values in step, which keeps each placeholder aligned with its value
     * in the list.
     */
    void appendCondition(StringBuilder builder, List<Object> values, WhereCondition whereCondition) {
        checkProperty(whereCondition);
        whereCondition.appendTo(builder, tablePrefix);
        whereCondition.appendValuesTo(values);
    }

    /**
     * Uses the tableAlias argument, whereas appendCondition uses the prefix given at construction;
     * stored conditions were already checked in add, so they are not checked again here.
     */
    void appendConditions(final StringBuilder builder, String tableAlias, final List<Object> list){
        ListIterator<WhereCondition> listIterator = conditions.listIterator();
        while(listIterator.hasNext()){
            // hasPrevious is true for every element after the first, so stored conditions A, B and
            // C become "A AND B AND C"; an empty list appends nothing.
            if (listIterator.hasPrevious()){
                builder.append(" AND ");
            }
            WhereCondition whereCondition = listIterator.next();
            whereCondition.appendTo(builder,tableAlias);
            whereCondition.appendValuesTo(list);
        }
    }

    boolean isEmpty(){
        return conditions.isEmpty();
    }

    /**
     * With operator " OR " and conditions A, B and C, the result is "(A OR B OR C)" with all their
     * values concatenated in order; the operator is inserted verbatim, so it must carry its own
     * spaces.
     */
    WhereCondition combine(String operator, WhereCondition whereCondition1, WhereCondition whereCondition2, WhereCondition... rest){
        StringBuilder  condition = new StringBuilder("(");
        List<Object> values = new ArrayList<>();
        appendCondition(condition,values,whereCondition1);
        condition.append(operator);
        appendCondition(condition,values,whereCondition2);

        for(WhereCondition whereCondition:rest){
            condition.append(operator);
            appendCondition(condition,values,whereCondition);
        }
        condition.append(')');

        return new WhereCondition.StringCondition(condition.toString(),values.toArray());
    }
}
