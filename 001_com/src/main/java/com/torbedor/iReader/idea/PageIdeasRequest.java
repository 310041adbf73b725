package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.idea.bean.PageIdeas;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads readers' ideas of a window of chapters. The body's "data" holds, by chapter id, the ideas
 * by group (paragraph id, or percent when not in merge mode).
 */
public class PageIdeasRequest extends JsonHttpChannel<PageIdeas> {
    private final BookItem book;
    private final boolean mergeMode;

    public PageIdeasRequest(BookItem book, boolean mergeMode) {
        this.book = book;
        this.mergeMode = mergeMode;
    }

    @Override
    protected PageIdeas parseBody(String content) throws JSONException {
        PageIdeas result = new PageIdeas();
        JSONObject body = new JSONObject(content);
        JSONObject data = body.optJSONObject("data");
        if (data == null) {
            return result;
        }
        Iterator<String> chapters = data.keys();
        while (chapters.hasNext()) {
            String chapterKey = chapters.next();
            int chapterId;
            try {
                chapterId = Integer.parseInt(chapterKey);
            } catch (NumberFormatException e) {
                continue;
            }
            JSONObject groups = data.optJSONObject(chapterKey);
            HashMap<Double, ArrayList<ServerIdea>> ideas = new HashMap<>();
            if (groups != null) {
                Iterator<String> groupKeys = groups.keys();
                while (groupKeys.hasNext()) {
                    String groupKey = groupKeys.next();
                    double groupId;
                    try {
                        groupId = Double.parseDouble(groupKey);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    JSONArray array = groups.optJSONArray(groupKey);
                    ArrayList<ServerIdea> list = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            ServerIdea idea = ServerIdea.fromJson(item.toString());
                            idea.bookId = book == null ? 0 : book.mBookID;
                            idea.chapterId = chapterId;
                            idea.groupId = groupId;
                            idea.notPercent = mergeMode;
                            list.add(idea);
                        }
                    }
                    ideas.put(groupId, list);
                }
            }
            result.putIdeas(chapterId, ideas, 0);
        }
        return result;
    }
}
