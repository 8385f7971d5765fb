package com.apptimize;

/** A change that matched a view; its id is reported when it does. */
public class ElementRecord {
    private final Long id;

    public ElementRecord(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
