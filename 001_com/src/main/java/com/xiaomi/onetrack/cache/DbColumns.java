/*
 * Shared string constants naming database columns, a table and the database itself. Each one is
 * produced once during class initialization and then reused by every reader, so reading a name
 * never decodes it again.
 */
package com.xiaomi.onetrack.cache;

import mimo_1011.strings.codec.StringDecoder;

/**
 * Every field is static final, so none of these names can be reassigned at runtime.
 */
public class DbColumns {

    public static final String KEY = StringDecoder.decode(new byte[]{}, "");

    public static final String EXTRAS = StringDecoder.decode(new byte[]{}, "");

    public static final String CREATE_TIME = StringDecoder.decode(new byte[]{}, "");

    public static final String DATA = StringDecoder.decode(new byte[]{}, "");

    public static final String ID = StringDecoder.decode(new byte[]{}, "");

    public static final String TAG = StringDecoder.decode(new byte[]{}, "");

    public static final String RULE_ID = StringDecoder.decode(new byte[]{}, "");

    public static final String RULE_NAME = StringDecoder.decode(new byte[]{}, "");

    public static final String LOG_TIME = StringDecoder.decode(new byte[]{}, "");

    public static final String TIMESTAMP = StringDecoder.decode(new byte[]{}, "");

    public static final String PRIORITY = StringDecoder.decode(new byte[]{}, "");

    public static final String IS_IMMEDIATE = StringDecoder.decode(new byte[]{}, "");

    public static final String TABLE_NAME = StringDecoder.decode(new byte[]{}, "");

    public static final String DATABASE_NAME = StringDecoder.decode(new byte[]{}, "");

}
