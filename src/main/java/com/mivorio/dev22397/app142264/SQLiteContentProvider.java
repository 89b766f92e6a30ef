/*
 * Abstract ContentProvider base whose sole member is a per-thread Boolean flag.
 */
package com.mivorio.dev22397.app142264;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>();
}
