/*
 * Per-thread DepthHolder storage; each thread's first read creates a DepthHolder built with null.
 */
package com.apptimize;

class ThreadLocalHolder extends ThreadLocal<DepthHolder> {
        final NestingCounter counter;

        ThreadLocalHolder(NestingCounter counter) {
            super();
            this.counter = counter;
        }

        @Override
        public DepthHolder initialValue() {
            return new DepthHolder(null);
        }
    }
