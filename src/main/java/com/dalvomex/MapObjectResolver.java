package com.dalvomex;

import java.util.Map;

class MapObjectResolver extends ObjectDecoder {

    private Map<String, MLObject> objectMap;

    public MapObjectResolver(Map<String, MLObject> objectMap) {
        this.objectMap = objectMap;
    }

    @Override
    public MLObject resolveObject(String key, String value) {
        // Looks up by the value string; a null map or a value not in the map falls back to the
        // default decoding.
        if (objectMap != null && objectMap.containsKey(value)) {
            return objectMap.get(value);
        }
        return super.resolveObject(key, value);
    }

}
