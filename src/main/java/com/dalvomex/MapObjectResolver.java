package com.dalvomex;

import java.util.Map;

class MapObjectResolver extends ObjectDecoder {

    private Map<String, MLObject> objectMap;

    public MapObjectResolver(Map<String, MLObject> objectMap) {
        this.objectMap = objectMap;
    }

    @Override
    public MLObject resolveObject(String className, String objectId) {
        // Looks up by the object id; a null map or an id not in the map falls back to the
        // default decoding.
        if (objectMap != null && objectMap.containsKey(objectId)) {
            return objectMap.get(objectId);
        }
        return super.resolveObject(className, objectId);
    }

}
