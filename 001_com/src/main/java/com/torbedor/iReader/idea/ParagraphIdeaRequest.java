package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.IdeaListBody;
import com.torbedor.iReader.idea.bean.ServerIdea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of readers' ideas on a paragraph. The body holds "total" and the ideas in "data".
 */
public class ParagraphIdeaRequest extends JsonHttpChannel<IdeaListBody> {
    private final int bookId;
    private final int chapterId;
    private final double paragraphId;

    public ParagraphIdeaRequest(int bookId, int chapterId, double paragraphId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.paragraphId = paragraphId;
    }

    @Override
    protected IdeaListBody parseBody(String content) throws JSONException {
        JSONObject body = new JSONObject(content);
        IdeaListBody result = new IdeaListBody();
        result.setTotal(body.optInt("total"));
        JSONArray data = body.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ServerIdea idea = ServerIdea.fromJson(item.toString());
                idea.bookId = bookId;
                idea.chapterId = chapterId;
                idea.groupId = paragraphId;
                idea.notPercent = true;
                result.getIdeas().add(idea);
            }
        }
        return result;
    }
}
