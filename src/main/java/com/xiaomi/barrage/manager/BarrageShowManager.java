/*
 * Schedules a start time for each incoming barrage so that no more than maxShowDanmuNumber start
 * times are tracked and no two starts fall closer than Constants.TIME_SPACE. addDanmu sorts
 * timeList, reads the view's current time, picks a start from one of three cases, records it and
 * hands the barrage to the view.
 */
package com.xiaomi.barrage.manager;

import com.xiaomi.barrage.controller.IBarrageView;
import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 弹幕规划
 */

public class BarrageShowManager {
    private IBarrageView mDanmuView;
    private List<Long> timeList = new ArrayList<>();
    private int maxShowDanmuNumber;
    private long coolingTime;

    public BarrageShowManager(IBarrageView danmuView, long coolingTime, int maxShowDanmuNumber) {
        this.mDanmuView = danmuView;
        this.maxShowDanmuNumber = maxShowDanmuNumber;
        this.coolingTime = coolingTime;
    }

    public synchronized void addDanmu(BaseBarrage danmu) {
        if (mDanmuView == null) {
            return;
        }

        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        // Sorting first lets the branches below read index 0 as the earliest start and the last
        // index as the latest.
        sortTimeList();

        //currentTime为当前弹幕播放的时间
        long currentTime = mDanmuView.getCurrentTime();
        // Under capacity: if the last start is 5000 and the current time is 5500, the barrage
        // starts at 5000 + TIME_SPACE whenever that is later than 5500.
        if (timeList.size() < maxShowDanmuNumber) {
            if (timeList.size() > 0 && currentTime < timeList.get(timeList.size() - 1) + Constants.TIME_SPACE) {
                //保证上一条弹幕入场动画和该弹幕的入场间隔大于1200ms,避免重叠
                currentTime = timeList.get(timeList.size() - 1) + Constants.TIME_SPACE;
            }
            danmu.setTime(currentTime);
            timeList.add(currentTime);
            mDanmuView.addDanmaku(danmu);
        } else {
            // At capacity, the earliest slot can be reused once more than duration + coolingTime
            // has passed since it started. It is dropped and the new time is appended.
            if ((currentTime - timeList.get(0)) > (danmu.getDuration() + coolingTime)) {
                //当前弹幕显示时间与最早即将展示弹幕的时间的差值 > duration + coolingTime
                //在屏幕中弹幕已经消失，更新时间
                if (currentTime < timeList.get(timeList.size() - 1) + Constants.TIME_SPACE) {
                    //保证上一条弹幕入场动画和该弹幕的入场间隔大于1200ms,避免重叠
                    currentTime = timeList.get(timeList.size() - 1) + Constants.TIME_SPACE;
                }
                danmu.setTime(currentTime);
                timeList.remove(0);
                timeList.add(currentTime);
                mDanmuView.addDanmaku(danmu);
            } else {
                //弹幕未消失，更新时间
                long time = (mDanmuView.getCurrentTime() + timeList.get(0) + danmu.getDuration() + coolingTime - currentTime);
                if (time < timeList.get(timeList.size() - 1) + Constants.TIME_SPACE) {
                    //保证上一条弹幕入场动画和该弹幕的入场间隔大于1200ms,避免重叠
                    time = timeList.get(timeList.size() - 1) + Constants.TIME_SPACE;
                }
                danmu.setTime(time);
                timeList.set(0, time);
                mDanmuView.addDanmaku(danmu);
            }
        }
    }

    /**
     * 对展示弹幕的时间list从小到大进行排序
     */
    private void sortTimeList() {
        Collections.sort(timeList, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return o1.intValue() - o2.intValue();
            }
        });
    }
}
