package cn.soldetix.sdk;

/** The kinds of task the SDK runs. */
public enum TaskType {
    /** Browse a page for a set time (看看赚). */
    Kkz
}
