/*
 * Holds one book's reading record for cloud sync: its position, percent, note and bookmark counts,
 * and update time. parseFromJson fills the fields from a JSON object and uses empty strings or
 * zeros for absent keys.
 */
package com.torbedor.iReader.cloud3.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 云同步用到的实体类
 * 
 */
public class CloudReadRecord implements Serializable
{

    private static final long serialVersionUID = 8707005039306084667L;

    // 更新时间
    public long updateTime;

    // 书地址
    public String bookId;

    // 书名
    public String name;

    // 笔记数量
    public int noteCount;
    public int markCount;
    public int noteScaleCount;
    public int noteTotal;

    // 节点类型
    public int type;
    
    // 书对应的阅读位置
    public String readPosition;

    // 书的阅读进度
    public float readPercent;

    public boolean dirty;

    public void parseFromJson(JSONObject json)
    {
        // If json is null, the first opt call throws and is caught here, so every field keeps its
        // previous value.
        try
        {
            // 节点基本信息
            name = json.optString("name", "");
            type = json.optInt("type", 0);

            // 客户端状态相关
            readPosition = json.optString("readpostion", "");
            // A non-numeric or empty percent falls back to 0.
            readPercent = (float) json.optDouble("readpercent", 0.0);

            // 书籍相关信息
            bookId = json.optString("bookid", "");
            updateTime = json.optLong("updatetime", 0L);

            // 笔记条数
            noteCount = json.optInt("notenum", 0);
            noteScaleCount = json.optInt("noteScaleNum", 0);
            // This is the sum of the two note counts, so notenum 3 and noteScaleNum 2 give 5.
            // markCount is not included.
            noteTotal = noteCount + noteScaleCount;
            // 书签条数
            markCount = json.optInt("marknum", 0);

        } catch (Exception e)
        {

        }
    }
}
