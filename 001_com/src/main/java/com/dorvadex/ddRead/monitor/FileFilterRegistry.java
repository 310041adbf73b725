/*
 * Holds an ordered list of file filter rules and looks one up for a path by rule type. Rules are
 * added with addRule and scanned in insertion order, so the first added rule of the matching type
 * wins. FileListCount rules match when the path starts with their pattern. FileList,
 * FileListLimitExt, FileListLimitSize and FileListLimitSizeExt rules need the pattern to equal the
 * path exactly. Each lookup returns null when no rule matches.
 */
package com.dorvadex.ddRead.monitor;

import java.util.ArrayList;
import java.util.List;

public class FileFilterRegistry {

    public static class FileFilterRule{
        /**
         * Compared as a prefix for FileListCount rules and as an exact path for the other
         * looked-up types; it must be non-null for any rule of a looked-up type, because the
         * lookups call methods on it.
         */
        public String pattern;
        public FileFilterType type;
        public String name;
        public int limit;
    }

    enum FileFilterType{
        FileIgnore,
        FileListCount,

        /** 精确文件名匹配 */
        FileList,
        FileListLimitSize,
        FileListLimitExt,

        /** 文件限大小并且检查后缀名 */
        FileListLimitSizeExt,
        ;
        /**
         * Maps codes 0 to 5 to the constants in declaration order, so 3 gives FileListLimitSize;
         * any other code yields null.
         */
        public static FileFilterType fromCode(int code){
            switch (code){
                case 0: return FileIgnore;
                case 1: return FileListCount;
                case 2: return FileList;
                case 3: return FileListLimitSize;
                case 4: return FileListLimitExt;
                case 5: return FileListLimitSizeExt;
            }

            return null;
        }
    }

    private List<FileFilterRule> rules = new ArrayList<>();

    public void addRule(FileFilterRule rule){
        rules.add(rule);
    }

    public FileFilterRule findCountRule(String filePath){
        for (FileFilterRule rule: rules){
            if (rule.type == FileFilterType.FileListCount){
                if (filePath.startsWith(rule.pattern)){
                    return rule;
                }
            }
        }
        return null;
    }

    public FileFilterRule findFileRule(String filePath){
        for (FileFilterRule rule: rules){
            if (rule.type == FileFilterType.FileList){
                if (rule.pattern.equals(filePath)){
                    return rule;
                }
            }
        }
        return null;
    }

    public FileFilterRule findLimitExtRule(String filePath){
        for (FileFilterRule rule: rules){
            if (rule.type == FileFilterType.FileListLimitExt){
                if (rule.pattern.equals(filePath)){
                    return rule;
                }
            }
        }
        return null;
    }

    public FileFilterRule findLimitSizeExtRule(String filePath){
        for (FileFilterRule rule: rules){
            if (rule.type == FileFilterType.FileListLimitSizeExt){
                if (rule.pattern.equals(filePath)){
                    return rule;
                }
            }
        }
        return null;
    }

    public FileFilterRule findLimitSizeRule(String filePath){
        for (FileFilterRule rule: rules){
            if (rule.type == FileFilterType.FileListLimitSize){
                if (rule.pattern.equals(filePath)){
                    return rule;
                }
            }
        }
        return null;
    }
}
