// Stand-in for the maker's common library: a thread factory naming its threads prefix-1, prefix-2, ...
package com.dalnovex.comet.commons;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;
    private final AtomicInteger number = new AtomicInteger();

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + "-" + number.incrementAndGet());
    }
}
