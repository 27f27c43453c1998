/*
 * Plain data holder for one grid cell: the four-argument constructor sets every field, and
 * afterwards only spanSize and layoutId can be changed, while name and flag stay as built.
 */
package com.jalmevio.tt.link.channel;

/**
 * One cell of the channel grid: a channel (name) or a section header. layoutId is the cell's
 * layout and also its view type; spanSize is how many of the 4 grid columns it takes (4 for the
 * headers). flag is true for channels that go back to the recommended list when removed from
 * the chosen ones, false for city channels.
 */
public class ChannelBean {

    private String name;
    /**
     * Starts at one column, which is all a cell made with the no-argument constructor gets; there
     * name stays null, layoutId 0 and flag false.
     */
    private int spanSize = 1;
    private int layoutId;
    private boolean flag;

    public ChannelBean() {
    }

    public ChannelBean(String name, int spanSize, int layoutId, boolean flag) {
        this.name = name;
        this.spanSize = spanSize;
        this.layoutId = layoutId;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public boolean isFlag() {
        return flag;
    }
}
