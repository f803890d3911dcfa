package com.selvimex.web;

import com.selvimex.AsyncTaskManager;

import java.util.concurrent.Executor;

/**
 * The executor background calls run on.
 */
public class MizeAsyncTask {

	public static final Executor THREAD_POOL = AsyncTaskManager.THREAD_POOL;
}
