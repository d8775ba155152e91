// Stand-in for android-query's AQuery: the served 0.25.9 library plus the newer post of a JSON body.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
        Map<String, Object> entity = new HashMap<>();
        entity.put(POST_ENTITY, new StringEntity(params.toString(), "UTF-8"));
        callback.header("Content-Type", "application/json");
        return ajax(url, entity, type, callback);
    }
}
