package com.torbedor.iReader.JNI.reflect.model

import com.google.gson.GsonBuilder

/**
 * The server's answers for the reading page's watch-video-for-no-ads task, with the JSON names
 * the entry reads.
 */
class ReadPageNoDisturb {

    /** An answer: the task and its settings when fetched, the reward when a watched ad is reported. */
    class Data {
        /** Empty or "-1" when the reader must lay the page out again. */
        var limit_template_id: String = ""
        /** 1 when the entry is taken offline. */
        var paige_off_line: Int = 0
        /**
         * Null when the answer carries no task.
         */
        var task: Task? = null
        /** True when the report earned the reward. */
        var done: Boolean = false
        /** The no-ad minutes the report earned. */
        var get_min: Int = 0
    }

    class Task {
        /**
         * The field names are the JSON keys, spelling included, so renaming a field stops it from
         * being filled.
         */
        var task_id: String? = null
        /** How many videos one click plays. */
        var watch_video_times: Int = 0
        /** 1 once the task has been done. */
        var is_done: Int = 0

        /**
         * Any value other than 1, the default 0 included, counts as not done.
         */
        fun done(): Boolean = is_done == 1

        /** The task as indented JSON, for the log. */
        fun getHumanJson(): String = GsonBuilder().setPrettyPrinting().create().toJson(this)
    }

    /**
     * Report, AdObj and AdParamEventInfo have no fields, so Gson writes each as an empty object.
     */
    class Report

    class AdObj

    class AdParamEventInfo
}
