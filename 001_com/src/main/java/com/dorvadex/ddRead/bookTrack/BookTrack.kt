/*
 * Keeps, for each user and book, the request ID, landing-page JSON and timestamp of the first and
 * the latest visit, and stores them in the bookTrack SQLite table. Callers go through update,
 * which calls obtain to reuse the cached current instance or build and load a fresh one.
 * recordVisit then changes the fields and marks the record dirty, and save writes it back as a
 * single row keyed by userId_bookId. fillReadDuration copies the stored values into a report map,
 * and getTableSql supplies the create statement for the table.
 */
package com.dorvadex.ddRead.bookTrack

import android.database.Cursor
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 *   埋点
 * */
class BookTrack private constructor(val userId: String,val bookId: String){
    companion object{
        const val TRACK_TYPE = "BookTrack"
        private const val TABLE_NAME = "bookTrack"
        private const val UNIQUE_ID_COLUMN = "_uniqueId"
        private const val ID_COLUMN = "_id"
        private const val USER_ID_COLUMN = "userId"
        private const val BOOK_ID_COLUMN = "bookId"
        private const val FIRST_REQ_ID_COLUMN = "firstReqId"

        // 首次记录的落地页
        private const val FIRST_REC_COLUMN = "firstRec"

        // 首次记录时间戳
        private const val FIRST_TIME_COLUMN = "firstTime"

        // 预留字段
        private const val EXT_TXT1_COLUMN = "extTxt1"
        private const val EXT_TXT2_COLUMN = "extTxt2"

        private const val LAST_REC_COLUMN = "lastRec"
        private const val LAST_REQ_ID_COLUMN = "lastReqId"
        private const val LAST_TIME_COLUMN = "lastTime"
        private const val EXT_TXT3_COLUMN = "extTxt3"
        private const val EXT_TXT4_COLUMN = "extTxt4"
        private const val EXT_TXT5_COLUMN = "extTxt5"

        /**
         * The single cached record shared by every caller; obtain replaces it whenever the account
         * user or the book ID differs.
         */
        private var current:BookTrack? = null


        /**
         * Copies only the first and last visit columns; userId and bookId already come from the
         * constructor.
         */
        private fun readRow(c: Cursor,it : BookTrack){

            it.firstReqId = c.getString(c.getColumnIndex(FIRST_REQ_ID_COLUMN))
            // 首次记录的落地页
            it.firstRec = c.getString(c.getColumnIndex(FIRST_REC_COLUMN))
            // 首次记录时间戳
             it.firstTime = c.getLong(c.getColumnIndex(FIRST_TIME_COLUMN))

            it.lastReqId  = c.getString(c.getColumnIndex(LAST_REQ_ID_COLUMN))
            it.lastRec = c.getString(c.getColumnIndex(LAST_REC_COLUMN))
            it.lastTime = c.getLong(c.getColumnIndex(LAST_TIME_COLUMN))

        }


        /**
         * Reads the newest row for this user and book, ordered by lastTime, and keeps only that
         * row; with no match every field keeps its default, so firstTime stays 0 and the next
         * accepted visit counts as the first.
         */
        private fun load(it : BookTrack){

            var c: Cursor? = null
            try {
                DBAdapter.getInstance().beginTransaction()
                c = DBAdapter.getInstance().rawQuery("select * from $TABLE_NAME where $USER_ID_COLUMN=? and ${BOOK_ID_COLUMN}=? order by $LAST_TIME_COLUMN DESC",
                        arrayOf(it.userId,it?.bookId))
                if (c?.moveToFirst() == true){
                    readRow(c,it)
                }
            }finally {
                // Runs even when the query throws, so the cursor is closed and the transaction is
                // ended either way.
                Util.close(c)
                DBAdapter.getInstance().setTransactionSuccessful()
                DBAdapter.getInstance().endTransaction()
            }
        }


        // 单引号转义，避免拼接的值破坏SQL语句
        private fun escape(value: Any?): String {
            // Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. it's
            // becomes it''s; a null value turns into the text "null" through toString.
            return value.toString().replace("'", "''")
        }


        /**
         * Builds a single literal statement; because _uniqueId is UNIQUE, insert or replace
         * overwrites the earlier row for the same userId_bookId, so each pair keeps one row.
         * Returns whatever execSQL reports.
         */
        private fun insert(it : BookTrack):Boolean{

            var msql = "insert or replace into $TABLE_NAME ($UNIQUE_ID_COLUMN ,$USER_ID_COLUMN ,$BOOK_ID_COLUMN ,$FIRST_REQ_ID_COLUMN ,$FIRST_REC_COLUMN ,$FIRST_TIME_COLUMN ,$LAST_REQ_ID_COLUMN ,$LAST_REC_COLUMN ,$LAST_TIME_COLUMN ) VALUES (" +


            "'${escape(it?.getUniqueId())}'," +
                    "'${escape(it?.userId)}'," +
                    "'${escape(it?.bookId)}'," +

            "'${escape(it?.firstReqId)}'," +
                    "'${escape(it?.firstRec)}'," +
                    "'${it?.firstTime}'," +
                    "'${escape(it?.lastReqId)}'," +
                    "'${escape(it?.lastRec)}'," +
                    "'${it?.lastTime}'" +")"
            var state = false
            DBAdapter.getInstance().beginTransaction()
            state = DBAdapter.getInstance().execSQL(msql)
            DBAdapter.getInstance().setTransactionSuccessful()
            DBAdapter.getInstance().endTransaction()
            return state
        }


        @JvmStatic
        fun  getTableSql():String{

            val fields = ArrayList<DBAdapter.ColumnDef>()


            // _id autoincrements for every row, while _uniqueId is the key that insert or replace
            // matches on; the extTxt columns are created but never written or read here.
            fields.add(DBAdapter.ColumnDef(ID_COLUMN,"INTEGER PRIMARY KEY AUTOINCREMENT"))
            fields.add(DBAdapter.ColumnDef(UNIQUE_ID_COLUMN,"VARCHAR UNIQUE"))
            fields.add(DBAdapter.ColumnDef(BOOK_ID_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(USER_ID_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(FIRST_REQ_ID_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(FIRST_REC_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(FIRST_TIME_COLUMN,"INTEGER"))

            fields.add(DBAdapter.ColumnDef(LAST_REQ_ID_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(LAST_REC_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(LAST_TIME_COLUMN,"INTEGER"))


            fields.add(DBAdapter.ColumnDef(EXT_TXT1_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(EXT_TXT2_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(EXT_TXT3_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(EXT_TXT4_COLUMN,"VARCHAR"))
            fields.add(DBAdapter.ColumnDef(EXT_TXT5_COLUMN,"VARCHAR"))

           var sql =  DBAdapter.getSQLCreateTable(TABLE_NAME,fields)
            return sql

        }

        @JvmStatic
        fun initialize(){
        }


        /**
         * Returns the cached record when it still matches the book and the logged-in user;
         * otherwise it builds a record for the current user name, fills it from the database and
         * caches it.
         */
        @JvmStatic
        fun obtain(bookId: String):BookTrack{
             var c = current
             if (c != null && c.matchesBook(bookId)){
                 return  c
             }else{
                 var userName = Account.getInstance().getUserName()
                 var c =  BookTrack(userName,bookId)
                 load(c)
                 BookTrack.current =  c
              return current!!
             }

		}

        @JvmStatic
        fun update(bookId: String, extractedRequestId: String?, spmValue: String?) {

            // recordVisit uses the default timestamp from PluginRely.getServerTimeOrPhoneTime, and
            // save writes only if that visit was accepted.
            var track  = obtain(bookId)
            track?.recordVisit(extractedRequestId,spmValue)
            track?.save()

        }
    }

    /** Unique ID: userId + "_" + bookId */
     fun getUniqueId(): String {
        // For example, user u1 and book b9 give u1_b9.
        return userId + "_" + bookId
    }

    /** 第一次访问时的请求参数 */
     var firstReqId: String? = null
        /**
         * Written only inside BookTrack, which includes recordVisit and readRow in the companion.
         */
        private set

    /** 第一次访问的落地页 */
     var firstRec: String? = null
        private set

    /** 第一次访问的时间戳 */
     var firstTime: Long = 0
        private set

    /** 最后一次访问时的请求参数 */
     var lastReqId: String? = null
        private set

    /** 最后一次访问的落地页 */
     var lastRec: String? = null
        private set

    /** 最后一次访问的时间戳 */
     var lastTime: Long = 0
        private set

    /** 记录是否有修改需要保存 */
    private var dirty = false



    /**
     * 记录这次访问
     * @param reqId 请求ID
     * @param rec 落地页记录
     * @param timestamp 访问时间戳
     */
     @JvmOverloads
     fun recordVisit(
        reqId: String?,
        rec: String?,
        timestamp: Long = PluginRely.getServerTimeOrPhoneTime()
    ) {


        // Both values are null when rec is not valid JSON and empty when the key is missing, so
        // such a visit is skipped by the check below.
        val spm = rec?.getJsonValue("spm")
        val scm = rec?.getJsonValue("scm")

        // 没有spm和scm时不记录
        if (spm.isNullOrEmpty() && scm.isNullOrEmpty()){
            return
        }


        // 如果是第一次访问，记录first*
        if (firstTime == 0L) {
            // Runs once per stored record, because a loaded record already has a nonzero
            // firstTime.
            firstReqId = reqId
            firstRec = rec
            firstTime = timestamp
        }

        // 每次都更新last*
        lastReqId = reqId
        lastRec = rec
        lastTime = timestamp

        // Tells save that the row must be written.
        dirty = true

    }


    /**
     * 准备并返回需要上报的阅读数据
     * 将首次/末次访问的字段合并到结果Map中
     *
     * @param readDuration 要添加字段的 Map
     */
    fun  fillReadDuration(readDuration: MutableMap<String, String?>) {

        // 没有访问记录时不上报
        if (firstTime == 0L) {
            // A record that never had an accepted visit adds no keys to the map.
            return
        }

        // 首次访问字段
        readDuration["firstFromPage"] =
            firstRec?.getJsonValue("spm")

        readDuration["firstFromPageTime"] =
            if (firstTime != 0L) firstTime.toString() else null

        // 末次访问字段
        readDuration["lastFromPage"] = lastRec?.getJsonValue("spm")


        // Maps to null only when lastTime is still 0.
        readDuration["lastFromPageTime"] =
            if (lastTime != 0L) lastTime.toString() else null

        // 末次请求ID
        readDuration["request_id"] = lastReqId
        // Both request_id and scm are taken from the latest visit, not the first.
        readDuration["scm"] = lastRec?.getJsonValue("scm")



    }


    /**
     * Declared as a member extension, so it can only be called inside BookTrack's scope. For a
     * missing key optString returns an empty string, and any parse error gives null.
     */
    fun String.getJsonValue(key: String): String? {
        return try {
            JSONObject(this).optString(key)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 判断是否匹配当前用户和指定的bookId
     */
    fun matchesBook(bookId: String): Boolean {
        // Checks against the current account so that, after the user changes, obtain builds a new
        // record instead of returning the old user's one.
        return userId == Account.getInstance().getUserName() && this.bookId == bookId
    }

    /**
     * 保存到数据库
     */
    fun save() {
        // Writes only when recordVisit has changed something; dirty is then cleared whatever
        // insert returns.
        if (dirty){
            insert(this)
            dirty = false
        }

    }

    override fun toString(): String {
        return "BookTrack(userId='$userId', bookId='$bookId', firstReqId=$firstReqId, firstRec=$firstRec, firstTime=$firstTime, lastReqId=$lastReqId, lastRec=$lastRec, lastTime=$lastTime)"
    }

}
