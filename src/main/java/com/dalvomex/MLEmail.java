/*
 * Holds a template name, sender, recipients and template arguments exactly as given.
 * sendInBackground hands this object to EmailSender and runs the resulting task on the SDK's
 * request thread, and toJson writes the fields as JSON.
 */
package com.dalvomex;

import com.dalvomex.utils.JSONBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * A mail made by the server from a template, with the template's arguments.
 */
public class MLEmail {

    private final String templateName;
    private final String from;
    /**
     * The collection is stored as passed, not copied, so later changes to the caller's collection
     * show up in getTos and toJson.
     */
    private final Collection<String> tos;
    private final Map<String, String> params;

    public MLEmail(String templateName, String from, Collection<String> tos,
                   Map<String, String> params) {
        this.templateName = templateName;
        this.from = from;
        this.tos = tos;
        this.params = params;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getFrom() {
        return from;
    }

    public Collection<String> getTos() {
        return tos;
    }

    /** Has the server make the mail from its template and send it. */
    public void sendInBackground(SendEmailCallback callback) {
        DalvoMex.runInBackground(EmailSender.sendEmail(this, callback));
    }

    /**
     * A null template, sender or params leaves its key out, while "to" is always written. For
     * example, "welcome", null, ["a"], null gives {"template":"welcome","to":["a"]}.
     */
    JSONObject toJson() {
        return new JSONBuilder()
                .putIfNotNull("template", templateName)
                .putIfNotNull("from", from)
                .putAlways("to", new JSONArray(tos))
                .putIfNotNull("params", params == null ? null : new JSONObject(params))
                .build();
    }
}
