package com.selvimex.elasticsearch;

/**
 * Receives the progress and the raw JSON answer of a search-index query.
 */
public interface ElasticRespListener {

    void OnTaskStarted();

    void OnTaskInProgress(int TaskProgress);

    void OnTaskCompleted(String response);
}
