/*
 * Walks a graph of JSON objects, JSON arrays, maps, lists and MLObjects depth first, asking the
 * subclass's accept about each node it reaches. Nodes are tracked by identity, so a shared or
 * cyclic reference is entered at most once per walk. The setters configure walk and return this
 * for chaining.
 */
package com.dalvomex;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ObjectWalker {

    private boolean filtered;
    /**
     * When false, an MLObject can still be accepted as a node, but its fields are not descended
     * into.
     */
    private boolean includeObjects;

    public ObjectWalker() {
    }

    /**
     * The filter flag applies only to this node; children are always filtered. A rejected node is
     * not marked seen, so it is checked again wherever it reappears.
     */
    private void visit(Object obj, boolean filter, IdentityHashMap<Object, Object> seen) {
        if (obj == null) {
            return;
        }

        // Identity decides repeats, not equals, so two equal but distinct maps are both walked.
        if (seen.containsKey(obj)) {
            return;
        }

        if (filter && !accept(obj)) {
            return;
        }

        // Marked before descending, so a cycle leading back here stops at the check above.
        seen.put(obj, obj);

        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    // Only values are walked, never keys; a value that fails to read is logged and
                    // skipped, and the rest of the walk goes on.
                    visit(json.get(key), true, seen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            int len = array.length();
            for (int i = 0; i < len; ++i) {
                try {
                    visit(array.get(i), true, seen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (obj instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) obj;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                visit(entry.getValue(), true, seen);
            }
        } else if (obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            for (Object element : list) {
                visit(element, true, seen);
            }
        } else if (obj instanceof MLObject) {
            if (this.includeObjects) {
                MLObject o = (MLObject) obj;
                for (String key : o.keySet()) {
                    visit(o.get(key), true, seen);
                }
            }
        }
    }

    public ObjectWalker setIncludeObjects(boolean includeObjects) {
        this.includeObjects = includeObjects;
        return this;
    }

    /**
     * Returning false prunes this node and its descendants at this point in the walk.
     */
    protected abstract boolean accept(Object obj);

    public ObjectWalker setFiltered(boolean filtered) {
        this.filtered = filtered;
        return this;
    }

    /**
     * Each call gets a fresh seen set, so nothing carries over; walking the same list twice visits
     * it twice.
     */
    public void walk(Object obj) {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<Object, Object>();
        visit(obj, this.filtered, seen);
    }
}
