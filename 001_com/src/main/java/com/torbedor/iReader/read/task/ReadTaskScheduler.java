package com.torbedor.iReader.read.task;

/**
 * Schedules the reading tasks of the reading page.
 */
public class ReadTaskScheduler {
}
