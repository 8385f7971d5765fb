package com.apptimize;

class ThreadLocalHolder extends ThreadLocal<NestingState> {
        final NestingCounter counter;

        ThreadLocalHolder(NestingCounter counter) {
            super();
            this.counter = counter;
        }

        @Override
        public NestingState initialValue() {
            return new NestingState(null);
        }
    }
