package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.SimpleArrayMap;

import java.util.List;

/**
 * The fields of one behaviour event (page, block and clicked resource), turned into JSON field by
 * field when it is reported.
 */
public class EventMapData {
    /**
     * Names follow the keys the loggers send, such as page_type and cli_res_id; keep the two in
     * step.
     */
    public String biz_type;
    public String page_type;
    public String page_name;
    public String page_key;
    public String block_type;
    public String block_name;
    public String block_id;
    public String block_pos;
    public String cli_res_type;
    public String cli_res_name;
    public String cli_res_id;
    public String cli_res_pos;
    public SimpleArrayMap<String, String> ext;
    public List<ExposeBlock> blocks;
}
