/*
 * Builds and returns request tasks for the phone-number and SMS-code endpoints: sending codes,
 * verifying them, logging in and resetting a password. Each method puts its arguments into a
 * JSONObject under fixed keys and turns a JSONException into the error from
 * MLExceptionHandler.encodeJsonError, named after the field. It then builds an MLRequest to a path
 * under DalvoMex.baseUrl with the default headers. The request and a wrapper around the caller's
 * callback go to RequestTask.create, whose task is returned. resetPasswordBySmsCode and
 * verifyMobilePhone pass method code 2, and the rest pass code 1.
 */
package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.Validator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SmsApi {

  public static RequestTask resetPasswordBySmsCode(String phone, String code, String password, ResetPasswordCallback callback) {
    // Only the password is checked for null here, so a null password fails before any request is
    // built; phone and code are not checked.
    Validator.assertNotNull(password, "Password");

    String url = String.format("%s/resetPasswordBySmsCode", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    // Each field gets its own try block so the encoding error names the field that failed, such as
    // smsCode.
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }
    try {
      params.put("smsCode", code);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("smsCode", e);
    }
    try {
      params.put("password", password);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("password", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(2)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    // The callback is wrapped in CallbackWrapper before the task is created, as in most methods
    // here; login and phone verification use their own wrappers.
    return RequestTask.create(request, new CallbackWrapper(callback));
  }

  /**
   * Sends only the phone number; requestLoginSmsCode, requestPasswordResetBySmsCode,
   * requestPhoneVerify and requestSmsCode share this body and differ only in the path and callback
   * type.
   */
  public static RequestTask requestLoginSmsCode(String phone, RequestSmsCodeCallback callback) {
    String url = String.format("%s/requestLoginSmsCode", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(1)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    return RequestTask.create(request, new CallbackWrapper(callback));
  }

  /**
   * Same shape as requestLoginSmsCode; the phone number is the only body field.
   */
  public static RequestTask requestPasswordResetBySmsCode(String phone, RequestPasswordResetCallback callback) {
    String url = String.format("%s/requestPasswordResetBySmsCode", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(1)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    return RequestTask.create(request, new CallbackWrapper(callback));
  }

  public static RequestTask requestPhoneVerify(String phone, RequestPhoneVerifyCallback callback) {
    String url = String.format("%s/requestMobilePhoneVerify", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(1)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    return RequestTask.create(request, new CallbackWrapper(callback));
  }

  public static RequestTask requestSmsCode(String phone, RequestSmsCodeCallback callback) {
    String url = String.format("%s/requestSmsCode", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(1)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    return RequestTask.create(request, new CallbackWrapper(callback));
  }

  /**
   * Sends the phone and the SMS code for login; unlike the other methods, it prepares an MLUser up
   * front.
   */
  public static RequestTask loginByMobilePhone(String phone, String code, LogInCallback callback) {
    String url = String.format("%s/loginByMobilePhone", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }
    try {
      params.put("smsCode", code);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("smsCode", e);
    }

    // The user is created before the request is sent, and its pending operations map is read now
    // so both can be given to LogInCallbackWrapper with the callback.
    MLUser user = MLUser.create(MLUser.class);
    Map<String, FieldOp> ops = user.getOperations();

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(1)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    return RequestTask.create(request, new LogInCallbackWrapper(user, ops, callback));
  }

  /**
   * Posts the phone and the code with method code 2, the same code as resetPasswordBySmsCode, and
   * routes the reply through VerifyCallbackWrapper instead of CallbackWrapper.
   */
  public static RequestTask verifyMobilePhone(String phone, String code, VerifyPhoneCallback callback) {
    String url = String.format("%s/verifyMobilePhone", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }
    try {
      params.put("smsCode", code);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("smsCode", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(2)
      .body(MLRequest.Body.from(params))
      .headers(MLHeaders.defaultHeaders())
      .build();

    return RequestTask.create(request, new VerifyCallbackWrapper(callback));
  }

  /**
   * Sends the same two fields as verifyMobilePhone to a separate path, but with method code 1 and
   * a plain CallbackWrapper.
   */
  public static RequestTask verifySmsCode(String phone, String code, VerifySmsCodeCallback callback) {
    String url = String.format("%s/verifySmsCode", DalvoMex.baseUrl);
    JSONObject params = new JSONObject();
    try {
      params.put("mobilePhone", phone);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("mobilePhone", e);
    }
    try {
      params.put("smsCode", code);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("smsCode", e);
    }

    MLRequest request = new MLRequest.Builder()
      .url(url)
      .method(1)
      .headers(MLHeaders.defaultHeaders())
      .body(MLRequest.Body.from(params))
      .build();

    return RequestTask.create(request, new CallbackWrapper(callback));
  }

}
