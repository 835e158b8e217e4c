package com.ixvelor.sfim.notice.activity.iview;

public class UnReadMsg {

    private int totalUnReadNumb;

    public void setTotalUnReadNumb(int totalUnReadNumb) {
        this.totalUnReadNumb = totalUnReadNumb;
    }

    public int getTotalUnReadNumb() {
        return totalUnReadNumb;
    }
}
