package com.xiaomi.barrage.danmu.parser;

import com.xiaomi.barrage.danmu.model.android.Danmus;

/**
 * Source of the barrages a view starts with; the view asks for them once when it is prepared.
 */
public abstract class BaseBarrageParser {
    protected abstract Danmus parse();

    public Danmus getDanmus() {
        return parse();
    }
}
