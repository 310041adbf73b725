/*
 * Holds a reply's status code and message; code stays -1 until a reply is parsed.
 */
package app.booklist;

public class BaseResult {

    public int code = -1;

    public String msg = "";

}
