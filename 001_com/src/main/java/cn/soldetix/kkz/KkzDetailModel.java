package cn.soldetix.kkz;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The task server's answer to a detail request: the page to browse, how long and how often, and
 * which seconds of a page ask for a click or a slide.
 */
public class KkzDetailModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null when the JSON has no result field.
     */
    public DetailModel result;

    /**
     * Every nested class is Serializable too, so the whole model serializes as one. Any field that
     * is not serializable would make that throw.
     */
    public static class DetailModel implements Serializable {
        private static final long serialVersionUID = 1L;

        /** Page to browse. */
        public String url;
        /** Seconds to stay on one page. */
        public int seeSeconds;
        /** Number of pages. */
        public int seeNum;
        /** Reward for the whole task. */
        public int point;
        /** Action asked at a second of a page (0 .. seeSeconds - 1). */
        public HashMap<Integer, ActionModel> actionMap = new HashMap<>();
        /** Progress per page index (0 .. seeNum - 1). */
        public HashMap<Integer, ActionProcessModel> actionProcessMap = new HashMap<>();
    }

    /**
     * Gson reads the JSON object's string keys into the Integer keys of the maps that hold these.
     */
    public static class ActionModel implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 1 click, 2 slide. */
        public int actionType;
        /** How many clicks or slides the action needs. */
        public int actionCount;
    }

    public static class ActionProcessModel implements Serializable {
        private static final long serialVersionUID = 1L;

        /** Page index. */
        public int index;
        /** 0 counting, 1 waiting for a click, 2 waiting for a slide, 3 done. */
        public int state;
        /**
         * Clicks made on this page so far; slideCount counts slides the same way.
         */
        public int clickCount;
        public int slideCount;
        /** Seconds already spent on this page. */
        public int staySeconds;
    }
}
