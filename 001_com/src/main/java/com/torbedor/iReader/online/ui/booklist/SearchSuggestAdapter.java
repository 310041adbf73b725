/*
 * Backs a search dropdown whose rows are history strings followed by suggestion items. Positions
 * below history.length index history, and the rest index suggestions shifted by that length.
 * setHistory and setSuggestions each store the keyword and refresh the list. setSuggestions drops
 * any suggestion whose label equals a stored history entry, so history must be set first for that
 * filter to apply. Each row shows its text with keyword markup from Util.searchKeyWords2Html and
 * an icon chosen by row kind.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.online.data.ResourceItem;
import com.torbedor.iReader.tools.Util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSuggestAdapter extends BaseAdapter {
    private Context context;
    /**
     * Both arrays start empty rather than null, so getCount works before any data is set.
     */
    private ResourceItem[] suggestions = new ResourceItem[0];
    private String keyword = "";
    private String[] history = new String[0];

    public SearchSuggestAdapter(Context context) {
        this.context = context;
    }

    /**
     * The keyword is compiled as a regular expression, so characters like "." or "(" act as
     * pattern syntax. A pattern that fails to compile leaves the text unstyled. Every match, not
     * just the first, gets a red foreground span.
     */
    private SpannableString highlightKeyword(String content, String keyword) {
        SpannableString spannableString = new SpannableString(content);
        try {
            // 使用正则表达式匹配所有关键词
            Pattern pattern = Pattern.compile(keyword);
            Matcher matcher = pattern.matcher(spannableString);
            // 查找所有匹配的关键词并设置颜色
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(Color.rgb(232,85,77)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Throwable e) {
        }
        return spannableString;
    }

    /**
     * Empties both arrays, so getCount returns 0.
     */
    public void clear() {
        suggestions = new ResourceItem[0];
        history = new String[0];
        notifyDataSetChanged();
    }

    public void setSuggestions(String keyword, ResourceItem[] suggestions) {
        this.keyword = keyword;
        // Keeps a suggestion only when its label matches no history entry. For example, history
        // ["a","b"] with labels ["b","c"] leaves just the "c" item, and Arrays.copyOf trims the
        // array to the kept count.
        if (history != null && suggestions != null) {
            ResourceItem[] newSuggestions = new ResourceItem[suggestions.length];
            int count = 0;
            for (int i = 0; i < suggestions.length; i++) {
                ResourceItem suggest = suggestions[i];
                int j = 0;
                while (j < history.length
                              && !suggest.label.equals(history[j])) {
                    ++j;
                }
                if (j == history.length) {
                    newSuggestions[count] = suggest;
                    ++count;
                }
            }
            suggestions = Arrays.copyOf(newSuggestions, count);
        }
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    /**
     * A null history becomes an empty array so length checks elsewhere stay valid. Suggestions
     * already stored are not filtered again against the new history.
     */
    public void setHistory(String keyword, String[] history) {
        this.keyword = keyword;
        if (history == null) {
            this.history = new String[0];
        } else {
            this.history = history;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return history.length + suggestions.length;
    }

    @Override
    public Object getItem(int position) {
        // With 2 history entries, position 1 returns history[1] as a String and position 3 returns
        // suggestions[1] as a ResourceItem, so callers must check the type.
        return (history == null || history.length <= 0 || position >= history.length) ? suggestions[position - (history == null ? 0 : history.length)] : history[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.book_list__search_suggest_item_view, parent, false);
        }
        TextView name = view.findViewById(R.id.searching_view__content_item_view__title);
        Drawable bookIcon = context.getResources().getDrawable(R.drawable.book_list__search_suggest_item_view__book_icon);
        String value = "";
        // History rows get the history icon. Suggestion rows keep the book icon unless their type
        // is 1, which selects the author icon.
        if (position < history.length) {
            value = history[position];
            bookIcon = context.getResources().getDrawable(R.drawable.searching_view__content_item_view__history_icon);
        } else {
            value = suggestions[position - history.length].label;
            if (suggestions[(position - history.length)].type == 1) {
                bookIcon = context.getResources().getDrawable(R.drawable.book_list__search_suggest_item_view__author_icon);
            }
        }
        name.setText(Util.searchKeyWords2Html(value, keyword));
        // 设置左侧书籍图标
        name.setCompoundDrawablesWithIntrinsicBounds(bookIcon, null, null, null);
        // The tag holds the displayed text: either the history string or the suggestion label.
        view.setTag(value);
        return view;
    }
}
