/*
 * Carries chapter-end coin panel data: the read time and coins earned so far, the duration and
 * coins of the next round, and the display texts. isChanged and isNextChanged compare only the
 * four numeric fields. A change in the title, subtitle, button text or URL alone therefore does
 * not count as a change.
 */
package app.gold;

/**
 * 章末页金币数据
 */
public class GoldChapterEndBean {
    /**
     * 已完成阅读时长
     */
    public int finishReadTime;
    /**
     * 当前完成的金币数量
     */
    public int finishGoldCount;

    private String title;

    private String buttonText;
    private String url;

    /**
     * 下一轮所需阅读时长
     */
    public int nextReadDuration;
    /**
     * 下一轮所得金币数量
     */
    public int nextGoldCount;
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 直接比较 是不是有变化
     */
    public boolean isChanged(GoldChapterEndBean old) {
        // A null old bean always counts as changed, so a first value is taken.
        if (old == null) {
            return true;
        }
        if (old.finishReadTime != finishReadTime) {
            return true;
        }
        if (old.finishGoldCount != finishGoldCount) {
            return true;
        }

        if (old.nextReadDuration != nextReadDuration) {
            return true;
        }
        if (old.nextGoldCount != nextGoldCount) {
            return true;
        }
        return false;
    }

    /**
     * 直接比较 下一轮是不是有变化
     */
    public boolean isNextChanged(GoldChapterEndBean old) {
        // Only the next-round pair is checked; the finish values may differ and this still returns
        // false.
        if (old == null) {
            return true;
        }
        if (old.nextReadDuration != nextReadDuration) {
            return true;
        }
        if (old.nextGoldCount != nextGoldCount) {
            return true;
        }
        return false;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int toMinutesCeil(int time) {
        // Divides by 60 and rounds up: 125 gives 2 + 1 = 3, while 120 gives exactly 2.
        return time / 60 + (time % 60 > 0 ? 1 : 0);
    }

    @Override
    public String toString() {
        // The text fields are left out, matching the fields isChanged compares.
        return "GoldChapterEndBean{" +
                "finishReadTime=" + finishReadTime +
                ", finishGoldCount=" + finishGoldCount +
                ", nextReadDuration=" + nextReadDuration +
                ", nextGoldCount=" + nextGoldCount +
                '}';
    }
}
