/*
 * Runs an MLQuery under its cache policy, combining a network request with reads of the reply that
 * the query stores, and delivers parsed objects to the callback. executeTask validates the query
 * and then orders the cache and network steps for the policy. Wrapper callbacks decide, per
 * policy, whether to fall back to the other source. Both sources go through parseResults, which
 * builds one object per element of the results array and passes each to the query's encodable
 * handler when one is set.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryTask<T extends MLObject> extends RestTask {

    private MLQuery<T> query;
    private MLCallback<List<T>> callback;

    QueryTask(MLQuery<T> query, MLCallback<List<T>> callback) {
        this.query = query;
        this.callback = callback;
    }

    private List<T> parseResults(MLQuery<T> query, JSONArray results) throws JSONException {
        if (results == null) {
            MLLog.d("ML[TaskQuery]", "Nothing found in the response.");
            return null;
        }
        List<T> objects = new ArrayList<T>();
        int length = results.length();
        // Fields are fully decoded only when the query selected no keys; with a selection such as
        // {"name"}, fromJson gets false.
        final boolean decodeAll = query.getSelectedKeys() == null || query.getSelectedKeys().size() <= 0;
        for (int i = 0; i < length; i++) {
            final JSONObject jsonObject = results.getJSONObject(i);
            final T o = MLObject.fromJson(jsonObject, query.getClassName(), decodeAll);
            objects.add(o);
            final MLQuery.QueryEncodable encodable = query.getEncodable();
            if (encodable != null) {
                encodable.getHandler().handle(o);
            }
        }
        return objects;
    }

    private void requestNetwork(final MLQuery<T> query, final MLCallback<List<T>> callback, RequestTask request, boolean cleanIfError) {
        try {
            JSONObject jsonObject = executeForObject();

            query.onRequestStarted();

            JSONObject data;
            try {
                data = request.validate(jsonObject);
            } catch (MLException e) {
                // With cleanIfError true, a rejected reply also erases the stored result.
                if (cleanIfError) {
                    query.cacheResult(null);
                }
                finish(callback, null, e);
                return;
            }
            // The raw reply is stored before its results are checked, so even an empty result set
            // replaces what was cached.
            query.cacheResult(jsonObject);
            // With no callback, the reply is cached but nothing is parsed.
            if (callback != null) {
                JSONArray results = data.optJSONArray("results");
                // A missing or empty results array is an error, not an empty list; the catch below
                // may then clear the cache that was just written.
                if (results == null || results.length() == 0) {
                    throw MLExceptionHandler.notFound();
                }
                final List<T> objects = parseResults(query, results);
                // Reached only on a successful, non-empty result with a callback.
                query.onRequestFinished();
                finishWithResult(callback, objects);
            }

        } catch (MLException e) {
            if (cleanIfError) {
                query.cacheResult(null);
            }
            finishWithError(callback, e);
        } catch (JSONException e) {
            // JSON parse errors are rethrown from the task rather than sent to the callback.
            throw MLExceptionHandler.parseJsonError(e);
        }
    }

    /**
     * Reading leaves the cache as it is. A missing entry finishes with a null list and no error.
     */
    private void loadFromCache(MLQuery<T> query, MLCallback<List<T>> callback) {
        String cached = query.getCachedResult();
        if (cached == null) {
            deliverCached(callback, null);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(cached);
                // A cached reply without a results array throws here and is rethrown as a parse
                // error.
                JSONArray results = jsonObject.getJSONArray("results");

                final List<T> objects = parseResults(query, results);
                deliverCached(callback, objects);
            } catch (JSONException e) {
                throw MLExceptionHandler.parseJsonError(e);
            }
        }
    }

    /**
     * The caller's callback gets the cached list posted; a wrapper of this task gets it at once,
     * on the task's thread, since it may go on to the network.
     */
    private void deliverCached(MLCallback<List<T>> to, List<T> objects) {
        if (to == this.callback) {
            finish(to, objects, null);
        } else {
            to.internalDone(objects, null);
        }
    }

    @Override
    public void executeTask() {
        query.validateQuery();
        switch (query.getCachePolicy()) {
            // The network is not used; a missing cache entry yields a null list.
            case CACHE_ONLY:
                loadFromCache(query, callback);
                break;
            case CACHE_ELSE_NETWORK:
                // A cache error, a miss or an empty list falls through to the network, which
                // clears the cache if it fails.
                loadFromCache(query, new FindCallback<T>() {
                    @Override
                    public void done(List<T> list, MLException e) {
                        if (e != null || list == null || list.size() <= 0) {
                            requestNetwork(query, callback, request, true);
                        } else {
                            finishWithResult(callback, list);
                        }
                    }
                });
                break;
            case CACHE_THEN_NETWORK:
                // The caller's callback is finished twice here: first with the cached list (null
                // when nothing is stored), then with the network result or error.
                loadFromCache(query, callback);
                requestNetwork(query, callback, request, true);
                break;
            case NETWORK_ELSE_CACHE:
                // On failure, the stored result (if any) is read back and delivered.
                // cleanIfError is false so a failure leaves the stored result in place.
                requestNetwork(query, new FindCallback<T>() {
                    @Override
                    public void done(List<T> list, MLException e) {
                        // Falls back only when something is stored; otherwise the network list or
                        // error goes straight to the caller.
                        if (e != null && query.getCachedResult() != null) {
                            loadFromCache(query, callback);
                        } else {
                            finish(callback, list, e);
                        }
                    }
                }, request, false);
                break;
            case NETWORK_ONLY:
            // Both policies go straight to the network and clear the stored result on failure.
            case IGNORE_CACHE:
                requestNetwork(query, callback, request, true);
                break;
        }
    }
}
