/*
 * Adds a typed value and times; only parseIdResult fills times.
 */
package app.booklist;

public class ValueResult<T> extends BaseResult {

    public T value;

    public int times;
}
