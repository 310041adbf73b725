/*
 * Makes sure several feature tables exist in the main database. Boolean flags in SPHelperTemp
 * serve as a cache, so DBAdapter is only asked while a flag is false. Each ensure method follows
 * the same steps: with the flag false, it asks DBAdapter whether the table exists and sets the
 * flag if so; otherwise it creates the table without setting the flag, so the next call finds the
 * table and records it. resetCreatedFlags clears some flags so their tables are checked again.
 */
package com.torbedor.iReader.DB;

import app.channel.ChannelDao;
import com.torbedor.iReader.core.download.logic.DownloadTaskDao;
import editor.emoticon.db.EmotInfoDao;
import editor.emoticon.db.EmotPackDao;
import app.idea.ParagraphIdeaDao;
import app.idea.PercentIdeaDao;
import app.relation.RelationDao;

/**
 * 各个表是否已经创建，
 * 通过SP获取状态，以及维持SP状态和数据库状态一致
 *
 *
 */
public class TableCreateChecker {
    /**
     * Preference keys; each holds true once its table has been seen in the database.
     */
    public static final String KEY_SIGN_CREATED = "is_create_sign";

    public static final String KEY_IDEA_CREATED = "is_create_idea";

    public static final String KEY_SERVER_IDEA_CREATED = "is_create_serverIdea";
    public static final String KEY_SERVER_IDEA_NUM_CREATED = "is_create_serverIdeaNum";
    public static final String KEY_PERCENT_IDEA_CREATED = "is_create_percentIdea";
    public static final String KEY_IDEA_SWITCH_CREATED = "is_create_IdeaSwitch";

    public static final String KEY_RELATION_CREATED = "is_create_relation";

    public static final String KEY_CHANNEL_CREATED = "is_create_channel";

    public static final String KEY_BATCH_DOWNLOAD_CREATED = "is_create_batch_download";

    public static final String KEY_EDITOR_PACK_CREATED = "is_create_editor_pack";

    public static final String KEY_EDITOR_EMOT_CREATED = "is_create_editor_emot";

    /**
     * On a fresh install the first call creates the table and the second call sets the flag; after
     * that every call only reads the preference.
     */
    public static void ensureBatchDownloadTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_BATCH_DOWNLOAD_CREATED, false);
        if (isCreate == false) {
            // The existence check and the creation both use the DAO's table name, so they refer to
            // the same table.
            if (DBAdapter.getInstance().isTBExist(DownloadTaskDao.getInstance().getTableName())) {
                SPHelperTemp.getInstance().setBoolean(KEY_BATCH_DOWNLOAD_CREATED, true);
            } else {
                DownloadTaskDao.getInstance().createTable();
            }
        }
    }

    public static void ensureEditorPackTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_EDITOR_PACK_CREATED, false);
        if (isCreate == false) {
            if (DBAdapter.getInstance().isTBExist(EmotPackDao.getInstance().getTableName())) {
                SPHelperTemp.getInstance().setBoolean(KEY_EDITOR_PACK_CREATED, true);
            } else {
                EmotPackDao.getInstance().createTable();
            }
        }
    }

    public static void ensureEditorEmotTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_EDITOR_EMOT_CREATED, false);
        if (isCreate == false) {
            if (DBAdapter.getInstance().isTBExist(EmotInfoDao.getInstance().getTableName())) {
                SPHelperTemp.getInstance().setBoolean(KEY_EDITOR_EMOT_CREATED, true);
            } else {
                EmotInfoDao.getInstance().createTable();
            }
        }
    }

    public static void ensureChannelTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_CHANNEL_CREATED, false);
        if (isCreate == false) {
            if (DBAdapter.getInstance().isTBExist(ChannelDao.getInstance().getTableName())) {
                SPHelperTemp.getInstance().setBoolean(KEY_CHANNEL_CREATED, true);
            } else {
                ChannelDao.getInstance().createTable();
            }
        }
    }

    public static void ensureSignTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_SIGN_CREATED, false);
        if (isCreate == false) {
            // The sign table has no DAO here: it is looked up by the literal name and created from
            // DBAdapter's own create statement.
            if (DBAdapter.getInstance().isTBExist("sign")) {
                SPHelperTemp.getInstance().setBoolean(KEY_SIGN_CREATED, true);
            } else {
                DBAdapter.getInstance().createTB(DBAdapter.getSQLCreateSign());
            }
        }
    }

    public static void ensureIdeaTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_IDEA_CREATED, false);
        if (isCreate == false) {
            // Existence is checked by this literal name while creation goes through
            // ParagraphIdeaDao, so the flag is only ever set if that DAO creates a table under
            // exactly this name.
            if (DBAdapter.getInstance().isTBExist("paragrahIdea")) {
                SPHelperTemp.getInstance().setBoolean(KEY_IDEA_CREATED, true);
            } else {
                ParagraphIdeaDao.getInstance().createTable();
            }
        }
    }

    public static void ensurePercentIdeaTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_PERCENT_IDEA_CREATED, false);
        if (isCreate == false) {
            // Same steps as the batch download check, using PercentIdeaDao's table name.
            if (DBAdapter.getInstance().isTBExist(PercentIdeaDao.getInstance().getTableName())) {
                SPHelperTemp.getInstance().setBoolean(KEY_PERCENT_IDEA_CREATED, true);
            } else {
                PercentIdeaDao.getInstance().createTable();
            }
        }
    }

    public static void ensureRelationTable() {
        boolean isCreate = SPHelperTemp.getInstance().getBoolean(KEY_RELATION_CREATED, false);
        if (isCreate == false) {
            if (DBAdapter.getInstance().isTBExist(RelationDao.getInstance().getTableName())) {
                SPHelperTemp.getInstance().setBoolean(KEY_RELATION_CREATED, true);
            } else {
                RelationDao.getInstance().createTable();
            }
        }
    }

    /**
     * Clears five flags (sign, percent idea, idea, editor pack, editor emot); the channel,
     * relation and batch download flags keep their values. No table is touched; only the next
     * ensure call asks DBAdapter again.
     */
    public static void resetCreatedFlags() {
        // 只将创建数据库的标识设置为false
        SPHelperTemp.getInstance().setBoolean(KEY_SIGN_CREATED, false);
        // 只将创建数据库的标识设置为false
        SPHelperTemp.getInstance().setBoolean(KEY_PERCENT_IDEA_CREATED, false);

        SPHelperTemp.getInstance().setBoolean(KEY_IDEA_CREATED, false);

        SPHelperTemp.getInstance().setBoolean(KEY_EDITOR_PACK_CREATED, false);
        SPHelperTemp.getInstance().setBoolean(KEY_EDITOR_EMOT_CREATED, false);
    }
}
