package com.google.android.gms.common.api;

import com.google.android.gms.internal.zznv;

public final class Batch extends zznv {
    private PendingResult<?>[] pendingResults = new PendingResult<?>[0];

    public BatchResult createBatchResult(Status status) {
        // The result gets this batch's array reference.
        return new BatchResult(status, pendingResults);
    }

    @Override
    public Result b(Status status) {
        return createBatchResult(status);
    }

    @Override
    public void a() {
        super.a();
        int length = pendingResults.length;
        int i = 0;
        // Runs after super.a(), forwarding a() to each pending result; a null element throws
        // NullPointerException.
        while (i < length) {
            pendingResults[i].a();
            i++;
        }
    }
}
