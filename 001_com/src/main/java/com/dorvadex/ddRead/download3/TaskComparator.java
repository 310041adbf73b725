/*
 * Orders DownloadTasks the same way DownloadTask.compareTo does: lower type code first, oldest
 * first within TYPE_DOWN or TYPE_CACHE, and newest first within any other type.
 */
package com.dorvadex.ddRead.download3;

import java.util.Comparator;

public class TaskComparator implements Comparator<DownloadTask> {
     @Override
     public int compare(DownloadTask o1, DownloadTask o2) {
          if (o1.type == o2.type){
               if (o1.type == DownloadTask.TYPE_DOWN || o1.type == DownloadTask.TYPE_CACHE){
                    return (int) (o1.createdTime - o2.createdTime);
               }else {
                    return (int) (o2.createdTime - o1.createdTime);
               }
          }
          return o1.type - o2.type;
     }
}
