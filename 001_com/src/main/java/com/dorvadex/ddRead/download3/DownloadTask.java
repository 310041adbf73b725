/*
 * Describes one queued download request for a book's chapters. The type code both names the action
 * and serves as the priority. The constructor derives a string key from the book, the chapter
 * list, the action and the batch index. compareTo puts lower type codes first; within one type,
 * TYPE_DOWN and TYPE_CACHE tasks come oldest first, while every other type comes newest first.
 */
package com.dorvadex.ddRead.download3;

import com.dorvadex.ddRead.callback.DownloadCallback;

import java.util.ArrayList;

public class DownloadTask implements Comparable<DownloadTask>{

     // 数值越小越优先，TYPE_BUY最优先
     public static final int TYPE_BUY = 0;
     public static final int TYPE_PLAY = 1;
     public static final int TYPE_PLAY_STREAM = 2;
     public static final int TYPE_OPEN = 3;
     public static final int TYPE_PLAY_BATCH = 8;
     public static final int TYPE_DOWN = 5;
     public static final int TYPE_CACHE = 4;
     public static final int TYPE_SYNC = 6;
     public static final int TYPE_PLAY_DOWNLOAD = 7;

     /**
      * TYPE_PLAY_LOCAL shares the value 1 with TYPE_PLAY, and TYPE_NONE shares 0 with TYPE_BUY, so
      * each pair sorts and is named identically.
      */
     public static final int TYPE_PLAY_LOCAL = 1;
     public static final int TYPE_PLAY_CACHED = 9;
     public static final int TYPE_NONE = 0;
     public static final String EMPTY = "";

     public static final String ACTION_DOWN = "down";
     public static final String ACTION_PLAY = "play";
     public static final String ACTION_DETAIL = "detail";

     public int type = 0;

     public boolean bought;
     public boolean finished;
     public boolean batch;
     public int batchIndex;
     public int bookId;
     public int sourceId;
     public String key;
     public ArrayList<Integer> chapterIds;
     public DownloadCallback<DownloadResult> callback;
     public String title;

     public long createdTime;
     /**
      * Volatile, so a cancel written by one thread is visible to another thread reading the task.
      */
     public volatile boolean cancelled;

     public DownloadTask(int batchIndex,boolean batch, int bookId,  ArrayList<Integer> chapterIds,String title,int type,  DownloadCallback<DownloadResult> callback) {
          this.bookId   = bookId;
          this.chapterIds = chapterIds;
          this.type = type;
          this.callback = callback;
          this.batch = batch;
          this.batchIndex = batchIndex;
          // The key reads batch, chapterIds, type and batchIndex, so those fields must be assigned
          // before this call.
          this.key = buildKey();
          this.createdTime = System.currentTimeMillis();
          this.title = title;
     }
     /**
      * Example: bookId 12, chapters [34, 35], TYPE_DOWN and not batch gives "12_34_down". A batch
      * task replaces the first id with the list's hashCode and appends "_batch_" plus batchIndex,
      * so a batch task needs a non-null chapterIds.
      */
     private String buildKey(){
          if (batch) {
               return bookId+"_"+chapterIds.hashCode()+"_"+actionName(type)+"_batch_"+batchIndex;
          }else {
               return bookId+"_"+getFirstId()+"_"+actionName(type);
          }
     }

     @Override
     public int compareTo(DownloadTask o2) {
          if (this.type == o2.type){
               if (this.type == TYPE_DOWN || this.type == TYPE_CACHE){
                    // Two TYPE_DOWN tasks created at 1000 and 1500 ms give -500, so the older one
                    // sorts first.
                    return (int) (createdTime - o2.createdTime);
               }else {
                    return (int) (o2.createdTime - createdTime);
               }
          }
          return type - o2.type;
     }

     public int getFirstId() {
          if (chapterIds != null && chapterIds.size()>0) {
               return chapterIds.get(0);
          }
          return -1;
     }

     private String actionName(int type) {
          switch (type) {
               case TYPE_BUY:
                    return "buy";
               case TYPE_PLAY:
               case TYPE_PLAY_STREAM:
               case TYPE_PLAY_DOWNLOAD:
               case TYPE_PLAY_BATCH:
               case TYPE_PLAY_CACHED:
                    return "play";
               case TYPE_OPEN:
                    return "open";
               case TYPE_CACHE:
                    return "cache";
               case TYPE_DOWN:
                    return "down";
          }
          // TYPE_SYNC and any unlisted code get EMPTY, giving keys such as "12_34_".
          return EMPTY;
     }

     /**
      * TYPE_PLAY_CACHED is not counted here, although actionName names it "play".
      */
     public static boolean isPlayType(int type) {
          return type == DownloadTask.TYPE_PLAY
                  || type == DownloadTask.TYPE_PLAY_STREAM
                  || type == DownloadTask.TYPE_PLAY_BATCH
                  || type == DownloadTask.TYPE_PLAY_DOWNLOAD;
     }
}
