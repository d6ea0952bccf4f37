package com.xiaomi.barrage.danmu.parser;

import com.xiaomi.barrage.danmu.model.android.Danmus;

/**
 * Source of the barrages a view starts with; the view asks for them once when it is prepared.
 */
public abstract class BaseBarrageParser {
    private Danmus mDanmus;

    protected abstract Danmus parse();

    public Danmus getDanmus() {
        if (mDanmus == null) {
            mDanmus = parse();
        }
        return mDanmus != null ? mDanmus : new Danmus();
    }
}
