package com.apptimize;

import android.os.TransactionTooLargeException;

/** The RemoteException type after which MessengerDispatcher retries a send. */
final class RemoteErrors {
    static final Class<?> retryableType = TransactionTooLargeException.class;
}
