package com.xiaomi.barrage.danmu.model;

import java.util.Collection;

/**
 * A set of barrages, ordered by time.
 */
public interface IDanmus {

    Collection<BaseBarrage> getCollection();

    boolean isEmpty();

    /**
     * Hands each barrage to the consumer in turn while holding the set's lock. An accept result
     * other than 0 stops the walk.
     */
    <R> R forEachSync(Consumer<BaseBarrage, R> consumer);

    abstract class Consumer<Progress, Result> {
        public abstract int accept(Progress t);

        public abstract Result result();
    }

    abstract class DefaultConsumer<Progress> extends Consumer<Progress, Void> {
        @Override
        public Void result() {
            return null;
        }
    }
}
