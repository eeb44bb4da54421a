// Stand-in for clicks.ClickCounts of the ad SDK's click-limiting library piece (no artifact): a mutable holder of the
// click count and limit of one ad unit and the span they apply to.
package clicks;

public class ClickCounts {
    private int clickCount;
    private int clickLimit;
    private long spanStartElapsed;
    private long clickLimitSpanMillis;

    public int getClickCount() { return clickCount; }
    public void setClickCount(int clickCount) { this.clickCount = clickCount; }
    public int getClickLimit() { return clickLimit; }
    public void setClickLimit(int clickLimit) { this.clickLimit = clickLimit; }
    public long getSpanStartElapsed() { return spanStartElapsed; }
    public void setSpanStartElapsed(long spanStartElapsed) { this.spanStartElapsed = spanStartElapsed; }
    public long getClickLimitSpanMillis() { return clickLimitSpanMillis; }
    public void setClickLimitSpanMillis(long clickLimitSpanMillis) { this.clickLimitSpanMillis = clickLimitSpanMillis; }
}
