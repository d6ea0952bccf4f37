package com.xiaomi.barrage.danmu.model.android;

import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.danmu.model.IDanmus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Barrages kept in time order; a barrage added with the same time as others goes after them.
 */
public class Danmus implements IDanmus {
    private final List<BaseBarrage> mItems = new ArrayList<>();

    public Danmus() {
    }

    public Danmus(Collection<BaseBarrage> items) {
        for (BaseBarrage item : items) {
            addItem(item);
        }
    }

    public synchronized void addItem(BaseBarrage item) {
        int i = mItems.size();
        while (i > 0 && mItems.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        mItems.add(i, item);
    }

    public synchronized boolean removeItem(BaseBarrage item) {
        return mItems.remove(item);
    }

    /** A copy, so the caller may change this set while walking it. */
    @Override
    public synchronized Collection<BaseBarrage> getCollection() {
        return new ArrayList<>(mItems);
    }

    @Override
    public synchronized boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public synchronized <R> R forEachSync(Consumer<BaseBarrage, R> consumer) {
        for (BaseBarrage item : new ArrayList<>(mItems)) {
            if (consumer.accept(item) != 0) {
                break;
            }
        }
        return consumer.result();
    }
}
