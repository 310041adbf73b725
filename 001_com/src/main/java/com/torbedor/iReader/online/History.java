package com.torbedor.iReader.online;

/** A row of the "history" table: the online facts of a book read, kept in its "info" column. */
public class History extends OnlineInfo {
}
