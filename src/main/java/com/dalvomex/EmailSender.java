/*
 * Checks an email's template name, sender and recipients, then POSTs its JSON form to
 * mails/sendByProvider and returns a RequestTask whose CallbackWrapper reports to the callback.
 */
package com.dalvomex;

import com.dalvomex.utils.Validator;

import org.json.JSONObject;

/* package */ class EmailSender {

    public static RequestTask sendEmail(MLEmail email, SendEmailCallback callback) {
        Validator.assertNotNull(email.getTemplateName(), "Email TemplateName");
        Validator.assertNotNull(email.getFrom(), "Email From");
        // An empty recipient list is reported as a NullPointerException before any request is
        // built.
        if (email.getTos().isEmpty()) {
            throw new NullPointerException("Email To can not be empty.");
        }

        String url = String.format("%s/mails/sendByProvider", DalvoMex.baseUrl);
        JSONObject params = email.toJson();
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1) // POST
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.defaultHeaders())
                .build();
        return RequestTask.create(request, new CallbackWrapper(callback));
    }
}
