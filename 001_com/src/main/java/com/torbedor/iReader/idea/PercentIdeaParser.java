/*
 * Parses the percent-idea response into a PercentIdeaResult by summing the values of total and by
 * mapping each numeric key of data to the ideas parsed from its array, each stamped with its book,
 * chapter and percent.
 */
package com.torbedor.iReader.idea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.idea.bean.PercentIdeaResult;

/**
 * 百分比想法 JSON 数据解析器
 * <p>
 * 汇总 total 中的各项数量，并按 data 中的百分比键构建想法列表。
 *
 * @see ServerIdea
 */
public class PercentIdeaParser extends JsonHttpChannel<PercentIdeaResult> {

    /**
     * Book and chapter copied onto every parsed idea.
     */
    private int bookId;
    private int chapterIndex;

    public PercentIdeaParser(int bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    protected PercentIdeaResult parseBody(String body) throws JSONException {
        PercentIdeaResult result = new PercentIdeaResult();
        JSONObject wrapper = new JSONObject(body);
        JSONObject total = wrapper.optJSONObject("total");
        // Sums the values under every key, e.g. {"x":3,"y":4} gives 7; non-numeric values add 0
        // through optInt.
        Iterator<String> itr = total.keys();
        int allTotal = 0;
        while (itr.hasNext()) {
            allTotal += total.optInt(itr.next());
        }
        result.setTotal(allTotal);

        HashMap<Double, ArrayList<ServerIdea>> ideaMap = new HashMap<>();

        JSONObject data = wrapper.optJSONObject("data");
        itr = data.keys();
        while (itr.hasNext()) {
            String label = itr.next();
            JSONArray temp = data.optJSONArray(label);
            // Entries that are not arrays or whose keys are not numbers are skipped.
            if (temp == null) {
                continue;
            }
            Double key = null;
            try {
                key = Double.parseDouble(label);
            } catch (Exception e) {
                continue;
            }

            ArrayList<ServerIdea> sameParagraphIdeas = new ArrayList<>();
            // Stored before it is filled, so an empty array maps to an empty list.
            ideaMap.put(key, sameParagraphIdeas);
            for (int i = 0; i < temp.length(); ++i) {
                ServerIdea idea = ServerIdea.fromJson(temp.getString(i));
                idea.bookId = bookId;
                idea.chapterIndex = chapterIndex;
                idea.percent = key;
                idea.isPercent = true;
                sameParagraphIdeas.add(idea);
            }
        }
        result.setIdeaMap(ideaMap);

        return result;
    }
}
